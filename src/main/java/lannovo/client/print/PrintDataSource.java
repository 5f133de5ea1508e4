/*
 * Supplies the rows to print from one of three sources: an MtSelectQueryLoader, an
 * MtSelectQueryBuilder, or, in manual mode, the filter list handed in through a
 * PrintQueryParameter. setPrintQueryParameter stores a select query and a filter list that last
 * for one load. load chooses the rows and then clears both. getRowCount and getRow then read the
 * loaded set, with the count capped by maxCountRows. endOfCustomization finishes the loader or
 * builder and takes its record limit.
 */
package lannovo.client.print;

import lannovo.client.print.internal.PrintQueryParameter;
import lannovo.client.print.internal.util.EmptyFilterList;
import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectQueryBuilder;
import lannovo.client.query.MtSelectQueryLoader;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

public class PrintDataSource implements MtCustomizable {

	//------------------------------------------------------------------------------
	/**
	 * Creates a PrintDataSource in manual mode: the rows come from the filter list
	 * of the print query parameter.
	 * @param maxCountRows the maxCountRows maxCountRows == -1 means there is no limit
	 */
	public PrintDataSource(int maxCountRows) throws FatalException {
		// Manual mode: no loader or builder is set, so load requires a filter list from
		// setPrintQueryParameter.
		this.maxCountRows = maxCountRows;
	}

	//------------------------------------------------------------------------------
	/**
	 * Creates a PrintDataSource loading its rows with the given loader. A filter
	 * with primary key values restricts the selection.
	 */
	public PrintDataSource(MtSelectQueryLoader loader) throws FatalException {
		this.loader = loader;		
	}

	//------------------------------------------------------------------------------
	/**
	 * Creates a PrintDataSource loading its rows with the given query builder. A
	 * filter with primary key values restricts the selection.
	 */
	public PrintDataSource(MtSelectQueryBuilder queryBuilder) throws FatalException {
		this.queryBuilder = queryBuilder;
	}

	//------------------------------------------------------------------------------
	public void endOfCustomization() throws FatalException {
		if( loader != null) {
			loader.endOfCustomization();
			// In loader or builder mode, the row limit always comes from that object and replaces
			// the default of -1.
			maxCountRows = loader.getMaxRecordCount();
		}
		if( queryBuilder != null) {
			queryBuilder.endOfCustomization();
			maxCountRows = queryBuilder.getMaxRecordsToExtract(); 
		}
	}

	//------------------------------------------------------------------------------
	public int getMaxRecordCount() throws FatalException {
		return maxCountRows;
	}
	
	//------------------------------------------------------------------------------
	public void setPrintQueryParameter(PrintQueryParameter printQueryParameter) throws FatalException {
		// Parts that are absent are set to null, so values from an earlier call never carry over.
		if( printQueryParameter.isExistsSelectQuery()) {
			parameterSelectQuery = printQueryParameter.getSelectQuery();
		} else {
			parameterSelectQuery = null;
		}
		if( printQueryParameter.isExistsFilterList()) {
			parameterFilterList = printQueryParameter.getFilterList();
		} else {
			parameterFilterList = null;
		}
	}
	
	//------------------------------------------------------------------------------
	public void load(ExtractedValueSet exv) throws FatalException {
		// A passed row set is used as a filter only if it has primary key values. Otherwise load
		// falls back to the list filter of the parameter filter list, which must pass the same
		// test.
		if( exv != null && !exv.isExistsPrimaryKeySchemaValue() ) {
			exv = null;
		}
		if( exv == null && parameterFilterList != null && parameterFilterList.getListFilter() != null) {
			exv = parameterFilterList.getListFilter().getExtractedValueSet();
			if( exv != null && !exv.isExistsPrimaryKeySchemaValue() ) {
				exv = null;
			}
		}
		if ( loader != null) {
			// For a loader the order of preference is: an explicit select query, then a primary
			// key filter, then the loader's own query; if none applies the result is an empty
			// list.
			if(parameterSelectQuery !=null) {
				rowSet = loader.loadFrom(parameterSelectQuery);
			} else {
				if(exv!=null) {
					rowSet = loader.loadWithFilter(new Filter(exv));
				} else {
					if(loader.hasQuery()) {
						rowSet = loader.load();
					} else {
						rowSet = new EmptyFilterList();
					}
				}
			}
			
		} else if ( queryBuilder != null) {		
			if(exv!=null) {
				// Without key values setFilter is not called, so the builder keeps whatever filter
				// it already had.
				queryBuilder.setFilter(new Filter(exv));
			}
			// A builder that isStuck produces an empty list instead of being loaded.
			if( queryBuilder.isStuck()) {
				rowSet = new EmptyFilterList();
			} else {
				rowSet = queryBuilder.load().getFilterList();
			}
			
		} else {
			// manual mode: neither loader nor query builder
			if( parameterFilterList == null) {	
				// In manual mode load fails unless setPrintQueryParameter provided a filter list
				// since the last load.
				throw new FatalException(this,
					"problem in PrintDataSource mode manual: parameterFilterList is null!");
			}
			rowSet = parameterFilterList;
			
		}
		// The query and filter list serve only this one load, so the next load needs a new
		// setPrintQueryParameter call.
		parameterSelectQuery = null;
		parameterFilterList = null;
	}

	//------------------------------------------------------------------------------
	public int getRowCount() throws FatalException {
		if( rowSet == null) {
			return 0;
		}
		// The count is capped by maxCountRows. A limit of 50 gives 50 rows out of 120 and 30 rows
		// out of 30, while -1 gives all 120.
		if( maxCountRows==-1  || maxCountRows >= rowSet.count()) {
			return rowSet.count();
		} else {
			return maxCountRows;
		}
	}

	//------------------------------------------------------------------------------
	public ExtractedValueSet getRow(int index) throws FatalException {		
		if( rowSet == null) {
			throw new FatalException(this,
				"rowSet == null! You must call 'load()' before");
		}
		// The index is not checked against the cap from getRowCount here.
		return rowSet.get(index).getExtractedValueSet();
	}	
	
	//------------------------------------------------------------------------------
	public String toString() {
		return "datasource="+loader+", "+queryBuilder;
	}
	
	//------------------------------------------------------------------------------
	/**
	 * Either a loader, a query builder or none of them (manual mode). The
	 * maxCountRows == -1 means there is no limit.
	 */
	private MtSelectQueryLoader loader;
	private MtSelectQueryBuilder queryBuilder;

	/**
	 * This stays -1, meaning no limit, unless the constructor or endOfCustomization sets it.
	 */
	private int maxCountRows = -1;

	private MtSelectQuery parameterSelectQuery;
	private MtFilterList parameterFilterList;
	
	/**
	 * This is null until load runs: getRowCount then returns 0 and getRow throws.
	 */
	private MtFilterList rowSet;
}
