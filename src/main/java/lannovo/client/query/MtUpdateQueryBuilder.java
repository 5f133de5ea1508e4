/*
 * Builds an update: new values come in through setSchemaValue and filters through MtFilterable,
 * then loadUpdate yields the MtUpdateResult. createUpdateResult pairs an update query report with
 * its query.
 */
package lannovo.client.query;

import lannovo.client.query.toimpl.MtFilterable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.SchemaValueSet;
import lannovo.melbapacket.MpUpdateQueryReport;
import lannovo.util.FatalException;

public interface MtUpdateQueryBuilder extends MtCustomizable, MtFilterable {

    void setSchemaValue(SchemaValueSet schemaValueSet)
    throws FatalException;

    MtUpdateResult loadUpdate()
    throws FatalException;

    MtUpdateResult createUpdateResult(MpUpdateQueryReport mpUpdateQueryReport, MtUpdateQuery updateQuery)
    throws FatalException;

}
