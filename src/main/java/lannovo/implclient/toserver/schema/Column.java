/*
 * Describes one column a client query can select: a column of a schema table, a predefined value,
 * or a manual expression, each optionally wrapped in a function. The static factories build
 * predefined and manual columns through createManualColumn, while the constructors build table
 * columns and copy display defaults from their SchemaColumn. toSingleMpSelectColumn turns the
 * column into a packet column, choosing the kind in a fixed order: predefined value, then manual
 * expression, then table column. Display settings (names, width, default sort, default criterion)
 * and an optional dependent foreign key join travel with the column. equals and hashCode cover
 * every field, while extractSameData compares only the fields that decide which data is selected.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.List;

import lannovo.client.main.ClientToolkit;
import lannovo.client.query.MtSelectQueryBuilder;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.toserver.schema.MtValueFormater;
import lannovo.client.util.Message;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SimpleCastSchemaValue;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.melbapacket.MpSimpleSelectColumn;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class Column implements MtColumn
  {
  /**
   * Sentinel meaning "adapt the width": isVisible counts it as visible,
   * isAdapteNbLettersForDisplaying is true for it, and getNbLettersForDisplaying refuses to return
   * it.
   */
  public static final int UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST = 100000;

  /**
   * Null for columns built by the factories that take a MtValueFormater directly;
   * isPartOfPrimaryKey is then false and isCorrespondingTo never matches.
   */
  private SchemaColumn origine;
  private MtValueFormater lePropertyValueFormater;

  private MtTable leTable;
  /**
   * Set only by the table-column constructor; predefined and manual columns leave it null, so
   * toString falls back to the expression or the predefined form.
   */
  private String leDbSchemaColumnName;
  /**
   * Null means the column has no alias; getDbNickname throws in that case.
   */
  private String leDbNickname;
  /**
   * When non-null, toSingleMpSelectColumn takes the manual-expression branch, unless
   * predefinedValue is also set, which takes precedence.
   */
  private String leDbManualExpression;
  /**
   * Makes isAgregat true even when no function is applied.
   */
  private boolean bManualAgregate = false;

  /*
   Predefined value, -1: disabled
   */
  private int predefinedValue = -1;

  /*
   All predefined values and manual expressions can be put into functions
  */
  private int mpColumnFunction = -1;

  private String nameInCardForm;
  private String nameInList;
  /**
   * 0 (or any negative value other than the sentinel) makes isVisible false.
   */
  private int nbLettersForDisplaying = 0;
  private boolean bDefaultDesc = false;
  /**
   * Holds the owning table alone, or nothing when the column has no table; returned as is by
   * getListTable.
   */
  private ConstList lstDependentOfTable;
  private SimpleCastSchemaValue defaultCastSchemaValue;
  /**
   * -1 means no default order; hashCode skips it then.
   */
  private int defaultOrder = -1;

  // Foreign key
  private MtForeignKey dependentForeignKey;
  /**
   * Used only by declareDependentForeignKeyJoin, together with the join type below.
   */
  private MtTable dependentForeignKeyReferencedTable;
  private int dependentForeignKeyTypeJoin = -1;

  /////////////////////////////////////// CONSTRUCTORS  ////////////////////////
  public static Column createPredefined(MtValueFormater dbFormater, MtTable table, int dbpredefinedValue,
    int function, String dbNickname,
    String nameInCardForm, String nameInList) throws FatalException
    {
    // The check runs before any column is built, so an invalid code throws FatalException and
    // nothing is created.
    MpSelectColumn.checkPredefinedColumn(dbpredefinedValue);
    // The width stays at the sentinel set by createManualColumn, because no schema column gives a
    // default here.
    Column column = createManualColumn(dbFormater, table, function, dbNickname, nameInCardForm, nameInList);
    column.predefinedValue = dbpredefinedValue;
    return column;
    }

  public static Column createPredefined(SchemaColumn origine, MtTable dbTable, int dbpredefinedValue,
    int function, String dbNickname,
    String nameInCardForm, String nameInList) throws FatalException
    {
    MpSelectColumn.checkPredefinedColumn(dbpredefinedValue);
    Column column = createManualColumn(origine.getValueFormater(), dbTable, function, dbNickname,
      nameInCardForm, nameInList);
    column.origine = origine;
    // Overrides the sentinel width from createManualColumn with the origin's default width.
    column.setNbLettersForDisplaying(origine.getDefaultNbLettersForDisplaying());
    column.predefinedValue = dbpredefinedValue;
    return column;
    }

  public static Column createManualExpression(MtValueFormater dbFormater, MtTable dbTable, String dbManualExpression,
    boolean isAgregate, int function,
    String dbNickname, String nameInCardForm, String nameInList) throws FatalException
    {
    Column column = createManualColumn(dbFormater, dbTable, function, dbNickname, nameInCardForm, nameInList);
    column.leDbManualExpression = dbManualExpression;
    column.bManualAgregate = isAgregate;
    return column;
    }

  public static Column createManualExpression(SchemaColumn origine, MtTable dbTable, String dbManualExpression,
    boolean isAgregate, int function,
    String dbNickname, String nameInCardForm, String nameInList) throws FatalException
    {
    Column column = createManualColumn(origine.getValueFormater(), dbTable, function, dbNickname,
      nameInCardForm, nameInList);
    column.origine = origine;
    // By default, we take number of letters for displaying
    if (!isAgregate
      && (function == -1 || !MpSelectColumn.isAgregateFunction(function)))
      column.setNbLettersForDisplaying(origine.getDefaultNbLettersForDisplaying());
    column.leDbManualExpression = dbManualExpression;
    column.bManualAgregate = isAgregate;
    return column;
    }

  /**
   * Used only by createManualColumn, which fills every field the factories need.
   */
  private Column()
    {
    }

  public Column(Table table, SchemaColumn dbcolumn) throws FatalException
    {
    // -1 means no function is applied.
    this(table, dbcolumn, -1);
    }

  public Column(Table table, SchemaColumn dbcolumn, int function) throws FatalException
    {
    // -1 skips validation; any other value must pass checkUnaryFunction or FatalException is
    // thrown.
    if (function != -1)
      MpSelectColumn.checkUnaryFunction(function);

    leTable = table;
    origine = dbcolumn;
    mpColumnFunction = function;

    lePropertyValueFormater = dbcolumn.getValueFormater();

    // A null table gives an empty dependency list rather than null, so getListTable never returns
    // null for this constructor.
    if (table != null)
      lstDependentOfTable = ConstList.createWithOneObject(table);
    else
      lstDependentOfTable = ConstList.createEmpty();

    leDbSchemaColumnName = dbcolumn.getDbName();
    // Columns built from a schema column never carry an alias.
    leDbNickname = null;

    nameInCardForm = dbcolumn.getNameInCardForm();
    nameInList = dbcolumn.getNameInList();

    // Runs after the formatter and names are set; it overwrites width, default sort direction and
    // the default criterion with the schema column's defaults.
    takeDefaultCustomization(dbcolumn);
    }

  /////////////////////////////////////// PUBLIC ACCESSOR METHODS //////////////
  public void setNameInCardForm(String dbName) throws FatalException
    {
    this.nameInCardForm = dbName;
    }

  public void setNameInList(String dbName) throws FatalException
    {
    this.nameInList = dbName;
    }

  /*
      Specify -1 for UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST
       */
  public void setNbLettersForDisplaying(int dbNbLetters) throws FatalException
    {
    // For example -1 is stored as 100000; every other value, 0 included, is stored as given.
    if (dbNbLetters == -1)
      dbNbLetters = UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST;
    this.nbLettersForDisplaying = dbNbLetters;
    }

  public void setDefaultDesc(boolean dbBool) throws FatalException
    {
    this.bDefaultDesc = dbBool;
    }

  // Foreign key
  public void setDependentForeignKey(MtForeignKey dbForeignKey,
    MtTable foreignKeyReferencedTable,
    int typeJoin) throws FatalException
    {
    // A null key clears the dependency, making isExistsDependentForeignKey false.
    this.dependentForeignKey = dbForeignKey;
    this.dependentForeignKeyReferencedTable = foreignKeyReferencedTable;
    this.dependentForeignKeyTypeJoin = typeJoin;
    }

  public void setDefaultOrder(int dbInt) throws FatalException
    {
    this.defaultOrder = dbInt;
    }

  /////////////////// MtColumn METHODS
  public boolean isContainedBy(MpSelectDataset dbDataset) throws FatalException
    {
    // A column with no table counts as contained in any dataset.
    if (leTable == null)
      return true;
    String dbNickname = null;
    // The table's alias is passed only when it defines one; otherwise the lookup uses null.
    if (leTable.isExistsDbNickname())
      dbNickname = leTable.getDbNickname();
    return dbDataset.containsDataset(leTable.getDbSchemaName(), dbNickname);
    }

  public List toMpSelectColumns(MpSelectDataset dataset) throws FatalException
    {
    // Always a one-element list; no display-order dataset is given, so the table is looked up in
    // dataset alone.
    List data = new ArrayList();
    data.add(this.toSingleMpSelectColumn(dataset, null));
    return data;
    }

  public MpSelectColumn toSingleMpSelectColumn(MpSelectDataset dataset, MpSelectDataset displayOrderDataset) throws FatalException
    {
    // A predefined value wins over a manual expression, which wins over a table column.
    if (predefinedValue != -1)
      return new
        MpSimpleSelectColumn(
          predefinedValue,
          leDbNickname,
          mpColumnFunction);
    else if (leDbManualExpression != null)
      {
      return new
        MpSimpleSelectColumn(
          lePropertyValueFormater.getMpSelectColumnType(),
          leDbNickname,
          leDbManualExpression,
          bManualAgregate,
          mpColumnFunction);
      }
    else
      {
      MpSelectDataset propertyDataset;
      if (leTable != null)
        {
        String dbNickname = null;
        if (leTable.isExistsDbNickname())
          dbNickname = leTable.getDbNickname();
        // Without a display-order dataset the filter dataset is always used; with one, it is used
        // only when the filter dataset does not already contain this table.
        if (displayOrderDataset == null || dataset.containsDataset(leTable.getDbSchemaName(), dbNickname))
          propertyDataset = dataset.findDataset(leTable.getDbSchemaName(), dbNickname);
        else
       // Table may appears twice, in the filtering and the display order
       // If no in filter pool but exists in display order, take display order
          propertyDataset = displayOrderDataset.findDataset(leTable.getDbSchemaName(), dbNickname);
        }
      else
        propertyDataset = dataset;

      return new
        MpSimpleSelectColumn(
          lePropertyValueFormater.getMpSelectColumnType(),
          leDbNickname,
          propertyDataset,
          this.getDbSchemaName(),
          mpColumnFunction);
      }
    }

  public String getDbSchemaName() throws FatalException
    {
    return leDbSchemaColumnName;
    }

  public boolean isExistsDbNickname() throws FatalException
    {
    return (leDbNickname != null);
    }

  public String getDbNickname() throws FatalException
    {
    // Callers must check isExistsDbNickname first.
    if (!isExistsDbNickname())
      throw new FatalException(this, "dbNickname is not defined, call isExistsDbNickname() before");
    return leDbNickname;
    }

  public String getNameInCardForm() throws FatalException
    {
    return nameInCardForm;
    }

  public String getNameInList() throws FatalException
    {
    return nameInList;
    }

  public boolean isPartOfPrimaryKey() throws FatalException
    {
    return origine != null && origine.isPartOfPrimaryKey();
    }

  public boolean isAgregat() throws FatalException
    {
    // True when the function is an aggregate one or the manual expression was declared aggregate.
    if (mpColumnFunction != -1 && MpSelectColumn.isAgregateFunction(mpColumnFunction))
     return true;
    // Column is a MANUAL agregat
    if (bManualAgregate)
      return true;
    return false;
    }

  public boolean isVisible() throws FatalException
    {
    // For example 0 gives false, 30 gives true, and the sentinel 100000 gives true.
    return nbLettersForDisplaying > 0 || nbLettersForDisplaying == UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST;
    }

  public boolean isAdapteNbLettersForDisplaying() throws FatalException
    {
    return nbLettersForDisplaying == UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST;
    }

  public int getNbLettersForDisplaying() throws FatalException
    {
    // Callers must check isAdapteNbLettersForDisplaying first, since the sentinel is not a real
    // width.
    if (isAdapteNbLettersForDisplaying())
      throw new FatalException(this, "Cannot call this method because isAdapteNbLettersForDisplaying() == true");
    return nbLettersForDisplaying;
    }

  public boolean isDefaultDesc() throws FatalException
    {
    return bDefaultDesc;
    }

  public MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException
    {
    return defaultCastSchemaValue;
    }

  public Message getErrorMessage(String dbKey) throws FatalException
    {
    return lePropertyValueFormater.getErrorMessage(dbKey);
    }

  public boolean isCorrespondingTo(MtSchemaColumn dbDBColumn) throws FatalException
    {
    // Compares by identity, not equals, so only the very same schema column object matches.
    return (dbDBColumn != null && this.origine == dbDBColumn);
    }

  /* Return true if this is same db column */
  public boolean extractSameData(MtColumn mtColumn) throws FatalException
    {
    // Compares only the fields that decide the selected data; names, width, sort direction,
    // default criterion, default order and foreign key are ignored, so two columns can extract the
    // same data yet not be equal.
    if (mtColumn == null)
      return false;
    if (mtColumn == this)
      return true;
    if (! (mtColumn instanceof Column))
      return false;
    Column dbCol = (Column) mtColumn;
    if (MelbaToolkit.notEquals(origine, dbCol.origine))
      return false;
    if (MelbaToolkit.notEquals(lePropertyValueFormater, dbCol.lePropertyValueFormater))
      return false;
    if (MelbaToolkit.notEquals(leTable, dbCol.leTable))
      return false;
    if (MelbaToolkit.notEquals(leDbSchemaColumnName, dbCol.leDbSchemaColumnName))
      return false;
    if (MelbaToolkit.notEquals(leDbNickname, dbCol.leDbNickname))
      return false;
    if (MelbaToolkit.notEquals(leDbManualExpression, dbCol.leDbManualExpression))
      return false;
    if (this.bManualAgregate != dbCol.bManualAgregate)
      return false;
    if (this.predefinedValue != dbCol.predefinedValue)
      return false;
    if (this.mpColumnFunction != dbCol.mpColumnFunction)
      return false;
    return true;
    }

  public final MtValueFormater getSingleValueFormater() throws FatalException
    {
    return lePropertyValueFormater;
    }

  public final MtValueFormater getValueFormater(int index) throws FatalException
    {
    // A column holds exactly one packet column, so only index 0 is valid.
    if (index != 0)
      throw new FatalException(this, "There is no mpColumn at the index " + String.valueOf(index));
    return getSingleValueFormater();
    }

  // Foreign key
  public boolean isExistsDependentForeignKey() throws FatalException
    {
    return (dependentForeignKey != null);
    }

  public void declareDependentForeignKeyJoin(MtSelectQueryBuilder queryBuilder) throws FatalException
    {
    if (!isExistsDependentForeignKey())
      throw new FatalException(this, "There is no dependentForeignKey, please call isExistsDependentForeignKey() before");
    // The join uses the key, referenced table and join type stored together by
    // setDependentForeignKey.
    queryBuilder.createJoin(this.dependentForeignKey, this.dependentForeignKeyReferencedTable, dependentForeignKeyTypeJoin, null);
    }

  public ConstList getListTable() throws FatalException
    {
    return lstDependentOfTable;
    }

  public int getDefaultOrder() throws FatalException
    {
    return defaultOrder;
    }

  public boolean containsSubColumns() throws FatalException
    {
    // A plain column never has sub-columns; getSubColumns throws for it.
    return false;
    }

  public ConstList getSubColumns() throws FatalException
    {
    throw new FatalException(this, "Method is unavailable here, please check containsSubColumns() before");
    }

  /////////////////////////////////////// PRIVATE METHODS //////////////////////
  private void takeDefaultCustomization(SchemaColumn dbcolumn) throws FatalException
    {
    // Copies the schema column's display defaults; constructors call it last so these values
    // override anything set before.
    this.nbLettersForDisplaying = dbcolumn.getDefaultNbLettersForDisplaying();
    this.bDefaultDesc = dbcolumn.getDefaultDesc();
    // The criterion holds a reference to this column, so it is created on an object whose other
    // fields may still be changed by the caller.
    this.defaultCastSchemaValue = new
      SimpleCastSchemaValue(this, dbcolumn.getDefaultMpCriteriaCompare(),
        dbcolumn.getValueFormater().isDefaultCriteriaCaseSensitive());
    }

  /**
   * Shared by all factories: sets the function, names, formatter and table, leaves origine null,
   * predefinedValue -1 and the expression null until the caller fills them.
   */
  private static Column createManualColumn(MtValueFormater dbFormater, MtTable table,
    int function,
    String dbNickname,
    String nameInCardForm, String nameInList)

    throws FatalException
    {
    if (function != -1)
      MpSelectColumn.checkUnaryFunction(function);

    Column column = new Column();
    // Functions
    column.mpColumnFunction = function;
    // Column names
    column.leDbNickname = dbNickname;
    column.nameInCardForm = nameInCardForm;
    column.nameInList = nameInList;
    // Formater
    column.lePropertyValueFormater = dbFormater;
    // Tables
    column.leTable = table;

    // Default customization
    column.nbLettersForDisplaying = UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST;
    // With no schema column, the default criterion and its case sensitivity come from the
    // formatter.
    column.defaultCastSchemaValue = new
      SimpleCastSchemaValue(column, dbFormater.getDefaultMpCriteriaCompare(),
        dbFormater.isDefaultCriteriaCaseSensitive() == true);
    // Dependent dataset
    if (table != null)
      column.lstDependentOfTable = ConstList.createWithOneObject(table);
    else
      column.lstDependentOfTable = ConstList.createEmpty();

    return column;
    }

  /////////////////////////////////////// TOSTRING ETC   ///////////////////////
  public String toString()
    {
    // Shows the first available of: name with alias, name, expression, predefined value, then the
    // list name alone.
    if (leDbSchemaColumnName != null && leDbNickname != null)
      return leDbSchemaColumnName + " AS " + leDbNickname;
    else if (leDbSchemaColumnName != null)
      return leDbSchemaColumnName;
    else if (leDbManualExpression != null)
      return leDbManualExpression;
    else if (predefinedValue != -1) // predefined columns
      return "PREDEF " + predefinedValue + " FOR " + nameInList;

    return nameInList;
    }

  public int hashCode()
    {
    // Starts from the negated hash of the class name and adds a weighted hash for each set field;
    // int overflow wraps, which only matters for spread, not for consistency with equals.
    int i = this.getClass().toString().hashCode() * -1;
    // Data
    if (origine != null)
      i += origine.hashCode() * 3;
    if (lePropertyValueFormater != null)
      i += lePropertyValueFormater.hashCode() * 5;
    if (leTable != null)
      i += leTable.hashCode() * 10;
    if (leDbSchemaColumnName != null)
      i += leDbSchemaColumnName.hashCode() * 16;
    if (leDbNickname != null)
      i += leDbNickname.hashCode() * 32;
    if (leDbManualExpression != null)
      i += leDbManualExpression.hashCode() * 35;
    if (bManualAgregate)
      i += 37;
    if (predefinedValue != -1)
      i += predefinedValue * 39;
    if (mpColumnFunction != -1)
      i += mpColumnFunction * 42;
    // Customization
    if (nameInCardForm != null)
      i += nameInCardForm.hashCode() * 47;
    if (nameInList != null)
      i += nameInList.hashCode() * 49;
    // -1 is never stored through setNbLettersForDisplaying, so width always contributes, 0
    // included adding nothing.
    if (nbLettersForDisplaying != -1)
      i += nbLettersForDisplaying * 55;
    if (bDefaultDesc)
      i += 60;
    if (lstDependentOfTable != null)
      i += lstDependentOfTable.hashCode() * 65;
    if (defaultCastSchemaValue != null)
      i += defaultCastSchemaValue.hashCode() * 70;
    if (dependentForeignKey != null)
      i += dependentForeignKey.hashCode() * 75;
    if (dependentForeignKeyReferencedTable != null)
      i += dependentForeignKeyReferencedTable.hashCode() * 80;
    if (dependentForeignKeyTypeJoin != -1)
      i += dependentForeignKeyTypeJoin * 85;
    if (defaultOrder != -1)
      i += defaultOrder * 87;

    return i;
    }

  public boolean equals(Object obj)
    {
    // Stricter than extractSameData: it also compares every display and foreign-key field.
    if (obj == this)
      return true;
    if (! (obj instanceof Column))
      return false;

    // The instanceof check above also lets subclasses of Column compare equal to a Column with the
    // same fields.
    Column dbCol = (Column) obj;
    // Data
    if (MelbaToolkit.notEquals(origine, dbCol.origine))
      return false;
    if (MelbaToolkit.notEquals(lePropertyValueFormater, dbCol.lePropertyValueFormater))
      return false;
    if (MelbaToolkit.notEquals(leTable, dbCol.leTable))
      return false;
    if (MelbaToolkit.notEquals(leDbSchemaColumnName, dbCol.leDbSchemaColumnName))
      return false;
    if (MelbaToolkit.notEquals(leDbNickname, dbCol.leDbNickname))
      return false;
    if (MelbaToolkit.notEquals(leDbManualExpression, dbCol.leDbManualExpression))
      return false;
    if (this.bManualAgregate != dbCol.bManualAgregate)
      return false;
    if (this.predefinedValue != dbCol.predefinedValue)
      return false;
    if (this.mpColumnFunction != dbCol.mpColumnFunction)
      return false;
    // Customization
    if (MelbaToolkit.notEquals(nameInCardForm, dbCol.nameInCardForm))
      return false;
    if (MelbaToolkit.notEquals(nameInList, dbCol.nameInList))
      return false;
    if (this.nbLettersForDisplaying != dbCol.nbLettersForDisplaying)
      return false;
    if (this.bDefaultDesc != dbCol.bDefaultDesc)
      return false;
    if (MelbaToolkit.notEquals(lstDependentOfTable, dbCol.lstDependentOfTable))
      return false;
    if (MelbaToolkit.notEquals(defaultCastSchemaValue, dbCol.defaultCastSchemaValue))
      return false;
    if (MelbaToolkit.notEquals(dependentForeignKey, dbCol.dependentForeignKey))
      return false;
    if (MelbaToolkit.notEquals(dependentForeignKeyReferencedTable, dbCol.dependentForeignKeyReferencedTable))
      return false;
    if (this.dependentForeignKeyTypeJoin != dbCol.dependentForeignKeyTypeJoin)
      return false;
    if (this.defaultOrder != dbCol.defaultOrder)
      return false;

    return true;
    }

  protected DefaultCustomization getDefaultCustomization() throws FatalException
    {
    // The customization comes from the default ClientToolkit, not from anything stored on the
    // column.
    return ClientToolkit.getDefault().getDefaultCustomization();
    }

  protected Object getDefaultCustomization(String key) throws FatalException
    {
    // Parameters are looked up by the runtime class, so a subclass reads its own entries rather
    // than those of Column.
    return getDefaultCustomization().getParameter(this.getClass(), key);
    }
  }
