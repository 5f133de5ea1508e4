/*
 * The sales by customer: a list over a table defined by a query on the orders, grouped by
 * customer, with their number, total, average, largest and smallest amounts.
 */
package lannovo.shop;

import java.awt.Dimension;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtTable;
import lannovo.config.configclient.ManageImplClient;
import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.form.ListForm;
import lannovo.implclient.toserver.schema.Column;
import lannovo.implclient.toserver.schema.VirtualTable;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.FatalException;

public class SalesScreen extends Screen
{
	public SalesScreen()
	{
		super();
		setTitle("Sales");
	}

	public void addCustomization() throws FatalException
	{
		ListForm list = new ListForm(new Dimension(620, 380));
		list.setLocation(20, 20);
		// The list reads from the virtual table built by salesByCustomer instead of a schema
		// table.
		list.setSelect(new ListSelectQueryBuilder(ShopSchema.database, salesByCustomer()));
		addForm(list);
	}

	/**
	 * An orders query is built with the customer key, the customer's name and five aggregates. It
	 * is then wrapped as a VirtualTable whose primary key is the customer.
	 */
	static VirtualTable salesByCustomer() throws FatalException
	{
		ManageImplClient helper = new ManageImplClient();
		MtTable orders = ShopSchema.orders.getDefaultTable();
		MtColumn amount = ShopSchema.orderAmount.getDefaultColumn();
		Column customer = (Column) ShopSchema.orderCustomer.getDefaultColumn();
		Column name = (Column) ShopSchema.customerName.getDefaultColumn();
		// These five aggregate columns, in this order, are added first to the query and then to
		// the virtual table, so the columns of both stay aligned.
		Column[] sales = {
			helper.columnCount(ShopSchema.integer(), ShopSchema.orderId, "Orders", 6, false),
			helper.columnSum(orders, amount, "Total", 14, false),
			helper.columnAvg(orders, amount, "Average", 14, false),
			helper.columnMax(orders, amount, "Largest", 14, false),
			helper.columnMin(orders, amount, "Smallest", 14, false)};

		ListSelectQueryBuilder query = new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.orders);
		// The order's own key columns are removed. The only plain columns left are the customer
		// key and the name.
		query.selectStatementRemovePkColumns();
		query.selectStatementAddColumn(customer);
		query.createJoin(ShopSchema.orderCustomerKey.getDefaultForeignKey(), ShopSchema.customer.getDefaultTable(),
			MpSelectDataset.INNERJOIN, null);
		query.selectStatementAddColumn(name);
		for (int i = 0; i < sales.length; i++)   query.selectStatementAddColumn(sales[i]);
		// The query is closed to further changes before its SQL is built for the virtual table.
		query.endOfCustomization();

		VirtualTable table = new VirtualTable(query.buildSelectQuery(), "Sale", "Sales by customer");
		// The customer column becomes the table's computed primary key, tied to customerId. The
		// name and the five aggregates follow as computed columns, in the same order as in the
		// query.
		table.addPkComputedColumn(customer, ShopSchema.customerId);
		table.addComputedColumn(name);
		for (int i = 0; i < sales.length; i++)   table.addComputedColumn(sales[i]);
		table.endOfCustomization();
		return table;
	}
}
