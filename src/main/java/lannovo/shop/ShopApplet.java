/*
 * The shop as an applet: the same screens, environment and customization as the window. The host
 * calls init(), which runs the shell's start, and destroy() when the page goes.
 */
package lannovo.shop;

import lannovo.client.toserver.architecture.MtEnvironment;
import lannovo.config.configclient.ClientFrameApplet;
import lannovo.config.configclient.LoadingFrameCreator;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class ShopApplet extends ClientFrameApplet
{
	public void init()
	{
		init(new LoadingFrameCreator(Shop.MAIN_TITLE, "Loading...", null));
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
