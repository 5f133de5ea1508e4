/*
 * Describes an update on one schema table, limited by a filter and a maximum record count, with a
 * title. isComplete tells whether it is finished, and toMpUpdateQuery converts it to an
 * MpUpdateQuery packet object.
 */
package lannovo.client.query;

import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.Filter;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.util.FatalException;

public interface MtUpdateQuery {

    public boolean isComplete()
    throws FatalException;

    public MpUpdateQuery toMpUpdateQuery()
    throws FatalException;

    public MtSchemaTable getSchemaTable()
    throws FatalException;

    public boolean equals(Object object);

    public String getTitle()
    throws FatalException;

    public int getMaxRecordsToUpdate()
    throws FatalException;

    public Filter getFilter()
    throws FatalException;
}
