/*
 * Subclasses SchemaValue without adding any state or behaviour. Each constructor hands its
 * arguments unchanged to the matching SchemaValue constructor. The two factories build instances
 * over a given column with fixed int values.
 */
package lannovo.implclient.screen.util;

import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.value.SchemaValue;
import lannovo.util.FatalException;

public class HiddenSchemaValue extends SchemaValue {

  public HiddenSchemaValue (MtSchemaColumn schemaColumnRef, String value) throws FatalException {
    super (schemaColumnRef, value);
  }
  public HiddenSchemaValue (MtSchemaColumn schemaColumnRef, String value, String notUsedYet) throws FatalException {
    super (schemaColumnRef, value, notUsedYet);
  }
  public HiddenSchemaValue (MtSchemaColumn schemaColumnRef, int value) throws FatalException {
    super (schemaColumnRef, value);
  }
  public HiddenSchemaValue (MtSchemaColumn schemaColumnRef, int value, String notUsedYet) throws FatalException {
    super (schemaColumnRef, value, notUsedYet);
  }

  // the value 1 stands for the current date
  public static HiddenSchemaValue createHiddenSchemaValueCurrentDate (MtSchemaColumn schemaColumn) throws FatalException {
    return new HiddenSchemaValue (schemaColumn, 1);
  }

  // the value 2 stands for the current date and time
  public static HiddenSchemaValue createHiddenSchemaValueCurrentDateTime (MtSchemaColumn schemaColumn) throws FatalException {
    return new HiddenSchemaValue (schemaColumn, 2);
  }

}
