/*
 * The card of one customer: a field for each column; insert (save, save then update, save then
 * insert the next one), update, delete, previous and next. A customer that another client has open
 * for update shows read only, and a box names that client.
 */
package lannovo.shop;

import lannovo.client.main.ClientToolkit;
import lannovo.implclient.query.selectbuilder.CardSelectQueryBuilder;
import lannovo.implclient.query.updatebuilder.DeleteQueryBuilder;
import lannovo.implclient.query.updatebuilder.InsertQueryBuilder;
import lannovo.implclient.query.updatebuilder.UpdateQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.dialogbox.GeneralSimpleResponseBox;
import lannovo.implclient.screen.form.CardForm;
import lannovo.implclient.screen.form.field.CheckBoxField;
import lannovo.implclient.screen.form.field.FieldTextField;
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
		card.addField(new FieldTextField(ShopSchema.customerCreated));
		card.addField(new FieldTextField(ShopSchema.customerNotes));
		addForm(card);
	}
}
