/*
 * The shop's schema on the client side: one database holding CUSTOMER and ORDERS, each order
 * referring to its customer. Every column has its own formater, since a column's not-null flag is
 * kept by its formater. The environment is built once per client and kept here for the screens,
 * which the screen pool creates without arguments.
 */
package lannovo.shop;

import java.text.NumberFormat;
import java.util.Locale;

import lannovo.client.main.ClientToolkit;
import lannovo.implclient.toserver.architecture.Database;
import lannovo.implclient.toserver.architecture.Dbms;
import lannovo.implclient.toserver.architecture.Environment;
import lannovo.implclient.toserver.communication.CommunicationToServer;
import lannovo.implclient.toserver.communication.HoHeDuServerProvider;
import lannovo.implclient.toserver.communication.SelectResultBuffer;
import lannovo.implclient.toserver.schema.AbstractDateTimeValueFormater;
import lannovo.implclient.toserver.schema.BooleanValueFormater;
import lannovo.implclient.toserver.schema.DateTimeValueFormater;
import lannovo.implclient.toserver.schema.DateValueFormater;
import lannovo.implclient.toserver.schema.FloatValueFormater;
import lannovo.implclient.toserver.schema.IntegerValueFormater;
import lannovo.implclient.toserver.schema.MoneyValueFormater;
import lannovo.implclient.toserver.schema.SchemaColumn;
import lannovo.implclient.toserver.schema.SchemaForeignKey;
import lannovo.implclient.toserver.schema.SchemaTable;
import lannovo.implclient.toserver.schema.TextValueFormater;
import lannovo.implclient.toserver.schema.TimeValueFormater;
import lannovo.implclient.toserver.schema.ValueFormater;
import lannovo.util.FatalException;

/**
 * Every field stays null until createEnvironment runs. Each call to it replaces every field with
 * new objects, so screens must read the fields only after the environment is built.
 */
public class ShopSchema
{
	/**
	 * The only database of the Dbms built below; its tables are reached through it.
	 */
	public static Database database;

	/**
	 * The customer table and its columns, which screens and ShopPrints read directly.
	 */
	public static SchemaTable customer;
	public static SchemaColumn customerId, customerName, customerPhone, customerEmail, customerWebsite,
		customerActive, customerCredit, customerDiscount, customerBirthdate, customerCalltime,
		customerCreated, customerNotes;

	/**
	 * The orders table and its columns. The foreign key below ties orderCustomer to the customer
	 * table.
	 */
	public static SchemaTable orders;
	public static SchemaColumn orderId, orderCustomer, orderDate, orderDeliveryTime, orderAmount,
		orderQuantity, orderWeight, orderPaid, orderStatus, orderComment, orderCreated;
	public static SchemaForeignKey orderCustomerKey;

