/*
 * Holds an ordered list of Value objects, each on a distinct column, plus optional default display
 * columns and an optional PrimaryKeySchemaValue id. The constructor validates the list and derives
 * the matching column list once. Lookups then scan the list, either by column identity or, for a
 * schema column, by its default column first and then the first corresponding column. An empty
 * list marks the set as deleted. Equality ignores the order of the values and the default columns,
 * comparing only the values and the id.
 */
package lannovo.client.value;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * <p>Ensemble de valeurs extraites, éventuellement rattaché à un
 * PrimaryKeySchemaValue.</p>
 * <p>Les getValue avec une MtSchemaColumn cherchent d'abord la valeur de la
 * défaultColumn, puis une valeur dont la colonne correspond au
 * schemaColumn.</p>
 *
 * <p>Il convient d'utiliser cet objet comme un object non modifiable pour
 * l'utilisateur.</p>
 */
public class ExtractedValueSet
{
  public static ExtractedValueSet createWithoutCheckValId(
      PrimaryKeySchemaValue xValId, ConstList xLstVal,
      ConstList lstDefaultColumn)
    throws FatalException
  {
    // Passes null to the constructor and then assigns xValId directly, so an undefined id is kept
    // here although the constructor would drop it.
    ExtractedValueSet valS = new ExtractedValueSet(null, xLstVal, lstDefaultColumn);
    valS.valId = xValId;
    return valS;
  }

  public static ExtractedValueSet createWithoutCheckValId(
      PrimaryKeySchemaValue xValId) throws FatalException
  {
    ExtractedValueSet valS = new ExtractedValueSet();
    valS.valId = xValId;
    return valS;
  }

  public ExtractedValueSet()
    throws FatalException
  {
    this(null, null, null);
  }

  public ExtractedValueSet(PrimaryKeySchemaValue xValId)
    throws FatalException
  {
    this(xValId, null, null);
  }

  public ExtractedValueSet(PrimaryKeySchemaValue xValId, ConstList xLstVal,
                     ConstList lstDefaultColumn)
    throws FatalException
  {
    // A null list becomes empty, so such a set starts out deleted.
    if (xLstVal == null)
    {
      xLstVal = ConstList.createEmpty();
    }
    // Validation runs before any field is assigned.
    testIntegrity(xLstVal);
    this.lst = xLstVal;
    // Built once here in the same order as lst; getListColumns returns it unchanged.
    this.lstInstCol = createLstColumn(this.lst);
    this.lstDefaultColumn = lstDefaultColumn;
    // NePas garder l'id quand il est undefined, sinon collection détectée comme différente.
    if (xValId != null && xValId.isUndefined() == false)
    {
      this.valId = xValId;
    }
  }

  public boolean isValueExisting(MtColumn column)
    throws FatalException
  {
    return (searchValue(column) != null);
  }
  /**
   * Retourne la valeur de cette colonne exacte.
   * @param column MtColumn
   * @throws FatalException si aucune valeur n'existe pour cette colonne
   * @return Value
   */
  public Value getValue(MtColumn column)
    throws FatalException
  {
    // Matches by column identity, as done in searchValue.
    Value value = searchValue(column);
    if (value != null)
    {
      return value;
    }
    throw new FatalException(this, "there is no Value for this column: " + column +
                             " in " + lst);
  }

  public boolean isValueExisting(MtSchemaColumn clm)
    throws FatalException
  {
    return (searchValue(clm) != null);
  }

  /**
   * Retourne la valeur de la défaultColumn du schemaColumn, ou à défaut
   * une valeur dont la colonne correspond au schemaColumn.
   * @param clm MtSchemaColumn
   * @throws FatalException si aucune valeur ne correspond
   * @return Value
   */
  public Value getValue(MtSchemaColumn clm)
    throws FatalException
  {
    Value value = searchValue(clm);
    if (value != null)
    {
      return value;
    }
    throw new FatalException(this, "there is no Value for this column: " + clm +
                             " in " + lst);
  }

  public Value getValue(int iPos)
    throws FatalException
  {
    // Positional access; an index out of range fails inside ConstList.get.
    return (Value)this.lst.get(iPos);
  }

  public int size()
  {
    return lst.size();
  }

  public int indexOf(Object val)
  {
    return lst.indexOf(val);
  }

  public boolean contains(Object val)
  {
    return lst.contains(val);
  }

  public ConstList toConstList()
  {
    return lst;
  }

  // private
  // -------

  private ConstList lst;
  private ConstList lstInstCol;
  private ConstList lstDefaultColumn;
  private PrimaryKeySchemaValue valId;

  /**
   * L'objet est considéré comme détruit s'il contient 0 value
   * @return boolean
   */
  public boolean isDeleted()
  {
    return this.lst.size() == 0;
  }

