/*
 * Registers MtRefreshable controls, whose signalRefresh later receives an MtSourceRefresh as
 * master.
 */
package lannovo.client.query.search;

import lannovo.util.FatalException;

public interface MtSourceRefresh
{
	// ajout du controle en relation dont on doit tenir compte
	public void addRefreshable(MtRefreshable s) throws FatalException;
}
