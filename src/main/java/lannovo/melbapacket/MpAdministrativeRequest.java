/*
 * Holds the set of MpLock entries carried by an administrative request, created on the first
 * addLock call so that a request with no locks keeps a null set. isEmpty and isLockSetExisting
 * both read that null state. getLockSet refuses to run until a lock exists, so callers test
 * isLockSetExisting first. toString, hashCode and equals depend only on that set.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * The class MpAdministrativeRequest represents all data that are related to an administrative 
 * request.<BR>
 * <BR>
 * A MpAdministrativeRequest contains:<BR>
 * <UL>
 * 	<LI>a set of lock requesting informations (MpLock)</LI>
 * </UL>
 */
public class MpAdministrativeRequest implements Serializable
{
/****************************************************************************************************
 * CONSTRUCTOR                                                                                      *
 ****************************************************************************************************/
	public MpAdministrativeRequest() throws FatalException {
		
	}
	
	/**
	 * Add a MpLock contained by this administrative request.
	 * @param lock
	 * @throws FatalException
	 */
	public void addLock(MpLock lock) throws FatalException {
		// A null lock is refused before the set is touched, so every element held is non-null. A
		// lock equal to one already held leaves the set unchanged, because a HashSet keeps each
		// element once.
		if (lock == null) {
			throw new FatalException(this, "lock is required here");
		}
		
		// The set is built only while a lock is being added, so through this class's own methods
		// it is never empty once it exists.
		if (setLock == null) setLock = new HashSet();
		
		setLock.add(lock);
	}
	
/****************************************************************************************************
 * ACCESS METHODS                                                                                   *
 ****************************************************************************************************/
	public boolean isEmpty() throws FatalException {
		// Empty means no lock was ever added, which is exactly the negation of isLockSetExisting.
		return setLock == null;
	}
	
	/**
	 * Returns true if the lock set is existing (it is never empty).
	 * Otherwise, return false.
	 * @return
	 * @throws FatalException
	 */
	public boolean isLockSetExisting() throws FatalException {
		return setLock != null;
	}
	

	/**
	 * Returns the lock set. The returned value is never null. 
	 * If the lock set does not exist, throw an exception.
	 * @return
	 * @throws FatalException
	 */
	public Set getLockSet() throws FatalException {
		if (isLockSetExisting() == false) {
			// This throws rather than returning null. The returned set is the field itself, so a
			// caller that adds to it changes this request.
			throw new FatalException(this, "Method disabled, please check isLockSetExisting() before");
		}
		return setLock;
	}
	
/****************************************************************************************************
 * TOSTRING METHOD                                                                                  *
 ****************************************************************************************************/
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("AdminRequest");
		if (setLock != null) buffer.append(" ".concat(String.valueOf(setLock)));
		return buffer.toString();
	}

/****************************************************************************************************
 * EQUALS METHOD                                                                                  *
 ****************************************************************************************************/
	public int hashCode() {
		// The hash starts from the negated hash of the class name string, so a request with no
		// locks hashes to that constant alone. With locks, three times the set's hash is added,
		// and int overflow wraps around.
		int iHashCode = this.getClass().toString().hashCode() * -1;
		if (setLock != null) iHashCode += setLock.hashCode() * 3;
		return iHashCode;
	}
	
	public boolean equals(Object object) {
		if (object == this) return true;
		if (!(object instanceof MpAdministrativeRequest)) return false;
		MpAdministrativeRequest other = (MpAdministrativeRequest) object;
		
		// Equality rests only on the lock sets, and the comparison, including the case where
		// either set is null, is left to MelbaToolkit.notEquals.
		if (MelbaToolkit.notEquals(setLock, other.setLock)) return false;
		
		return true;
	}	

/****************************************************************************************************
 * ATTRIBUTES                                                                                        *
 ****************************************************************************************************/
	private HashSet setLock;
}
