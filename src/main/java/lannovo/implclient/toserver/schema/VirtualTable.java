/*
 * Describes a table defined by a select query rather than a stored table. Its schema tables come
 * from the tables the query depends on, and its columns are computed columns added by the caller.
 * The required order is: construct, add columns with addComputedColumn or addPkComputedColumn,
 * then call endOfCustomization. That last call freezes the column lists and creates the
 * VirtualPrimaryKey; before it, getPrimaryKey and the default-column getters return null and
 * getPrimaryKeyCastFilter fails. It never corresponds to a schema table or table name, and its
 * nickname is optional.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class VirtualTable implements MtTable, MtCustomizable {
	public VirtualTable(MtSelectQuery selectQuery,String singularName,String pluralName) throws FatalException {
		// The query is processed first, so its dependency tables are read before the names are
		// checked; null names become "no-name".
		this.setTemplateQuery(selectQuery);

		if (singularName==null) {
			singularName="no-name";
		}
		this.singularName=singularName;
		if (pluralName==null) {
			pluralName="no-name";
		}
		this.pluralName=pluralName;

	}
	public VirtualTable(MtSelectQuery selectQuery,String singularName,String pluralName,String dbNickName)  throws FatalException {
		this(selectQuery,singularName,pluralName);
		// Without this constructor the nickname stays null, isExistsDbNickname is false and
		// toString prints "null".
		this.dbNickName=dbNickName;
	}
//-----------------------------------------------------------------------------
//specific VirtualTable
//-----------------------------------------------------------------------------
	public Column addPkComputedColumn(Column column,SchemaColumn pkSchemaColumn) throws FatalException {
		// The schema column and the column are appended together so the two key lists stay aligned
		// by index. The column is then also added to the general list, so key columns appear among
		// the defaults.
		lstPkSchemaColumn.add(pkSchemaColumn);
		lstPkColumn.add(column);
		return addComputedColumn(column);
	}
	public Column addComputedColumn(Column column) throws FatalException {
		lstColumn.add(column);
		// Returns its argument so a call can be used inline.
		return column;
	}
//-----------------------------------------------------------------------------
//Implementation of MtCustomizable
//-----------------------------------------------------------------------------
	public void endOfCustomization() throws FatalException {
		// A second call returns at once, so the key and the default list are built only once.
		if (bFixed) return;
		bFixed=true;
		//--- VERY IMPORTANT NOT TO ADD COLUMN IN LIST AFTER THIS POINT
		//--- ME NEWER I MANEGE THE ADDING PROCESS
		pk=new VirtualPrimaryKey(this,ConstList.createConfidence(lstPkSchemaColumn),ConstList.createConfidence(lstPkColumn));

		// Default columns are every added column, key columns included, in insertion order.
		lstDefaultColumn=ConstList.createConfidence(lstColumn);
	}
	private boolean bFixed=false;
//-----------------------------------------------------------------------------
//Implementation of MtTable
//-----------------------------------------------------------------------------
	public boolean isExistsSelectQueryTemplate() throws FatalException {
		return true;
	}
	public MtSelectQuery getSelectQueryTemplate() throws FatalException {
		return selectQuery;
	}

	public boolean isExistsDbSchemaName() throws FatalException {
		return false;
	}

	public String getDbSchemaName() throws FatalException {
		throw new FatalException(this,"Please check isExistsDbSchemaName() before");
	}

	public boolean isExistsDbNickname() throws FatalException {
		return dbNickName!=null;
	}

    public String getDbNickname() throws FatalException {
    	if (!isExistsDbNickname()) {
    		throw new FatalException(this,"dbNickname is not defined, call isExistsDbNickname() before");
    	}
        return dbNickName;
    }

    public String getSingularName() throws FatalException {
        return singularName;
    }

    public String getPluralName() throws FatalException {
        return pluralName;
    }

	public String getListTitle() throws FatalException {
		return pluralName;
	}

	public String getCardFormTitle() throws FatalException {
		return singularName;
	}


//	Another Table is "SchemaCompliant"
    public boolean isCorrespondingTo(MtSchemaTable sTable) throws FatalException {
    	//NO they are no a schemaCompliant
    	return false;
    }

    public boolean isCorrespondingTo(String tableName) throws FatalException {
    	return false;
    }

	public boolean contains(MtColumn c) throws FatalException {
		// A null column is never contained; otherwise membership follows the list's contains.
		return c!=null && lstColumn.contains(c);
	}
//----------------------------------------------------------------------
// CASTED
//----------------------------------------------------------------------
	public MtPrimaryKey getPrimaryKey() throws FatalException {
		// Null until endOfCustomization has run.
		return pk;
	}
	public ConstList getListDefaultColumn() throws FatalException {
		return lstDefaultColumn;
	}

	public ConstList getListSchemaTable() throws FatalException {
		return lstSchemaTable;
	}
	public ConstList  getListForeignKeyCastFilter() throws FatalException {
		// A virtual table has no foreign keys; a new empty list is returned on each call.
		return ConstList.createEmpty();
	}

	public MtCastFilter getPrimaryKeyCastFilter() throws FatalException {
		// Depends on pk, so endOfCustomization must have run.
		return pk.getCastFilter();
	}

	public ConstList getUserKeyColumn_OrDefaults() throws FatalException {
        // Same list as getListDefaultColumn.
        return lstDefaultColumn;
    }
	public String toString() {
        return "VIRTUAL TABLE ("+dbNickName+")";
    }

 //-----------------------------------------------------------------------------
 //Implementation
 //-----------------------------------------------------------------------------

	private void setTemplateQuery(MtSelectQuery selectQuery) throws FatalException {
		this.selectQuery=selectQuery;
        // Collects the schema tables of every table the query depends on, in dependency order; for
        // example, dependencies holding [s1] and [s2, s3] yield [s1, s2, s3].
        ArrayList vT= new ArrayList();
        ConstList lT=selectQuery.getListTableDependance();
        for (int i=0;i<lT.size();i++) {
        	MtTable t= (MtTable)lT.get(i);
            t.getListSchemaTable().copyElementsTo(vT);
        }
        lstSchemaTable=ConstList.createConfidence(vT);
	}

 //-----------------------------------------------------------------------------
 //DATA
 //-----------------------------------------------------------------------------
 	private ArrayList lstColumn=new ArrayList();
 	private ArrayList lstPkColumn=new ArrayList();
 	private ArrayList lstPkSchemaColumn=new ArrayList();
 	/**
 	 * Filled once by setTemplateQuery during construction.
 	 */
 	private ConstList lstSchemaTable;
 	private ConstList lstDefaultColumn;

 	/**
 	 * Created by endOfCustomization and shared with its cast filter.
 	 */
 	private VirtualPrimaryKey pk;

  	private MtSelectQuery selectQuery;

  	private String dbNickName;
  	private String singularName;
  	private String pluralName;


}
