/*
 * Keeps a set of MpLock entries for an administrative update, built on first use, with isEmpty,
 * isLockSetExisting and getLockSet all keyed on whether that set exists. Locks arrive one at a
 * time through addLock or in bulk through addLocks, and both paths create the set first, so
 * getLockSet becomes usable after either call. toString, hashCode and equals depend only on the
 * set.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * The class MpAdministrativeUpdate represents all data that are related to an administrative 
 * update.<BR>
 * <BR>
 * A MpAdministrativeUpdate contains:<BR>
 * <UL>
 * 	<LI>a set of lock requesting informations (MpLock)</LI>
 * </UL>
 */
public class MpAdministrativeUpdate implements Serializable
{
/****************************************************************************************************
 * CONSTRUCTOR                                                                                      *
 ****************************************************************************************************/
	public MpAdministrativeUpdate() throws FatalException {
		
	}
	
	/**
	 * Add a MpLock contained by this administrative update.
	 * @param lock
	 * @throws FatalException
	 */
	public void addLock(MpLock lock) throws FatalException {
		// The set is created on the first add, and the lock is stored as given. An element equal
		// to one already held leaves the set unchanged.
		if (setLock == null) setLock = new HashSet();
		setLock.add(lock);
	}

	/**
	 * Add all MpLocks of the given set to this administrative update.
	 * @param setLock
	 * @throws FatalException
	 */
	public void addLocks(Set setLock) throws FatalException {
		// The this prefix is needed because the parameter shadows the field. The given set's
		// elements are copied into this set, so later changes to the given set do not reach it.
		if (this.setLock == null) this.setLock = new HashSet();
		this.setLock.addAll(setLock);
	}
	
/****************************************************************************************************
 * ACCESS METHODS                                                                                   *
 ****************************************************************************************************/
	public boolean isEmpty() throws FatalException {
		// This is true only while neither addLock nor addLocks has run. After addLocks with an
		// empty set, it is false even though no lock is held.
		return setLock == null;
	}
	
	/**
	 * Returns true if the lock set is existing.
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
			// This throws instead of returning null, so callers check isLockSetExisting first. The
			// set returned is the field itself, so changes made to it change this update.
			throw new FatalException(this, "Method disabled, please check isLockSetExisting() before");
		}
		return setLock;
	}	
	
/****************************************************************************************************
 * TOSTRING METHOD                                                                                  *
 ****************************************************************************************************/
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("LockUpdate");
		if (setLock != null) buffer.append(" ".concat(String.valueOf(setLock)));
		return buffer.toString();
	}

/****************************************************************************************************
 * EQUALS METHOD                                                                                  *
 ****************************************************************************************************/
	public int hashCode() {
		// The hash is this class's negated name hash plus three times the set's hash when the set
		// exists, with int wrap-around on overflow.
		int iHashCode = this.getClass().toString().hashCode() * -1;
		if (setLock != null) iHashCode += setLock.hashCode() * 3;
		return iHashCode;
	}
	
	public boolean equals(Object object) {
		if (object == this) return true;
		// instanceof also accepts subclasses. Equality is then decided solely by the lock sets
		// through MelbaToolkit.notEquals.
		if (!(object instanceof MpAdministrativeUpdate)) return false;
		MpAdministrativeUpdate other = (MpAdministrativeUpdate) object;
		
		if (MelbaToolkit.notEquals(setLock, other.setLock)) return false;
		
		return true;
	}	

/****************************************************************************************************
 * ATTRIBUTES                                                                                        *
 ****************************************************************************************************/
	private Set setLock;
}
