/*
 * The shop's server in the client's own process. The shell calls these methods from its
 * constructor, before this class's own fields are set, so they keep no state here.
 */
package lannovo.shop;

import lannovo.config.configclientonly.COLog;
import lannovo.config.configclientonly.HoHeNoServer;
import lannovo.server.PacketFromClientAnalyser;
import lannovo.server.ServerLog;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class ShopNoServer extends HoHeNoServer
{
	public ShopNoServer() throws FatalException
	{
		super();
	}

	protected ServerLog createServerLog() throws FatalException
	{
		return new COLog("Shop", null, null, ShopSettings.get(ShopSettings.LOG));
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
