/*
 * Implements the database link by posting each request to one URL and parsing a flat reply. A
 * request is a list of strings (protocol version, a one-letter action code and, for queries, the
 * DBMS text), each followed by the separator character and URL-encoded into a single form field.
 * The reply is read back and split on the same separator into a list. The open flag, set by open
 * and cleared by close, gates every execute method, so open must succeed first. Transport failures
 * and bad framing become FatalException. Error messages found in a reply are carried back in
 * packet objects, which the execute methods turn into a thrown exception or an error report.
 */
package lannovo.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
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
 * This class is responsible for building the communication between a local machine
 * and the DBMS via HTTP, which means, the DBMS could be on a specified URL, and so
 * all the parameters of the connection is the URL address.
 *
 * If an error occurs during the communication or when the DBMS cannot execute correctly
 * the queries, this class is responsible to return a correct value for the <code>MpQueryReport</code>
 * or to return the error message in a <code>FatalException</code>
 */
public class DatabaseCommunicationViaHttp implements DatabaseCommunication {
	
	/**
	 * Creates an HTTP communication for this server with the given URL of the server,
	 * using the given syntax of the DBMS in use (<code>dbmsSyntax</code>).
	 * The given UserName and UserPassword are not used.
	 */
	public DatabaseCommunicationViaHttp(
		String httpString,
		String dbUserName, String dbUserPassword,
		DbmsSyntax dbmsSyntax,
		DefaultCustomization defaultCustomization) throws FatalException {
		
		// Compute the URL from the given urlString
		try {
			// The URL is parsed once, so a malformed string fails at construction rather than at
			// open; each request later opens a new connection to it.
			this.url = new URL(httpString);
		} catch (MalformedURLException e) {
			throw new FatalException(this, "Bad url: "+httpString, e);
		}
		
		// dbUserName and dbUserPassword are never stored. Only the syntax, used to convert SELECT
		// values, and the customization, used for success labels, are kept.
		this.syntax = dbmsSyntax;
		this.customization = defaultCustomization;
	}

	/** Opens the communication if not already openned.*/
	public void open() throws FatalException {
		
		// A second open without a close is rejected rather than ignored, so callers should check
		// isOpened first.
		if ( this.bOpened ) {
			throw new FatalException(this, "Method disabled because the DatabaseCommunicationViaHttp is already opened");
		}

		// Send the action openSession and wait for an answer
		// The answer will be ok (in this case simpleAction returns null) or
		// error (in this case the simpleAction will return the error message
		String errorMsg = this.sendAndReceiveSimpleAction(ACTION_OPENSESSION);
		// A null answer means the server replied with exactly the version string; with any error
		// message, bOpened stays false.
		if ( errorMsg != null ) {
			throw new FatalException(this, "External error when opening session: "+errorMsg);
		}
		
		// Set only after the server confirmed, so a failed open leaves every execute method
		// disabled.
		this.bOpened = true;
	}

	/** Closes the connection, which has to be opened */
	public void close() throws FatalException {
		
		// The connection has to be opened to be closed ...
		this.checkNoClosed();
		
		// Send the action closeSession and wait for an answer
		String errorMsg = this.sendAndReceiveSimpleAction(ACTION_CLOSESESSION);
		// On a reported error bOpened stays true, so close may be retried.
		if ( errorMsg != null ) {
			throw new FatalException(this, "External error when closing session: "+errorMsg);
		}

		// From here on, every execute method throws until open succeeds again.
		this.bOpened = false;
	}

	/** Tells if the communication is opened or not */
	public boolean isOpened() throws FatalException {
		return this.bOpened;
	}

