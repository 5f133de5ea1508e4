/*
 * Factory that builds a select result from a select query report and the query that produced it.
 */
package lannovo.client.query;

import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.FatalException;

public interface MtSelectResultProvider {

    public MtSelectResult createSelectResult(MpSelectQueryReport selectQueryReport, MtSelectQuery selectQuery)
    throws FatalException;

}
