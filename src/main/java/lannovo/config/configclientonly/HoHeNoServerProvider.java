package lannovo.config.configclientonly;

import lannovo.implclient.toserver.communication.HoHeDuServer;
import lannovo.implclient.toserver.communication.HoHeDuServerProvider;
import lannovo.util.FatalException;

/**
 * The HoHeNoServerProvider supplies HoHeDuServers.
 *
 */

/*
USAGES
    new HoHeNoServerProvider(new AnyHoHeNoServer(...));
OU  new HoHeNoServerProvider(new AnySubclassOfHoHeNoServer(...));
*/

public class HoHeNoServerProvider implements HoHeDuServerProvider
{

	/**
	 * Class constructor.
	 *
	 * @param uniqueInstance The sole HoHeNoServer instance.
	 */

	public HoHeNoServerProvider(HoHeNoServer uniqueInstance) throws FatalException
	{
		this.uniqueInstance = uniqueInstance;
	}

	/**
	 * Returns the HoHeDuServer instance (that is the sole object of this
	 * provider: the one given in the provider's constructor).
	 */

	public HoHeDuServer getNewHoHeDuServer() throws FatalException
	{
		return uniqueInstance;
	}

	private HoHeNoServer uniqueInstance;
}
