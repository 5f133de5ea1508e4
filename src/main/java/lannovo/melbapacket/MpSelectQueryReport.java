/*
 * Carries the outcome of one select query: the query id, title and description kept by
 * MpQueryReport, and a String[row][column] result grid with its column count. The constructor
 * checks the count against the first row. The grid can be handed off with takeSelectQueryResult
 * and put back with restoreSelectQueryResult, and the row and column count getters work only while
 * a grid is held.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;

/**
 * The job of this class component is to give a report on the result
 * of the select query
 */
public class MpSelectQueryReport extends MpQueryReport implements Serializable
{
  /**
   * Constructor
   * @param queryId the id of the query
   * @param title the title of the query
   * @param description the description
   * @param resultSelectQuery the array [row][column] of the select result
   * @param columnCount explicitely specify the columnCount in case of rowCount==0
   * where we can't derive it from the resultSelectQuery[0] (error msg)
   * @throws FatalException
   */
  public MpSelectQueryReport(int hashCodeQuery,
                             String dbOkMsg,
                             String dbErrorMsg,
                             String[][] resultSelectQuery,
                             int columnCount) throws FatalException
  {
    super(hashCodeQuery, dbOkMsg, dbErrorMsg);
    this.resultSelectQuery = resultSelectQuery;
    this.columnCount = columnCount;
    // A null result counts as zero rows, so no check is made and columnCount is kept as given,
    // which is why the caller must pass it explicitly.
    int rowCount = (resultSelectQuery == null)?0:resultSelectQuery.length;
    // Only row 0 is checked: for example, 3 rows of 4 cells with columnCount 5 throws, but later
    // rows of other lengths pass.
    if (rowCount > 0 &&
        resultSelectQuery[0].length != columnCount)
    {
      throw new FatalException(this, "ColumnCount '" + columnCount + 
        "' doesn't match to the resultSelectQuery[0].length '" + resultSelectQuery[0].length + "'");
    }
  }
  /**
   * This method takes out the resultSelectQuery from the object
   * @return the result taken out
   * @throws FatalException
   */
  public String[][] takeSelectQueryResult() throws FatalException
  {
    if (!isSelectQueryResultExisting())
    {
      throw new FatalException(this, "Method disabled, please check isSelectQueryResultExisting() before");
    }
    // The field is cleared after reading, so this object no longer holds the grid;
    // isSelectQueryResultExisting turns false and the count getters throw until a restore.
    String[][] record = resultSelectQuery;
    resultSelectQuery = null;
    return record;
  }
  /**
   * This method restores a resultSelectQuery into the object
   * @param resultSelectQuery
   * @throws FatalException
   */
  public void restoreSelectQueryResult(String[][] resultSelectQuery) throws FatalException
  {
    // Restoring refuses to overwrite a grid that is still held; restoring null leaves the object
    // empty.
    if (isSelectQueryResultExisting())
    {
      throw new FatalException(this, "Method disabled, please check (isSelectQueryResultExisting() == false) before");
    }
    this.resultSelectQuery = resultSelectQuery;
  }
  /**
   * Tells whether there is a non null resultSelectQuery
   * @return true if is a non null resultSelectQuery [can be prior taken out]
   * @throws FatalException
   */
  public boolean isSelectQueryResultExisting() throws FatalException
  {
    return resultSelectQuery != null;
  }
  /**
   * Get the result of the query
   * @return the result in a array [row][column]
   * @throws FatalException
   */
  public String[][] getSelectQueryResult() throws FatalException
  {
    if (!isSelectQueryResultExisting())
    {
      throw new FatalException(this, "Method disabled, please check isSelectQueryResultExisting() before");
    }
    return resultSelectQuery;
  }
  /**
   * Get the row count of the query result
   * @return the row count
   * @throws FatalException
   */
  public int getRowCount() throws FatalException
  {
    if (!isSelectQueryResultExisting())
    {
      throw new FatalException(this, "Method disabled, please check isSelectQueryResultExisting() before");
    }
    return resultSelectQuery.length;
  }
  /**
   * Get the column count of the query result
   * @return the column count
   * @throws FatalException
   */
  public int getColumnCount() throws FatalException
  {
    // columnCount is returned even when there are zero rows, which is the case the constructor
    // parameter exists for.
    if (!isSelectQueryResultExisting())
    {
      throw new FatalException(this, "Method disabled, please check isSelectQueryResultExisting() before");
    }
    return columnCount;
  }
  /*
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Delegates to MpQueryReport and writes the value to standard error on every call.
    int h = super.hashCode();
    System.err.println("! hashCode MpSelectQueryReport! " + h);
    return h;
  }
  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (!(obj instanceof MpSelectQueryReport))
    {
      return false;
    }
    MpSelectQueryReport otherObj = (MpSelectQueryReport)obj;
    // Only the fields of MpQueryReport decide equality; the grid and columnCount are not compared.
    if (!super.equals(otherObj))
    {
      return false;
    }
    return true;
  }
//
// ==================== PRIVATE ====================
//
  private int columnCount = -1;
  private String[][] resultSelectQuery;
}