	/** Executes a SELECT query */
	public MpSelectQueryReport executeSelect(MpSelectQuery querySelect, ConvertedQuery convertedQuery) throws FatalException {
		
		// The connection has to be opened to do operations ...
		this.checkNoClosed();

		// The converted query travels as one packet, so its DBMS text must contain neither special
		// character, or sendAndReceive rejects it.
		String dbmsString = convertedQuery.toDbmsString();
		ExternalPacketForSelect externalPack = this.sendAndReceiveSelect(dbmsString);
		
		// A server error message aborts. A database error (next check) goes back to the client as
		// a report holding the error text, with -1 as the last argument where the success path
		// passes the column count.
		if ( externalPack.getServerErrorMessage() != null ) {
			throw new FatalException(this,
				"External Error: "+externalPack.getServerErrorMessage()+"\nwhen executing dbQuery: "+dbmsString);
		}
		
		if ( externalPack.getDbErrorMessage() != null ) {
			return new MpSelectQueryReport(querySelect.hashCode(), null, "DB Error: "+externalPack.getDbErrorMessage()+"\nfor dbQuery: "+dbmsString, null, -1);
		}
		
		// The width check applies only when rows came back, so an empty result passes whatever its
		// column count. For example, a query extracting 3 columns with a 2-column, 5-row reply
		// throws, while the same reply with 0 rows does not.
		if ( externalPack.getRowCount() > 0 && externalPack.getColumnCount() != querySelect.getColumnToExtractList().size() ) {
			throw new FatalException(this, 
				"The number of columns in result isn't corresponding to query: ("+externalPack.getColumnCount()+" != "+querySelect.getColumnToExtractList().size()+")\nquery="+querySelect+"\ndata="+externalPack.getData());
		}
		
		// Builds a correct MpSelectQueryReport with values known as internationalized string
		String[][] internationalData = externalPack.getData();
		
		// Convert all the values into their international value
		ConstList extractedColumns = querySelect.getColumnToExtractList();
		// Each cell is converted with the column type of the extracted column at the same index,
		// so reply columns must follow the order of getColumnToExtractList.
		for (int y = 0; y < externalPack.getRowCount(); y++) {
			for (int x = 0; x < externalPack.getColumnCount(); x++) {
			
				int columnType = ((MpSelectColumn)extractedColumns.get(x)).getColumnType(); 
				internationalData[y][x] = this.syntax.convertDbValueToInternationalString(columnType, internationalData[y][x]);
			}
		}
		
		// The report is keyed by the query's hashCode, like every report built here, and its
		// column count comes from the query rather than from the reply.
		return new MpSelectQueryReport(querySelect.hashCode(), null, null, internationalData, querySelect.getColumnToExtractList().size());
	}
	

	/** See <code>DatabaseCommunication.executeInsert</code> 
	 * @see DatabaseCommunication#executeInsert */
	public MpInsertQueryReport executeInsert(MpInsertQuery queryInsert, ConvertedQuery convertedQuery) throws FatalException {
		// The connection has to be opened to do operations ...
		this.checkNoClosed();

		// Same flow as executeSelect, except the reply gives only an affected-row count and no
		// values are converted.
		String dbmsString = convertedQuery.toDbmsString();
		ExternalPacketForUpdate externalPack = this.sendAndReceiveUpdate(ACTION_INSERT, dbmsString);
		
		if ( externalPack.getServerErrorMessage() != null ) {
			throw new FatalException(this,
				"External Error: "+externalPack.getServerErrorMessage()+"\nwhen executing dbQuery: "+dbmsString);
		}
		
		if ( externalPack.getDbErrorMessage() != null ) {
			return new MpInsertQueryReport(queryInsert.hashCode(), null, "DB Error: "+externalPack.getDbErrorMessage()+"\nfor dbQuery: "+dbmsString, null);
		}
		
		// Success text is start label, space, count, space, end label; a reply count of 1 gives
		// START 1 END. The value of queryInsert.getPkValue() is passed into the report.
		return new MpInsertQueryReport(
			queryInsert.hashCode(), 
			this.getDefaultCustomizationLabel(MSGPART_RECORD_INSERTED_OK_START) + " " +
				externalPack.getRowUpdatedCount() + " " + this.getDefaultCustomizationLabel(MSGPART_RECORD_INSERTED_OK_END),
			null,
			queryInsert.getPkValue() );
	}

