/*
 * Tests the shop started with window and server in one process: the customer list shown after
 * loading, the box and exit status when the database cannot be reached, and sorting the list by a
 * column title. Each test gets an in-memory database of its own; tearDown closes all windows and
 * clears the JDBC URL so that the next test sets its own.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The shop starts as a window with its server in the same process; browse and sort.
 */
public class ShopStartTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
		System.clearProperty(ShopSettings.JDBC_URL);
	}

	@Test
	void startShowsTheCustomerList() throws Exception
	{
		ShopApplication app = start("start");
		// The callable returns null until the three rows are there, which keeps waitFor polling;
		// then it returns the rows themselves.
		List<String> rows = waitFor(() -> rows(list()).size() == 3 ? rows(list()) : null);
		assertTrue(rows.get(0).contains("Alice Martin"), rows.toString());
		assertTrue(rows.get(0).contains("01 02 03 04 05"), rows.toString());
		assertEquals("Shop - Customers", app.getTitle());
		// the loading window is gone
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w != app && w instanceof JFrame)   assertFalse(w.isShowing(), "loading window still shown");
	}

	@Test
	void unreachableDatabaseShowsTheConnectionFailedBox() throws Exception
	{
		// A server URL on port 1 of loopback, so opening the connection fails.
		System.setProperty(ShopSettings.JDBC_URL, "jdbc:hsqldb:hsql://127.0.0.1:1/nothing");
		blockExit();
		// The constructor runs on its own thread so this thread can answer the box it shows;
		// ExitCalled ends that thread when the program asks to exit.
		Thread starter = new Thread(() -> {
			try
			{
				new ShopApplication(new lannovo.config.configclient.LoadingFrameCreator(Shop.MAIN_TITLE, "Loading...", null));
			}
			catch (ExitCalled e)
			{
				// the program asked to end
			}
		});
		// A daemon thread does not keep the JVM alive if the start hangs.
		starter.setDaemon(true);
		starter.start();
		JDialog box = dialog("The connection to the database failed.");
		assertTrue(dialogText(box).contains("Connection"), dialogText(box));
		answer(box, "OK");
		waitFor(() -> exitStatus != null);
		assertEquals(1, exitStatus.intValue());
		// the test's refusal to exit comes back as a fatal error: go on, so the start ends
		answerFatal("ExitCalled", "Continuer quand m\u00eame");
		// Waits at most 15 seconds for the start to end after the fatal box is answered.
		starter.join(15000);
		assertFalse(starter.isAlive());
	}

	@Test
	void clickingAColumnTitleSortsTheList() throws Exception
	{
		start("sort");
		waitFor(() -> rows(list()).size() == 3);
		// After the click the rows come in credit order: Chloe Durand, then Bruno Keller, then
		// Alice Martin.
		clickAndWait(button("Credit"));
		waitFor(() -> rows(list()).get(0).contains("Chloe Durand"));
		List<String> rows = rows(list());
		assertTrue(rows.get(1).contains("Bruno Keller"), rows.toString());
		assertTrue(rows.get(2).contains("Alice Martin"), rows.toString());
	}
}
