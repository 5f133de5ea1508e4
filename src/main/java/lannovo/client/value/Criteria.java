/*
 * Represents one search condition in one of five forms, each set up only by its static factory: a
 * manual expression with its columns, a schema value set, a single value with a compare code, a
 * list of values, or a combination of other Criteria. One shared instance stands for the empty
 * condition and is recognised by identity. toMpCriteria turns the filled form into an MpCriteria
 * packet for a given pair of MpSelectDataset, recursing into sub-criteria, and records the columns
 * involved. getListColumn returns those columns, computing and caching them on first use. Both
 * calls throw on the empty instance.
 */
package lannovo.client.value;

import java.util.ArrayList;

import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.melbapacket.MpCriteria;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class Criteria
  implements MtCriteriaProvider
{

  /**
   * Only manualCriteria and lstManualColumn are set; every element of clmns is later cast to
   * MtColumn, so each must be one.
   */
  public static Criteria createManualCriteria(String xCriteria, ConstList clmns)
    throws FatalException
  {
    Criteria crit = new Criteria();
    crit.manualCriteria = xCriteria;
    crit.lstManualColumn = clmns;
    return crit;
  }

  /**
   * Each SchemaValue later becomes its own sub-condition, and the packet joins them according to
   * modeOr.
   */
  public static Criteria createSchemaValueCriteria(SchemaValueSet values,
      boolean modeOr, boolean bCaseSensitive)
    throws FatalException
  {
    Criteria crit = new Criteria();
    crit.schemaValueSet = values;
    crit.bModeOr = modeOr;
    crit.bCaseSensitive = bCaseSensitive;
    return crit;
  }

  public static Criteria createValueCriteria(ValueSet values, boolean modeOr,
      boolean bCaseSensitive)
    throws FatalException
  {
    // Goes through the ValueSet's ConstList, so a one-element set also collapses to the
    // single-value form.
    return createValueCriteria(values.toConstList(), modeOr, bCaseSensitive);
  }

  /**
   * compare is passed unchanged to MpCriteria, while the list-based forms always use compare code
   * 1 for each element.
   */
  public static Criteria createValueCriteria(Value value, int compare,
      boolean bCaseSensitive)
    throws FatalException
  {
    Criteria crit = new Criteria();
    crit.value = value;
    crit.mpCriteriaCompare = compare;
    crit.bCaseSensitive = bCaseSensitive;
    return crit;
  }

  public static Criteria createValueCriteria(ConstList values,
      boolean modeOr, boolean bCaseSensitive)
    throws FatalException
  {
    // A single value becomes the single-value form with compare code 1, and modeOr is dropped
    // since there is nothing to join; for example a list holding only V gives a Criteria equal to
    // createValueCriteria(V, 1, bCaseSensitive).
    if (values.size() == 1)
    {
      return Criteria.createValueCriteria( (Value) values.get(0),
          MpCriteria.COMPARE_EQUALS, bCaseSensitive);
    }
    Criteria crit = new Criteria();
    crit.lstValue = values;
    crit.bModeOr = modeOr;
    crit.bCaseSensitive = bCaseSensitive;
    return crit;
  }

  public static Criteria createOverCriteria(ConstList subCriteria,
      boolean modeOr)
    throws FatalException
  {
    // Rejecting empty sub-criteria here means createMpCriteria can later call toMpCriteria on each
    // one without tripping checkNoEmpty.
    checkSubCriteriaList(subCriteria);
    Criteria crit = new Criteria();
    crit.lstSubCriteria = subCriteria;
    crit.bModeOr = modeOr;
    return crit;
  }

  public static Criteria createEmptyCriteria()
    throws FatalException
  {
    // Always the same shared instance, which isEmpty recognises by identity.
    return EMPTY_CRITERIA;
  }

  /**
   * Built with every variant field null, so it must never reach createMpCriteria or
   * createListColumn; checkNoEmpty guards both.
   */
  private static final Criteria EMPTY_CRITERIA = new Criteria();

  private String manualCriteria;
  private ConstList lstManualColumn;
  private Value value;
  /**
   * Left at 0 by every factory except the single-value one.
   */
  private int mpCriteriaCompare;
  private SchemaValueSet schemaValueSet;
  private ConstList lstValue;
  private ConstList lstSubCriteria;
  private boolean bModeOr;
  /**
   * Cache of the columns this condition uses, filled by getListColumn on its first call and
   * overwritten by every run of createMpCriteria.
   */
  private ConstList lstColumnGeneral;
  private boolean bCaseSensitive;

  private Criteria()
  {
  }

  public boolean isStuck()
    throws FatalException
  {
    return false;
  }

  public Criteria getCriteria()
    throws FatalException
  {
    return this;
  }

  public boolean isEmpty()
  {
    // Identity test only: a Criteria built by any factory is never empty, even when its lists hold
    // no elements.
    return (this == EMPTY_CRITERIA);
  }

  public MpCriteria toMpCriteria(MpSelectDataset ds)
    throws FatalException
  {
    checkNoEmpty();
    // dsNull is passed on as null to every column conversion.
    return createMpCriteria(ds, null);
  }

  public MpCriteria toMpCriteria(MpSelectDataset ds, MpSelectDataset dsNull)
    throws FatalException
  {
    checkNoEmpty();
    return createMpCriteria(ds, dsNull);
  }

  public ConstList getListColumn()
    throws FatalException
  {
    checkNoEmpty();
    // Column liées à cette criteria
    if (this.lstColumnGeneral == null)
    {
      // Because of the cache, a manual criteria returns lstManualColumn as given when this runs
      // before any conversion, but its deduplicated copy once toMpCriteria has run.
      lstColumnGeneral = createListColumn();
    }
    return lstColumnGeneral;
  }

  public boolean containsSchemaTable(String xSchemaTable)
    throws FatalException
  {
    return false;
  }

  public String toString()
  {
    // Each factory fills at most one variant field, so the order of these tests does not change
    // the result.
    if (this == EMPTY_CRITERIA)
    {
      return "EMPTY-Criteria";
    }
    else if (manualCriteria != null)
    {
      return "Criteria:" + manualCriteria;
    }
    else if (value != null)
    {
      return "Criteria:" + value;
    }
    else if (schemaValueSet != null)
    {
      return "Criteria:" + schemaValueSet;
    }
    else if (lstValue != null)
    {
      return "Criteria:" + lstValue;
    }
    else if (lstSubCriteria != null)
    {
      return "Criteria:" + lstSubCriteria;
    }
    else
    {
      return "Criteria error";
    }
  }

  public int hashCode()
  {
    // Starts from the negated hash of the class name and adds each set field's hash times a
    // distinct prime. The fields are exactly those that equals compares, so equal criteria hash
    // alike; the cache lstColumnGeneral is left out of both.
    int code = getClass().toString().hashCode() * -1;
    if (manualCriteria != null)
    {
      code += manualCriteria.hashCode() * 3;
    }
    if (lstManualColumn != null)
    {
      code += lstManualColumn.hashCode() * 5;
    }
    if (value != null)
    {
      code += value.hashCode() * 7;
    }
    if (mpCriteriaCompare != -1)
    {
      code += mpCriteriaCompare * 11;
    }
    if (bCaseSensitive)
    {
      code += 13;
    }
    if (schemaValueSet != null)
    {
      code += schemaValueSet.hashCode() * 17;
    }
    if (lstValue != null)
    {
      code += lstValue.hashCode() * 19;
    }
    if (lstSubCriteria != null)
    {
      code += lstSubCriteria.hashCode() * 23;
    }
    if (bModeOr)
    {
      code += 29;
    }
    return code;
  }

  public boolean equals(Object crit)
  {
    if (crit == this) return true;
    if (crit instanceof Criteria == false) return false;
    Criteria C = (Criteria) crit;

    // The empty instance equals only itself, which the identity test above already handles.
    if(this == Criteria.EMPTY_CRITERIA || C == Criteria.EMPTY_CRITERIA)
        return false;

    if ((MelbaToolkit.notEquals(this.manualCriteria, C.manualCriteria)))
      return false;
    if ((MelbaToolkit.notEquals(this.lstManualColumn, C.lstManualColumn)))
      return false;
    if (MelbaToolkit.notEquals(this.value, C.value))
      return false;
    if (this.mpCriteriaCompare != C.mpCriteriaCompare)
      return false;
    if (this.bCaseSensitive != C.bCaseSensitive)
      return false;
    if (MelbaToolkit.notEquals(this.schemaValueSet, C.schemaValueSet))
      return false;
    if (MelbaToolkit.notEquals(this.lstValue, C.lstValue))
      return false;
    if (MelbaToolkit.notEquals(this.lstSubCriteria, C.lstSubCriteria))
      return false;
    if (this.bModeOr != C.bModeOr)
      return false;
    return true;
  }

  //---------------------------------------------------------------------
  // private
  //---------------------------------------------------------------------

  private void checkNoEmpty()
    throws FatalException
  {
    if (isEmpty())
    {
      throw new FatalException(this, "Action disabled when isEmpty()");
    }
  }

  private MpCriteria createMpCriteria(MpSelectDataset ds, MpSelectDataset dsNull)
    throws FatalException
  {
    checkNoEmpty();
    // Criteria manuelle
    if (this.manualCriteria != null)
    {
      ArrayList<Object> lstMpSelectColumn = new ArrayList<Object> ();
      // Each manual column is converted on its own with both datasets. The packet gets them in
      // list order, duplicates included, while the cache keeps a deduplicated copy.
      for (int i = 0; i < this.lstManualColumn.size(); ++i)
      {
        MtColumn clm = (MtColumn) lstManualColumn.get(i);
        lstMpSelectColumn.add(clm.toSingleMpSelectColumn(ds, dsNull));
      }
      lstColumnGeneral = lstManualColumn.removeDoublons();
      return MpCriteria.createManualCriteria(this.manualCriteria,
          ConstList.createConfidence(lstMpSelectColumn));
    }

    // SchemaValue = recherche avec valeurs uniquement
    else if (this.schemaValueSet != null)
    {
      ArrayList<MtColumn> lstMpSelectColumn = new ArrayList<MtColumn> ();
      ArrayList<MpCriteria> lstSubCriteria = new ArrayList<MpCriteria> ();
      for (int i = 0; i < schemaValueSet.size(); ++i)
      {
        SchemaValue val = schemaValueSet.getSchemaValue(i);
        // An undefined value is sent with a null value string, still using compare code 1.
        if (val.isUndefined())
        {
          lstSubCriteria.add(new MpCriteria(val.
              getSchemaColumn().toMpSelectColumn(ds, dsNull), null,
              MpCriteria.COMPARE_EQUALS, this.bCaseSensitive
                ));
        }
        else
        {
        lstSubCriteria.add(new MpCriteria(val.
            getSchemaColumn().toMpSelectColumn(ds, dsNull),
            val.toInternationalString(),
            MpCriteria.COMPARE_EQUALS, this.bCaseSensitive
            ));
        }
        // The cache records each schema column's default column, not the selected column; for
        // example two SchemaValues on the same schema column leave one cache entry after
        // removeDoublons.
        lstMpSelectColumn.add(val.getSchemaColumn().getDefaultColumn());
      }
      this.lstColumnGeneral = ConstList.createConfidence(lstMpSelectColumn).
          removeDoublons();
      return new MpCriteria(ConstList.createConfidence(lstSubCriteria),
          this.bModeOr);
    }

    // Value =  recherche avec une valeurs uniquement
    else if (this.value != null)
    {
      MtColumn clm = value.getColumn();
      // The cache becomes a one-element list holding the value's column.
      this.lstColumnGeneral = ConstList.createWithOneObject(clm);
      if (this.value.isUndefined())
      {
        // An undefined value sends a null value string but keeps the stored compare code.
        return new MpCriteria(clm.toSingleMpSelectColumn(ds, dsNull),
          null,
          this.mpCriteriaCompare, this.bCaseSensitive);
      }
      else
      {
        return new MpCriteria(clm.toSingleMpSelectColumn(ds, dsNull),
          this.value.toInternationalString(),
          this.mpCriteriaCompare, this.bCaseSensitive);
      }
    }


    // Value = recherche avec valeurs + column
    else if (this.lstValue != null)
    {
      ArrayList<MpCriteria> lstSubCriteria = new ArrayList<MpCriteria> ();
      ArrayList<MtColumn> lstMpSelectColumn = new ArrayList<MtColumn> ();
      for (int i = 0; i < this.lstValue.size(); ++i)
      {
        Value val = (Value) this.lstValue.get(i);
        if (val.isUndefined())
        {
          lstSubCriteria.add(new MpCriteria(val.getColumn().
                                        toSingleMpSelectColumn(ds, dsNull), null,
                                        MpCriteria.COMPARE_EQUALS, this.bCaseSensitive));
          }
        else
        {
        lstSubCriteria.add(new MpCriteria(val.getColumn().
                                      toSingleMpSelectColumn(ds, dsNull),
                                      val.toInternationalString(),
                                      MpCriteria.COMPARE_EQUALS, this.bCaseSensitive));
        }

        // Columns are collected in value order, and duplicates are removed only after the loop.
        lstMpSelectColumn.add(val.getColumn());
      }
      this.lstColumnGeneral = ConstList.createConfidence(lstMpSelectColumn).
          removeDoublons();
      return new MpCriteria(ConstList.createConfidence(lstSubCriteria),
          this.bModeOr);
    }

    // Aggrégation d'autres critères
    else if (this.lstSubCriteria != null)
    {
      ArrayList<MpCriteria> lstSubMpCriteria = new ArrayList<MpCriteria> ();
      ArrayList<Object> lstMpSelectColumn = new ArrayList<Object> ();
      for (int i = 0; i < this.lstSubCriteria.size(); ++i)
      {
        // Each sub-criteria is converted with the same datasets. Converting first means its
        // getListColumn then reads the cache that this conversion has just filled.
        Criteria subCriteria = (Criteria) this.lstSubCriteria.get(i);
        lstSubMpCriteria.add(subCriteria.toMpCriteria(ds, dsNull));
        subCriteria.getListColumn().copyElementsTo(lstMpSelectColumn);
      }
      // Columns from all sub-criteria are merged in order, and then duplicates across them are
      // removed.
      this.lstColumnGeneral = ConstList.createConfidence(lstMpSelectColumn).
          removeDoublons();
      return new MpCriteria(ConstList.createConfidence(lstSubMpCriteria),
          this.bModeOr);
    }

    // Reached only when no variant field is set, for example a manual criteria created with a null
    // expression.
    throw new FatalException(this, "Impossible state");
  }

  private ConstList createListColumn()
    throws FatalException
  {
    checkNoEmpty();
    // Criteria manuelle
    if (this.manualCriteria != null)
    {
      // Returned as stored, without removing duplicates.
      return this.lstManualColumn;
    }

    // SchemaValue = recherche avec valeurs uniquement
    if (this.schemaValueSet != null)
    {
      ArrayList<MtColumn> lstMpSelectColumn = new ArrayList<MtColumn> ();
      for (int i = 0; i < schemaValueSet.size(); ++i)
      {
        SchemaValue val = schemaValueSet.getSchemaValue(i);
        lstMpSelectColumn.add(val.getSchemaColumn().getDefaultColumn());
      }
      return ConstList.createConfidence(lstMpSelectColumn).
          removeDoublons();
    }

    // Value =  recherche avec une valeurs uniquement
    else if (this.value != null)
    {
      return ConstList.createWithOneObject(value.getColumn());
    }

    // Value = recherche avec valeurs + column
    else if (this.lstValue != null)
    {
      ArrayList<MtColumn> lstMpSelectColumn = new ArrayList<MtColumn> ();
      for (int i = 0; i < this.lstValue.size(); ++i)
      {
        Value val = (Value) this.lstValue.get(i);
        lstMpSelectColumn.add(val.getColumn());
      }
      return ConstList.createConfidence(lstMpSelectColumn).
          removeDoublons();
    }

    // Aggrégation d'autres critères
    else if (this.lstSubCriteria != null)
    {
      ArrayList<Object> lstMpSelectColumn = new ArrayList<Object> ();
      for (int i = 0; i < this.lstSubCriteria.size(); ++i)
      {
        Criteria subCriteria = (Criteria) this.lstSubCriteria.get(i);
        subCriteria.getListColumn().copyElementsTo(lstMpSelectColumn);
      }
      return ConstList.createConfidence(lstMpSelectColumn).removeDoublons();
    }

    throw new FatalException(this, "Impossible state");
  }

  private static void checkSubCriteriaList(ConstList subCriteria)
    throws FatalException
  {
    // Every element is cast to Criteria, so an element of another type throws ClassCastException
    // here rather than later.
    for (int i = 0; i < subCriteria.size(); ++i)
    {
      Criteria crit = (Criteria) subCriteria.get(i);
      if (crit.isEmpty())
      {
        throw FatalException.createFromAnonymous("A sub-criteria is empty : " +
            subCriteria);
      }
    }
  }
}