	/** See <code>DatabaseCommunication.executeUpdate</code>
	 * @see DatabaseCommunication#executeUpdate */
	public MpUpdateQueryReport executeUpdate(MpUpdateQuery queryUpdate, ConvertedQuery convertedQuery) throws FatalException {
		// The connection has to be opened to do operations ...
		this.checkNoClosed();

		String dbmsString = convertedQuery.toDbmsString();
		// Same as executeInsert but with ACTION_UPDATE and the UPDATED labels; the report takes no
		// key value.
		ExternalPacketForUpdate externalPack = this.sendAndReceiveUpdate(ACTION_UPDATE, dbmsString);
		
		if ( externalPack.getServerErrorMessage() != null ) {
			throw new FatalException(this,
				"External Error: "+externalPack.getServerErrorMessage()+"\nwhen executing dbQuery: "+dbmsString);
		}
		
		if ( externalPack.getDbErrorMessage() != null ) {
			return new MpUpdateQueryReport(queryUpdate.hashCode(), null, "DB Error: "+externalPack.getDbErrorMessage()+"\nfor dbQuery: "+dbmsString);
		}
		
		return new MpUpdateQueryReport(
			queryUpdate.hashCode(), 
			this.getDefaultCustomizationLabel(MSGPART_RECORD_UPDATED_OK_START) + " " +
				externalPack.getRowUpdatedCount() + " " + this.getDefaultCustomizationLabel(MSGPART_RECORD_UPDATED_OK_END),
			null );
	}

	/** See <code>DatabaseCommunication.executeDelete</code>
	 * @see DatabaseCommunication#executeDelete */
	public MpDeleteQueryReport executeDelete(MpDeleteQuery queryDelete, ConvertedQuery convertedQuery) throws FatalException {
		// The connection has to be opened to do operations ...
		this.checkNoClosed();

		String dbmsString = convertedQuery.toDbmsString();
		// Uses ACTION_DELETE and the DELETED labels; otherwise the same as executeUpdate.
		ExternalPacketForUpdate externalPack = this.sendAndReceiveUpdate(ACTION_DELETE, dbmsString);
		
		if ( externalPack.getServerErrorMessage() != null ) {
			throw new FatalException(this,
				"External Error: "+externalPack.getServerErrorMessage()+"\nwhen executing dbQuery: "+dbmsString);
		}
		
		if ( externalPack.getDbErrorMessage() != null ) {
			return new MpDeleteQueryReport(queryDelete.hashCode(), null, "DB Error: "+externalPack.getDbErrorMessage()+"\nfor dbQuery: "+dbmsString);
		}
		
		return new MpDeleteQueryReport(
			queryDelete.hashCode(), 
			this.getDefaultCustomizationLabel(MSGPART_RECORD_DELETED_OK_START) + " " +
				externalPack.getRowUpdatedCount() + " " + this.getDefaultCustomizationLabel(MSGPART_RECORD_DELETED_OK_END),
			null );
	}

	/** Used to retrieve value from the database, this will go directly to
	 * the server to be executed. 
	 * @see DatabaseCommunication#executeSelect(ConvertedQuery) */
	public String[][] executeSelect(ConvertedQuery convertedQuery) throws FatalException {
		// The connection has to be opened to do operations ...
		this.checkNoClosed();

		// In this untyped select, cells are returned as received, with no conversion to
		// international strings and no width check against a query.
		String dbmsString = convertedQuery.toDbmsString();
		ExternalPacketForSelect externalPack = this.sendAndReceiveSelect(dbmsString);
		
		if ( externalPack.getServerErrorMessage() != null ) {
			throw new FatalException(this,
				"External Error: "+externalPack.getServerErrorMessage()+"\nwhen executing dbQuery: "+dbmsString);
		}
		
		// Unlike the typed executeSelect, a database error is fatal here because no report exists
		// to carry it.
		if ( externalPack.getDbErrorMessage() != null ) {
			throw new FatalException(this, "External DB Error: "+externalPack.getDbErrorMessage()+"\nfor dbQuery: "+dbmsString);
		}
			
		// On success the array is rowCount by columnCount, and a cell is null where the reply held
		// the undefined marker.
		return externalPack.getData(); 
	}

