package lannovo.config.configclientonly;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import lannovo.melbapacket.MpSession;
import lannovo.server.ServerLog;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * The <i>COLog</i> class lets declare events on the operations performed
 * on the database. The generated traces are persistents.<br>
 * <p>
 * Performed operations are:<ul>
 * <li> connection to the database it means to launch the application.</li>
 * <li> disconnection from the database which it means to close the application.</li>
 * <li> <i>SELECT</i> />insertion,  modification and suppression</li>
 * <li> errors of various natures.</li>
 * </ul>
 * <p>
 * There are three traces:<ul>
 * <li> modifications: which concern insertions, updates and deletions
 * <li> selects: which concern all the performed <i>SELECTs</i>.
 * <li> log: which concern connections/déconnections and errors
 * </ul>
 *
 * @see lannovo.server.ServerLog
 */


public class COLog implements ServerLog
{
	// Common Methods:
	// <ol>
	// <li>declareInsert: to declare an insertion on the database</li>
	// <li>declareUpdate: to declare a modification on the database</li>
	// <li>declareDelete: to declare a suppression on the database</li>
	// <li>declareBeginSession: to declare the start of a session on the database</li>
	// <li>declareEndSession: to declare the end of a session on the database</li>
	// <li>declareSelect: to declare a reading on the database</li>
	// </ol>
	// <p>
	// <i>Error Methods:</i>
	// <p>
	// <ol start=7>
	// <li> declareDbError: To save a database operation error</li>
	// <li> declareClientError: To save a client application error</li>
	// <li> declareServerError: To save a server error</li>
	// <li> declareWorkingError: To save a working error</li>
	// </ol>
 

	/**
	 * Constructor method of COLog.<br>
	 * Opens traces files
	 *
	 * @param appliName application name (copied to display log)
	 * @param majPath used file to create trace of some modifications (no trace if <i>null</i>)
	 * @param selectPath used file to create trace of the selects (no trace if <i>null</i>)
	 * @param logPath used file to create trace of sessions and errors (no trace if <i>null</i>)
	 *
	 * @exception FatalException cannot open a file.
	 */


	public COLog(String appliName, String majPath, String selectPath, String logPath)
		 throws FatalException
	{
		this.appliName = appliName;
		try
		{
			if(majPath != null)
			{
				majWriter = new FileWriter(majPath, true);
			}
			if(selectPath != null)
			{
				selectWriter = new FileWriter(selectPath, true);
			}
			if(logPath != null)
			{
				logWriter = new FileWriter(logPath, true);
			}
		}
		catch(IOException e)
		{
			MelbaToolkit.closeQuietly(majWriter);
			MelbaToolkit.closeQuietly(selectWriter);
			throw new FatalException("Cannot open the log file", e);
		}
	}


	//*************************************************************************
	//************************* Common methods ******************************
	//*************************************************************************


	/**
	 * Declares a database connection.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 * @param session MpSession session
	 * @exception FatalException Error when writing into the log
	 */

	public void declareSession(MpSession session) throws FatalException
	{
		int codeConnexion = declareBeginSession();
		if(logWriter == null)
		{
			return;
		}
		else declareMsg(logWriter, 
			" + (" 
			+ codeConnexion 
			+ ") " + appliName + " : session = " 
			+ session.getSessionId()
			+ " for the client: " + session.getClientName());
	}

	/**
	 * Declare a disconnection from the database.
	 *
	 * @param session MpSession session
	 *
	 * @exception FatalException Error on writing into the log
	 */


	public void declareClosingSession(MpSession session) throws FatalException
	{
		int codeConnexion = declareEndSession();
		if(logWriter == null)
		{
			return;
		}
		else declareMsg(logWriter, 
			" - (" 
			+ codeConnexion 
			+ ") " + appliName + " : session = " 
			+ session.getSessionId()
			+ " for the client: " + session.getClientName());
	}

	/**
	 * Insertion in the database.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 *
	 * @param insertion string to write into the file
	 */


	public void declareInsert(String insertion) throws FatalException
	{
		if(majWriter == null) return;
		else declareMsg(majWriter, " - INSERT  : " + insertion);
	}

