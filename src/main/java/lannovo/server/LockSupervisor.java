/*
 * Keeps one RowLock per locked database row, keyed by the list of its dbms, database, table and
 * primary key. Client sessions use it to take, wait for, query and release those locks. A
 * session that finds no RowLock creates one and becomes its current holder; later sessions either
 * join it as waiters or get back information on the holder and the queue length. Every lookup also
 * asks the RowLock whether its current session has expired. Empty RowLocks stay in the map until
 * cleanEmptyRowLock() removes them, and endAllLocksFor and closeAll end the locks of lost sessions
 * or of all sessions.
 */
package lannovo.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPkValue;
import lannovo.util.FatalException;

/**
 *
 * This LockSupervisor store waiting clients on a specific item
 *
 * Every sql item is identified by four parameter:
 *   - dbms: "mysql", "oracle", "postgresql"
 *   - database: example "melbadb"
 *   - table example "employees"
 *   - primary key: example 12
 *
 * Each item is contained by a RowLock
 *
 */
public class LockSupervisor
{
    /**
     * Create an empty LockSupervisor
     *
     */
    public LockSupervisor()
        throws FatalException
    {

    }

    /**
     * Get all RowLockInfo of a record
     */
    public synchronized RowLockInfo searchRowLockInfo(
        String dbms,
        String database,
        String schemaTable,
        MpPkValue pkValue
        )
        throws FatalException
    {
        // Returns null when the row has no lock; otherwise returns a RowLockInfo snapshot built by
        // the RowLock.
        RowLock dataRowLock = searchRowLock(dbms, database, schemaTable, pkValue);
        if (dataRowLock == null) return null;

        return dataRowLock.toRowLockInfo();
    }
    
    /**
     * Add the lock wanted by a MpLock
     */
    public void addLockOrWait(
        MpLock mpLock,
        ClientSession clientSession)
        throws FatalException
    {
        // The lookup also checks whether the current holder has expired.
        RowLock dataRowLock = searchRowLock(mpLock);
        // If a lock exists, the session joins it as a waiter only once, and keeps it in its own
        // lock list like a holder; a session the RowLock already contains is not added again.
        if (dataRowLock == null)
        {
            // This is the first session for the row: the RowLock is stored in the map and in the
            // session's own lock list, and the session is then made the holder.
            dataRowLock = new RowLock(mpLock);
            internalAdd(dataRowLock, clientSession);
            
            // Lock the row for the current session
            dataRowLock.setCurrentClientSession(clientSession);
        }
        else if (dataRowLock.contains(clientSession) == false)
        {
            dataRowLock.addClientSession(clientSession);
            clientSession.storeLock(dataRowLock);
        }
    }

    /**
     * Search all locks without blocking the current lock
     * or add a lock
     *
     * @returns null if the lock as been added
     * @returns an Object containing informations of
     * the lock for this session
     */
    public MpLock addLockOrInfo(
        MpLock mpLock,
        ClientSession clientSession)
        throws FatalException
    {
        // This method never queues the caller: it either gets the lock, returned as null, or an
        // info packet with the holder's session and the waiting count.
        RowLock dataRowLock = searchRowLock(mpLock);

        // An empty RowLock, left by a closed session until the next cleaning, holds nothing: a new
        // one replaces it in the map.
        if (dataRowLock == null || dataRowLock.isEmpty())
        {
            dataRowLock = new RowLock(mpLock);
            internalAdd(dataRowLock, clientSession);
            
            // Lock the row for the current session
            dataRowLock.setCurrentClientSession(clientSession);

            return null;
        }
        else if (clientSession.equals(dataRowLock.getCurrentClientSession()))
        {
            // A repeated request from the current holder is treated as granted.
            return null;
        }

        else return mpLock.createReportInfo(
            dataRowLock.getCurrentMpSession(),
            dataRowLock.getWaitingSessionCount());
    }

    /**
     * Search a lock for a row and wake up next session
     */
    public void endLock(MpLock mpLock, ClientSession clientSession)
        throws FatalException
    {
        // Releasing a row that has no RowLock is an error, not a no-op.
        RowLock dataRowLock = searchRowLock(mpLock);
        if (dataRowLock == null)
            throw new FatalException(this,
                "Cannot find the mpLock ["+mpLock+"]");

        // The RowLock decides how the session is removed and which waiter comes next.
        dataRowLock.endFor(clientSession);
    }
    
    /**
     * End all locks for a MpSession
     * before closing a session which has been
     * unexpectedly lost
     */
    public void endAllLocksFor(ClientSession clientSession, ServerLog log)
        throws FatalException
    {
        // The whole walk runs under this object's monitor, the same one that searchRowLockInfo
        // uses.
        synchronized(this)
        {
            Iterator itRowLock = mapRowLock.values().iterator();
            while (itRowLock.hasNext())
            {
                RowLock rowLock = (RowLock)itRowLock.next();
                // Each RowLock that holds the session is ended for it and logged as a working
                // error; the RowLock itself stays in the map.
                if (rowLock.contains(clientSession))
                {
                    rowLock.endFor(clientSession);
                    // Report it to the server log
                    log.declareWorkingError(
                        "The Session "+clientSession+" has been closed"+
                        " without closing the Lock: "+rowLock);
                }
            }
        }
    }
    
