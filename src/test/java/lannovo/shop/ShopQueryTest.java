/*
 * Starts one shop for the whole class and first checks derived values shown on the screens. It
 * then builds select queries by hand and compares the SQL text that the shop's own converter makes
 * from them. The helper sql turns a builder into that text, and key makes a primary-key filter
 * from one id. The checks cover which filters a builder reacts to, an aggregate for a customer
 * with no orders, hardcoded sources that need no database, and a grouped virtual table keyed by
 * customer.
 */
package lannovo.shop;

import static lannovo.shop.ShopTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lannovo.client.query.MtSelectResultCard;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.implclient.query.select.SelectQuery;
import lannovo.implclient.query.selectbuilder.AgregatSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.CardSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.HardcodedAgregatSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.HardcodedListSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.HavingStatementBuilder;
import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.SelectQueryBuilder;
import lannovo.implclient.toserver.schema.VirtualTable;
import lannovo.util.ConstList;

/**
 * Aggregates and derived sources on the screens; then the query rules the order jobs rest on,
 * read in the SQL the server runs.
 */
public class ShopQueryTest
{
	/**
	 * One shop serves every test, so a test that moves between screens clicks Back until it is at
	 * the starting list again.
	 */
	@BeforeAll
	static void startShop() throws Exception
	{
		start("queries");
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		closeAll();
	}

	private static String sql(SelectQueryBuilder select) throws Exception
	{
		// Builds the select query, turns it into its packet form, then has the same converter the
		// shop uses render the SQL text compared below.
		return ShopAnalyser.createQueryConverter().buildDbSelectQuery(((SelectQuery) select.buildSelectQuery()).toMpSelectQuery()).toString();
	}

	private static Filter key(MtTable table, String id) throws Exception
	{
		// The single id string fills the table's primary key value.
		return new Filter(table.getPrimaryKey().createPrimaryKeySchemaValue(new String[] {id}));
	}

	@Test
	void aggregatesAndDerivedSourcesShowOnTheScreens() throws Exception
	{
		doubleClick(customerOrders(0), 0);
		waitFor(() -> text("Order date").equals("02/05/2024"));
		// Today shows the current date, so the expected text is formatted when the test runs, in
		// the same dd/MM/yyyy form.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text("Today"));
		assertEquals("Delivery free from 100 EUR", text("Terms"));
		clickAndWait(button("Back"));
		clickAndWait(button("Back"));
		clickAndWait(button("All orders"));
		clickAndWait(button("Sales"));
		List<String> sales = waitFor(() -> rows(list()).size() == 2 ? rows(list()) : null);
		// Padding spaces are squeezed to one before comparing; for Alice 120.00 + 75.40 = 195.40
		// over 2 orders, so the average is 97.70.
		assertEquals("1 | Alice Martin | 2 | 195.40 EUR | 97.70 EUR | 120.00 EUR | 75.40 EUR", sales.get(0).replaceAll(" +", " ").trim());
		assertEquals("2 | Bruno Keller | 1 | 310.99 EUR | 310.99 EUR | 310.99 EUR | 310.99 EUR", sales.get(1).replaceAll(" +", " ").trim());
		clickAndWait(button("Back"));
		clickAndWait(button("Back"));
	}

	@Test
	void aCustomersKeyFiltersItsOrdersAndItsCardButAnOrdersKeyDoesNotOpenACustomer() throws Exception
	{
		Filter alice = key(ShopSchema.customer.getDefaultTable(), "1");
		ListSelectQueryBuilder orders = new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.orders);
		// In every builder here, endOfCustomization comes before setFilter and before the SQL is
		// built.
		orders.endOfCustomization();
		orders.setFilter(alice);
		// The customer's key becomes a condition on the orders' CUSTOMER_ID column.
		assertTrue(sql(orders).contains(" FROM ORDERS WHERE ORDERS.CUSTOMER_ID = 1 "), sql(orders));

