/*
 * The shop as a window, with its server in the same process, or the servlet whose URL is the
 * first argument (or the setting shop.server.url).
 */
package lannovo.shop;

import lannovo.client.toserver.architecture.MtEnvironment;
import lannovo.config.configclient.ClientFrameApplication;
import lannovo.config.configclient.LoadingFrameCreator;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class ShopApplication extends ClientFrameApplication
{
	public ShopApplication(LoadingFrameCreator lfc)
	{
		super(lfc);
	}

	public static void main(String[] args)
	{
		if (args.length > 0)   System.setProperty(ShopSettings.SERVER_URL, args[0]);
		new ShopApplication(new LoadingFrameCreator(Shop.MAIN_TITLE, "Loading...", null));
	}

	protected String createScreens() throws FatalException
	{
		return Shop.createScreens(getScreenPool());
	}

	protected MtEnvironment createEnvironment() throws FatalException
	{
		return Shop.createEnvironment();
	}

	protected void initialiseDefaultCustomization(DefaultCustomization dc) throws FatalException
	{
		Shop.initialiseDefaultCustomization(dc);
	}

	public String getMainTitle() throws FatalException
	{
		return Shop.MAIN_TITLE;
	}

	public String getSeparatorTitle() throws FatalException
	{
		return Shop.SEPARATOR_TITLE;
	}
}
