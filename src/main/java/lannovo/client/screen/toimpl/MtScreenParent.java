/*
 * Receives notice from a child MtScreen when that screen closes; unlike most calls here,
 * signalClosing declares no FatalException.
 */
package lannovo.client.screen.toimpl;

import lannovo.client.screen.MtScreen;

public interface MtScreenParent
{
	// signale la fermeture de l'ecran
	public void signalClosing(MtScreen ecran);
}
