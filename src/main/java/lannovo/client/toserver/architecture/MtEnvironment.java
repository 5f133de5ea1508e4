/*
 * Opens and closes the server sessions of the client environment as one pair of calls.
 */
package lannovo.client.toserver.architecture;

import lannovo.util.FatalException;

public interface MtEnvironment
{
	// ouverture des sessions
	public void openSessions() throws FatalException;

	// fermeture des sessions
	public void closeSessions() throws FatalException;
}
