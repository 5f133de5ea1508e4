/*
 * Runs the server's converted queries against one database through a single JDBC connection, and
 * turns the results into packet reports or plain string arrays. The constructor only stores the
 * settings. open() must run before any execute method, and close() releases the connection so that
 * open() may be called again. Each execute method asks the ConvertedQuery for a PreparedStatement
 * on the shared connection, runs it and closes it. The report variants return SQL errors as text
 * inside the report, while the plain variants throw FatalException. Select rows are collected as
 * one String[] per row and packed into a String[][] by convertToStringArray.
 */
package lannovo.server;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import lannovo.melbapacket.MpDeleteQuery;
import lannovo.melbapacket.MpDeleteQueryReport;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.melbapacket.MpUpdateQueryReport;
import lannovo.server.dbquery.ConvertedQuery;
import lannovo.server.dbquery.DbmsSyntax;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * The DatabaseCommunicationViaJdbc allows to communicate with a database via JDBC
 *
 */
public class DatabaseCommunicationViaJdbc implements DatabaseCommunication
{

    /**
     * Creation with informations allowing to create the connection
     * Warning: The connection is not done directly, see method open()
     */
        public DatabaseCommunicationViaJdbc(String driver,
                                            String dataSource,
                                            String usr,
                                            String pwd,
                                            DbmsSyntax syntax,
                                            DefaultCustomization customization)
            throws  FatalException
    {
        // Only the settings are stored here; no driver is loaded and no connection is made until
        // open(), so bad settings only show up there.
        this.driver = driver;
        this.dataSource = dataSource;
        this.usr = usr;
        this.pwd = pwd;
        this.syntax = syntax;
        this.customization = customization;
    }

    /**
     * Open the connection
     * A FatalException is raised if this Communication is already opened
     * (not closed and disconnect again)
     */
    public void open()
        throws FatalException
    {
        // cn also serves as the open flag: non-null means open, so a second open() without close()
        // is refused instead of replacing the first connection.
        if (cn != null)
            throw new FatalException(
                this,
                "Method disabled because the DatabaseCommunicationViaJdbc "
                +"is already opened");

        // Any driver or connection failure throws before the assignment, so cn stays null, the
        // object stays closed and open() can be tried again.
        cn = createConnection(
            driver,
            dataSource,
            usr,
            pwd);
    }

    /**
     * Close this DatabaseCommunication
     */
    public void close()
        throws FatalException
    {
        // Closing an object that is already closed, or was never opened, does nothing.
        if (cn == null) return;
        try
        {
            cn.close();
            // cn is reset only after a successful close; if cn.close() throws, cn keeps the
            // connection and isOpened() still returns true.
            cn = null;
        }
        catch (SQLException e)
        {
            throw new FatalException(
                this,
                "Error when closing the database connection"
                ,e);
        }
    }

    /**
     * Return true if the connection is opened
     */
    public boolean isOpened()
        throws FatalException
    {
        return
            cn != null;
    }

