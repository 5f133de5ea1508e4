/*
 * Collects order-by columns in priority order, together with the subset that sorts descending, and
 * turns them into an OrderbyStatement. Columns can be added one at a time, from a list, through a
 * schema column's default column, or copied from a template statement. Columns already present are
 * ignored. setOrderbyFirst moves a column to the front or, if it is already first, flips its
 * direction.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.implclient.query.select.OrderbyStatement;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class OrderbyStatementBuilder {

	//-----------------------------------------------------------------------------

	public OrderbyStatementBuilder() {
	}

	//-----------------------------------------------------------------------------

	public void addColumn(ConstList c) throws FatalException {
		for (int i = 0; i < c.size(); i++) {
			MtColumn co = (MtColumn) c.get(i);
			addColumn(co);
		}
	}

	public void addColumn(MtColumn c) throws FatalException {
		// A column already present keeps its place and its direction.
		if (lstColumn.contains(c))
			return;
		lstColumn.add(c);
		// The direction starts from the column's own default.
		if (c.isDefaultDesc())
			lstDesc.add(c);
	}

	public void addColumn(MtSchemaColumn c) throws FatalException {
      addColumn(c.getDefaultColumn());
  }

  public void setTemplateStatement(OrderbyStatement statement) throws
      FatalException {
    if (statement.isEmpty())
      return;
    for (int i = 0; i < statement.getListColumn().size(); i++) {
      addColumn( (MtColumn) statement.getListColumn().get(i));
    }
    for (int i = 0; i < statement.getListColumnDesc().size(); i++) {
      MtColumn col = (MtColumn) statement.getListColumnDesc().get(i);
      // Descending flags from the template are applied even to columns that were already present,
      // and no column enters lstDesc twice.
      if (!lstDesc.contains(col))
        lstDesc.add(col);
    }

  }

    public void endOfCustomization() throws FatalException {
    }

  /**
   * Place la colonne en tête du tri ; si elle y est déjà, inverse son sens.
   * @param mc MtColumn
   * @throws FatalException
   */
  public void setOrderbyFirst(MtColumn mc) throws FatalException {
    int index = lstColumn.indexOf(mc);
    if (index==-1)
      throw new FatalException(this,"Column ("+mc+") is not found in "
                               +lstColumn);
    // Example: with order [A, B], setOrderbyFirst(B) gives [B, A]. A second call then switches B
    // between ascending and descending.
    if (index == 0) {
      if (lstDesc.contains(mc))
        lstDesc.remove(mc);
      else
        lstDesc.add(mc);
    }
    else {
      lstColumn.remove(index);
      lstColumn.add(0,mc);
    }
  }

  public OrderbyStatement buildOrderbyStatement() throws FatalException {
    // An empty column list gives the empty statement, whatever lstDesc holds.
    if (lstColumn.isEmpty())
      return OrderbyStatement.createEmptyStatement();
    return new OrderbyStatement(new ConstList(lstColumn),new ConstList(lstDesc));
  }

  public String toString() {
    return("ORDERBY: "+lstColumn);
  }

  private ArrayList lstColumn = new ArrayList();

  private ArrayList lstDesc = new ArrayList();

}
