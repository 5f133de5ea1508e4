/*
 * Describes one database table before it is used: its DBMS name, display names and titles,
 * ordinary and primary-key columns, default display columns and foreign keys toward other
 * SchemaTables. A builder creates it, adds columns with addColumn or addColumnPrimaryKey, then
 * default columns and foreign keys, attaches it once to a database with setBase, and finally calls
 * endOfCustomization, which applies the read-only flag to every column and builds the default
 * Table. Tables created from it copy its titles and build their own column lists at construction,
 * so later changes to those do not reach Tables already built.
 */
package lannovo.implclient.toserver.schema;

import lannovo.client.main.ClientToolkit;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * Implementation of MtSchemaTable<br>
 * This class builds SchemaPrimariKey and SchemaForeignKey
 * @see lannovo.client.toserver.schema.MtSchemaTable
 */
public class SchemaTable
	implements MtSchemaTable, MtCustomizable
{
	/**
	 * @param dbName name of the table which corresponds to the table in the DBMS
	 * @param singularName singular name for use with GUI-presentation, end-user understandable
	 * @param pluralName plural name for use with GUI-presentation, end-user understandable
	 * @throws FatalException if fails
	 */
	public SchemaTable(String dbName, String singularName, String pluralName) throws FatalException
	{
		this.dbName = dbName;
		this.singularName = singularName;
		this.pluralName = pluralName;
		// The primary key starts empty and belongs to this table; addColumnPrimaryKey fills it,
		// and declareSchemaForeignKey on other tables reads it.
		this.primaryKey = new SchemaPrimaryKey(this);
		// Each title is the class-specific prefix from the default customization, a space, then
		// the name; for example a prefix "Edit" and the singular name "Customer" give "Edit
		// Customer". ClientToolkit's default instance must therefore be available before any table
		// is constructed.
		this.setCardFormTitle((String )this.getDefaultCustomization(CARD_TITLE_PREFIX) + ' '+ singularName);
		this.setListTitle((String )this.getDefaultCustomization(LIST_TITLE_PREFIX) + ' '+ pluralName);
	}

	/**
	 * Change the default title used for the modal window 
	 * @param cardTitle title for the modal window card form
	 * @throws FatalException
	 */
	public void setCardFormTitle(String cardTitle) throws FatalException
	{
		// Table copies this title when it is built, so a new value only affects Tables created
		// afterwards.
		this.cardTitle = cardTitle;
	}
	
	/**
	 * Change the default title used for the modal window when a "list of items" is needed (when at minus one item of this table is selected from another table)
	 * @param listTitle title for the modal window list
	 * @throws FatalException
	 */
	public void setListTitle(String listTitle) throws FatalException
	{
		// Like the card title, this value is copied into each Table at its construction.
		this.listTitle = listTitle;
	}
	
	/**
	 * Tels to Melba that this table should be taken in consideration as read only (no updated, nor deleted, not even added dynamically)
	 * @param bReadOnly if true, declares this table as read only
	 */
	public void setReadOnly(boolean bReadOnly)
	{
		// The flag is read only in endOfCustomization: true then marks every column read-only,
		// false leaves columns untouched, and a call after endOfCustomization no longer changes
		// any column.
		this.bReadOnly = bReadOnly;
	}
	
	/**
	 * Add a MtSchemaColumn to the List of Scheme columns (NOT Primary Key fields)
	 * @param column object to add to the 
	 * @throws FatalException if fail adding this SchemaColumn
	 */
	public void addColumn(SchemaColumn column) throws FatalException
	{
		// Claims the column for this table before storing it; declareSchemaForeignKey rejects
		// local columns whose table is not this one, so a column must be added before it is used
		// in a foreign key.
		column.setSchemaTable(this);
		this.lstColumn = lstColumn.add(column).removeDoublons();
	}

	/**
	 * Add a MtSchemaColumn to the List of Scheme columns and to the List of Scheme Primary Key Columns
	 * @param column object to add to the PK
	 * @throws FatalException if it fails adding this SchemaColumn
	 */
	public void addColumnPrimaryKey(SchemaColumn column) throws FatalException
	{
		// A column already in the key is ignored entirely, so calling this twice neither marks nor
		// adds it again.
		if (!this.primaryKey.getListSchemaColumn().contains(column))
		{
			// Marks the column, adds it to the key, then to the ordinary list, so a key column
			// ends up in both lists and a Table built later creates two Column objects for it: one
			// ordinary and one hidden key column.
			column.setSchemaPrimaryKey();
			this.primaryKey.addColumn(column);
			this.addColumn(column);
		}
	}

	/**
	 * Add a SchemaColumn to the List of Columns considered as the default ones specified by the building class. 
	 * These columns will be used by default in list views or in when retrieving a SchemaTable's name 
	 * @param column new SchemaColumn to added
	 * @throws FatalException if the column is not present in the List of Schemas Columns
	 */
	public void addDefaultColumn(SchemaColumn column) throws FatalException
	{
		// Default columns must already have been added with addColumn or addColumnPrimaryKey; any
		// other column makes this throw.
		if (!lstColumn.contains(column)) throw new FatalException(this, "Default column should be contained in the table"+column);
		this.lstDefaultColumn = lstDefaultColumn.add(column).removeDoublons();
	}

	/**
	 * Specify that this table can be cleverly recognized by the end-user by a well chosen and constructed 
	 * string of Key of one or more columns. This table getUserKeyColumn_OrDefaults() will return this single column. 
	 * The behaviour of getUserKeyColumn_OrDefaults() is reversed when this method is called with False parameter
	 */
	public void setUseUserKeyColumn(boolean bUseUserKeyColumn) throws FatalException
	{
		// Read at call time by Table.getUserKeyColumn_OrDefaults: true, the initial value, makes
		// it return the single user-key column, false makes it return the default columns.
		this.bUseUserKeyColumn = bUseUserKeyColumn;
	}
	
	/**
	 * Defines a new foreign key.
	 * 
	 * @param column local coulmn candidate for foreign key
	 * @param referencedTable referenced table by foreign key
	 * @return a new performed SchemaForeignKey
	 * @throws FatalException if fails
	 */
	public SchemaForeignKey declareSchemaForeignKey(SchemaColumn column, SchemaTable referencedTable) throws FatalException
	{
		// The single-column and array overloads only wrap their input in a ConstList and forward
		// to the ConstList versions.
		return this.declareSchemaForeignKey(ConstList.createWithOneObject(column), referencedTable);
	}

	/**
	 * Defines a new foreign key.
	 * 
	 * @param listSchemaColumn local coulmns candidates for foreign key
	 * @param referencedTable referenced table by foreign key
	 * @return a new perfomred SchemaForeignKey
	 * @throws FatalException if fails
	 */
	public SchemaForeignKey declareSchemaForeignKey(SchemaColumn[] listSchemaColumn, SchemaTable referencedTable) throws FatalException
	{
		return this.declareSchemaForeignKey(ConstList.createConfidence(listSchemaColumn), referencedTable);
	}

	/**
	 * Defines a new foreign key.
	 * 
	 * @param listSchemaColumn local coulmns candidates for foreign key
	 * @param referencedTable referenced table by foreign key
	 * @return a new perfomred SchemaForeignKey
	 * @throws FatalException if fails
	 */
	public SchemaForeignKey declareSchemaForeignKey(ConstList listSchemaColumn, SchemaTable referencedTable) throws FatalException
	{
		// Without an explicit nickname, the referenced table's singular name is used as the
		// foreign key's nickname.
		return this.declareSchemaForeignKey(listSchemaColumn, referencedTable, referencedTable.getSingularName());
	}	
	
	/**
	 * Defines a new foreign key.
	 * 
	 * @param column local coulmn candidate for foreign key
	 * @param referencedTable referenced table by foreign key
	 * @param nickname to be used on Graphical User Interface
	 * @return a new perfomred SchemaForeignKey
	 * @throws FatalException if fails
	 */
	public SchemaForeignKey declareSchemaForeignKey(SchemaColumn column, SchemaTable referencedTable, String nickname) throws FatalException
	{
		return this.declareSchemaForeignKey(ConstList.createWithOneObject(column), referencedTable, nickname);
	}

	/**
	 * Defines a new foreign key.
	 * 
	 * @param listSchemaColumn local coulmns candidates for foreign key
	 * @param referencedTable referenced table by foreign key
	 * @param nickname to be used on Graphical User Interface
	 * @return a new perfomred SchemaForeignKey
	 * @throws FatalException if fails
	 */
	public SchemaForeignKey declareSchemaForeignKey(SchemaColumn[] listSchemaColumn, SchemaTable referencedTable, String nickname) throws FatalException
	{
		return this.declareSchemaForeignKey(ConstList.createConfidence(listSchemaColumn), referencedTable, nickname);
	}

	/**
	 * Defines a new foreign key.
	 * 
	 * @param listSchemaColumn local coulmns candidates for foreign key
	 * @param referencedTable referenced table by foreign key
	 * @param nickname to be used on Graphical User Interface
	 * @return a new perfomred SchemaForeignKey
	 * @throws FatalException if fails
	 */
	public SchemaForeignKey declareSchemaForeignKey(ConstList listSchemaColumn, SchemaTable referencedTable, String nickname) throws FatalException
	{
		// The referenced table's primary key must already hold its final columns, and its i-th
		// column is paired with the i-th local column: key [a, b] and local [x, y] make x
		// reference a and y reference b.
		Object schemaPk =  referencedTable.getSchemaPrimaryKey();
		if (!(schemaPk instanceof SchemaPrimaryKey)) throw new FatalException(this, "table.getSchemaPrimaryKey() must be a SchemaPrimaryKey instance");
		ConstList id = ((SchemaPrimaryKey)schemaPk).getListSchemaColumn();
		ConstList ref = listSchemaColumn;
		// A count mismatch throws before any column is linked.
		if (id.size() != ref.size()) throw new FatalException(this, "PK and FK must have the same column numbers lstId ("+id+") and lstRef ("+ref+")");
		
		//Construit chaque colonne de la fk dans la pk:
		for (int i=0; i<ref.size(); i++)
		{
			//met toutes les colonnes res si elles dans this
			if (ref.get(i) instanceof SchemaColumn && id.get(i) instanceof SchemaColumn) 
			{
				SchemaColumn fkLocalCol = (SchemaColumn)ref.get(i);
				SchemaColumn fkRefCol = (SchemaColumn)id.get(i);
				
				// Local columns must belong to this table, which addColumn sets.
				if (fkLocalCol.getSchemaTable() != this) throw new FatalException(this, "Error when creating a foreign key ("+fkLocalCol+"): mauvais choix de table");
				
				// Links are set column by column, so if a later pair fails its check, earlier
				// local columns keep their referenced key while no foreign key is registered.
				fkLocalCol.setReferencedKey(fkRefCol);
			} else {
				throw new FatalException(this, "Columns should be instances of 'SchemaColumn'");
			}
		}
		
		// Registered only after every pair has been linked; each Table built afterwards creates
		// one ForeignKey per entry of this list, in declaration order.
		SchemaForeignKey fk = new SchemaForeignKey(ref, nickname);
		this.lstForeignKey = lstForeignKey.add(fk);
		return fk;
	}
	
	/**
	 * Called by the building method to register the table to its owner (must be da database). 
	 * This method is not designed to be used by Programmers.
	 * @param newParentDatabase database that will own this table
	 */
	public void setBase(MtDatabase newParentDatabase) throws FatalException
	{
		// Any second call throws, even with the same database, so a table is attached to one
		// database only.
		if (this.base != null) 
			throw new FatalException(this, "Cannot affect the table to 2 databases\n"+base+" and "+newParentDatabase);
		this.base = newParentDatabase;
	}
	
	public void endOfCustomization() throws FatalException
	{
		// setBase must have been called before customization ends.
		if (base == null) throw new FatalException(this, "parent base must be initialized");
		
		//Set on the columns that the column is readOnly:
		for (int i=0; i<this.lstColumn.size(); i++)
		{
			// The cast holds because addColumn only accepts SchemaColumn objects.
			SchemaColumn col = (SchemaColumn)this.lstColumn.get(i);
			if (bReadOnly) col.setReadOnly(true);			
			// Each column is finalized after its read-only flag has been applied.
			col.endOfCustomization();
		}
		
		// Built last, once all columns are final, with no nickname; getDefaultTable throws until
		// this line has run.
		this.defaultTable = new Table(this, null, this.getSingularName(), this.getPluralName());
	}

	public MtDatabase getDatabase() throws FatalException
	{
		return base;
	}
	public String getDbName() throws FatalException
	{
		return this.dbName;
	}
	public String getSingularName() throws FatalException
	{
		return this.singularName;
	}
	public String getPluralName() throws FatalException
	{
		return this.pluralName;
	}

	public String getListTitle() throws FatalException
	{
		return listTitle;
	}
	public String getCardFormTitle() throws FatalException
	{
		return cardTitle;
	}
	public MtSchemaPrimaryKey getSchemaPrimaryKey() throws FatalException
	{
		return this.primaryKey;
	}
	public ConstList getListSchemaForeignKey() throws FatalException
	{
		return this.lstForeignKey;
	}
	public ConstList getListDefaultSchemaColumn() throws FatalException
	{
		return this.lstDefaultColumn;
	}
	public ConstList getListSchemaColumn() throws FatalException
	{
		return this.lstColumn;
	}
	public MtTable getDefaultTable() throws FatalException
	{
		// Thrown when endOfCustomization has not yet completed.
		if (this.defaultTable == null) throw new FatalException(this, "defaultTable is null");
		return this.defaultTable;
	}
	public MtTable createTable(String dbNickname) throws FatalException
	{
		// Each call builds a new, independent Table, so the same schema table can be used several
		// times under different nicknames; a null nickname means none.
		return new Table(this, dbNickname, this.getSingularName(), this.getPluralName());
	}
	
	/**
	 * Returns query default displayable String to search from a SchemeValueSet.
	 * The String returned string is the concatenation of each ValueField objects associated 
	 * with its SchemeColumn, in the order defined in lstSchemaColumn
	 * The Strings associated to each SchemaColumn are separated by delimiter.
	 * If no SchemaColumns are defined, then the empty string is returned.
	 * In this case, it is caller repsonsibility to use/transform the result string to display it to the end-user.
	 * 
	 * @param input used to build default Query
	 * @param delimiter string to inserted between 2 search query (ex: ", ")
	 * @return query default displayable String to search 
	 */
	public String getDefaultColumnDisplayableValueString(SchemaValueSet input, String delimiter) throws FatalException
	{
		// With no default columns the result is the empty string, and input is not read at all.
		if (lstDefaultColumn.isEmpty()) return "";
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<lstDefaultColumn.size(); i++)
		{
			SchemaColumn col = (SchemaColumn) lstDefaultColumn.get(i);
			// Every value is preceded by the delimiter and the leading one is cut off at the end:
			// values "Smith" and "John" with ", " build ", Smith, John", and substring(2) returns
			// "Smith, John".
			sb.append(delimiter);
			sb.append(input.getSchemaValue(col).toDisplayableString());
		}
		return sb.substring(delimiter.length());
	}

	/**
	 * Same as above except that this methods works with an instance of ExtractedValueSet.
	 * @param delimiter string to inserted between 2 search query (ex: ", ")
	 * @param input used to build default Query
	 * @return query default displayable String to search 
	 * @see SchemaTable#getDefaultColumnDisplayableValueString(SchemaValueSet, String)
	 */
	public String getDefaultColumnDisplayableValueString(ExtractedValueSet input, String delimiter) throws FatalException
	{
		if (lstDefaultColumn.isEmpty()) return "";
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<lstDefaultColumn.size(); i++)
		{
			SchemaColumn col = (SchemaColumn) lstDefaultColumn.get(i);
			sb.append(delimiter);
			// Same building and trimming as the SchemaValueSet overload; only the lookup of each
			// column's value differs.
			sb.append(input.getValue(col).toDisplayableString());
		}
		return sb.substring(delimiter.length());
	}
	
	public boolean useUserKeyColumn() throws FatalException
	{
		return this.bUseUserKeyColumn;
	}
	
	public String toString()
	{
		return dbName;
	}
	
	/**false by default*/
	private boolean bReadOnly = false;

	/**
	 * Grows only through declareSchemaForeignKey, in declaration order.
	 */
	private ConstList lstForeignKey = ConstList.createEmpty();
	/**
	 * Always a subset of lstColumn, enforced by addDefaultColumn.
	 */
	private ConstList lstDefaultColumn = ConstList.createEmpty();
	/**
	 * Holds ordinary and primary-key columns alike, since addColumnPrimaryKey also adds here.
	 */
	private ConstList lstColumn = ConstList.createEmpty();
	private SchemaPrimaryKey primaryKey;
	/**
	 * Stays null until endOfCustomization.
	 */
	private MtTable defaultTable;
	/**
	 * @see setUseUserKeyColumn(boolean)
	 */
	private boolean bUseUserKeyColumn = true;
	/**
	 * Stays null until setBase, which assigns it at most once.
	 */
	private MtDatabase base;
	private String dbName;
	private String singularName;
	private String pluralName;
	private String listTitle;
	private String cardTitle;
	
	/**
	 * @see SchemaTable#getDefaultCustomization
	 */
	public static final String CARD_TITLE_PREFIX = "cardtitleprefix";

	/**
	 * @see SchemaTable#getDefaultCustomization
	 */
	public static final String LIST_TITLE_PREFIX = "listtitleprefix";
	

	/**
	 * The lookup is keyed by the runtime class, so a subclass can receive its own prefixes for the
	 * same key.
	 */
	protected Object getDefaultCustomization(String key) throws FatalException
	{
		return getDefaultCustomization().getParameter(this.getClass(), key);
	}

	protected DefaultCustomization getDefaultCustomization() throws FatalException
	{
		return ClientToolkit.getDefault().getDefaultCustomization();
	}
}
