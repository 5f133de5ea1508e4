/*
 * Holds one client's session data, the row locks the session owns, and a buffer that collects
 * updates until they are taken. Every operation except toString first checks the closed flag and
 * throws once the session is closed. Locks leave the set only through createCurrentMpLockSet,
 * which drops each lock whose MpLock reports its end. Because close succeeds only when no locks
 * remain, that method must have dropped every stored lock before close is called.
 */
package lannovo.server;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lannovo.melbapacket.MpBufferUpdate;
import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpSession;
import lannovo.util.FatalException;

/**
 * This class represents a Client's session, it contains few data
 * but manages the locks
 */
public class ClientSession {

	/**
	 * Creates a ClientSession
	 * @param	mpSession	Describes the session information
	 */
	public ClientSession(MpSession mpSession) throws FatalException {

		this.mpSession = mpSession;
		// Starts empty; takeCurrentBufferUpdate swaps in a new buffer only when this one holds
		// content.
		bufferUpdate = new MpBufferUpdate();
	}

	/**
	 * Tells the session that it is used now, throws FatalException if the session is closed.
	 */
	synchronized public void usedNow() throws FatalException {
		// Only the open check is done here; no time or counter is recorded.
		checkOpened();
	}

	/** Returns the MpSession object describing this client session */
	public MpSession getMpSession() throws FatalException {
		checkOpened();
		return mpSession;
	}

	/** Returns the SessionId of this session */
	public String getSessionId() throws FatalException {
		checkOpened();
		return this.mpSession.getSessionId();
	}

	/** Returns the ClientName of this session */
	public String getClientName() throws FatalException {
		checkOpened();
		return this.mpSession.getClientName();
	}

	/** Returns the ClientUserName of this session */
	public String getUserName() throws FatalException {
		checkOpened();
		return this.mpSession.getUserName();
	}

	/** Returns the ClientPassword of this session */
	public String getPassword() throws FatalException {
		checkOpened();
		return this.mpSession.getPassword();
	}

	/** Returns a String representing this object instance */
	public String toString() {

		return mpSession.toString();
	}

	/** Closes the session, all locks should have been released previously */
	synchronized public void close() throws FatalException {
		checkOpened();

		// Some locks still opened ?
		if ( !setRowLock.isEmpty() ) {
			// Closing while locks are held is fatal and leaves bClosed false, so the session stays
			// usable.
			throw new FatalException(this, "Cannot close because there are RowLock: " + setRowLock);
		}

		bClosed = true;
	}

	/** Removes the current buffer update of the session and returns it */
	synchronized public MpBufferUpdate takeCurrentBufferUpdate() throws FatalException {
		checkOpened();
		MpBufferUpdate result = bufferUpdate;

		// When the buffer is empty, the same object is both returned and kept. Later
		// addContentOfBufferUpdate calls then also show up in the object the caller received.
		if ( !bufferUpdate.isEmpty() ) {
			// A new empty bufferUpdate is filled with the next sent queries
			this.bufferUpdate = new MpBufferUpdate();
		}

		return result;
	}

	/** Adds the content of the given bufferUpdate to the current buffer update */
	synchronized public void addContentOfBufferUpdate(MpBufferUpdate bufferUpdate) throws FatalException {
		checkOpened();
		// Merges into whichever buffer is current; after a take with content, that is the fresh
		// one.
		this.bufferUpdate.addCopyOf(bufferUpdate);
	}

	/** Store the given new lock in this session */
	synchronized public void storeLock(RowLock rowLock) throws FatalException {
		checkOpened();
		// setRowLock is a HashSet, so storing a lock equal to one already held leaves a single
		// entry.
		setRowLock.add(rowLock);
	}

	/** Creates a Set containing all the current MpLock of this session */
	synchronized public Set createCurrentMpLockSet() throws FatalException {
		checkOpened();

		Set result = new HashSet();
		for (Iterator it = setRowLock.iterator(); it.hasNext(); ) {
			RowLock currentRowLock = (RowLock)it.next();
			// Each lock builds its MpLock view for this session. A lock whose report end is
			// reached is still returned this one time and then dropped.
			MpLock mpLock = currentRowLock.toMpLockFor(this);

			result.add(mpLock);

			// Removing through the iterator keeps the loop valid, whereas removing from setRowLock
			// directly would throw ConcurrentModificationException.
			if (mpLock.isReportEnd()) {
				// Report end reached, this lock is no longer kept
				it.remove();
			}
		}

		return result;
	}

	/* private attributes */
	/** The set of all current RowLock of this session */
	private Set setRowLock = new HashSet();

	/** The MpSession describing this client session */
	final private MpSession mpSession;

	/** The current bufferUpdate collecting the updates not yet taken */
	private MpBufferUpdate bufferUpdate;

	/** Checks that the session is still opened, if not, throws FatalException */
	private void checkOpened() throws FatalException {

		// toString skips this check, so it still works after close.
		if ( bClosed ) {
			throw new FatalException(this, "Session closed ! " + mpSession);
		}
	}
	/** Tells if the session has been closed. A closed session is no longer used */
	private boolean bClosed = false;
}
