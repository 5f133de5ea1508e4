/*
 * The first screen: the list of the customers under a search form whose fields narrow it (name,
 * credit from, born from, active only). A double-click or Enter opens the customer's card, the Add
 * button opens an empty card, the Delete key deletes the selected customer. The list's popup menu
 * exports it, prints it, prints the mailing labels and the selected customer. The All orders
 * button opens the list of all the orders.
 */
package lannovo.shop;

import java.awt.Dimension;

import lannovo.client.value.SimpleCastSchemaValue;
import lannovo.implclient.query.selectbuilder.CriteriaResearchUnit;
import lannovo.implclient.query.selectbuilder.ListSelectQueryBuilder;
import lannovo.implclient.query.selectbuilder.ResearchCriteriaBuilder;
import lannovo.implclient.query.updatebuilder.DeleteQueryBuilder;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.form.ListForm;
import lannovo.implclient.screen.form.ResearchForm;
import lannovo.implclient.screen.form.field.CheckBoxField;
import lannovo.implclient.screen.form.field.FieldTextField;
import lannovo.implclient.toserver.schema.SchemaColumn;
import lannovo.melbapacket.MpCriteria;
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
		ListForm list = new ListForm(new Dimension(740, 300));
		list.setLocation(0, 100);
		ListSelectQueryBuilder select = new ListSelectQueryBuilder(ShopSchema.database, ShopSchema.customer);
		list.setSelect(select);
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
		list.addLaunchablePopupMenuItem(ShopPrints.mailingLabels(select));
		list.addLaunchablePopupMenuItem(ShopPrints.selectedCustomer(list));

		ResearchForm search = new ResearchForm("Search");
		search.setLocation(20, 20);
		ResearchCriteriaBuilder criteria = select.whereStatementCreateCriteriaBuilder(false);
		// an empty field leaves its criteria out
		criteria.setDefaultResearchUnitNullMode(CriteriaResearchUnit.NULL_IGNORE);
		// the name in the column's own compare mode (text: like, case blind), the others from
		// the typed value on, the check box only when ticked
		FieldTextField name = new FieldTextField(ShopSchema.customerName, "Name contains");
		search.addField(name);
		criteria.addCriteria(new CriteriaResearchUnit(name));
		criteria.addCriteria(from(ShopSchema.customerCredit, "Credit from", search));
		criteria.addCriteria(from(ShopSchema.customerBirthdate, "Born from", search));
		CheckBoxField active = new CheckBoxField(ShopSchema.customerActive, "Active only");
		search.addField(active);
		criteria.addCriteria(new CriteriaResearchUnit(active));
		search.setListForm(list);
		addForm(search);
		setScreen2(Shop.ORDER_LIST, "All orders");
	}

	/**
	 * A field of the search form giving its column's values from the typed one on.
	 */
	private static CriteriaResearchUnit from(SchemaColumn column, String label, ResearchForm search)
		throws FatalException
	{
		FieldTextField field = new FieldTextField(column, label);
		search.addField(field);
		return new CriteriaResearchUnit(new SimpleCastSchemaValue(column.getDefaultColumn(),
			MpCriteria.COMPARE_UPPERTHAN_OR_EQUALS, true), field);
	}
}
