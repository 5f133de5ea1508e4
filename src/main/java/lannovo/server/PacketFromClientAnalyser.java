/*
 * Turns one client packet into the server's reply: analyse opens or reuses a client session, runs
 * the packet's select, insert, update and delete queries, applies its lock commands, and closes
 * the session on request. Each write first passes a subclass hook (doActionBeforeExecute), then a
 * row-lock check against other sessions and a subclass check (errorMessageBeforeExecute), and only
 * then is converted by the DbmsQueryConverter and run through DatabaseCommunication. Changed rows
 * are gathered in an MpBufferUpdate and handed to the SessionSupervisor. init must run before
 * analyse; the database connection is opened with a new session and closed when no session
 * remains.
 */
package lannovo.server;

import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

import lannovo.melbapacket.MpAdministrativeRequest;
import lannovo.melbapacket.MpAdministrativeUpdate;
import lannovo.melbapacket.MpBufferUpdate;
import lannovo.melbapacket.MpDeleteQuery;
import lannovo.melbapacket.MpDeleteQueryReport;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPacketFromClient;
import lannovo.melbapacket.MpPacketFromServer;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.melbapacket.MpSession;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.melbapacket.MpUpdateQueryReport;
import lannovo.server.dbquery.ConvertedQuery;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * Part of Melba-Server to analyse the relevant information in an MpPacketFromClient.
 * @see MpPacketFromClient
 */
public abstract class PacketFromClientAnalyser {
    
	/**
	 * @param log The server log, to store information about the working of the server.
	 * @param dbComm The database communication used to execute the queries.
	 */
	public PacketFromClientAnalyser(
		ServerLog log,
		DbmsQueryConverter queryConverter,
		DatabaseCommunication dbComm,
		DefaultCustomization customization)
		throws FatalException {
		this.log = log;
		this.queryConverter = queryConverter;
		this.dbComm = dbComm;
		this.customization = customization;
	}

	/**
	 * The two supervisors are not passed to the constructor but set by init, so they stay null
	 * until init runs; analyse synchronizes on them, and synchronizing on null throws a
	 * NullPointerException.
	 */
	private SessionSupervisor sessionSupervisor;
	private LockSupervisor lockSupervisor;
	private ServerLog log;
	private DbmsQueryConverter queryConverter;
	private DatabaseCommunication dbComm;
	private DefaultCustomization customization;

	/**
	 * Must be called once after construction and before the first analyse; it only stores the
	 * references, so calling it again replaces the supervisors for all later packets.
	 */
	public final void init(SessionSupervisor sessionSupervisor, LockSupervisor lockSupervisor)
		throws FatalException {
		this.sessionSupervisor = sessionSupervisor;
		this.lockSupervisor = lockSupervisor;
	}

	public ServerLog getServerLog() throws FatalException {
		return log;
	}

	/**
	 * Analyse the information in the MpPacketFromClient and start actions on the database if necessary.
	 * @return the MpPacketFromServer for the response of the server side.
	 */
	public final MpPacketFromServer analyse(MpPacketFromClient clientPacket) throws FatalException {
		//New session ??
		MpSession mpSession=clientPacket.getSession();
		// A new session is requested: the session registry is modified and the connection opened
		// under the sessionSupervisor monitor, so two clients connecting at once cannot both see
		// the connection closed and open it twice.
		if (mpSession.isAskForNew()) {
			synchronized (sessionSupervisor) {
				// The connection is opened lazily, only when a session is created, and matches the
				// close done when the last session leaves further down.
				if (!dbComm.isOpened()) {
					dbComm.open();
				} //Not opened before: we open now.
				// The local mpSession is replaced by the one the supervisor returns, so the reply
				// packet, the log and the closing test below all use the registered session rather
				// than the client's request.
				mpSession=sessionSupervisor.newClientSession(mpSession);
				log.declareSession(mpSession);
			} //Synchronized
		} //Have to create new session
		
		// The session must already be registered here, either just created above or by an earlier
		// packet; the shown code does not handle a session the supervisor does not know.
		ClientSession clientSession=sessionSupervisor.getClientSession(mpSession);
		clientSession.usedNow(); //Mark this session as used
		
		//Analyse the queries
		MpPacketFromServer resultPacket = new MpPacketFromServer(mpSession);

		// Queries run before the lock commands of the same packet, so a lock requested in this
		// packet does not yet protect or block this packet's writes; only locks from earlier
		// packets are checked.
		analyseQueries(clientSession, clientPacket, resultPacket);

		//Administrative !
		MpAdministrativeUpdate administrativeUpdate = analyseAdministrative(clientSession, mpSession, clientPacket); //update for all locks+info
		resultPacket.setAdministrativeUpdate(administrativeUpdate);
		
		//Closing ??
		if (mpSession.isClosing()) {
			//Closing a session: we unlock everything and remove the session
			synchronized (sessionSupervisor) {
				// Closing removes the session's locks as well, which is why the lockSupervisor is
				// passed along.
				sessionSupervisor.closeClientSession(mpSession, lockSupervisor, log); //automatically remove locks and sessions
				log.declareClosingSession(mpSession);
				// Both conditions are needed: the connection is closed only when no session is
				// left and it is still open, and this runs under the same monitor as the opening
				// above.
				if ((sessionSupervisor.isEmpty()) && (dbComm.isOpened())) {
					//No session left: we close the database connection
					dbComm.close();
				} //No session remaining and connection is opened: we close the database connection
			} //session synchronized
		} //Closing ??
		
		return resultPacket;
	}

