/*
 * The card of one order: insert, update, delete, previous and next, as for customers. The
 * customer is typed or picked in a list, or chosen on the customer selection screen; when the card
 * is opened from a customer's card it is fixed to that customer. The customer's contact stands
 * beside it. The delivery fields open in their own frame. The status takes one of the usual
 * values.
 */
package lannovo.shop;

import java.awt.Dimension;

import lannovo.config.configclient.ManageImplClient;
import lannovo.implclient.query.selectbuilder.CardSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.HardcodedAgregatSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.HardcodedListSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.query.updatebuilder.DeleteQueryBuilder;
import lannovo.implclient.query.updatebuilder.InsertQueryBuilder;
import lannovo.implclient.query.updatebuilder.UpdateQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.form.CardForm;
import lannovo.implclient.screen.form.field.ButtonFieldContainer;
import lannovo.implclient.screen.form.field.CheckBoxField;
import lannovo.implclient.screen.form.field.ComputedField;
import lannovo.implclient.screen.form.field.FieldContainer;
import lannovo.implclient.screen.form.field.FieldTextField;
import lannovo.implclient.screen.form.field.HelpFieldTextField;
import lannovo.implclient.screen.form.field.ReadOnlyTextFkField;
import lannovo.implclient.screen.form.field.TextAreaField;
import lannovo.implclient.screen.form.field.WritechoiceFkField;
import lannovo.util.FatalException;

public class OrderCardScreen extends Screen
{
	public static final String[] STATUSES = {"OPEN", "PAID", "SHIPPED", "DELIVERED", "CANCELLED"};

	public OrderCardScreen()
	{
		super();
		setTitle("Order");
	}

	/**
	 * Select, update, insert and delete all use ShopSchema.orders, so the card reads and writes
	 * the same table. Each field below is added to the card through addField.
	 */
	public void addCustomization() throws FatalException
	{
		CardForm card = new CardForm("Order");
		card.setLocation(20, 20);
		card.setSelect(new CardSelectQueryBuilder(ShopSchema.database, ShopSchema.orders));
		card.setUpdate(new UpdateQueryBuilder(ShopSchema.database, ShopSchema.orders));
		card.setInsert(new InsertQueryBuilder(ShopSchema.database, ShopSchema.orders));
		card.setDelete(new DeleteQueryBuilder(ShopSchema.database, ShopSchema.orders));
		// shown only: the server numbers a new order, the next after the largest
		FieldTextField number = new FieldTextField(ShopSchema.orderId);
		number.setModeReadOnly(true);
		card.addField(number);

		// The customer field edits the order's foreign key and offers the customers from a list
		// select. setCardFormInsert names Shop.CUSTOMER_SELECT, the key under which
		// Shop.createScreens registers CustomerSelectScreen.
		WritechoiceFkField customer = new WritechoiceFkField(ShopSchema.orderCustomerKey,
			new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.customer));
		customer.setFieldSize(new Dimension(300, 80));
		customer.setCardFormInsert(Shop.CUSTOMER_SELECT);
		card.addField(customer);

		// This select reads only the customer table, with the phone and email columns added. The
		// contact field is built on the same orderCustomerKey as the customer field, so both use
		// the order's one foreign key.
		ListSelectQueryBuilder contact = new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.customer);
		contact.selectStatementAddColumn(ShopSchema.customerPhone.getDefaultColumn());
		contact.selectStatementAddColumn(ShopSchema.customerEmail.getDefaultColumn());
		ReadOnlyTextFkField contactField = new ReadOnlyTextFkField(ShopSchema.orderCustomerKey, "Contact", contact);
		contactField.setModeReadOnly(true);
		card.addField(contactField);

		card.addField(new FieldTextField(ShopSchema.orderDate));
		card.addField(new FieldTextField(ShopSchema.orderAmount));
		card.addField(new FieldTextField(ShopSchema.orderQuantity));
		card.addField(new CheckBoxField(ShopSchema.orderPaid));
		// The help list is built from the fixed STATUSES array and bound to the order's status
		// column. A new value means changing STATUSES, since nothing here reads the offered values
		// from the database.
		HelpFieldTextField status = new HelpFieldTextField(ShopSchema.orderStatus,
			new HardcodedListSelectQueryBuilder(STATUSES, ShopSchema.orderStatus.getDefaultColumn()), false);
		status.setFieldSize(new Dimension(300, 60));
		card.addField(status);
		card.addField(new FieldTextField(ShopSchema.orderCreated));

		// The three delivery fields sit in their own FieldContainer. Wrapped in a
		// ButtonFieldContainer, the group joins the card through a single addField call.
		FieldContainer delivery = new FieldContainer("Delivery");
		delivery.addField(new FieldTextField(ShopSchema.orderDeliveryTime));
		delivery.addField(new FieldTextField(ShopSchema.orderWeight));
		TextAreaField comment = new TextAreaField(ShopSchema.orderComment);
		comment.setFieldSize(new Dimension(300, 40));
		delivery.addField(comment);
		card.addField(new ButtonFieldContainer(delivery));

		// Both computed fields get their value from a query builder instead of a stored column.
		// The first builder holds a fixed text and is bound to the comment column. The second
		// comes from ManageImplClient.currentDate and is bound to the order date column.
		card.addField(new ComputedField("Terms",
			new HardcodedAgregatSelectQueryBuilder("Delivery free from 100 EUR", ShopSchema.orderComment)));
		card.addField(new ComputedField("Today", new ManageImplClient().currentDate(ShopSchema.orderDate)));
		// The card is registered with the screen only after its fields are added.
		addForm(card);
	}
}
