/*
 * Holds the result of an update-type query: its query type, plus either the database error text
 * and the updated row count, or a server error message alone. All values are set in a constructor
 * and only read through the getters.
 */
package lannovo.server;

import lannovo.util.FatalException;

class ExternalPacketForUpdate
{
    public ExternalPacketForUpdate(
        String queryTypeString,
        String errorMsgByDbms,
        int rowUpdatedCount)
        throws FatalException
    {
        queryType = queryTypeString;
        dbErrorMsg = errorMsgByDbms;
        this.rowUpdatedCount = rowUpdatedCount;
    }

    public ExternalPacketForUpdate(
        String queryTypeString,
        String errorMessage)
        throws FatalException
    {
        queryType = queryTypeString;
        // The row count keeps its -1 default here.
        serverErrorMsg = errorMessage;
    }


    public String getQueryType()
        throws FatalException
    { return queryType; }

    public String getServerErrorMessage()
        throws FatalException
    { return serverErrorMsg; }

    public String getDbErrorMessage()
        throws FatalException
    { return dbErrorMsg; }

    public int getRowUpdatedCount()
        throws FatalException
    { return rowUpdatedCount; }

    private String queryType;
    private String serverErrorMsg;
    private String dbErrorMsg;
    /**
     * -1 means that no count was given.
     */
    private int rowUpdatedCount = -1;
}
