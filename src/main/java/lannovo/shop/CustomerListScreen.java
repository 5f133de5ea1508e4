/*
 * The first screen: the list of the customers. A double-click or Enter opens the customer's card,
 * the Add button opens an empty card, the Delete key deletes the selected customer. The All orders
 * button opens the list of all the orders.
 */
package lannovo.shop;

import java.awt.Dimension;

import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.query.updatebuilder.DeleteQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.form.ListForm;
import lannovo.util.FatalException;

public class CustomerListScreen extends Screen
{
	public CustomerListScreen()
	{
		super();
		setTitle("Customers");
	}

	public void addCustomization() throws FatalException
	{
		ListForm list = new ListForm(new Dimension(740, 380));
		list.setLocation(20, 20);
		list.setSelect(new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.customer));
		list.addColumn(ShopSchema.customerId);
		list.addColumn(ShopSchema.customerName);
		list.addColumn(ShopSchema.customerPhone);
		list.addColumn(ShopSchema.customerEmail);
		list.addColumn(ShopSchema.customerActive);
		list.addColumn(ShopSchema.customerCredit);
		list.addColumn(ShopSchema.customerBirthdate);
		list.setDelete(new DeleteQueryBuilder(ShopSchema.database, ShopSchema.customer));
		list.setCardFormDoubleClic(Shop.CUSTOMER_CARD);
		list.setCardFormInsert(Shop.CUSTOMER_CARD);
		addForm(list);
		setScreen2(Shop.ORDER_LIST, "All orders");
	}
}