	/**
	 * Close the possible ressources owned by this object during its runtime.
	 */
	public void close() throws FatalException {
		// Closes the connection whatever the session count; meant for server shutdown rather than
		// per-session cleanup.
		dbComm.close(); //close the DatabaseCommunication at the end !
	}

	/**
	 * This method analyses the "administrative" part of the Client packet that manages the Lock commands
	 * sent by the client.
	 */
	private final MpAdministrativeUpdate analyseAdministrative(
		ClientSession clientSession,
		MpSession mpSession,
		MpPacketFromClient clientPacket)
		throws FatalException {
		// When the packet carries no administrative request this empty update is returned
		// unchanged, so the reply then does not list even the session's own current locks.
		MpAdministrativeUpdate result = new MpAdministrativeUpdate();

		if (clientPacket.isAdministrativeRequestExisting()) {
			//Administrative request exists

			MpAdministrativeRequest administrative=clientPacket.getAdministrativeRequest();
			
			// All lock changes and the final snapshot happen under one lockSupervisor monitor, so
			// the lock set sent back reflects exactly the state after this packet's commands.
			synchronized (lockSupervisor) {
				if (administrative.isLockSetExisting()) {
					Iterator ite = administrative.getLockSet().iterator();
					while (ite.hasNext()) {
						MpLock next = (MpLock) ite.next();
						// Each MpLock is dispatched on its action; a lock whose action matches
						// none of the four branches is silently skipped.
						if (next.isActionDoOrWait()) {
							lockSupervisor.addLockOrWait(next,clientSession);
						}
						else if (next.isActionInfo()) {
							result.addLock(lockSupervisor.getMpLockInfo(next));
						}
						else if (next.isActionUnlock()) {
							lockSupervisor.endLock(next,clientSession);
						}
						else if (next.isActionDoOrInfo()) {
							// Either takes the lock or reports why not; a null return is read as
							// "lock taken", and only a non-null info is echoed to the client.
							MpLock lockInfo=lockSupervisor.addLockOrInfo(next,clientSession);
							if (lockInfo!=null) {
								result.addLock(lockInfo);
							}
						}
					} //LockSet iterator
				} //Locks exist in the Lock Set
				//add all the locks for that session (done after locking introduction if any!)
				result.addLocks(clientSession.createCurrentMpLockSet());
				
				//clean up for rows+session
				try {
					// A failure while cleaning is only logged, so the administrative reply is
					// still returned instead of the whole packet failing.
					lockSupervisor.cleanEmptyRowLock();
				} catch (FatalException e) {
					log.declareWorkingError("Error when cleaning empty row locks: " + e.getMessage());
					//Ignore the error
				}
			} //lockSupervisor synchronized
		} //Administrative request
		
		return result;
	}

