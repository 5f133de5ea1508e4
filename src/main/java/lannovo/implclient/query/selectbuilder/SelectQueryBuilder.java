/*
 * Assembles a SELECT query for a database in stages. Five clause builders (select, from, where,
 * having and order by) are filled through setMainTable, createJoin/addJoin, the selectStatement*
 * and whereStatement* helpers and the cast-filter methods. endOfCustomization then freezes them.
 * Freezing turns the select clause into a fixed template query and creates one merger. Each later
 * buildSelectQuery call assembles the from, where, having and order by clauses, plus the current
 * filter, into a second query and merges the two. load builds that query and sends it to the
 * database, unless the where clause reports itself stuck. Subclasses decide card form, the record
 * limit and which cast filters a table brings.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.main.ClientToolkit;
import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectQueryBuilder;
import lannovo.client.query.MtSelectResult;
import lannovo.client.query.MtSelectResultProvider;
import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.query.toimpl.MtFilterable;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtSchemaPrimaryKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.implclient.query.result.SelectResult;
import lannovo.implclient.query.select.SelectQuery;
import lannovo.implclient.query.select.SelectQueryMerger;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Abstract select query builder. This objet is used to construct step by step
 * a SELECT sql query.
 */
public abstract class SelectQueryBuilder implements MtFilterable, MtSelectQueryBuilder
{
	// -----------------------------------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------------------------------
		public SelectQueryBuilder(MtDatabase melba) throws FatalException
		{
			// The database is only stored here; it is passed to the template query and to every
			// query built from this builder.
			this.database = melba;
		}

	// -----------------------------------------------------------------------------------------------------------
	// Getters/setters
	// -----------------------------------------------------------------------------------------------------------	
		public void setMainTable(MtTable mainTable)
		throws FatalException
		{
			// The main table can be set only once. The flag is raised before the template work
			// below, so a call that throws midway still blocks any later call.
			if (bMainTableDefined)
				throw new FatalException(this, "Main table for this query is already defined (" + mainTable + ")");
			bMainTableDefined = true; 

			// use template
			if (mainTable.isExistsSelectQueryTemplate() == true)
			{
				// With a template, its five clauses and its distinct flag seed this builder's
				// clause builders, and setFirstTable is not called on the FROM builder.
				SelectQuery tptlQuery = (SelectQuery)mainTable.getSelectQueryTemplate();
				getSelectStatement().setTemplateStatement(tptlQuery.getSelectStatement());
				getFromStatement().setTemplateStatement(tptlQuery.getFromStatement());
				getWhereStatement().setTemplateStatement(tptlQuery.getWhereStatement());
				getHavingStatement().setTemplateStatement(tptlQuery.getHavingStatement());
				getOrderbyStatement().setTemplateStatement(tptlQuery.getOrderbyStatement());
				setDistinctRequired(tptlQuery.isDistinctRequired());
			}
			else 
			{
				// Without a template, the table becomes the first table of the FROM clause.
				getFromStatement().setFirstTable(mainTable);
			}

			// Kept for buildSelectQuery, which passes it as the main table of each built query.
			// The subclass hook addCastFiltersFor then adds whatever cast filters this table calls
			// for.
			this.mainTable = mainTable;
			
			// if necessary add the castfilter
			addCastFiltersFor(mainTable);
		}			

		/**
		 * Especially in card form (one record is displayed), it may be important to know if the query can result in
		 * several records or not.
		 * @param bDistinctRequired
		 * @throws FatalException
		 */
		public void setDistinctRequired(boolean bDistinctRequired) throws FatalException
		{
			// Read only when endOfCustomization builds the template query. The per-call query in
			// buildSelectQuery always passes false, so a change made after freezing reaches no
			// later query.
			this.bDistinctRequired = bDistinctRequired;			
		}
		
		public void setTitle(String title) throws FatalException
		{
			// The title is mandatory: endOfCustomization throws while it is still null. getTitle
			// appends the current filter's values to it.
			this.strTitle = title;
		}

		public void setModeStuckWhenNoFilter(boolean bVal) throws FatalException
		{
			whereStatement.setModeStuckWhenNoFilter(bVal);
		}

