/*
 * Builds one fixed set of packets with the static helpers and uses it twice. The packets go
 * through a ShopNoServer on a real database, whose answers are read back as report messages or
 * rows of strings. They also go straight to an SqlQueryConverter, whose SQL text is compared
 * whole. The server path needs the session field set first, because report and select put it in
 * every packet; all rows touched are customer 50 and its order 50.
 */
package lannovo.shop;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

import lannovo.melbapacket.*;
import lannovo.server.dbquery.*;
import lannovo.util.ConstList;

/**
 * The SQL of each DBMS. On HSQLDB, PostgreSQL and MariaDB the shop's server (ShopNoServer,
 * ShopAnalyser, the SQL converter with the DBMS's syntax, JDBC) gets the packets the client's
 * query classes build: insert, select with a join, criteria and order, update, delete, every value
 * type read back. PostgreSQL and MariaDB are those that .ci/run starts with the shop's tables and
 * names in SHOP_TEST_POSTGRESQL and SHOP_TEST_MARIADB (user shop, no password); without these
 * the two are skipped. The syntaxes without a server here are checked on the SQL they write.
 */
public class ShopDbmsTest
{
	/** The customer's columns with their type codes, and two sets of values: inserted, then updated. */
	static final String[] COLUMNS = {"NAME", "PHONE", "EMAIL", "WEBSITE", "ACTIVE", "CREDIT", "DISCOUNT", "BIRTHDATE", "CALLTIME", "CREATED", "NOTES"};
	/**
	 * Type codes by index, matching COLUMNS; the same codes select how each syntax writes and
	 * reads the value, e.g. 5 gives to_date(..., 'YYYY-MM-DD') on Oracle.
	 */
	static final int[] TYPES = {4, 4, 4, 4, 3, 8, 2, 5, 6, 7, 4};
	/**
	 * Each entry is checked as saved and read back unchanged, so these strings are already in the
	 * international form: 'Y' for true, a dot decimal, dates as yyyy-MM-dd.
	 */
	static final String[] INSERTED = {"Zo\u00e9 O'Hara", "0612345678", "zoe@example.org", "http://zoe.example.org", "Y", "1234.56", "7.5", "1990-06-05", "08:45:00", "2024-02-01 13:14:15", null};
	/**
	 * Nulls replace two values and NOTES goes from null to text, so the update covers both
	 * directions; 2000-02-29 checks a leap day.
	 */
	static final String[] UPDATED = {"Zoe O'Hara-Li", null, "zoe@example.com", null, "N", "99.90", "12.25", "2000-02-29", "23:59:59", "1999-12-31 23:59:59", "it's new"};

	/**
	 * Opened by the server test and put in every packet that report and select send.
	 */
	private MpSession session;

