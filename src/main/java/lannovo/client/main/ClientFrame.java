/*
 * Contract for the client's main window; ClientToolkit forwards wait-cursor, screen-title,
 * bring-to-front, fatal-error and screen-pool requests to it.
 */
package lannovo.client.main;

import javax.swing.JFrame;

import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.util.FatalException;

public interface ClientFrame extends MtScreenParent {
	
	public void setCursorWait(boolean state);

	public void setScreenTitle(String title) throws FatalException;

	/**
	 * ClientToolkit.createDialog uses this frame as the owner of every dialog it builds.
	 */
	public JFrame toJFrame();

	public void putInFrontOfScreen(MtScreen screen) throws FatalException;

	public void managementFatalException(Throwable throwable);

	public ScreenPool getScreenPool() throws FatalException;

}