	/**
	 * Builds the environment over the given server, after the customization has ended.
	 */
	public static Environment createEnvironment(HoHeDuServerProvider serverProvider) throws FatalException
	{
		// The client name, user name and password come from ShopSettings.
		// ClientToolkit.getDefault() is passed in, so the default toolkit must already exist when
		// this runs.
		CommunicationToServer communication = new CommunicationToServer(
			serverProvider, ShopSettings.get(ShopSettings.CLIENT_NAME),
			ShopSettings.get(ShopSettings.USER_NAME), ShopSettings.get(ShopSettings.USER_PASSWORD), new SelectResultBuffer(), ClientToolkit.getDefault());
		// The database is created before any table, and each table is added to it once its columns
		// and keys are complete.
		database = new Database("SHOP", "Shop", communication);

		// The three strings are a table name and two labels.
		customer = new SchemaTable("CUSTOMER", "Customer", "Customers");
		// Primary-key columns skip column(), so setNotNull is never called on them. A SchemaColumn
		// takes a name, a label, an optional short label and a formater; for example, "ID",
		// "Number", "No" and integer().
		customerId = primaryKey(customer, new SchemaColumn("ID", "Number", "No", integer()));
		// NAME and CUSTOMER_ID are the only columns passed true for not-null.
		customerName = column(customer, new SchemaColumn("NAME", "Name", text(40)), true);
		// The column receives the formater returned by createPredefinedFormater, not the one
		// telephone() built.
		customerPhone = column(customer, new SchemaColumn("PHONE", "Telephone", "Phone", telephone().createPredefinedFormater(1, 20)), false);
		customerEmail = column(customer, new SchemaColumn("EMAIL", "E-mail", text(60).createPredefinedFormater(2, 60)), false);
		customerWebsite = column(customer, new SchemaColumn("WEBSITE", "Web site", "Web", text(80).createPredefinedFormater(1, 80)), false);
		customerActive = column(customer, new SchemaColumn("ACTIVE", "Active", bool()), false);
		customerCredit = column(customer, new SchemaColumn("CREDIT", "Credit", money()), false);
		customerDiscount = column(customer, new SchemaColumn("DISCOUNT", "Discount %", "Disc.", decimal()), false);
		customerBirthdate = column(customer, new SchemaColumn("BIRTHDATE", "Birth date", "Born", date()), false);
		customerCalltime = column(customer, new SchemaColumn("CALLTIME", "Call time", "Call", time()), false);
		customerCreated = column(customer, new SchemaColumn("CREATED", "Created", dateTime()), false);
		customerNotes = column(customer, new SchemaColumn("NOTES", "Notes", text(500)), false);
		// NAME is the customer's default column. ShopPrints also prints it in bold at the top of
		// each card.
		customer.addDefaultColumn(customerName);
		database.addTable(customer);

		orders = new SchemaTable("ORDERS", "Order", "Orders");
		orderId = primaryKey(orders, new SchemaColumn("ID", "Number", "No", integer()));
		// The customer reference uses the same integer formater as customer.ID, the key it points
		// to.
		orderCustomer = column(orders, new SchemaColumn("CUSTOMER_ID", "Customer", integer()), true);
		orderDate = column(orders, new SchemaColumn("ORDERDATE", "Order date", "Date", date()), false);
		orderDeliveryTime = column(orders, new SchemaColumn("DELIVERYTIME", "Delivery time", "Delivery", time()), false);
		orderAmount = column(orders, new SchemaColumn("AMOUNT", "Amount", money()), false);
		orderQuantity = column(orders, new SchemaColumn("QUANTITY", "Quantity", "Qty", integer()), false);
		orderWeight = column(orders, new SchemaColumn("WEIGHT", "Weight (kg)", "Weight", decimal()), false);
		orderPaid = column(orders, new SchemaColumn("PAID", "Paid", bool()), false);
		orderStatus = column(orders, new SchemaColumn("STATUS", "Status", text(20)), false);
		orderComment = column(orders, new SchemaColumn("COMMENT", "Comment", text(200)), false);
		orderCreated = column(orders, new SchemaColumn("CREATED", "Created", dateTime()), false);
		// The orders table has two default columns: the number and the order date.
		orders.addDefaultColumn(orderId);
		orders.addDefaultColumn(orderDate);
		// The key is declared after CUSTOMER_ID is added to orders, and after the customer table
		// is complete.
		orderCustomerKey = orders.declareSchemaForeignKey(orderCustomer, customer);
		database.addTable(orders);

		// A Dbms holding the single database is wrapped in the returned Environment.
		Dbms dbms = new Dbms("Shop");
		dbms.addBase(database);
		return new Environment(dbms);
	}

	/**
	 * Returns the column so that each field can be assigned in one line.
	 */
	private static SchemaColumn primaryKey(SchemaTable table, SchemaColumn column) throws FatalException
	{
		table.addColumnPrimaryKey(column);
		return column;
	}

	/**
	 * The not-null flag is set before the column is added. Because the flag lives in the formater,
	 * each column needs a formater of its own, which is why every factory below returns a new one.
	 */
	private static SchemaColumn column(SchemaTable table, SchemaColumn column, boolean notNull) throws FatalException
	{
		column.setNotNull(notNull);
		table.addColumn(column);
		return column;
	}

	//---------------------------------------------
	// one new formater for each column
	//---------------------------------------------

	static IntegerValueFormater integer() throws FatalException
	{
		// Unlike the other factories, this one is package-private. It uses a UK integer format,
		// with international display and export.
		IntegerValueFormater f = new IntegerValueFormater();
		f.setNumberFormat(NumberFormat.getIntegerInstance(Locale.UK));
		f.setDisplayMode(ValueFormater.BASEDON_INTERNATIONAL);
		f.setDisplayMinimumDigitNumber(-1);
		f.setExportMode(ValueFormater.BASEDON_INTERNATIONAL);
		f.setExportMinimumDigitNumber(-1);
		f.addSaveFormat(1, new String[] {" "}, 1, 9);
		return f;
	}

	private static TextValueFormater text(int nbMaxChar) throws FatalException
	{
		return new TextValueFormater(nbMaxChar);
	}

	private static TextValueFormater telephone() throws FatalException
	{
		// Text of at most 20 characters, in telephone mode. Space, dot and dash are passed as the
		// ignored characters, and only the digits 0 to 9 are allowed.
		TextValueFormater f = new TextValueFormater(20);
		f.setModeTelephone(true);
		Integer two = new Integer(2);
		String[] ignored = new String[] {" ", ".", "-"};
		// The display pattern is five groups of two digits joined by spaces, so the digits
		// 0612345678 show as "06 12 34 56 78". Invalid input is shown without formatting.
		f.setTelephone_ManualDisplayFormat(TextValueFormater.DISPLAY_ACTIONWHENINVALID_DISPLAYWITHOUTFORMAT,
			new Object[] {null, two, " ", two, " ", two, " ", two, " ", two, null}, "0123456789", ignored);
		// The export pattern has the same groups joined by dots, "06.12.34.56.78". Invalid input
		// is exported unformatted.
		f.setTelephone_ManualExportFormat(TextValueFormater.EXPORT_ACTIONWHENINVALID_EXPORTWITHOUTFORMAT,
			new Object[] {null, two, ".", two, ".", two, ".", two, ".", two, null}, "0123456789", ignored);
		// The save format has an empty pattern, and invalid input raises an error instead of being
		// saved as typed.
		f.addTelephone_ManualSaveFormat(TextValueFormater.SAVE_ACTIONWHENINVALID_ERROR, new Object[] {}, "0123456789", ignored);
		return f;
	}

