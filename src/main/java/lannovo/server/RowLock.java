/*
 * Tracks which client sessions hold or wait for one row lock, described by an MpLock.
 * lstClientSession is a queue in arrival order: index 0 is the holder and every later entry waits
 * behind it. endFor moves a session out of the queue into setClientSessionUnlock, where it stays
 * until toMpLockFor sends it one end report or addClientSession queues it again. Every method
 * except the constructor and toString first refuses a closed lock, and close needs both
 * collections to be empty.
 */
package lannovo.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSession;
import lannovo.util.FatalException;

public class RowLock {
	/**------------------------------------------------------------------------
	 * Methodes to create and close the row class
	 */
	public RowLock(MpLock mpLock) throws FatalException {
		// Only the lock description is stored; both session collections start empty and the
		// instance starts open.
		this.mpLock = mpLock;
	}
	public synchronized RowLockInfo toRowLockInfo() throws FatalException {
		checkOpened();
		// With no session at all, callers get null, never an empty RowLockInfo.
		if (lstClientSession.isEmpty()) {
			return null;
		} else {
			// A new list is filled in queue order, so the info's first MpSession is the holder and
			// later queue changes do not reach the snapshot.
			List lstMpSession = new ArrayList();
			ListIterator lstit = lstClientSession.listIterator();
			while (lstit.hasNext()) {
				ClientSession clientSession = (ClientSession) lstit.next();
				lstMpSession.add(clientSession.getMpSession());
			}
			return new RowLockInfo(this.mpLock, lstMpSession);
		}
	}
	public void close() throws FatalException {
		checkOpened();
		// On impose que la liste des clientSessions soit vide pour fermer la class
		if (!lstClientSession.isEmpty()) {
			throw new FatalException(this, "lstClientSession is not empty: " + lstClientSession);
		}
		// A session that has ended but has not yet received its end report from toMpLockFor also
		// blocks closing.
		if (!setClientSessionUnlock.isEmpty()) {
			throw new FatalException(this, "setClientSessionUnlock is not empty: " + setClientSessionUnlock);
		}
		// From here on every checked method throws, and so does a second close.
		bClosed = true;
	}

	/**------------------------------------------------------------------------
	 * Methodes to allow or disallow the rowlock to be used by the client session
	 * given in parameter
	 */
	public synchronized void setCurrentClientSession(ClientSession clientSession) throws FatalException {
		checkOpened();
		// A current session can only be set on a lock with no holder and no waiter, so the given
		// session lands at index 0 as holder.
		if (!lstClientSession.isEmpty()) {
			throw new FatalException(this, "lstClientSession is not empty: " + lstClientSession);
		}
		addClientSession(clientSession);
	}
	public synchronized void addClientSession(ClientSession clientSession) throws FatalException {
		checkOpened();
		// Duplicates are ignored, so a session queued twice keeps its first place.
		if (!lstClientSession.contains(clientSession)) {
			lstClientSession.add(clientSession);
		}
		// A session that asks again after endFor no longer counts as ended, so isEndFor turns
		// false and toMpLockFor reports its queue place instead.
		setClientSessionUnlock.remove(clientSession);
	}
	public synchronized void endFor(ClientSession clientSession) throws FatalException {
		checkOpened();
		// Removing the holder shifts the list, so the next waiter becomes holder: endFor(A) on [A,
		// B, C] leaves [B, C] with A marked as ended.
		if (lstClientSession.remove(clientSession) == false) {
			throw new FatalException(this, "Cannot found ClientSession '"
				+ clientSession + "' in " +	lstClientSession);
		}
		setClientSessionUnlock.add(clientSession);
	}
	public synchronized ClientSession checkIfCurrentSessionExpires() throws FatalException {
		checkOpened();

		if (maxDate == null) {
			return null;
		}

		// after() is strict, so a maxDate equal to the current time already counts as expired.
		if (maxDate.after(Calendar.getInstance().getTime())) {
			return null;
		}

		ClientSession clientSession = getCurrentClientSession();
		if (clientSession == null) {
			return null;
		}

		// Ending the holder promotes the next waiter; the ended session is returned so the caller
		// can act on it.
		this.endFor(clientSession);

		return clientSession;
	}

