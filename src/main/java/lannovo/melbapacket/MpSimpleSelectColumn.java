/*
 * Describes one select column built from a single source: a named column of a dataset, a
 * predefined column number, or a free manual expression, optionally wrapped in a unary function
 * number. Each constructor sets only its own source and leaves the others at null or -1. The
 * isXxxExisting tests tell callers which kind they have before they call the guarded getters.
 * containsAgregate reports whether the column aggregates, and MpSelectQuery.containsAgregateColumn
 * reads it.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.Set;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpSimpleSelectColumn extends MpSelectColumn implements Serializable
{
  public MpSimpleSelectColumn(int columnType,
                              String alias,
                              MpSelectDataset dataset,
                              String schemaColumn,
                              int unaryFunction) throws FatalException
    {
    super(columnType, alias);
    // -1 means no unary function and skips validation; any other value goes through
    // checkUnaryFunction, which can throw before the fields below are set.
    if (unaryFunction != -1)
    {
      MpSelectColumn.checkUnaryFunction(unaryFunction);
    }
    this.unaryFunction = unaryFunction;
    // dataset is not checked, so a schema column may carry a null dataset, which getDataset then
    // returns.
    this.dataset = dataset;
    this.schemaColumn = schemaColumn;
  }

  public MpSimpleSelectColumn(int predefinedColumn,
                              String alias,
                              int unaryFunction) throws FatalException
  {
    // The column type is not passed in but is derived from the predefined column and the unary
    // function together, before the function is validated here.
    super(MpSelectColumn.columnTypeOfPredefinedColumn(predefinedColumn,
                                                      unaryFunction),
                                             alias);
    if (unaryFunction != -1)
    {
      MpSelectColumn.checkUnaryFunction(unaryFunction);
    }
    this.unaryFunction = unaryFunction;
    this.predefinedColumn = predefinedColumn;
  }

  public MpSimpleSelectColumn(int columnType,
                              String alias,
                              String manualExpression,
                              boolean bManualAgregate,
                              int unaryFunction) throws FatalException
  {
    // A manual expression carries its own aggregate flag, because the expression text is never
    // inspected.
    super(columnType, alias);
    if (unaryFunction != -1)
    {
      MpSelectColumn.checkUnaryFunction(unaryFunction);
    }
    this.unaryFunction = unaryFunction;
    this.manualExpression = manualExpression;
    this.bManualAgregate = bManualAgregate;
  }

  /**
   * Receives the visit path that MpSelectQuery creates fresh for each column; nothing is checked
   * here, not even the dataset.
   */
  public void checkIntegrity(Set visitPath) throws FatalException
  {
    // nothing to check
  }
  public boolean containsAgregate() throws FatalException
  {
    // Returns true when the manual flag is set or the unary function is an aggregate one; with no
    // function the call is still made, with -1.
    return bManualAgregate || MpSelectColumn.isAgregateFunction(unaryFunction);
  }
  /**
   * tells whether the unary function of the column do exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isUnaryFunctionExisting() throws FatalException
  {
    return unaryFunction != -1;
  }
  /**
   * Get the unary function
   * @return the unary function
   * @throws FatalException
   */
  public int getUnaryFunction() throws FatalException
  {
    if (!isUnaryFunctionExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isUnaryFunctionExisting() before");
    }
    return unaryFunction;
  }
  /**
   * Tells whether the schemaColumn do exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isSchemaColumnExisting() throws FatalException
  {
    return schemaColumn != null;
  }
  /**
   * Get the schemaColumn
   * @return the schemaColumn
   * @throws FatalException
   */
  public String getSchemaColumn() throws FatalException
  {
    if (!isSchemaColumnExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isSchemaColumnExisting() before");
    }
    return schemaColumn;
  }
  /**
   * Get the reference dataset
   * @return the dataset
   * @throws FatalException
   */
  public MpSelectDataset getDataset() throws FatalException
  {
    // Guarded by the schema column test rather than a dataset test, because both come from the
    // same constructor; it can still return null.
    if (!isSchemaColumnExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isSchemaColumnExisting() before");
    }
    return dataset;
  }

  /**
   * Tells whether the predefinedColumn do exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isPredefinedColumnExisting() throws FatalException
  {
    return predefinedColumn != -1;
  }
  /**
   * Get the predefinedColumn
   * @return the predefinedColumn
   * @throws FatalException
   */
  public int getPredefinedColumn() throws FatalException
  {
    if (!isPredefinedColumnExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isPredefinedColumnExisting() before");
    }
    return predefinedColumn;
  }
  /**
   * Tells whether the manualExpression does exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isManualExpressionExisting() throws FatalException
  {
    return manualExpression != null;
  }
  /**
   * Get the manualExpression
   * @return the manualExpression
   * @throws FatalException
   */
  public String getManualExpression() throws FatalException
  {
    if (!isManualExpressionExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isManualExpressionExisting() before");
    }
    return manualExpression;
  }
  /**
   * Tells whether the manual expression is an agregate column
   * @return true if agregate
   * @throws FatalException
   */
  public boolean isManualAgregate() throws FatalException
  {
    // The flag is only meaningful for manual expressions, so it is guarded like
    // getManualExpression.
    if (!isManualExpressionExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isManualExpressionExisting() before");
    }
    return bManualAgregate;
  }

  /*
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    if (unaryFunction != -1)
    {
      sb.append(" fct=" + unaryFunction);
    }
    if (dataset != null)
    {
      sb.append("(" + dataset + ")");
    }
    if (schemaColumn != null)
    {
      sb.append("." + schemaColumn);
    }
    if (predefinedColumn != -1)
    {
      sb.append(" predef=" + predefinedColumn);
    }
    if (manualExpression != null)
    {
      sb.append(" " + manualExpression);
    }
    if (bManualAgregate)
    {
      sb.append(" (AGREG)");
    }
    // Appends the MpSelectColumn description after this class's own fields when it is not null.
    if (super.toString() != null)
    {
      sb.append(super.toString());
    }
    return sb.toString();
  }
  /*
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Starts from the negated parent hash and adds weighted values for the present fields; for
    // example, unary function 2 adds 14 and a set manual flag adds 13.
    int hash = super.hashCode() * -1;
    if (unaryFunction != -1)
    {
      hash += unaryFunction*7;
    }
    if (dataset != null)
    {
      hash += dataset.hashCode()*3;
    }
    if (schemaColumn != null)
    {
      hash += schemaColumn.hashCode()*5;
    }
    if (predefinedColumn != -1)
    {
      hash += predefinedColumn*11;
    }
    if (manualExpression != null)
    {
      hash += manualExpression.hashCode()*21;
    }
    if (bManualAgregate)
    {
      hash += 13;
    }
    return hash;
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
    if (!(obj instanceof MpSimpleSelectColumn))
    {
      return false;
    }
    MpSimpleSelectColumn otherObj = (MpSimpleSelectColumn)obj;
    // Parent fields are compared first, then each source field, so two columns of different kinds
    // differ in their null or -1 fields.
    if (!super.equals(otherObj))
    {
      return false;
    }
    if (unaryFunction != otherObj.unaryFunction)
    {
      return false;
    }
    if (MelbaToolkit.notEquals(dataset, otherObj.dataset))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(schemaColumn, otherObj.schemaColumn))
    {
      return false;
    }
    if (predefinedColumn != otherObj.predefinedColumn)
    {
      return false;
    }
    if (MelbaToolkit.notEquals(manualExpression, otherObj.manualExpression))
    {
      return false;
    }
    if (bManualAgregate != otherObj.bManualAgregate)
    {
      return false;
    }
    return true;
  }
  //
  // =========== PRIVATE ===========
  //
  // -1 when no unary function is set
  private int unaryFunction = -1;
  /**
   * Set only by the first constructor, together with schemaColumn.
   */
  private MpSelectDataset dataset;
  private String schemaColumn;
  // -1 when no predefined column is set
  private int predefinedColumn = -1;
  /**
   * Set only by the third constructor, together with bManualAgregate.
   */
  private String manualExpression;
  private boolean bManualAgregate = false;
}
