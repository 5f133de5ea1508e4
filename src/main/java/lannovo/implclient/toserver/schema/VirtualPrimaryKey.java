/*
 * Primary key of a VirtualTable, created by VirtualTable.endOfCustomization from the columns
 * registered through addPkComputedColumn. It keeps two lists filled in step: schema columns, which
 * shape the key values, and the table's columns, returned by getListColumn. Key values are built
 * by SchemaPrimaryKey's static helpers, and a cached VirtualPrimaryKeyCastFilter turns values that
 * refer to this key into criteria.
 */
package lannovo.implclient.toserver.schema;

import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Description of a VirtualPrimaryKey
 */
public class VirtualPrimaryKey implements MtPrimaryKey {
	public VirtualPrimaryKey(VirtualTable table, ConstList lstSchemaColumn,ConstList lstColumn) throws FatalException  {
		this.table=table;
		this.lstSchemaColumn= lstSchemaColumn;
		this.lstColumn=lstColumn;
	}

//MtPrimaryKey INTERFACE	---------------------------------------------------------------------
    public MtCastFilter getCastFilter() throws FatalException {
        // Created on the first call and reused afterwards, so every caller shares one filter bound
        // to this key.
        if (castFilter==null) {
            castFilter=new VirtualPrimaryKeyCastFilter(this);
        }
        return castFilter;
    }

	public MtTable getTable() throws FatalException {
    	return table;
    }
	public ConstList  getListColumn() throws FatalException {
		return lstColumn;
	}

	public PrimaryKeySchemaValue createPrimaryKeySchemaValue(String[] keyValueToken) throws FatalException {
		// Builds from lstSchemaColumn, not lstColumn, passing this key in both key positions with
		// null between them.
		return SchemaPrimaryKey.createPrimaryKeySchemaValue(this,null,this, lstSchemaColumn,  keyValueToken);
	}

	public PrimaryKeySchemaValue createNullSchemaValue() throws FatalException {
		return SchemaPrimaryKey.createNullSchemaValue(this,null,this,lstSchemaColumn);
	}

//-----------------------------------------------------------------------
//PRIVATE
//-----------------------------------------------------------------------
	private VirtualTable table;
	private ConstList lstColumn;
	private ConstList lstSchemaColumn;
	private MtCastFilter castFilter;

}