	@ParameterizedTest
	@CsvSource({"HSQLDB, org.hsqldb.jdbcDriver, HsqldbSyntax, sa", "POSTGRESQL, org.postgresql.Driver, PostGreSQLSyntax, shop",
		"MARIADB, org.mariadb.jdbc.Driver, MySQLSyntax, shop"})
	void customersAndOrdersGoThroughTheServer(String dbms, String driver, String syntax, String user) throws Exception
	{
		// HSQLDB runs in memory under the test itself; the other two need a URL from the
		// environment.
		String url = dbms.equals("HSQLDB") ? "jdbc:hsqldb:mem:dbms" : System.getenv("SHOP_TEST_" + dbms);
		// Without a URL the case is skipped, not failed.
		Assumptions.assumeTrue(url != null, "SHOP_TEST_" + dbms + " is not set");
		// These must be set before ShopNoServer is built, since ShopSettings returns a system
		// property ahead of the shop.properties entry.
		System.setProperty(ShopSettings.JDBC_DRIVER, driver);
		System.setProperty(ShopSettings.JDBC_URL, url);
		System.setProperty(ShopSettings.JDBC_USER, user);
		System.setProperty(ShopSettings.JDBC_PASSWORD, "");
		System.setProperty(ShopSettings.SQL_SYNTAX, "lannovo.server.dbquery." + syntax);
		ShopNoServer server = new ShopNoServer();
		// The first packet carries only a request for a session; its answer holds the session used
		// by every later packet.
		session = server.sendAndReceive(new MpPacketFromClient(MpSession.createAskToServer("test", user, ""))).getSession();
		// A plain JDBC connection outside the server clears rows from an earlier run; ORDERS goes
		// first because a customer with orders cannot be deleted, as the check further down shows.
		try (java.sql.Connection cn = java.sql.DriverManager.getConnection(url, user, "");
		     java.sql.Statement st = cn.createStatement())
		{
			// what an earlier run left
			st.execute("DELETE FROM ORDERS WHERE ID >= 50");
			st.execute("DELETE FROM CUSTOMER WHERE ID >= 50");
		}

		// The customer must exist before the order, whose CUSTOMER_ID is 50.
		assertEquals("Inserted: 1 record(s).", report(server, insertCustomer(INSERTED)));
		assertEquals("Inserted: 1 record(s).", report(server, insertOrder()));
		// Both customer 50 and customer 1 match the criteria, each with a paid order, so two rows
		// come back.
		String[][] rows = select(server, joinedSelect());
		assertEquals(2, rows.length);
		// A joined row has 13 columns (ID, the 11 customer columns, ORDERDATE); copyOf keeps the
		// first 12 to compare with ID plus INSERTED.
		assertArrayEquals(expected("50", INSERTED), java.util.Arrays.copyOf(rows[0], 12));
		// Customer 1 comes from the database's own data; indexes 5, 6, 10 and 12 are ACTIVE,
		// CREDIT, CREATED and ORDERDATE.
		assertEquals("1", rows[1][0]);
		assertEquals("Alice Martin", rows[1][1]);
		assertEquals("Y", rows[1][5]);
		assertEquals("1500.50", rows[1][6]);
		assertEquals("2024-01-15 10:00:00", rows[1][10]);
		assertEquals("2024-05-02", rows[1][12]);
		// the order's date is the server's current date, as the system values give it
		assertEquals(select(server, systemValues())[0][0], rows[0][12]);

		assertEquals("Updated: 1 record(s).", report(server, update()));
		// The customer select has no ORDERDATE column, so the whole row matches ID plus UPDATED.
		rows = select(server, customerSelect());
		assertEquals(1, rows.length);
		assertArrayEquals(expected("50", UPDATED), rows[0]);

		// The customer still has order 50, so the database refuses and report returns its error
		// text rather than an OK message.
		assertTrue(report(server, delete("CUSTOMER")).contains("other records depend on it"));
		assertEquals("Deleted: 1 record(s).", report(server, delete("ORDERS")));
		assertEquals("Deleted: 1 record(s).", report(server, delete("CUSTOMER")));
		assertEquals(0, select(server, customerSelect()).length);
		// Closes what the server opened, so that the next parameter starts its own server.
		server.closeAll();
	}

