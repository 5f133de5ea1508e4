package lannovo.config.configclientonly;

import lannovo.implclient.toserver.communication.HoHeDuServer;
import lannovo.melbapacket.MpPacketFromClient;
import lannovo.melbapacket.MpPacketFromServer;
import lannovo.server.LockSupervisor;
import lannovo.server.PacketFromClientAnalyser;
import lannovo.server.ServerLog;
import lannovo.server.SessionSupervisor;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 *  Class HoHeNoServer allows direct call to the server from a client
 *  application, without TCP/IP... It avoids necessity to create on
 *  the same machine both the client and server parts (or simulate it).
 *
 */

public abstract class HoHeNoServer implements HoHeDuServer
{

	/**
	 *  Class constructor. Correctly initialize objects.
	 */


	public HoHeNoServer() throws FatalException
	{
		// Initializing concrete languages definitions...
		// ==============================================

		initServerLanguageDefinitions(customization); // customization contains
		// default value set

		log = createServerLog();

		// Initializing server parts...
		// ==============================

		sessionSupervisor = new SessionSupervisor();

		lockSupervisor = new LockSupervisor();

		uniqueAnalyser = createPacketFromClientAnalyser(log, createDbmsQueryConverter());

		uniqueAnalyser.init(sessionSupervisor, lockSupervisor);
	}


	/**
	 * Hands the packetToServer directly to the server analyser and returns
	 * its answer.
	 *
	 * Method inherited from the 'lannovo.implclient.toserver.communication.HoHeDuServer' interface.
	 *
	 * @param packetToServer packet to send.
	 *
	 * @return the answer of the server
	 *
	 * @exception FatalException analysis error.
	 */


	public final MpPacketFromServer sendAndReceive(MpPacketFromClient packetToServer) throws FatalException
	{
		return uniqueAnalyser.analyse(packetToServer);
	}


	/**
	 *   Closes all the application. Normally that method is called when
	 * the corresponding client application can no longer operate,
	 * that happen when administrator tries to close the server,
	 * but also when a fatal error is diagnosticated.
	 */


	public final void closeAll() throws FatalException
	{
		uniqueAnalyser.close();

		lockSupervisor.closeAll(log);
		// Close all current locks.

		sessionSupervisor.forgetAllUnlock();
		// Forget all open Cursor in the sessions not yet close.

		sessionSupervisor.closeAll(log);
		// Close all the current sessions not yet close.

		lockSupervisor.cleanEmptyRowLock();
		// Clears out empty RowLock objects in LockSupervisor
	}

	/**
	 * Return server Log
	 */

	protected ServerLog getServerLog() throws FatalException
	{
		return log;
	}

	protected DefaultCustomization getDefaultCustomization() throws FatalException
	{
		return customization;
	}

	/**
	 * Create server Log.
	 */

	protected abstract ServerLog createServerLog() throws FatalException;

	/**
	 * Create server DbmsQueryConverter.
	 */

	protected abstract DbmsQueryConverter createDbmsQueryConverter() throws FatalException;

	/**
	 * Create specific PacketFromClientAnalyser.
	 */

	public abstract PacketFromClientAnalyser createPacketFromClientAnalyser(ServerLog log, DbmsQueryConverter dbmsQueryConverter) throws FatalException;

	/**
	 * Initialize specific server language definitions. No default value can be
	 * taken in account for the oblivious client language.
	 */

	protected abstract void initServerLanguageDefinitions(DefaultCustomization customization) throws FatalException;

	private PacketFromClientAnalyser uniqueAnalyser;
	private SessionSupervisor sessionSupervisor;
	private LockSupervisor lockSupervisor;
	private ServerLog log;
	private DefaultCustomization customization = new DefaultCustomization();
}
