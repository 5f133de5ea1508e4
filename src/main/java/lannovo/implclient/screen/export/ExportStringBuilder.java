/*
 * Turns rows of a MtFilterList into one delimited text: an optional header line of column titles,
 * then one line per row, with the included columns in the order they were added. Callers set
 * separators, the header flag and the columns, then call build, which reads the current state each
 * time and can be called again.
 */
package lannovo.implclient.screen.export;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

/**
 * à partir de MtFilterList construit un chaîne
 */
public class ExportStringBuilder
{

	/**
	 * A null selection makes build walk every row from 0 to count minus 1.
	 */
	public ExportStringBuilder(MtFilterList rowSet)
	throws FatalException
	{
		this(rowSet,null);
	}
	
	/**
	 * Selected indices are used as given: their order and any duplicates are kept, and each one is
	 * passed straight to rowSet.get.
	 */
	public ExportStringBuilder(MtFilterList rowSet, int[] selectedIndices)
	throws FatalException
	{
		this.rowSet=rowSet;
		this.selectedIndices=selectedIndices;
	}
	
	public void includeColumn(MtColumn column, String beforeString, String afterString)
	throws FatalException
	{
		lstColumnToInclude.add(new ColumnToInclude(column, beforeString, afterString));
	}
	
	public void setColumnSeparator(String columnSeparator)
	throws FatalException
	{
		this.columnSeparator=columnSeparator;
	}
	
	public void setLineSeparator(String lineSeparator)
	throws FatalException
	{
		this.lineSeparator=lineSeparator;
	}

	public void setColumnNameAsFirstLine(boolean bColumnNameAsFirstLine)
	throws FatalException
	{
		this.bColumnNameAsFirstLine=bColumnNameAsFirstLine;
	}
	
	
	// construit
	public String build()
	throws FatalException
	{
		// StringBuffer collects the whole output in memory before it is returned as one String.
		StringBuffer rep = new StringBuffer();

		// exporte la première ligne == nom des colonnes

		if (bColumnNameAsFirstLine)
		{
			// titre au premier rang
			for (ListIterator it = lstColumnToInclude.listIterator(); it.hasNext(); )
			{	
				ColumnToInclude column = (ColumnToInclude) it.next();
				rep.append(column.getColumnTitle());
				// The column separator goes only between columns, while the line separator ends
				// every line, the last one included; columns A and B with ";" and "\n" give
				// "A;B\n".
				if (it.hasNext()) rep.append(columnSeparator);
			}
			rep.append(lineSeparator);
		}

		// exporte les lignes
		int numLigne=-1;
		int rangIndexSelectionnee=0;
		while (true)
		{
			if (selectedIndices!=null)
			{
				// choisir selectedIndices
				if (rangIndexSelectionnee>=selectedIndices.length)
					break; // end of selection
				numLigne=selectedIndices[rangIndexSelectionnee];
				rangIndexSelectionnee++;
			}
			else
			{
				numLigne++;
				// choisir toutes les lignes
				if (numLigne>=rowSet.count()) break; // end of selection
			}
			ExtractedValueSet extractedValueSet = rowSet.get(numLigne).getExtractedValueSet();

			for (ListIterator it = lstColumnToInclude.listIterator(); it.hasNext(); )
			{	
				ColumnToInclude column = (ColumnToInclude) it.next();
				// Each cell text is made by the column from the row's extracted values, with its
				// before and after strings.
				rep.append(column.createString(extractedValueSet));
				if (it.hasNext()) rep.append(columnSeparator);
			}

			rep.append(lineSeparator);
		}

		return rep.toString();			
	}
	

	// *******************************************************************************************
	
	private MtFilterList rowSet;
	private int[] selectedIndices;
	private List lstColumnToInclude = new ArrayList();
	/**
	 * By default the separators are empty and the header line is on, so a builder that has not
	 * been configured joins cells with nothing.
	 */
	private String columnSeparator="", lineSeparator="";
	private boolean bColumnNameAsFirstLine=true;
	
}
