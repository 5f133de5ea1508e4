/*
 * Holds a SELECT query as a serializable value: columns to extract, optional id, sort and
 * descending-sort column lists, an optional dataset, a row criteria and an aggregate criteria,
 * plus the target dbms and database, a title and display flags. The constructor rejects missing
 * required parts and turns empty optional parts into null. As a result every isXxxExisting test
 * means present and non-empty, and each guarded getter throws when it is called without that test
 * first. checkIntegrity walks all nested parts, isAgregate combines the conditions that call for
 * grouping, and equals and hashCode cover every field.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.HashSet;

import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpSelectQuery implements Serializable
{
  /**
   * Constructor
   * @param lstColumnToExtract required
   * @param lstColumnId null if none
   * @param lstColumnToSortBy null if no columnToSortBy
   * @param lstColumnToSortByDesc null if asc
   * @param dataset null if none
   * @param criteria null if none
   * @param dbms required
   * @param database required
   * @param title required
   * @param bCardForm required
   * @param maxRecordsToExtract -1 if none
   * @throws FatalException
   */
  public MpSelectQuery(ConstList lstColumnToExtract,
                       ConstList lstColumnId,
                       ConstList lstColumnToSortBy, 
                       ConstList lstColumnToSortByDesc, 
                       MpSelectDataset dataset,
                       MpCriteria criteria,
                       MpCriteria agregateCriteria,                               
                       String dbms, 
                       String database,
                       String title,
                       boolean bCardForm,
                       int maxRecordsToExtract,
                       boolean bDistinctRequired) throws FatalException
  {
    // The four required arguments are checked before any field is assigned, and the FatalException
    // names the first one found null.
    if (lstColumnToExtract == null)
    {
      throw new FatalException(this, "lstColumnToExtract is required");
    }
    if (title == null)
    {
      throw new FatalException(this, "title is required");
    }
    if (dbms == null)
    {
      throw new FatalException(this, "dbms is required");
    }
    if (database == null)
    {
      throw new FatalException(this, "database is required");
    }
    // make sure there is no null-empty
    if (dataset != null && dataset.isEmpty())
    {
      // Folding an empty dataset to null makes isDatasetExisting return false and getDataset
      // throw, exactly as if null had been passed.
      dataset = null;
    }
    // The same folding for both criteria means a query built with an empty criteria and one built
    // with null hold identical fields, so they compare equal and hash alike.
    if (criteria != null && criteria.isEmpty())
    {
      criteria = null;
    }
    if (agregateCriteria != null && agregateCriteria.isEmpty())
    {
      agregateCriteria = null;
    }
    // Empty id or sort lists become null, which isPartOfPk and isToSortDesc treat as holding no
    // column, and which makes getColumnToSortByList refuse.
    if (lstColumnId != null && lstColumnId.isEmpty())
    {
      lstColumnId = null;
    }
    if (lstColumnToSortBy != null && lstColumnToSortBy.isEmpty())
    {
      lstColumnToSortBy = null;
    }
    if (lstColumnToSortByDesc != null && lstColumnToSortByDesc.isEmpty())
    {
      lstColumnToSortByDesc = null;
    }
    // ok
    this.lstColumnToExtract = lstColumnToExtract;
    this.lstColumnId = lstColumnId;
    this.lstColumnToSortBy = lstColumnToSortBy;
    this.lstColumnToSortByDesc = lstColumnToSortByDesc;
    this.dataset = dataset;
    this.criteria = criteria;
    this.agregateCriteria = agregateCriteria;
    this.dbms = dbms;
    this.database = database;
    this.title = title;
    this.bCardForm = bCardForm;
    // The limit is stored as given; only -1 marks no limit, so 0 or any other value makes
    // isMaxRecordsToExtractExisting return true.
    this.maxRecordsToExtract = maxRecordsToExtract;
    this.bDistinctRequired = bDistinctRequired;
  }
  /**
   * Validates every nested part, giving each one a fresh empty HashSet as its visit path, so visit
   * tracking never spans two parts; the first FatalException stops the walk. Every list element is
   * cast to MpSelectColumn, so a list holding another type fails with ClassCastException.
   */
  public void checkIntegrity() throws FatalException
  {
    if (dataset != null)
    {
      dataset.checkIntegrity(new HashSet<>());
    }
    if (criteria != null)
    {
      criteria.checkIntegrity(new HashSet<>());
    }
    if (agregateCriteria != null)
    {
      agregateCriteria.checkIntegrity(new HashSet<>());
    }
    // lstColumnToExtract cannot be null after the constructor, so this test only guards the loop.
    if (lstColumnToExtract != null)
    {
      for (int iCol = 0; iCol < lstColumnToExtract.size(); iCol++)
      {
        MpSelectColumn mpSelectColumn = (MpSelectColumn)lstColumnToExtract.get(iCol);
        mpSelectColumn.checkIntegrity(new HashSet<>());
      }
    }
    if (lstColumnId != null)
    {
      for (int iCol = 0; iCol < lstColumnId.size(); iCol++)
      {
        MpSelectColumn mpSelectColumn = (MpSelectColumn)lstColumnId.get(iCol);
        mpSelectColumn.checkIntegrity(new HashSet<>());
      }
    }
    if (lstColumnToSortBy != null)
    {
      for (int iCol = 0; iCol < lstColumnToSortBy.size(); iCol++)
      {
        MpSelectColumn mpSelectColumn = (MpSelectColumn)lstColumnToSortBy.get(iCol);
        mpSelectColumn.checkIntegrity(new HashSet<>());
      }
    }
    if (lstColumnToSortByDesc != null)
    {
      for (int iCol = 0; iCol < lstColumnToSortByDesc.size(); iCol++)
      {
        MpSelectColumn mpSelectColumn =
          (MpSelectColumn)lstColumnToSortByDesc.get(iCol);
        mpSelectColumn.checkIntegrity(new HashSet<>());
      }
    }
  }
  /**
   * Get the column to extract list
   * @return the column to extract list
   * @throws FatalException
   */
  public ConstList getColumnToExtractList() throws FatalException
  {
    return lstColumnToExtract;
  }
  /**
   * Tell whether the column to sort by list does exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isColumnToSortByListExisting() throws FatalException
  {
    return lstColumnToSortBy != null;
  }
  /**
   * Get the column to sort by list
   * @return the column to sort by list
   * @throws FatalException
   */
  public ConstList getColumnToSortByList() throws FatalException
  {
    // Sorting is optional; callers must test isColumnToSortByListExisting first, otherwise a
    // FatalException is thrown instead of null being returned.
    if (!isColumnToSortByListExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isColumnToSortByListExisting() before");
    }
    return lstColumnToSortBy;
  }
  /**
   * Tell whether the column has to be sort desc
   * @param column
   * @return true if sort desc
   * @throws FatalException
   */
  public boolean isToSortDesc(MpSelectColumn column) throws FatalException
  {
    // Descending order is decided only by membership in the separate desc list, so a column listed
    // in lstColumnToSortBy but not in the desc list sorts ascending.
    return lstColumnToSortByDesc != null && lstColumnToSortByDesc.contains(column);
  }
  /**
   * Tell whether the column is part of the id columns
   * @param column
   * @return true if part of pk
   * @throws FatalException
   */
  public boolean isPartOfPk(MpSelectColumn column) throws FatalException
  {
    // The same membership test is made against the id list; with no id list every column answers
    // false.
    return lstColumnId != null && lstColumnId.contains(column);
  }
  /**
   * Tell whether the dataset does exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isDatasetExisting() throws FatalException
  {
    return dataset != null;
  }
  /**
   * Get the dataset
   * @return the dataset
   * @throws FatalException
   */
  public MpSelectDataset getDataset() throws FatalException
  {
    if (!isDatasetExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isDatasetExisting() before");
    }
    return dataset;
  }
  /**
   * Tell whether the criteria does exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isCriteriaExisting() throws FatalException
  {
    return criteria != null;
  }
  /**
   * Get the criteria
   * @return the criteria
   * @throws FatalException
   */
  public MpCriteria getCriteria() throws FatalException
  {
    if (!isCriteriaExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isCriteriaExisting() before");
    }
    return criteria;
  }
  /**
   * Tell whether the agregateCriteria does exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isAgregateCriteriaExisting() throws FatalException
  {
    return agregateCriteria != null;
  }
  /**
   * Get the AgregateCriteria
   * @return the AgregateCriteria
   * @throws FatalException
   */
  public MpCriteria getAgregateCriteria() throws FatalException
  {
    if (!isAgregateCriteriaExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isAgregateCriteriaExisting() before");
    }
    return agregateCriteria;
  }
  /**
   * Get the DBMS
   * @return the dbms
   * @throws FatalException
   */
  public String getDbms() throws FatalException
  {
    return dbms;
  }
  /**
   * Get the database
   * @return the database
   * @throws FatalException
   */
  public String getDatabase() throws FatalException
  {
    return database;
  }
  /**
   * Get the title
   * @return the title
   * @throws FatalException
   */
  public String getTitle() throws FatalException
  {
    return title;
  }
  /**
   * Tell whether we ask for a form for card
   * @return true if asking for a card
   * @throws FatalException
   */
  public boolean isCardForm() throws FatalException
  {
    return bCardForm;
  }
  /**
   * Tell whether we ask for a DISTINCT result
   * @return true if asking for a DISTINCT result
   * @throws FatalException
   */
  public boolean isDistinctRequired() throws FatalException
  {
    return bDistinctRequired;
  }
  /**
   * Tell whether there are some agregate column or not
   * @return true if there is
   * @throws FatalException
   */
  public boolean isAgregate() throws FatalException
  {
    // DISTINCT counts as aggregation here, so a query with bDistinctRequired true reports
    // isAgregate even with plain columns and no having criteria.
    return bDistinctRequired || containsAgregateColumn() || isAgregateCriteriaExisting();
  }
  /**
   * Scans the extract list and then the sort-by list, returning on the first column whose
   * containsAgregate is true. The id and desc lists are not scanned, so an aggregate column held
   * only there is not seen.
   */
  public boolean containsAgregateColumn() throws FatalException
  {
    if (lstColumnToExtract != null)
    {
      for (int iCol = 0; iCol < lstColumnToExtract.size(); iCol++)
      {
        MpSelectColumn mpSelectColumn = (MpSelectColumn)lstColumnToExtract.get(iCol);
        if (mpSelectColumn.containsAgregate())
        {
          return true;
        }
      }
    }
    if (lstColumnToSortBy != null)
    {
      for (int iCol = 0; iCol < lstColumnToSortBy.size(); iCol++)
      {
        MpSelectColumn mpSelectColumn = (MpSelectColumn)lstColumnToSortBy.get(iCol);
        if (mpSelectColumn.containsAgregate())
        {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Tell whether the maxRecords to extract does exist
   * @return true if existing
   * @throws FatalException
   */
  public boolean isMaxRecordsToExtractExisting() throws FatalException
  {
    // -1 is the sentinel for no limit set by the constructor's caller.
    return maxRecordsToExtract != -1;
  }
  /**
   * Get maxRecords to extract
   * @return maxRecords to extract
   * @throws FatalException
   */
  public int getMaxRecordsToExtract() throws FatalException
  {
    if (!isMaxRecordsToExtractExisting())
    {
      throw new FatalException(this,
                               "Method disabled, please check isMaxRecordsToExtractExisting() before");
    }
    return maxRecordsToExtract;
  }
  
  /*
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Builds a readable SQL-like summary: a CARD prefix for card form, then select, from, where,
    // having and orderby sections for the parts present. The desc list follows on the orderby
    // line, while id columns, dbms, database and the row limit are left out.
    StringBuffer sb = new StringBuffer();
    if (bCardForm)
    {
      sb.append("CARD");
    }
    sb.append("SelectQuery:");
    if (bDistinctRequired)
    {
      sb.append(" DISTINCT");
    }
    if (title != null)
    {
      sb.append(" '" + title + "'");
    }
    if  (lstColumnToExtract != null)
    {
      sb.append("\n  select " + lstColumnToExtract);
    }
    if  (dataset != null)
    {
      sb.append("\n  from " + dataset);
    }
    if (criteria != null)
    {
      sb.append("\n  where " + criteria);
    }
    if (agregateCriteria != null)
    {
      sb.append("\n  having " + agregateCriteria);
    }
    if (lstColumnToSortBy != null)
    {
      sb.append("\n  orderby " + lstColumnToSortBy);
    }
    if (lstColumnToSortByDesc != null)
    {
      sb.append(" DESC " + lstColumnToSortByDesc);
    }
    return sb.toString();
  }
  /*
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Starts from the negated hash of the class name and adds each present field's hash times its
    // own factor, plus constants for true flags; int overflow simply wraps.
    int hash = this.getClass().toString().hashCode() * -1;
    if (lstColumnToExtract != null)
    {
      hash += lstColumnToExtract.hashCode() * 3;
    }
    if (lstColumnId != null)
    {
      hash += lstColumnId.hashCode() * 47;
    }
    if (lstColumnToSortBy != null)
    {
      hash += lstColumnToSortBy.hashCode() * 5;
    }
    if (lstColumnToSortByDesc != null)
    {
      hash += lstColumnToSortByDesc.hashCode() * 43;
    }
    if (dataset != null)
    {
      hash += dataset.hashCode() * 7;
    }
    if (criteria != null)
    {
      hash += criteria.hashCode() * 11;
    }
    if (agregateCriteria != null)
    {
      hash += agregateCriteria.hashCode() * 13;
    }
    if (dbms != null)
    {
      hash += dbms.hashCode() * 17;
    }
    if (database != null)
    {
      hash += database.hashCode() * 19;
    }
    if (title != null)
    {
      hash += title.hashCode() * 23;
    }
    if (bCardForm)
    {
      hash += 31;
    }
    if (bDistinctRequired )
    {
      hash += 41;
    }
    if (maxRecordsToExtract != -1)
    {
      // The limit is weighted directly, so a limit of 100 adds 3700, while -1 adds nothing.
      hash += maxRecordsToExtract * 37;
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
    if (!(obj instanceof MpSelectQuery))
    {
      return false;
    }
    // Fields are compared in declaration order through MelbaToolkit.notEquals, returning false on
    // the first difference; lists are compared as whole objects.
    MpSelectQuery otherObj = (MpSelectQuery)obj;
    if (MelbaToolkit.notEquals(lstColumnToExtract, otherObj.lstColumnToExtract))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(lstColumnId, otherObj.lstColumnId))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(lstColumnToSortBy, otherObj.lstColumnToSortBy))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(lstColumnToSortByDesc, otherObj.lstColumnToSortByDesc))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(dataset, otherObj.dataset))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(criteria, otherObj.criteria))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(agregateCriteria, otherObj.agregateCriteria))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(dbms, otherObj.dbms))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(database, otherObj.database))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(title, otherObj.title))
    {
      return false;
    }
    // Flags and the row limit are primitives and compare directly, so -1 on both sides counts as
    // equal.
    if (bCardForm != otherObj.bCardForm)
    {
      return false;
    }
    if (bDistinctRequired != otherObj.bDistinctRequired)
    {
      return false;
    }
    if (maxRecordsToExtract != otherObj.maxRecordsToExtract)
    {
      return false;
    }
    return true;
  }
//
// ============ PRIVATE ============
//
  private ConstList lstColumnToExtract;
  /**
   * The optional lists are null rather than empty after construction.
   */
  private ConstList lstColumnId;
  private ConstList lstColumnToSortBy;
  private ConstList lstColumnToSortByDesc;
  /**
   * The optional parts are null when absent or empty.
   */
  private MpSelectDataset dataset;
  private MpCriteria criteria;
  private MpCriteria agregateCriteria;
  private String dbms;
  private String database;
  private String title;
  private boolean bCardForm;
  private boolean bDistinctRequired;
  /**
   * -1 means no row limit.
   */
  private int maxRecordsToExtract;
}
