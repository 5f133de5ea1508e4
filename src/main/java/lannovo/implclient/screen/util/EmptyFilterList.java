/*
 * Acts as a filter list that holds no entries. Every lookup answers with zero, null or -1, and the
 * accessors that need real data throw FatalException. The only thing a caller can supply is the
 * primary key, which is returned exactly as it was given.
 */
package lannovo.implclient.screen.util;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.util.FatalException;

public class EmptyFilterList implements MtFilterList {

  public EmptyFilterList () throws FatalException {
    this (null);
  }
  public EmptyFilterList (MtPrimaryKey primaryKeyTuple) throws FatalException {
    this.primaryKeyTuple = primaryKeyTuple;
  }

  // FilterList
  public int count () throws FatalException {
    return 0;
  }

  /**
   * No index can ever be valid because count() is 0, so this always throws and reports both the
   * index and the count.
   */
  public Filter get (int index) throws FatalException {
    throw new FatalException (this, "index wrong! " + index + " with count()=" + count());
  }

  public Filter getPrevious (Filter filter) throws FatalException {
    return null;
  }

  public Filter getNext (Filter filter) throws FatalException {
    return null;
  }

  public Filter getFirst () throws FatalException {
    return null;
  }

  public Filter getLast () throws FatalException {
    return null;
  }

  /**
   * This throws when the list was built with the no-argument constructor, because that constructor
   * passes null for the key.
   */
  public MtPrimaryKey getPrimaryKey () throws FatalException {
    if (primaryKeyTuple == null) {
      throw new FatalException (this, "getPrimaryKey() is disabled because primaryKeyTuple is null");
    }
    return primaryKeyTuple;
  }

  public Filter getListFilter () throws FatalException {
    return null;
  }
  public String getTitle () throws FatalException {
    return "-nothing-";
  }
  /**
   * The null check runs first, so a null argument throws instead of returning -1.
   */
  public int indexOfMatchedPrimaryKeySchemaValue (PrimaryKeySchemaValue valId) throws FatalException {
    if (valId == null) {
      throw new FatalException (this, "cannot search valId: valId is null!");
    }
    return -1;
  }

  public boolean isExistsSelectQuery () throws FatalException {
    return false;
  }

  /**
   * This always throws; isExistsSelectQuery returns false, so callers that check it first never
   * reach this method.
   */
  public MtSelectQuery getSelectQuery () throws FatalException {
    throw new FatalException (this, "query is null, please check isExistsSelectQuery() before");
  }

  private MtPrimaryKey primaryKeyTuple;
}
