/*
 * Runs ShopApplet inside AppletHost against HSQLDB. An edit saved through the applet reaches the
 * database, and disposing the frame closes the server session. An unreachable database ends the
 * start once its error box is answered, and neither case leaves an exit status.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import lannovo.stubs.AppletHost;

/**
 * The shop as an applet in the example host; closing the host's frame ends the sessions.
 */
public class ShopAppletTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
	}

	@Test
	void appletShowsTheCustomersAndDestroyEndsTheSessions() throws Exception
	{
		// ShopSettings prefers system properties, so this in-memory database replaces the one in
		// shop.properties for the run.
		System.setProperty(ShopSettings.JDBC_URL, "jdbc:hsqldb:mem:applet");
		blockExit();
		JFrame frame = AppletHost.show(new ShopApplet());
		waitFor(() -> rows(list()).size() == 3);
		// Row index 2 is the third customer, whose card shows Chloe Durand and whose saved row is
		// ID 3.
		doubleClick(list(), 2);
		waitFor(() -> text("Name").equals("Chloe Durand"));
		type("Name", "Chloe Durand-Petit");
		click(button("Save"));
		answer(dialog("Updated: 1 record(s)."), "OK");
		waitFor(() -> rows(list()).get(2).contains("Chloe Durand-Petit"));
		assertEquals("Chloe Durand-Petit", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 3"));
		assertTrue(ShopSchema.database.getCommunicationToServer().isSessionOpened());

		SwingUtilities.invokeAndWait(frame::dispose);
		waitFor(() -> !ShopSchema.database.getCommunicationToServer().isSessionOpened());
		assertNull(exitStatus);
	}

	@Test
	void unreachableDatabaseEndsTheStartAfterItsBox() throws Exception
	{
		// Nothing is expected to answer on port 1 of the loopback address, so the start fails at
		// its connection.
		System.setProperty(ShopSettings.JDBC_URL, "jdbc:hsqldb:hsql://127.0.0.1:1/nothing");
		blockExit();
		// show runs on its own daemon thread so that this thread can answer the error box; join
		// then waits up to 15 s for the start to finish.
		Thread starter = new Thread(() -> AppletHost.show(new ShopApplet()));
		starter.setDaemon(true);
		starter.start();
		answer(dialog("The connection to the database failed."), "OK");
		starter.join(15000);
		assertFalse(starter.isAlive());
		// no first screen opened without a session, so no fatal error box
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertTrue(!w.isShowing() || all(w, java.awt.TextArea.class, t -> true).isEmpty(), "fatal box shown");
		assertNull(exitStatus);
	}
}