  public String toDisplayableCompleteString(String strSep)
    throws FatalException
  {
    if (this.lst.size() == 0)
    {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < this.lst.size(); ++i)
    {
      Value val = (Value) this.lst.get(i);
      // Only visible columns with defined values are shown. Each entry is followed by strSep, and
      // the final substring removes the last one; for example values A and B with ", " build "A,
      // B, " and return "A, B".
      if (val.getColumn().isVisible() && !val.isUndefined())
      {
        sb.append(val.toDisplayableString() + strSep);
      }
    }
    // When every value is hidden or undefined, the result is an empty string.
    if (sb.length() == 0)
    {
      return "";
    }
    return sb.substring(0, sb.length() - strSep.length());
  }

  public String toDisplayableDefaultString(String strSep)
    throws FatalException
  {
    // Without default columns, all visible values are shown.
    if (this.lstDefaultColumn == null || this.lstDefaultColumn.size() == 0)
    {
      return toDisplayableCompleteString(strSep);
    }
    else
    {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < this.lstDefaultColumn.size(); ++i)
      {
        MtColumn columnTmpD = (MtColumn) lstDefaultColumn.get(i);
        // getValue is the throwing lookup, so a default column with no value in this set raises
        // FatalException.
        Value val = getValue(columnTmpD);
        if (!val.isUndefined())
        {
          sb.append(val.toDisplayableString() + strSep);
        }
      }
      // If every default column's value is undefined, this falls back to the complete string
      // instead of returning empty.
      if (sb.length() == 0)
      {
        return toDisplayableCompleteString(strSep);
      }
      return sb.substring(0, sb.length() - strSep.length());
    }
  }

  public ConstList getListColumns()
    throws FatalException
  {
    return this.lstInstCol;
  }

  public boolean isExistsPrimaryKeySchemaValue()
    throws FatalException
  {
    return (this.valId != null);
  }

  public PrimaryKeySchemaValue getPrimaryKeySchemaValue()
    throws FatalException
  {
    if (this.valId == null)
    {
      throw new FatalException(this,
                               "ValId cannot be null, test isExistsPrimaryKeySchemaValue");
    }
    return this.valId;
  }

  public String toString()
  {
    return "ValueSet: " +
      "id=" + this.valId +
      " - val=" + this.lst;
  }

  public int hashCode()
  {
    int code = getClass().toString().hashCode() * -1;
    if (valId != null )
    {
      code += valId.hashCode() * 11;
    }
    // The hashes of the values are summed so their order does not matter, matching
    // equalsIgnoreOrder in equals.
    int sum = 0;
    for (int i = 0; i < lst.size(); ++i)
    {
      sum += lst.get(i).hashCode();
    }
    code += sum * 5;
    return code;
  }

  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    if (obj instanceof ExtractedValueSet == false) return false;
    ExtractedValueSet C = (ExtractedValueSet)obj;
    if(lst.equalsIgnoreOrder(C.lst) == false)
      return false;
    if (MelbaToolkit.notEquals(valId, C.valId))
      return false;
    return true;
  }

  //---------------------------------------------------------------------
  // private
  //---------------------------------------------------------------------

  private void testIntegrity(ConstList lstFValSpl) throws FatalException
  {
    // Rejects duplicate values first, then any two values on the same column; ArrayList.contains
    // compares the columns with equals.
    if (lstFValSpl.containsDoublons())
    {
      throw new FatalException(this,
          "Dans init, doublons dans lstFValSpl :\n" +
          lstFValSpl);
    }
    ArrayList<MtColumn> lstColumn = new ArrayList<MtColumn> ();
    for (int i = 0; i < lstFValSpl.size(); ++i)
    {
      Value F = (Value) lstFValSpl.get(i);
      MtColumn clm = F.getColumn();
      if (lstColumn.contains(clm))
      {
        throw new FatalException(this,
            "Dans init, doublons dans les columns de la list :\n" +
            lstFValSpl);
      }
      lstColumn.add(clm);
    }
  }

  private Value searchValue(MtColumn column)
    throws FatalException
  {
    for (int i = 0; i < lst.size(); ++i)
    {
      Value val = (Value) lst.get(i);
      // Identity comparison: an equal but distinct MtColumn object is not found.
      if (val.getColumn() == column)
      {
        return val;
      }
    }
    return null;
  }

  private Value searchValue(MtSchemaColumn schemaClm)
    throws FatalException
  {
    // The default column wins even when an earlier value also corresponds to the schema column;
    // otherwise the first corresponding value in list order is returned.
    Value val = searchValue(schemaClm.getDefaultColumn());
    if (val != null)
    {
      return val;
    }
    for (int i = 0; i < lst.size(); ++i)
    {
      Value vall = (Value) lst.get(i);
      MtColumn T = vall.getColumn();
      if (T.isCorrespondingTo(schemaClm))
      {
        return vall;
      }
    }
    return null;
  }

  private static ConstList createLstColumn(ConstList lstFValSpl)
    throws FatalException
  {
    ArrayList<MtColumn> arr = new ArrayList<MtColumn> ();
    for (int i = 0; i < lstFValSpl.size(); ++i)
    {
      Value F = (Value) lstFValSpl.get(i);
      arr.add(F.getColumn());
    }
    return ConstList.createConfidence(arr);
  }
}