		/**
		 * Link a foreign key column to the current design.
		 * @param fk  the foreign key to go from the current design
		 * @param table  the table used to display data
		 * @param joinType  the join type, an MpSelectDataset join mode
		 * @param criteria  the criteria provider of the join
		 */
		public void createJoin(MtForeignKey fk, MtTable table, int joinType, MtCriteriaProvider criteria) throws FatalException
		{
			// Wraps the parameters in an FkJoin, so the join's cast filters are added by addJoin.
			addJoin( new FkJoin(fk, table, joinType, criteria) );
		}

	public void addJoin(FkJoin join) throws FatalException
	{
		// After the join is added to FROM, cast filters follow the join's kind. A from-join brings
		// those of both the referenced and the source table; any other join brings only the left
		// table's.
		getFromStatement().addJoin(join);

		// castfilter auto switch
		if (join.isFromJoin()) 
		{
			addCastFiltersFor(join.getReferencedTable());
			addCastFiltersFor(join.getSourceTable());
		}
		else
		{
			addCastFiltersFor(join.getNoJoinLeftTable());
		}
	}

	/**
	 * Template method to allow the final objet to build himself. Use of this statement allow to do not constraint 
	 * the user to perform a specific action in his constructor.
	 */
	public void endOfCustomization() throws FatalException
	{
		// just in case it has been called several times
		if (isAlreadyStuck())
			return; 
		// The flag is set before anything else, so a repeated call returns at once. A missing
		// title is detected only after all the work below, and a second call then returns silently
		// without rechecking.
		isAlreadyStuck = true;
		
		// Every clause builder is frozen before the template reads the select clause, because
		// SelectStatementBuilder produces its statement only in its own endOfCustomization.
		selectStatement.endOfCustomization();
		fromStatement.endOfCustomization();
		whereStatement.endOfCustomization();
		havingStatement.endOfCustomization();
		orderbyStatement.endOfCustomization();
		
		// create the query merger
		queryMerger = new SelectQueryMerger();
		// One merger per builder, configured once here and reused by every buildSelectQuery call.
		queryMerger.setComplete(true);
		queryMerger.setModeMergeSelect(SelectQueryMerger.MODE_ONLY_QUERY_1);
		queryMerger.setModeMergeFrom(SelectQueryMerger.MODE_ONLY_QUERY_2, null, null, MpSelectDataset.NOJOIN);
		queryMerger.setModeMergeWhere(SelectQueryMerger.MODE_ONLY_QUERY_2, false); 
		queryMerger.setModeMergeHaving(SelectQueryMerger.MODE_ONLY_QUERY_2, false);
		queryMerger.setModeMergeOrderby(SelectQueryMerger.MODE_ONLY_QUERY_2);
		queryMerger.switchTitle(false);
		// The merger is frozen before use. The template built next carries only the select
		// statement, card form, the distinct flag and a record limit of -1; buildSelectQuery
		// supplies everything else.
		queryMerger.endOfCustomization();
				
		// build the template, built depending of the type of query asked by the final implementation
		templateQuery = new SelectQuery(getDatabase(), false,
		                                    null, selectStatement.getSelectStatement(), null, null, null, null, null,
		                                    isCardForm(), -1, isDistinctRequired(), /*mainTable*/null);
		
		// The table list is captured once from the FROM builder, with duplicates removed. Joins
		// added after this point do not appear in it.
		lstTableDependance = createListTableDependance();
		if (strTitle == null)
			throw new FatalException(this, "param error: title is missing. Please call setTitle()");
	}
	protected boolean isAlreadyStuck() throws FatalException
	{
		return isAlreadyStuck;
	}

	// -----------------------------------------------------------------------------------------------------------
	// Internal auxilliary requests
	// -----------------------------------------------------------------------------------------------------------
	protected SelectStatementBuilder getSelectStatement() throws FatalException
	{
		return selectStatement; 
	}
	protected FromStatementBuilder getFromStatement() throws FatalException
	{ 
		return fromStatement; 
	}
	protected WhereStatementBuilder getWhereStatement() throws FatalException
	{ 
		return whereStatement; 
	}
	protected HavingStatementBuilder getHavingStatement() throws FatalException
	{ 
		return havingStatement; 
	}
	protected OrderbyStatementBuilder getOrderbyStatement() throws FatalException
	{ 
		return orderbyStatement; 
	}

	

// -----------------------------------------------------------------------------------------------------------
// MtFilterable
// -----------------------------------------------------------------------------------------------------------