	/**
	 * @param resultPacket is filled.
	 */
	private final void analyseQueries(
		ClientSession clientSession,
		MpPacketFromClient clientPacket,
		MpPacketFromServer resultPacket)
		throws FatalException {
		// One buffer update collects the rows touched by all the inserts, updates and deletes of
		// this packet, so other sessions get a single combined notice.
		MpBufferUpdate bufferUpdate = new MpBufferUpdate();

		//Normal queries

		//Select:
		if (clientPacket.isSelectQueryListExisting()) {
			// Selects run first, so they see the data as it was before this packet's own writes;
			// the reports are added in the order of the client's list.
			ListIterator iteSelect = clientPacket.getSelectQueryList().listIterator();
			while (iteSelect.hasNext()) {
				resultPacket.addSelectQueryReport(execute((MpSelectQuery) iteSelect.next(), bufferUpdate));
			}
		}
		//Insert:
		if (clientPacket.isInsertQueryListExisting()) {
			ListIterator iteInsert=clientPacket.getInsertQueryList().listIterator();
			while (iteInsert.hasNext()) {
				resultPacket.addInsertQueryReport(execute(clientSession, (MpInsertQuery) iteInsert.next(), bufferUpdate));
			}
		}
		//Update:
		if (clientPacket.isUpdateQueryListExisting()) {
			ListIterator iteUpdate=clientPacket.getUpdateQueryList().listIterator();
			while (iteUpdate.hasNext()) {
				resultPacket.addUpdateQueryReport(execute(clientSession, (MpUpdateQuery) iteUpdate.next(), bufferUpdate));
			}
		}
		//Delete:
		if (clientPacket.isDeleteQueryListExisting()) {
			ListIterator iteDelete=clientPacket.getDeleteQueryList().listIterator();
			while (iteDelete.hasNext()) {
				resultPacket.addDeleteQueryReport(execute(clientSession, (MpDeleteQuery) iteDelete.next(), bufferUpdate));
			}
		}

		//Client error
		if (clientPacket.isErrorMessageToLogListExisting()) {
			ListIterator iteErrorMessageToLog=clientPacket.getErrorMessageToLogList().listIterator();
			while (iteErrorMessageToLog.hasNext()) {
				log.declareClientError((String)iteErrorMessageToLog.next());
			}
		}

		//Insert/Update/Delete: update of the buffer result
		if (!bufferUpdate.isEmpty()) {
			sessionSupervisor.dispatchMpBufferUpdate(bufferUpdate);
		}
		// The session's pending buffer update is taken after the dispatch, so within one call
		// changes from this packet and from other sessions both reach this client.
		resultPacket.setBufferUpdate(clientSession.takeCurrentBufferUpdate());
	}

	/**
	 * Executes this MpSelectQuery on the database and writes the result to the log.
	 * @return not null.
	 */
	protected MpSelectQueryReport execute(MpSelectQuery query, MpBufferUpdate bufferUpdate) throws FatalException {
		//Generate the Db select query
		ConvertedQuery dbQuery = queryConverter.buildDbSelectQuery(query);
		//Execute the query
		MpSelectQueryReport report = dbComm.executeSelect(query, dbQuery);
		//Write to the log !
		if (report.isDbErrorMessageExisting()) {
			log.declareDbError(report.getDbErrorMessage());
		}
		else {
			log.declareSelect(dbQuery.toLogDescription());
		}
		
		return report;
	}

	/**
	 * Executes this MpInsertQuery on the database and records the inserted row in the MpBufferUpdate.
	 * @return not null.
	 */
	protected MpInsertQueryReport execute(
		ClientSession clientSession,
		MpInsertQuery query,
		MpBufferUpdate bufferUpdate)
		throws FatalException {
		// A complete key supplied by the client is counted in the table first; any existing row
		// makes the insert fail with a report before any hook or lock check runs.
		if (query.getPkValue().isComplete()) {
			String errorMessageForNewPkValue=getErrorMessageForNewPkValue(query.getSchemaTable(), query.getPkValue());
			if (errorMessageForNewPkValue!=null) {
				log.declareWorkingError(errorMessageForNewPkValue);
				return new MpInsertQueryReport(
					query.hashCode(),
					null,
					errorMessageForNewPkValue,
					null);				
			}
		}
		else {
			// An incomplete key has its single missing part filled from the database, and the
			// query is replaced by a copy carrying that key, so the hooks, lock check, SQL and
			// buffer update below all see the final key.
			query=query.changePkValue(createPkValueAutoIncrement(query.getSchemaTable(), query.getPkValue()));
		}
		
		//Action
		String actionErrorMessage=doActionBeforeExecute(clientSession, query, bufferUpdate);
		// The subclass hook runs before the lock check; when it returns a message the insert stops
		// and is neither locked-checked nor executed.
		if (actionErrorMessage!=null) {
			getServerLog().declareWorkingError(actionErrorMessage);
			return new MpInsertQueryReport(query.hashCode(), null, actionErrorMessage, null);
		}
		
		//Verify if another session lock some data
		String errorMessage=doErrorMessageBeforeExecute(clientSession, query);
		// Row locks held by other sessions, then the subclass checks, can still refuse the insert;
		// the refusal is logged as a working error, not a database error.
		if (errorMessage != null) {
			getServerLog().declareWorkingError(errorMessage);
			//Return a failure
			return new MpInsertQueryReport(
				query.hashCode(),
				null,
				errorMessage,
				null);
		}
		
		//Generate the Db insert query
		ConvertedQuery dbQuery=queryConverter.buildDbInsertQuery(query);
		
		//Execute the query
		MpInsertQueryReport report = dbComm.executeInsert(query, dbQuery);
		//Write to the log !
		if (report.isDbErrorMessageExisting()) {
			log.declareDbError(report.getDbErrorMessage());
		}
		else {
			log.declareInsert(dbQuery.toLogDescription());
		}
		
		//Update to send to the client
		bufferUpdate.addInserted(
			query.getDbms(),
			query.getDatabase(),
			query.getSchemaTable(),
			query.getPkValue(),
			query.getValueToInsertList().convertToHashSet());
		
		return report;
	}

