/*
 * Runs a client inside an applet. init prepares the management object and the customization,
 * creates the server environment and opens its sessions, opens the first screen in a non-filtered
 * mode and registers the applet with the screen pool. putInFrontOfScreen swaps screens into the
 * content pane one at a time and records the shown one in screenCurrent, which destroy and
 * exitScreen also use. A nesting counter shared by every setCursorWait caller chooses between the
 * wait and default cursors. Errors go to managementFatalException, and exitScreen closes the
 * sessions without ending the process.
 */
package lannovo.config.configclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JApplet;
import javax.swing.JFrame;

import lannovo.client.main.ClientFrame;
import lannovo.client.main.ClientToolkit;
import lannovo.client.main.ScreenPool;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.toserver.architecture.MtEnvironment;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * Subclasses supply the screens, the environment, the customization defaults and the title parts;
 * start-up and screen switching are shared here.
 */
public abstract class ClientFrameApplet
                extends JApplet
             implements ClientFrame
{
	//###################################################
	//#                un peu de design                 #
	//###################################################
	protected abstract String                  createScreens()            throws FatalException;
	/**
	 * Called once by init after customization; the result becomes env, whose sessions are opened
	 * before the first screen and closed by exitScreen.
	 */
	protected abstract MtEnvironment           createEnvironment()        throws FatalException;
	/**
	 * Runs after ManageImplClient has filled its defaults and before checkComplete, so it sees
	 * those defaults and must leave the customization complete.
	 */
	protected abstract void                    initialiseDefaultCustomization(DefaultCustomization dc)
			                                                              throws FatalException;
	public abstract String                     getMainTitle()            throws FatalException;
	public abstract String                     getSeparatorTitle()       throws FatalException;
	
	/**
	 * Separate window, used here only as the parent of the fatal-error dialog; this class never
	 * shows it.
	 */
	private JFrame mainFrame = new JFrame();

	public JFrame  toJFrame()     {     return mainFrame; }

	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   braintools de ClientFrame	                                           @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	public ScreenPool          getScreenPool()                     throws FatalException
	{
		return screenPool;
	} 

	/**
	 * Setting the counter to one and then releasing it restores the default cursor however many
	 * waits were pending. With no ManageImplClient yet, exitScreen(1) runs at once; otherwise the
	 * boolean that launchMsgBoxFatalError returns decides it.
	 */
	public void                managementFatalException(Throwable f)
	{
		waitCounter = 1;
		setCursorWait(false);

		f.printStackTrace();
		if
		(
				manageImplClient == null
			||
				manageImplClient.launchMsgBoxFatalError(toJFrame(),f)
		)
		{
			exitScreen(1);
		}
	}

	public void                signalClosing(MtScreen S)
	{
		exitScreen(0);
	}

	/**
	 * The pane is hidden while it is emptied, refilled and validated. The wait cursor is released
	 * in finally so the counter stays balanced if the swap throws, and in that case screenCurrent
	 * keeps the previous screen.
	 */
	public void                putInFrontOfScreen(MtScreen S)      throws FatalException
	{
		// Selecting the screen already shown does nothing, so the pane is not rebuilt.
		if (screenCurrent == S)   return;

		setCursorWait(true);
		try
		{
			Component C = S.toJComponent();
			getContentPane().setVisible(false);
			getContentPane().removeAll();
			C.setSize(getSize());
			// Index 0 with no constraint: BorderLayout puts the component in the centre.
			getContentPane().add(C,0);
			getContentPane().validate();
		}
		finally
		{
			setCursorWait(false);
		}
		getContentPane().setVisible(true);
		screenCurrent = S;
	}

	/**
	 * The applet ignores screen titles.
	 */
	public void                setScreenTitle(String sTitle)       throws FatalException
	{}

	/**
	 * Each true adds one and each false removes one, and the wait cursor stays while the count is
	 * above zero. Example: true, true, false leaves 1 (still waiting), and one more false reaches
	 * 0 and brings back the default cursor.
	 */
	public void                setCursorWait(boolean b)
	{
		if (b)     waitCounter++;
		else       waitCounter--;

		int iCurs;
		if (waitCounter>0)     iCurs = Cursor.WAIT_CURSOR;
		else                   iCurs = Cursor.DEFAULT_CURSOR;
		setCursor(Cursor.getPredefinedCursor(iCurs));
	}

	/**
	 * Centres horizontally and puts two fifths of the spare height above. Example: a 1280x1024
	 * screen and 800x600 give x = 480/2 = 240 and y = 424*2/5 = 169. A screen smaller than the
	 * window clamps that coordinate to 0.
	 */
	public Point               getPreferredLocation()
	{
		Dimension SSize = Toolkit.getDefaultToolkit().getScreenSize();
		int nMaxX = (SSize.width  - getPreferredSize().width)  / 2;
		int nMaxY = (SSize.height - getPreferredSize().height) * 2/5;
		if (nMaxX < 0)    nMaxX = 0;
		if (nMaxY < 0)    nMaxY = 0;

		return new Point(nMaxX, nMaxY);
	}
	
	public Dimension getPreferredSize()            { return new Dimension(800,600); }

	/**
	 * Clamps each dimension to the screen, so 1200x600 on a 1024x768 screen becomes 1024x600.
	 */
	public void setSize(int nX, int nY)   {
	    Dimension SSize = Toolkit.getDefaultToolkit().getScreenSize();
	    if (SSize.width < nX)   nX = SSize.width;
	    if (SSize.height < nY)  nY = SSize.height;
	    super.setSize(nX, nY);
	}
	
	public String              getApplicationId()
	{
		// Class.toString gives "class " followed by the qualified name, so dropping six characters
		// leaves the runtime subclass's name: "class a.b.Client" gives "a.b.Client".
		return getClass().toString().substring(6);
	}


	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   autres                                                                 @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	private boolean         screen1 = false;

	/**
	 * Number of setCursorWait(true) calls still waiting for their matching false.
	 */
	private int             waitCounter = 0;

	/**
	 * Stays null if init fails before createEnvironment, which is why exitScreen checks it.
	 */
	private MtEnvironment   env;

	protected ManageImplClient getManageImplClient()          throws FatalException
	{
		return manageImplClient;
	}

	/**
	 * Read from the process-wide default ClientToolkit, which init resets first.
	 */
	protected DefaultCustomization getDefaultCustomization()  throws FatalException
	{
		return ClientToolkit.getDefault().getDefaultCustomization();
	}
	

	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   the gui                                                                @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	private void              initComponents()
	{
		// Use BorderLayout so that each screen added by putInFrontOfScreen fills the centre.
		getContentPane().setLayout(new BorderLayout());
		setSize(getPreferredSize());
	}

	/**
	 * Forgets the shown screen and closes the sessions if an environment exists. Any failure is
	 * printed and swallowed, so this always returns normally.
	 */
	private void              exitScreen(int I_nValue)
	{
		screenCurrent = null;
		try 	{	 if (env != null) env.closeSessions();    }
		catch   (Throwable e)
		{
          e.printStackTrace();
		}
	}


	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   remplaçants de next                                                    @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	private ScreenPool     screenPool = new ScreenPool();
	/**
	 * Key returned by createScreens that names the first screen opened in the pool.
	 */
	private String         firstScreenKey;
	/**
	 * The screen in the content pane; null before the first one is shown and after exitScreen.
	 */
	private MtScreen         screenCurrent;
	private MtScreen         openedFirstScreen;
	/**
	 * Built in init; managementFatalException reads null as "no dialog possible".
	 */
	private ManageImplClient manageImplClient;
	

	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   diverses methodes d'accès aux paramètres de l'utilisateurs              @
//	@   que l'on a traduit dans un endroit precis.                             @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	/** fonction permettant de recuperer une parametre ClientToolkit il faut verifier
	*  que le parametre existe 
	*  @param sLabel nom du paramètre.
	*/
	private Object         getDefaultCustomization(String sLabel)   throws FatalException
	{
		// The lookup is keyed by the runtime class, so parameters are found under the concrete
		// subclass.
		return ClientToolkit.getDefault().getDefaultCustomization().getParameter(getClass(), sLabel);
	}

	
	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   la première classe montée par le client                                 @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	class CAOpenParameters implements MtOpenParameters
	{
		/**
		 * Describes the first screen as type 1 and non-filtered. It has no filter list or filter,
		 * and its over-filters are null. Every call that would change a filter throws
		 * FatalException.
		 */
		public int            getType()                            throws FatalException    {   return NONFILTERED;   }
		public boolean        isNonFiltered()                      throws FatalException    {   return true;   }
		public boolean        isFiltered()                         throws FatalException    {   return false;  }
		public MtFilterList      getFilteredFilterList()              throws FatalException
		{
			throw new FatalException(this, "Method disabled because type is 'NONFILTERED'");
		}
		public Filter         getFilteredFilter()                  throws FatalException
		{
			throw new FatalException(this, "Method disabled because type is 'NONFILTERED'");
		}
		public Filter         getNonFilteredOverFilter(MtSchemaForeignKey S)   throws FatalException
		{
			return null;
		}
		
		public Filter         getFilteredOverFilter(MtSchemaForeignKey pForeignKey) throws FatalException
		{
			return null;
		}
		
		public MtOpenParameters  setEmptyFilter()                     throws FatalException
		{
			throw new FatalException(this, "Method disabled because type is 'NONFILTERED'");
		}
		public MtOpenParameters  changeFilter(Filter F)                  throws FatalException
		{
			throw new FatalException(this, "Method disabled because type is 'NONFILTERED'");
		}
		public MtOpenParameters  filterWithOverFilter()                  throws FatalException   {   return this;   }
		public boolean        isFirstScreen()                      throws FatalException   {   return true;   }
		/**
		 * The first screen of the applet does not authorize coming back.
		 */
		public boolean        isComebackAuthorized()               throws FatalException   {   return false;  }
	}
	
	/**
	 * All set-up happens in init and all teardown in destroy.
	 */
	public  void start() {}
	public  void stop() {}
	/**
	 * With no screen shown, only the sessions are closed. Otherwise close() is called on the
	 * current screen until it returns false or screenCurrent becomes null.
	 */
	public  void destroy()
	{
		try 
		{	
			if (screenCurrent == null) exitScreen(0);
	
			else    for (;;)
			{
	            if (screenCurrent == null) break;
				if (!screenCurrent.close()) break;
			}
		}
		catch   (Throwable f)   {   managementFatalException(f);   return;   }
	}
	


	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   Démarage de l'application                                              @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	
	/** Initialisation de l'applet.
	*  cette classe contient les parties communes à tout les client melba
	*/
	
	public  void init(LoadingFrameCreator lfc)
	{
        // Resets the shared toolkit before anything reads it. A failure here happens before
        // ManageImplClient exists, so the fatal handler goes straight to exitScreen.
        try   {   ClientToolkit.cleanDefault();   }
		catch (Throwable f) {   managementFatalException(f);   return;   }
		
	/* Permière fenetre :  Cretaion de l'objet de gestion
	*/
    DefaultCustomization dc;
	try
	{
		// false: closing the loading window only disposes it and does not end the JVM.
		lfc.displayLoadingFrame(false);

		manageImplClient = new ManageImplClient();

		// The toolkits are prepared with this frame before the customization is read from them.
		manageImplClient.prepareToolkits(this);
	
		dc = getDefaultCustomization();
		// The order matters: first the ManageImplClient defaults, then the subclass values, then
		// checkComplete on the whole set before the end-of-customization dialog.
		manageImplClient.prepareDefaultCustomization(dc);
		initialiseDefaultCustomization(dc);
		dc.checkComplete();
		
		manageImplClient.endOfCustomizationDialogBox(dc);
			
		initComponents();
	}
	catch (Throwable f)    {   managementFatalException(f);   return;   }
	
	String sCnxErrMsg;
	
	
	try
	{
		// Fetched before the sessions open, so the message is ready for the connection-failure
		// catch below.
		sCnxErrMsg = dc.getLabel(manageImplClient.getClass(), "MSG_CONNECTION_ERROR");
		
		env = createEnvironment();
		// A customizable environment is told that customization has ended before its sessions
		// open.
		if (env instanceof MtCustomizable)   ((MtCustomizable) env).endOfCustomization();
		firstScreenKey = createScreens();
	
		
		
		try
		{
			// A connection failure is handled here rather than by the outer catch. It is printed
			// and shown over the loading window with the prefetched message, and exitScreen(1)
			// then closes the sessions.
			env.openSessions();
		}
		catch (FatalException f)
		{
			f.printStackTrace();
			manageImplClient.msgBoxConnectionFailed(lfc.getCurrentJFrame(), f, sCnxErrMsg);
			exitScreen(1);
			return;
		}

		
	    // The loading window closes only after the first screen has opened, with the non-filtered
	    // parameters.
	    openedFirstScreen = getScreenPool().openScreenInstance(
	    		firstScreenKey, this, new CAOpenParameters());
		lfc.closeLoadingFrame ();

		// The pool receives its client frame only after the first screen is open.
		getScreenPool().
	    		setClientFrame(this);  
 	}
	catch (Throwable f)
	{
		managementFatalException(f);
		return;
	}

	}
}
