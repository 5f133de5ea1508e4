/*
 * Describes one step of a from clause. The step is either a join across a foreign key from its
 * source table to a referenced table, with a join type and an optional criteria provider for the
 * join condition, or a single table added without a join. FromStatementBuilder hands each step the
 * statement built so far and keeps the statement it returns. The join getters are guarded by
 * isFromJoin and the single-table getter by its negation, so callers must check the mode first.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.List;

import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Criteria;
import lannovo.implclient.query.select.FromStatement;
import lannovo.util.FatalException;

/**
 * It defines 1 join to apply on the MtFromStatement building.<br>
 * {@link #endOfCustomization()} must be called to initialize this MtFkJoin.<br>
 */
public class FkJoin implements MtCustomizable
{
    public FkJoin(MtForeignKey fk,MtTable referencedTable, int jointype) throws FatalException
    { this(fk,referencedTable,jointype,null); }
    public FkJoin(MtForeignKey fk,MtTable referencedTable, int jointype,MtCriteriaProvider criteria) throws FatalException { 
        this.fk=fk; this.referencedTable=referencedTable; this.typeJoin=jointype;     
        this.criteria=criteria;
    }
    public FkJoin(MtSchemaForeignKey sfk, int jointype)    throws FatalException { 
        // Takes the default foreign key and the default table of the referenced schema table.
        this(sfk.getDefaultForeignKey(),sfk.getReferencedSchemaTable().getDefaultTable(),jointype); 
    }
    /** create 1 fk with only 1 table (without the relation), called "from" statement */
    public static FkJoin createWithoutJoin(MtTable tablealone) throws FatalException { 
        FkJoin ret=new FkJoin(); ret.noJoin_LeftTable=tablealone; 
        return ret; 
    }
    /**
     * Leaves fk and referencedTable null; only createWithoutJoin uses it, so such an object always
     * takes the single-table branches.
     */
    private FkJoin() {}
    public void endOfCustomization() throws FatalException 
    {
        // Passes the end of customization on only to a criteria provider that is itself
        // customizable.
        if (criteria!=null && (criteria instanceof MtCustomizable)) ((MtCustomizable)criteria).endOfCustomization();
    }
    
    /** Ajoute parmi la liste des tables utilisées dans ce MtFkJoin cette list (sans doublons) */
    public void addDistinctListTable(List lst) throws FatalException { 
        // contains relies on equals, so a table already collected is not added twice; for a join
        // the referenced table goes in before the source table.
        if (noJoin_LeftTable!=null) { if (!lst.contains(noJoin_LeftTable)) lst.add(noJoin_LeftTable); }
    	else {
			if (!lst.contains(referencedTable)) lst.add(referencedTable);
			if (!lst.contains(fk.getTable())) lst.add(fk.getTable());
		}
	}
    public FromStatement buildFromStatement(FromStatement currentFromStatement) throws FatalException
    {// sous entendu : vérification des règles habituelles
        if (noJoin_LeftTable!=null) {
            // The single-table branch returns before any of the checks below.
            return FromStatement.createNojoinFromStatement(currentFromStatement,new FromStatement(noJoin_LeftTable));
        }
        if (!fk.acceptReferencedTable(referencedTable)) throw new FatalException(this,"referencedTable ("+referencedTable+") is not accepted by the fk ("+fk+")");
        if (currentFromStatement==null) throw new FatalException(this,"currentFromStatement is null -> cannot do a join");
        Criteria optionalCondition=null;
        // The join condition is taken from the provider when the statement is built, so it
        // reflects the provider's state at that moment.
        if (criteria!=null) optionalCondition=criteria.getCriteria();                        
        // Example with a key from table A referencing table B: a statement holding A gains B, and
        // one holding B gains A. One holding both throws as a duplicate join, and one holding
        // neither throws because the key cannot be attached.
        if (currentFromStatement.containsTable(fk.getTable())) {
        	if (currentFromStatement.containsTable(referencedTable)) throw new FatalException(this,"Cannot add this join ("+fk+" -> "+referencedTable+") because it is already existing in ("+currentFromStatement+")");
        	return new FromStatement(currentFromStatement,new FromStatement(referencedTable),fk,referencedTable,typeJoin,optionalCondition);
        }            
        else {
            if (currentFromStatement.containsTable(referencedTable)) {
                return new FromStatement(currentFromStatement,new FromStatement(fk.getTable()),fk,referencedTable,typeJoin,optionalCondition);
            } 
            else throw new FatalException(this,"Cannot match the fk ("+fk+") to the currentFromStatement ("+currentFromStatement+")");
        }
    }
    
    /**
     * A join step is recognised by the absence of a single table, not by a non-null fk.
     */
    public boolean isFromJoin() throws FatalException { return noJoin_LeftTable==null; }
    public MtTable getNoJoinLeftTable() throws FatalException { 
        if (isFromJoin()) throw new FatalException(this,"Method unavailable, please check (! isFromJoin()) before."); 
        return noJoin_LeftTable;
    }
    public MtForeignKey getForeignKey() throws FatalException { 
        if (! isFromJoin()) throw new FatalException(this,"Method unavailable, please check isFromJoin() before."); 
        return fk;
    }
    public MtTable getReferencedTable() throws FatalException { 
        if (! isFromJoin()) throw new FatalException(this,"Method unavailable, please check isFromJoin() before."); 
        return referencedTable;
    }
    public int getMpTypeJoin() throws FatalException { 
        if (! isFromJoin()) throw new FatalException(this,"Method unavailable, please check isFromJoin() before."); 
        return typeJoin;
    }
    public MtCriteriaProvider getCriteria() throws FatalException { 
        if (! isFromJoin()) throw new FatalException(this,"Method unavailable, please check isFromJoin() before."); 
        return criteria;
    }
    public MtTable getSourceTable() throws FatalException {
        if (! isFromJoin()) throw new FatalException(this,"Method unavailable, please check isFromJoin() before.");
        return fk.getTable();
    }
    public String toString() { return "fk-join "+fk; }
    
    private MtForeignKey fk; private MtTable referencedTable; private int typeJoin; private MtCriteriaProvider criteria;
    private MtTable noJoin_LeftTable; // 1 seule table dans 1 from
}
