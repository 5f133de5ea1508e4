/*
 * Select query builder that adds record locking: an immediate lock that returns a boolean, a
 * postponed lock, unlock, flushing of locks, and a check for locks done or still to do.
 */
package lannovo.client.query;

import lannovo.util.FatalException;

public interface MtCardSelectQueryBuilder extends MtSelectQueryBuilder {
	
	void unlock() throws FatalException;
	void posponedLock() throws FatalException;
	boolean lock() throws FatalException;
	boolean isLockedDoneOrToDo() throws FatalException;
	void flushLocks() throws FatalException;


}
