/*
 * Configures a list-style select query. A main table supplies the primary key and the list title,
 * and the builder also holds visible and order columns, a record limit and cast filters in the
 * where statement. endOfCustomization fills in defaults before handing over to the parent. If no
 * visible column was chosen, it uses the main table's user-key columns, and it appends the default
 * order columns. It forwards refresh signals from its where statement to its own listeners, and
 * static factories create a distinct single-column list and a list insensible to filter.
 */
package lannovo.implclient.query.selectbuilder;

import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.query.MtSelectResult;
import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Construction d'une requête de type liste.
 **/
public class ListSelectQueryBuilder extends SelectQueryBuilder implements
    MtListSelectQueryBuilder {

  public ListSelectQueryBuilder(MtDatabase database) throws FatalException {
    super(database);
  }

  /**
   * main table selected by its primary key
   * fil title as a list title by default
   * @param database MtDatabase
   * @param mainTable MtTable
   * @throws FatalException
   */
  public ListSelectQueryBuilder(MtDatabase database, MtTable mainTable) throws FatalException {
    super(database);
    // setMainTable also sets the primary key and, when there is no title yet, the list title.
    setMainTable(mainTable);
  }

  public ListSelectQueryBuilder(MtDatabase database, String title) throws
      FatalException {
    super(database);
    // Because the title is set here first, a later setMainTable keeps it instead of taking the
    // table's list title.
    setTitle(title);
  }

  /**
   * Uses the default MtTable of the MtSchemaTable as main table
   * @param database MtDatabase
   * @param mainTable MtSchemaTable
   * @throws FatalException
   */
  public ListSelectQueryBuilder(MtDatabase database, MtSchemaTable mainTable) throws
      FatalException {
    super(database);
    setMainTable(mainTable.getDefaultTable());
  }

  public void setMainTable(MtTable mainTable) throws FatalException {
    super.setMainTable(mainTable);
    // The main table's primary key becomes the key of the select statement.
    getSelectStatement().setPrimaryKey(mainTable.getPrimaryKey());
    // Only a missing title is replaced, so a title given to the constructor is kept.
    if (super.getTitle() == null)
      setTitle(mainTable.getListTitle());
  }

  /**
   * @param maxRecordCount int
   * @throws FatalException
   */
  public void setMaxRecordCount(int maxRecordCount) throws FatalException {
    // The value is stored without any check.
    this.maxRecordCount = maxRecordCount;
  }

  public void orderbyStatementAddColumn(MtColumn o) throws FatalException {
    getOrderbyStatement().addColumn(o);
  }

  /**
   * Prepare query building: if no visible column is selected, selects the user key
   * columns (or defaults) of the main table.
   * Adds the default order columns to the orderbyStatement.
   * @throws FatalException
   */
  public void endOfCustomization() throws FatalException {
    if (isAlreadyStuck())
      return;
    // Registering here makes changes in the where statement reach signalRefresh.
    getWhereStatement().addRefreshable(this);
    // Default columns are added only when a main table exists and no visible column was chosen
    // yet.
    if (getMainTable() != null && getSelectStatement().getListColumnVisible().isEmpty()) {
      ConstList lst = getMainTable().getUserKeyColumn_OrDefaults();
      for (int i = 0; i < lst.size(); i++) {
        MtColumn o = (MtColumn)lst.get(i);
        getSelectStatement().addColumn(o);
      }
    }
    // The default order columns go after any order columns already added.
    getOrderbyStatement().addColumn(getSelectStatement().getDefaultOrderListColumnVisible());
    // The parent setup runs last, once all columns are in place.
    super.endOfCustomization();
  }

  /**
   * @return MtSelectResult
   * @throws FatalException
   */
  public MtSelectResult load() throws FatalException {
    return super.load();
  }

  public MtPrimaryKey getPrimaryKeyTuple() throws FatalException {
     // The key is read back through the select statement rather than from the main table.
     return getSelectStatement().getSelectStatement().getPrimaryKey();
  }

  public int getMaxRecordsToExtract() throws FatalException {
    return maxRecordCount;
  }

  public boolean isCardForm() throws FatalException {
    return false; //liste par nature !
  }

  //------------------ CHAINE DES REFRESHABLE ----------------------------

  /**
   * Refreshable chain
   */
  public void addRefreshable(MtRefreshable refreshable) throws FatalException {
    lstRefreshable = lstRefreshable.add(refreshable);
  }

  /**
   * Refreshable chain
   */
  public void signalRefresh(MtSourceRefresh source) throws FatalException {
    //On notifie que quelque chose a change !!!
    if (lstRefreshable.size() < 1)
      throw new FatalException(this, "Refreshable manager is missing"+source);
    for (int i = 0; i < lstRefreshable.size(); i++) {
      MtRefreshable refreshable = (MtRefreshable) lstRefreshable.get(i);
      // Listeners receive this builder as the source.
      refreshable.signalRefresh(this);
    }
  }

  /**
   * Starts empty, and each add replaces it with the list that ConstList.add returns.
   */
  private ConstList lstRefreshable = ConstList.createEmpty();

  //-------------------------------------------------------------------------------------

  /**
   * Place la colonne en tête du tri.
   * @param column MtColumn
   * @throws FatalException
   */
  public void setOrderbyFirst(MtColumn column) throws FatalException {
     getOrderbyStatement().setOrderbyFirst(column);
  }

  /**
   * getMaxRecordsToExtract returns -1 until setMaxRecordCount is called.
   */
  private int maxRecordCount = -1;

  protected void addCastFiltersFor(MtTable table) throws FatalException {
    // Every foreign-key cast filter of the table goes into the where statement, followed by the
    // table's primary-key filter.
    ConstList lst = table.getListForeignKeyCastFilter();
    for (int i = 0; i < lst.size(); i++) {
      MtCastFilter filter = (MtCastFilter)lst.get(i);
      getWhereStatement().addCastFilter(filter);
    }
    // et pk
    getWhereStatement().addCastFilter(table.getPrimaryKeyCastFilter());
  }

  public static ListSelectQueryBuilder createListDistinct(MtDatabase engine,
                                                   MtColumn column,
                                                   MtTable table,
                                                   String title) throws
      FatalException {
    ListSelectQueryBuilder lsb = new ListSelectQueryBuilder(engine,title);
    // The distinct flag with a single selected column asks for the distinct values of that column.
    lsb.setDistinctRequired(true);
    lsb.getSelectStatement().addColumn(column);
    // setMainTable is not called, so no primary key or list title is applied, and
    // endOfCustomization adds no user-key columns.
    lsb.getFromStatement().setFirstTable(table);
    return lsb;
  }

 /**
  * Creates a list builder insensible to filter
  * @param engine MtDatabase
  * @param title String
  * @return ListSelectQueryBuilder
  * @throws FatalException
  */
  public static ListSelectQueryBuilder createInsensibleToFilter(MtDatabase engine,
                                                   String title) throws
      FatalException {
    ListSelectQueryBuilder lsb = new ListSelectQueryBuilder(engine,title);
    // No main table is set, so endOfCustomization adds no default columns.
    lsb.setModeInsensibleToFilter(true);
    return lsb;
  }

}
