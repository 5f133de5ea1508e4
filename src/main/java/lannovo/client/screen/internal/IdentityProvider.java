/*
 * Shows one identity. It reads the displayed identity as an ExtractedValueSet and loads a new one
 * from a SchemaValueSet, with a flag saying whether the query must be filtered.
 */
package lannovo.client.screen.internal;

import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.FatalException;

public interface IdentityProvider
{
	// lecture de l'identite affichee
	public ExtractedValueSet getIdSchemaValue() throws FatalException;

	// recherche d'une nouvelle identite
	// prevenir en cas d'echec au chargement
	public void setSchemaValue(SchemaValueSet scv, boolean queryWithFilterRequired) throws FatalException;
}
