/*
 * Read-only snapshot of one row lock that RowLock.toRowLockInfo builds from its MpLock and the
 * MpSessions of its queue, in queue order. Unlike RowLock it has no closed state and no
 * synchronization, and it keeps the list it is given as is.
 */
package lannovo.server;

import java.util.List;

import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSession;
import lannovo.util.FatalException;

public class RowLockInfo {
	/**
	 * ------------------------------------------------------------------------
	 * Methodes to create the class
	 */
	public RowLockInfo(MpLock mpLock, List lstMpSession) throws FatalException {
		this.mpLock = mpLock;
		this.lstMpSession = lstMpSession;
	}

	/**
	 * ------------------------------------------------------------------------
	 * Methodes to verify the state of the class
	 */
	public boolean isEmpty() throws FatalException {
		// RowLock never builds an info from an empty queue, so this is false for any info it
		// returns.
		return this.lstMpSession.isEmpty();
	}

	/**
	 * ------------------------------------------------------------------------
	 * Getters
	 */
	public String getDbms() throws FatalException {
		return mpLock.getDbms();
	}

	public String getDatabase() throws FatalException {
		return mpLock.getDatabase();
	}

	public String getSchemaTable() throws FatalException {
		return mpLock.getSchemaTable();
	}

	public MpPkValue getPkValue() throws FatalException {
		return mpLock.getPkValue();
	}

	public int getWaitingSessionCount() throws FatalException {
		// The holder is counted with the waiters, so a lock held by one session with none waiting
		// gives 1.
		return lstMpSession.size();
	}

	public MpSession getCurrentMpSession() throws FatalException {
		// The first element is the holder's MpSession; an empty list gives null.
		if (lstMpSession.isEmpty()) {
			return null;
		} else {
			return (MpSession) lstMpSession.get(0);
		}
	}


	/**
	 * ------------------------------------------------------------------------
	 * Attributes
	 */
	private MpLock mpLock;
	private List lstMpSession;
}
