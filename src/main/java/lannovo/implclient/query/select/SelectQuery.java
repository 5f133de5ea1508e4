/*
 * Holds the parts of one select query: select, from, where, having, order by, filter, and flags
 * such as card form and distinct. The constructor replaces null parts with their empty objects so
 * later code tests isEmpty instead of null. When the query is complete, the constructor builds its
 * MpSelectQuery at once and caches it for toMpSelectQuery and toString. The main table must be
 * among the FROM tables unless it has a select-query template. Its default columns are computed
 * then cached when the main table is given.
 */
package lannovo.implclient.query.select;

import java.util.ArrayList;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.melbapacket.MpCriteria;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/*
  La classe SelectQuery implemente le contenu d'une requete d'extraction
  MtSelectQuery.
*/
public class SelectQuery implements MtSelectQuery {

    
    // Constructeur vide
    public SelectQuery() {
	// Leaves every part null and maxRecordsToExtract at -1, so it is not complete and has no
	// cached MpSelectQuery.
	bComplete = false;
    }

    public SelectQuery(MtDatabase db, boolean bComplete, String title, SelectStatement select, FromStatement from, Criteria where, Criteria having, OrderbyStatement orderby, Filter filter, boolean bCardForm, int maxRecordsToExtract, boolean bDistinctRequired, MtTable mainTable) throws FatalException {
	if (title == null) {
	    title = "";
	}
	if (select == null) {
	    select = SelectStatement.createEmptyStatement();
	}
	if (from == null) {
	    from = FromStatement.createEmptyStatement();
	}
	if (where == null) {
	    where = Criteria.createEmptyCriteria();
	}
	if (having == null) {
	    having = Criteria.createEmptyCriteria();
	}
	if (orderby == null) {
	    orderby = OrderbyStatement.createEmptyStatement();
	}
	

	// All fields are assigned before the steps below, because getListDefaultColumn and
	// createMpSelectQuery read them.
	this.db = db;
	this.bComplete = bComplete;
	this.title = title;
	this.select = select;
	this.from = from;
	this.where = where;
	this.having = having;
	this.orderby = orderby;
	this.filter = filter;
	this.bCardForm = bCardForm;
	this.maxRecordsToExtract = maxRecordsToExtract;
	this.bDistinctRequired = bDistinctRequired;

	// An empty from with no template reaches containsTable, which throws on the empty statement.
	if (mainTable != null) {
	    if (from == null
		|| (!mainTable.isExistsSelectQueryTemplate()
		    && !from.containsTable(mainTable))) {
		throw new FatalException(this, "In selectQuery, the mainTable ("+mainTable+") should be contained in the from statement.");
	    }
	    // Must be set before getListDefaultColumn, which reads it through getMainTable.
	    this.mainTable = mainTable;

	    // Calcule et met en cache les colonnes par defaut
	    getListDefaultColumn();
	}

	// A complete query needs a non-null db, because createMpSelectQuery reads its DBMS name and
	// database name.
	if (bComplete) {
	    this.mpSelectQuery = createMpSelectQuery();
	}
    }

    public boolean isComplete() throws FatalException {
	return bComplete;
    }

    // Define wether a query is changed if listTable change
    public ConstList getListTableDependance() throws FatalException {
	if (from.isEmpty()) {
	    return ConstList.createEmpty();
	}
	return from.getListTable();
    }

    public MpSelectQuery toMpSelectQuery() throws FatalException {
	if (!isComplete()) {
	    throw new FatalException(this, "Method disabled when query is not complete, please check isComplete() before");
	}
	return mpSelectQuery;
    }


    public MtDatabase getDatabase() throws FatalException {
	return db;
    }

    public String getTitle() throws FatalException {
	return title;
    }

    /**
     * Adds a fixed label followed by the order-by title only when columns are asked for and an
     * order exists. An nbColumn of 0 returns the plain title.
     */
    public String getTitle(int nbColumn) throws FatalException {
	if (nbColumn > 0
	    && !orderby.isEmpty()) {
	    String orderbyTitle = orderby.createTitle(nbColumn);
	    return title+", tri\ufffde par "+orderbyTitle;
	}

	return title;
    }

    public boolean isCardForm() throws FatalException {
	return bCardForm;
    }

    public boolean isDistinctRequired() throws FatalException {
	return bDistinctRequired;
    }

    public int getMaxRecordsToExtract() throws FatalException {
	return maxRecordsToExtract;
    }

    public Filter getFilter() throws FatalException {
	return filter;
    }

