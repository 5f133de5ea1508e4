/*
 * Runs the shop against an in-memory HSQLDB that it reaches only through an HTTP gateway, which is
 * started fresh on a free port for each test. The first test drives the Swing screens end to end.
 * It lists, inserts and updates, makes a later insert fail through a unique index created directly
 * in the database, then deletes from the list. The second test calls the gateway through
 * DatabaseCommunicationViaHttp, checking row counts, quote escaping, null against empty string and
 * how a database error is reported.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import lannovo.server.DatabaseCommunicationViaHttp;
import lannovo.server.dbquery.HsqldbSyntax;
import lannovo.server.dbquery.SqlConvertedQuery;
import lannovo.stubs.SqlHttpGateway;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * The server reaches its database through the SQL-over-HTTP gateway stand-in.
 */
public class ShopHttpGatewayTest
{
	/**
	 * The gateway and behindTheServersBack open this same in-memory URL, so a change made directly
	 * is seen by every query the gateway runs.
	 */
	private static final String DATABASE = "jdbc:hsqldb:mem:gateway";
	private HttpServer gateway;
	private String gatewayUrl;

	@BeforeEach
	void startGateway() throws Exception
	{
		// Port 0 lets the system pick a free port; the URL built next reads back the port that was
		// actually bound.
		gateway = SqlHttpGateway.start(0, "org.hsqldb.jdbcDriver", DATABASE, "sa", "");
		gatewayUrl = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// The screens close while the gateway they talk to is still up; stop(0) then shuts the
		// gateway without waiting for exchanges in progress.
		closeAll();
		gateway.stop(0);
	}

	/**
	 * Runs one statement on a JDBC connection of its own, going round both gateway and server;
	 * try-with-resources closes the statement and the connection.
	 */
	private static void behindTheServersBack(String sql) throws Exception
	{
		try (java.sql.Connection cn = java.sql.DriverManager.getConnection(DATABASE, "sa", ""); Statement st = cn.createStatement())
		{
			st.execute(sql);
		}
	}

	/**
	 * Keeps the call order appendJdbcSql then endOfWrite before the query is handed to execute or
	 * executeSelect.
	 */
	private static SqlConvertedQuery sql(String text) throws FatalException
	{
		SqlConvertedQuery query = new SqlConvertedQuery();
		query.appendJdbcSql(text);
		query.endOfWrite();
		return query;
	}

	@Test
	void theShopWorksThroughTheGateway() throws Exception
	{
		startOn(gatewayUrl);
		// The fixture holds three customers; after the insert below there are four, and the new
		// one is at index 3.
		waitFor(() -> rows(list()).size() == 3);
		clickAndWait(button("New"));
		type("Number", "30");
		type("Name", "Jan Novak");
		click(button("Save"));
		answer(dialog("Inserted: 1 record(s)."), "OK");
		waitFor(() -> rows(list()).size() == 4);
		doubleClick(list(), 3);
		waitFor(() -> text("Name").equals("Jan Novak"));
		type("Name", "Jan Novotny");
		click(button("Save"));
		answer(dialog("Updated: 1 record(s)."), "OK");
		waitFor(() -> rows(list()).get(3).contains("Jan Novotny"));

		// a duplicate made behind the server's back comes back as the database's error
		behindTheServersBack("CREATE UNIQUE INDEX ONE_NAME ON CUSTOMER(NAME)");
		clickAndWait(button("New"));
		type("Number", "31");
		type("Name", "Jan Novotny");
		click(button("Save"));
		// The unique index now makes a second "Jan Novotny" fail in the database, and the error
		// box carries the database's text.
		assertTrue(dialogText(dialog("DB Error")).contains("Error:"));
		answer(dialog("DB Error"), "OK");
		clickAndWait(button("Back"));
		// Discarding the unsaved record brings the list back with the four saved rows.
		answer(dialog("The new record is not saved"), "Don't save");

		javax.swing.JList list = list();
		// Selection is set on the Swing event thread, hence invokeAndWait; index 3 is the customer
		// inserted earlier.
		javax.swing.SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(3));
		key(list, java.awt.event.KeyEvent.VK_DELETE);
		answer(dialog("Delete the selected record?"), "Delete");
		answer(dialog("Deleted: 1 record(s)."), "OK");
		waitFor(() -> rows(list()).size() == 3);
	}

	@Test
	void eachRequestAndItsErrors() throws Exception
	{
		DefaultCustomization labels = new DefaultCustomization();
		ShopAnalyser.initServerLanguageDefinitions(labels);
		DatabaseCommunicationViaHttp http = new DatabaseCommunicationViaHttp(gatewayUrl, "sa", "", new HsqldbSyntax(), labels);
		http.open();
		// The doubled quotes in the SQL literal must come back as single quotes, as checked at
		// 109.
		assertEquals(1, http.execute(sql("INSERT INTO CUSTOMER (ID, NAME) VALUES (40, 'Karl ''O'' Lenz')")));
		assertEquals(1, http.execute(sql("UPDATE CUSTOMER SET EMAIL = NULL, NOTES = '' WHERE ID = 40")));
		// Only customer 3 and the new 40 have ID >= 3, so there are two rows, with 40 second by
		// ORDER BY.
		String[][] rows = http.executeSelect(sql("SELECT NAME, EMAIL, NOTES FROM CUSTOMER WHERE ID >= 3 ORDER BY ID"));
		assertEquals(2, rows.length);
		// NULL reads back as null and '' as an empty string, so the two stay distinct across HTTP.
		assertArrayEquals(new String[] {"Karl 'O' Lenz", null, ""}, rows[1]);
		assertEquals(1, http.execute(sql("DELETE FROM CUSTOMER WHERE ID = 40")));
		// ID 1 already exists, so the database rejects the insert and the caller gets a
		// FatalException labelled by the definitions loaded at 102.
		FatalException dbError = assertThrows(FatalException.class, () -> http.execute(sql("INSERT INTO CUSTOMER (ID, NAME) VALUES (1, 'Twice')")));
		assertTrue(dbError.getMessage().contains("External DB Error"), dbError.getMessage());
		assertEquals(0, http.executeSelect(sql("SELECT * FROM CUSTOMER WHERE ID = 40")).length);
		http.close();
	}
}
