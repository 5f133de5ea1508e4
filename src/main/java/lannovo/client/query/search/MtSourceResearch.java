/*
 * Source side of a search. It exposes the SchemaValueSet being searched and a default cast, and it
 * registers MtInitResearchUnit units, whose setResearchSchemaValue and signalResearchRefresh take
 * such a source as argument.
 */
package lannovo.client.query.search;

import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.FatalException;

public interface MtSourceResearch
{
	// lecture de la valeur de la recherche
	public SchemaValueSet getSchemaValueResearch() throws FatalException;

	// ajout du controle en relation dont on doit tenir compte
	public void addResearchUnit(MtInitResearchUnit s) throws FatalException;

	// lecture du MtCastSchemaValue par defaut
	public MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException;
}