	/**
	 * The syntaxes without a server here, on the SQL they write for the same packets: each value
	 * type saved (inserted, then updated with nulls), the current date and date-time, the join,
	 * criteria and order of the select, the system values; the delete is the same for all. Then
	 * what their drivers give back (type code, database text, international form) and an unlimited
	 * text, which Interbase binds as a stream.
	 */
	@ParameterizedTest
	@MethodSource("textOnlySyntaxes")
	void theOtherSyntaxesWriteTheirSql(SqlSyntax syntax, String expected, Object[] readBack) throws Exception
	{
		// No database here: the converter only writes SQL text with the given syntax.
		SqlQueryConverter converter = new SqlQueryConverter(syntax);
		// Joins five statements; the trailing newline matches the text block, which ends with a
		// newline before its closing quotes.
		String sql = String.join("\n", converter.buildDbInsertQuery(insertCustomer(INSERTED)).toDbmsString(),
			converter.buildDbInsertQuery(insertOrder()).toDbmsString(), converter.buildDbSelectQuery(joinedSelect()).toDbmsString(),
			converter.buildDbUpdateQuery(update()).toDbmsString(), converter.buildDbSelectQuery(systemValues()).toDbmsString()) + "\n";
		assertEquals(expected, sql);
		assertEquals("DELETE FROM CUSTOMER WHERE ID = 50", converter.buildDbDeleteQuery(delete("CUSTOMER")).toDbmsString());
		// readBack holds triples of type code, database text and expected international form, e.g.
		// Oracle's 2, "7,5" gives "7.5".
		for (int i = 0; i < readBack.length; i += 3)
			assertEquals(readBack[i + 2], syntax.convertDbValueToInternationalString((Integer) readBack[i], (String) readBack[i + 1]));
		// Code 9 is the unlimited text. Interbase leaves a ? placeholder in the log text and
		// cannot give a plain SQL string; the other syntaxes inline the value with its apostrophe
		// doubled.
		SqlConvertedQuery notes = new SqlConvertedQuery();
		syntax.appendDbExpressionToSave(notes, 9, "it's long");
		notes.endOfWrite();
		assertEquals(syntax instanceof InterbaseSyntax ? "?" : "'it''s long'", notes.toLogDescription());
		assertEquals(!(syntax instanceof InterbaseSyntax), notes.convertableToDbmsString());
	}