	public final void setFilter(Filter filter) throws FatalException
	{
		// The where builder stores the filter first, so the subclass hook internalSetFilter sees
		// it already applied. The filter then shows up in getTitle and in every built query.
		whereStatement.setFilter(filter);
		internalSetFilter(filter);
	}
	public final boolean isSensibleToFilter(Filter filter) throws FatalException
	{
		return whereStatement.isSensibleToFilter(filter);
	}
	public final Filter getCurrentFilter() throws FatalException
	{
		return whereStatement.getCurrentFilter();
	}
	public final void addIgnoreCastFilter(MtCastFilter castFilter) throws FatalException
	{
		whereStatement.addIgnoreCastFilter(castFilter);
	}
	public final void setModeInsensibleToFilter(boolean bVal) throws FatalException
	{
		whereStatement.setModeInsensibleToFilter(bVal);
	}
	public final boolean isModeInsensibleToAllFilters() throws FatalException
	{
		return whereStatement.isModeInsensibleToAllFilters();
	}
	
	public void setModeObligatoryFilter(boolean bVal) throws FatalException
	{
		whereStatement.setModeObligatoryFilter(bVal);
	}	

  public void removeAllCastFilter() throws FatalException
  {
    getWhereStatement().removeAllCastFilter();
  }

  public void addCastFilter(MtCastFilter castFilter) throws FatalException
  {
    whereStatement.addCastFilter(castFilter);
  }

	public void setCastFilter(MtCastFilter castFilter) throws FatalException
	{
    // Every setCastFilter variant clears the existing cast filters before adding the new one,
    // whereas the addCastFilter variants accumulate.
    removeAllCastFilter();
		addCastFilter(castFilter);
	}

	public void addCastFilter(MtForeignKey fk) throws FatalException
	{
		// A key's own cast filter is used here, while the schema-key overloads below use the
		// schema key's default cast filter.
		addCastFilter(fk.getCastFilter());
	}
	public void addCastFilter(MtPrimaryKey pk) throws FatalException
	{
		addCastFilter(pk.getCastFilter());
	}

	public void setCastFilter(MtPrimaryKey pk) throws FatalException
	{
    removeAllCastFilter();
		addCastFilter(pk);
	}
	public void setCastFilter(MtForeignKey fk) throws FatalException
	{
    removeAllCastFilter();
		addCastFilter(fk);
	}

	public void addCastFilter(MtSchemaForeignKey schemaFk) throws FatalException
	{
		addCastFilter(schemaFk.getDefaultCastFilter());
	}
	public void addCastFilter(MtSchemaPrimaryKey schemaPk) throws FatalException
	{
		addCastFilter(schemaPk.getDefaultCastFilter());
	}

	public void setCastFilter(MtSchemaPrimaryKey schemaPk) throws FatalException
	{
    removeAllCastFilter();
		addCastFilter(schemaPk);
	}
	public void setCastFilter(MtSchemaForeignKey schemaFk) throws FatalException
	{
    removeAllCastFilter();
		addCastFilter(schemaFk);
	}

	// -----------------------------------------------------------------------------------------------------------
	// MtSelectQueryBuilder/SelectQueryBuilder (query  building and loading)
	// -----------------------------------------------------------------------------------------------------------
	public final boolean isDistinctRequired() throws FatalException
	{
		return bDistinctRequired;
	}

