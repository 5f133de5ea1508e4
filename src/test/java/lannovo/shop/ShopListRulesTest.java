package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import lannovo.client.print.LineDrawFigure;
import lannovo.client.print.SeriesDrawFigure;
import lannovo.client.print.SwitchDrawFigure;
import lannovo.client.query.search.MtInitResearchUnit;
import lannovo.client.query.search.MtSourceResearch;
import lannovo.client.value.Criteria;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.client.value.SimpleCastSchemaValue;
import lannovo.implclient.query.selectbuilder.CriteriaResearchUnit;
import lannovo.implclient.toserver.schema.SchemaColumn;
import lannovo.melbapacket.MpCriteria;
import lannovo.util.FatalException;

/**
 * The rules the list jobs rest on: the criteria a search value gives per type and compare mode,
 * the layout of the exported text, how the prints cut the rows into pages, and the widths of the
 * figures that the prints are made of.
 */
public class ShopListRulesTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		closeAll();
	}

	/**
	 * A search source holding the value it is given.
	 */
	static class Source implements MtSourceResearch
	{
		SchemaValueSet value;
		public SchemaValueSet getSchemaValueResearch() { return value; }
		public void addResearchUnit(MtInitResearchUnit s) {}
		public MtCastSchemaValue getDefaultCastSchemaValue() { return null; }
	}

	private static Criteria criteria(CriteriaResearchUnit unit, Source source, SchemaColumn column, String value)
		throws Exception
	{
		source.value = new SchemaValueSet(new SchemaValue(column, value));
		assertTrue(unit.setResearchSchemaValue(source, source.value).isOk());
		return unit.getCriteria();
	}

	private static Criteria expected(SchemaColumn column, String value, int mode, boolean caseSensitive) throws Exception
	{
		return Criteria.createValueCriteria(new SchemaValue(column, value).toValue(column.getDefaultColumn()), mode, caseSensitive);
	}

	@Test
	void searchValuesGiveTheirTypesCriteria() throws Exception
	{
		start("criteria");
		Source source = new Source();
		// each column's own compare mode: like and case blind for a text, equal for the others
		for (Object[] c : new Object[][] {
			{ ShopSchema.customerName, "kel", MpCriteria.COMPARE_LIKE, false },
			{ ShopSchema.customerCredit, "200.00", MpCriteria.COMPARE_EQUALS, true },
			{ ShopSchema.customerBirthdate, "1976-01-01", MpCriteria.COMPARE_EQUALS, true },
			{ ShopSchema.customerActive, "Y", MpCriteria.COMPARE_EQUALS, true } })
		{
			SchemaColumn column = (SchemaColumn) c[0];
			CriteriaResearchUnit unit = new CriteriaResearchUnit(column.getDefaultColumn().getDefaultCastSchemaValue(),
				source, CriteriaResearchUnit.NULL_IGNORE);
			assertEquals(expected(column, (String) c[1], (Integer) c[2], (Boolean) c[3]), criteria(unit, source, column, (String) c[1]));
			// an empty value leaves the criteria out
			assertTrue(criteria(unit, source, column, null).isEmpty());
		}

		// a chosen compare mode; a blocking unit is stuck while empty
		CriteriaResearchUnit from = new CriteriaResearchUnit(new SimpleCastSchemaValue(ShopSchema.customerCredit.getDefaultColumn(),
			MpCriteria.COMPARE_UPPERTHAN_OR_EQUALS, true), source, CriteriaResearchUnit.NULL_BLOQUANT);
		assertEquals(expected(ShopSchema.customerCredit, "100.00", MpCriteria.COMPARE_UPPERTHAN_OR_EQUALS, true),
			criteria(from, source, ShopSchema.customerCredit, "100.00"));
		assertFalse(from.isStuck());
		source.value = new SchemaValueSet(new SchemaValue(ShopSchema.customerCredit, null));
		from.setResearchSchemaValue(source, source.value);
		assertTrue(from.isStuck());

	}

	/**
	 * The widgets on the row of a label of the export panel, left to right: for a column its check
	 * box, position, before and after; for a separator the check box left of it and its field.
	 */
	private static List<Component> exportRow(String column) throws Exception
	{
		JLabel label = find(JLabel.class, l -> column.equals(l.getText()));
		return Arrays.stream(label.getParent().getComponents())
			.filter(c -> c != label && c.getY() == label.getY())
			.sorted(Comparator.comparingInt(Component::getX)).toList();
	}

	private static void set(Component field, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) field).setText(text));
		key(field, KeyEvent.VK_ENTER);
		idle();
	}

	@Test
	void exportLaysOutTheChosenRowsColumnsAndSeparators() throws Exception
	{
		start("layout");
		JList list = list();
		waitFor(() -> rows(list).size() == 3);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndices(new int[] { 0, 2 }));
		popup(list, "Export...");
		for (String column : new String[] { "Phone", "E-mail", "Active", "Born" })
			clickAndWait((AbstractButton) exportRow(column).get(0));
		// Credit moves before Name, which then comes second
		set(exportRow("Credit").get(1), "1");
		assertEquals("2", ((JTextComponent) exportRow("Name").get(1)).getText());
		set(exportRow("Name").get(2), "<");
		set(exportRow("Name").get(3), ">");
		set(exportRow("Column separator").get(1), "; ");
		set(exportRow("Row separator").get(1), "[CRLF]");
		clickAndWait((AbstractButton) find(AbstractButton.class, b -> "Column names as first row".equals(b.getText())));

		// only the selected rows (on by default when there is a selection)
		clickAndWait(button("View"));
		find(javax.swing.JTextArea.class, t -> t.getText().equals("1500.50; <Alice Martin>\r\n0.00; <Chloe Durand>\r\n"));
		clickAndWait((AbstractButton) find(AbstractButton.class, b -> "Only the selected rows".equals(b.getText())));
		clickAndWait(button("View"));
		find(javax.swing.JTextArea.class, t -> t.getText().startsWith("1500.50; <Alice Martin>\r\n200.00; <Bruno Keller>\r\n0.00"));
	}

	private static void pages(String print, String expected) throws Exception
	{
		popup(list(), print);
		assertTrue(preview().endsWith(expected), preview());
		clickAndWait(button("Close"));
	}

	@Test
	void printsCutTheRowsIntoPages() throws Exception
	{
		start("paging");
		addCustomers(4, 50);
		// 49 rows fill a list page, the 50th starts a second one
		type("Credit from", "1");
		pages("Print...", "1 page(s)");
		type("Credit from", "0");
		pages("Print...", "2 page(s)");
		// 16 labels a page (2 x 8): customers 37 to 50, Alice and Bruno; then 36 too
		type("Credit from", "37");
		pages("Mailing labels...", "1 page(s)");
		type("Credit from", "36");
		pages("Mailing labels...", "2 page(s)");
		// no customer selected among several: a box says so, and nothing is printed
		popup(list(), "Print this customer...");
		answer(dialog("Select a customer in the list first."), "OK");
	}

	@Test
	void figuresKeepTheirChildrenInsideTheirWidth() throws Exception
	{
		start("figures");
		// side by side (relative x), the series' derived width is the sum of offsets and widths
		SeriesDrawFigure row = new SeriesDrawFigure(false, true);
		row.addDrawFigure(new LineDrawFigure(new Dimension(100, 1), 0, 0));
		row.addDrawFigure(new LineDrawFigure(new Dimension(60, 1), 10, 0));
		row.endOfCustomization();
		assertEquals(170, row.getMaxWidth());
		// a switch keeps the width it was given and refuses a wider child
		SwitchDrawFigure choice = new SwitchDrawFigure(0, 0);
		choice.setMaxWidth(50);
		assertThrows(FatalException.class, () -> choice.addDrawFigure(new LineDrawFigure(new Dimension(100, 1), 0, 0)));
	}
}
