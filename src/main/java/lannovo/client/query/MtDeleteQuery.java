/*
 * Describes a delete on one schema table, limited by a filter and a maximum number of records,
 * with a title for display. isComplete reports whether the description is finished, and
 * toMpDeleteQuery turns it into an MpDeleteQuery packet object.
 */
package lannovo.client.query;

import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.Filter;
import lannovo.melbapacket.MpDeleteQuery;
import lannovo.util.FatalException;

public interface MtDeleteQuery {

    public boolean isComplete()
    throws FatalException;

    public MpDeleteQuery toMpDeleteQuery()
    throws FatalException;

    public MtSchemaTable getSchemaTable()
    throws FatalException;

    public boolean equals(Object object);

    public String getTitle()
    throws FatalException;

    int getMaxRecordsToDelete()
    throws FatalException;

    Filter getFilter()
    throws FatalException;
}
