/*
 * The shop's server side: turns the client packets into SQL for the database named in the
 * settings, over JDBC, or through an SQL-over-HTTP gateway when the URL is an http one. A customer
 * that still has orders cannot be deleted. The first opening of the database runs the settings'
 * SQL data file when the CUSTOMER table is missing, so the default in-process HSQLDB database
 * starts with the shop's tables and rows.
 */
package lannovo.shop;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import lannovo.melbapacket.MpBufferUpdate;
import lannovo.melbapacket.MpDeleteQuery;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.server.ClientSession;
import lannovo.server.DatabaseCommunication;
import lannovo.server.DatabaseCommunicationViaHttp;
import lannovo.server.DatabaseCommunicationViaJdbc;
import lannovo.server.PacketFromClientAnalyser;
import lannovo.server.ServerLog;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.server.dbquery.SqlQueryConverter;
import lannovo.server.dbquery.SqlSyntax;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class ShopAnalyser extends PacketFromClientAnalyser
{
	public ShopAnalyser(ServerLog log, DbmsQueryConverter queryConverter, DefaultCustomization customization)
		throws FatalException
	{
		// The super constructor needs the database communication before this object exists, so a
		// static helper builds it from the settings.
		super(log, queryConverter, createDatabaseCommunication(customization), customization);
	}

	public static SqlQueryConverter createQueryConverter() throws FatalException
	{
		return new SqlQueryConverter(createSyntax());
	}

	private static SqlSyntax createSyntax() throws FatalException
	{
		String syntaxClass = ShopSettings.get(ShopSettings.SQL_SYNTAX);
		try
		{
			// The syntax class is named in the settings and needs a no-argument constructor. Any
			// failure, including a class that is not an SqlSyntax, becomes a FatalException naming
			// the class.
			return (SqlSyntax) Class.forName(syntaxClass).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw FatalException.createFromAnonymous("Cannot create the SQL syntax '" + syntaxClass + "'", e);
		}
	}

	private static DatabaseCommunication createDatabaseCommunication(DefaultCustomization customization)
		throws FatalException
	{
		final String driver = ShopSettings.get(ShopSettings.JDBC_DRIVER);
		final String url = ShopSettings.get(ShopSettings.JDBC_URL);
		final String user = ShopSettings.get(ShopSettings.JDBC_USER);
		final String password = ShopSettings.get(ShopSettings.JDBC_PASSWORD);
		// A URL beginning with "http" selects the HTTP gateway, and the data file is then never
		// loaded. Any other URL goes through JDBC. Each communication gets its own new syntax
		// object.
		if (url.startsWith("http"))
			return new DatabaseCommunicationViaHttp(url, user, password, createSyntax(), customization);
		return new DatabaseCommunicationViaJdbc(driver, url, user, password, createSyntax(), customization)
		{
			// loadData runs after every successful open of the JDBC connection. Its CUSTOMER probe
			// stops the script from running again once the tables exist.
			public void open() throws FatalException
			{
				super.open();
				loadData(driver, url, user, password);
			}
		};
	}

	/**
	 * Runs the data file once, when the database has no CUSTOMER table yet. The statements are
	 * separated by semicolons at the end of a line.
	 */
	public static synchronized void loadData(String driver, String url, String user, String password)
		throws FatalException
	{
		String dataFile = ShopSettings.get(ShopSettings.SQL_DATA);
		// With no data file in the settings, nothing is loaded.
		if (dataFile == null || dataFile.equals(""))   return;

		// loadData opens its own connection, separate from the communication's, and
		// try-with-resources closes both the connection and the statement.
		try (Connection cn = DatabaseCommunicationViaJdbc.createConnection(driver, url, user, password);
		     Statement st = cn.createStatement())
		{
			try
			{
				// If the count query succeeds, the table exists and loading stops. Any
				// SQLException, whatever its cause, is taken as the table missing.
				st.executeQuery("SELECT COUNT(*) FROM CUSTOMER").close();
				return;
			}
			catch (SQLException e)
			{
				// no CUSTOMER table: the data file is run below
			}
			String script;
			// The name is resolved as Class.getResourceAsStream does: relative to this class's
			// package unless it starts with a slash.
			try (InputStream in = ShopAnalyser.class.getResourceAsStream(dataFile))
			{
				if (in == null)   throw FatalException.createFromAnonymous("Data file missing from the class path: " + dataFile);
				script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// The script is split at a semicolon followed by optional whitespace and then a line
			// end or the end of the text. For example, "CREATE TABLE A (X INT);\nINSERT INTO A
			// VALUES (1);\n" gives two statements without their semicolons. A semicolon in the
			// middle of a line does not split.
			for (String sql : script.split(";\\s*(\\n|$)"))
			{
				// Blank pieces, such as whitespace after the last semicolon, are skipped.
				if (!sql.trim().equals(""))   st.execute(sql);
			}
		}
		catch (SQLException | java.io.IOException e)
		{
			// A failing statement stops the script. Nothing here rolls back the statements already
			// run.
			throw FatalException.createFromAnonymous("Cannot load the data file " + dataFile, e);
		}
	}

	protected String doActionBeforeExecute(ClientSession clientSession, MpInsertQuery query, MpBufferUpdate bufferUpdate)
		throws FatalException
	{
		return null;
	}

	protected String doActionBeforeExecute(ClientSession clientSession, MpUpdateQuery query, MpBufferUpdate bufferUpdate)
		throws FatalException
	{
		return null;
	}

	protected String doActionBeforeExecute(ClientSession clientSession, MpDeleteQuery query, MpBufferUpdate bufferUpdate)
		throws FatalException
	{
		return null;
	}

	protected String errorMessageBeforeExecute(MpInsertQuery query) throws FatalException
	{
		return null;
	}

	protected String errorMessageBeforeExecute(MpUpdateQuery query) throws FatalException
	{
		return null;
	}

	/**
	 * A customer is deleted only when no order refers to it.
	 */
	protected String errorMessageBeforeExecute(MpDeleteQuery query) throws FatalException
	{
		// Only deletes on the CUSTOMER table are checked. Any other delete has no objection.
		if (!query.getSchemaTable().equals("CUSTOMER"))   return null;
		// The first key with at least one ORDERS row carrying its CUSTOMER_ID returns the
		// dependency message for the whole query. For example, deleting customers 3 and 7 when
		// only 7 has orders refuses both.
		for (int i = 0; i < query.getPkValueList().size(); i++)
		{
			MpPkValue pkValue = (MpPkValue) query.getPkValueList().get(i);
			if (getDependentRecordCount("ORDERS", new String[] {"CUSTOMER_ID"}, pkValue) > 0)
				return getErrorMessageCannotDeleteBecauseDepencies();
		}
		// A null result means no objection.
		return null;
	}

	/**
	 * The server's labels, in English: the analyser's and the database communication's.
	 */
	public static void initServerLanguageDefinitions(DefaultCustomization dc) throws FatalException
	{
		// The keys sit under this class's name. The MSGPART and WORD constants are used
		// unqualified here, so they come from the superclass chain.
		String an = ShopAnalyser.class.getName();
		dc.setNewParameter(an, MSGPART_CANNOT_DELETE_BECAUSE_DEPENDENCIES, "This record cannot be deleted: other records depend on it.");
		dc.setNewParameter(an, MSGPART_CANNOT_INSERT_RECORD, "The record cannot be inserted:");
		dc.setNewParameter(an, MSGPART_CANNOT_INSERT_RECORDS, "The records cannot be inserted:");
		dc.setNewParameter(an, MSGPART_CANNOT_UPDATE_RECORD, "The record cannot be updated:");
		dc.setNewParameter(an, MSGPART_CANNOT_UPDATE_RECORDS, "The records cannot be updated:");
		dc.setNewParameter(an, MSGPART_CANNOT_DELETE_RECORD, "The record cannot be deleted:");
		dc.setNewParameter(an, MSGPART_CANNOT_DELETE_RECORDS, "The records cannot be deleted:");
		dc.setNewParameter(an, MSGPART_RECORD_IS_LOCKED_BY, "it is locked by");
		dc.setNewParameter(an, MSGPART_RECORDS_ARE_LOCKED_BY, "records are locked by");
		dc.setNewParameter(an, WORD_UNKNOWN, "unknown");
		dc.setNewParameter(an, MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_START, "The record cannot be inserted:");
		dc.setNewParameter(an, MSGPART_CANNOT_INSERT_BECAUSE_PK_IS_ALREADY_EXISTING_END, "record(s) already exist with this key");
		// The success messages are registered under DatabaseCommunication's class name, each one
		// split into a start part and an end part.
		String db = DatabaseCommunication.class.getName();
		dc.setNewParameter(db, DatabaseCommunication.MSGPART_RECORD_INSERTED_OK_START, "Inserted:");
		dc.setNewParameter(db, DatabaseCommunication.MSGPART_RECORD_INSERTED_OK_END, "record(s).");
		dc.setNewParameter(db, DatabaseCommunication.MSGPART_RECORD_UPDATED_OK_START, "Updated:");
		dc.setNewParameter(db, DatabaseCommunication.MSGPART_RECORD_UPDATED_OK_END, "record(s).");
		dc.setNewParameter(db, DatabaseCommunication.MSGPART_RECORD_DELETED_OK_START, "Deleted:");
		dc.setNewParameter(db, DatabaseCommunication.MSGPART_RECORD_DELETED_OK_END, "record(s).");
	}
}
