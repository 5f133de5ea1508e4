/*
 * Declares what a list of Filter objects offers: counting, positional and neighbour access, a
 * primary key, a title, finding the index matching a PrimaryKeySchemaValue, and a select query
 * whose presence isExistsSelectQuery reports. Filter keeps one as the list it belongs to.
 */
package lannovo.client.value;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.util.FatalException;

public interface MtFilterList
{
  public int count()
    throws FatalException;

  public Filter get(int iRelative)
    throws FatalException;

  public Filter getPrevious(Filter filter)
    throws FatalException;

  public Filter getNext(Filter filter)
    throws FatalException;

  public Filter getFirst()
    throws FatalException;

  public Filter getLast()
    throws FatalException;

  public MtPrimaryKey getPrimaryKey()
    throws FatalException;

  public Filter getListFilter()
    throws FatalException;

  public String getTitle()
    throws FatalException;

  public int indexOfMatchedPrimaryKeySchemaValue(PrimaryKeySchemaValue valId)
    throws FatalException;

  public boolean isExistsSelectQuery()
    throws FatalException;

  public MtSelectQuery getSelectQuery()
    throws FatalException;
}
