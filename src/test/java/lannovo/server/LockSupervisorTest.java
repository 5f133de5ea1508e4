/*
 * The row lock rules, as the analyser applies them to the sessions of one server: a lock taken,
 * the information on who holds it, a session waiting for it, its end, and a session closed while
 * it still holds or waits.
 */
package lannovo.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import lannovo.config.configclientonly.COLog;
import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSession;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.util.ConstList;

public class LockSupervisorTest
{
	private final SessionSupervisor sessions = new SessionSupervisor();
	private final LockSupervisor locks = new LockSupervisor();

	public LockSupervisorTest() throws Exception {}

	private MpSession open(String client) throws Exception
	{
		return sessions.newClientSession(MpSession.createAskToServer(client, "user", "pw"));
	}

	private ClientSession client(MpSession s) throws Exception
	{
		return sessions.getClientSession(s);
	}

	private static MpLock customer(int action, String id) throws Exception
	{
		MpPkValue pk = new MpPkValue(ConstList.createConfidence(new Object[] {new MpSubPkValue(MpSelectColumn.TYPE_INTEGER, "ID", id)}));
		return new MpLock(action, "Shop", "SHOP", "CUSTOMER", pk);
	}

	/** The one report the session gets on its locks, as the analyser sends it back. */
	private MpLock report(MpSession s) throws Exception
	{
		Set set = client(s).createCurrentMpLockSet();
		assertEquals(1, set.size(), "reports: " + set);
		return (MpLock) set.iterator().next();
	}

	@Test
	public void lockInfoAndEnd() throws Exception
	{
		MpSession a = open("A"), b = open("B");
		assertNull(locks.addLockOrInfo(customer(MpLock.TYPE_ACTION_DO_OR_INFO, "1"), client(a)));
		assertTrue(report(a).isReportDone());
		// another row is free
		assertNull(locks.addLockOrInfo(customer(MpLock.TYPE_ACTION_DO_OR_INFO, "2"), client(b)));

		MpLock info = locks.addLockOrInfo(customer(MpLock.TYPE_ACTION_DO_OR_INFO, "1"), client(b));
		assertEquals("A", info.getInfoCurrentLockSession().getClientName());
		assertEquals("A", locks.getMpLockInfo(customer(MpLock.TYPE_ACTION_INFO, "1")).getInfoCurrentLockSession().getClientName());

		locks.endLock(customer(MpLock.TYPE_ACTION_UNLOCK, "1"), client(a));
		assertTrue(report(a).isReportEnd());
		assertTrue(client(a).createCurrentMpLockSet().isEmpty());
		locks.cleanEmptyRowLock();
		assertFalse(locks.getMpLockInfo(customer(MpLock.TYPE_ACTION_INFO, "1")).isInfoCurrentLockSessionExisting());
		assertNull(locks.addLockOrInfo(customer(MpLock.TYPE_ACTION_DO_OR_INFO, "1"), client(b)));
		// rows 1012 and 14669600 have keys of one hash code, but are two rows
		assertNull(locks.addLockOrInfo(customer(MpLock.TYPE_ACTION_DO_OR_INFO, "1012"), client(a)));
		assertNull(locks.addLockOrInfo(customer(MpLock.TYPE_ACTION_DO_OR_INFO, "14669600"), client(b)));
	}

	@Test
	public void waitThenHold() throws Exception
	{
		MpSession a = open("A"), b = open("B");
		locks.addLockOrWait(customer(MpLock.TYPE_ACTION_DO_OR_WAIT, "1"), client(a));
		locks.addLockOrWait(customer(MpLock.TYPE_ACTION_DO_OR_WAIT, "1"), client(b));
		MpLock wait = report(b);
		assertTrue(wait.isReportWait());
		assertEquals("A", wait.getWaitSessionResponsible().getClientName());

		locks.endLock(customer(MpLock.TYPE_ACTION_UNLOCK, "1"), client(a));
		assertTrue(report(a).isReportEnd());
		assertTrue(report(b).isReportDone());
	}

	@Test
	public void sessionClosedEndsItsLocks() throws Exception
	{
		COLog log = new COLog("test", null, null, null);
		MpSession a = open("A"), b = open("B"), c = open("C");
		locks.addLockOrWait(customer(MpLock.TYPE_ACTION_DO_OR_WAIT, "1"), client(a));
		locks.addLockOrWait(customer(MpLock.TYPE_ACTION_DO_OR_WAIT, "1"), client(b));

		sessions.closeClientSession(a, locks, log);
		assertTrue(report(b).isReportDone());
		sessions.closeClientSession(b, locks, log);
		// as the analyser does it: the next packet's locks come before the cleaning
		assertNull(locks.addLockOrInfo(customer(MpLock.TYPE_ACTION_DO_OR_INFO, "1"), client(c)));
	}
}
