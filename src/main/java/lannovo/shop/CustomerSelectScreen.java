/*
 * Chooses a customer for an order: the customers whose name starts with the typed text; Select
 * takes the chosen one back to the order card, None leaves the order without one.
 */
package lannovo.shop;

import java.awt.Dimension;

import lannovo.implclient.query.selectbuilder.CriteriaResearchUnit;
import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.form.ListForm;
import lannovo.implclient.screen.form.ResearchForm;
import lannovo.implclient.screen.form.SelectRecordForm;
import lannovo.implclient.screen.form.field.FieldTextField;
import lannovo.util.FatalException;

public class CustomerSelectScreen extends Screen
{
	public CustomerSelectScreen()
	{
		super();
		setTitle("Choose a customer");
	}

	public void addCustomization() throws FatalException
	{
		ListSelectQueryBuilder select = new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.customer);
		ListForm list = new ListForm(new Dimension(500, 300));
		list.setLocation(0, 45);
		list.setSelect(select);
		list.addColumn(ShopSchema.customerId);
		list.addColumn(ShopSchema.customerName);
		list.addColumn(ShopSchema.customerPhone);

		ResearchForm research = new ResearchForm("Find a customer");
		FieldTextField name = new FieldTextField(ShopSchema.customerName);
		research.addField(name);
		select.whereStatementCreateCriteriaBuilder(false).addCriteria(new CriteriaResearchUnit(name, CriteriaResearchUnit.NULL_IGNORE));
		research.setListForm(list);

		SelectRecordForm form = new SelectRecordForm("Customers");
		form.setLocation(20, 20);
		form.setResearchForm(research);
		addForm(form);
	}
}
