/*
 * What the shop's window and applet share: the environment over the shop's server (in the same
 * process, or the servlet at the settings' URL), the screens in the pool, the customization and
 * the titles.
 */
package lannovo.shop;

import lannovo.client.main.ScreenPool;
import lannovo.client.toserver.architecture.MtEnvironment;
import lannovo.config.configclientonly.HoHeNoServerProvider;
import lannovo.config.configclientservlet.client.HoHeDeLaServletProvider;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class Shop
{
	public static final String CUSTOMER_LIST = "CUSTOMER_LIST";
	public static final String CUSTOMER_CARD = "CUSTOMER_CARD";
	public static final String CUSTOMER_SELECT = "CUSTOMER_SELECT";
	public static final String ORDER_LIST = "ORDER_LIST";
	public static final String ORDER_CARD = "ORDER_CARD";
	public static final String SALES = "SALES";

	public static final String MAIN_TITLE = "Shop";
	public static final String SEPARATOR_TITLE = " - ";

	/**
	 * With a server URL in the settings the client talks to that servlet, else to its own server.
	 */
	public static MtEnvironment createEnvironment() throws FatalException
	{
		String url = ShopSettings.get(ShopSettings.SERVER_URL);
		if (url != null && !url.equals(""))
			return ShopSchema.createEnvironment(new HoHeDeLaServletProvider(url));
		return ShopSchema.createEnvironment(new HoHeNoServerProvider(new ShopNoServer()));
	}

	/**
	 * Registers the screens and returns the key of the first one.
	 */
	public static String createScreens(ScreenPool pool) throws FatalException
	{
		pool.addScreenInstance(CUSTOMER_LIST, new CustomerListScreen());
		pool.addScreenInstance(CUSTOMER_CARD, new CustomerCardScreen());
		pool.addScreenInstance(CUSTOMER_SELECT, new CustomerSelectScreen());
		pool.addScreenInstance(ORDER_LIST, new OrderListScreen());
		pool.addScreenInstance(ORDER_CARD, new OrderCardScreen());
		pool.addScreenInstance(SALES, new SalesScreen());
		return CUSTOMER_LIST;
	}

	public static void initialiseDefaultCustomization(DefaultCustomization dc) throws FatalException
	{
		ShopLabels.initialiseDefaultCustomization(dc);
	}
}
