/*
 * Client-side table as used by screens, obtained from an MtSchemaTable through getDefaultTable or
 * createTable. It may carry a modelled select query template and optional schema and nick names.
 * It gives human names and titles, its primary key, linked tables, default and user-key columns,
 * and the cast filters of its keys.
 */
package lannovo.client.toserver.schema;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * isExistsSelectQueryTemplate is the test to make before reading getSelectQueryTemplate.
 */
public interface MtTable
{
	// existe-t-il un MtSelectQueryTemplate modélisé
	public boolean isExistsSelectQueryTemplate() throws FatalException;

	// lecture du MtSelectQueryTemplate modélisé
	public MtSelectQuery getSelectQueryTemplate() throws FatalException;
	
	// recherche du nom DbSchema de la table sur le schema DBSCHEMA
	// (ne pas refuser la valeur nulle)
	public boolean isExistsDbSchemaName() throws FatalException;
	/**
	 * Paired with isExistsDbSchemaName; a null result must still be accepted.
	 */
	public String getDbSchemaName() throws FatalException;

	// recherche du nom nick de la table sur le serveur
	// (ne pas refuser la valeur nulle)
	public boolean isExistsDbNickname() throws FatalException;
	/**
	 * Same pairing for the nickname; null stays an accepted answer.
	 */
	public String getDbNickname() throws FatalException;

	// recherche le nom humain au singulier
	public String getSingularName() throws FatalException;

	// recherche le nom humain au pluriel
	public String getPluralName() throws FatalException;

	// recherche du libellé 
	public String getListTitle() throws FatalException;

	// recherche le titre de la fiche
	public String getCardFormTitle() throws FatalException;

	// test de l'appartenance d'une MtColumn a la table
	public boolean contains(MtColumn column) throws FatalException;

	// test de recherche d'une table ressemblante
	public boolean isCorrespondingTo(MtSchemaTable msTable) throws FatalException;
	/**
	 * The same match can be made against an MtSchemaTable or against a plain table name.
	 */
	public boolean isCorrespondingTo(String tableName) throws FatalException;

	// recherche de la description de la clef primaire
	public MtPrimaryKey getPrimaryKey() throws FatalException;

	// recherche des tables liees
	public ConstList getListSchemaTable() throws FatalException;

	// recherche des colonnes par defaut
	public ConstList getListDefaultColumn() throws FatalException;

	// recherche des colonnes de la clef utilisateur ou des colonnes par defaut
	public ConstList getUserKeyColumn_OrDefaults() throws FatalException;

	// lecture de la contrainte de suivi des itineraires associes aux cles etrangeres
	public ConstList getListForeignKeyCastFilter() throws FatalException;

	// lecture de la contrainte de suivi des itineraires associee a la clef primaire
	public MtCastFilter getPrimaryKeyCastFilter() throws FatalException;
}