	/**
	 * Each case is a syntax, the exact SQL it must write for the five packets, and its read-back
	 * triples. OracleSyntax gets DUAL as the table that a select from no table reads from, as its
	 * last line shows.
	 */
	static Stream<Arguments> textOnlySyntaxes() throws Exception
	{
		return Stream.of(
			Arguments.of(new OracleSyntax("DUAL"),
			"""
			INSERT INTO CUSTOMER(ID, NAME, PHONE, EMAIL, WEBSITE, ACTIVE, CREDIT, DISCOUNT, BIRTHDATE, CALLTIME, CREATED, NOTES) VALUES (50, 'Zoé O''Hara', '0612345678', 'zoe@example.org', 'http://zoe.example.org', 1, 1234.56, 7.5, to_date('1990-06-05', 'YYYY-MM-DD'), '08:45:00', to_date('2024-02-01 13:14:15', 'YYYY-MM-DD HH24:MI:SS'), null)
			INSERT INTO ORDERS(ID, CUSTOMER_ID, ORDERDATE, CREATED, PAID) VALUES (50, 50, trunc(sysdate), sysdate, 1)
			SELECT CUSTOMER.ID, CUSTOMER.NAME, CUSTOMER.PHONE, CUSTOMER.EMAIL, CUSTOMER.WEBSITE, CUSTOMER.ACTIVE, CUSTOMER.CREDIT, CUSTOMER.DISCOUNT, to_char(CUSTOMER.BIRTHDATE, 'YYYY-MM-DD'), CUSTOMER.CALLTIME, to_char(CUSTOMER.CREATED, 'YYYY-MM-DD HH24:MI:SS'), CUSTOMER.NOTES, to_char(ORDERS.ORDERDATE, 'YYYY-MM-DD') FROM ORDERS RIGHT JOIN CUSTOMER ON ORDERS.CUSTOMER_ID = CUSTOMER.ID WHERE (LOWER(CUSTOMER.NAME) LIKE '%o''hara%' OR CUSTOMER.ID = 1) AND ORDERS.PAID = 1 ORDER BY 13 DESC
			UPDATE CUSTOMER SET NAME = 'Zoe O''Hara-Li', PHONE = null, EMAIL = 'zoe@example.com', WEBSITE = null, ACTIVE = 0, CREDIT = 99.90, DISCOUNT = 12.25, BIRTHDATE = to_date('2000-02-29', 'YYYY-MM-DD'), CALLTIME = '23:59:59', CREATED = to_date('1999-12-31 23:59:59', 'YYYY-MM-DD HH24:MI:SS'), NOTES = 'it''s new' WHERE ID = 50
			SELECT DISTINCT to_char(trunc(sysdate), 'YYYY-MM-DD') FROM DUAL
			""",
				new Object[] {1, "50.000", "50", 2, "7,5", "7.5", 3, "1", "Y", 5, "1990-06-05", "1990-06-05"}),
			Arguments.of(new MSSqlServerSyntax(),
			"""
			INSERT INTO CUSTOMER(ID, NAME, PHONE, EMAIL, WEBSITE, ACTIVE, CREDIT, DISCOUNT, BIRTHDATE, CALLTIME, CREATED, NOTES) VALUES (50, 'Zoé O''Hara', '0612345678', 'zoe@example.org', 'http://zoe.example.org', 1, 1234.56, 7.5, '1990-06-05', '08:45:00', '2024-02-01 13:14:15', null)
			INSERT INTO ORDERS(ID, CUSTOMER_ID, ORDERDATE, CREATED, PAID) VALUES (50, 50, dateadd(dd, datediff(dd, 0, getdate()), 0), getdate(), 1)
			SELECT CUSTOMER.ID, CUSTOMER.NAME, CUSTOMER.PHONE, CUSTOMER.EMAIL, CUSTOMER.WEBSITE, CUSTOMER.ACTIVE, CUSTOMER.CREDIT, CUSTOMER.DISCOUNT, convert(char(10), CUSTOMER.BIRTHDATE, 102), CUSTOMER.CALLTIME, convert(char(10), CUSTOMER.CREATED, 102) + ' ' + convert(char(8), CUSTOMER.CREATED, 114), CUSTOMER.NOTES, convert(char(10), ORDERS.ORDERDATE, 102) FROM ORDERS RIGHT JOIN CUSTOMER ON ORDERS.CUSTOMER_ID = CUSTOMER.ID WHERE (LOWER(CUSTOMER.NAME) LIKE '%o''hara%' OR CUSTOMER.ID = 1) AND ORDERS.PAID = 1 ORDER BY 13 DESC
			UPDATE CUSTOMER SET NAME = 'Zoe O''Hara-Li', PHONE = null, EMAIL = 'zoe@example.com', WEBSITE = null, ACTIVE = 0, CREDIT = 99.90, DISCOUNT = 12.25, BIRTHDATE = '2000-02-29', CALLTIME = '23:59:59', CREATED = '1999-12-31 23:59:59', NOTES = 'it''s new' WHERE ID = 50
			SELECT convert(char(10), dateadd(dd, datediff(dd, 0, getdate()), 0), 102)
			""",
				new Object[] {5, "1990.06.05", "1990-06-05", 7, "2024.02.01 13:14:15", "2024-02-01 13:14:15", 6, "08:45:00.0000000", "08:45:00", 3, "1", "Y"}),
			Arguments.of(new InterbaseSyntax(),
			"""
			INSERT INTO CUSTOMER(ID, NAME, PHONE, EMAIL, WEBSITE, ACTIVE, CREDIT, DISCOUNT, BIRTHDATE, CALLTIME, CREATED, NOTES) VALUES (50, 'Zoé O''Hara', '0612345678', 'zoe@example.org', 'http://zoe.example.org', 1, 1234.56, 7.5, '1990-06-05', '08:45:00', '2024-02-01 13:14:15', null)
			INSERT INTO ORDERS(ID, CUSTOMER_ID, ORDERDATE, CREATED, PAID) VALUES (50, 50, cast('now' as date), cast('now' as timestamp), 1)
			SELECT CUSTOMER.ID, CUSTOMER.NAME, CUSTOMER.PHONE, CUSTOMER.EMAIL, CUSTOMER.WEBSITE, CUSTOMER.ACTIVE, CUSTOMER.CREDIT, CUSTOMER.DISCOUNT, CUSTOMER.BIRTHDATE, CUSTOMER.CALLTIME, CUSTOMER.CREATED, CUSTOMER.NOTES, ORDERS.ORDERDATE FROM ORDERS RIGHT JOIN CUSTOMER ON ORDERS.CUSTOMER_ID = CUSTOMER.ID WHERE (LOWER(CUSTOMER.NAME) LIKE '%o''hara%' OR CUSTOMER.ID = 1) AND ORDERS.PAID = 1 ORDER BY 13 DESC
			UPDATE CUSTOMER SET NAME = 'Zoe O''Hara-Li', PHONE = null, EMAIL = 'zoe@example.com', WEBSITE = null, ACTIVE = 0, CREDIT = 99.90, DISCOUNT = 12.25, BIRTHDATE = '2000-02-29', CALLTIME = '23:59:59', CREATED = '1999-12-31 23:59:59', NOTES = 'it''s new' WHERE ID = 50
			SELECT DISTINCT cast('now' as date) FROM RDB$DATABASE
			""",
				new Object[] {7, "2024-02-01 13:14:15.0000", "2024-02-01 13:14:15", 3, "0", "N", 8, "1234.56", "1234.56"}),
			Arguments.of(new MSAccessSyntax(),
			"""
			INSERT INTO CUSTOMER(ID, NAME, PHONE, EMAIL, WEBSITE, ACTIVE, CREDIT, DISCOUNT, BIRTHDATE, CALLTIME, CREATED, NOTES) VALUES (50, 'Zoé O''Hara', '0612345678', 'zoe@example.org', 'http://zoe.example.org', 1, 1234.56, 7.5, cdate('1990-06-05'), '08:45:00', '2024-02-01 13:14:15', null)
			INSERT INTO ORDERS(ID, CUSTOMER_ID, ORDERDATE, CREATED, PAID) VALUES (50, 50, date(), now(), 1)
			SELECT CUSTOMER.ID, CUSTOMER.NAME, CUSTOMER.PHONE, CUSTOMER.EMAIL, CUSTOMER.WEBSITE, CUSTOMER.ACTIVE, CUSTOMER.CREDIT, CUSTOMER.DISCOUNT, CUSTOMER.BIRTHDATE, CUSTOMER.CALLTIME, CUSTOMER.CREATED, CUSTOMER.NOTES, ORDERS.ORDERDATE FROM ORDERS RIGHT JOIN CUSTOMER ON ORDERS.CUSTOMER_ID = CUSTOMER.ID WHERE (LOWER(CUSTOMER.NAME) LIKE '%o''hara%' OR CUSTOMER.ID = 1) AND ORDERS.PAID = 1 ORDER BY 13 DESC
			UPDATE CUSTOMER SET NAME = 'Zoe O''Hara-Li', PHONE = null, EMAIL = 'zoe@example.com', WEBSITE = null, ACTIVE = 0, CREDIT = 99.90, DISCOUNT = 12.25, BIRTHDATE = cdate('2000-02-29'), CALLTIME = '23:59:59', CREATED = '1999-12-31 23:59:59', NOTES = 'it''s new' WHERE ID = 50
			SELECT date()
			""",
				new Object[] {5, "1990-06-05 00:00:00", "1990-06-05", 7, "2024-02-01 13:14:15.0", "2024-02-01 13:14:15", 3, "1", "Y"}));
	}

