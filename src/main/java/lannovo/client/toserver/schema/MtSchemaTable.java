/*
 * Server-side table description. It reaches its MtDatabase, gives server and human names, and
 * gives its primary key, imposed foreign keys and column lists. It also produces MtTable objects
 * for the client side. Most getters carry the rule that they never return null, so callers need
 * not test for it.
 */
package lannovo.client.toserver.schema;

import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * getDefaultTable creates and then reads the internal table, while createTable builds an internal
 * table from a human table name. Default columns and available columns come from two separate
 * lists.
 */
public interface MtSchemaTable
{
	// lecture de l'acces a la base de donnee
	public MtDatabase getDatabase() throws FatalException;

	// recherche le nom exacte de la table sur le serveur
	public String getDbName() throws FatalException;

	// recherche le nom humain au singulier (NON AUTORISE A RENDRE UNE VALEUR NULLE)
	public String getSingularName() throws FatalException;

	// recherche le nom humain au pluriel (NON AUTORISE A RENDRE UNE VALEUR NULLE)
	public String getPluralName() throws FatalException;

	// recherche le nom humain de la ressource (NON AUTORISE A RENDRE UNE VALEUR NULLE)
	public String getListTitle() throws FatalException;

	// recherche le titre de la fiche
	public String getCardFormTitle() throws FatalException;

	// recherche de la clef primaire (NON AUTORISE A RENDRE UNE VALEUR NULLE)
	public MtSchemaPrimaryKey getSchemaPrimaryKey() throws FatalException;

	// recherche de la description des liens imposes (NON AUTORISE A RENDRE UNE VALEUR NULLE)
	public ConstList getListSchemaForeignKey() throws FatalException;

	// recherche de la description des colonnes par defaut (NON AUTORISE A RENDRE UNE VALEUR NULLE)
	public ConstList getListDefaultSchemaColumn() throws FatalException;

	// recherche de la description des colonnes disponibles (NON AUTORISE A RENDRE UNE VALEUR NULLE)
	public ConstList getListSchemaColumn() throws FatalException;

	// creation et lecture de la table interne (NON AUTORISEE A RENDRE UNE VALEUR NULLE)
	public MtTable getDefaultTable() throws FatalException;

	// creation d'une table interne a partir d'un nom humain
	public MtTable createTable(String humanTableName) throws FatalException;
}
