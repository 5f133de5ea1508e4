/*
 * Turns the current value of a search source into a query criteria through a cast schema value.
 * The unit registers itself with its source on construction. The source then pushes new values
 * through setResearchSchemaValue or asks for a refresh, which is passed on to every registered
 * refreshable. If no value has been pushed yet, it is pulled from the source on first use. The
 * null mode decides what an undefined value does: give an empty criteria, go to the cast as is, or
 * make the unit stuck.
 */
package lannovo.implclient.query.selectbuilder;

import lannovo.client.main.ClientToolkit;
import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtResearchUnit;
import lannovo.client.query.search.MtSourceResearch;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.util.MtCustomizable;
import lannovo.client.util.ReportMessage;
import lannovo.client.value.Criteria;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class CriteriaResearchUnit implements MtResearchUnit, MtCustomizable
{
    /** Une valeur indéfinie donne un critère vide : le filtre est ignoré */
    public static final int NULL_IGNORE=1;
    /** Une valeur indéfinie est transmise telle quelle au castValue pour construire le critère */
    public static final int NULL_ACCEPTE=2;
    /** Une valeur indéfinie bloque la recherche (isStuck passe à true) et getCriteria échoue.<br>
     *  Attention : à utiliser avec modération et sous son entière responsabilité.
     */
    public static final int NULL_BLOQUANT=3;
    

    
    /** La valeur de recherche est lue à la demande depuis srcResearch. */
    public CriteriaResearchUnit(MtCastSchemaValue cv,MtSourceResearch sr, int nullMode) throws FatalException
    {
        // A nullMode of -1 means not yet defined; setNullMode or setNullModeIfNotDefined can set
        // it later, but endOfCustomization rejects it if it is still undefined. Registration with
        // the source happens before the error dialog is fetched.
        castValue=cv; srcResearch=sr; if (nullMode!=-1) setNullMode(nullMode); else this.nullMode=-1; srcResearch.addResearchUnit(this);
        // The dialog is looked up by the runtime class and DIALOG_ERR, so a subclass gets its own
        // customization entry.
        dialogErr=(MtSimpleResponseBox)getDefaultCustomization(DIALOG_ERR);        
    }
    public CriteriaResearchUnit(MtCastSchemaValue cv,MtSourceResearch sr) throws FatalException { this(cv,sr,-1); }
    
    public CriteriaResearchUnit(MtSourceResearch sr, int nullMode) throws FatalException { this(sr.getDefaultCastSchemaValue(),sr,nullMode); }
    public CriteriaResearchUnit(MtSourceResearch sr) throws FatalException { this(sr.getDefaultCastSchemaValue(),sr,-1); }
    
    public void addRefreshable(MtRefreshable r) throws FatalException { lstRefreshable=lstRefreshable.add(r); }
    /** ne fait quelque chose que si nullMode n'a pas encore été définit */
    public void setNullModeIfNotDefined(int nm) throws FatalException { if (nullMode!=NULL_IGNORE && nullMode!=NULL_ACCEPTE && nullMode!=NULL_BLOQUANT) setNullMode(nm); }
    public void setNullMode(int nm) throws FatalException { if (nm!=NULL_IGNORE && nm!=NULL_ACCEPTE && nm!=NULL_BLOQUANT) throw new FatalException(this,"nullMode invalid : "+nm); nullMode=nm; }
    public void endOfCustomization() throws FatalException { if (nullMode!=NULL_IGNORE && nullMode!=NULL_ACCEPTE && nullMode!=NULL_BLOQUANT) throw new FatalException(this,"nullMode invalid : "+nullMode); }
    
    public boolean isStuck() throws FatalException
    { // uniquement si blocquant et null_value
        if (nullMode==NULL_BLOQUANT) {
            // Pulls the value from the source if none is cached, so a call to isStuck can trigger
            // the first read.
            takeCurrentSchemaValueSet(); 
            return (currentSchemaValueSet==null || currentSchemaValueSet.isUndefined());
        } else return false;
    }
    
    public Criteria getCriteria() throws FatalException
    {
        takeCurrentSchemaValueSet();
        Criteria res;
        if (currentSchemaValueSet.isUndefined()) {
            // Trace for an undefined value: with NULL_IGNORE the unit returns an empty criteria
            // and the filter drops out; with NULL_ACCEPTE the undefined set goes to
            // castValue.toCriteria; with NULL_BLOQUANT this throws, matching isStuck returning
            // true.
            if (nullMode==NULL_BLOQUANT)
                throw new FatalException(this,"appel de toDbString impossible quand isStuck() == true");
            if (nullMode==NULL_IGNORE)
                res=Criteria.createEmptyCriteria();
            else res=castValue.toCriteria(currentSchemaValueSet);
        }
        else res=castValue.toCriteria(currentSchemaValueSet);
        return res;
    }
    public String toString() { return "CriteriaResearchUnit.castValue="+castValue.toString(); }

    public ReportMessage setResearchSchemaValue(MtSourceResearch researchRequester, SchemaValueSet vsResearch) throws FatalException
    { 
        // Values are accepted only from the source given at construction.
        if (researchRequester!=srcResearch) throw new FatalException(this,"Dans CriteriaUnite.signalSchemaValueChangee : sourceResearch non valide :\n "+srcResearch+" != "+researchRequester+"\n"+vsResearch); 
        return updateSchemaValueSet(vsResearch); 
    }
    public void signalResearchRefresh(MtSourceResearch researchRequester) throws FatalException
    {
        if (researchRequester!=srcResearch) throw new FatalException(this,"Dans CriteriaUnite.signalResearchRefresh : sourceResearch non valide :\n "+srcResearch+" != "+researchRequester); 
        // A refresh with no registered refreshable is a fatal error.
        if (lstRefreshable.size()<1) throw new FatalException(this,"Dans CriteriaUnite.signalResearchRefresh : pas de MtRefreshable saved\n "+researchRequester); 
        for (int i=0;i<lstRefreshable.size();i++) ((MtRefreshable)lstRefreshable.get(i)).signalRefresh(this);
    }
    
    private void takeCurrentSchemaValueSet() throws FatalException
    {
        // Only the first read pulls from the source; later values arrive through
        // setResearchSchemaValue.
        if (currentSchemaValueSet==null) {
            ReportMessage msg=updateSchemaValueSet(srcResearch.getSchemaValueResearch());
            // When the check fails, the error is shown and the cache is left unchanged.
            if (!msg.isOk()) { dialogErr.launch(msg.getStringError()); return; }
        }
    }
    private ReportMessage updateSchemaValueSet(SchemaValueSet vsInput) throws FatalException {
        SchemaValueSet vs=vsInput;
        if (vs==null || vs.isEmpty()) throw new FatalException(this,"vs cannot be null or empty");
        // Undefined values skip the cast check. A defined value that fails it is returned as a
        // report and not cached, so the previous value stays current.
        if (!vs.isUndefined()) {
            ReportMessage msg=castValue.getErrorMessage(vs); //une valeur indéfinie n'est pas contrôlée
            if (!msg.isOk()) return msg;
        }        
        currentSchemaValueSet=vs;
        return new ReportMessage(true);
    }
    
    private MtCastSchemaValue castValue;
    private int nullMode=-1;
    private MtSourceResearch srcResearch;
    private ConstList lstRefreshable=ConstList.createEmpty();
    private SchemaValueSet currentSchemaValueSet;
    private MtSimpleResponseBox dialogErr;
    public static final String DIALOG_ERR="dialerr";
    protected Object getDefaultCustomization(String _customKey) throws FatalException { return getDefaultCustomization().getParameter(getClass(),_customKey); }
    protected DefaultCustomization getDefaultCustomization() throws FatalException { return ClientToolkit.getDefault().getDefaultCustomization(); }
}
