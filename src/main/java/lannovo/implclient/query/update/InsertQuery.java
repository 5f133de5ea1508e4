/*
 * Holds the description of an insert of one row from a set of column values. A query created as
 * complete builds its MpInsertQuery packet once, in the constructor. The table's primary key
 * builds the key value from the same value set. UpdateQuery.createMpValueToSaveList builds the
 * non-key values to write, and the packet also carries the database names and the record limit.
 * The no-argument constructor gives an incomplete query.
 */
package lannovo.implclient.query.update;

import lannovo.client.query.MtInsertQuery;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class InsertQuery implements MtInsertQuery{
    private MtSchemaTable schemaTable;
    private PrimaryKeySchemaValue pkSchemaValue;
    private SchemaValueSet schemaValueSet;
    private boolean bComplete;
    /**
     * The default of -1 is passed unchanged into the packet.
     */
    private int maxRecordsToInsert=-1; 
    private String title;
    private MpInsertQuery mpQuery;
    
    public InsertQuery(){
	bComplete=false;
    }
    
    public InsertQuery(boolean bComplete, String title, int maxRecordsToInsert, MtSchemaTable schemaTable, SchemaValueSet schemaValueSet)throws FatalException{
	this.bComplete=bComplete;
	this.title=title;
	this.maxRecordsToInsert=maxRecordsToInsert;
	this.schemaTable=schemaTable;
	this.schemaValueSet=schemaValueSet;
	
	// Only complete queries build a packet, and schemaTable and schemaValueSet must be non-null
	// for them.
	if(bComplete==true){
	    MtDatabase database=schemaTable.getDatabase();
	    // createMpValueToSaveList leaves out primary-key columns, so the key reaches the packet
	    // only through this first argument.
	    mpQuery=new MpInsertQuery(schemaTable.getSchemaPrimaryKey().createMpPkValue(schemaValueSet),
						      UpdateQuery.createMpValueToSaveList(schemaValueSet),
						      database.getDbms().getDbmsName(),
						      database.getDbName(),
						      schemaTable.getDbName(),
						      maxRecordsToInsert);
	}
    }
    
    public boolean isComplete()throws FatalException{
	return bComplete;
    }

    /**
     * Callers must test isComplete first, because only complete queries hold a packet.
     */
    public MpInsertQuery toMpInsertQuery()throws FatalException{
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

    public int getMaxRecordsToInsert()throws FatalException{
	return maxRecordsToInsert;
    }


    public String toString(){
	// Complete queries print the packet's text. Incomplete queries print a description built from
	// the fields.
	if(bComplete==true){
	    return mpQuery.toString();
	}else{
	    if(pkSchemaValue!=null){
		return "INSERT INTO "+schemaTable+" VALUES "+schemaValueSet+" PK= "+pkSchemaValue;
	    }else{
		return "INSERT INTO "+schemaTable+" VALUES "+schemaValueSet+" PK=auto-increment";
	    }
	}
    }

    /**
     * Every field except mpQuery is compared. The packet is derived from the other fields, so it
     * can be left out.
     */
    public boolean equals(Object o){
	if(o==this){
	    return true;
	}
	if(o instanceof InsertQuery==false){
	    return false;
	}
	InsertQuery q=(InsertQuery)o;
	if(MelbaToolkit.notEquals(schemaTable,q.schemaTable)){
	    return false;
	}
	if(MelbaToolkit.notEquals(pkSchemaValue,q.pkSchemaValue)){
	    return false;
	}
	if(MelbaToolkit.notEquals(schemaValueSet,q.schemaValueSet)){
	    return false;
	}
	if(bComplete!=q.bComplete){
	    return false;
	}
	if(MelbaToolkit.notEquals(title,q.title)){
	    return false;
	}
	if(maxRecordsToInsert!=q.maxRecordsToInsert){
	    return false;
	}
	return true;
    }
}