	/**
	 * Executes this MpUpdateQuery on the database and records the updated rows in the MpBufferUpdate.
	 * @return not null.
	 */
	protected MpUpdateQueryReport execute(
		ClientSession clientSession,
		MpUpdateQuery query,
		MpBufferUpdate bufferUpdate)
		throws FatalException {
		//Action
		String actionErrorMessage=doActionBeforeExecute(clientSession, query, bufferUpdate);
		if (actionErrorMessage!=null) {
			getServerLog().declareWorkingError(actionErrorMessage);
			return new MpUpdateQueryReport(query.hashCode(), null, actionErrorMessage);
		}
		
		//Verify if another session lock some data
		String errorMessage=doErrorMessageBeforeExecute(clientSession, query);
		if (errorMessage != null) {
			getServerLog().declareWorkingError(errorMessage);
			//Return a failure
			return new MpUpdateQueryReport(
				query.hashCode(),
				null,
				errorMessage);
		}
		
		//Generate the Db update query
		ConvertedQuery dbQuery = queryConverter.buildDbUpdateQuery(query);
		
		//Execute the query
		MpUpdateQueryReport report = dbComm.executeUpdate(query, dbQuery);
		//Write to the log !
		if (report.isDbErrorMessageExisting()) {
			log.declareDbError(report.getDbErrorMessage());
		}
		else {
			log.declareUpdate(dbQuery.toLogDescription());
		}
		
		//Update to send to the client
		HashSet newValueSet=query.getValueToUpdateList().convertToHashSet();
		// Each key in the query's list gets its own entry in the buffer update, e.g. an update on
		// three keys adds three updated entries sharing one value set.
		for (int i = 0; i < query.getPkValueList().size(); i++) {
			MpPkValue currentPkValue=(MpPkValue)query.getPkValueList().get(i);
			bufferUpdate.addUpdated(
				query.getDbms(),
				query.getDatabase(),
				query.getSchemaTable(),
				currentPkValue,
				newValueSet);
		}
		
		return report;
	}

	/**
	 * Executes this MpDeleteQuery on the database and records the deleted rows in the MpBufferUpdate.
	 * @return not null.
	 */
	protected MpDeleteQueryReport execute(
		ClientSession clientSession,
		MpDeleteQuery query,
		MpBufferUpdate bufferUpdate)
		throws FatalException {
		//Action
		String actionErrorMessage=doActionBeforeExecute(clientSession, query, bufferUpdate);
		if (actionErrorMessage!=null) {
			getServerLog().declareWorkingError(actionErrorMessage);
			return new MpDeleteQueryReport(query.hashCode(), null, actionErrorMessage);
		}
		
		//Verify if another session lock some data
		String errorMessage=doErrorMessageBeforeExecute(clientSession, query);
		if (errorMessage != null) {
			getServerLog().declareWorkingError(errorMessage);
			//Return a failure
			return new MpDeleteQueryReport(
				query.hashCode(),
				null,
				errorMessage);
		}
		
		//Generate the Db delete query
		ConvertedQuery dbQuery = queryConverter.buildDbDeleteQuery(query);
		
		//Execute the query
		MpDeleteQueryReport report = dbComm.executeDelete(query, dbQuery);
		//Write to the log !
		if (report.isDbErrorMessageExisting()) {
			log.declareDbError(report.getDbErrorMessage());
		}
		else {
			log.declareDelete(dbQuery.toLogDescription());
		}
		
		//Update to send to the client
		for (int i = 0; i < query.getPkValueList().size(); i++) {
			MpPkValue currentPkValue=(MpPkValue)query.getPkValueList().get(i);
			bufferUpdate.addDeleted(
				query.getDbms(),
				query.getDatabase(),
				query.getSchemaTable(),
				currentPkValue);
		}
		
		return report;
	}