	/** Executes the given query and returns the number of updated rows
	 * @see DatabaseCommunication#execute(ConvertedQuery) */
	public int execute(ConvertedQuery convertedQuery) throws FatalException {
		// The connection has to be opened to do operations ...
		this.checkNoClosed();

		String dbmsString = convertedQuery.toDbmsString();
		// Sent with ACTION_UPDUNKNOWN instead of a specific insert, update or delete code; the
		// reply framing is the same.
		ExternalPacketForUpdate externalPack = this.sendAndReceiveUpdate(ACTION_UPDUNKNOWN, dbmsString);
		
		if ( externalPack.getServerErrorMessage() != null ) {
			throw new FatalException(this,
				"External Error: "+externalPack.getServerErrorMessage()+"\nwhen executing dbQuery: "+dbmsString);
		}
		
		if ( externalPack.getDbErrorMessage() != null ) {
			throw new FatalException(this, "External DB Error: "+externalPack.getDbErrorMessage()+"\nfor dbQuery: "+dbmsString);
		}
		
		// The count is the third reply element, parsed in sendAndReceiveUpdate.
		return externalPack.getRowUpdatedCount();
	}
	
	/* private methods */
	/** Checks if the connection is not closed, if it is, it throws a FatalException
	 * saying that an operation is not allowed. */
	private void checkNoClosed() throws FatalException {
		// Called first by close and by every execute method, so nothing reaches the network while
		// closed; open uses the opposite check itself.
		if ( ! this.bOpened ) {
			throw new FatalException(this, "Method disabled because the DatabaseCommunicationViaHttp is closed");
		}
	}

	/* private static final definition */
	/** The version of the external communication, only this version is supported */
	final static public String EXTERNAL_COMMUNICATION_VERSION = "1.0.0";
	
	/** The version used in the server answer when an error has to be explained, then the next
	 * parameter is a String describing the error */
	final static public String EXTERNAL_COMMUNICATION_ERROR_VERSION = "ERROR";
	
	/** The character used as separator for external communication */
	final static public char EXTERNAL_COMMUNICATION_SEPARATOR = 1;

	/** The character used to say that a value is undefined (to be able to differ
	 * normal empty String and missing value (undefValue))
	 */
	final static public char EXTERNAL_COMMUNICATION_UNDEFVALUE = 2;

	/**
	 * These one-letter codes, sent as the second packet right after the version, are the whole set
	 * of actions this class sends.
	 */
	private final static String ACTION_SELECT = "s";
	private final static String ACTION_UPDATE = "u";
	private final static String ACTION_INSERT = "i";
	private final static String ACTION_DELETE = "d";
	private final static String ACTION_UPDUNKNOWN = "X";
	private final static String ACTION_OPENSESSION = "O";
	private final static String ACTION_CLOSESESSION = "C";

	/* private attributes */
	/** Used to customize all the default messages */
	private DefaultCustomization customization;
	
	/** The URL used by this server to do communicate with the DBMS */
	private URL url;

	/** The syntax used with this dbms */
	private DbmsSyntax syntax;

	/** The method is sending the <code>simpleAction</code> and waits for an answer. 
	 * The return value is
	 * <code>null</code> if the answer is normal, otherwise a String message detailing the error
	 */
	private String sendAndReceiveSimpleAction(String simpleAction) throws FatalException {
		
		// A simple action sends only the version and the action code. The reply must be exactly
		// [version] on success or [ERROR, message] on failure.
		List listToSend = new ArrayList();
		listToSend.add(EXTERNAL_COMMUNICATION_VERSION);
		listToSend.add(simpleAction);
		
		List result = this.sendAndReceive(listToSend);

		// An empty reply is fatal; this includes a body with no separator, since trailing text
		// without a separator is dropped.
		if (result.size() <= 0) {
			throw new FatalException(this, "Bad number of received packets: "+result);
		}
		
		// Treats the received version number
		String recVersion = (String)result.get(0);
		// ERROR takes the place of the version field, and the element after it is the message; any
		// further elements are ignored.
		if (recVersion.equals(EXTERNAL_COMMUNICATION_ERROR_VERSION)) {
			
			if (result.size() <= 1) {
				throw new FatalException(this, "Bad number of received packets: "+result);
			}
			
			// The answer packet is an error, the message is the error
			return (String)result.get(1);

		} else if (!recVersion.equals(EXTERNAL_COMMUNICATION_VERSION)) {
			// Any other first element, including a different version string, is rejected.
			throw new FatalException(this, "Bad version (required = "+EXTERNAL_COMMUNICATION_VERSION+") for the external communication, received "+result);
		}
		
		// Normal answer packet, no result, no error
		if (result.size() != 1) {
			// For example, ["1.0.0"] returns null, while ["1.0.0", ""] is rejected because a
			// success reply carries nothing after the version.
			throw new FatalException(this, "Bad number of received packets: "+result+" (required = "+1+")");
		}
			
		return null;
	}