	//---------------------------------------------------
	// the packets, as the client's query classes build them
	//---------------------------------------------------

	static ConstList list(Object... items)
	{
		// Every ConstList in these packets is built the same way from its items in order.
		return ConstList.createConfidence(items);
	}

	/**
	 * A key of one column, ID with type code 1; the same key serves the customer and the order,
	 * both numbered 50.
	 */
	static MpPkValue pk(String id) throws Exception
	{
		return new MpPkValue(list(new MpSubPkValue(1, "ID", id)));
	}

	/**
	 * Pairs COLUMNS, TYPES and values by index, so values must have at least COLUMNS.length
	 * entries.
	 */
	static ConstList values(String table, String[] values) throws Exception
	{
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < COLUMNS.length; i++)   list.add(new MpValueToSave(TYPES[i], table, COLUMNS[i], values[i], -1));
		return ConstList.createConfidence(list.toArray());
	}

	/**
	 * The key is written first in the insert, as ID = 50, ahead of the 11 columns.
	 */
	static MpInsertQuery insertCustomer(String[] values) throws Exception
	{
		return new MpInsertQuery(pk("50"), values("CUSTOMER", values), "Shop", "SHOP", "CUSTOMER", -1);
	}

	/** An order of customer 50, dated with the server's current date and date-time. */
	static MpInsertQuery insertOrder() throws Exception
	{
		// The two predefined values are not literals: each syntax writes its own current date and
		// date-time, e.g. trunc(sysdate) and sysdate on Oracle, or date() and now() on Access.
		return new MpInsertQuery(pk("50"), list(new MpValueToSave(1, "ORDERS", "CUSTOMER_ID", "50", -1),
			new MpValueToSave(5, "ORDERS", "ORDERDATE", MpSelectColumn.PREDEFINED_CURRENTDATE, -1),
			new MpValueToSave(7, "ORDERS", "CREATED", MpSelectColumn.PREDEFINED_CURRENTDATETIME, -1),
			new MpValueToSave(3, "ORDERS", "PAID", "Y", -1)), "Shop", "SHOP", "ORDERS", -1);
	}

	/**
	 * One key in the list gives WHERE ID = 50.
	 */
	static MpUpdateQuery update() throws Exception
	{
		return new MpUpdateQuery(list(pk("50")), null, values("CUSTOMER", UPDATED), "Shop", "SHOP", "CUSTOMER", -1);
	}

	/**
	 * Takes the table, so one method deletes both the order and the customer numbered 50.
	 */
	static MpDeleteQuery delete(String table) throws Exception
	{
		return new MpDeleteQuery(list(pk("50")), null, "Shop", "SHOP", table, -1);
	}

	/**
	 * When desc is given, that one column becomes the ordering, passed in both order places, and
	 * appears in the SQL as its position among the columns, e.g. ORDER BY 13 DESC.
	 */
	static MpSelectQuery query(List<MpSelectColumn> columns, MpSelectDataset dataset, MpCriteria criteria, MpSelectColumn desc) throws Exception
	{
		ConstList order = desc == null ? null : list(desc);
		return new MpSelectQuery(ConstList.createConfidence(columns.toArray()), list(columns.get(0)), order, order,
			dataset, criteria, null, "Shop", "SHOP", "test", false, -1, false);
	}

	/** ID, then the customer's columns */
	static List<MpSelectColumn> customerColumns(MpSelectDataset customer) throws Exception
	{
		// ID is index 0 and NAME index 1, which joinedSelect relies on for its criteria.
		List<MpSelectColumn> columns = new ArrayList<MpSelectColumn>();
		columns.add(new MpSimpleSelectColumn(1, null, customer, "ID", -1));
		for (int i = 0; i < COLUMNS.length; i++)   columns.add(new MpSimpleSelectColumn(TYPES[i], null, customer, COLUMNS[i], -1));
		return columns;
	}

	/**
	 * The customers with their paid orders, whose name holds "o'hara" in any case or whose number
	 * is 1, the latest order first: ORDERS RIGHT JOIN CUSTOMER, which HSQLDB swaps into a LEFT
	 * JOIN.
	 */
	static MpSelectQuery joinedSelect() throws Exception
	{
		MpSelectDataset customer = new MpSelectDataset("CUSTOMER", null), orders = new MpSelectDataset("ORDERS", null);
		// ORDERS is the left side and CUSTOMER the right, joined on CUSTOMER_ID = ID; this gives
		// FROM ORDERS RIGHT JOIN CUSTOMER ON ORDERS.CUSTOMER_ID = CUSTOMER.ID.
		MpSelectDataset join = new MpSelectDataset(orders, customer, list(new MpSimpleSelectColumn(1, null, orders, "CUSTOMER_ID", -1)),
			list(new MpSimpleSelectColumn(1, null, customer, "ID", -1)), MpSelectDataset.RIGHTJOIN, null);
		List<MpSelectColumn> columns = customerColumns(customer);
		// Added after the 12 customer columns, it is the 13th, hence ORDER BY 13.
		MpSelectColumn orderDate = new MpSimpleSelectColumn(5, null, orders, "ORDERDATE", -1);
		columns.add(orderDate);
		// The value "O'HARA" is written lowered, with its apostrophe doubled, inside '%...%':
		// LOWER(CUSTOMER.NAME) LIKE '%o''hara%'.
		MpCriteria name = new MpCriteria(columns.get(1), "O'HARA", MpCriteria.COMPARE_LIKE, false);
		MpCriteria first = new MpCriteria(columns.get(0), "1", MpCriteria.COMPARE_EQUALS, true);
		MpCriteria paid = new MpCriteria(new MpSimpleSelectColumn(3, null, orders, "PAID", -1), "Y", MpCriteria.COMPARE_EQUALS, true);
		// In the written SQL a list with true joins its parts with OR inside brackets and one with
		// false joins them with AND: (name OR ID = 1) AND ORDERS.PAID = 1.
		return query(columns, join, new MpCriteria(list(new MpCriteria(list(name, first), true), paid), false), orderDate);
	}

	static MpSelectQuery customerSelect() throws Exception
	{
		MpSelectDataset customer = new MpSelectDataset("CUSTOMER", null);
		List<MpSelectColumn> columns = customerColumns(customer);
		// Only customer 50, with no ordering.
		return query(columns, customer, new MpCriteria(columns.get(0), "50", MpCriteria.COMPARE_EQUALS, true), null);
	}

	/** The current date, from no table */
	static MpSelectQuery systemValues() throws Exception
	{
		List<MpSelectColumn> columns = new ArrayList<MpSelectColumn>();
		// A column without a dataset, in a query without one; the syntax picks where it selects
		// from: DUAL on Oracle, RDB$DATABASE on Interbase, no FROM on SQL Server and Access.
		columns.add(new MpSimpleSelectColumn(MpSelectColumn.PREDEFINED_CURRENTDATE, null, -1));
		return query(columns, null, null, null);
	}

	//---------------------------------------------------
	// sending them
	//---------------------------------------------------

	private MpPacketFromServer send(ShopNoServer server, MpPacketFromClient packet) throws Exception
	{
		// The message is built only if the assertion fails.
		MpPacketFromServer answer = server.sendAndReceive(packet);
		assertTrue(answer.isExecutionOk(), () -> answer.toString());
		return answer;
	}

	/**
	 * Wraps one insert, update or delete in a packet for the session and reads the first report of
	 * whichever report list the answer has. A database error comes back as text, not as a failure,
	 * so callers can assert on a refusal.
	 */
	private String report(ShopNoServer server, Object query) throws Exception
	{
		MpPacketFromClient packet = new MpPacketFromClient(session);
		if (query instanceof MpInsertQuery)   packet.addQuery((MpInsertQuery) query);
		if (query instanceof MpUpdateQuery)   packet.addQuery((MpUpdateQuery) query);
		if (query instanceof MpDeleteQuery)   packet.addQuery((MpDeleteQuery) query);
		MpPacketFromServer answer = send(server, packet);
		List<?> reports = answer.isInsertQueryReportListExisting() ? answer.getInsertQueryReportList()
			: answer.isUpdateQueryReportListExisting() ? answer.getUpdateQueryReportList() : answer.getDeleteQueryReportList();
		MpQueryReport report = (MpQueryReport) reports.get(0);
		return report.isDbErrorMessageExisting() ? report.getDbErrorMessage() : report.getDbOkMessage();
	}

	/**
	 * Unlike report, a database error here fails the test, since every select is expected to
	 * succeed.
	 */
	private String[][] select(ShopNoServer server, MpSelectQuery query) throws Exception
	{
		MpPacketFromClient packet = new MpPacketFromClient(session);
		packet.addQuery(query);
		MpSelectQueryReport report = (MpSelectQueryReport) send(server, packet).getSelectQueryReportList().get(0);
		if (report.isDbErrorMessageExisting())   fail(report.getDbErrorMessage());
		return report.takeSelectQueryResult();
	}

	/**
	 * Puts the id in front of the column values, e.g. expected("50", INSERTED) gives 12 entries
	 * starting with "50".
	 */
	static String[] expected(String id, String[] values)
	{
		String[] row = new String[values.length + 1];
		row[0] = id;
		System.arraycopy(values, 0, row, 1, values.length);
		return row;
	}
}
