/*
 * Loads filter lists from the database out of one of three sources: a list-form builder, a
 * card-form builder or a fixed template query, with an optional merger. Every load method checks
 * the sources in that same order, so the first non-null one wins. endOfCustomization may be called
 * only once and freezes the merger and the builders. The loader serves as its own result provider,
 * so every load goes through loadSelect and returns the result's filter list.
 */
package lannovo.implclient.query.selectbuilder;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectQueryLoader;
import lannovo.client.query.MtSelectResult;
import lannovo.client.query.MtSelectResultProvider;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.implclient.query.result.SelectResult;
import lannovo.implclient.query.select.SelectQuery;
import lannovo.implclient.query.select.SelectQueryMerger;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.FatalException;

/**
 * Load SelectQueries as {@link MtFilterList}. Usage:
 * <ol>
 *  <li>Use {@link SelectQueryLoader} proposed methods to construct and parametrize your loader</li>
 *  <li>Call {@link #endOfCustomization} to indicate the end of customization. This method can be invoked only once
 *      for a given {@link SelectQueryLoader}</li>
 *  <li>Use {@link #load()} method to get the loaded {@link MtFilterList}</li>
 * </ol>
 * Typical customization: requirement of the merger.
 */
public class SelectQueryLoader implements MtSelectQueryLoader, MtSelectResultProvider
{
// ------------------------------------------------------------------------
// constructors
// ------------------------------------------------------------------------
	public SelectQueryLoader(SelectQueryMerger merger, ListSelectQueryBuilder queryBuilder) throws FatalException
	{
		// Each constructor sets at most one source, so the order of checks in the load methods
		// never has to choose between two.
		this.merger = merger;
		this.queryBuilderList = queryBuilder;
	}
	public SelectQueryLoader(SelectQueryMerger merger, CardSelectQueryBuilder queryBuilder) throws FatalException
	{
		this.merger = merger;
		this.queryBuilderCardForm = queryBuilder;
	}
	public SelectQueryLoader(SelectQueryMerger merger, SelectQuery template) throws FatalException
	{
		this.merger = merger;
		this.templateQuery = template;
	}
	public SelectQueryLoader(ListSelectQueryBuilder queryBuilder) throws FatalException
	{
		this.queryBuilderList = queryBuilder;
	}
	public SelectQueryLoader(CardSelectQueryBuilder queryBuilder) throws FatalException
	{
		this.queryBuilderCardForm = queryBuilder;
	}
	public SelectQueryLoader(SelectQuery template) throws FatalException
	{
		this.templateQuery = template;
	}

	/**
	 * With no source, only loadFrom with a complete query works; the other load methods and
	 * getMaxRecordCount throw, and hasQuery returns false.
	 */
	public SelectQueryLoader()  throws FatalException { }

	// ------------------------------------------------------------------------
	// customization
	// ------------------------------------------------------------------------
	/**
	 * Indicate that the customization is finished. Must be called just before loading is used.
	 */
	public void endOfCustomization() throws FatalException
	{
		// A second call throws, unlike the builders' own endOfCustomization, which returns
		// silently. The template query is not frozen here.
		if (bAlreadyFixed)
			throw new FatalException(this, "is already fixed!");
		bAlreadyFixed = true;

		if (merger != null)                    merger.endOfCustomization();
		if (queryBuilderList != null)          queryBuilderList.endOfCustomization();
		if (queryBuilderCardForm != null)      queryBuilderCardForm.endOfCustomization();
	}

	// ------------------------------------------------------------------------
	// MtSelectQueryLoader implementation
	// ------------------------------------------------------------------------
	public int getMaxRecordCount() throws FatalException
	{
		// The card form always reports 1, whatever limit the card builder itself returns.
		if (queryBuilderList != null)          return queryBuilderList.getMaxRecordsToExtract();
		else if (queryBuilderCardForm != null) return 1;
		else if (templateQuery != null)        return templateQuery.getMaxRecordsToExtract();
		else throw new FatalException(this, "(queryBuilderList, queryBuilderCardForm, templateQuery) are null");
	}

