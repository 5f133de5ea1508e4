/*
 * Process-wide access point for the client tier: one static instance holds the main window, the
 * dependent-frame provider and the client customization store. Most methods just forward to the
 * main window. setClientFrame must therefore be called before them, and setDependentFrameProvider
 * before createDependentFrame, or those calls fail with a NullPointerException.
 */
package lannovo.client.main;

import javax.swing.JComponent;
import javax.swing.JDialog;

import lannovo.client.screen.MtDependentFrame;
import lannovo.client.screen.MtDependentFrameProvider;
import lannovo.client.screen.MtScreen;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * ClientToolkit must be reachable statically from every objects,
 * because every objects of client tier must have the functions to dialog with this toolkit.
 */
public class ClientToolkit {

	/**
	 * Created when the class loads; cleanDefault swaps in a fresh instance, but callers that kept
	 * a reference still use the old one.
	 */
	private static ClientToolkit defaultClientToolkit = new ClientToolkit();
	/**
	 * Because this is a ClientDefaultCustomization, any MtCustomizable value set through it has
	 * endOfCustomization called first.
	 */
	private DefaultCustomization paramDefault = new ClientDefaultCustomization();

	private ClientFrame mainCadre;
	private MtDependentFrameProvider dFrameProvider;



	/**
	 * Recupere l'instance unique de la classe  ClientToolkit.
	 * @return l'instance unique de la classe  ClientToolkit.
	 */
	public static ClientToolkit getDefault() throws FatalException {
		return defaultClientToolkit;
	}

	/**
	 * Reinitialise l'instance unique de la classe ClientToolkit.
	 */
	public static void cleanDefault() throws FatalException {
		// The new instance has no main window, no provider and a fresh customization store, so
		// both setters must be called again.
		defaultClientToolkit = new ClientToolkit();
	}



	public ScreenPool getScreenPool() throws FatalException {
		return mainCadre.getScreenPool();
	}
	
	public DefaultCustomization getDefaultCustomization() {
		return paramDefault;
	}

	public ClientFrame getClientFrame() {
		return mainCadre;
	}

	/**
	 * Renvoie un JDialog, modal ou non, attache a la fenetre principale.
	 */
	public JDialog createDialog(boolean isModal) {
		return new JDialog(mainCadre.toJFrame(),isModal);
	}


	/**
	 * methode qui fournit une facon de comparer 2 Strings, en provenance de la BDD,
	 * sans tenir compte des espaces en debut et fin de chaine ni de la casse.
	 */
	public int sqlCompare(String str1, String str2) {
		// Neither argument may be null. Example: " Abc " and "aBC" trim to "Abc" and "aBC" and
		// compare as 0.
		str1 = str1.trim();
		str2 = str2.trim();

		return str1.compareToIgnoreCase(str2);
	}

	
	
	/**
	 * Send a putInFrontOfScreen event to the parent frame
	 */
	public void putInFrontOfScreen(MtScreen screen) throws FatalException {
		getClientFrame().putInFrontOfScreen(screen);
	}

	/**
	 * delegue a la fenetre principale.
	 */
	public void managementFatalException(Throwable throwable) {
		getClientFrame().managementFatalException(throwable);
	}

	/**
	 * delegue a la fenetre principale.
	 */
	public void setCursorWait(boolean isWaitState) {
		getClientFrame().setCursorWait(isWaitState);
	}

	public MtDependentFrame createDependentFrame(String frameTitle, JComponent jComponent)  throws FatalException  {
		return dFrameProvider.createDependentFrame(frameTitle, jComponent);
	}
	
	/**
	 * The screen argument is not used; the title always goes to the main window.
	 */
	public void setScreenTitle(MtScreen screen, String title)  throws FatalException  {
		getClientFrame().setScreenTitle(title);
	}
	
	
	public void setClientFrame(ClientFrame mainCadre1) {
		mainCadre = mainCadre1;
	}

	public void setDependentFrameProvider(MtDependentFrameProvider provider) {
		this.dFrameProvider = provider;		
	}

}