	/** This method sends the <code>dbmsSelectQuery</code> to the server and waits for an answer that is used to
	 * fill an <code>ExternalPacketForSelect</code> object that is returned as the result of this method.
	 * The parts of the <code>dbmsSelectQuery</code> has to be encoded as dbms-syntax, except those values that
	 * represents international strings, as they must be translated in dbms-syntax string.
	 */
	private ExternalPacketForSelect sendAndReceiveSelect(String dbmsSelectQuery) throws FatalException {
		
		// The request is [version, ACTION_SELECT, query text].
		List listToSend = new ArrayList();
		listToSend.add(EXTERNAL_COMMUNICATION_VERSION);
		listToSend.add(ACTION_SELECT);
		listToSend.add(dbmsSelectQuery);
		
		List result = this.sendAndReceive(listToSend);

		if (result.size() <= 0) {
			throw new FatalException(this, "Bad number of received packets: "+result);
		}
		
		// Treats the received version number
		String recVersion = (String)result.get(0);
		String errorMsg;
		// Two reply layouts are accepted: [ERROR, message], or [version, dbError, columnCount,
		// rowCount, cells...], where a non-empty dbError makes the rest unread.
		if (recVersion.equals(EXTERNAL_COMMUNICATION_ERROR_VERSION)) {
			
			if (result.size() <= 1) {
				throw new FatalException(this, "Bad number of received packets: "+result);
			}
			
			// The answer packet is an error, the message is the error
			errorMsg = (String)result.get(1);
			// Built with the one-argument constructor, unlike the database-error path below, which
			// uses the four-argument form.
			return new ExternalPacketForSelect(errorMsg);

		} else if (!recVersion.equals(EXTERNAL_COMMUNICATION_VERSION)) {
			throw new FatalException(this, "Bad version (required = "+EXTERNAL_COMMUNICATION_VERSION+") for the external communication, received "+result);
		}
		
		// Only the normal answer packet remains
		if (result.size() <= 1) {
			// A version-only reply is too short, because the database-error field must always be
			// present.
			throw new FatalException(this, "Bad number of received packets: "+result);
		}
		
		// Explores the packet to find what is the dbError message and builds the data
		errorMsg = (String)result.get(1);
		// An empty string and the undefined marker (read back as null) both mean the database
		// reported no error.
		if (errorMsg == null || errorMsg.equals("")) {
			// No client error, so the parameter is the columnCount
			if (result.size() <= 3) {
				// Both counts must be present, so at least four elements are needed.
				throw new FatalException(this, "Bad number of received packets: "+result);
			}
			
			// Recompute the size of data
			int columnCount = Integer.parseInt((String)result.get(2));
			// If either count is not a decimal integer, Integer.parseInt throws
			// NumberFormatException, not FatalException.
			int rowCount = Integer.parseInt((String)result.get(3));
			// For example, columnCount 2 and rowCount 3 require exactly 4 + 2*3 = 10 elements; 9
			// or 11 is fatal.
			if (result.size() != 4+columnCount*rowCount) {
				throw new FatalException(this,
					"Bad number of received packets: "+result+" (required = "+(4+columnCount*rowCount)+")");
			}
			// Builds the String[][] holding the received rows
			String[][] dataList = new String[rowCount][columnCount]; 
			// Cells are read row by row starting at index 4. With 2 columns, row 0 takes elements
			// 4 and 5, row 1 takes 6 and 7, and row 2 takes 8 and 9.
			int resultIndex = 4;
			for (int y = 0; y < rowCount; y++) {
				for (int x = 0; x < columnCount; x++) {
					dataList[y][x] = (String)result.get(resultIndex++);
				}
			}
			
			// A null error with the counts and cells is what the execute methods read through
			// getRowCount, getColumnCount and getData.
			return new ExternalPacketForSelect(null, columnCount, rowCount, dataList);
			
		} else {
			// The parameter is a dbError message
			return new ExternalPacketForSelect(errorMsg, 0, 0, null);
		}
	}

