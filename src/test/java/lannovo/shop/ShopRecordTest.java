/*
 * Works with customer records through the list and card screens. It opens a card by double-click
 * or Enter and steps between records, and it checks the card's label and field layout. It also
 * updates with and without saving, inserts through three save buttons, and deletes from the list
 * and the card, including a delete the database refuses. After each change the test waits for the
 * list to show it and checks the row with queryOne.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Open, update, insert and delete customers from the list and their cards.
 */
public class ShopRecordTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
	}

	@Test
	void cardOpensFromTheListAndStepsToNextAndPrevious() throws Exception
	{
		start("browse");
		doubleClick(customers(), 0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		clickAndWait(button("->"));
		waitFor(() -> text("Name").equals("Bruno Keller"));
		clickAndWait(button("<-"));
		waitFor(() -> text("Name").equals("Alice Martin"));
		// Stepping back from the first record asks, and Yes wraps round to the last one, Chloe
		// Durand.
		clickAndWait(button("<-"));
		answer(dialog("This is the first record"), "Yes");
		waitFor(() -> text("Name").equals("Chloe Durand"));
		clickAndWait(button("Back"));
		// Enter on the list opens the selected row as well
		JList list = customers();
		// Selection is set on the event thread before Enter is sent to the list.
		javax.swing.SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		key(list, KeyEvent.VK_ENTER);
		waitFor(() -> text("Name").equals("Bruno Keller"));
	}

	@Test
	void cardLaysItsLabelsAndFieldsSideBySide() throws Exception
	{
		start("layout");
		doubleClick(customers(), 0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		javax.swing.JLabel name = find(javax.swing.JLabel.class, l -> "Name".equals(l.getText().trim()));
		javax.swing.JLabel phone = find(javax.swing.JLabel.class, l -> "Telephone".equals(l.getText().trim()));
		java.awt.Component nameField = field("Name");
		// one row a field: the label on the left, its field just right of the widest label
		assertEquals(name.getY(), nameField.getY());
		assertEquals(name.getX(), phone.getX());
		assertEquals(name.getY() + name.getHeight(), phone.getY());
		assertTrue(nameField.getX() >= name.getX() + name.getWidth());
		assertTrue(name.getWidth() > 0 && name.getHeight() > 0 && nameField.getWidth() > 0 && nameField.getHeight() > 0);
		// All fields start at one x, right of the widest label.
		assertEquals(nameField.getX(), field("Telephone").getX());
	}

	@Test
	void updateIsSavedAndLeavingWithChangesAsks() throws Exception
	{
		start("update");
		doubleClick(customers(), 1);
		waitFor(() -> text("Name").equals("Bruno Keller"));
		type("Name", "Bruno Kellerman");
		click(button("Save"));
		answer(dialog("Updated: 1 record(s)."), "OK");
		waitFor(() -> rows(customers()).get(1).contains("Bruno Kellerman"));
		// The list and the database both carry the saved name.
		assertEquals("Bruno Kellerman", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 2"));

		doubleClick(customers(), 1);
		waitFor(() -> text("Name").equals("Bruno Kellerman"));
		type("Name", "Someone Else");
		click(button("Back"));
		// Don't save leaves both the list and the database with the name saved earlier.
		answer(dialog("These fields have changed. Save them?"), "Don't save");
		waitFor(() -> rows(customers()).get(1).contains("Bruno Kellerman"));
		assertEquals("Bruno Kellerman", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 2"));
	}

	@Test
	void insertFromTheAddButton() throws Exception
	{
		start("insert");
		customers();
		clickAndWait(button("New"));
		type("Number", "10");
		type("Name", "Dora Lenz");
		click(button("Save"));
		answer(dialog("Inserted: 1 record(s)."), "OK");
		waitFor(() -> rows(customers()).size() == 4);
		assertEquals("Dora Lenz", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 10"));

		// save then insert the next one, then save then update: the card stays on that record
		clickAndWait(button("New"));
		type("Number", "11");
		type("Name", "Emil Roth");
		click(button("Save, then next"));
		answer(dialog("Inserted: 1 record(s)."), "OK");
		// After Save, then next inserts, the card comes back empty for another new record.
		waitFor(() -> text("Name").equals(""));
		type("Number", "12");
		type("Name", "Fanny Blum");
		click(button("Save, then update"));
		answer(dialog("Inserted: 1 record(s)."), "OK");
		// After Save, then update, the card shows the new record for editing, which its Delete
		// button marks.
		waitFor(() -> button("Delete") != null);
		assertEquals("Fanny Blum", text("Name"));
		assertEquals("Emil Roth", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 11"));
		assertEquals("Fanny Blum", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 12"));
	}

	@Test
	void deleteFromTheListAndFromTheCard() throws Exception
	{
		start("delete");
		JList list = customers();
		// Row 2 is customer 3, who has no orders, so this delete goes through.
		javax.swing.SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
		key(list, KeyEvent.VK_DELETE);
		JDialog confirm = dialog("Delete the selected record?");
		answer(confirm, "Delete");
		answer(dialog("Deleted: 1 record(s)."), "OK");
		waitFor(() -> rows(customers()).size() == 2);
		assertEquals("0", queryOne("SELECT COUNT(*) FROM CUSTOMER WHERE ID = 3"));

		// a customer with orders is refused by the server
		doubleClick(customers(), 0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		click(button("Delete"));
		answer(dialog("Delete this record?"), "Delete");
		// Alice has orders, so the database refuses the delete, the box says other records depend
		// on her, and her row stays.
		answer(dialog("other records depend on it"), "OK");
		assertEquals("1", queryOne("SELECT COUNT(*) FROM CUSTOMER WHERE ID = 1"));

		// cancelled, then confirmed
		try (java.sql.Connection cn = database(); java.sql.Statement st = cn.createStatement())
		{
			// Her orders are removed directly over JDBC, so the delete below can go through.
			st.execute("DELETE FROM ORDERS WHERE CUSTOMER_ID = 1");
		}
		click(button("Delete"));
		// Cancel leaves the record in place, as the count then shows.
		answer(dialog("Delete this record?"), "Cancel");
		assertEquals("1", queryOne("SELECT COUNT(*) FROM CUSTOMER WHERE ID = 1"));
		click(button("Delete"));
		answer(dialog("Delete this record?"), "Delete");
		answer(dialog("Deleted: 1 record(s)."), "OK");
		waitFor(() -> rows(customers()).size() == 1);
		assertEquals("0", queryOne("SELECT COUNT(*) FROM CUSTOMER WHERE ID = 1"));
	}
}
