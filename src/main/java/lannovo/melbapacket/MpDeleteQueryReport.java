/*
 * Reports the outcome of a delete and adds nothing to MpQueryReport; the constructor only passes
 * the error code and the database error code and message up to it.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;

/**
 * Delete Query Report Packet
 */
public class MpDeleteQueryReport extends MpQueryReport implements Serializable {

////////
//  I. CONSTRUCTOR & BUILDER
////////

///
//	I.B. regular constructors
///

	public MpDeleteQueryReport(int hashCodeQuery,String dbOkMsg,String dbErrorMsg) throws FatalException {
		super(hashCodeQuery,dbOkMsg,dbErrorMsg);
	}

}
