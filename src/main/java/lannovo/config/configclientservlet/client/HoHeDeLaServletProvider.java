package lannovo.config.configclientservlet.client;

import lannovo.implclient.toserver.communication.HoHeDuServer;
import lannovo.implclient.toserver.communication.HoHeDuServerProvider;
import lannovo.util.FatalException;

/**
 * The HoHeDeLaServletProvider provides HoHeDeLaServlets.
 *
 */

/*
USAGES
    new HoHeDeLaServletProvider(dataBaseURL);
*/

public class HoHeDeLaServletProvider implements HoHeDuServerProvider
{

	/**
	 * Class constructor.
	 *
	 * @param strUrlServlet The URL address of the servlet.
	 */

	public HoHeDeLaServletProvider(String strUrlServlet) throws FatalException
	{
		if(strUrlServlet == null)
		{
			throw new FatalException(this, "L'Url de la servlet est ind\u00e9finie !!!\n\nsyntaxe de la ligne de commande de l'application :\n    java <nom-de-l-application> <url-de-la-servlet>");
		}

		this.strUrlServlet = strUrlServlet;
	}

	/**
	 * Returns a new HoHeDeLaServlet.
	 */

	public HoHeDuServer getNewHoHeDuServer() throws FatalException
	{
		return new HoHeDeLaServlet(strUrlServlet);
	}

	private String strUrlServlet;
}