    /**
     * Get the RowLock
     */
    public RowLock searchRowLock(
        String dbms,
        String database,
        String schemaTable,
        MpPkValue pkValue)
    throws FatalException
    {
        // The same four values always give the same key, so this lookup and internalAdd agree.
        Object dataKey = createHashKey(dbms, database, schemaTable, pkValue);
        RowLock dataRowLock = (RowLock)mapRowLock.get(dataKey);

        if (dataRowLock != null)
        {
            // Check if the current session expires now
            ClientSession firstExpiringSession = dataRowLock.checkIfCurrentSessionExpires();
            // A non-null return is the current session found expired; this method only prints it,
            // and any change to the lock itself is made inside RowLock.
            if (firstExpiringSession != null)
            {
                System.err.println("- END LOCK (EXPIRED) "
                +dbms+"."+database+"."+schemaTable+"."+pkValue+
                " FOR SESSION "
                +firstExpiringSession.getMpSession());
            }
        }
        return dataRowLock;
    }
    
    /**
     * Get the RowLock wanted by a MpLock
     */
    public RowLock searchRowLock(MpLock waitedLock)
        throws FatalException
    {
        return searchRowLock(
            waitedLock.getDbms(),
            waitedLock.getDatabase(),
            waitedLock.getSchemaTable(),
            waitedLock.getPkValue());
    }


    /**
     * Get informations of a MpLock
     *
     */
    public MpLock getMpLockInfo(MpLock waitedLock)
        throws FatalException
    {
        RowLock dataRowLock = searchRowLock(waitedLock);
        if (dataRowLock == null)
        {
            // With no lock, the report has no holder and zero waiters.
            return waitedLock.createReportInfo(null, 0);
        }
        return waitedLock.createReportInfo(
            dataRowLock.getCurrentMpSession(),
            dataRowLock.getWaitingSessionCount());
    }
    
    /**
     * Close all locks
     */
    public void closeAll(ServerLog serverLog)
        throws FatalException
    {
        // Report that some locks are found and will be closed
        if (!(mapRowLock.isEmpty()))
        {
            // Logged once if any lock is still present.
            serverLog.declareWorkingError(
                "All locks will be closed without inform client");

            // End the lock for each session of each RowLock
            Iterator itRowLock = mapRowLock.values().iterator();
            while (itRowLock.hasNext())
            {
                RowLock rowLock = (RowLock)itRowLock.next();
                // A null value in the map is treated as a fatal inconsistency.
                if (rowLock == null)
                    throw new FatalException(this,
                        "Cannot find a lock in: "+mapRowLock);

                // Ends the current holder again and again until no session is left. The loop
                // relies on endFor either promoting the next waiter or emptying the lock, or it
                // would not finish.
                while (rowLock.isEmpty() == false)
                {
                    rowLock.endFor(rowLock.getCurrentClientSession());
                }
            }
        }
    }
    
    /**
     * Desallocate all RowLocks that are now empty
     */
    public void cleanEmptyRowLock()
        throws FatalException
    {
        // The iterator's own remove lets entries be dropped during the walk; each empty RowLock is
        // closed before it is removed.
        Iterator itRowLock = mapRowLock.values().iterator();
        while (itRowLock.hasNext())
        {
            RowLock rowLock = (RowLock)itRowLock.next();

            if (rowLock.isEmpty())
            {
                rowLock.close();
                itRowLock.remove();
            }
        }
    }
    

    /***************************************
     * private tools
     ***************************************/

    private void internalAdd(
        RowLock dataRowLock,
        ClientSession clientSession)
        throws FatalException
    {
        // The key is rebuilt from the RowLock's own fields so that later searches for the same row
        // find it.
        Object dataKey = createHashKey(dataRowLock.getDbms(),
            dataRowLock.getDatabase(),
            dataRowLock.getSchemaTable(),
            dataRowLock.getPkValue());
        mapRowLock.put(dataKey, dataRowLock);
        // The session also keeps its own reference to the lock.
        clientSession.storeLock(dataRowLock);
    }

    private static Object createHashKey(
        String dbms,
        String database,
        String schemaTable,
        MpPkValue pkValue
        )
        throws FatalException
    {
        // The key holds the four values themselves, so two rows are one key only when all four
        // are equal.
        return java.util.Arrays.asList(dbms, database, schemaTable, pkValue);
    }

    // Key = List of dbms, database, schemaTable and pkValue
    // Value = RowLock
    private Map mapRowLock = new HashMap();
}
