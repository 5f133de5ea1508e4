/*
 * Child window handed out by MtDependentFrameProvider; it is positioned either by a Point or by
 * separate x and y coordinates, then launched as modal or not.
 */
package lannovo.client.screen;

import java.awt.Point;

import lannovo.util.FatalException;

public interface MtDependentFrame
{
	// positionnement
	public void setLocation(Point point) throws FatalException;
	public void setLocation(int x, int y) throws FatalException;

	// lancement
	// si le parametre vaut true, alors le lancement est modal
	public void launch(boolean modal) throws FatalException;
}
