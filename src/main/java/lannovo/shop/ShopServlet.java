/*
 * The shop's server as a servlet: the same analyser, query converter and database as
 * ShopNoServer, logging through ServletLog. The shell calls initServerLanguageDefinitions from its
 * constructor, before this class's own fields are set, so they keep no state here.
 */
package lannovo.shop;

import lannovo.config.configclientservlet.server.MelbaServlet;
import lannovo.config.configclientservlet.server.ServletLog;
import lannovo.server.PacketFromClientAnalyser;
import lannovo.server.ServerLog;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class ShopServlet extends MelbaServlet
{
	public ShopServlet() throws FatalException
	{
		super();
	}

	/**
	 * ServletLog names the servlet by the URL it is given less its first six characters, "/Shop" here.
	 */
	protected ServerLog createServerLog() throws FatalException
	{
		return new ServletLog(getServletContext(), "http://" + getServletName(), null, null, ShopSettings.get(ShopSettings.LOG));
	}

	protected DbmsQueryConverter createDbmsQueryConverter() throws FatalException
	{
		return ShopAnalyser.createQueryConverter();
	}

	public PacketFromClientAnalyser createPacketFromClientAnalyser(ServerLog log, DbmsQueryConverter dbmsQueryConverter)
		throws FatalException
	{
		return new ShopAnalyser(log, dbmsQueryConverter, getDefaultCustomization());
	}

	protected void initServerLanguageDefinitions(DefaultCustomization customization) throws FatalException
	{
		ShopAnalyser.initServerLanguageDefinitions(customization);
	}
}
