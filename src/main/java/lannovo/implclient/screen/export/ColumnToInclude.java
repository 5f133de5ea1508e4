/*
 * Holds one exported column with its before and after texts, and builds the text for that column
 * in one row.
 */
package lannovo.implclient.screen.export;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

class ColumnToInclude {
	private MtColumn column ;
	private String before ;
	private String after ;

	public ColumnToInclude (MtColumn column, String before, String after) throws FatalException{
		this.column = column ;
		// A null text becomes empty, so createString never adds "null".
		if (before == null)before = "";
		this.before = before ;
		if (after == null)after = "";
		this.after = after ;
	}
	public String getColumnTitle() throws FatalException{
		return column.getNameInList() ;
	}
	/**
	 * Valeur exportée de la colonne, entourée des textes "avant" et "après"
	 */
	public String createString(ExtractedValueSet row) throws FatalException {
		// With before "[", after "]" and an export value of 12, the result is "[12]".
		return ""
			+ before 
			+ row.getValue(column).toExportString()
			+ after ;
	}
	
	
}