	public final MtDatabase getDatabase() throws FatalException
	{
		return database;
	}
	public MtSelectResult load() throws FatalException
	{
		// A stuck where clause makes load return null without building or sending any query, so
		// callers must expect null.
		if (isStuck())
			return null;

		MtSelectQuery query = buildSelectQuery();
		// The database calls back the anonymous provider to wrap its report and the query into a
		// SelectResult.
		return query.getDatabase().loadSelect(
				new MtSelectResultProvider() {
					public MtSelectResult createSelectResult(MpSelectQueryReport report, MtSelectQuery selectQuery)
							throws FatalException {
						return new SelectResult(report, selectQuery);
					}
				}, query);
	}
	public boolean isStuck() throws FatalException
	{
		return whereStatement.isStuck();
	}

	
	/**
	 * Can be called many times; each call rebuilds the query from the current clause and filter
	 * state. It requires endOfCustomization first, because queryMerger and templateQuery are null
	 * before it.
	 */
	public MtSelectQuery buildSelectQuery() throws FatalException
	{
		// build the autobuilt part
		SelectQuery autobuiltQuery = new SelectQuery(
		                getDatabase(), false,
    		                getTitle(),
    		                /*selectStatement*/null,
    		                fromStatement.buildFromStatement(),
    		                whereStatement.buildCriteria(),
    		                havingStatement.buildCriteria(),
    		                orderbyStatement.buildOrderbyStatement(),
    		                getCurrentFilter(),
    		                isCardForm(), getMaxRecordsToExtract(), /*distinct*/false,
    		                /*mainTable*/getMainTable());
		// merge with the template
		return queryMerger.merge(templateQuery, autobuiltQuery);
	}
	
	
	// ------------------------------------------------------------------------
	// useful accessors
	// ------------------------------------------------------------------------
	public String toString() 
	{ 
		// Shows only the title, the select columns and, when the from text is non-null, the FROM
		// clause; where, having and order by are left out.
		StringBuffer buff = new StringBuffer();

		buff.append(" * " + strTitle + " *\n");
		buff.append("SELECT " + selectStatement.toString() + "  ");

		String fromStr = fromStatement.toString();
		if (fromStr != null)
			buff.append("FROM " + fromStr + "  ");

		return buff.toString().trim(); 
	}


	public String getTitle() throws FatalException 
	{ 
		// Example: for a title "Orders" and a filter whose extracted values display as "A, B", the
		// result is "Orders, " followed by the configured MSG_FILTEREDBY text, then " A, B".
		// Without a filter the stored title is returned unchanged, or null if setTitle was never
		// called.
		String title = strTitle;

		if (getCurrentFilter() != null)
		{
			title += ", " + (String) getDefaultCustomization(MSG_FILTEREDBY) + " "
			             + getCurrentFilter().getExtractedValueSet().toDisplayableDefaultString(", ");
		}

		return title;
	}
	public MtTable getMainTable() throws FatalException
	{ 
		return mainTable; 
	}
	
	// --------------------------------------------------------------------------------------
	// Auxilliary requests (per Statement)
	// --------------------------------------------------------------------------------------
	public void selectStatementSetPrimaryKey(MtPrimaryKey pk) throws FatalException
	{
		// Key columns join the full column list but not the explicit one, so
		// selectStatementRemovePkColumns can drop them again.
		getSelectStatement().setPrimaryKey(pk);
	}
	public void selectStatementAddColumn(MtColumn col) throws FatalException
	{
		getSelectStatement().addColumn(col);
	}
	public void selectStatementAddColumnFrom(MtForeignKey fk) throws FatalException
	{
		// All columns of the foreign key are added as explicit columns.
		getSelectStatement().addListColumn(fk.getListColumn());
	}
	public void selectStatementAddUserKeyColumns(FkJoin join) throws FatalException
	{
		// The referenced table's default columns become explicit select columns. The join is then
		// registered so that its cast filters apply.
		ConstList list = join.getReferencedTable().getListDefaultColumn();
		for (int i = 0; i < list.size(); i++)
			getSelectStatement().addColumn((MtColumn) list.get(i));
		
		addJoin(join);
	}
	public void selectStatementRemovePkColumns() throws FatalException
	{
		getSelectStatement().removePkColumns();
	}
	
	public ConstList getListColumnVisible() throws FatalException
	{
		return getSelectStatement().getListColumnVisible();
	}
	public ConstList getListExplicitColumnVisible(boolean bMaximizeSubColumn) throws FatalException
	{
		return getSelectStatement().getListExplicitColumnVisible(bMaximizeSubColumn);
	}