	public MtFilterList loadFrom(MtSelectQuery query) throws FatalException 
	{
		// The chosen source supplies the template, and the given query is merged into it. Only
		// when no source exists is the query run as is, and then only if it is complete.
		MtSelectQuery template = null;
		if (queryBuilderList != null)          template = queryBuilderList.buildSelectQuery();
	    else if (queryBuilderCardForm != null) template = queryBuilderCardForm.buildSelectQuery();
	    else if (templateQuery != null)        template = templateQuery;
	    else if (query.isComplete())           return executeLoad(query);
		else throw new FatalException(this, "(queryBuilderList, queryBuilderCardForm, templateQuery) are null"
		                + ", and query " + query + " is not complete");
		
	    // A merger is required whenever any source exists, even if the given query is already
	    // complete.
	    if (merger == null)
	    	throw new FatalException(this, "Cannot manage the merging, merger is null !");

	    // Both sides are cast to SelectQuery, so other MtSelectQuery implementations fail here
	    // with a ClassCastException.
	    return executeLoad(merger.merge((SelectQuery)template, (SelectQuery)query));

	}

	public MtFilterList loadWithFilter(Filter newFilter) throws FatalException
	{
		// With a template source, newFilter is ignored and the complete template runs unchanged.
		// No merger is used in this method.
		MtSelectQuery query;
		if (queryBuilderList != null)          
		{
			// Setting the filter changes the builder itself, so later load calls also use this
			// filter.
			queryBuilderList.setFilter(newFilter);
			query = queryBuilderList.buildSelectQuery();
		}
	    else if (queryBuilderCardForm != null)
	    {
	    	queryBuilderCardForm.setFilter(newFilter);
	    	query = queryBuilderCardForm.buildSelectQuery();
	    }
	    else if (templateQuery != null && templateQuery.isComplete())        query = templateQuery;
		else throw new FatalException(this, "(queryBuilderList, queryBuilderCardForm) are null and templateQuery is null or not complete");
		
	    return executeLoad(query);
	}

	public boolean hasQuery() throws FatalException
	{
		// Mirrors the conditions in load, so this is true exactly when load finds a source.
		return (queryBuilderList != null || queryBuilderCardForm != null || (templateQuery != null && templateQuery.isComplete()));
	}

	public MtFilterList load() throws FatalException
	{
		MtSelectQuery query = null;
		if (queryBuilderList != null)          query = queryBuilderList.buildSelectQuery();
	    else if (queryBuilderCardForm != null) query = queryBuilderCardForm.buildSelectQuery();
	    else if (templateQuery != null && templateQuery.isComplete()) query = templateQuery;
		else throw new FatalException(this, "(queryBuilderList, queryBuilderCardForm) are null and templateQuery is null or not complete");
	    
	    return executeLoad(query);
	}

	// ------------------------------------------------------------------------
	// MtSelectResultProvider implementation
	// ------------------------------------------------------------------------
	public MtSelectResult createSelectResult(MpSelectQueryReport report, MtSelectQuery selectQuery) throws FatalException
	{
		// executeLoad passes this loader to loadSelect, which calls back here to wrap each report.
		return new SelectResult(report, selectQuery);
	}

	// ------------------------------------------------------------------------
	// internal methods
	// ------------------------------------------------------------------------
	private MtFilterList executeLoad(MtSelectQuery query)  throws FatalException
	{
		// A null result from loadSelect would fail here with a NullPointerException.
		return query.getDatabase().loadSelect(this, query).getFilterList();
	}

	// ------------------------------------------------------------------------
	// Internal data
	// ------------------------------------------------------------------------
	private boolean bAlreadyFixed = false;
	
// overhead (required for the merger)
	private SelectQueryMerger     merger = null;
	private ListSelectQueryBuilder  queryBuilderList = null;
	private CardSelectQueryBuilder  queryBuilderCardForm = null;
	private SelectQuery           templateQuery = null; // simple query (template usually)
}
