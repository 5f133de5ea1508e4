/*
 * Validates a select query report against its query, then answers questions about the returned
 * rows. The constructor checks the report and keeps its raw string grid. Later calls map a query
 * column to its positions in that grid through the query's selectIndicesInResult, then read or
 * format those cells. Display rows join formatted column values with a separator, and each row's
 * primary key value is built from the key columns that each occupy a single position.
 */
package lannovo.implclient.query.result;

import java.util.ArrayList;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Analyze query result.
 */
public class ContentAnalyser
{
	/**
	 * All checks run before any field is set, so a rejected report produces no instance. An empty
	 * column configuration is reported before a count mismatch, and a card query accepts only zero
	 * or one row. With a limit of 10 and 12 rows the last check throws, while a limit of -1 skips
	 * that check.
	 */
	public ContentAnalyser(MtSelectQuery query, MpSelectQueryReport selectReport) throws FatalException
	{
		String[][] queryResult = selectReport.getSelectQueryResult();
		int iColumnCountInConfiguration = query.selectCountColumnInResult();
		int iTupleCount = selectReport.getRowCount();
		int iColumnCount = selectReport.getColumnCount();

		if (iColumnCountInConfiguration == 0){
			throw new FatalException(this, "no columns in select statement");
		}

		if (iColumnCount != iColumnCountInConfiguration){
			throw new FatalException(this, "extracted column count ("+iColumnCount+") doesn't match "
												+ "with the query column count ("+iColumnCountInConfiguration+")");
		}
		if (query.isCardForm()
			&& iTupleCount != 1
			&& iTupleCount != 0)
		{
			throw new FatalException(this, "There are too many rows ("+iTupleCount+") in result for the card query "+query);
		}

		// -1 means no limitation
		int maxRecordToExtract = query.getMaxRecordsToExtract();
		if (maxRecordToExtract != -1
			&& maxRecordToExtract<iTupleCount)
		{
			throw new FatalException(this, "There are too many rows ("+iTupleCount+") with a required limitation of "+maxRecordToExtract);
		}

		this.query		= query;
		tabResult		= queryResult;
		rowCount		= iTupleCount;
		columnCount		= iColumnCount;
	}

	public boolean isExistsPrimaryKey() throws FatalException{
		return query.selectIsExistsPrimaryKey();
	}

	public MtPrimaryKey getPrimaryKey() throws FatalException{
		return query.selectGetPrimaryKey();
	}

	/**
		@param bDeployParts	a true signification means that provided list use sub-columns
							in case of structured columns, of standard columns otherwise
	*/
	public ConstList getListColumn(boolean bDeployParts) throws FatalException
	{
		if (!bDeployParts){
			return query.selectGetListColumn();
		}
		else
		{
			// Each structured column is replaced in place by its sub-columns, keeping query order,
			// so a list [a, b(b1,b2), c] becomes [a, b1, b2, c].
			ConstList list = query.selectGetListColumn();
			ArrayList elements = new ArrayList();
			for (int i=0; i<list.size(); i++){
				MtColumn column = (MtColumn)list.get(i);
				if (column.containsSubColumns()){
					column.getSubColumns().copyElementsTo(elements);
				}
				else{
					elements.add(column);
				}
			}
			return ConstList.createConfidence(elements);
		}
	}

	/**
		return the list of default columns of the query
	*/
	public ConstList getListDefaultColumn() throws FatalException
	{
		return query.getListDefaultColumn();
	}

	public int getNbRecords() throws FatalException{
		return rowCount;
	}


	/**
	 * Only a column that occupies exactly one result position can be read raw. A structured column
	 * must be read through its sub-columns.
	 */
	public String getInternationalString(MtColumn column, int indexRec) throws FatalException
	{
		int[] lIndices = query.selectIndicesInResult(column);

		if (lIndices.length == 1){
			return tabResult[ indexRec ][ lIndices[0] ];
		}
		else{
			throw new FatalException(this,
										"Cannot get international string for a column that contains "+lIndices.length+" mpColumns ("+column+")");
		}
	}


