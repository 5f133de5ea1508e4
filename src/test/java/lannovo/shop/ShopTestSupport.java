/*
 * Starts the shop as main does, each test on its own in-process HSQLDB database, and drives its
 * windows as a user would: clicks, double-clicks, keys and typing go through the Swing event
 * queue, and the test waits for what the user would see. A System.exit asked by the program is
 * turned into an ExitCalled error, so the exit paths can be tested, and the test JVM lives on.
 */
package lannovo.shop;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import lannovo.config.configclient.LoadingFrameCreator;

public class ShopTestSupport
{
	public static class ExitCalled extends SecurityException
	{
		public final int status;
		ExitCalled(int status)
		{
			super("exit " + status);
			this.status = status;
		}
	}

	public static volatile Integer exitStatus;

	@SuppressWarnings("removal")
	public static void blockExit()
	{
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(java.security.Permission perm) {}
			public void checkExit(int status)
			{
				// only an exit that the program asks for: not a frame asking whether it may exit on
				// close, nor the test runner ending
				if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().equals("java.lang.Runtime") && f.getMethodName().equals("exit")))
					&& StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().startsWith("lannovo.") && !f.getClassName().startsWith(ShopTestSupport.class.getName()))))
				{
					exitStatus = status;
					throw new ExitCalled(status);
				}
			}
		});
	}

	/**
	 * Closes every window; called after each test.
	 */
	public static void closeAll() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())   w.dispose();
		});
		exitStatus = null;
	}

	/**
	 * Points the settings at a new in-process database named after the test and starts the shop.
	 */
	public static ShopApplication start(String database) throws Exception
	{
		return startOn("jdbc:hsqldb:mem:" + database);
	}

	public static ShopApplication startOn(String databaseUrl) throws Exception
	{
		System.setProperty(ShopSettings.JDBC_URL, databaseUrl);
		blockExit();
		ShopApplication app = new ShopApplication(new LoadingFrameCreator(Shop.MAIN_TITLE, "Loading...", null));
		waitFor(() -> app.isShowing());
		idle();
		return app;
	}

	public static Connection database() throws Exception
	{
		return DriverManager.getConnection(ShopSettings.get(ShopSettings.JDBC_URL), "sa", "");
	}

	public static String queryOne(String sql) throws Exception
	{
		try (Connection cn = database(); Statement st = cn.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Adds the customers "Customer from" to "Customer to", each with its number as credit.
	 */
	public static void addCustomers(int from, int to) throws Exception
	{
		try (Connection cn = database(); java.sql.PreparedStatement st = cn.prepareStatement(
			"INSERT INTO CUSTOMER (ID, NAME, ACTIVE, CREDIT) VALUES (?, ?, TRUE, ?)"))
		{
			for (int i = from; i <= to; i++)
			{
				st.setInt(1, i);
				st.setString(2, "Customer " + i);
				st.setInt(3, i);
				st.executeUpdate();
			}
		}
	}

	public static void idle() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	public static <T> T waitFor(Callable<T> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		Throwable last = null;
		while (System.currentTimeMillis() < end)
		{
			try
			{
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value))   return value;
			}
			catch (Throwable t)
			{
				last = t;
			}
			Thread.sleep(50);
		}
		fail("condition not met in time" + (last != null ? ": " + last : ""));
		return null;
	}

	//---------------------------------------------------
	// finding what the user sees
	//---------------------------------------------------

	public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> filter)
	{
		List<T> found = new ArrayList<T>();
		collect(root, type, filter, found);
		return found;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> filter, List<T> found)
	{
		if (type.isInstance(c) && c.isShowing() && filter.test(type.cast(c)))   found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())   collect(child, type, filter, found);
	}

	public static <T extends Component> T find(Class<T> type, Predicate<T> filter) throws Exception
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				List<T> found = all(w, type, filter);
				if (!found.isEmpty())   return found.get(0);
			}
			return null;
		});
	}

	/**
	 * Opens the card of the customer in that row of the first screen; returns the list of its
	 * orders, below the card.
	 */
	public static JList customerOrders(int customerRow) throws Exception
	{
		JList customers = list();
		waitFor(() -> rows(customers).size() > customerRow);
		doubleClick(customers, customerRow);
		return find(JList.class, l -> l != customers);
	}

	public static AbstractButton button(String text) throws Exception
	{
		return find(AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static JList list() throws Exception
	{
		return find(JList.class, l -> true);
	}

	/**
	 * The first list, once its rows have come.
	 */
	public static JList customers() throws Exception
	{
		JList list = list();
		waitFor(() -> rows(list).size() > 0);
		return list;
	}

	/**
	 * The text, check box or area standing on the same row as the label; in a field made of
	 * several parts, its text.
	 */
	public static Component field(String label) throws Exception
	{
		JLabel l = find(JLabel.class, x -> x.getText() != null && label.equals(x.getText().trim()));
		return waitFor(() -> {
			for (Component c : l.getParent().getComponents())
				if (c != l && c.isShowing() && c.getY() == l.getY() && !(c instanceof JLabel))
				{
					if (c instanceof JScrollPane)   return ((JScrollPane) c).getViewport().getView();
					if (c instanceof JPanel)   return all((JPanel) c, JTextComponent.class, x -> true).get(0);
					return c;
				}
			return null;
		});
	}

	public static String text(String label) throws Exception
	{
		Component c = field(label);
		if (c instanceof AbstractButton)   return String.valueOf(((AbstractButton) c).isSelected());
		return ((JTextComponent) c).getText();
	}

	/**
	 * The modal box showing a text that contains the given words; null when there is none.
	 */
	public static JDialog dialog(String words) throws Exception
	{
		return find(JDialog.class, d -> !all(d, JTextArea.class, t -> t.getText().contains(words)).isEmpty());
	}

	public static String dialogText(JDialog d)
	{
		StringBuilder sb = new StringBuilder();
		for (JTextArea t : all(d, JTextArea.class, x -> true))   sb.append(t.getText());
		return sb.toString();
	}

	/**
	 * Answers a box by its button.
	 */
	public static void answer(JDialog d, String buttonText) throws Exception
	{
		AbstractButton b = waitFor(() -> all(d, AbstractButton.class, x -> buttonText.equals(x.getText())).get(0));
		click(b);
		waitFor(() -> !d.isShowing());
		idle();
	}

	/**
	 * Answers the fatal error box (an AWT dialog) by one of its buttons, once its text shows the
	 * given words; returns that text.
	 */
	public static String answerFatal(String words, String buttonLabel) throws Exception
	{
		java.awt.TextArea text = find(java.awt.TextArea.class, t -> t.getText().contains(words));
		java.awt.Button b = find(java.awt.Button.class, x -> buttonLabel.equals(x.getLabel()));
		SwingUtilities.invokeLater(() -> b.dispatchEvent(new java.awt.event.ActionEvent(b, java.awt.event.ActionEvent.ACTION_PERFORMED, buttonLabel)));
		waitFor(() -> !b.isShowing());
		return text.getText();
	}

	//---------------------------------------------------
	// acting as the user
	//---------------------------------------------------

	public static void click(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	public static void clickAndWait(AbstractButton b) throws Exception
	{
		click(b);
		idle();
	}

	public static void doubleClick(JList list, int row) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(row));
		SwingUtilities.invokeLater(() -> {
			java.awt.Rectangle r = list.getCellBounds(row, row);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false));
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false));
		});
	}

	public static void key(Component c, int keyCode) throws Exception
	{
		SwingUtilities.invokeLater(() -> {
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/**
	 * Types the text into the field of that label, replacing what it held, then leaves it (Enter,
	 * but in a text area).
	 */
	public static void type(String label, String text) throws Exception
	{
		JTextComponent c = (JTextComponent) field(label);
		SwingUtilities.invokeAndWait(() -> {
			c.requestFocusInWindow();
			c.setText(text);
		});
		if (!(c instanceof JTextArea))   key(c, KeyEvent.VK_ENTER);
		idle();
	}

	/**
	 * Chooses an item of the right-click menu of the component as the user does, with real X
	 * events: a right click in its visible part, the Down key onto the item, then Enter.
	 */
	@SuppressWarnings("unchecked")
	public static void popup(javax.swing.JComponent c, String item) throws Exception
	{
		java.lang.reflect.Field popups = Component.class.getDeclaredField("popups");
		popups.setAccessible(true);
		java.awt.PopupMenu menu = ((List<java.awt.PopupMenu>) popups.get(c)).get(0);
		int index = 0;
		while (!item.equals(menu.getItem(index).getLabel()))   index++;
		java.awt.Robot robot = new java.awt.Robot();
		java.awt.Point p = c.getLocationOnScreen();
		java.awt.Rectangle r = c.getVisibleRect();
		robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height - 10);
		robot.mousePress(java.awt.event.InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON3_DOWN_MASK);
		robot.waitForIdle();
		Thread.sleep(300);
		for (int i = 0; i <= index + 1; i++)
		{
			int k = i <= index ? KeyEvent.VK_DOWN : KeyEvent.VK_ENTER;
			robot.keyPress(k);
			robot.keyRelease(k);
		}
		robot.waitForIdle();
	}

	/**
	 * The title line of the print preview: the page title and the page count.
	 */
	public static String preview() throws Exception
	{
		return find(JLabel.class, l -> l.getText() != null && l.getText().startsWith("Print preview")).getText();
	}

	/**
	 * Answers the print dialog (the JDK's own) by its Print button, once the job has asked for
	 * it, and returns the pages printed into the file, as images of 72 dots an inch drawn by
	 * ghostscript.
	 */
	public static List<java.awt.image.BufferedImage> printed(java.io.File ps) throws Exception
	{
		ps.delete();
		AbstractButton print = find(AbstractButton.class, b -> "Print".equals(b.getText())
			&& SwingUtilities.getWindowAncestor(b).getClass().getName().equals("sun.print.ServiceDialog"));
		click(print);
		waitFor(() -> !print.isShowing());
		idle();
		String name = ps.getPath().replace(".ps", "");
		for (int i = 1; new java.io.File(name + "-" + i + ".png").delete(); i++);
		Process gs = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=png16m", "-r72",
			"-sOutputFile=" + name + "-%d.png", ps.getPath()).inheritIO().start();
		if (gs.waitFor() != 0)   fail("ghostscript failed on " + ps);
		List<java.awt.image.BufferedImage> pages = new ArrayList<java.awt.image.BufferedImage>();
		for (int i = 1; new java.io.File(name + "-" + i + ".png").exists(); i++)
			pages.add(javax.imageio.ImageIO.read(new java.io.File(name + "-" + i + ".png")));
		return pages;
	}

	/**
	 * The tops of the bands of a page's pixel rows holding the colour, each band apart from the
	 * one before by more than the gap.
	 */
	public static List<Integer> bands(java.awt.image.BufferedImage page, java.awt.Color colour, int gap, boolean rows)
	{
		List<Integer> tops = new ArrayList<Integer>();
		int last = -gap - 1;
		for (int a = 0; a < (rows ? page.getHeight() : page.getWidth()); a++)
			for (int b = 0; b < (rows ? page.getWidth() : page.getHeight()); b++)
				if ((page.getRGB(rows ? b : a, rows ? a : b) & 0xffffff) == (colour.getRGB() & 0xffffff))
				{
					if (a - last > gap)   tops.add(a);
					last = a;
					break;
				}
		return tops;
	}

	public static List<String> rows(JList list) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++)   rows.add(String.valueOf(list.getModel().getElementAt(i)));
		});
		return rows;
	}
}
