/*
 * Holds the result of a select: either the database error text with column count, row count and
 * data, or, through the one-argument constructor, a server error message alone. Values are set
 * once in a constructor and afterwards only read through the getters.
 */
package lannovo.server;

import lannovo.util.FatalException;

class ExternalPacketForSelect
{
    public ExternalPacketForSelect(
        String errorMsgByDbms,
        int columnNumber,
        int rowNumber,
        String[][] dataList)
        throws FatalException
    {
        this.dbErrorMsg = errorMsgByDbms;
        this.columnCount = columnNumber;
        this.rowCount = rowNumber;
        this.data = dataList;
    }

    public ExternalPacketForSelect(
        String errorMessage)
        throws FatalException
    {
        // Only the server error is set; both counts keep -1 and data stays null.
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

    public int getColumnCount()
        throws FatalException
    { return columnCount; }

    public int getRowCount()
        throws FatalException
    { return rowCount; }

    public String[][] getData()
        throws FatalException
    { return data; }

    private String queryType;
    private String serverErrorMsg;
    private String dbErrorMsg;
    /**
     * -1 means that no count was given.
     */
    private int columnCount = -1;
    private int rowCount = -1;
    private String[][] data;
}