    /**
     * For each default column of the main table, in that table's order, keeps the first select
     * column that extracts the same data. Example: defaults [NAME, CITY] and select [CITY', ID,
     * NAME'] give [NAME', CITY']. A default with no match is dropped. The result is cached, and an
     * empty select or no main table caches an empty list.
     */
    public ConstList getListDefaultColumn() throws FatalException {
	if (lstDefaultColumn == null) {
	    if (select.isEmpty()) {
		lstDefaultColumn = ConstList.createEmpty();
	    } else {
		MtTable mainTable = getMainTable();
		if (mainTable == null) {
		    lstDefaultColumn = ConstList.createEmpty();
		} else {
		    ConstList lstDefaultColumnOfMainTable = mainTable.getListDefaultColumn();
		    ConstList lstColumn = select.getListColumn();

		    // This local list hides the field of the same name, so the cache is stored through
		    // this. below.
		    ArrayList lstDefaultColumn = new ArrayList();
		    //on ajoute la colonne du select
		    //si elle extrait la meme donnee qu'une colonne par defaut de la table principale
		    for (int i = 0 ; i < lstDefaultColumnOfMainTable.size() ; i++) {
			MtColumn columnDefault = (MtColumn)lstDefaultColumnOfMainTable.get(i);
			for (int j = 0 ; j < lstColumn.size() ; j++) {
			    MtColumn columnSelect = (MtColumn)lstColumn.get(j);
			    if (columnSelect.extractSameData(columnDefault)) {
				lstDefaultColumn.add(columnSelect);
				break;
			    }
			}
		    }

		    this.lstDefaultColumn = ConstList.createConfidence(lstDefaultColumn);
		}
	    }
	}

	return lstDefaultColumn;
    }

    public ConstList selectGetListExplicitColumn() throws FatalException {
	return select.getListExplicitColumn();
    }

    public ConstList selectGetListColumn() throws FatalException {
	return select.getListColumn();
    }

    public boolean selectIsExistsPrimaryKey() throws FatalException {
	return select.isExistsPrimaryKey();
    }
    public MtPrimaryKey selectGetPrimaryKey() throws FatalException {
	return select.getPrimaryKey();
    }

    public int selectCountColumnInResult() throws FatalException {
	return select.countColumnInResult();
    }
    public int[] selectIndicesInResult(MtColumn column) throws FatalException {
	return select.indicesInResult(column);
    }


    /**
     * Checks select, from, where and having in that order and stops at the first hit.
     */
    public boolean containsSchemaTable(String schemaTableName) throws FatalException {
	// Select
	if (select.containsSchemaTable(schemaTableName)) {
	    return true;
	}

	// From
	if (from.containsSchemaTable(schemaTableName)) {
	    return true;
	}

	// Where
	if (where.containsSchemaTable(schemaTableName)) {
	    return true;
	}

	// Having
	if (having.containsSchemaTable(schemaTableName)) {
	    return true;
	}

	return false;
    }

    public MtTable getMainTable() throws FatalException {
	return mainTable;
    }


    public String toString() {
	// A complete query shows its cached MpSelectQuery; otherwise only the non-empty parts are
	// printed.
	if (bComplete) {
	    return mpSelectQuery.toString();
	}

	StringBuffer sb = new StringBuffer();
	if (!select.isEmpty()) {
	    sb.append("SELECT "+select);
	}
	if (!from.isEmpty()) {
	    sb.append(" FROM "+from);
	}
	if (!where.isEmpty()) {
	    sb.append(" WHERE "+where);
	}
	if (!having.isEmpty()) {
	    sb.append(" HAVING "+having);
	}
	if (!orderby.isEmpty()) {
	    sb.append(" ORDER BY "+orderby);
	}
	return sb.toString();
	
    }

    public boolean equals(Object obj) {
	if (obj == this) {
	    return true;
	}
	if (!(obj instanceof SelectQuery)) {
	    return false;
	}
	SelectQuery q = (SelectQuery) obj;
	if (bComplete != q.bComplete) {
	    return false;
	}
	if (maxRecordsToExtract != q.maxRecordsToExtract) {
	    return false;
	}
	if (bCardForm != q.bCardForm || bDistinctRequired != q.bDistinctRequired) {
	    return false;
	}
	if (MelbaToolkit.notEquals(title, q.title)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(filter, q.filter)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(db, q.db)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(select, q.select)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(from, q.from)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(where, q.where)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(having, q.having)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(orderby, q.orderby)) {
	    return false;
	}
	return true;
    }

