package lannovo.shop;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import lannovo.melbapacket.*;
import lannovo.server.dbquery.*;
import lannovo.util.ConstList;

/**
 * J22: the SQL of each DBMS. On HSQLDB, PostgreSQL and MariaDB the shop's server (ShopNoServer,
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
	static final int[] TYPES = {4, 4, 4, 4, 3, 8, 2, 5, 6, 7, 4};
	static final String[] INSERTED = {"Zo\u00e9 O'Hara", "0612345678", "zoe@example.org", "http://zoe.example.org", "Y", "1234.56", "7.5", "1990-06-05", "08:45:00", "2024-02-01 13:14:15", null};
	static final String[] UPDATED = {"Zoe O'Hara-Li", null, "zoe@example.com", null, "N", "99.90", "12.25", "2000-02-29", "23:59:59", "1999-12-31 23:59:59", "it's new"};

	private MpSession session;

	@ParameterizedTest
	@CsvSource({"HSQLDB, org.hsqldb.jdbcDriver, HsqldbSyntax, sa", "POSTGRESQL, org.postgresql.Driver, PostGreSQLSyntax, shop",
		"MARIADB, org.mariadb.jdbc.Driver, MySQLSyntax, shop"})
	void customersAndOrdersGoThroughTheServer(String dbms, String driver, String syntax, String user) throws Exception
	{
		String url = dbms.equals("HSQLDB") ? "jdbc:hsqldb:mem:dbms" : System.getenv("SHOP_TEST_" + dbms);
		Assumptions.assumeTrue(url != null, "SHOP_TEST_" + dbms + " is not set");
		System.setProperty(ShopSettings.JDBC_DRIVER, driver);
		System.setProperty(ShopSettings.JDBC_URL, url);
		System.setProperty(ShopSettings.JDBC_USER, user);
		System.setProperty(ShopSettings.JDBC_PASSWORD, "");
		System.setProperty(ShopSettings.SQL_SYNTAX, "lannovo.server.dbquery." + syntax);
		ShopNoServer server = new ShopNoServer();
		session = server.sendAndReceive(new MpPacketFromClient(MpSession.createAskToServer("test", user, ""))).getSession();
		try (java.sql.Connection cn = java.sql.DriverManager.getConnection(url, user, "");
		     java.sql.Statement st = cn.createStatement())
		{
			// what an earlier run left
			st.execute("DELETE FROM ORDERS WHERE ID >= 50");
			st.execute("DELETE FROM CUSTOMER WHERE ID >= 50");
		}

		assertEquals("Inserted: 1 record(s).", report(server, insertCustomer(INSERTED)));
		assertEquals("Inserted: 1 record(s).", report(server, insertOrder()));
		String[][] rows = select(server, joinedSelect());
		assertEquals(2, rows.length);
		assertArrayEquals(expected("50", INSERTED), java.util.Arrays.copyOf(rows[0], 12));
		assertEquals("1", rows[1][0]);
		assertEquals("Alice Martin", rows[1][1]);
		assertEquals("Y", rows[1][5]);
		assertEquals("1500.50", rows[1][6]);
		assertEquals("2024-01-15 10:00:00", rows[1][10]);
		assertEquals("2024-05-02", rows[1][12]);
		// the order's date is the server's current date, as the system values give it
		assertEquals(select(server, systemValues())[0][0], rows[0][12]);

		assertEquals("Updated: 1 record(s).", report(server, new MpUpdateQuery(list(pk("50")), null, values("CUSTOMER", UPDATED), "Shop", "SHOP", "CUSTOMER", -1)));
		rows = select(server, customerSelect());
		assertEquals(1, rows.length);
		assertArrayEquals(expected("50", UPDATED), rows[0]);

		assertTrue(report(server, delete("CUSTOMER")).contains("other records depend on it"));
		assertEquals("Deleted: 1 record(s).", report(server, delete("ORDERS")));
		assertEquals("Deleted: 1 record(s).", report(server, delete("CUSTOMER")));
		assertEquals(0, select(server, customerSelect()).length);
		server.closeAll();
	}

	//---------------------------------------------------
	// the packets, as the client's query classes build them
	//---------------------------------------------------

	static ConstList list(Object... items)
	{
		return ConstList.createConfidence(items);
	}

	static MpPkValue pk(String id) throws Exception
	{
		return new MpPkValue(list(new MpSubPkValue(1, "ID", id)));
	}

	static ConstList values(String table, String[] values) throws Exception
	{
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < COLUMNS.length; i++)   list.add(new MpValueToSave(TYPES[i], table, COLUMNS[i], values[i], -1));
		return ConstList.createConfidence(list.toArray());
	}

	static MpInsertQuery insertCustomer(String[] values) throws Exception
	{
		return new MpInsertQuery(pk("50"), values("CUSTOMER", values), "Shop", "SHOP", "CUSTOMER", -1);
	}

	/** An order of customer 50, dated with the server's current date and date-time. */
	static MpInsertQuery insertOrder() throws Exception
	{
		return new MpInsertQuery(pk("50"), list(new MpValueToSave(1, "ORDERS", "CUSTOMER_ID", "50", -1),
			new MpValueToSave(5, "ORDERS", "ORDERDATE", MpSelectColumn.PREDEFINED_CURRENTDATE, -1),
			new MpValueToSave(7, "ORDERS", "CREATED", MpSelectColumn.PREDEFINED_CURRENTDATETIME, -1),
			new MpValueToSave(3, "ORDERS", "PAID", "Y", -1)), "Shop", "SHOP", "ORDERS", -1);
	}

	static MpDeleteQuery delete(String table) throws Exception
	{
		return new MpDeleteQuery(list(pk("50")), null, "Shop", "SHOP", table, -1);
	}

	static MpSelectQuery query(List<MpSelectColumn> columns, MpSelectDataset dataset, MpCriteria criteria, MpSelectColumn desc) throws Exception
	{
		ConstList order = desc == null ? null : list(desc);
		return new MpSelectQuery(ConstList.createConfidence(columns.toArray()), list(columns.get(0)), order, order,
			dataset, criteria, null, "Shop", "SHOP", "test", false, -1, false);
	}

	/** ID, then the customer's columns */
	static List<MpSelectColumn> customerColumns(MpSelectDataset customer) throws Exception
	{
		List<MpSelectColumn> columns = new ArrayList<MpSelectColumn>();
		columns.add(new MpSimpleSelectColumn(1, null, customer, "ID", -1));
		for (int i = 0; i < COLUMNS.length; i++)   columns.add(new MpSimpleSelectColumn(TYPES[i], null, customer, COLUMNS[i], -1));
		return columns;
	}

	/**
	 * The customers with their paid orders, whose name holds "o'hara" in any case or whose number
	 * is 1, the latest order first.
	 */
	static MpSelectQuery joinedSelect() throws Exception
	{
		MpSelectDataset customer = new MpSelectDataset("CUSTOMER", null), orders = new MpSelectDataset("ORDERS", null);
		MpSelectDataset join = new MpSelectDataset(orders, customer, list(new MpSimpleSelectColumn(1, null, orders, "CUSTOMER_ID", -1)),
			list(new MpSimpleSelectColumn(1, null, customer, "ID", -1)), MpSelectDataset.INNERJOIN, null);
		List<MpSelectColumn> columns = customerColumns(customer);
		MpSelectColumn orderDate = new MpSimpleSelectColumn(5, null, orders, "ORDERDATE", -1);
		columns.add(orderDate);
		MpCriteria name = new MpCriteria(columns.get(1), "O'HARA", MpCriteria.COMPARE_LIKE, false);
		MpCriteria first = new MpCriteria(columns.get(0), "1", MpCriteria.COMPARE_EQUALS, true);
		MpCriteria paid = new MpCriteria(new MpSimpleSelectColumn(3, null, orders, "PAID", -1), "Y", MpCriteria.COMPARE_EQUALS, true);
		return query(columns, join, new MpCriteria(list(new MpCriteria(list(name, first), true), paid), false), orderDate);
	}

	static MpSelectQuery customerSelect() throws Exception
	{
		MpSelectDataset customer = new MpSelectDataset("CUSTOMER", null);
		List<MpSelectColumn> columns = customerColumns(customer);
		return query(columns, customer, new MpCriteria(columns.get(0), "50", MpCriteria.COMPARE_EQUALS, true), null);
	}

	/** The current date, from no table */
	static MpSelectQuery systemValues() throws Exception
	{
		List<MpSelectColumn> columns = new ArrayList<MpSelectColumn>();
		columns.add(new MpSimpleSelectColumn(MpSelectColumn.PREDEFINED_CURRENTDATE, null, -1));
		return query(columns, null, null, null);
	}

	//---------------------------------------------------
	// sending them
	//---------------------------------------------------

	private MpPacketFromServer send(ShopNoServer server, MpPacketFromClient packet) throws Exception
	{
		MpPacketFromServer answer = server.sendAndReceive(packet);
		assertTrue(answer.isExecutionOk(), () -> answer.toString());
		return answer;
	}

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

	private String[][] select(ShopNoServer server, MpSelectQuery query) throws Exception
	{
		MpPacketFromClient packet = new MpPacketFromClient(session);
		packet.addQuery(query);
		MpSelectQueryReport report = (MpSelectQueryReport) send(server, packet).getSelectQueryReportList().get(0);
		if (report.isDbErrorMessageExisting())   fail(report.getDbErrorMessage());
		return report.takeSelectQueryResult();
	}

	static String[] expected(String id, String[] values)
	{
		String[] row = new String[values.length + 1];
		row[0] = id;
		System.arraycopy(values, 0, row, 1, values.length);
		return row;
	}
}
