/*
 * Drives the customer list's jobs through its screens. These are typed search criteria narrowing
 * the rows, export to the screen and to a file, and printing a list, a test page, mailing labels
 * and one customer. A system property set once sends every print into one file, which printed
 * reads back as page images. The tests then check layout by the bands that bands finds in a given
 * colour on each page. Each test starts the shop under its own name and closes all screens after.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On the customer list: search, export, print (into the printer stand-in's
 * file), mailing labels and the selected customer.
 */
public class ShopListJobsTest
{
	/**
	 * Print jobs land in this file, and each check reads the pages back from it right after
	 * clicking Print.
	 */
	static final File PRINTED = new File("target/printed.ps");
	// the line above each row of a printed list, and the text of the labels
	static final Color ROW_LINE = new Color(119, 153, 255);
	static final Color TEXT = new Color(1, 112, 135);

	@BeforeAll
	static void printer()
	{
		// Set before any test, so every print job in the class writes to PRINTED.
		System.setProperty("shop.print.file", PRINTED.getAbsolutePath());
	}

	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
	}

	private static List<String> names(JList list) throws Exception
	{
		// Only the first 12 characters of a row are kept as its name; each fixture name, such as
		// "Alice Martin", is exactly 12 long.
		return rows(list).stream().map(r -> r.substring(0, 12)).toList();
	}

	@Test
	void searchNarrowsTheListToTheTypedCriteria() throws Exception
	{
		start("search");
		JList list = customers();
		type("Name contains", "KEL");
		assertEquals(Arrays.asList("Bruno Keller"), names(list));
		// Clearing a field drops its criterion, so the credit bound below applies alone.
		type("Name contains", "");
		type("Credit from", "200");
		assertEquals(Arrays.asList("Alice Martin", "Bruno Keller"), names(list));
		// Criteria add up: credit from 200 and born from 1976 together leave only Alice.
		type("Born from", "01/01/1976");
		assertEquals(Arrays.asList("Alice Martin"), names(list));
		type("Credit from", "");
		// Credit is cleared first, so Active only combines with the birth date bound alone.
		clickAndWait((AbstractButton) field("Active only"));
		assertEquals(Arrays.asList("Alice Martin", "Chloe Durand"), names(list));

		// one letter is too short for a name search: the search error box, of the customized
		// 400 x 300 (boxes with wider buttons, built before, leave it so), and the list stays
		type("Name contains", "K");
		javax.swing.JDialog box = dialog("Name contains");
		assertEquals(new java.awt.Dimension(400, 300), box.getSize());
		answer(box, "OK");
		assertEquals(Arrays.asList("Alice Martin", "Chloe Durand"), names(list));
	}

	@Test
	void exportSavesTheRowsShownInTheChosenColumns() throws Exception
	{
		start("export");
		JList list = customers();
		// Credit from 100 keeps Alice at 1500.50 and Bruno at 200.00 and drops Chloe at 0.00.
		type("Credit from", "100");
		popup(list, "Export...");
		clickAndWait((AbstractButton) field("Phone"));
		clickAndWait((AbstractButton) field("Born"));
		// With Phone and Born unticked, four columns remain; values are tab-separated, the header
		// comes first and every row ends in a newline.
		String expected = "Name\tE-mail\tActive\tCredit\n"
			+ "Alice Martin\talice@example.org\tY\t1500.50\n"
			+ "Bruno Keller\tbruno@example.org\tN\t200.00\n";
		clickAndWait(button("View"));
		find(javax.swing.JTextArea.class, t -> t.getText().equals(expected));

		clickAndWait(button("Save to file"));
		File file = new File("target/exported.txt");
		// The file is deleted first, so the waitFor at 215 can only see the file this save writes.
		file.delete();
		SwingUtilities.invokeAndWait(() -> {
			// The text is set on the event thread, and the checked exception from field is
			// rethrown unchecked because the Runnable cannot throw it.
			try { ((javax.swing.text.JTextComponent) field("File :")).setText(file.getPath()); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
		clickAndWait(button("Save"));
		waitFor(() -> file.exists());
		assertEquals(expected, Files.readString(file.toPath()));
	}

	@Test
	void printPreviewsPrintsAndPrintsATestPage() throws Exception
	{
		start("print");
		addCustomers(4, 60);
		type("Credit from", "0");
		popup(customers(), "Print...");
		// At credit from 0 the list shows 60 customers: 49 fill the first page and the other 11 go
		// on the second.
		assertEquals("Print preview: List of Customers, 2 page(s)", preview());
		clickAndWait(button("Print"));
		List<BufferedImage> pages = printed(PRINTED);
		// a line above each row: 49 rows fill the 695 points between the header and the foot
		assertEquals(2, pages.size());
		assertEquals(49, bands(pages.get(0), ROW_LINE, 1, true).size());
		assertEquals(11, bands(pages.get(1), ROW_LINE, 1, true).size());

		// The preview's page panel is found by the end of its class name; its popup prints a test
		// page with no row lines and a single black band.
		popup(find(JPanel.class, p -> p.getClass().getName().endsWith("PageComponent")), "Print a test page");
		pages = printed(PRINTED);
		assertEquals(1, pages.size());
		assertEquals(0, bands(pages.get(0), ROW_LINE, 1, true).size());
		assertEquals(1, bands(pages.get(0), Color.BLACK, 20, true).size());
	}

	@Test
	void mailingLabelsAndTheSelectedCustomer() throws Exception
	{
		start("labels");
		addCustomers(4, 20);
		JList list = customers();
		type("Credit from", "0");
		popup(list, "Mailing labels...");
		assertEquals("Print preview: Mailing labels, 2 page(s)", preview());
		clickAndWait(button("Print"));
		List<BufferedImage> pages = printed(PRINTED);
		assertEquals(2, pages.size());
		// two across, 265 points apart (label 250 + gap 15); eight down, 90 apart (80 + 10)
		List<Integer> columns = bands(pages.get(0), TEXT, 10, false);
		List<Integer> lines = bands(pages.get(0), TEXT, 20, true);
		assertEquals(2, columns.size());
		// Positions are compared within 1, allowing for the rounding of points onto the page
		// image's pixels.
		assertEquals(265, columns.get(1) - columns.get(0), 1);
		assertEquals(8, lines.size());
		for (int i = 1; i < 8; i++)   assertEquals(90, lines.get(i) - lines.get(i - 1), 1);
		assertEquals(2, bands(pages.get(1), TEXT, 10, false).size());
		assertEquals(2, bands(pages.get(1), TEXT, 20, true).size());
		clickAndWait(button("Close"));

		// With row 1 selected, Print this customer prints only that customer, on one page with a
		// single column of text.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		popup(list, "Print this customer...");
		assertEquals("Print preview: Customer, 1 page(s)", preview());
		clickAndWait(button("Print"));
		pages = printed(PRINTED);
		assertEquals(1, pages.size());
		assertEquals(1, bands(pages.get(0), TEXT, 10, false).size());
	}
}
