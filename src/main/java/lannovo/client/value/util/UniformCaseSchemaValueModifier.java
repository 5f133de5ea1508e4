/*
 * Forces a value's international string to one case, chosen at construction, and returns the
 * original object when the text already has that case.
 */
package lannovo.client.value.util;

import lannovo.client.value.SchemaValue;
import lannovo.util.FatalException;

public class UniformCaseSchemaValueModifier implements MtSchemaValueModifier
{
	private boolean bUpperCase;

	public UniformCaseSchemaValueModifier(boolean I_bUpperCase) throws FatalException
	{
		bUpperCase = I_bUpperCase;
	}

	public SchemaValue applyOn(SchemaValue A) throws FatalException
	{
		String sA = A.toInternationalString();
		String sB;

		if (bUpperCase)   sB = sA.toUpperCase();
		else              sB = sA.toLowerCase();

		// Example: in upper case mode "abc" becomes "ABC" and goes to
		// modifyInternationalSchemaValue, while "ABC" compares equal and A itself comes back.
		if (sA.equals(sB))   return A;
		else
		{
			return A.modifyInternationalSchemaValue(sB);
		}
	}
}
