/*
 * Builds the client view of a select report. When the report carries rows, a ContentAnalyser
 * validates them, the display strings are built once, zero or one row also gets a single value
 * set, and a FilterList offers per-row filters. Card queries build that list from the single row;
 * list queries bind it to the primary key when there is one. Row accessors throw when no grid came
 * back, and once the up-to-date flag is cleared, the query and report accessors throw.
 */
package lannovo.implclient.query.result;

import java.util.ArrayList;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectQueryBuilder;
import lannovo.client.query.MtSelectResult;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.Value;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class SelectResult extends QueryResult
implements MtSelectResult{

	// ---------------------------------------------------------- public methods

    public SelectResult(MpSelectQueryReport selectReport, MtSelectQuery query) throws FatalException
	{
		super(selectReport); // initialize error message, if any

		this.query  = query;
		this.selectReport = selectReport;

		// The query's filter becomes the FilterList's list filter. For zero or one row it also
		// supplies the unique row's key value.
		Filter formerFilter = query.getFilter();

		// Without a result grid, analyser stays null and rowString, uniqueRow and setTuples stay
		// unset, so most accessors below throw.
		if (selectReport.isSelectQueryResultExisting()){
			analyser = new ContentAnalyser(query, selectReport);
			rowString = analyser.createArrayDisplayableString();
		}

		if (analyser != null)
		{
			if (analyser.getNbRecords()==1 || analyser.getNbRecords()==0){
				//-- the unique row is built for results of zero or one row
				uniqueRow = createExtractedValueSet(this, formerFilter, analyser);
			}

			if (query.isCardForm())
			{
				//-- CARD MODE
				if (analyser.getNbRecords()>1){
					throw new FatalException(this, "Cannot have more than 1 row in resultset when query.isCardForm() is true ("+analyser.getNbRecords()+")");
				}
				else
				{
					// the only row is taken from the unique row
					setTuples = new FilterList(formerFilter,
											query.getTitle(),
											query,
											analyser,
											uniqueRow);
				}
			}
			else
			{
				//-- LIST MODE

				// the list is bound to the primary key, if any
				MtPrimaryKey pk = null;
				// The key is passed only when the query declares one. With null, rows are still
				// reachable by index but cannot be looked up by key.
				if (analyser.isExistsPrimaryKey()){
					pk = analyser.getPrimaryKey();
				}

				setTuples = new FilterList(pk,
											formerFilter,
											query.getTitle(),
											query,
											analyser);
			}
		}
	}


	public SelectResult(){
	}

	public MtFilterList getFilterList() throws FatalException
	{
		// Both checks throw instead of returning null; the list exists exactly when the report
		// carried a result grid.
		if (analyser == null){
			throw new FatalException(this, "Analyser isn't initialised");
		}

		if (setTuples == null){
			throw new FatalException(this, "setTuples == null, call disabled because there is no SchemaPrimaryKey in tuples");
		}

		return setTuples;
	}

	public int getRowCount() throws FatalException
	{
		if (analyser == null){
			throw new FatalException(this, "Analyser isn't initialised");
		}
		else{
			// One display string is built per record, so this equals the analyser's record count.
			return rowString.length;
		}
	}

	public String getStringTuple(int rowIndex) throws FatalException
	{
		if (analyser == null){
			throw new FatalException(this, "Analyser isn't initialised");
		}
		else{
			return rowString[rowIndex];
		}
	}

	public String[] getStringTupleArray() throws FatalException
	{
		if (analyser == null){
			throw new FatalException(this, "Analyser isn't initialised");
		}
		else{
			return rowString;
		}
	}

	public String getStringComplete() throws FatalException
	{
		if (analyser == null){
			throw new FatalException(this, "Analyser isn't initialised");
		}

		// Every row is followed by a newline: rows "a" and "b" give "a\nb\n", and no rows give "".
		StringBuffer msg = new StringBuffer();
		for (int tupleIndex=0; tupleIndex<rowString.length; tupleIndex++)
		{
			msg.append(rowString[tupleIndex]);
			msg.append("\n");
		}
		return msg.toString();
	}

	public boolean isUpToDate(){
		return bUpToDate;
	}

	public void setNonUpToDate(){
		// Nothing here sets the flag back to true, so a cleared result stays refused by
		// isCorrespondingTo and by the accessors below.
		bUpToDate = false;
	}

	public boolean isCorrespondingTo(MtSelectQuery q)throws FatalException{

		if (analyser == null){
			throw new FatalException(this, "Analyser isn't initialised");
		}

		// A stale result never matches; otherwise matching relies on the query's equals.
		if (!isUpToDate())
			return false;
		else
			return query.equals(q);
	}

	public MpSelectQueryReport getMpSelectQueryReport() throws FatalException
	{
		if (!isUpToDate()){
			throw new FatalException(this, "The result should be updated here");
		}
		else{
			return selectReport;
		}
	}

	public MtSelectQuery getSelectQuery() throws FatalException
	{
		if (!isUpToDate()){
			throw new FatalException(this, "The result should be updated here");
		}
		else{
			return query;
		}
	}

	public ExtractedValueSet getUniqueRow() throws FatalException
	{
		// Set only for results of zero or one row, so larger lists and results without a grid
		// throw here.
		if (uniqueRow == null){
			throw new FatalException(this, "uniqueRow is not defined");
		}
		else{
			return uniqueRow;
		}
	}


	// --------------------------------------------------- static methods

	private static ExtractedValueSet createExtractedValueSet(Object creator, Filter baseFilter, ContentAnalyser analyser)
										throws FatalException
	{
		if (analyser == null){
			throw FatalException.createFromAnonymous("Analyser is required here");
		}

		// --------------------------------------------------- INIT.

		PrimaryKeySchemaValue baseValId;

		// The base key value comes from the query's filter when that filter holds one. Zero rows
		// give a value set with only that key, while one row gives a value for every flattened
		// column of row 0 plus the default columns.
		if (baseFilter != null
			&& baseFilter.isExistsPrimaryKeySchemaValue())
		{
			baseValId = baseFilter.getPrimaryKeySchemaValue();
		}
		else{
			baseValId = null;
		}


		// --------------------------------------------------- CHECKING CONDITIONS

		if (analyser.getNbRecords()==0)
		{
			// --------------------------------------------------- CASE A: CREATION QUESTION

			return new ExtractedValueSet(baseValId);
		}
		else if (analyser.getNbRecords()==1)
		{
			// --------------------------------------------------- CASE B: MOD/DEL OR CARD QUESTION

			ArrayList cells = new ArrayList();

			// Passing true flattens structured columns, so each Value reads a single cell, as
			// getInternationalString requires.
			ConstList listColumn = analyser.getListColumn(true);
			for (int i=0; i<listColumn.size(); i++){
				MtColumn column = (MtColumn)listColumn.get(i);
				cells.add(new Value(column, analyser.getInternationalString(column,0)));
			}

			return new ExtractedValueSet(baseValId,
										ConstList.createConfidence(cells),
										analyser.getListDefaultColumn());
		}
		else
		{
			// --------------------------------------------------- CASE C: ERROR

			throw new FatalException(creator, "Nombre de lignes impossible pour une card : "+analyser.getNbRecords());
		}
	}


	// --------------------------------------------------- attributes

	private boolean bUpToDate = true;
	private MpSelectQueryReport		selectReport;
	private MtSelectQuery			query;

	private MtSelectQueryBuilder	src;

	// displayable rows
	private String[]		rowString;

	private FilterList		setTuples;
	private ContentAnalyser	analyser;

	/**
		defined when the result has zero or one row
	*/
	private ExtractedValueSet uniqueRow;


	// ================================================================================
	// ==== aux classes
	// ================================================================================

	/*
		propose les questions filter les unes a la suite des autres
	*/
	public class FilterList implements MtFilterList
	{
		/**
		 * In list mode, row filters start as null and are built on demand. When a key is given,
		 * every row's key value is computed up front, so key lookups never build filters.
		 */
		public FilterList(MtPrimaryKey pk, Filter filter, String title, MtSelectQuery query, ContentAnalyser analyser) throws FatalException
		{
			this.primaryKeyTuple	= pk;
			this.filter				= filter;
			this.title				= title;
			this.query				= query;
			this.analyser			= analyser;

			tabTuple = new Filter[analyser.getNbRecords()];

			if (pk != null){
				tabIdTuple	= analyser.createTabPrimaryKeySchemaValue();

				// The two arrays must stay index-aligned, because createFilter reads tabIdTuple at
				// the same position it fills in tabTuple.
				if (tabIdTuple.length != tabTuple.length){
					throw new FatalException(this, "tabIdTuple.length ("+tabIdTuple.length+") != tabTuple.length ("+tabTuple.length+")");
				}
			}
		}


		/**
		 * In card mode the key type comes from the unique row's key value instead of being passed
		 * in. With one row, that row's filter and key value fill both caches directly, so get(0)
		 * returns it without rebuilding.
		 */
		public FilterList(Filter filter, String title, MtSelectQuery query, ContentAnalyser analyser, ExtractedValueSet uniqueRow) throws FatalException
		{
			if (analyser.getNbRecords()>1){
				throw new FatalException(this, "Cannot have analyser.getNbRecords() ("+analyser.getNbRecords()+") > 1 when unique row is defined ("+uniqueRow+")");
			}

			// init of fields of the instance

			Filter uniqueRowFilter = new Filter(this, uniqueRow);

			if (uniqueRowFilter.isExistsPrimaryKeySchemaValue()){
				primaryKeyTuple = uniqueRowFilter.getPrimaryKeySchemaValue().getPrimaryKey();
			}

			this.filter = filter;
			this.title = title;
			this.query = query;
			this.analyser = analyser;

			tabTuple = new Filter[analyser.getNbRecords()];
			tabIdTuple = new PrimaryKeySchemaValue[0];

			if (analyser.getNbRecords()==1){
				tabTuple[0] = uniqueRowFilter;

				if (uniqueRowFilter.isExistsPrimaryKeySchemaValue()){
					tabIdTuple = new PrimaryKeySchemaValue[1];
					tabIdTuple[0] = uniqueRowFilter.getPrimaryKeySchemaValue();
				}
			}
		}

		// defined once and for all at construction time
		public int count() throws FatalException{
			return analyser.getNbRecords();
		}

		// lazy tuple building (tuples are not kept updated)
		public Filter get(int i) throws FatalException{
			// Indices are checked against count(), so getFirst and getLast throw on an empty list.
			// Built filters are cached and never refreshed.
			if (!(i>=0 && i<count())){
				throw new FatalException(this, "index wrong! "+i);
			}

			if (tabTuple[i] == null){
				tabTuple[i] = createFilter(i);
			}

			return tabTuple[i];
		}


		public Filter getPrevious(Filter filter) throws FatalException
		{
			// Neighbours are found through the key-based indexOf, so navigation needs a primary
			// key. An unknown filter or the first row gives null here, and the last row gives null
			// in getNext.
			int idx = indexOf(filter);

			if (idx==-1){
				return null;
			}
			else if (idx==0){
				return null;
			}
			else
			{
				return get(idx-1);
			}
		}

		public Filter getNext(Filter filter) throws FatalException
		{
			int idx = indexOf(filter);

			if (idx==-1){
				return null;
			}
			else if (idx==count()-1){
				return null;
			}
			else{
				return get(idx+1);
			}
		}

		public Filter getFirst() throws FatalException{
			return get(0);
		}

		public Filter getLast() throws FatalException{
			return get(count()-1);
		}

		public MtPrimaryKey getPrimaryKey() throws FatalException{
			return primaryKeyTuple;
		}

		public Filter getListFilter() throws FatalException{
			return filter;
		}

		public String getTitle() throws FatalException{
			return title;
		}

		/**
		 * Rows are compared with matchColumnValues, while navigation compares key values with
		 * equals. The first matching index is returned, or -1.
		 */
		public int indexOfMatchedPrimaryKeySchemaValue(PrimaryKeySchemaValue valIdParam) throws FatalException
		{
			if (valIdParam == null){
				throw new FatalException(this, "cannot search valId: valId is null!");
			}
			if (primaryKeyTuple == null){
				throw new FatalException(this, "cannot search valId: there is no primary key!");
			}

			for (int i=0; i<tabIdTuple.length; i++){
				if (valIdParam.matchColumnValues(tabIdTuple[i])){
					return i;
				}
			}
			return -1;
		}


		public boolean isExistsSelectQuery() throws FatalException{
			return (query!=null);
		}

		public MtSelectQuery getSelectQuery() throws FatalException
		{
			if (!isExistsSelectQuery()){
				throw new FatalException(this, "query is null, please check isExistsSelectQuery() before");
			}
			return query;
		}

		// ----------------------------------------- PRIVATE METHODS

		private Filter createFilter(int position) throws FatalException
		{
			// Builds the row from each flattened column's raw cell at this position and attaches
			// the precomputed key value when a key exists.
			if (position<0 || position>=analyser.getNbRecords()){
				throw new FatalException(this, "index wrong! "+position);
			}
			ArrayList cells = new ArrayList();
			ConstList listColumn = analyser.getListColumn(true);
			for (int i=0; i<listColumn.size(); i++){
				MtColumn column = (MtColumn)listColumn.get(i);
				cells.add(new Value(column, analyser.getInternationalString(column, position)));
			}

			PrimaryKeySchemaValue valId = null;
			if (primaryKeyTuple != null){
				valId = tabIdTuple[position];
			}

			// the valId check is skipped: too costly to be done for each line
			return new Filter( this,
								ExtractedValueSet.createWithoutCheckValId(
																valId,
																ConstList.createConfidence(cells),
																analyser.getListDefaultColumn() )
			);
		}


		// linear search on the primary key values
		private int indexOf(Filter filter) throws FatalException
		{
			if (filter == null){
				throw new FatalException(this, "cannot search filter: filter is null!");
			}
			if (primaryKeyTuple == null){
				throw new FatalException(this, "method disabled: there is no primary key!");
			}

			// Linear scan over the precomputed key values, returning the first equal position or
			// -1.
			PrimaryKeySchemaValue pkVal = filter.getPrimaryKeySchemaValue();

			for (int i=0; i<tabIdTuple.length; i++){
				if (pkVal.equals(tabIdTuple[i])){
					return i;
				}
			}
			return -1;
		}


		// ----------------------------------------- FIELDS

		private MtPrimaryKey			primaryKeyTuple; // primary key
		private ContentAnalyser			analyser;
		private Filter				filter;
		private String					title;
		private MtSelectQuery			query;


		// built lazily, modifications in tabTuple are not considered !
		private Filter[] tabTuple;

		private PrimaryKeySchemaValue[] tabIdTuple;
	}


}
