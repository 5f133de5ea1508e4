/*
 * The shop's own prints from the customer list, built with the framework's print classes: the
 * mailing labels of the customers in the list, laid out in the label grid of the customization,
 * and the selected customer alone. Each one opens the preview, from which it is printed.
 */
package lannovo.shop;

import java.awt.Dimension;
import java.awt.Font;

import lannovo.client.main.ClientToolkit;
import lannovo.client.print.DataRecordPrinter;
import lannovo.client.print.DistributionPrint;
import lannovo.client.print.MailingLabelDistribution;
import lannovo.client.print.PageContents;
import lannovo.client.print.PagePrintable;
import lannovo.client.print.PrintDataSource;
import lannovo.client.print.PrintManager;
import lannovo.client.print.SeriesDrawFigure;
import lannovo.client.print.SingleRecordDistribution;
import lannovo.client.print.StaticRecordPrinter;
import lannovo.client.print.TextDrawFigure;
import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.implclient.screen.form.ListForm;
import lannovo.implclient.toserver.schema.SchemaColumn;
import lannovo.util.FatalException;

public class ShopPrints
{
	public static final String MAILING_LABELS = "Mailing labels...";
	public static final String SELECTED_CUSTOMER = "Print this customer...";
	/** The box telling that no customer is selected. */
	public static final String DIALOG_NO_SELECTION = "dialnoselection";

	/**
	 * One label a customer of the list, as the list's select reads them.
	 */
	public static PrintManager mailingLabels(MtListSelectQueryBuilder select) throws FatalException
	{
		DataRecordPrinter labels = new DataRecordPrinter(card(240, 60, ShopSchema.customerPhone, ShopSchema.customerEmail),
			new PrintDataSource(select));
		return manager(MAILING_LABELS, "Mailing labels", new MailingLabelDistribution(labels));
	}

	/**
	 * The customer selected in the list (the only one when the list holds one row); without one,
	 * a box says so.
	 */
	public static PrintManager selectedCustomer(final ListForm list) throws FatalException
	{
		SeriesDrawFigure card = card(535, 100, ShopSchema.customerPhone, ShopSchema.customerEmail,
			ShopSchema.customerCredit, ShopSchema.customerBirthdate);
		PagePrintable page = page("Customer", new SingleRecordDistribution(new StaticRecordPrinter(card)));
		return new PrintManager(SELECTED_CUSTOMER, page)
		{
			public void launch(Filter filter, MtFilterList filterList) throws FatalException
			{
				ExtractedValueSet customer = list.getIdSchemaValue();
				if (customer != null)
					super.launch(new Filter(customer), filterList);
				else
					((MtSimpleResponseBox) ClientToolkit.getDefault().getDefaultCustomization()
						.getParameter(ShopPrints.class, DIALOG_NO_SELECTION)).launch();
			}
		};
	}

	private static PrintManager manager(String label, String title, DistributionPrint distribution) throws FatalException
	{
		return new PrintManager(label, page(title, distribution));
	}

	private static PagePrintable page(String title, DistributionPrint distribution) throws FatalException
	{
		PagePrintable page = new PagePrintable();
		page.setTitle(title);
		page.setPageContents(new PageContents(distribution));
		return page;
	}

	/**
	 * The name (bold), then the values of the columns, one under the other; the columns must be
	 * among the list's.
	 */
	private static SeriesDrawFigure card(int width, int height, SchemaColumn... columns) throws FatalException
	{
		SeriesDrawFigure card = new SeriesDrawFigure(true, false, 0, 0);
		card.setAtomic(true);
		card.setMaxSize(new Dimension(width, height));
		TextDrawFigure name = new TextDrawFigure(ShopSchema.customerName, new Dimension(width, 16), 0, 0);
		name.setTextFont(new Font("Arial", Font.BOLD, 11));
		card.addDrawFigure(name);
		for (SchemaColumn column : columns)
			card.addDrawFigure(new TextDrawFigure(column, new Dimension(width, 14), 0, 0));
		return card;
	}
}
