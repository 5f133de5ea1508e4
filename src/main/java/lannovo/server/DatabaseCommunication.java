/*
 * Defines how the server reaches a database: an open/close lifecycle, four typed executors and two
 * raw executors. Each typed executor takes a protocol query together with its converted DBMS form
 * and answers with the matching report. The raw executors take only the converted form and return
 * either the selected cells as database-syntax strings or an affected-row count. The constants
 * below name message parts that implementations look up to build the success text of insert,
 * update and delete reports.
 */
package lannovo.server;

import lannovo.melbapacket.MpDeleteQuery;
import lannovo.melbapacket.MpDeleteQueryReport;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.melbapacket.MpUpdateQueryReport;
import lannovo.server.dbquery.ConvertedQuery;
import lannovo.util.FatalException;

/**
 * This interface defines the communication between the server and a database (DBMS).
 * 
 * All the execute* methods may throw <code>FatalException</code> if an error occurs during
 * the execution.
 */
public interface DatabaseCommunication {

	/** The following constants are the keys of the message parts (RecordsInserted...) in the MpQueryReport.
	 * Each message is made of three parts, the first one is a start of message,
	 * the second is a message end, between the two, the number of records is inserted.
	 * The keys are translated thanks to the DefaultCustomization object */
	final static public String     MSGPART_RECORD_INSERTED_OK_START = "MSGPART_RECORD_INSERTED_OK_START";
	/**
	 * Each START/END pair frames a count. An implementation builds START label, space, n, space,
	 * END label from the customization entries for these keys; for 3 inserted rows that reads
	 * START 3 END. Each constant's value equals its own name, so it serves directly as the lookup
	 * key.
	 */
	final static public String 	    MSGPART_RECORD_INSERTED_OK_END = "MSGPART_RECORD_INSERTED_OK_END";
	final static public String 	  MSGPART_RECORD_UPDATED_OK_START = "MSGPART_RECORD_UPDATED_OK_START";
	final static public String     MSGPART_RECORD_UPDATED_OK_END = "MSGPART_RECORD_UPDATED_OK_END";
	final static public String 	MSGPART_RECORD_DELETED_OK_START = "MSGPART_RECORD_DELETED_OK_START";
	final static public String   MSGPART_RECORD_DELETED_OK_END = "MSGPART_RECORD_DELETED_OK_END";


	/** Opens the communication */
	public void open() throws FatalException;

	/** Closes the communication */
	public void close() throws FatalException;

	/** Tells if the communication is opened or not */
	public boolean isOpened() throws FatalException;

	/** Uses the given querySelect to ask an execution to the DBMS.
	 * The result is sent inside a MpSelectQueryReport, either containing
	 * the selected records or an error.
	 */
	public MpSelectQueryReport executeSelect(MpSelectQuery querySelect, ConvertedQuery convertedQuery) throws FatalException;

	/** Uses the given queryInsert to ask an execution to the DBMS. The result is provided
	 * by giving a MpInsertQueryReport.
	 */
	public  MpInsertQueryReport executeInsert(MpInsertQuery queryInsert, ConvertedQuery convertedQuery) throws FatalException;

	/** Uses the given queryUpdate to ask an execution to the DBMS. The result is provided
	 * by giving a MpUpdateQueryReport.
	 */
	public MpUpdateQueryReport executeUpdate(MpUpdateQuery queryUpdate, ConvertedQuery convertedQuery) throws FatalException;

	/** Uses the given queryDelete to ask an execution to the DBMS. The result is provided
	 * by giving a MpDeleteQueryReport.
	 */
	public MpDeleteQueryReport executeDelete(MpDeleteQuery queryDelete, ConvertedQuery convertedQuery) throws FatalException;

	/** Uses the given query to ask an execution to the DBMS. The result is provided
	 * by giving the selected records, in the database syntax. */
	public String[][] executeSelect(ConvertedQuery convertedQuery) throws FatalException;

	/** Uses the given query to ask an execution to the DBMS. The result is
	 * the number of rows updated/inserted/deleted. */
	public int execute(ConvertedQuery convertedQuery) throws FatalException;
}