    /**
     * Do the mpQuery
     *
     * @param mpSelectQuery the melbapacket select query
     * @param query the select query
     */
    public MpSelectQueryReport executeSelect(MpSelectQuery mpSelectQuery, ConvertedQuery query)
        throws FatalException
    {
        // Throws FatalException if open() has not been called or close() has already run.
        checkNoClosed();

        // dbValue and mpColumnType are declared outside the try so that the ClassCastException
        // handler can name the last value and column type reached.
        String dbValue = "no-value"; // Only if the Error reporting needed
        int mpColumnType = -1; // idem
        MpSelectColumn mpCol;

        // Columns are matched to this list by position: JDBC column n uses entry n-1, so the list
        // must follow the SELECT column order and have at least as many entries.
        ConstList columnToExtractList = mpSelectQuery.getColumnToExtractList();

        // The statement and its result set are closed on every way out of the try.
        try (PreparedStatement representation = query.createJdbcPreparedStatement(cn);
             ResultSet resultSet = representation.executeQuery())
        {

            List dataList = new ArrayList();

            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            // The width of each row array comes from the result set, not from columnToExtractList.
            int nbColumns = resultSetMetaData.getColumnCount();

            while (resultSet.next())
            {
                String[] internationnalizedStringArray;
                internationnalizedStringArray = new String[nbColumns];
                for (int jdbcColumnNumber = 1
                      ;jdbcColumnNumber <= nbColumns
                      ;jdbcColumnNumber++)
                    {
                        // Every column is read as text; the column type declared in the packet,
                        // not the JDBC type, decides how the text is converted.
                        dbValue = resultSet.getString(jdbcColumnNumber);

                        // We use to cast the dbValue
                        mpCol = (MpSelectColumn)columnToExtractList.get(jdbcColumnNumber-1);
                        // If an entry is not an MpSelectColumn, the cast above fails and the
                        // handler below turns it into a FatalException.
                        mpColumnType = mpCol.getColumnType();

                        // Result if there is no value
                        if (dbValue == null)
                        {
                            // SQL NULL stays null in the row and is never passed to the syntax
                            // conversion.
                            internationnalizedStringArray[jdbcColumnNumber-1] = null;
                        }
                        // Parse the database result with the syntax
                        else
                        {
                            // The DBMS-specific syntax turns the raw database text into the
                            // international form for this column type.
                            // We copy the value in the array
                            internationnalizedStringArray[jdbcColumnNumber-1] =
                                syntax.convertDbValueToInternationalString(mpColumnType, dbValue);
                        } // End for the column number jdbcColumnNumber
                    } // end for each column

                // Each row becomes one String[] of nbColumns entries, kept in result order.
                dataList.add(internationnalizedStringArray);
            } // end for each returned line

            // A successful report carries the packet's hash code as its identifier, no message and
            // no error, the rows, and the column count from the packet's list. With no rows the
            // data is an empty 0x0 array.
            return new MpSelectQueryReport(
                mpSelectQuery.hashCode(),
                null,
                null,
                convertToStringArray(dataList),
                mpSelectQuery.getColumnToExtractList().size());

        }
        catch (SQLException e)
        {
            // The message holds the driver's message, the query's text form, the vendor error code
            // and the SQLState.
            String errorMessage =
                "Error when executing a Select query in the Database\n"
                +"  - problem: "+e.getMessage()+"\n"
                +"  - query:\n"+query+"\n"
                +"\n"
                +"  - code = "+e.getErrorCode()
                +", state = "+e.getSQLState();

            // An SQL failure goes back to the caller inside the report, with no data and -1
            // columns, and is not thrown.
            return new MpSelectQueryReport(
                mpSelectQuery.hashCode(),
                null,
                errorMessage,
                null,
                -1);
        }
        catch (ClassCastException e)
        {
            // A cast failure is not a database error, so it is thrown, naming the last value and
            // type reached.
            throw new FatalException(
                this,
                "Problem when casting the dbvalue '"+dbValue+"' "
                +"in mpColumnType '"+mpColumnType+"'",
                e);
        }

    }

    /**
     * Do the insert query
     *
     * @param mpQuery the melbapacket insert query
     * @param query the insert query
     */
    public MpInsertQueryReport executeInsert(
        MpInsertQuery mpQuery,
        ConvertedQuery query)
        throws FatalException
    {
        checkNoClosed();

        try (PreparedStatement representation = query.createJdbcPreparedStatement(cn))
        {
            // executeUpdate returns the number of affected rows, which goes between the two
            // configured labels; with 3 rows the text is the START label, then " 3 ", then the END
            // label.
            int rowNumber = representation.executeUpdate();

            // The labels are read from the DefaultCustomization using this object's class, so the
            // wording can be configured without changing code.
            String msgInformation =
                getDefaultCustomizationLabel(MSGPART_RECORD_INSERTED_OK_START)
                +" "+rowNumber+" "
                +getDefaultCustomizationLabel(MSGPART_RECORD_INSERTED_OK_END);

            // The report sends the packet's own primary key value back to the caller.
            return new MpInsertQueryReport(
                mpQuery.hashCode(),
                msgInformation,
                null,
                mpQuery.getPkValue());
        }
        catch (SQLException e)
        {
            String errorMessage =
                "Error when executing an Insert query in the Database\n"
                +"  - problem: "+e.getMessage()+"\n"
                +"  - query:\n"+query+"\n"
                +"\n"
                +"  - code = "+e.getErrorCode()
                +", state = "+e.getSQLState();

            // On failure no primary key value is returned, and the error text takes the place of
            // the information message.
            return new MpInsertQueryReport(
                mpQuery.hashCode(),
                null,
                errorMessage,
                null);
        }
    }

