/*
 * Combines several child cast filters into one, turning a filter into a single combined criteria.
 * Children are kept in insertion order. isCorrespondingTo decides whether the set applies at all,
 * requiring either every child or any child to match. castFilter then casts only the matching
 * children and merges their criteria in AND or OR mode. toCriteria and getErrorMessage instead run
 * over every child for a schema value set.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.util.ReportMessage;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 *  Mt toolKit building a CastFilter from a set of child castFilters.<br>
 *  We can set the mode for parent (OR or AND, AND by default).<br>
 *  The cast mode of child filters is like this :<br>
 *  <li> if the modeAllCorrespondingRequired=true (default), all the child filters must be corresponding to be used.
 *  <li> if the modeAllCorrespondingRequired=false, at least one child filter must be corresponding to be used.<br>
 *  Only the corresponding child filters are cast. */
public class CastFilterSet implements MtCastFilter
{
    public CastFilterSet() throws FatalException
    {
    }
    
    /** Mode Or : lors du cast, les critères des filtres sont combinés en OU */        
    public void setModeOr() throws FatalException { bModeOr=true; }
    /** Mode And : lors du cast, les critères des filtres sont combinés en ET */        
    public void setModeAnd() throws FatalException { bModeOr=false; }
    
    /** true (default) : every child filter must be corresponding.<br>
     *  false : one corresponding child filter is enough.
     */
    public void setModeAllCorrespondingRequired(boolean bModeAllCorrespondingRequired) throws FatalException { 
        this.bModeAllCorrespondingRequired = bModeAllCorrespondingRequired; }      
    
    public void addCastFilter(MtCastFilter cf) throws FatalException 
    { 
        lstCastFilter = lstCastFilter.add(cf); 
    }
    public Criteria castFilter(Filter vs) throws FatalException
    {
        // Refuses a filter the set does not correspond to, so callers check isCorrespondingTo
        // first.
        if (!isCorrespondingTo(vs)) throw new FatalException(this, "The filter <"+vs+"> isn't corresponding !!!");
        ArrayList al=new ArrayList();
        for (int i=0;i<lstCastFilter.size();i++) {
            MtCastFilter cf=(MtCastFilter)lstCastFilter.get(i);
            // Children that do not match are skipped, so in any-child mode the result may combine
            // fewer criteria than there are children.
            if (cf.isCorrespondingTo(vs)) al.add(cf.castFilter(vs));
        }
        return Criteria.createOverCriteria(ConstList.createConfidence(al),bModeOr);
    }
    public boolean isCorrespondingTo(Filter vs) throws FatalException
    {  
        // the first child whose answer equals modeOr decides; otherwise the opposite is returned
        boolean modeOr=!bModeAllCorrespondingRequired;
        // Example with three children answering true, false, true: in all-required mode modeOr is
        // false and the second child returns false at once; in any-child mode modeOr is true and
        // the first child returns true. With no children the set corresponds in all-required mode
        // and does not correspond in any-child mode.
        for (int i=0;i<lstCastFilter.size();i++) {
            MtCastFilter cf=(MtCastFilter)lstCastFilter.get(i);
            if (modeOr==cf.isCorrespondingTo(vs)) return modeOr;
        }
        return !modeOr;
    }
    public String toString() { return "MtCastFilterSet -> "+lstCastFilter; } 
    
    public ReportMessage getErrorMessage(SchemaValueSet vs) throws FatalException {
        if (!isCastSchemaValueCorresponding(vs)) throw new FatalException(this, "the valueSet ("+vs+") must be corresponding to "+lstCastFilter);
        // Starts from an OK report and adds every child's message, whether or not that child
        // corresponds.
        ReportMessage msg=new ReportMessage(true);
        for (int i=0;i<lstCastFilter.size();i++) { 
            MtCastFilter cf=(MtCastFilter)lstCastFilter.get(i);
            msg.add(cf.getErrorMessage(vs));
        }
        return msg;
    }
    
    public Criteria toCriteria(SchemaValueSet vs) throws FatalException { 
        if (!isCastSchemaValueCorresponding(vs)) throw new FatalException(this, "the valueSet ("+vs+") must be corresponding to "+lstCastFilter);
        if (lstCastFilter.size()>0) {
            ArrayList al=new ArrayList();
            for (int i=0;i<lstCastFilter.size();i++) { 
                MtCastFilter cf=(MtCastFilter)lstCastFilter.get(i);
                al.add(cf.toCriteria(vs));
            }
            // The mode flag is bModeOr here, as in castFilter; a set with no
            // children yields an empty criteria instead.
            return Criteria.createOverCriteria(ConstList.createConfidence(al),bModeOr);
        }
        else return Criteria.createEmptyCriteria();
    }
    
    private boolean isCastSchemaValueCorresponding(SchemaValueSet vs) throws FatalException { 
        return true;
    }
    private ConstList lstCastFilter=ConstList.createEmpty();
    /**
     * false means AND; setModeOr and setModeAnd switch it.
     */
    private boolean bModeOr=false;
    private boolean bModeAllCorrespondingRequired =true;
}