	public ResearchCriteriaBuilder whereStatementCreateCriteriaBuilder(boolean displayTitle) throws FatalException
	{
		// The new criteria builder is registered in WHERE before it is returned, so the caller
		// configures it in place.
		ResearchCriteriaBuilder criteriaBuilder = new ResearchCriteriaBuilder(displayTitle);
		getWhereStatement().addCriteria(criteriaBuilder);

		return criteriaBuilder;
	}

	public void whereStatementAddCriteria(MtCriteriaProvider provider) throws FatalException
	{
		getWhereStatement().addCriteria(provider);
	}
	public void whereStatementAddCriteria(ResearchCriteriaBuilder builder) throws FatalException
	{
		getWhereStatement().addCriteria(builder);
	}
	public void whereStatementAddCriteria(Criteria criteria) throws FatalException
	{
		getWhereStatement().addCriteria(criteria);
	}

	// -----------------------------------------------------------------------------------------------------------
	// Internal auxilliary requests
	// -----------------------------------------------------------------------------------------------------------
	protected void internalSetFilter(Filter filter) throws FatalException
	{
		/* for redefinition */
	}
	
	/** 
	 * List all table taking part of the query. This list is built at the end of the customization.
	 */
	protected ConstList getListTableDependance() throws FatalException
	{
		// Null until endOfCustomization fills it.
		return lstTableDependance;
	}
	protected final ConstList createListTableDependance() throws FatalException
	{
		ArrayList list = new ArrayList();
		fromStatement.getListTable().copyElementsTo(list);
		// The FROM builder's tables are copied and duplicates removed, so a table joined twice is
		// listed once.
		return ConstList.createConfidence(list).removeDoublons();		
	}
	
	
	// -----------------------------------------------------------------------------------------------------------
	// Internal mechanism for the castfilter autoswitch
	// -----------------------------------------------------------------------------------------------------------
	  /** 
	   * Used to add castfilter for the needed tables. 
	   */
		protected abstract void addCastFiltersFor(MtTable table) throws FatalException;
	
	// -----------------------------------------------------------------------------------------------------------
	// Abstract
	// -----------------------------------------------------------------------------------------------------------
		public abstract boolean isCardForm() throws FatalException;
		/**
		 * Passed as the record limit of each query built by buildSelectQuery.
		 */
		public abstract int getMaxRecordsToExtract() throws FatalException;

	// -----------------------------------------------------------------------------------------------------------
	// Internal data
	// -----------------------------------------------------------------------------------------------------------
	private SelectStatementBuilder 	selectStatement         = new SelectStatementBuilder();
	private FromStatementBuilder 	fromStatement    = new FromStatementBuilder();
	private WhereStatementBuilder 	whereStatement        = new WhereStatementBuilder();
	private HavingStatementBuilder 		havingStatement   = new HavingStatementBuilder();
	private OrderbyStatementBuilder 	orderbyStatement = new OrderbyStatementBuilder();

	/**
	 * Guards setMainTable against a second call.
	 */
	private boolean bMainTableDefined = false;
	private MtTable mainTable;
	private ConstList lstTableDependance;
	
	// merger of the template query with the built query
	private SelectQueryMerger queryMerger;
	/**
	 * Built once in endOfCustomization from the select clause; it is merged with every per-call
	 * query.
	 */
	private SelectQuery templateQuery;

	private String  strTitle;
	private boolean bDistinctRequired;
	
	/**
	 * Set by the first endOfCustomization call and never reset.
	 */
	private boolean isAlreadyStuck = false;

	private MtDatabase database;
	
	// -----------------------------------------------------------------------------------------------------------
	// Customisation pattern
	// -----------------------------------------------------------------------------------------------------------
		public static final String MSG_FILTEREDBY = "MSG_FILTEREDBY";
	
		private Object getDefaultCustomization(String parameterName) throws FatalException
		{
			// The runtime class is passed rather than SelectQueryBuilder, so the lookup is made
			// for the concrete subclass.
			return ClientToolkit.getDefault().getDefaultCustomization().getParameter(getClass(), parameterName);
		}

}