    /**
     * Do the update query
     *
     * @param mpQuery the melbapacket update query
     * @param query the update query
     */
    public MpUpdateQueryReport executeUpdate(
        MpUpdateQuery mpQuery,
        ConvertedQuery query)
        throws FatalException
    {
        checkNoClosed();

        try (PreparedStatement representation = query.createJdbcPreparedStatement(cn))
        {
            // The count can be 0 when no row matched; that is still reported as a success.
            int rowNumber = representation.executeUpdate();

            String msgInformation =
                getDefaultCustomizationLabel(MSGPART_RECORD_UPDATED_OK_START)
                +" "+rowNumber+" "
                +getDefaultCustomizationLabel(MSGPART_RECORD_UPDATED_OK_END);

            return new MpUpdateQueryReport(
                mpQuery.hashCode(),
                msgInformation,
                null);
        }
        catch (SQLException e)
        {
            String errorMessage =
                "Error when executing an Update query in the Database\n"
                +"  - problem: "+e.getMessage()+"\n"
                +"  - query:\n"+query+"\n"
                +"\n"
                +"  - code = "+e.getErrorCode()
                +", state = "+e.getSQLState();

            // As with insert, a database failure is returned inside the report and never thrown.
            return new MpUpdateQueryReport(
                mpQuery.hashCode(),
                null,
                errorMessage);
        }
    }

    /**
     * Do the delete query
     *
     * @param mpQuery the melbapacket delete query
     * @param query the delete query
     */
    public MpDeleteQueryReport executeDelete(
        MpDeleteQuery mpQuery,
        ConvertedQuery query)
        throws FatalException
    {
        checkNoClosed();

        try (PreparedStatement representation = query.createJdbcPreparedStatement(cn))
        {
            // The driver's affected-row count is shown to the client in the message built below.
            int rowNumber = representation.executeUpdate();

            String msgInformation =
                getDefaultCustomizationLabel(MSGPART_RECORD_DELETED_OK_START)
                +" "+rowNumber+" "
                +getDefaultCustomizationLabel(MSGPART_RECORD_DELETED_OK_END);

            return new MpDeleteQueryReport(
                mpQuery.hashCode(),
                msgInformation,
                null);
        }
        catch (SQLException e)
        {
            String errorMessage =
                "Error when executing a Delete query in the Database\n"
                +"  - problem: "+e.getMessage()+"\n"
                +"  - query:\n"+query+"\n"
                +"\n"
                +"  - code = "+e.getErrorCode()
                +", state = "+e.getSQLState();

            // The error report has no information message.
            return new MpDeleteQueryReport(
                mpQuery.hashCode(),
                null,
                errorMessage);
        }
    }

    /**
     * Do the select query
     */
    public String[][] executeSelect(ConvertedQuery query)
        throws FatalException
    {
        // This overload has no list of column types, so values are returned exactly as JDBC gives
        // them as text.
        checkNoClosed();

        try (PreparedStatement representation = query.createJdbcPreparedStatement(cn);
             ResultSet resultSet = representation.executeQuery())
        {

            List dataList = new ArrayList();

            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            int nbColumns = resultSetMetaData.getColumnCount();

            while (resultSet.next())
            {
                String[] internationnalizedStringArray;
                internationnalizedStringArray = new String[nbColumns];
                for (int jdbcColumnNumber = 1
                       ;jdbcColumnNumber <= nbColumns
                       ;jdbcColumnNumber++)
                {
                    String s = resultSet.getString(jdbcColumnNumber);

                    // NULL columns stay null in the returned array.
                    if (s == null)
                        internationnalizedStringArray[jdbcColumnNumber-1] = null;
                    else
                        internationnalizedStringArray[jdbcColumnNumber-1] = s.toString();
                    // End for the column number jdbcColumnNumber
                }// end for each column

                dataList.add(internationnalizedStringArray);
            } // end for each returned line

            // Zero rows give a 0x0 array, so an empty result does not tell the caller how many
            // columns there were.
            return convertToStringArray(dataList);
        }
        catch (SQLException e)
        {
            String errorMessage =
                "Error when executing a Select query in the Database\n"
                +"  - problem: "+e.getMessage()+"\n"
                +"  - query:\n"+query+"\n"
                +"\n"
                +"  - code = "+e.getErrorCode()
                +", state = "+e.getSQLState();

            // Here a database error is fatal for the caller, unlike in the report-returning
            // methods.
            throw new FatalException(
                this,
                errorMessage);
        }
    }

    /**
     * Do the query
     *
     * @return the rowCount
     */
    public int execute(ConvertedQuery query)
        throws FatalException
    {
        checkNoClosed();

        try (PreparedStatement representation = query.createJdbcPreparedStatement(cn))
        {
            // Meant for statements that return no rows; the driver's update count is returned as
            // it is.
            int rowCount = representation.executeUpdate();

            return rowCount;
        }
        catch (SQLException e)
        {
            String errorMessage =
                "Error when executing a query in the Database\n"
                +"  - problem: "+e.getMessage()+"\n"
                +"  - query:\n"+query+"\n"
                +"\n"
                +"  - code = "+e.getErrorCode()
                +", state = "+e.getSQLState();

            // A failure is thrown instead of being returned in a report.
            throw new FatalException(
                this,
                errorMessage);
        }
    }

