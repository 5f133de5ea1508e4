/*
 * Lets a control be told to refresh, with the MtSourceRefresh that triggered it passed in as
 * master.
 */
package lannovo.client.query.search;

import lannovo.util.FatalException;

public interface MtRefreshable
{
	// provoque un rafraichissement
	// suite a une intervention de l'utilisateur
	// ou suite a la modification d'autres controles en relation
	public void signalRefresh(MtSourceRefresh master) throws FatalException;
}
