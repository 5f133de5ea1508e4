/*
 * Reports the outcome of an insert: MpQueryReport holds the error code and database error details,
 * and this subclass adds a primary key value. The key may be missing only when a database error
 * message is present, a rule enforced once in the constructor. Callers test isPkValueExisting
 * before getPkValue, which throws otherwise. toString, hashCode and equals extend the parent's
 * versions with the key.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Insert Query Report Packet<br>
 * The pkValue may be undefined only when dbErrorMsg is defined.
 */
public class MpInsertQueryReport extends MpQueryReport implements Serializable {

////////
//  I. CONSTRUCTOR & BUILDER
////////

///
//	I.B. regular constructors
///

	/**
	 * @param pkValue - may be null only if dbErrorMsg is defined
	 */
	public MpInsertQueryReport(int hashCodeQuery,String dbOkMsg,String dbErrorMsg,MpPkValue pkValue) throws FatalException {
		super(hashCodeQuery,dbOkMsg,dbErrorMsg);
		// The check has to follow super() because Java requires the superclass call first; a
		// report carrying both a key and an error message is allowed.
		if(pkValue == null && dbErrorMsg == null) {
			throw new FatalException(this,"PkValue should be defined when dbErrorMsg is undefined");
		}
		this.pkValue = pkValue; // can be null, see above
	}

////////
//  III. ACCESSORS
////////

	public boolean isPkValueExisting() throws FatalException {
		return pkValue != null;
	}

	public MpPkValue getPkValue() throws FatalException {
		if (isPkValueExisting() == false) {throw new FatalException(this,"Method disabled, please check isPkValueExisting() before");}
		return pkValue;
	}

////////
//  IV. ACTIONS / BEHAVIOUR
////////

	@Override
	public String toString() {

		StringBuffer buff = new StringBuffer();
		buff.append(super.toString());
		if (pkValue != null) {
			buff.append(" pk=" + pkValue);
		}

		return buff.toString();
	}

///
//	object special methods
///

	@Override
	public int hashCode() {

		// Adds three times the key hash to the parent's hash; with no key the parent's value is
		// returned unchanged.
		int hashCode = super.hashCode();

		if (this.pkValue != null) {
			hashCode += 3 * this.pkValue.hashCode();
		}

		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {

		// 0. same reference
		if (obj == this) {
			return true;
		}
		// 1. same *defined* type
		if (obj instanceof MpInsertQueryReport == false) {
			return false;
		}
		MpInsertQueryReport other = (MpInsertQueryReport) obj;

		// do not assume null field are excluded
		if (super.equals(other) == false) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.pkValue, other.pkValue)) {
			return false;
		}

		// even if their classes differ
		return true;
	}

////////
//  V. INTERNAL DATA STRUCTURE
////////

	private MpPkValue pkValue; // optional when dbErrorMsg is defined, see above
}
