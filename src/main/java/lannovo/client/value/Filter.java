/*
 * Wraps an ExtractedValueSet, optionally tied to the MtFilterList it came from. Built with no
 * argument or a null argument, it holds a fresh empty ExtractedValueSet and is flagged empty, so
 * isEmpty and isDeleted are both true. The primary-key accessors delegate to the wrapped set.
 * Equality and hash use the set and the list but not the empty flag.
 */
package lannovo.client.value;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * <p>Filtre basé sur un ExtractedValueSet, éventuellement rattaché à une
 * MtFilterList.</p>
 */
public class Filter
{
  public Filter()
    throws FatalException
  {
    this.valueSet = new ExtractedValueSet();
    this.bEmpty = true;
  }

  public Filter(PrimaryKeySchemaValue valId)
    throws FatalException
  {
    if (valId == null)
    {
      this.valueSet = new ExtractedValueSet();
      this.bEmpty = true;
    }
    else
    {
      // ExtractedValueSet drops an undefined valId, so such a Filter is not flagged empty, yet it
      // reports no primary key and, having no values, counts as deleted.
      this.valueSet = new ExtractedValueSet(valId);
    }
  }

  public Filter(ExtractedValueSet xValueSet)
    throws FatalException
  {
    if (xValueSet == null)
    {
      this.valueSet = new ExtractedValueSet();
      this.bEmpty = true;
    }
    else
    {
      this.valueSet = xValueSet;
    }
  }

  public Filter(MtFilterList xValueSetList, ExtractedValueSet xValueSet)
    throws FatalException
  {
    if (xValueSet == null)
    {
      // With a null set the list is discarded too, leaving the Filter unattached.
      this.valueSet = new ExtractedValueSet();
      this.bEmpty = true;
    }
    else
    {
      this.valueSetList = xValueSetList;
      this.valueSet = xValueSet;
    }
  }

  public boolean isEmpty()
    throws FatalException
  {
    return this.bEmpty;
  }

  public boolean isDeleted()
    throws FatalException
  {
    return this.valueSet.isDeleted();
  }

  public ExtractedValueSet getExtractedValueSet()
    throws FatalException
  {
    return this.valueSet;
  }

  public boolean isExistsPrimaryKeySchemaValue()
    throws FatalException
  {
    return this.valueSet.isExistsPrimaryKeySchemaValue();
  }

  public PrimaryKeySchemaValue getPrimaryKeySchemaValue()
    throws FatalException
  {
    // Throws when the set has no id; check isExistsPrimaryKeySchemaValue first.
    return this.valueSet.getPrimaryKeySchemaValue();
  }

  public MtFilterList getValueSetList()
    throws FatalException
  {
    return this.valueSetList;
  }

  public String toString()
  {
    return "Filter of " + this.valueSet;
  }

  public int hashCode()
  {
    int code = getClass().toString().hashCode() * -1;
    if (valueSet != null )
    {
      code += valueSet.hashCode() * 3;
    }
    if (this.valueSetList != null)
    {
      code += valueSetList.hashCode() * 7;
    }
    return code;
  }

  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    if (obj instanceof Filter == false) return false;
    Filter C = (Filter) obj;
    if(MelbaToolkit.notEquals(valueSet, C.valueSet))
      return false;
    if(MelbaToolkit.notEquals(valueSetList, C.valueSetList))
      return false;
    return true;
  }

  //---------------------------------------------------------------------
  // private
  //---------------------------------------------------------------------

  private boolean bEmpty = false;
  private MtFilterList valueSetList;
  private ExtractedValueSet valueSet;
}
