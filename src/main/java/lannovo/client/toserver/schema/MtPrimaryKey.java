/*
 * Primary key of an MtTable. It gives its table and column list, neither ever null, and a cast
 * filter, and it creates PrimaryKeySchemaValue objects either from an array of strings or as a
 * null value.
 */
package lannovo.client.toserver.schema;

import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public interface MtPrimaryKey
{
	// lecture de la contrainte de suivi des itinéraires
	public MtCastFilter getCastFilter() throws FatalException;

	// lecture de la table (NON AUTORISEE A RENDRE UNE VALEUR NULLE)
	public MtTable getTable() throws FatalException;

	// recherche des colonnes de la clef primaire (NON AUTORISEE A RENDRE UNE VALEUR NULLE)
	public ConstList getListColumn() throws FatalException;

	// creation d'un SchemaValue
	public PrimaryKeySchemaValue createPrimaryKeySchemaValue(String[] str) throws FatalException;

	// creation d'un SchemaValue null
	public PrimaryKeySchemaValue createNullSchemaValue() throws FatalException;
}
