/*
 * Represents one use of a SchemaTable, optionally under a nickname, with its own Column,
 * PrimaryKey and ForeignKey objects. The constructor first copies names and titles and builds the
 * key objects from the SchemaTable (init), then creates every Column and the maps from each
 * SchemaColumn to its Column (initAllListColumn); getColumn, getPkColumn, getListDefaultColumn and
 * getUserKeyColumn_OrDefaults read those results afterwards. Several Tables can come from one
 * SchemaTable, and equality depends on origin, database, names and titles, not on the column
 * objects.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.HashMap;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Base implementation of MtTable.
 * <br>
 * A Table is built with a SchemeTable and is completed by:
 * <ul>
 * <li>Primary Key (PrimaryKey)</li>
 * <li>Foreign Key (ForeignKey)</li>
 * </ul>
 * @see lannovo.client.toserver.schema.MtTable
 * @see SchemaTable
 */
public class Table
	implements MtTable
{
	/**
	 * A user never has to build a table. SchemaTable.createTable(String) can replace it.
	 * <br>
	 * The initialization is made in two steps, the field initialization 
	 * with init(...) and the creation of each member with initAllListColumn()
	 * 
	 * @param origine SchemaTable this table is built from
	 * @param dbNickName nickname of this table, may be null
	 * @param singularName who can differ from origin singular name. Useful for alias 
	 * @param pluralName who can differ from origin singular name. Useful for alias 
	 * @throws FatalException if an error is detected when making a Table from a Schemetable
	 * @see Table#initAllListColumn
	 * @see Table#init
	 */
	public Table(SchemaTable origine, String dbNickName, String singularName, String pluralName) throws FatalException
	{
		// init runs first and rejects a null origin before any column is created.
		init(origine, dbNickName, singularName, pluralName);
		
		initAllListColumn(origine);
	}
	
	public boolean isExistsSelectQueryTemplate() throws FatalException
	{
		// This table type never has a select query template, so getSelectQueryTemplate always
		// throws and callers test this first.
		return false;
	}

	public MtSelectQuery getSelectQueryTemplate() throws FatalException
	{
		throw new FatalException(this, "The SelectQuery is not defined, check isExistsSelectQueryTemplate() before");
	}

	public boolean isExistsDbSchemaName() throws FatalException
	{
		return true;	
	}

	/**
	 * Returns the dbName of the SchemeTable in parameter of the constructor
	 * @return the name of this table in the data DBMS
	 */
	public String getDbSchemaName() throws FatalException
	{
		return dbSchemaName;
	}

	public boolean isExistsDbNickname() throws FatalException
	{
		// A null nickname means the table is only known by its schema name.
		return dbNickName != null;
	}

	public String getDbNickname() throws FatalException
	{
		if (!isExistsDbNickname()) throw new FatalException(this, "dbNickname is not defined, call isExistsDbNickname() before");
		return dbNickName;	
	}	

	/**
	 * @return the singular name of this table
	 */
	public String getSingularName() throws FatalException
	{
		return singularName;
	}
	
	public String getPluralName() throws FatalException
	{
		return pluralName;
	}
	
	public String getListTitle() throws FatalException
	{
		return listTitle;
	}
	
	public String getCardFormTitle() throws FatalException
	{
		return cardTitle;
	}

	public boolean isCorrespondingTo(MtSchemaTable o) throws FatalException
	{
		// Compares the origin only, so Tables with different nicknames from one SchemaTable all
		// correspond to it.
		return MelbaToolkit.equals(this.origine, o);
	}

	public boolean isCorrespondingTo(String tableName) throws FatalException
	{
		// Case-sensitive match on the origin's dbName; origine is never null after construction,
		// since init throws otherwise.
		if (origine != null) return origine.getDbName().equals(tableName);
		return false;
	}
	
	public boolean contains(MtColumn col) throws FatalException
	{
		// A null column gives false.
		return col != null && lstColumn.contains(col);
	}
	
	public MtPrimaryKey getPrimaryKey() throws FatalException
	{
		return pk;
	}
	
	public ConstList getListDefaultColumn() throws FatalException
	{
		return lstDefaultColumn;
	}
	
	/** 
	 * The returned list contains only the origin SchemaTable of this table.
	 */
	public ConstList getListSchemaTable() throws FatalException
	{
		return lstSchemaTable;
	}
	
	public ConstList getListForeignKeyCastFilter() throws FatalException
	{
		return this.lstForeignKeyCastFilter;
	}
	
	public MtCastFilter getPrimaryKeyCastFilter() throws FatalException
	{
		return pk.getCastFilter();
	}
	
	public ConstList getUserKeyColumn_OrDefaults() throws FatalException
	{
		// The flag is read from the SchemaTable at call time; true returns a one-element list
		// holding the UserKeyColumn built from the default columns, otherwise the default columns
		// themselves.
		if (origine.useUserKeyColumn()) 
			return ConstList.createWithOneObject(userKeyColumn);
		else return getListDefaultColumn();
	}
	
	public String toString()
	{
		// For example schema name "orders" with nickname "o" gives "orders( as o)".
		return dbNickName != null ? dbSchemaName+"( as "+dbNickName+")" : dbSchemaName;
	}
	
	/**
	 * Must be coherent with "equals" method
	 */
	public int hashCode()
	{
		// Combines exactly the fields that equals compares, each scaled by its own multiplier;
		// columns and keys take part in neither method.
		int nRet = this.getClass().toString().hashCode() * -1;
		if (origine != null) nRet += origine.hashCode() * 3;
		if (base != null) nRet += base.hashCode() * 5;
		if (dbSchemaName != null) nRet += dbSchemaName.hashCode() * 7;
		if (dbNickName != null) nRet += dbNickName.hashCode() * 11;
		if (singularName != null) nRet += singularName.hashCode() * 13;
		if (pluralName != null) nRet += pluralName.hashCode() * 17;
		if (listTitle != null) nRet += listTitle.hashCode() * 19;
		if (cardTitle != null) nRet += cardTitle.hashCode() * 23;
		if (lstSchemaTable != null) nRet += lstSchemaTable.hashCode() * 37;
		
		return nRet;
	}
	
	/**
	 * Compares the origin SchemaTable, the database, the names, the titles and the list of SchemaTables.
	 */
	public boolean equals(Object obj)
	{
		body: {
			if (obj == this) return true;
			// Subclasses of Table also pass this test.
			if (obj instanceof Table == false) return false;
			
			Table otherTable = (Table)obj;
			if (MelbaToolkit.notEquals(origine, otherTable.origine)) return false;
			if (MelbaToolkit.notEquals(base, otherTable.base)) return false;
			if (MelbaToolkit.notEquals(dbSchemaName, otherTable.dbSchemaName)) return false;
			if (MelbaToolkit.notEquals(dbNickName, otherTable.dbNickName)) return false;
			if (MelbaToolkit.notEquals(singularName, otherTable.singularName)) return false;
			if (MelbaToolkit.notEquals(pluralName, otherTable.pluralName)) return false;
			if (MelbaToolkit.notEquals(listTitle, otherTable.listTitle)) return false;
			if (MelbaToolkit.notEquals(cardTitle, otherTable.cardTitle)) return false;
			if (MelbaToolkit.notEquals(lstSchemaTable, otherTable.lstSchemaTable)) return false;
		} //end body
		
		return true;
	}

	public MtColumn getColumn(MtSchemaColumn col) throws FatalException
	{
		// The map holds only ordinary columns whose SchemaColumn appeared once; asking for a key
		// column returns its ordinary Column, while getPkColumn returns the separate hidden one.
		MtColumn ret = (MtColumn)hshMapColumn.get(col);
		if (ret == null) 
			throw new FatalException(this, "SchemaColumn '"+col+ "' can not be map to a MtColumn, lstColumn="+lstColumn);
		return ret;
	}

	public MtColumn getPkColumn(MtSchemaColumn col) throws FatalException
	{
		MtColumn ret = (MtColumn)hshMapPkColumn.get(col);
		if (ret == null) 
			throw new FatalException(this, "SchemaColumn '"+col+ "' can not be map to a Pk MtColumn, lstColumn="+lstColumn);
		return ret;
	}
	
	public boolean isExistsForeignKey(MtSchemaForeignKey sfk) throws FatalException
	{
		for (int i=0; i<lstForeignKey.size(); i++)
		{
			ForeignKey fk = (ForeignKey)this.lstForeignKey.get(i);
			// Identity comparison: only the exact SchemaForeignKey object declared on the origin
			// is matched.
			if (fk.getSchemaForeignKey() == sfk)
			{
				return true;
			}
		}
		return false;
	}

	public MtForeignKey getForeignKey(MtSchemaForeignKey sfk) throws FatalException
	{
		for (int i=0; i<lstForeignKey.size(); i++)
		{
			ForeignKey fk = (ForeignKey)this.lstForeignKey.get(i);
			if (fk.getSchemaForeignKey() == sfk)
			{
				return fk;
			}
		}
		// Unlike isExistsForeignKey, an absent key throws instead of returning false.
		throw new FatalException(this, "The SchemaForeignKey <"+sfk+"> is not found");
	}
	
	private void init(SchemaTable origine, String dbNickName, String singularName, String pluralName) throws FatalException
	{
		if (origine == null) throw new FatalException(this, "origine should be defined");

		this.origine = origine;
		// Copied now, so a Table built before setBase keeps a null database.
		this.base = origine.getDatabase();
		
		this.dbNickName = dbNickName;
		this.dbSchemaName = origine.getDbName();
		
		this.singularName = singularName;
		this.pluralName = pluralName;
		// Titles are copied now, so later setter calls on the SchemaTable do not reach this Table.
		this.listTitle = origine.getListTitle();
		this.cardTitle = origine.getCardFormTitle();

		// The cast holds because SchemaTable always creates a SchemaPrimaryKey in its constructor.
		this.pk = new PrimaryKey((SchemaPrimaryKey)origine.getSchemaPrimaryKey(), this);

		lstForeignKey = createListForeignKey();
		
		// One cast filter per foreign key, in the same order as lstForeignKey.
		lstForeignKeyCastFilter = createListForeignKeyCastFilter(lstForeignKey);

		lstSchemaTable = ConstList.createWithOneObject(origine);

	}

	/**
	 * Constructs the list of each MtColumn [normal columns, primary key columns, user key column].
	 * SchemaColumns present more than once are not mapped to a Column.
	 */
	private void initAllListColumn(SchemaTable origine) throws FatalException
	{
		ArrayList listResultStep1 = new ArrayList();
		ArrayList lstWarningDoublons = new ArrayList();

		hshMapColumn = new HashMap();
		//Construit chaque colonne de la table:
		ConstList allSchemaColumn = origine.getListSchemaColumn();
		for (int i=0; i<allSchemaColumn.size(); i++)
		{
			SchemaColumn schCol = (SchemaColumn)allSchemaColumn.get(i);
			Column col = new Column(this, schCol);
			// Every Column is kept in the result list, even for a duplicated SchemaColumn; only
			// its map entry is dropped.
			listResultStep1.add(col);
			
			//calcul de doublons
			if (hshMapColumn.get(schCol) != null) //co-doublon
			{
				// A SchemaColumn met a second time is recorded as a duplicate and its first
				// mapping removed; a third occurrence finds no mapping but is caught by the
				// duplicate check below. For [a, b, a] only b is mapped, though three Columns are
				// built.
				lstWarningDoublons.add(schCol);
				hshMapColumn.remove(schCol); 
				continue;
			}
			if (lstWarningDoublons.contains(schCol)) continue; //Déjà doublon
			else hshMapColumn.put(schCol, col); //Non-doublon
		}
		
		//consrtuit les primaryKey Columns:
		hshMapPkColumn = new HashMap();
		ConstList lstSchemaPkColumn = origine.getSchemaPrimaryKey().getListSchemaColumn();
		for (int i=0; i<lstSchemaPkColumn.size(); i++)
		{
			SchemaColumn schemaPkCol = (SchemaColumn)lstSchemaPkColumn.get(i);
			Column col = new Column(this, schemaPkCol);
			// Key columns get zero display letters and ascending order, so they stay hidden unless
			// changed.
			col.setNbLettersForDisplaying(0); //set as not displayed by default
			col.setDefaultDesc(false); //set not descending by default
			listResultStep1.add(col);
			// Key columns have their own map, separate from the ordinary one, so each key
			// SchemaColumn resolves to a different Column here.
			hshMapPkColumn.put(schemaPkCol, col);
		}
		
		// Must follow the ordinary-column loop, because it filters through hshMapColumn.
		lstDefaultColumn = createListDefaultColumn(origine);
		
		// Built from the default columns, so it must follow them.
		userKeyColumn = new UserKeyColumn(this, lstDefaultColumn);
		listResultStep1.add(userKeyColumn);
		
		// Final order: ordinary columns, then key columns, then the user key column last.
		lstColumn = ConstList.createConfidence(listResultStep1);
		lstWarningDoublons.clear(); //pour le ramasse-miette
	}
	
	private ConstList createListDefaultColumn(MtSchemaTable origine) throws FatalException
	{
		ArrayList tempAlLst = new ArrayList();
		
		ConstList lstSchemaDefaultColumn = origine.getListDefaultSchemaColumn();
		for (int i=0; i<lstSchemaDefaultColumn.size(); i++)
		{
			MtSchemaColumn sco = (MtSchemaColumn)lstSchemaDefaultColumn.get(i);
			// Default columns dropped as duplicates are skipped here rather than making getColumn
			// throw.
			if (this.hshMapColumn.get(sco) != null) { //test if present in this table
				tempAlLst.add(getColumn(sco));
			}
		}
		
		return ConstList.createConfidence(tempAlLst);
	}
	
	/**
	 * Returns a list of types ForeignKey
	 * @return the list of foreign keys as defined in the dictionnary
	 * @throws FatalException if fails
	 */
	private ConstList createListForeignKey() throws FatalException
	{
		ArrayList buffer = new ArrayList();

		ConstList lstFkDef = this.origine.getListSchemaForeignKey();
		
		//Construit une ForeignKey pour chaque SchemaForeignKey
		for (int i=0; i<lstFkDef.size(); i++)
		{
			MtSchemaForeignKey schemaFk = (MtSchemaForeignKey)lstFkDef.get(i);
			// Only SchemaForeignKey instances are accepted; any other implementation stops
			// construction.
			if (schemaFk instanceof SchemaForeignKey) buffer.add(new ForeignKey((SchemaForeignKey)schemaFk, this));
			else throw new FatalException(this, "schemaFk ("+schemaFk+") must be an instance of SchemaForeignKey");
		}
		
		return ConstList.createConfidence(buffer);
	}
	
	private ConstList createListForeignKeyCastFilter(ConstList lstFk) throws FatalException
	{
		ArrayList buffer = new ArrayList();
		for (int i=0; i<lstFk.size(); i++)
		{
			MtForeignKey fk = (MtForeignKey)lstFk.get(i);
			buffer.add(fk.getCastFilter());
		}
		return ConstList.createConfidence(buffer);
	}
	
	/**
	 * Created in initAllListColumn from the default columns and returned by
	 * getUserKeyColumn_OrDefaults.
	 */
	private UserKeyColumn userKeyColumn;

	/**
	 * when a Column is created, this field is initialized: A Column (a SchemaColumn) is mapped to a pkColumn (a Column)
	 * @element-type SchemaColumn
	 * @element-type Column
	 */
	private HashMap hshMapPkColumn;

	/**
	 * when a Column is created, this field is initialized: A Column (a SchemaColumn) is mapped to a Column
	 * @element-type SchemaColumn
	 * @element-type Column
	 */
	private HashMap hshMapColumn;
	
	/**
	 * @see SchemaTable
	 */
	private SchemaTable origine;
	/**
	 * Built in init, before any Column exists.
	 */
	private MtPrimaryKey pk;
	private MtDatabase base;
	
	private String dbNickName;
	private String dbSchemaName;
	private String singularName;
	private String pluralName;
	private String listTitle;
	private String cardTitle;

	/**
	 * @label lstSchemaTable
	 * @see SchemaTable
	 */
	private ConstList lstSchemaTable;
	
	/**
	 * @label lstForeignKey
	 * @see ForeignKey
	 */
	private ConstList lstForeignKey;
	
	/**
	 * @contains
	 */
	private ConstList lstForeignKeyCastFilter;
	/**
	 * Contains only Columns that were mapped in hshMapColumn, in the origin's default-column
	 * order.
	 */
	private ConstList lstDefaultColumn;
	
	/**
	 * @label lstColumn
	 * @see Column
	 * @contains
	 * @link aggregation
	 */
	private ConstList lstColumn;
}
