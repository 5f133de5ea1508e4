/*
 * Tags a query report as coming from an update. It adds no state or behaviour, and passes the
 * submitted query id, dbms and execution-report SQL straight to MpQueryReport.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;

public class MpUpdateQueryReport extends MpQueryReport implements Serializable {

    public MpUpdateQueryReport(int hashCodeQuery, String dbOkMsg,
                               String dbErrorMsg) throws FatalException {
        super(hashCodeQuery, dbOkMsg, dbErrorMsg);
    } //------------------------------------------------------------------------
}
