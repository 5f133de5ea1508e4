/*
 * Foreign key as an MtTable sees it. It exposes the carrying table, the referenced MtSchemaTable
 * (never null), its columns and names, and a cast filter constraining route following. It also
 * tests whether a given MtTable is accepted as the referenced table.
 */
package lannovo.client.toserver.schema;

import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public interface MtForeignKey
{
	// lecture de la contrainte de suivi des itinéraires
	public MtCastFilter getCastFilter() throws FatalException;

	// lecture de la table referencee (NON AUTORISEE A RENDRE UNE VALEUR NULLE)
	public MtSchemaTable getReferencedSchemaTable() throws FatalException; 

	// lecture de la table portant le lien
	public MtTable getTable() throws FatalException;

	// test de nullité des colonnes
	public boolean isColumnsNotNull() throws FatalException;

	// lecture du nom sur le serveur
	public String getName() throws FatalException;

	// recherche de la description complete
	public String getCompleteName() throws FatalException;

	// indique si la table donnee est acceptee comme table referencee
	public boolean acceptReferencedTable(MtTable referencedTable) throws FatalException;

	// lecture des colonnes constituant la clef etrangere
	public ConstList getListColumn() throws FatalException;
}
