/*
 * Registers client sessions under a newly built MpSession and maps each MpSession to its
 * ClientSession. Every method is synchronized on the supervisor, which guards both the counter and
 * the map. Sessions close one at a time through closeClientSession, which first ends their row
 * locks through the LockSupervisor, or all together through closeAll, which closes them without
 * ending locks and logs each one. Lookups throw FatalException for an unknown MpSession instead of
 * returning null.
 */
package lannovo.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lannovo.melbapacket.MpBufferUpdate;
import lannovo.melbapacket.MpSession;
import lannovo.util.FatalException;

public class SessionSupervisor {
	public SessionSupervisor() throws FatalException {
	}

	public synchronized MpSession newClientSession(MpSession mpSession) throws FatalException {
		// The pre-increment makes the first name "ServletSession1"; the counter never goes down,
		// so names stay distinct within one supervisor.
		String sNewMpSession = "ServletSession" + ++this.totalSessionCounter;
		MpSession mpSessionClient = mpSession.createNewBasedOnSession(sNewMpSession);

		this.mapClientSession.put(mpSessionClient, new ClientSession(mpSessionClient));

		return mpSessionClient;
	}

	public synchronized void closeClientSession(MpSession mpSession, LockSupervisor lockSupervisor, ServerLog serverLog) throws FatalException {
		// The entry is removed first, so an unknown session throws before any lock is touched.
		ClientSession clientSession = (ClientSession) this.mapClientSession.remove(mpSession);
		if (clientSession == null) {
			throw new FatalException(this, "Cannot find the mpSession "
				+ mpSession + " in " + this.mapClientSession.keySet());
		}

		// Locks are ended before the session's lock set is rebuilt and the session is closed.
		lockSupervisor.endAllLocksFor(clientSession, serverLog);
		clientSession.createCurrentMpLockSet();

		clientSession.close();
	}

	public synchronized boolean isEmpty() throws FatalException {
		return this.mapClientSession.isEmpty();
	}

	public synchronized ClientSession getClientSession(MpSession mpSessionClient) throws FatalException {
		ClientSession clientSession = (ClientSession) this.mapClientSession.get(mpSessionClient);
		if (clientSession == null) {
			throw new FatalException(this, "There isn't a ClientSession for the mpSession " + mpSessionClient);
		}

		return clientSession;
	}

	public synchronized void dispatchMpBufferUpdate(MpBufferUpdate mpBufferUpdate) throws FatalException {
		// Every registered session receives the same update, in the map's iteration order.
		Iterator iClientSession = this.mapClientSession.values().iterator();
		while (iClientSession.hasNext()) {
			ClientSession clientSession = (ClientSession) iClientSession.next();
			clientSession.addContentOfBufferUpdate(mpBufferUpdate);

		}
	}

	public synchronized void forgetAllUnlock() throws FatalException {
		Iterator iClientSession = this.mapClientSession.values().iterator();
		while (iClientSession.hasNext()) {
			ClientSession clientSession = (ClientSession) iClientSession.next();
			// Runs on every open session the same createCurrentMpLockSet step that
			// closeClientSession runs after ending a session's locks.
			clientSession.createCurrentMpLockSet();
		}
	}

	public synchronized void closeAll(ServerLog serverLog) throws FatalException {
		if (!this.mapClientSession.isEmpty()) {
			// Logged once, before any closing, and only when sessions remain.
			serverLog.declareWorkingError("All sessions will be closed without inform client");
			Iterator it = this.mapClientSession.keySet().iterator();
			while (it.hasNext()) {
				MpSession mpSession = (MpSession) it.next();

				ClientSession clientSession = (ClientSession) this.mapClientSession.get(mpSession);
				if (clientSession == null) {
					throw new FatalException(this, "Cannot find the mpSession "
						+ mpSession + " in " + this.mapClientSession.keySet());
				}

				clientSession.close();
				// Removal goes through the iterator; removing from the map directly inside this
				// loop would make the next iterator call throw ConcurrentModificationException.
				it.remove();

				serverLog.declareClosingSession(mpSession);
			}
		}
	}

	private int totalSessionCounter = 0;
	private Map mapClientSession = new HashMap();
}