	/**
	 * First action done just before the execution of an insert query by a client.
	 * The returned String is the error message or null if it is ok to execute the query.
	 */
	protected abstract String doActionBeforeExecute(ClientSession clientSession, MpInsertQuery query, MpBufferUpdate bufferUpdate)
		throws FatalException;

	/**
	 * First action done just before the execution of an update query by a client.
	 * The returned String is the error message or null if it is ok to execute the query.
	 */
	protected abstract String doActionBeforeExecute(ClientSession clientSession, MpUpdateQuery query, MpBufferUpdate bufferUpdate)
		throws FatalException;
		
	/**
	 * First action done just before the execution of a delete query by a client.
	 * The returned String is the error message or null if it is ok to execute the query.
	 */
	protected abstract String doActionBeforeExecute(ClientSession clientSession, MpDeleteQuery query, MpBufferUpdate bufferUpdate)
		throws FatalException;
		
	/**
	 * Called before executing an insert query.
	 * Method to check if the query can be executed. Put here all the necessary verifications.
	 * <ul><li>Verify locks
	 * <li>Verify database integrity
	 * </ul>
	 * @return An error message if the query cannot be executed, else null.
	 */
	private String doErrorMessageBeforeExecute(ClientSession clientSession, MpInsertQuery query) throws FatalException {
		//Row locks
		String lockErrorMessage=errorMessageLockBeforeExecute(
			clientSession,
			query.getDbms(),
			query.getDatabase(),
			query.getSchemaTable(),
			ConstList.createWithOneObject(query.getPkValue()),
			getDefaultCustomizationLabel(MSGPART_CANNOT_INSERT_RECORD),
			getDefaultCustomizationLabel(MSGPART_CANNOT_INSERT_RECORDS));
		// A lock conflict is reported before the subclass check, so the client sees the lock
		// message even if the row would also fail integrity.
		if (lockErrorMessage != null) {
			return lockErrorMessage;
		}
		
		//Other error messages (integrity etc)
		return errorMessageBeforeExecute(query);
	}

	/**
	 * Called before executing an update query.
	 * Method to check if the query can be executed. Put here all the necessary verifications.
	 * <ul><li>Verify locks
	 * <li>Verify database integrity
	 * </ul>
	 * @return An error message if the query cannot be executed, else null.
	 */
	private String doErrorMessageBeforeExecute(ClientSession clientSession, MpUpdateQuery query) throws FatalException {
		//Row locks
		String lockErrorMessage=errorMessageLockBeforeExecute(
			clientSession,
			query.getDbms(),
			query.getDatabase(),
			query.getSchemaTable(),
			query.getPkValueList(),
			getDefaultCustomizationLabel(MSGPART_CANNOT_UPDATE_RECORD),
			getDefaultCustomizationLabel(MSGPART_CANNOT_UPDATE_RECORDS));
		if (lockErrorMessage != null) {
			return lockErrorMessage;
		}
		
		//Other error messages (integrity etc)
		return errorMessageBeforeExecute(query);
	}

	/**
	 * Called before executing a delete query.
	 * Method to check if the query can be executed. Put here all the necessary verifications.
	 * <ul><li>Verify locks
	 * <li>Verify database integrity
	 * </ul>
	 * @return An error message if the query cannot be executed, else null.
	 */
	private String doErrorMessageBeforeExecute(ClientSession clientSession, MpDeleteQuery query) throws FatalException {
		//Row locks
		String lockErrorMessage=errorMessageLockBeforeExecute(
			clientSession,
			query.getDbms(),
			query.getDatabase(),
			query.getSchemaTable(),
			query.getPkValueList(),
			getDefaultCustomizationLabel(MSGPART_CANNOT_DELETE_RECORD),
			getDefaultCustomizationLabel(MSGPART_CANNOT_DELETE_RECORDS));
		if (lockErrorMessage != null) {
			return lockErrorMessage;
		}
		
		//Other error messages (integrity etc)
		return errorMessageBeforeExecute(query);
	}
	
	/**
	 * Called before executing an insert query, after the verification of the data locks.
	 * Method to check if the query can be executed. Put here all the necessary verifications.
	 * @return An error message if the query cannot be executed, else null.
	 */
	protected abstract String errorMessageBeforeExecute(MpInsertQuery query) throws FatalException;

	/**
	 * Called before executing an update query, after the verification of the data locks.
	 * Method to check if the query can be executed. Put here all the necessary verifications.
	 * @return An error message if the query cannot be executed, else null.
	 */
	protected abstract String errorMessageBeforeExecute(MpUpdateQuery query) throws FatalException;

