/*
 * Holds the description of a delete aimed at one row, identified by its primary-key value. A query
 * created as complete builds its MpDeleteQuery packet once, in the constructor. That packet uses
 * the key value, the DBMS name, the database name, the table's name in the database and the record
 * limit. The no-argument constructor gives an incomplete query whose fields are all null.
 */
package lannovo.implclient.query.update;

import lannovo.client.query.MtDeleteQuery;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.Filter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpDeleteQuery;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class DeleteQuery implements MtDeleteQuery{
    private MtSchemaTable schemaTable;
    private PrimaryKeySchemaValue pkSchemaValue;
    private boolean bComplete;
    /**
     * The default of -1 is passed unchanged into the packet.
     */
    private int maxRecordsToDelete=-1;
    private String title;
    private Filter filter;
    private MpDeleteQuery mpQuery;
    
    public DeleteQuery(){
	bComplete=false;
    }
    
    public DeleteQuery(boolean bComplete, String title, Filter filter, int maxRecordsToDelete, MtSchemaTable schemaTable, PrimaryKeySchemaValue pkSchemaValue)throws FatalException{
	this.bComplete=bComplete;
	this.title=title;
	this.filter = filter;
	this.maxRecordsToDelete=maxRecordsToDelete;
	this.schemaTable=schemaTable;
	this.pkSchemaValue=pkSchemaValue;
	
	// The packet is only built for complete queries, so schemaTable and pkSchemaValue must be
	// non-null in that case.
	if(bComplete==true){
	    MtDatabase database=schemaTable.getDatabase();
	    mpQuery=new MpDeleteQuery(ConstList.createWithOneObject(pkSchemaValue.toMpPkValue()) ,
					      null,
					      database.getDbms().getDbmsName() ,
					      database.getDbName() ,
					      schemaTable.getDbName(),
					      maxRecordsToDelete);
	}
    }
    
    public boolean isComplete()throws FatalException{
	return bComplete;
    }

    /**
     * Callers must test isComplete first, because only complete queries hold a packet.
     */
    public MpDeleteQuery toMpDeleteQuery()throws FatalException{
	if(isComplete()==false){
	    throw new FatalException(this,"Method disabled when query is not complete, please check isComplete() before");
	}
	return mpQuery;
    }

    public MtSchemaTable getSchemaTable()throws FatalException{
	return schemaTable;
    }

    public String getTitle()throws FatalException{
	return title;
    }

    public int getMaxRecordsToDelete()throws FatalException{
	return maxRecordsToDelete;
    }

    public Filter getFilter()throws FatalException{
	return filter;
    }

    
    public String toString(){
	if(bComplete==true){
	    return mpQuery.toString();
	}
	// For an incomplete query, a readable description is built from the fields instead. These
	// fields print as null after the no-argument constructor.
	return "DELETE FROM "+schemaTable+" WHERE "+pkSchemaValue;
    }

    /**
     * Every field except mpQuery is compared. The packet is derived from the other fields, so it
     * can be left out.
     */
    public boolean equals(Object o){
	if(o==this){
	    return true;
	}
	if(o instanceof DeleteQuery==false){
	    return false;
	}
	DeleteQuery q=(DeleteQuery)o;
	if(MelbaToolkit.notEquals(schemaTable,q.schemaTable)){
	    return false;
	}
	if(MelbaToolkit.notEquals(pkSchemaValue,q.pkSchemaValue)){
	    return false;
	}
	if(bComplete!=q.bComplete){
	    return false;
	}
	if(MelbaToolkit.notEquals(title,q.title)){
	    return false;
	}
	if(MelbaToolkit.notEquals(filter,q.filter)){
	    return false;
	}
	if(maxRecordsToDelete!=q.maxRecordsToDelete){
	    return false;
	}
	return true;
    }
}