	private static BooleanValueFormater bool() throws FatalException
	{
		// The value shows as Yes/No and exports as Y/N, and both pairs are accepted when saving.
		BooleanValueFormater f = new BooleanValueFormater();
		f.setValueToDisplay("Yes", "No");
		f.setValueToExport("Y", "N");
		f.addValueToSave("Yes", "No");
		f.addValueToSave("Y", "N");
		return f;
	}

	private static MoneyValueFormater money() throws FatalException
	{
		// A UK number format fixed at two decimals formats 1234.5 as "1,234.50", and " EUR" is
		// added on display. The save format takes "." as its separator and passes space, comma and
		// "EUR" as the ignored set.
		MoneyValueFormater f = new MoneyValueFormater();
		NumberFormat format = NumberFormat.getNumberInstance(Locale.UK);
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		f.setNumberFormat(format);
		f.setDisplayMode(ValueFormater.BASEDON_LOCALE);
		f.setDisplay_StringToAdd(" EUR", false);
		f.setExportMode(ValueFormater.BASEDON_INTERNATIONAL);
		f.addManualSaveFormat(".", new String[] {" ", ",", "EUR"});
		return f;
	}

	private static FloatValueFormater decimal() throws FatalException
	{
		// Two save formats are registered: one with "." and space as its ignored character, and
		// one with "," and nothing ignored.
		FloatValueFormater f = new FloatValueFormater();
		f.setNumberFormat(NumberFormat.getNumberInstance(Locale.UK));
		f.setDisplayMode(ValueFormater.BASEDON_INTERNATIONAL);
		f.setExportMode(ValueFormater.BASEDON_INTERNATIONAL);
		f.addManualSaveFormat(".", new String[] {" "});
		f.addManualSaveFormat(",", new String[] {});
		return f;
	}

	private static DateValueFormater date() throws FatalException
	{
		// The date shows as day/month/year, exports as year-month-day, and is saved in the display
		// order.
		DateValueFormater f = new DateValueFormater();
		int day = AbstractDateTimeValueFormater.PART_DAY, month = AbstractDateTimeValueFormater.PART_MONTH, year = AbstractDateTimeValueFormater.PART_YEAR;
		f.setManualDisplayFormat(null, day, "/", month, "/", year, null);
		f.setManualExportFormat(null, year, "-", month, "-", day, null);
		f.addManualSaveFormat(null, day, "/", month, "/", year, null);
		return f;
	}

	private static TimeValueFormater time() throws FatalException
	{
		// Display shows hours and minutes only, with PART_NOTHING filling the third slot. Export
		// uses hours, minutes and seconds. Saving accepts either form, with or without seconds.
		TimeValueFormater f = new TimeValueFormater();
		int hour = AbstractDateTimeValueFormater.PART_HOUR, minute = AbstractDateTimeValueFormater.PART_MINUTE, second = AbstractDateTimeValueFormater.PART_SECOND;
		f.setManualDisplayFormat(null, hour, ":", minute, null, AbstractDateTimeValueFormater.PART_NOTHING, null);
		f.setManualExportFormat(null, hour, ":", minute, ":", second, null);
		f.addManualSaveFormat(null, hour, ":", minute, ":", second, null);
		f.addManualSaveFormat(null, hour, ":", minute, null, AbstractDateTimeValueFormater.PART_NOTHING, null);
		return f;
	}

	private static DateTimeValueFormater dateTime() throws FatalException
	{
		// The date orders of date() are combined with a full hour:minute:second time, separated by
		// a space, for display, export and saving.
		DateTimeValueFormater f = new DateTimeValueFormater();
		int day = AbstractDateTimeValueFormater.PART_DAY, month = AbstractDateTimeValueFormater.PART_MONTH, year = AbstractDateTimeValueFormater.PART_YEAR;
		int hour = AbstractDateTimeValueFormater.PART_HOUR, minute = AbstractDateTimeValueFormater.PART_MINUTE, second = AbstractDateTimeValueFormater.PART_SECOND;
		f.setManualDisplayFormat(null, day, "/", month, "/", year, " ", hour, ":", minute, ":", second, null);
		f.setManualExportFormat(null, year, "-", month, "-", day, " ", hour, ":", minute, ":", second, null);
		f.addManualSaveFormat(null, day, "/", month, "/", year, " ", hour, ":", minute, ":", second, null);
		return f;
	}
}
