/*
 * Client-side handle on one server database. It names its dbms, its database and its business
 * name, lists its tables, locks rows by primary key, and runs select, insert, update and delete
 * queries. Locks come in two kinds: immediate lock and unlock, and postponed lock and unlock,
 * which pair with each other. Each query method takes the query together with a builder or
 * provider and returns a typed result.
 */
package lannovo.client.toserver.architecture;

import lannovo.client.query.MtDeleteQuery;
import lannovo.client.query.MtDeleteQueryBuilder;
import lannovo.client.query.MtDeleteResult;
import lannovo.client.query.MtInsertQuery;
import lannovo.client.query.MtInsertQueryBuilder;
import lannovo.client.query.MtInsertResult;
import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectResult;
import lannovo.client.query.MtSelectResultProvider;
import lannovo.client.query.MtUpdateQuery;
import lannovo.client.query.MtUpdateQueryBuilder;
import lannovo.client.query.MtUpdateResult;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Every lock call takes the row's PrimaryKeySchemaValue. lock reports with a boolean whether the
 * lock was obtained, posponedLock returns nothing, and both take the clExterne flag.
 * isLockedDoneOrToDo checks both kinds of lock at once, and flushLocks is best called at the start
 * of the following operation. Insert, update and delete each pair their query with a builder,
 * while loadSelect takes an MtSelectResultProvider instead.
 */
public interface MtDatabase
{
	// recherche du dbms associe
	public MtDbms getDbms() throws FatalException;

	// recherche du nom de la database
	public String getDbName() throws FatalException;

	// recherche du nom metier joint
	public String getName() throws FatalException;

	// recherche de la description de la liste des tables intern
	public ConstList getListTable() throws FatalException;

	// verrouillage de l'acces a une ligne d'une table
	// indique si le verrou a ete obtenu
	public boolean lock(PrimaryKeySchemaValue pkScv, boolean clExterne) throws FatalException;

	// verrouillage posponé en contrepartie d'un unlock posponé
	public void posponedLock(PrimaryKeySchemaValue pkScv, boolean clExterne) throws FatalException;

	// deverrouillage de l'acces a une ligne d'une table
	public void unlock(PrimaryKeySchemaValue pkScv) throws FatalException;

	// deverrouillage posponé en contrepartie d'un lock posponé
	public void posponedUnlock(PrimaryKeySchemaValue pkScv) throws FatalException;

	// deverrouillage de toutes les tables
	public void unlockAll() throws FatalException;

	// deverrouillage de toutes les posponedTables
	public void posponedUnlockAll() throws FatalException;

	// indique simultanement si une cle est deja verrouille et si elle est déjé considérée par une opération a suivre
	public boolean isLockedDoneOrToDo(PrimaryKeySchemaValue pkScv) throws FatalException;

	// déverrouillage en contrepartie d'un verrouillage
	// a executer de préférence en début d'une opération a suivre
	public void flushLocks() throws FatalException;

	// essai de remplissage du MtSelectResult
	public MtSelectResult loadSelect(MtSelectResultProvider smtr, MtSelectQuery smq) throws FatalException;

	// executaison de l'insertion
	public MtInsertResult executeInsert(MtInsertQueryBuilder smib, MtInsertQuery smi) throws FatalException;				

	// executaison de la mise a jour
	public MtUpdateResult executeUpdate(MtUpdateQueryBuilder smub, MtUpdateQuery smu) throws FatalException;

	// executaison de la suppression
	public MtDeleteResult executeDelete(MtDeleteQueryBuilder smdb, MtDeleteQuery smd) throws FatalException;
}
