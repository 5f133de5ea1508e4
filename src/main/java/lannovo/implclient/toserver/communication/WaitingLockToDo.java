/*
 * Holds one lock request that is waiting to be done: the primary key schema value it is for, the
 * lock asked for, how many milliseconds to wait between checks, and the last lock and time the
 * server reported. The constructor only accepts locks whose action is DoOrWait.
 */
package lannovo.implclient.toserver.communication;

import java.util.Date;

import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpLock;
import lannovo.util.FatalException;

class WaitingLockToDo {

	public WaitingLockToDo(PrimaryKeySchemaValue pkSchemaValue, MpLock askLock, int checkingDelayWhenWaitingInMs) throws FatalException {
		super();
		// Any other action is a fatal error, so every instance always carries a DoOrWait lock.
		if (! askLock.isActionDoOrWait()) {
			throw new FatalException(this, "askLock should be action DoOrWait: " + askLock + " for " + pkSchemaValue);
		}
		this.pkSchemaValue = pkSchemaValue;
		this.askLock = askLock;
		this.checkingDelayWhenWaitingInMs = checkingDelayWhenWaitingInMs;
	}

	public void setCheckingDelayWhenWaitingInMs(int checkingDelayWhenWaitingInMs) throws FatalException {
		this.checkingDelayWhenWaitingInMs = checkingDelayWhenWaitingInMs;
	}

	/**
	 * Replaces both the last server lock and its time together, so they always describe the same
	 * report.
	 */
	public void setServerReport(Date lastReceivedDate, MpLock lastReceivedLock) throws FatalException {
		this.lastReceivedLock = lastReceivedLock;
		this.lastReceivedDate = lastReceivedDate;
	}

	public PrimaryKeySchemaValue getPrimaryKeySchemaValue() throws FatalException {
		return pkSchemaValue;
	}

	public MpLock getActionMpLock() throws FatalException {
		return askLock;
	}

	public int getCheckingDelayWhenWaitingInMs() throws FatalException {
		return checkingDelayWhenWaitingInMs;
	}

	public String toString() {
		return "Waiting for " + askLock;
	}

	private PrimaryKeySchemaValue pkSchemaValue;
	private MpLock askLock;
	/**
	 * Can be changed after construction through setCheckingDelayWhenWaitingInMs.
	 */
	private int checkingDelayWhenWaitingInMs;
	private MpLock lastReceivedLock;
	private Date lastReceivedDate;
}
