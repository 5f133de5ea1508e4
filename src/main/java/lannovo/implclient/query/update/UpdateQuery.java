/*
 * Holds the description of an update to one row, identified by its primary-key value, with the new
 * column values. A query created as complete builds its MpUpdateQuery packet once, in the
 * constructor. The static createMpValueToSaveList converts a value set into the packet entries
 * used by both this class and InsertQuery.
 */
package lannovo.implclient.query.update;

import java.util.ArrayList;

import lannovo.client.query.MtUpdateQuery;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.Filter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.melbapacket.MpValueToSave;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class UpdateQuery implements MtUpdateQuery{
    private MtSchemaTable schemaTable;
    private PrimaryKeySchemaValue pkSchemaValue;
    private SchemaValueSet schemaValueSet;
    private boolean bComplete;
    /**
     * The default of -1 is passed unchanged into the packet.
     */
    private int maxRecordsToUpdate=-1;
    private String title;
    private Filter filter;
    private MpUpdateQuery mpQuery;
    
    public UpdateQuery(){
	bComplete=false;
    }
    
    public UpdateQuery(boolean bComplete, String title, Filter filter, int maxRecordsToUpdate, MtSchemaTable schemaTable, PrimaryKeySchemaValue pkSchemaValue, SchemaValueSet schemaValueSet)throws FatalException{
	this.bComplete=bComplete;
	this.title=title;
	this.filter = filter;
	this.maxRecordsToUpdate=maxRecordsToUpdate;
	this.schemaTable=schemaTable;
	this.pkSchemaValue=pkSchemaValue;
	this.schemaValueSet=schemaValueSet;
	
	// Only complete queries build a packet, and schemaTable, pkSchemaValue and schemaValueSet must
	// be non-null for them.
	if(bComplete==true){
	    MtDatabase database=schemaTable.getDatabase();
	    mpQuery=new MpUpdateQuery(ConstList.createWithOneObject(pkSchemaValue.toMpPkValue()) ,
						      null,
						      createMpValueToSaveList(schemaValueSet),
						      database.getDbms().getDbmsName() ,
						      database.getDbName() ,
						      schemaTable.getDbName(),
						      maxRecordsToUpdate);
	}
    }
    
    public boolean isComplete()throws FatalException{
	return bComplete;
    }

    /**
     * Callers must test isComplete first, because only complete queries hold a packet.
     */
    public MpUpdateQuery toMpUpdateQuery()throws FatalException{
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

    public int getMaxRecordsToUpdate()throws FatalException{
	return maxRecordsToUpdate;
    }

    public Filter getFilter()throws FatalException{
	return filter;
    }

    public String toString(){
	if(bComplete==true){
	    return mpQuery.toString();
	}
	// For an incomplete query, a readable description is built from the fields.
	return "UPDATE "+schemaTable+" SET "+schemaValueSet+" WHERE "+pkSchemaValue;
    }

    /**
     * Every field except mpQuery is compared. The packet is derived from the other fields, so it
     * can be left out.
     */
    public boolean equals(Object o){
	if(o==this){
	    return true;
	}
	if(o instanceof UpdateQuery==false){
	    return false;
	}
	UpdateQuery q=(UpdateQuery)o;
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
	if(MelbaToolkit.notEquals(filter,q.filter)){
	    return false;
	}
	if(maxRecordsToUpdate!=q.maxRecordsToUpdate){
	    return false;
	}
	return true;
    }

    /**
     * Builds one entry per non-key value, in the set's order, with -1 as the last argument. For
     * example, a set with a key column, one predefined value and one undefined value gives two
     * entries. One holds the predefined form and the other holds a null string.
     */
    public static ConstList createMpValueToSaveList(SchemaValueSet schemaValueSet)throws FatalException{
	ArrayList list = new ArrayList();
	for(int i=0;i<schemaValueSet.size();++i){
	    SchemaValue sValue = schemaValueSet.getSchemaValue(i);
	    // Primary-key columns are skipped, because the callers pass the key to the packet
	    // separately.
	    if(sValue.getSchemaColumn().isPartOfPrimaryKey()==false){
		if(sValue.isPredefinedValue()){
		    list.add(new MpValueToSave(
			sValue.getSchemaColumn().getDefaultValueFormater().getMpSelectColumnType(),
			sValue.getSchemaColumn().getSchemaTable().getDbName(),
			sValue.getSchemaColumn().getDbName(),
			sValue.toMpPredefinedValue(),
			-1));
		}else{
		    String strValue;
		    // An undefined value is sent as a null string. Any other value is sent in its
		    // international string form.
		    if(sValue.isUndefined()){
			strValue=null;
		    }else{
			strValue=sValue.toInternationalString();
		    }
		    list.add(new MpValueToSave(
			sValue.getSchemaColumn().getDefaultValueFormater().getMpSelectColumnType(),
			sValue.getSchemaColumn().getSchemaTable().getDbName(),
			sValue.getSchemaColumn().getDbName(),
			strValue,
			-1));
		}
	    }
	}
	return ConstList.createConfidence(list);
    }
}
