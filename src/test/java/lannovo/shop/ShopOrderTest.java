/*
 * Works with orders through the screens. It covers a customer card's order list with insert,
 * stepping and delete, and choosing an order's customer on a selection screen. It also filters the
 * all-orders list by customer and then by status, and opens the sales screen from the card and
 * returns. After each change the test checks the database with queryOne.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A customer's orders on its card, the order card, choosing an order's customer,
 * the card's second screen.
 */
public class ShopOrderTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
	}

	@Test
	void aCustomersCardListsItsOrdersAndAddsOnesFixedToIt() throws Exception
	{
		start("masterdetail");
		// Row 1 opens Bruno Keller's card, whose order list starts with one order.
		JList orders = customerOrders(1);
		waitFor(() -> text("Name").equals("Bruno Keller") && rows(orders).size() == 1);
		clickAndWait(button("New"));
		// A new order opened from a customer's card comes with that customer already filled in.
		waitFor(() -> text("Customer").equals("Bruno Keller"));
		type("Order date", "01/07/2024");
		type("Amount", "50");
		click(button("Save"));
		answer(dialog("Inserted: 1 record(s)."), "OK");
		waitFor(() -> rows(orders).size() == 2);
		// Count and total: two orders and 360.99 EUR, the 50 added to the 310.99 order already
		// there.
		assertEquals("2, 360.99 EUR", text("Orders"));
		// numbered by the server
		assertEquals("2", queryOne("SELECT CUSTOMER_ID FROM ORDERS WHERE ID = 4"));

		// next, then delete
		doubleClick(orders, 0);
		// The list's first order is number 3, and -> steps to the new order 4.
		waitFor(() -> text("Number").equals("3"));
		clickAndWait(button("->"));
		waitFor(() -> text("Number").equals("4"));
		click(button("Delete"));
		answer(dialog("Delete this record?"), "Delete");
		answer(dialog("Deleted: 1 record(s)."), "OK");
		waitFor(() -> rows(orders).size() == 1);
		// ID 4 is the order inserted above; a count of 0 shows the delete reached the database.
		assertEquals("0", queryOne("SELECT COUNT(*) FROM ORDERS WHERE ID = 4"));
	}

	@Test
	void theCustomerOfAnOrderIsChosenOnItsCardAndSearchedInTheOrderList() throws Exception
	{
		start("foreignkeys");
		doubleClick(customerOrders(0), 0);
		waitFor(() -> text("Order date").equals("02/05/2024"));
		assertEquals("Alice Martin", text("Customer"));
		assertEquals("01 02 03 04 05 alice@example.org", text("Contact"));
		// the selection screen finds the customers by name
		clickAndWait(button("Ajout"));
		type("Name", "Bru");
		JList found = list();
		waitFor(() -> rows(found).size() == 1);
		SwingUtilities.invokeAndWait(() -> found.setSelectedIndex(0));
		clickAndWait(button("Select"));
		waitFor(() -> text("Customer").equals("Bruno Keller"));
		click(button("Save"));
		answer(dialog("Updated: 1 record(s)."), "OK");
		// Order 1 now belongs to customer 2, Bruno Keller.
		assertEquals("2", queryOne("SELECT CUSTOMER_ID FROM ORDERS WHERE ID = 1"));

		// all the orders, by customer, then by status too
		clickAndWait(button("Back"));
		clickAndWait(button("All orders"));
		JList all = list();
		waitFor(() -> rows(all).size() == 3);
		JComboBox customer = (JComboBox) field("Customer"), status = (JComboBox) field("Status");
		// Choosing this entry of the customer box narrows the list to Bruno's two orders; the
		// status below then leaves one.
		SwingUtilities.invokeAndWait(() -> customer.setSelectedIndex(2));
		waitFor(() -> rows(all).size() == 2 && rows(all).get(0).startsWith("Bruno Keller"));
		SwingUtilities.invokeAndWait(() -> status.setSelectedItem("SHIPPED"));
		waitFor(() -> rows(all).size() == 1 && rows(all).get(0).contains("SHIPPED"));
		// a screen opened from the first one goes back to it
		clickAndWait(button("Back"));
		// Back from All orders returns to the screen that holds its button.
		waitFor(() -> button("All orders") != null);
	}

	@Test
	void theSalesButtonOfTheCustomerCardOpensTheSalesAndComesBack() throws Exception
	{
		start("screen2");
		customerOrders(0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		clickAndWait(button("Sales"));
		waitFor(() -> rows(list()).size() == 2);
		clickAndWait(button("Back"));
		waitFor(() -> text("Name").equals("Alice Martin"));
	}
}
