/*
 * Describes an insert into one schema table, with a title and a maximum number of records to
 * insert. isComplete reports whether the description is finished, and toMpInsertQuery turns it
 * into an MpInsertQuery packet object.
 */
package lannovo.client.query;

import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.util.FatalException;

public interface MtInsertQuery {

    public boolean isComplete()
    throws FatalException;

    public MpInsertQuery toMpInsertQuery()
    throws FatalException;

    public MtSchemaTable getSchemaTable()
    throws FatalException;

    public boolean equals(Object object);

    public String getTitle()
    throws FatalException;

    int getMaxRecordsToInsert()
    throws FatalException;
}