	/**
	 * Called before executing a delete query, after the verification of the data locks.
	 * Method to check if the query can be executed. Put here all the necessary verifications.
	 * @return An error message if the query cannot be executed, else null.
	 */
	protected abstract String errorMessageBeforeExecute(MpDeleteQuery query) throws FatalException;
	
	/**
	 * @return null if the verification is a success: no row is locked by another MpSession
	 */
	protected final String errorMessageLockBeforeExecute(
		ClientSession clientSession,
		String dbms,
		String database,
		String schemaTableName,
		ConstList pkValueList,
		String cannotMessageSingular,
		String cannotMessagePlural)
		throws FatalException {
		StringBuffer clientNameList = new StringBuffer();
		int countLockedByOther = 0; //count of the rows locked by another session
		// Names are collected per row, not per session, so one other session locking two of the
		// rows appears twice in the list.
		for (int loopPk = 0; loopPk < pkValueList.size(); loopPk++) {
			MpPkValue currentPkValue = (MpPkValue) pkValueList.get(loopPk);
			//verify the lock before executing the query by the client
			RowLockInfo rowLockInfo = lockSupervisor.searchRowLockInfo(dbms, database, schemaTableName, currentPkValue);
			if (rowLockInfo != null) {
				MpSession currentSession = rowLockInfo.getCurrentMpSession();
				if (!clientSession.getMpSession().equals(currentSession)) {
					//Locked by other: problem !
					String currentUsername="";
					// A row lock with no current session is shown with the customized "unknown"
					// word instead of a user name.
					if (currentSession==null) {
						currentUsername=getDefaultCustomizationLabel(WORD_UNKNOWN);
					} else {
						// Each locker is shown as "user (client)".
						currentUsername=currentSession.getUserName()+" ("+currentSession.getClientName()+")";
					}
					clientNameList.append(", "+currentUsername);
					countLockedByOther++;
				} //Another session
			} //Data row lock existing
		} //Loop on the Pk
		if (countLockedByOther > 0) {
			// Every name was appended with a leading ", ", so the first two characters are
			// dropped; e.g. ", u1 (c1), u2 (c2)" becomes "u1 (c1), u2 (c2)".
			String lockedByOtherList = clientNameList.substring(2);
			// With one locked row the singular text is used without a count; with two it reads
			// plural text + " 2 " + "records are locked by" label + " " + the name list.
			if (countLockedByOther == 1) {
				//One locked by one client
				return cannotMessageSingular
					+ " "
					+ getDefaultCustomizationLabel(MSGPART_RECORD_IS_LOCKED_BY)
					+ " "
					+ lockedByOtherList;
			}
			else {
				//Several locked by one or several clients
				return cannotMessagePlural
					+ " "
					+ countLockedByOther
					+ " "
					+ getDefaultCustomizationLabel(MSGPART_RECORDS_ARE_LOCKED_BY)
					+ " "
					+ lockedByOtherList;
			}
		} //One locked by another

		return null; //No client locked
	}

	/**
	 * This method creates a new PkValue with the auto-increment column.
	 * <br>If the value of this auto-increment column is not written explicitely, then we have to select the database and
	 * to create it. So the result PkValue will be a variant of this param.
	 * <br>For example param = [schema.tableName.COL1=A;SchemaTableName.tableName.COL2=25.SchemaTableName.tableName.ID=&lt;TO_BE_DEFINED&gt;]
	 * and the result is [schema.tableName.COL1=A;SchemaTableName.tableName.COL2=25.SchemaTableName.tableName.ID=123]
	 */
	protected final MpPkValue createPkValueAutoIncrement(String schemaTableName, MpPkValue param)
		throws FatalException {
		// Only incomplete keys reach here; insert calls this only when isComplete() is false, so a
		// complete key means a caller broke that rule.
		if (param.isComplete()) {
			throw new FatalException(this, "PkValue shouldn't be complete here: " + param);
		} //Complete
		
		//Select ?
		ConstList knownValueList = param.getKnownValueSubPkValueList();
		ConstList unknownValueList = param.getUnknownValueSubPkValueList();
		// Exactly one key column may be missing, because the query fills only one value; zero or
		// two unknown parts are fatal.
		if (unknownValueList.size() != 1) {
			throw new FatalException(
				this,
				"When building the Select query for auto-increment id: it should have only one column without value. "
					+ unknownValueList
					+ " pkvalue="
					+ param);
		} //Not 1 id column
		
		MpSubPkValue toBeDefined = (MpSubPkValue) unknownValueList.get(0);
		// The known key parts are passed along so the converter can build a query scoped to them.
		ConvertedQuery selectQuery =
			queryConverter.buildQueryAutoIncrementId(schemaTableName, toBeDefined, knownValueList);
		String[][] result = dbComm.executeSelect(selectQuery);
		String newIdString=null;
		// An empty result starts numbering at "1".
		if (result.length == 0) {
			newIdString="1"; //first id !
		} //No row -> 1
		else if (result.length != 1) {
			throw new FatalException(
				this,
				"Cannot create a value for the primary key '"
				+ toBeDefined
				+ "' : the result should be one row ("
				+ result.length
				+ ")");
		} //Not 1 row
		else {
			if (result[0].length != 1) {
				throw new FatalException(
					this,
					"Cannot create a value for the primary key '"
					+ toBeDefined
					+ "' : the result should contain one column ("
					+ result[0].length
					+ ")");
			} //Not 1 column
			else {
				String previousString=result[0][0];
				// A single null value, which the query can return when it finds no matching rows,
				// also gives "1"; otherwise the value is converted through the DBMS syntax and
				// used as the new id unchanged.
				if (previousString==null) {
					newIdString="1";
				} else {
					newIdString=queryConverter.getDbmsSyntax().convertDbValueToInternationalString(MpSelectColumn.TYPE_INTEGER, previousString);
				}
			} //One column: all is ok
		} //One row
		
		// The missing part is given the new value and placed with the known parts into a new
		// MpPkValue; the argument itself is not changed.
		return new MpPkValue(knownValueList.add(toBeDefined.defineValue(newIdString)));
	}