		CardSelectQueryBuilder card = new CardSelectQueryBuilder(ShopSchema.database, ShopSchema.customer);
		card.selectStatementAddColumn(ShopSchema.customerName.getDefaultColumn());
		card.endOfCustomization();
		// An order's key leaves the customer card alone, while the customer's own key below
		// filters it.
		assertFalse(card.isSensibleToFilter(key(ShopSchema.orders.getDefaultTable(), "3")));
		card.setFilter(alice);
		assertEquals("SELECT CUSTOMER.NAME FROM CUSTOMER WHERE CUSTOMER.ID = 1", sql(card));
	}

	@Test
	void theOrderCountAndTotalOfACustomerWithoutOrdersIsZero() throws Exception
	{
		AgregatSelectQueryBuilder totals = CustomerCardScreen.orderCountAndTotal();
		totals.endOfCustomization();
		totals.setFilter(key(ShopSchema.customer.getDefaultTable(), "3"));
		assertEquals("SELECT COUNT(ORDERS.ID) AS COUNT_ID, SUM(ORDERS.AMOUNT) AS SUM_AMOUNT FROM ORDERS WHERE ORDERS.CUSTOMER_ID = 3", sql(totals));
		// Customer 3 has no orders, and the loaded row displays as 0.
		assertEquals("0", ((MtSelectResultCard) totals.load()).getUniqueRow().toDisplayableDefaultString(", "));
	}

	@Test
	void theHardcodedSourcesIgnoreFiltersAndTheDatabase() throws Exception
	{
		HardcodedListSelectQueryBuilder statuses = new HardcodedListSelectQueryBuilder(OrderCardScreen.STATUSES, ShopSchema.orderStatus.getDefaultColumn());
		statuses.endOfCustomization();
		// A hardcoded list ignores a customer filter and loads STATUSES as given, in the same
		// order.
		assertFalse(statuses.isSensibleToFilter(key(ShopSchema.customer.getDefaultTable(), "1")));
		assertEquals(Arrays.asList(OrderCardScreen.STATUSES), Arrays.asList(statuses.load().getStringTupleArray()));
		HardcodedAgregatSelectQueryBuilder terms = new HardcodedAgregatSelectQueryBuilder("Free delivery", ShopSchema.orderComment);
		terms.endOfCustomization();
		// A hardcoded aggregate has no database and returns the text it was built with.
		assertNull(terms.getDatabase());
		assertEquals("Free delivery", ((MtSelectResultCard) terms.load()).getUniqueRow().toDisplayableDefaultString(", "));
	}

	@Test
	void theSalesTableGroupsTheOrdersByCustomerAndItsKeyIsTheCustomers() throws Exception
	{
		VirtualTable table = SalesScreen.salesByCustomer();
		ListSelectQueryBuilder sales = new ListSelectQueryBuilder(ShopSchema.database, table);
		sales.endOfCustomization();
		String aggregates = "SELECT ORDERS.CUSTOMER_ID, CUSTOMER.NAME, COUNT(ORDERS.ID) AS COUNT_ID, SUM(ORDERS.AMOUNT) AS SUM_AMOUNT,"
			+ " AVG(ORDERS.AMOUNT) AS AVG_AMOUNT, MAX(ORDERS.AMOUNT) AS MAX_AMOUNT, MIN(ORDERS.AMOUNT) AS MIN_AMOUNT"
			+ " FROM ORDERS INNER JOIN CUSTOMER ON ORDERS.CUSTOMER_ID = CUSTOMER.ID";
		// Both columns that are not aggregated are listed in GROUP BY.
		assertTrue(sql(sales).startsWith(aggregates + " GROUP BY ORDERS.CUSTOMER_ID, CUSTOMER.NAME "), sql(sales));
		// a customer's own key is not the table's
		assertFalse(sales.isSensibleToFilter(key(ShopSchema.customer.getDefaultTable(), "2")));
		// The table's own key for id 2 becomes WHERE CUSTOMER.ID = 2 before GROUP BY, leaving one
		// group and one row.
		sales.setFilter(key(table, "2"));
		assertTrue(sql(sales).startsWith(aggregates + " WHERE CUSTOMER.ID = 2 GROUP BY"), sql(sales));
		assertEquals(1, sales.load().getStringTupleArray().length);
		// a template's HAVING stays in the built criteria
		HavingStatementBuilder having = new HavingStatementBuilder();
		// A manual HAVING template keeps the built criteria non-empty.
		having.setTemplateStatement(Criteria.createManualCriteria("COUNT(ORDERS.ID) > 1", ConstList.createEmpty()));
		assertFalse(having.buildCriteria().isEmpty());
	}
}
