/*
 * The card of one customer: a field for each column; insert (save, save then update, save then
 * insert the next one), update, delete, previous and next. The creation date-time is set by the
 * server at each save. Below the card, the number and total of the customer's orders, and the list
 * of its orders: a double-click opens an order's card, New opens an empty one for this customer.
 * The Sales button opens the sales by customer, of all customers. A customer that another client
 * has open for update shows read only, and a box names that client.
 */
package lannovo.shop;

import java.awt.Dimension;

import lannovo.client.main.ClientToolkit;
import lannovo.client.toserver.schema.MtTable;
import lannovo.config.configclient.ManageImplClient;
import lannovo.implclient.query.selectbuilder.AgregatSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.CardSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.query.updatebuilder.DeleteQueryBuilder;
import lannovo.implclient.query.updatebuilder.InsertQueryBuilder;
import lannovo.implclient.query.updatebuilder.UpdateQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.dialogbox.GeneralSimpleResponseBox;
import lannovo.implclient.screen.form.CardForm;
import lannovo.implclient.screen.form.ListForm;
import lannovo.implclient.screen.form.field.CheckBoxField;
import lannovo.implclient.screen.form.field.ComputedField;
import lannovo.implclient.screen.form.field.FieldTextField;
import lannovo.implclient.screen.form.field.TextAreaField;
import lannovo.implclient.screen.util.HiddenSchemaValue;
import lannovo.melbapacket.MpSession;
import lannovo.util.FatalException;

public class CustomerCardScreen extends Screen
{
	public static final String DIALOG_LOCKED = "diallocked";

	public CustomerCardScreen()
	{
		super();
		setTitle("Customer");
	}

	public void addCustomization() throws FatalException
	{
		CardForm card = new CardForm("Customer");
		card.setLocation(20, 20);
		card.setSelect(new CardSelectQueryBuilder(ShopSchema.database, ShopSchema.customer)
		{
			public boolean lock() throws FatalException
			{
				if (super.lock())   return true;
				MpSession holder = ShopSchema.database.getCommunicationToServer()
					.getReceivedInfoLock(getCurrentFilter().getPrimaryKeySchemaValue()).getInfoCurrentLockSession();
				GeneralSimpleResponseBox box = (GeneralSimpleResponseBox) ClientToolkit.getDefault().getDefaultCustomization()
					.getParameter(CustomerCardScreen.class, DIALOG_LOCKED);
				box.launch(holder.getUserName() + " (" + holder.getClientName() + ")");
				return false;
			}
		});
		card.setUpdate(new UpdateQueryBuilder(ShopSchema.database, ShopSchema.customer));
		card.setInsert(new InsertQueryBuilder(ShopSchema.database, ShopSchema.customer));
		card.setDelete(new DeleteQueryBuilder(ShopSchema.database, ShopSchema.customer));
		card.setModeMultipleInsert(true);
		card.setModeUpdateAfterInsert(true);
		card.addField(new FieldTextField(ShopSchema.customerId));
		card.addField(new FieldTextField(ShopSchema.customerName));
		card.addField(new FieldTextField(ShopSchema.customerPhone));
		card.addField(new FieldTextField(ShopSchema.customerEmail));
		card.addField(new FieldTextField(ShopSchema.customerWebsite));
		card.addField(new CheckBoxField(ShopSchema.customerActive));
		card.addField(new FieldTextField(ShopSchema.customerCredit));
		card.addField(new FieldTextField(ShopSchema.customerDiscount));
		card.addField(new FieldTextField(ShopSchema.customerBirthdate));
		card.addField(new FieldTextField(ShopSchema.customerCalltime));
		TextAreaField notes = new TextAreaField(ShopSchema.customerNotes);
		notes.setFieldSize(new Dimension(300, 60));
		card.addField(notes);
		card.addField(new ComputedField("Orders", orderCountAndTotal()));
		card.addHiddenSchemaValue(HiddenSchemaValue.createHiddenSchemaValueCurrentDateTime(ShopSchema.customerCreated));
		addForm(card);

		ListForm orders = new ListForm(new Dimension(620, 130));
		orders.setLocation(20, 420);
		orders.setSelect(new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.orders));
		orders.addColumn(ShopSchema.orderId);
		orders.addColumn(ShopSchema.orderDate);
		orders.addColumn(ShopSchema.orderAmount);
		orders.addColumn(ShopSchema.orderPaid);
		orders.addColumn(ShopSchema.orderStatus);
		orders.setCardFormDoubleClic(Shop.ORDER_CARD);
		orders.setCardFormInsert(Shop.ORDER_CARD, ShopSchema.orderCustomerKey);
		addForm(orders);
		setScreen2(Shop.SALES, "Sales");
	}

	/**
	 * One row over the customer's orders: their number and the sum of their amounts.
	 */
	static AgregatSelectQueryBuilder orderCountAndTotal() throws FatalException
	{
		ManageImplClient helper = new ManageImplClient();
		MtTable orders = ShopSchema.orders.getDefaultTable();
		AgregatSelectQueryBuilder select = new AgregatSelectQueryBuilder(ShopSchema.database, orders, "Orders");
		select.selectStatementAddColumn(helper.columnCount(ShopSchema.integer(), ShopSchema.orderId, "Orders", 5, false));
		select.selectStatementAddColumn(helper.columnSum(orders, ShopSchema.orderAmount.getDefaultColumn(), "Total", 12, false));
		return select;
	}
}