	/**
	 * @param dbQuery The query should exactly return one row, with one column.
	 *  (the data type of this column should be compatible with an integer)
	 * @return The integer value.
	 */
	protected final int dbExecuteCountStar(ConvertedQuery dbQuery) throws FatalException {
		String[][] result=dbComm.executeSelect(dbQuery);
		if (result.length!=1) {
			throw new FatalException(this,"Cannot execute the count star, dbQuery='"+dbQuery+"' : the result should be one row ("+result.length+")");
		}
		if (result[0].length!=1) {
			throw new FatalException(this,"Cannot execute the count star, dbQuery='"+dbQuery+"' : the result should contain one column ("+result[0].length+")");
		}
			
		String intString = queryConverter.getDbmsSyntax().convertDbValueToInternationalString(MpSelectColumn.TYPE_INTEGER, result[0][0]);
		int intCount;
		try {
			// A value that is not an integer after conversion, including null, fails parsing and
			// is rethrown as a FatalException carrying the cause.
			intCount=Integer.parseInt(intString);
		} catch (Exception e) {
			throw new FatalException(this,"The dbQuery result should be an integer . value='"+intString+"', dbQuery="+dbQuery,e);
		}
		
		return intCount;
	}

	/**
	 * @return The count of all the records in this table that depend on the record whose PK is pkValue.
	 */
	protected final int getDependentRecordCount(
		String schemaTableName,
		String[] dependentSchemaTableColumnList,
		MpPkValue pkValue)
		throws FatalException {
		// Lets subclass checks refuse a delete when other rows still refer to it; the converter
		// builds the count query from the dependent columns and the key.
		ConvertedQuery dbQueryCountStar=
			queryConverter.buildQueryDependentRecordSelectCount(
				schemaTableName,
				dependentSchemaTableColumnList,
				pkValue);
		return dbExecuteCountStar(dbQueryCountStar);
	}

	/**
	 * Deletes the records of this table that depend on the record whose PK is pkValue.
	 * @return Count of the deleted records.
	 */
	protected final int deleteDependentRecord(
		String dbms,
		String database,
		String schemaTableName,
		String[] dependentSchemaTableColumnList,
		MpPkValue pkValue,
		MpBufferUpdate bufferUpdate)
		throws FatalException {
		ConvertedQuery dbQuery=
			queryConverter.buildQueryDependentRecordDelete(
				schemaTableName,
				dependentSchemaTableColumnList,
				pkValue);
		// The delete returns only a count, not the deleted keys, so the buffer update records the
		// whole table as changed rather than single rows.
		int countDeleted = dbComm.execute(dbQuery);

		bufferUpdate.addMultipleDeleted(dbms, database, schemaTableName);
			
		return countDeleted;
	}

	/**
	 * @return The message for a delete refused because of dependent records.
	 */
	protected final String getErrorMessageCannotDeleteBecauseDepencies() throws FatalException {
		// Gives subclasses the customized text to return from their delete check when dependent
		// records exist.
		return getDefaultCustomizationLabel(MSGPART_CANNOT_DELETE_BECAUSE_DEPENDENCIES);
	}