	/**
	 * Modification in the database.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 *
	 * @param update  string to write into the file
	 */


	public void declareUpdate(String update) throws FatalException
	{
		if(majWriter == null) return;
		else declareMsg(majWriter, " - UPDATE  : " + update);
	}

	/**
	 * Suppression in the database.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 * @param delete string to write into the file
	 * @exception FatalException Error when writing into the log
	 */


	public void declareDelete(String delete) throws FatalException
	{
		if(majWriter == null) return;
		else declareMsg(majWriter, " - DELETE  : " + delete);
	}

	/**
	 * Read in the data base.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 * @param select string to write into the file
	 * @exception FatalException Error when writing into the log
	 */


	public void declareSelect(String select) throws FatalException
	{
		if(selectWriter == null) return;
		else declareMsg(selectWriter, " : " + select);
	}

	/**
	 * Database error.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 * @param message error message
	 * @exception FatalException Error when writing into the log
	 */


	public void declareDbError(String message) throws FatalException
	{
		if(logWriter == null) return;
		else declareMsg(logWriter, "* DB ERROR "+appliName+" : "+message);

	}

	/**
	 * Error in the client.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 * @param message error message
	 * @exception FatalException Error when writing into the log
	 */


	public void declareClientError(String message) throws FatalException
	{
		if(logWriter == null) return;
		else declareMsg(logWriter, "* CLIENT ERROR "+appliName+" : "+message);
	}

	/**
	 * Error in the server.
	 *
	 * @see lannovo.server.ServerLog
	 *
	 * @param message error message
	 * @exception FatalException Error when writing into the log
	 */


	public void declareServerError(String message) throws FatalException
	{
		if(logWriter == null) return;
		else declareMsg(logWriter, "* SERVER ERROR "+appliName+" : "+message);
	}

	/**
	 * Error in the algorithm
	 *
	 * @see lannovo.server.ServerLog
	 *
	 * @param message error message
	 * @exception FatalException Error when writing into the log
	 */


	public void declareWorkingError(String message) throws FatalException
	{
		if(logWriter == null) return;
		else declareMsg(logWriter, "* WORKING ERROR "+appliName+" : "+message);
	}


	//*************************************************************************
	//******************************* Record methods  *************************
	//*************************************************************************

	/**
	 * Record a message in a component.
	 *
	 * @param writer Writer  place where the message should be recorded
	 * @param message String message to record
	 * @exception FatalException Error writing
	 */

	private static void declareMsg(Writer writer, String message)
		throws FatalException
	{
		if(writer == null) return;
		try
		{
			Date now = new Date();
			synchronized(writer)
			{
				BufferedWriter bufWriter = new BufferedWriter(writer);
				bufWriter.write(""+now.toString()+" : "+message);
				bufWriter.newLine();
				bufWriter.flush();
			}
		}
		catch(IOException e)
		{
			throw new FatalException("Error when writing into log", e);
		}
	}


	//*************************************************************************
	//********************** Session declaration for connexion ******************
	//*************************************************************************


	protected static int nbClientsConnectes = 0;

	/**
	 * Declare a database connection
	 *
	 * @return int  connection number
	 */

	protected static synchronized int declareBeginSession() throws FatalException
	{
		return ++nbClientsConnectes;
	}

	/**
	 * Declare a disconnection fromthe database
	 *
	 * @return  Session number
	 *
	 * @exception FatalException called before any declareBeginSession
	 */

	protected static synchronized int declareEndSession() throws FatalException
	{
		if(nbClientsConnectes == 0)
		{
			throw FatalException.createFromAnonymous("Call of declareEndSession before declareBeginSession...");
		}
		return --nbClientsConnectes;
	}


	//*************************************************************************
	//************************* Local Data Definitions  *********************
	//*************************************************************************

	/** Writer to trace modifications */
	private FileWriter majWriter;

	/** Writer to trace databases reading operations */
	private FileWriter selectWriter;

	/** Writer to trace various application events */
	private FileWriter logWriter;

	private String appliName;
}