    /***************************************
     * private tools
     ***************************************/

    private String driver;
    /**
     * The connection settings are kept after open() so that open() can connect again after
     * close().
     */
    private String dataSource;
    private String usr;
    private String pwd;
    /**
     * Used only by the packet-based select to convert raw database text per column type.
     */
    private DbmsSyntax syntax;
    /**
     * Supplies the message labels used in the insert, update and delete reports.
     */
    private DefaultCustomization customization;
    /**
     * Non-null exactly while open; every execute method shares this one connection.
     */
    private Connection cn;

    /**
     * Create the database connection
     *
     * @return the connection
     *
     * @exception FatalException : An error ocurred when connecting the class's driver
     * @exception FatalException : Error when connecting the database
     */
    public static Connection createConnection(
            String driver,
            String dataSource,
            String usr,
            String pwd)
        throws FatalException
    {
        // Loads the driver class by name and creates an instance, registers it with DriverManager,
        // and then asks DriverManager for a connection to dataSource with the given user and
        // password.
        try
        {
            Driver driverHandle;

            // Get the driver handle
            driverHandle = (Driver) Class.forName(driver).newInstance() ;

            // Register the driver
            DriverManager.registerDriver(driverHandle);

            // Get the SQL connection
            return
                DriverManager.getConnection(dataSource, usr, pwd);
        }
        catch (ClassNotFoundException e)
        {
            // The driver class is not on the classpath.
            throw FatalException.createFromAnonymous(
                    "Connection failed: cannot find the driver '"+driver+"'",
                    e);
        }
        catch (SQLException e)
        {
            // The driver rejected the URL or the connection attempt failed.
            throw FatalException.createFromAnonymous(
                    "Connection failed: cannot connect to '"+dataSource+"'",
                    e);
        }
        catch (Throwable e)
        {
            // Any other failure is reported as unknown, for example a class that is not a Driver
            // or cannot be instantiated.
            throw FatalException.createFromAnonymous(
                    "Connection failed: Unknown error, cannot connect to '"+dataSource+"'",
                    e);
        }
    }

    /**
     * Convert a List of String[] to a array of array of Strings
     *
     */
    private static String[][] convertToStringArray(List resultSetData)
        throws FatalException
    {
        int nbColumn;
        // With no rows there is no row to take the width from, so an empty 0x0 array is returned.
        if (resultSetData.isEmpty())
        {
            return new String[0][0];
        }

        String[] firstRow = (String[])resultSetData.get(0);

        // The first row sets the width for every row; for example, 2 rows of 3 columns give a 2x3
        // array.
        nbColumn = firstRow.length;

        String[][] encodedData = new String[resultSetData.size()][nbColumn];

        ListIterator rowListIterator = resultSetData.listIterator();

        int currentSubArrayIndex = 0;
        while (rowListIterator.hasNext())
        {
            // Every later row must be as long as the first, or a FatalException is thrown. Rows
            // built from one result set always share its column count.
            String[] subArray = (String[])rowListIterator.next();

            // Be Paranoiac
            if (subArray.length != nbColumn)
                throw FatalException.createFromAnonymous(
                        "A subArray hasn't the same number of "
                        +"columns (" + nbColumn + ") : "+subArray);

            // Copies the row element by element into the preallocated row of the result.
            for (int currentItemIndex = 0 ; currentItemIndex < subArray.length ; currentItemIndex++)
                encodedData[currentSubArrayIndex][currentItemIndex] = subArray[currentItemIndex];

            currentSubArrayIndex ++;
        }

        return encodedData;
    }

    private void checkNoClosed() throws FatalException
    {
        // Every execute method calls this guard first; it throws before open() and after close().
        if (cn == null)
            throw new FatalException(
                this,
                "Method disabled because the DatabaseCommunicationViaJdbc is closed");
    }
    
    protected Object getDefaultCustomization(String key)
        throws FatalException
    {
        // The parameter is looked up by this object's runtime class together with the key.
        return customization.getParameter(this.getClass(), key);
    }

    protected String getDefaultCustomizationLabel(String key)
        throws FatalException
    {
        // A ClassCastException is thrown if the stored parameter is not a String.
        return (String)getDefaultCustomization(key);
    }
}
