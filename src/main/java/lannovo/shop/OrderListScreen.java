/*
 * All the orders, searched by customer and by status. A double-click opens an order's card, New
 * an empty one; the Sales button shows the sales by customer.
 */
package lannovo.shop;

import java.awt.Dimension;

import lannovo.implclient.query.selectbuilder.CriteriaResearchUnit;
import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.ResearchCriteriaBuilder;
import lannovo.implclient.query.updatebuilder.DeleteQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.form.ListForm;
import lannovo.implclient.screen.form.ResearchForm;
import lannovo.implclient.screen.form.field.ComboBoxFkField;
import lannovo.implclient.screen.form.field.ComboBoxFkFieldHelp;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.FatalException;

public class OrderListScreen extends Screen
{
	public OrderListScreen()
	{
		super();
		setTitle("Orders");
	}

	public void addCustomization() throws FatalException
	{
		// The select is created first because the list displays it and the search criteria are
		// added to its where statement.
		ListSelectQueryBuilder select = new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.orders);
		ListForm list = new ListForm(new Dimension(620, 340));
		list.setLocation(0, 62);
		list.setSelect(select);
		list.addColumn(ShopSchema.orderId);
		// The customer's user key columns come in through an inner join on the order's customer
		// foreign key. By the usual inner join rule, an order whose key matches no customer is
		// left out of the list.
		list.addUserKeyColumns(ShopSchema.orderCustomerKey.getDefaultForeignKey(), ShopSchema.customer.getDefaultTable(),
			MpSelectDataset.INNERJOIN, null);
		list.addColumn(ShopSchema.orderDate);
		list.addColumn(ShopSchema.orderAmount);
		list.addColumn(ShopSchema.orderStatus);
		list.setDelete(new DeleteQueryBuilder(ShopSchema.database, ShopSchema.orders));
		list.setCardFormDoubleClic(Shop.ORDER_CARD);
		list.setCardFormInsert(Shop.ORDER_CARD);

		ResearchForm research = new ResearchForm("Search");
		research.setLocation(20, 20);
		ComboBoxFkField customer = new ComboBoxFkField(ShopSchema.orderCustomerKey,
			new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.customer));
		// The status choices come from a distinct list over the status column of the orders table.
		// Only statuses already stored in some order are offered.
		ComboBoxFkFieldHelp status = new ComboBoxFkFieldHelp(ShopSchema.orderStatus, ListSelectQueryBuilder.createListDistinct(
			ShopSchema.database, ShopSchema.orderStatus.getDefaultColumn(), ShopSchema.orders.getDefaultTable(), "Statuses"), true);
		research.addField(customer);
		research.addField(status);
		ResearchCriteriaBuilder criteria = select.whereStatementCreateCriteriaBuilder(false);
		// With NULL_IGNORE, an empty combo adds no condition. Searching with both combos empty
		// therefore lists every order.
		criteria.addCriteria(new CriteriaResearchUnit(customer, CriteriaResearchUnit.NULL_IGNORE));
		criteria.addCriteria(new CriteriaResearchUnit(status, CriteriaResearchUnit.NULL_IGNORE));
		research.setListForm(list);
		addForm(research);
		// The Sales button uses the key Shop.SALES, under which Shop.createScreens registers
		// SalesScreen.
		setScreen2(Shop.SALES, "Sales");
	}
}