	/** This method sends the <code>dbmsActionQuery</code> to the server and waits for an answer that is used to
	 * fill an <code>ExternalPacketForUpdate</code> object that is returned as the result of this method.
	 * The parts of the <code>dbmsActionQuery</code> has to be encoded as dbms-syntax, except those values that
	 * represents international strings, as they must be translated in dbms-syntax string.
	 */
	private ExternalPacketForUpdate sendAndReceiveUpdate(String actionUpdateDeleteOrInsert, String dbmsActionQuery) throws FatalException {
		
		// Insert, update, delete and unknown actions share this framing; only the action code in
		// the second packet differs.
		List listToSend = new ArrayList();
		listToSend.add(EXTERNAL_COMMUNICATION_VERSION);
		listToSend.add(actionUpdateDeleteOrInsert);
		listToSend.add(dbmsActionQuery);
		
		List result = this.sendAndReceive(listToSend);

		if (result.size() <= 0) {
			throw new FatalException(this, "Bad number of received packets: "+result);
		}
		
		// Treats the received version number
		String recVersion = (String)result.get(0);
		String errorMsg;
		// Two reply layouts are accepted: [ERROR, message], or [version, dbError,
		// rowUpdatedCount]. With a non-empty dbError, nothing after it is checked.
		if (recVersion.equals(EXTERNAL_COMMUNICATION_ERROR_VERSION)) {
			
			if (result.size() <= 1) {
				throw new FatalException(this, "Bad number of received packets: "+result);
			}
			
			// The answer packet is an error, the message is the error
			errorMsg = (String)result.get(1);
			// The action code is stored in every packet built here, success or error.
			return new ExternalPacketForUpdate(actionUpdateDeleteOrInsert, errorMsg);

		} else if (!recVersion.equals(EXTERNAL_COMMUNICATION_VERSION)) {
			throw new FatalException(this, "Bad version (required = "+EXTERNAL_COMMUNICATION_VERSION+") for the external communication, received "+result);
		}
		
		// Only the normal answer packet remains
		if (result.size() <= 1) {
			throw new FatalException(this, "Bad number of received packets: "+result);
		}
		
		// Explores the packet to find what is the dbError message and builds the data
		errorMsg = (String)result.get(1);
		// As for select, null or empty means the database succeeded.
		if (errorMsg == null || errorMsg.equals("")) {
			// No client error, so the parameter is the rowUpdatedCount
			if (result.size() != 3) {
				// Exactly three elements are required: ["1.0.0", "", "4"] gives a count of 4, and
				// a missing or extra element is fatal.
				throw new FatalException(this,
					"Bad number of received packets: "+result+" (required = "+3+")");
			}
			
			// Get the rowUpdatedCount parameter
			int rowUpdatedCount = Integer.parseInt((String)result.get(2));
			return new ExternalPacketForUpdate(actionUpdateDeleteOrInsert, null, rowUpdatedCount);
			
		} else {
			// The parameter is a dbError message
			return new ExternalPacketForUpdate(actionUpdateDeleteOrInsert, errorMsg, 0);
		}
	}