	/**------------------------------------------------------------------------
	 * Methodes to verify the state of the class
	 */
	public synchronized boolean isEmpty() throws FatalException {
		checkOpened();
		return lstClientSession.isEmpty();
	}
	public synchronized boolean contains(ClientSession clientSession) throws FatalException {
		checkOpened();
		return lstClientSession.contains(clientSession);
	}

	/**------------------------------------------------------------------------
	 * Getters
	 */
	public String getDbms() throws FatalException {
		// The getters only read the final mpLock, so they are not synchronized but still refuse a
		// closed lock.
		checkOpened();
		return mpLock.getDbms();
	}
	public String getDatabase() throws FatalException {
		checkOpened();
		return mpLock.getDatabase();
	}
	public String getSchemaTable() throws FatalException {
		checkOpened();
		return mpLock.getSchemaTable();
	}
	public MpPkValue getPkValue() throws FatalException {
		checkOpened();
		return mpLock.getPkValue();
	}

	/**
	 * The holder is counted too: with [A, B] this returns 2.
	 */
	public synchronized int getWaitingSessionCount() throws FatalException {
		checkOpened();
		return lstClientSession.size();
	}
	public synchronized ClientSession getCurrentClientSession() throws FatalException {
		checkOpened();
		if (lstClientSession.isEmpty()) {
			return null;
		} else {
			return (ClientSession) lstClientSession.get(0);
		}
	}
	public synchronized MpSession getCurrentMpSession() throws FatalException {
		checkOpened();
		if (lstClientSession.isEmpty()) {
			return null;
		} else {
			ClientSession clientSession = (ClientSession) lstClientSession.get(0);
			return clientSession.getMpSession();
		}
	}

	/**------------------------------------------------------------------------
	 * Getters calculated for the client session given in parameter
	 */
	public String toString() {
		return mpLock.toString();
	}

	public synchronized boolean isEndFor(ClientSession clientSession) throws FatalException {
		checkOpened();
		// True from endFor until toMpLockFor consumes the mark or addClientSession queues the
		// session again.
		return setClientSessionUnlock.contains(clientSession);
	}
	public synchronized MpLock toMpLockFor(ClientSession clientSession) throws FatalException {
		checkOpened();

		// There are three outcomes: the holder gets a done report, a waiter gets a wait report,
		// and an ended session gets an end report.
		int iIndex = this.lstClientSession.indexOf(clientSession);
		if (iIndex != -1) {
			if (iIndex == 0) {
				return mpLock.createReportDone(TIME_MAX_LOCK_MS);
			} else {
				// iIndex is the number of sessions ahead: for [A, B, C], C gets a wait report
				// naming A's MpSession and position 2.
				ClientSession currentClientSession = (ClientSession) this.lstClientSession.get(0);
				MpSession currentMpSession = currentClientSession.getMpSession();

				return mpLock.createReportWait(currentMpSession,
					iIndex, TIME_MAX_LOCK_MS);
			}
		} else {
			// remove consumes the end mark, so each ended session gets exactly one end report and
			// a second call throws.
			if(setClientSessionUnlock.remove(clientSession) == false) {
				throw new FatalException(this, "Cannot found ClientSession '"
					+ clientSession + "' in " + lstClientSession + " nor in " + setClientSessionUnlock);
			}
			// The end report carries the remaining queue size and the new holder, or 0 and null
			// when nobody is left.
			int iWaitingSessionCount = this.lstClientSession.size();
			MpSession currentMpSession;
			if (iWaitingSessionCount == 0) {
				currentMpSession = null;
			} else {
				ClientSession currentClientSession = (ClientSession) this.lstClientSession.get(0);
				currentMpSession = currentClientSession.getMpSession();
			}
			return mpLock.createReportEnd(currentMpSession, iWaitingSessionCount);
		}
	}

	/**------------------------------------------------------------------------
	 * Group of private methods
	 */
	private void checkOpened() throws FatalException {
		if (this.bClosed) {
			throw new FatalException(this, "RowLock closed");
		}
	}

	/**------------------------------------------------------------------------
	 * Attributes
	 */
	private final int TIME_MAX_LOCK_MS = -1;
	private final MpLock mpLock;
	private boolean bClosed = false;
	/**
	 * Holds ClientSession objects; index 0 is the holder.
	 */
	private List lstClientSession = new LinkedList();
	private Date maxDate;
	/**
	 * Holds ClientSessions ended by endFor that are still waiting for their end report.
	 */
	private Set setClientSessionUnlock = new HashSet();
}
