/*
 * Tests the shop server run as a web application in an embedded Jetty on loopback, each test on
 * its own in-memory HSQLDB database named through the JDBC URL property. The window, started
 * through main with the servlet's URL, is one client; the second client opens a session with
 * HoHeDeLaServlet and sends lock requests, inserts and closings as packets to the same servlet.
 * The tests check that locks and saved rows pass between the two clients, and that a server error
 * reaches the client as a FatalException while the servlet goes on serving. Each test must call
 * startServer first, since tearDown stops jetty without a check.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import lannovo.config.configclientservlet.client.HoHeDeLaServlet;
import lannovo.melbapacket.MpAdministrativeRequest;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPacketFromClient;
import lannovo.melbapacket.MpPacketFromServer;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSession;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.melbapacket.MpValueToSave;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * The server as the servlet of web.xml in Jetty, on a free loopback port. The window,
 * started as main is with the servlet's URL, is one client; the other client sends its packets
 * through HoHeDeLaServlet as the framework's client does.
 */
public class ShopServletTest
{
	/**
	 * Set by startServer and stopped by tearDown after the windows are closed.
	 */
	private Server jetty;
	/**
	 * The servlet's base URL with the port Jetty bound; both the window and the other client use
	 * it.
	 */
	private String url;
	/**
	 * Replaced by each otherOpens, so a reopen after a closing packet gets a new session from the
	 * server.
	 */
	private HoHeDeLaServlet otherServer;
	private MpSession other;

	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
		jetty.stop();
	}

	private void startServer(String database) throws Exception
	{
		// Each test passes its own name, so it gets an in-memory database of its own within this
		// JVM; queryOne reads the same property and so reaches the same database.
		System.setProperty(ShopSettings.JDBC_URL, "jdbc:hsqldb:mem:" + database);
		// Port 0 lets the system choose a free port; the real one is read back once Jetty has
		// started.
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// The web app loads classes from the test's class path first, so it shares the test's
		// HSQLDB classes and thus the same in-memory databases that queryOne reads.
		webapp.setParentLoaderPriority(true);
		jetty.setHandler(webapp);
		jetty.start();
		// The server built from an address has a single connector, whose local port is known only
		// after start.
		url = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/shop";
	}

	private JList startWindow() throws Exception
	{
		// Set before main so that any exit the program asks for becomes an ExitCalled error
		// instead of ending the test JVM.
		blockExit();
		ShopApplication.main(new String[] {url});
		return customers();
	}

	//---------------------------------------------------
	// the other client
	//---------------------------------------------------

	private MpPacketFromServer otherSends(MpPacketFromClient packet) throws Exception
	{
		return otherServer.sendAndReceive(packet);
	}

	private void otherOpens() throws Exception
	{
		otherServer = new HoHeDeLaServlet(url);
		// The server answers the ask with the session it assigned, and every later packet from
		// this client carries that session.
		other = otherSends(new MpPacketFromClient(MpSession.createAskToServer("Other", "bob", "pw"))).getSession();
	}

	private static MpPkValue customerKey(String id) throws Exception
	{
		// A key of one integer column ID, with the id given as text.
		return new MpPkValue(ConstList.createConfidence(new Object[] {new MpSubPkValue(MpSelectColumn.TYPE_INTEGER, "ID", id)}));
	}

	/**
	 * Asks the lock of customer 1 as a card does; returns the server's one report on it.
	 */
	private MpLock otherLocksCustomer1() throws Exception
	{
		MpAdministrativeRequest request = new MpAdministrativeRequest();
		// With this action type the single report either grants the lock (isReportDone) or names
		// the session that holds it (getInfoCurrentLockSession).
		request.addLock(new MpLock(MpLock.TYPE_ACTION_DO_OR_INFO, "Shop", "SHOP", "CUSTOMER", customerKey("1")));
		MpPacketFromClient packet = new MpPacketFromClient(other);
		packet.setAdministrativeRequest(request);
		Set reports = otherSends(packet).getAdministrativeUpdate().getLockSet();
		// Exactly one report is expected, since exactly one lock was asked for.
		assertEquals(1, reports.size(), "reports: " + reports);
		return (MpLock) reports.iterator().next();
	}

	//---------------------------------------------------
	// the jobs
	//---------------------------------------------------

	@Test
	void windowWorksThroughTheServlet() throws Exception
	{
		File log = File.createTempFile("shop-servlet", ".log");
		// Set before the server starts, so the servlet's log goes to this temporary file, which is
		// read back at the end.
		System.setProperty(ShopSettings.LOG, log.getPath());
		startServer("servletJ3");
		// Row 1 is the second customer, Bruno Keller, whose ID is 2 in the query below.
		doubleClick(startWindow(), 1);
		waitFor(() -> text("Name").equals("Bruno Keller"));
		type("Name", "Bruno Servlet");
		click(button("Save"));
		answer(dialog("Updated: 1 record(s)."), "OK");
		waitFor(() -> rows(customers()).get(1).contains("Bruno Servlet"));
		assertEquals("Bruno Servlet", queryOne("SELECT NAME FROM CUSTOMER WHERE ID = 2"));
		// the ServletLog of the servlet wrote the window's session
		assertTrue(Files.readString(log.toPath()).contains("session = ServletSession1 for the client: Shop"));
		System.clearProperty(ShopSettings.LOG);
	}

	@Test
	void customerOpenInOneClientIsLockedForTheOther() throws Exception
	{
		startServer("servletJ20");
		// The window's user, which the other client later sees as "anna (Shop)".
		System.setProperty(ShopSettings.USER_NAME, "anna");
		JList list = startWindow();
		otherOpens();
		// The other client takes customer 1 first, so the window, opening row 0, finds the card
		// held and shows it read-only.
		assertTrue(otherLocksCustomer1().isReportDone());
		doubleClick(list, 0);
		JDialog box = dialog("Held by");
		assertTrue(dialogText(box).contains("bob (Other)"));
		answer(box, "OK");
		assertFalse(((javax.swing.text.JTextComponent) field("Name")).isEditable());
		// the other client exits: its lock ends
		otherSends(new MpPacketFromClient(other.createClosing()));
		clickAndWait(button("Back"));
		doubleClick(customers(), 0);
		waitFor(() -> ((javax.swing.text.JTextComponent) field("Name")).isEditable());

		// now the window holds it, until its card closes
		otherOpens();
		MpSession holder = otherLocksCustomer1().getInfoCurrentLockSession();
		assertEquals("anna (Shop)", holder.getUserName() + " (" + holder.getClientName() + ")");
		System.clearProperty(ShopSettings.USER_NAME);
		// Going back closes the card and frees its lock; customers() waits for the list, after
		// which the other client gets the lock.
		clickAndWait(button("Back"));
		customers();
		assertTrue(otherLocksCustomer1().isReportDone());
	}

	@Test
	void customerSavedByTheOtherClientShowsInTheList() throws Exception
	{
		startServer("servletJ21");
		// The card is opened and closed first so that the window has read customer 1 before, and
		// its later lock request can bring the notice of the insert.
		doubleClick(startWindow(), 0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		clickAndWait(button("Back"));

		otherOpens();
		MpInsertQuery insert = new MpInsertQuery(customerKey("4"),
			ConstList.createConfidence(new Object[] {new MpValueToSave(MpSelectColumn.TYPE_TEXT, "CUSTOMER", "NAME", "Dora Benz", -1)}),
			"Shop", "SHOP", "CUSTOMER", 1);
		MpPacketFromClient packet = new MpPacketFromClient(other);
		packet.addQuery(insert);
		// The first insert report must carry no database error, so the row with ID 4 exists before
		// the window looks.
		assertFalse(((MpInsertQueryReport) otherSends(packet).getInsertQueryReportList().get(0)).isDbErrorMessageExisting());

		// the window's next exchange, here only the lock of a card it read before, brings the notice
		doubleClick(customers(), 0);
		waitFor(() -> text("Name").equals("Alice Martin"));
		clickAndWait(button("Back"));
		waitFor(() -> rows(customers()).stream().anyMatch(r -> r.contains("Dora Benz")));
	}

	@Test
	void serverErrorComesBackToTheClient() throws Exception
	{
		startServer("servletError");
		otherServer = new HoHeDeLaServlet(url);
		// A session carrying the id ServletSession99, which the server has not given out, so the
		// server finds no client session for it.
		MpSession unknown = MpSession.createAskToServer("Other", "bob", "pw").createNewBasedOnSession("ServletSession99");
		// The server's error comes back through sendAndReceive as a FatalException whose message
		// holds the server's text.
		FatalException e = assertThrows(FatalException.class, () -> otherSends(new MpPacketFromClient(unknown)));
		assertTrue(e.getMessage().contains("Error on server: Fatal error on server"), e.getMessage());
		assertTrue(e.getMessage().contains("There isn't a ClientSession"), e.getMessage());
		// the servlet goes on serving
		otherOpens();
		assertTrue(otherLocksCustomer1().isReportDone());
	}
}