    public int hashCode() {
	int hashCode = getClass().toString().hashCode()*-1;
	if (db != null) {
	    hashCode+=db.hashCode()*3;
	}
	if (title != null) {
	    hashCode+=title.hashCode()*5;
	}
	if (bComplete) {
	    hashCode+=11;
	}
	if (select != null) {
	    hashCode+=select.hashCode()*17;
	}
	if (from != null) {
	    hashCode+=from.hashCode()*19;
	}
	if (where != null) {
	    hashCode+=where.hashCode()*23;
	}
	if (having != null) {
	    hashCode+=having.hashCode()*29;
	}
	if (orderby != null) {
	    hashCode+=orderby.hashCode()*31;
	}
	if (filter != null) {
	    hashCode+=filter.hashCode()*37;
	}
	if (bCardForm) {
	    hashCode+=43;
	}
	if (bDistinctRequired) {
	    hashCode+=51;
	}
	// The default of -1 adds nothing, so no limit hashes like a limit of 0.
	if (maxRecordsToExtract != -1) {
	    hashCode+=maxRecordsToExtract*53;
	}
	if (mpSelectQuery != null) {
	    hashCode+=mpSelectQuery.hashCode()*59;
	}
	return hashCode;
    }

    public SelectStatement getSelectStatement() throws FatalException {
	return select;
    }
    public FromStatement getFromStatement() throws FatalException {
	return from;
    }
    public Criteria getWhereStatement() throws FatalException {
	return where;
    }
    public Criteria getHavingStatement() throws FatalException {
	return having;
    }
    public OrderbyStatement getOrderbyStatement() throws FatalException {
	return orderby;
    }


    // PRIVATE ---------------------------------------------------------------------------------


    private MpSelectQuery createMpSelectQuery() throws FatalException {
	// Every part is resolved against the same dataset, so columns and criteria all refer to one
	// join tree.
	if (!bComplete) {
	    throw new FatalException(this, "Cannot create MpSelectQuery when is not complete");
	}

	
	MpSelectDataset dataset;
	if (from.isEmpty()) {
	    // With no FROM an empty dataset is used instead of calling toMpDataset, which would throw
	    // on the empty statement.
	    dataset = MpSelectDataset.createEmpty();
	} else {
	    dataset = from.toMpDataset();
	}
	
	ConstList lstColumn = select.toMpSelectColumnList(dataset);

	ConstList lstColumnId = select.toMpSelectColumnIdList(dataset);

	ConstList lstColumnOrderby = null;
	ConstList lstColumnOrderbyDesc = null;
	// Empty order and criteria parts are sent as empty lists and empty MpCriteria, never null.
	if (orderby.isEmpty()) {
	    lstColumnOrderby = ConstList.createEmpty();
	    lstColumnOrderbyDesc = ConstList.createEmpty();
	} else {
	    lstColumnOrderby = orderby.getMpSelectColumnList(dataset);
	    lstColumnOrderbyDesc = orderby.getMpSelectColumnListDesc(dataset);
	}

	MpCriteria mpWhere = null;
	if (where.isEmpty()) {
	    mpWhere = MpCriteria.createEmpty();
	} else {
	    mpWhere = where.toMpCriteria(dataset);
	}

	MpCriteria mpHaving = null;
	if (having.isEmpty()) {
	    mpHaving = MpCriteria.createEmpty();
	} else {
	    mpHaving = having.toMpCriteria(dataset);
	}

	return new MpSelectQuery(lstColumn, lstColumnId, lstColumnOrderby, lstColumnOrderbyDesc, dataset, mpWhere, mpHaving, db.getDbms().getDbmsName(), db.getDbName(), title, bCardForm, maxRecordsToExtract, bDistinctRequired);
    }


    /**
     * Lazy cache for getListDefaultColumn; null means not yet computed.
     */
    private ConstList lstDefaultColumn;

    private MtDatabase db;
    private String title;
    private boolean bComplete;

    private SelectStatement select;
    private FromStatement from;
    private Criteria where;
    private Criteria having;
    private OrderbyStatement orderby;
    private Filter filter;

    private boolean bCardForm;
    private boolean bDistinctRequired;
    
    // Default value = -1
    private int maxRecordsToExtract = -1;
    
    // Contient le maintable de la selectQuery, peut etre null
    private MtTable mainTable;

    /**
     * Built only by the constructor, and only for a complete query; otherwise null.
     */
    private MpSelectQuery mpSelectQuery;
    
}
