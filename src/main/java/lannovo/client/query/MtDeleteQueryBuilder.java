/*
 * Builds a delete query, taking filters through MtFilterable and options through MtCustomizable.
 * loadDelete produces the MtDeleteResult, and createDeleteResult wraps a delete query report
 * together with its query.
 */
package lannovo.client.query;

import lannovo.client.query.toimpl.MtFilterable;
import lannovo.client.util.MtCustomizable;
import lannovo.melbapacket.MpDeleteQueryReport;
import lannovo.util.FatalException;

public interface MtDeleteQueryBuilder extends MtCustomizable, MtFilterable {

    MtDeleteResult loadDelete()
    throws FatalException;

    MtDeleteResult createDeleteResult(MpDeleteQueryReport mpDeleteQueryReport, MtDeleteQuery deleteQuery)
    throws FatalException;

}
