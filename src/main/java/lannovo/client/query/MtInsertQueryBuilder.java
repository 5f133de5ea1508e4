/*
 * Builds an insert for one schema table. Values are supplied through setSchemaValue, loadInsert
 * yields the MtInsertResult, and createInsertResult pairs an insert query report with the query it
 * belongs to.
 */
package lannovo.client.query;

import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.SchemaValueSet;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.util.FatalException;

public interface MtInsertQueryBuilder extends MtCustomizable {

    void setSchemaValue(SchemaValueSet schemaValueSet)
    throws FatalException;

    MtInsertResult loadInsert()
    throws FatalException;

    MtInsertResult createInsertResult(MpInsertQueryReport mpInsertQueryReport, MtInsertQuery insertQuery)
    throws FatalException;

    MtSchemaTable getSchemaTable();

}
