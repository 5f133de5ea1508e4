/*
 * Adds a foreign-key reference to a SchemaValueSet built from the given schema values. Hash and
 * equality extend the superclass ones with that reference, so two sets with the same values but
 * different foreign keys differ.
 */
package lannovo.client.value;

import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class ForeignKeySchemaValue
  extends SchemaValueSet
{
  public ForeignKeySchemaValue(MtSchemaForeignKey xForeignKey,
                               ConstList xLstSchemaValue) throws
      FatalException
  {
    super(xLstSchemaValue);
    this.ref = xForeignKey;
  }

  public int hashCode()
  {
    int code = super.hashCode();
    if (ref != null)
    {
      code += ref.hashCode() * 3;
    }
    return code;
  }

  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // A plain SchemaValueSet is never equal from this side, whatever its values are.
    if (! (obj instanceof ForeignKeySchemaValue))
    {
      return false;
    }
    ForeignKeySchemaValue C = (ForeignKeySchemaValue) obj;
    if (MelbaToolkit.notEquals(this.ref, C.ref))
    {
      return false;
    }
    return super.equals(C);
  }

  public MtSchemaForeignKey getSchemaForeignKey()
  {
    return this.ref;
  }

  //-----------------------------------------------------------------------------------------
  // private
  //-----------------------------------------------------------------------------------------

  private MtSchemaForeignKey ref;

}