	/**
	 * A simple column uses its single formatter, and a column with no positions gives an empty
	 * string. In a structured column each part uses its own formatter and is prefixed with a
	 * space: parts "12" and "kg" build " 12 kg", and substring(1) turns that into "12 kg".
	 */
	public String getDisplayableString(MtColumn column, int indexRec) throws FatalException
	{
		int[] lIndices = query.selectIndicesInResult(column);

		if (lIndices.length == 1){ // simple column
			return column.getSingleValueFormater().convertInternationalToDisplayableString(
												tabResult[ indexRec ][ lIndices[ 0 ] ]);
		}
		else if(lIndices.length == 0) // dummy column (no column)
			return "";
		else { // structured column
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<lIndices.length; i++){
				sb.append(' ');
				sb.append(column.getValueFormater(i).convertInternationalToDisplayableString(
												tabResult[ indexRec ][ lIndices[i] ]));
			}
			return sb.substring(1);
		}
	}




	/**
	 * The first select column that corresponds to the schema column wins. A miss throws rather
	 * than returning null.
	 */
	public MtColumn getColumn(MtSchemaColumn schemaColumn) throws FatalException
	{
		ConstList list = query.selectGetListColumn();
		for (int i=0; i<list.size(); i++){
			MtColumn column = (MtColumn)list.get(i);
			if (column.isCorrespondingTo(schemaColumn)){ // compare own column with foreign columns
				return column;
			}
		}
		throw new FatalException(this, "The SchemaColumn "+schemaColumn+" cannot be matched to Column !!!");
	}


	/**
	 * The key's result positions are computed once. For each row, the same tabValue buffer is
	 * refilled with that row's cells and handed to the primary key to build the row's value.
	 */
	public PrimaryKeySchemaValue[] createTabPrimaryKeySchemaValue() throws FatalException
	{
		int[] indicesPrimaryKey	= createArrayIndexIdInResult();
		int nbValue				= indicesPrimaryKey.length;
		MtPrimaryKey pk			= query.selectGetPrimaryKey();
		String[] tabValue		= new String[nbValue];

		PrimaryKeySchemaValue[] tab = new PrimaryKeySchemaValue[rowCount];

		for (int iRec=0; iRec<rowCount; iRec++){
			for (int i=0; i<nbValue; i++){
				tabValue[i] = tabResult[iRec][ indicesPrimaryKey[i] ];
			}
			tab[iRec] = pk.createPrimaryKeySchemaValue(tabValue);
		}

		return tab;
	}

	public String[] createArrayDisplayableString() throws FatalException
	{
		ConstList list = query.selectGetListExplicitColumn();
		int taille = list.size();

		// The separator becomes " | " for the whole result as soon as one visible column has a
		// fixed width; otherwise a single space is used.
		String separator = " ";
		for (int i=0; i<taille; i++){
			MtColumn column = (MtColumn)list.get(i);
			if ( column.isVisible()
				&& !column.isAdapteNbLettersForDisplaying())
			{
				separator = " | ";
				break;
			}
		}

		String[] tabRes = new String[rowCount];

		for (int iRecord=0; iRecord<rowCount; iRecord++)
		{
			StringBuffer sb = new StringBuffer();
			for (int idx=0; idx<taille; idx++)
			{
				MtColumn column = (MtColumn)list.get(idx);

				if (column.isVisible())
				{
					int nb_car = -1;
					if ( !column.isAdapteNbLettersForDisplaying() ){
						nb_car = column.getNbLettersForDisplaying();
					}

					// Every visible column is preceded by the separator, and the leading separator
					// is stripped afterwards. With widths 3 and 2 and values "ab" and "xyz", the
					// buffer " | ab  | xy" becomes "ab  | xy". A buffer no longer than one
					// separator, such as when no column is visible, yields "".
					sb.append(separator);
					appendFormatedValue(sb, getDisplayableString(column,iRecord), nb_car);
				}
			}
			if (sb.length() > separator.length()){
				tabRes[ iRecord ] = sb.substring(separator.length());
			}
			else{
				tabRes[ iRecord ] = "";
			}
		}

		return tabRes;
	}


	// ------------------------------------------------------ private methods

	private int[] createArrayIndexIdInResult() throws FatalException
	{
		MtPrimaryKey pk = query.selectGetPrimaryKey();
		ConstList colPk = pk.getListColumn();

		// The array follows the key's column order, which is the order in which row values are
		// handed to the key. A key column spread over several positions throws.
		int[] tab = new int[colPk.size()];

		for (int i=0; i<colPk.size(); i++){
			MtColumn mpColumn = (MtColumn)colPk.get(i);

			int[] indicesMpColumn = query.selectIndicesInResult(mpColumn);

			if (indicesMpColumn.length != 1){
				throw new FatalException(this, "A column part of pk should be a single mpColumn ("+indicesMpColumn.length+") column="+mpColumn);
			}
			else{
				tab[i] = indicesMpColumn[0];
			}
		}

		return tab;
	}


	/**
	 * A width of -1 appends the value as is, and any other width of zero or less appends nothing.
	 * Otherwise the value is cut or space-padded to exactly that width: with width 5, "abcdefg"
	 * becomes "abcde" and "abc" becomes "abc  ". Null counts as empty.
	 */
	private static void appendFormatedValue(StringBuffer outputBuffer, String value, int nBre_lettres)
	{
		if ( value==null )
			value="";

		if (nBre_lettres==-1){
			//--- Le nbre de lettres est inconnu
			outputBuffer.append(value);
			return;
		}

		if (nBre_lettres<=0){
			return;
			//  aucun string en retour
		}

		if (value.length()>nBre_lettres)
		{
			//--- TROP DE CARACTERES
			outputBuffer.append(value.substring(0,nBre_lettres));
			return;
		}

		StringBuffer sb = new StringBuffer(nBre_lettres);
		sb.append(value);
		for (int i=value.length(); i<nBre_lettres; i++)
		{
			sb.append(' ');
		}
		outputBuffer.append(sb.toString());
	}


	// -------------------------------------------------------- attributes

	private String[][] tabResult;
	private int rowCount;
	private int columnCount;
	private MtSelectQuery query;
}
