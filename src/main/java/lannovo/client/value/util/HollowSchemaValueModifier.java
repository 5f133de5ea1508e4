/*
 * A no-op modifier: applyOn hands back the very same value object it receives.
 */
package lannovo.client.value.util;

import lannovo.client.value.SchemaValue;
import lannovo.util.FatalException;

public class HollowSchemaValueModifier implements MtSchemaValueModifier
{
	public HollowSchemaValueModifier()   {}
	public SchemaValue applyOn(SchemaValue A) throws FatalException   {  return A;  }
}
