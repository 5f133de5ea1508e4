/*
 * Collects the columns of a SELECT clause in two lists. The explicit list keeps every column in
 * the order it was added, repeats included. The full list holds the explicit columns plus the
 * primary key columns, each only once. endOfCustomization turns the key and the explicit columns
 * into a SelectStatement. The request methods filter either list by visibility, default order or
 * sub-columns for display.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.util.MtCustomizable;
import lannovo.implclient.query.select.SelectStatement;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * SELECT statement builder.
 */
public class SelectStatementBuilder implements MtCustomizable
{
	// -----------------------------------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------------------------------
	public SelectStatementBuilder()
	{
	}

	// -----------------------------------------------------------------------------------------------------------
	// Customisation
	// -----------------------------------------------------------------------------------------------------------
		/** Add new column to the select statement */
		public void addColumn(MtColumn col) throws FatalException
		{
			// Example: adding A twice gives an explicit list of A, A and a full list of A.
			lstExplicitColumn.add(col);
			if (!lstColumn.contains(col))
				lstColumn.add(col);
		}
		public void addListColumn(ConstList listColumn) throws FatalException
		{
			for (int i = 0; i < listColumn.size(); i++)
				addColumn( (MtColumn) listColumn.get(i) );
		}
	
		/** Set primary key and add it to columns of the design */
		public void setPrimaryKey(MtPrimaryKey pk) throws FatalException
		{
			// Replaces any earlier key without removing that key's columns from the full list.
			this.pk = pk;

			ConstList list = pk.getListColumn();
			for (int i = 0; i < list.size(); i++)
			{
				MtColumn col = (MtColumn)list.get(i);
				if (! lstColumn.contains(col))
					lstColumn.add(col);
			}
		}

		/**
		 * Remove the primary key: only the explicitly added columns are kept.
		 */
		public void removePkColumns() throws FatalException
		{
			pk = null;
			// A copy is taken so that later adds change each list separately. The full list then
			// also carries any explicit repeats.
			if (! lstExplicitColumn.equals(lstColumn))
				lstColumn = (ArrayList)lstExplicitColumn.clone();
		}

	// --------------------------------------------------------------------------------------
	// Template
	// --------------------------------------------------------------------------------------
		public void setTemplateStatement(SelectStatement s) throws FatalException
		{
			// An empty template changes nothing. A template key is adopted when none is set; when
			// one is already set, the same object is accepted and a different one throws.
			if (s.isEmpty())
				return;

			if (pk == null)
			{
				if (s.isExistsPrimaryKey())
				{
					setPrimaryKey(s.getPrimaryKey());
				}
			}
			else // pk != null
			{
				if (s.isExistsPrimaryKey() && pk != s.getPrimaryKey())
					throw new FatalException(this, "there is already a primary key: " + pk);
			}

			// Template columns are added as explicit columns.
			for (int i = 0; i < s.getListColumn().size(); i++)
				addColumn((MtColumn) s.getListColumn().get(i));
		}

	// -----------------------------------------------------------------------------------------------------------
	// Customisation pattern implementation
	// -----------------------------------------------------------------------------------------------------------
		public void endOfCustomization() throws FatalException
		{
			// Emptiness is tested on the full list, but only the explicit list goes into the
			// statement. A builder holding only a primary key therefore yields a statement with
			// the key and no explicit columns.
			if (lstColumn.isEmpty())
				statement = SelectStatement.createEmptyStatement();
			else
				statement = new SelectStatement(pk, ConstList.createConfidence(lstExplicitColumn));
		}

	// -----------------------------------------------------------------------------------------------------------
	// Requests
	// -----------------------------------------------------------------------------------------------------------
		public boolean containsAgregat() throws FatalException
		{
			// Checks the full list, so primary key columns count too.
			for (int i = 0; i < lstColumn.size(); i++)
				if ( ((MtColumn)lstColumn.get(i)).isAgregat() )
					return true;

			return false;
		}
		
		public ConstList getListColumnVisible() throws FatalException
		{
			ArrayList list = new ArrayList();
			for (int i = 0; i < lstColumn.size(); i++)
			{
				MtColumn col = (MtColumn)lstColumn.get(i);
				if (col.isVisible())
					list.add(col);
			}
			
			return ConstList.createConfidence(list);
		}
		public ConstList getListExplicitColumnVisible(boolean bMaximizeSubColumn) throws FatalException
		{
			ArrayList list = new ArrayList();
			for (int i = 0; i < lstExplicitColumn.size(); i++)
			{
				MtColumn col = (MtColumn)lstExplicitColumn.get(i);
				// With bMaximizeSubColumn set, a visible column that has sub-columns is replaced
				// by those sub-columns.
				if (col.isVisible())
					if (bMaximizeSubColumn && col.containsSubColumns())
						col.getSubColumns().copyElementsTo(list);
					else
						list.add(col);
			}
			
			return ConstList.createConfidence(list);
		}
		public ConstList getDefaultOrderListColumnVisible() throws FatalException
		{
			// An order of -1 counts as Integer.MAX_VALUE, which places the column last. A column
			// whose order is not below the highest seen so far is appended, and a lower one goes
			// before the first listed column with a greater order. Example with orders 2, -1, 1: 2
			// is appended, -1 is appended, then 1 goes in front of 2, giving 1, 2, -1. Equal
			// orders keep their insertion order.
			int currentDefaultOrder = -1;
			
			ArrayList list = new ArrayList();
			for (int i = 0; i < lstColumn.size(); i++)
			{
				MtColumn col = (MtColumn)lstColumn.get(i);
				if (col.isVisible())
				{
					int defaultOrder = col.getDefaultOrder();
					if (defaultOrder == -1)
						defaultOrder = Integer.MAX_VALUE;
					
					if (defaultOrder < currentDefaultOrder)
					{
						int j;
						for (j = 0; j < list.size(); j++)
						{
							int otherOrder = ((MtColumn) list.get(j)).getDefaultOrder();
							if (otherOrder == -1)
								otherOrder = Integer.MAX_VALUE;
							
							if (defaultOrder < otherOrder)
							{
								list.add(j, col);
								break;
							}
						}
						// j equals the list size only when nothing was inserted, because an insert
						// breaks out with j below the new size.
						if (j == list.size())
							list.add(col);
					}
					else
					{
						list.add(col);
						currentDefaultOrder = defaultOrder;
					}
				}
			}
			
			return ConstList.createConfidence(list);
		}
		public ConstList getListColumn() throws FatalException
		{
			return ConstList.createConfidence(lstColumn);
		}
		public SelectStatement getSelectStatement() throws FatalException
		{
			// Null until endOfCustomization builds the statement.
			return statement;
		}
		
	// -----------------------------------------------------------------------------------------------------------
	// for debug
	// -----------------------------------------------------------------------------------------------------------
		public String toString() 
		{ 
			return lstColumn.toString();
		}	
		
	// -----------------------------------------------------------------------------------------------------------
	// Internal data
	// -----------------------------------------------------------------------------------------------------------
		private ArrayList lstColumn = new ArrayList();
		private ArrayList lstExplicitColumn = new ArrayList();
		private MtPrimaryKey pk;
		
		private SelectStatement statement;
}
