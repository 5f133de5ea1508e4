/*
 * Assembles a from statement from a starting point and an ordered list of FkJoin steps. The start
 * is set once, from one table or from a non-empty template statement, and joins can only be added
 * after it. buildFromStatement passes the statement through each join in insertion order, so every
 * join must connect to a table already present.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lannovo.client.toserver.schema.MtTable;
import lannovo.implclient.query.select.FromStatement;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Helps to build a MtFromStatement
 */
public class FromStatementBuilder
{
    public void setFirstTable(MtTable t) throws FatalException { 
        if (firstFromStatement!=null) throw new FatalException(this,"there is already any tables: "+firstFromStatement);
        firstFromStatement=new FromStatement(t); 
    }
    
    /** 1 from statement ne contenant une seule table doit être remplacé par setFirstTable. */
    public void setTemplateStatement(FromStatement fromSt) throws FatalException { 
    	// An empty template is ignored, which leaves the builder free for setFirstTable.
    	if (fromSt.isEmpty()) return;
        if (firstFromStatement!=null) throw new FatalException(this,"there is already any tables: "+firstFromStatement);
        firstFromStatement=fromSt; 
    }
    public void addJoin(FkJoin joinFk) throws FatalException {
        if (firstFromStatement==null) throw new FatalException(this,"firstFromStatement is null -> cannot add fkJoin");
        lstJoin.add(joinFk);
    }
        
    public void endOfCustomization() throws FatalException {}
    /** All tables of the joins, computed once */
    public ConstList getListTable() throws FatalException {
        // Computed on the first call and kept. It lists only the tables named by the joins, not
        // the starting statement, so it is read after all joins are added.
        if (lstTable==null) {
            ArrayList lstRet=new ArrayList();
            for (Iterator it=lstJoin.listIterator();it.hasNext();) {
                FkJoin join=(FkJoin)it.next();
                join.addDistinctListTable(lstRet);
            }
            lstTable=ConstList.createConfidence(lstRet);
        }
        return lstTable;
    }

    public FromStatement buildFromStatement() throws FatalException {
        // With no start, addJoin could never have succeeded, so an empty statement is returned.
        if (firstFromStatement==null) return FromStatement.createEmptyStatement();// Empty FromStatement
        FromStatement currentFromStatement=firstFromStatement;
        for (Iterator it=lstJoin.listIterator();it.hasNext();) {
            FkJoin join=(FkJoin)it.next();
            currentFromStatement=join.buildFromStatement(currentFromStatement);
        }
        return currentFromStatement;
    }
    public String toString() { return "from statement: "+firstFromStatement; }

    // variables
    private List lstJoin=new ArrayList();
    private ConstList lstTable;
    private FromStatement firstFromStatement;
}
