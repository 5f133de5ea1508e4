/*
 * Holds one SQL statement through two states. In the writable state, text is appended to a buffer
 * and binary streams are queued. In the readable state, the finished text can be read or turned
 * into a JDBC PreparedStatement. The state depends only on whether jdbcSql is null; endOfWrite
 * moves from writing to reading, and nothing moves back. Each public method checks the state first
 * and throws FatalException when called in the wrong one.
 */
package lannovo.server.dbquery;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import lannovo.util.FatalException;

/**
 * Query converted for DBMS
 * <p>
 *
 * This "ConvertedQuery" is for SQL use.
 * @see ConvertedQuery
 */
public class SqlConvertedQuery implements ConvertedQuery {
  /**
   * Null while writable. It is set once, by endOfWrite or by the readable constructor, and its
   * non-null value marks the readable state.
   */
  private String jdbcSql;
  /**
   * Used only while writable; endOfWrite drops it after copying its text.
   */
  private StringBuffer prepareJdbcSql;
  /**
   * Stays null until the first binary stream is added, and that null is what lets the query be
   * rendered as plain text.
   */
  private List lstIndependentJdbcValues;
  public SqlConvertedQuery(String jdbcSql, boolean readableState)
    throws FatalException
  {
    // With readableState true the text is final at once. With false it becomes the start of the
    // buffer, and more SQL may be appended.
    if (readableState) {
      this.jdbcSql = jdbcSql;
    }
    else {
      this.prepareJdbcSql = new StringBuffer();
      this.prepareJdbcSql.append(jdbcSql);
    }
  }
  public SqlConvertedQuery()
    throws FatalException
  {
    this.prepareJdbcSql = new StringBuffer();
  }

  // -----
  // Write state
  // -----
  public void appendJdbcSql(String sql)
    throws FatalException
  {
    checkWritable();

    this.prepareJdbcSql.append(sql);
  }

  public void addBinaryStream(InputStream is, int length)
    throws FatalException
  {
    checkWritable();

    if (this.lstIndependentJdbcValues == null) {
      this.lstIndependentJdbcValues = new ArrayList();
    }
    // Each value receives the list size before insertion as its index, so streams are numbered 0,
    // 1, 2 in the order they were added.
    this.lstIndependentJdbcValues.add(new BinaryStreamJdbcValue(this.lstIndependentJdbcValues.size(), is, length));
  }

  public void endOfWrite()
    throws FatalException
  {
    checkWritable();

    this.jdbcSql = this.prepareJdbcSql.toString();
    this.prepareJdbcSql = null;
  }

  // -----
  // Read state
  // -----

  public boolean convertableToDbmsString()
    throws FatalException
  {
    checkReadable();

    // A query holding binary streams can only be run through createJdbcPreparedStatement.
    return this.lstIndependentJdbcValues == null;
  }

  public String toDbmsString()
    throws FatalException
  {
    checkReadable();

    if (!convertableToDbmsString()) {
      throw new FatalException(this, "Method disabled, please check convertableToDbmsString() before");
    }

    return this.jdbcSql;
  }

  public PreparedStatement createJdbcPreparedStatement(Connection dbmsConnection)
    throws FatalException
  {
    checkReadable();

    PreparedStatement preparedStatement = null;
    try {
      // Queued values are applied in insertion order after the statement is prepared. Any failure,
      // including one thrown by a JDBC call, is rethrown as FatalException carrying the SQL text.
      preparedStatement = dbmsConnection.prepareStatement(this.jdbcSql);
      if (this.lstIndependentJdbcValues != null) {
        ListIterator itIndependentJdbcValues = this.lstIndependentJdbcValues.listIterator();
        while (itIndependentJdbcValues.hasNext()) {
          ((JdbcValue) itIndependentJdbcValues.next()).addJdbcValueTo(preparedStatement);
        }
      }
      return preparedStatement;
    }
    catch (Throwable thr) {
      if (preparedStatement != null) {
        try {
          preparedStatement.close();
        }
        catch (Throwable thrClose) {
          // the original error is reported below
        }
      }
      throw new FatalException(this, "Error when prepare statement, with: "+this.jdbcSql, thr);
    }
  }

  // -----
  // Used for error log
  // -----
  /**
   * Create a reduced description String to debug in error log.
   * <p>
   *
   * This description could not be big, so you could transmit
   * only first of X characters if it's necessary. <br>
   * For big request, if it's necessary, you can replace
   * parameters like binary value by a short tag, like '[binaryValue]'. <br>
   * Empty String is allowed. <br>
   */
  public String toLogDescription()
    throws FatalException
  {
    checkReadable();

    return this.jdbcSql;
  }

  /**
   * Could be used for debug
   * @see #toLogDescription
   */
  public String toString() {
    // Skips the state check, so it returns null while the query is still writable.
    return this.jdbcSql;
  }

  /**
   * Check state, must be readable
   */
  private void checkReadable()
    throws FatalException
  {
    if (this.jdbcSql == null) {
      throw new FatalException(this, "The ConvertedQuery state is writable, can not read here !");
    }
  }

  /**
   * Check state, must be writable
   */
  private void checkWritable()
    throws FatalException
  {
    if (this.jdbcSql != null) {
      throw new FatalException(this, "The ConvertedQuery state is readable, can not write here !");
    }
  }
}
