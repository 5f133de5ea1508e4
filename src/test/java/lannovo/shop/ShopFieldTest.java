package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The field kinds of the customer and order cards.
 */
public class ShopFieldTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
	}

	@Test
	void fieldKindsShowLaunchAndSave() throws Exception
	{
		// the settings' commands point at a script that writes its arguments to a file
		Path script = Files.createTempFile("command", ".sh"), launched = Files.createTempFile("launched", ".txt");
		Files.writeString(script, "echo \"$@\" >> " + launched + "\n");
		System.setProperty(ShopSettings.COMMAND_EMAIL, "sh " + script + " mailto:");
		System.setProperty(ShopSettings.COMMAND_PHONE, "sh " + script + " tel:");
		start("fields");
		customerOrders(0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		assertEquals("2, 195.40 EUR", text("Orders"));

		// Ctrl+click on the e-mail runs the first command; the telephone's right-click menu picks the call
		Component email = field("E-mail");
		SwingUtilities.invokeAndWait(() -> email.dispatchEvent(new MouseEvent(email, MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false)));
		popup((JComponent) field("Telephone"), "Call");
		waitFor(() -> Files.readString(launched).equals("mailto:alice@example.org\ntel:01 02 03 04 05\n"));

		type("Notes", "Prefers morning calls\nNever on Fridays");
		clickAndWait((AbstractButton) field("Active"));
		long before = System.currentTimeMillis() / 1000 * 1000;
		click(button("Save"));
		answer(dialog("Updated: 1 record(s)."), "OK");
		try (java.sql.Connection cn = database(); java.sql.Statement st = cn.createStatement();
		     java.sql.ResultSet rs = st.executeQuery("SELECT * FROM CUSTOMER WHERE ID = 1"))
		{
			assertTrue(rs.next());
			assertEquals("Prefers morning calls\nNever on Fridays", rs.getString("NOTES"));
			assertFalse(rs.getBoolean("ACTIVE"));
			// set by the server at the save
			assertTrue(rs.getTimestamp("CREATED").getTime() >= before, rs.getString("CREATED"));
		}

		// the status of an order is picked among the suggestions
		JList orders = customerOrders(0);
		doubleClick(orders, 1);
		waitFor(() -> text("Status").equals("OPEN"));
		JList suggestions = find(JList.class, l -> l.getModel().getSize() == OrderCardScreen.STATUSES.length);
		int shipped = rows(suggestions).indexOf("SHIPPED");
		SwingUtilities.invokeAndWait(() -> suggestions.setSelectedIndex(shipped));
		assertEquals("SHIPPED", text("Status"));
		click(button("Save"));
		answer(dialog("Updated: 1 record(s)."), "OK");
		assertEquals("SHIPPED", queryOne("SELECT STATUS FROM ORDERS WHERE ID = 2"));
	}
}
