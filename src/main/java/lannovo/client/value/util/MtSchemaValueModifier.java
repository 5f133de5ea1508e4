/*
 * A single operation that maps a schema value to a resulting schema value, or fails with
 * FatalException.
 */
package lannovo.client.value.util;

import lannovo.client.value.SchemaValue;
import lannovo.util.FatalException;

public interface MtSchemaValueModifier
{
	public SchemaValue applyOn(SchemaValue A) throws FatalException;
}