	/**
	 * Verify if it is possible to insert this MpPkValue.
	 * In this case, we verify that there is no other record in the table with the same PK value.
	 * @param pkValue This pkValue should be complete
	 * @return The error message or null if it is ok to insert this value
	 */
	private String getErrorMessageForNewPkValue(String schemaTableName, MpPkValue pkValue) throws FatalException {
		// Only complete keys can be counted, since the count uses every key part as a condition.
		if (!pkValue.isComplete()) {
			throw new FatalException(this, "PkValue should be complete here: " + pkValue);
		} //Complete

		String result=null; //null if the value can be inserted
		ConstList fullSubPkValueList = pkValue.getSubPkValueList();
		ConvertedQuery selectQuery = queryConverter.buildQueryCountStar(schemaTableName, fullSubPkValueList);
		String[][] selectResult = dbComm.executeSelect(selectQuery);
		// A count query must yield one row with one column; anything else means the query or the
		// connection misbehaved, so it is fatal.
		if (selectResult.length != 1) {
			throw new FatalException(
				this,
				"Cannot check the primary key value '"
				+ pkValue
				+ "' : the result should be one row ("
				+ selectResult.length
				+ ")");
		} //Not 1 row
		if (selectResult[0].length != 1) {
			throw new FatalException(
				this,
				"Cannot check the primary key value '"
				+ pkValue
				+ "' : the result should contain one column ("
				+ selectResult[0].length
				+ ")");
		} //Not 1 column

		String existingCountString=queryConverter.getDbmsSyntax().convertDbValueToInternationalString(MpSelectColumn.TYPE_INTEGER, selectResult[0][0]);
		// The converted count is compared as text with "0"; e.g. "1" gives the start label + " 1 "
		// + the end label + " (" + the key values joined with " . " + ")".
		if (!existingCountString.equals("0")) {
			result=getDefaultCustomizationLabel(MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_START)+" "+existingCountString+" "+getDefaultCustomizationLabel(MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_END)+" ("+pkValue.valuesToDisplay(" . ")+")";
		}
		
		return result;
	}
	
	/**
	 * These constants are lookup keys, not message text; the displayed wording comes from the
	 * customization for the concrete subclass.
	 */
	public final static String MSGPART_CANNOT_DELETE_BECAUSE_DEPENDENCIES="MSGPART_CANNOT_DELETE_BECAUSE_DEPENDENCIES"; //final message: cannot delete because dependencies between the records
	public final static String MSGPART_CANNOT_INSERT_RECORD="MSGPART_CANNOT_INSERT_RECORD"; //could be part of a message: 1 record cannot be inserted
	public final static String MSGPART_CANNOT_INSERT_RECORDS="MSGPART_CANNOT_INSERT_RECORDS"; //could be part of a message: xxx records cannot be inserted
	public final static String MSGPART_CANNOT_UPDATE_RECORD="MSGPART_CANNOT_UPDATE_RECORD"; //could be part of a message: 1 record cannot be updated
	public final static String MSGPART_CANNOT_UPDATE_RECORDS="MSGPART_CANNOT_UPDATE_RECORDS"; //could be part of a message: xxx records cannot be updated
	public final static String MSGPART_CANNOT_DELETE_RECORD="MSGPART_CANNOT_DELETE_RECORD"; //could be part of a message: 1 record cannot be deleted
	public final static String MSGPART_CANNOT_DELETE_RECORDS="MSGPART_CANNOT_DELETE_RECORDS"; //could be part of a message: xxx records cannot be deleted
	public final static String MSGPART_RECORD_IS_LOCKED_BY="MSGPART_RECORD_IS_LOCKED_BY"; //could be part of a message: 1 record is locked by ((name of the locking session)
	public final static String MSGPART_RECORDS_ARE_LOCKED_BY="MSGPART_RECORDS_ARE_LOCKED_BY"; //could be part of a message: xxx records are locked by ((names of the different locking sessions)
	public final static String WORD_UNKNOWN="WORD_UNKNOWN"; //Unknown
	public final static String MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_START="MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_START"; //can not insert because the pk value is already used (start): 100 records already exist
	public final static String MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_END="MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_END"; //can not insert because the pk value is already used (end): ... with this primary key value

	/**
	 * getClass() returns the runtime subclass, so parameters are looked up for the concrete
	 * analyser rather than for this abstract class.
	 */
	protected Object getDefaultCustomization(String label) throws FatalException {
		return customization.getParameter(getClass(),label);
	}
	
	protected String getDefaultCustomizationLabel(String label) throws FatalException {
		// The parameter is cast to String, so a customization value of another type fails here
		// with a ClassCastException.
		return (String)getDefaultCustomization(label);
	}
	
}