	/** Send the given <code>listToSend</code> to the DBMS and returns the
	 * returned packets in a <code>List</code>, each element is a <code>String</code> in the List
	 */
	private List sendAndReceive(List listToSend) throws FatalException {

		// Checks the conformity of the listToSend, this means there is no special
		// character in each of the elements of this list
		ListIterator it = listToSend.listIterator();
		// Every element is checked before a connection is opened, so one bad packet aborts the
		// whole request. The separator delimits elements and the undefined marker stands for null,
		// so neither may appear inside a value.
		while(it.hasNext()) {
			String packet = (String)it.next();
			// Null elements are not expected here; every packet must be a String.
			if (packet.indexOf(EXTERNAL_COMMUNICATION_SEPARATOR) != -1) {
				throw new FatalException(this, "Cannot send a packet because it contains the separator ("
					+EXTERNAL_COMMUNICATION_SEPARATOR+") character at position "+packet.indexOf(EXTERNAL_COMMUNICATION_SEPARATOR)+": "+packet);
			}
			// Same rule for the undefined marker, which the reply parser turns into null.
			if (packet.indexOf(EXTERNAL_COMMUNICATION_UNDEFVALUE) != -1) {
				throw new FatalException(this, "Cannot send a packet because it contains the character for undef-value ("
					+EXTERNAL_COMMUNICATION_UNDEFVALUE+") character at position "+packet.indexOf(EXTERNAL_COMMUNICATION_UNDEFVALUE)+": "+packet);
			}
		}
	
		// Each call opens a new URLConnection to the same URL; only the open and close actions
		// link requests together.
		try {
			// Build and establish a connection with an HTTP server
			URLConnection urlConnection = this.url.openConnection();
			// Output must be enabled before getOutputStream; for an HTTP URL this turns the
			// request into a POST.
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(true);
			// The body is one form field whose value is all the packets joined together.
			urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

			// Create an output writer and send the data
			OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
			// The packets are posted as the value of the "Thomas" form field
			out.write("Thomas=");
			// encode all the string of the listToSend
			ListIterator packetIterator = listToSend.listIterator();
			// Each packet is encoded together with its trailing separator, so the decoded value is
			// element, separator, element, separator, with a separator after the last one too.
			while(packetIterator.hasNext()) {
				// URLEncoder transform the space to +
				out.write( URLEncoder.encode((String)packetIterator.next() + EXTERNAL_COMMUNICATION_SEPARATOR) );
			}
			out.flush();
			// Closing the writer completes the body; the response is read only after this.
			out.close();
 
			// Retrieve the response.
			InputStream in = urlConnection.getInputStream();
			// The InputStreamReader, like the OutputStreamWriter above, uses the platform default
			// charset.
			BufferedReader inBuff = new BufferedReader(new InputStreamReader(in));
			try {

			// Parse the packet separated with the EXTERNAL_COMMUNICATION_SEPARATOR character
			int c;
			// result collects finished elements, while temp accumulates the characters of the
			// element in progress.
			List result = new ArrayList();
			StringBuffer temp = new StringBuffer();
			while (true) {

				// Read the next character of the data, -1 whenever all data is read
				c = inBuff.read();

				// End of stream ends parsing and whatever is left in temp is discarded, so an
				// element counts only when a separator follows it.
				if (c == -1) {
					// No more data to read
					break;
				}
				
				// An element made of exactly the undefined marker becomes null, while an empty
				// element (two separators in a row) becomes "".
				if (c == EXTERNAL_COMMUNICATION_SEPARATOR) {
					// Introduces a new element in the result, this means
					// that a whole call is now read from the serverDBMS
					
					// Checks if the content of the temp if the undefined value
					if (temp.length() == 1 && temp.charAt(0) == EXTERNAL_COMMUNICATION_UNDEFVALUE) {
						// The recorded value in queryReport return is the null one: undef value
						result.add(null);
					} else {
						result.add(temp.toString());
					}
					// A new buffer is started for the next element.
					temp = new StringBuffer();
				} else {
					// read() returns one char as an int, so the cast restores it unchanged.
					temp.append((char)c);
				}
			}
			
			// The list may hold nulls, which the callers check when reading error fields.
			return result;
			} finally {
				// Close the input stream
				inBuff.close();
			}

		} catch (IOException e) {
			// Any I/O failure becomes FatalException, including an HTTP error status surfacing as
			// an IOException from getInputStream.
			throw new FatalException(this, "Error when connecting to server", e);
		}
	}
	
	/** Tells if this communication is opened or not, the server cannot do
	 * really operation while the communication is closed */
	private boolean bOpened = false;
	
	/* 
	 * Accesseurs to the DefaultCustomization
	 */		
	protected Object getDefaultCustomization(String key) throws FatalException {
		// this.getClass() is passed along with the key, so a subclass passes its own class rather
		// than DatabaseCommunicationViaHttp.
		return this.customization.getParameter(this.getClass(), key);
	}

	/**
	 * The cast throws ClassCastException when the parameter stored for the key is not a String.
	 */
	protected String getDefaultCustomizationLabel(String key) throws FatalException {
		return (String)this.getDefaultCustomization(key);
	}
}
