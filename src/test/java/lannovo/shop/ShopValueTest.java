/*
 * Tests, through the window, the typing, saving and reading back of each value type on the order
 * card, and the errors that stop a save: values the formatters refuse, an existing key, a database
 * constraint, and the fatal error box with its go-on and quit buttons. Each test starts the shop
 * on an in-memory database of its own, and tearDown closes every window.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Every value type on the order card; the errors a save can meet.
 */
public class ShopValueTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
	}

	private static void newCustomer(String number, String name) throws Exception
	{
		// The list must have loaded before New is clicked.
		waitFor(() -> rows(list()).size() > 0);
		clickAndWait(button("New"));
		type("Number", number);
		type("Name", name);
	}

	@Test
	void everyValueTypeIsTypedSavedAndReadBack() throws Exception
	{
		start("values");
		// Opens the first customer's card and returns its orders list.
		JList orders = customerOrders(0);
		clickAndWait(button("New"));
		type("Order date", "05/06/2024");
		// The space is read as a digit grouping: the database holds 1234.56.
		type("Amount", "1 234.56");
		type("Quantity", "12");
		clickAndWait((AbstractButton) field("Paid"));
		type("Created", "01/02/2024 13:14:15");
		clickAndWait((AbstractButton) field("Delivery"));
		// An hour of 25 and minutes of 99 are refused, so the first save stops with this value's
		// message and nothing is inserted.
		type("Delivery time", "25:99");
		// A decimal comma is accepted and read as 7.5.
		type("Weight (kg)", "7,5");
		clickAndWait(button("Close"));
		click(button("Save"));
		answer(dialog("The value '25:99' is not valid."), "OK");
		clickAndWait((AbstractButton) field("Delivery"));
		type("Delivery time", "08:45");
		clickAndWait(button("Close"));
		click(button("Save"));
		answer(dialog("Inserted: 1 record(s)."), "OK");

		// The new order is read back under ID 4, and CUSTOMER_ID shows it belongs to customer 1.
		try (java.sql.Connection cn = database(); java.sql.Statement st = cn.createStatement();
		     java.sql.ResultSet rs = st.executeQuery("SELECT * FROM ORDERS WHERE ID = 4"))
		{
			assertTrue(rs.next());
			assertEquals(1, rs.getInt("CUSTOMER_ID"));
			// Dates are typed day first: 05/06/2024 is stored as 2024-06-05.
			assertEquals("2024-06-05", rs.getString("ORDERDATE"));
			assertEquals(0, new java.math.BigDecimal("1234.56").compareTo(rs.getBigDecimal("AMOUNT")));
			assertEquals(12, rs.getInt("QUANTITY"));
			assertTrue(rs.getBoolean("PAID"));
			// Only the first 19 characters are compared, which drops any fraction of a second the
			// column shows.
			assertEquals("2024-02-01 13:14:15", rs.getString("CREATED").substring(0, 19));
			assertEquals("08:45:00", rs.getString("DELIVERYTIME"));
			assertEquals(7.5, rs.getDouble("WEIGHT"), 0.0001);
		}

		// the orders are listed by date
		waitFor(() -> rows(orders).size() == 3 && rows(orders).get(1).contains("1,234.56 EUR"));
		doubleClick(orders, 1);
		waitFor(() -> text("Number").equals("4"));
		assertEquals("05/06/2024", text("Order date"));
		assertEquals("1,234.56 EUR", text("Amount"));
		assertEquals("12", text("Quantity"));
		assertEquals("true", text("Paid"));
		assertEquals("01/02/2024 13:14:15", text("Created"));
		clickAndWait((AbstractButton) field("Delivery"));
		assertEquals("08:45", text("Delivery time"));
		assertEquals("7.5", text("Weight (kg)"));
	}

	@Test
	void badEntriesGiveTheFormatersMessage() throws Exception
	{
		start("badvalues");
		// The number "abc" is not an integer, so its message opens the report.
		newCustomer("abc", "Hugo Brandt");
		type("Birth date", "32/01/2024");
		type("Telephone", "06 12 AB");
		type("Credit", "a lot");
		click(button("Save"));
		// All the refused values are reported in one box.
		String report = dialogText(dialog("The value 'abc' is not valid."));
		assertTrue(report.contains("The value '32/01/2024' is not valid."), report);
		assertTrue(report.contains("The telephone number '06 12 AB' is not valid."), report);
		assertTrue(report.contains("The value 'a lot' is not valid."), report);
		answer(dialog("The value 'abc' is not valid."), "OK");
		// A refused save writes nothing.
		assertEquals("0", queryOne("SELECT COUNT(*) FROM CUSTOMER WHERE NAME = 'Hugo Brandt'"));

		// a number followed by letters is not read as that number, and a date has no day 0
		type("Number", "12abc");
		type("Birth date", "00/01/2024");
		type("Telephone", "");
		type("Credit", "12abc");
		type("Discount %", "7.5x");
		click(button("Save"));
		report = dialogText(dialog("The value '12abc' is not valid."));
		assertTrue(report.contains("The value '00/01/2024' is not valid."), report);
		assertTrue(report.contains("The value '7.5x' is not valid."), report);
		// Splitting with limit -1 yields one piece more than the number of matches: 3 pieces means
		// the message for '12abc' appears twice, once for Number and once for Credit.
		assertEquals(2, report.split("The value '12abc' is not valid.", -1).length - 1, report);
		answer(dialog("The value '12abc' is not valid."), "OK");
		assertEquals("0", queryOne("SELECT COUNT(*) FROM CUSTOMER WHERE NAME = 'Hugo Brandt'"));
	}

	@Test
	void anExistingKeyIsRefused() throws Exception
	{
		start("duplicate");
		// Number 1 already belongs to Alice Martin, so the insert is refused.
		newCustomer("1", "Ines Vogel");
		click(button("Save"));
		String report = dialogText(dialog("record(s) already exist with this key"));
		assertTrue(report.contains("Error:"), report);
		answer(dialog("record(s) already exist with this key"), "OK");
		// The existing row is left unchanged.
		assertEquals("Alice Martin", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 1"));
	}

	@Test
	void aDatabaseErrorOnSaveIsReported() throws Exception
	{
		start("dberror");
		try (java.sql.Connection cn = database(); java.sql.Statement st = cn.createStatement())
		{
			// The constraint is added in the database only, so the card accepts 150 and the
			// database refuses the update with an error naming SMALL_DISCOUNT.
			st.execute("ALTER TABLE CUSTOMER ADD CONSTRAINT SMALL_DISCOUNT CHECK (DISCOUNT < 100)");
		}
		doubleClick(list(), 0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		type("Discount %", "150");
		click(button("Save"));
		String report = dialogText(dialog("Error when executing an Update query"));
		assertTrue(report.contains("SMALL_DISCOUNT"), report);
	}

	@Test
	void theFatalErrorBoxGoesOnOrQuits() throws Exception
	{
		start("fatal");
		waitFor(() -> rows(list()).size() == 3);
		try (java.sql.Connection cn = database(); java.sql.Statement st = cn.createStatement())
		{
			// Dropping a column the card reads makes opening a customer fail with a fatal error.
			st.execute("ALTER TABLE CUSTOMER DROP COLUMN NOTES");
		}
		doubleClick(list(), 0);
		assertTrue(answerFatal("Column not found", "Continuer quand m\u00eame").contains("CUSTOMER.NOTES"));
		// Going on does not end the program.
		assertNull(exitStatus);
		doubleClick(list(), 0);
		// going on left the screens half changed: the next action meets another fatal error
		answerFatal("Merci d'avertir", "Quitter");
		waitFor(() -> exitStatus != null);
		assertEquals(1, exitStatus.intValue());
		idle();
	}
}
