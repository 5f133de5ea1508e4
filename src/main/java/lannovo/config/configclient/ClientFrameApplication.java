/*
 * Runs a client as its own top-level window. The constructor prepares the management object and
 * the customization, creates the environment and opens its sessions, opens the first screen in a
 * non-filtered mode, then places and shows the frame. putInFrontOfScreen swaps screens into the
 * content pane and tracks the shown one in screenCurrent, which the close and resize listeners
 * also read. A nesting counter chooses between the wait and default cursors. Every way out goes
 * through exitScreen, which closes the sessions and ends the JVM with a status code.
 */
package lannovo.config.configclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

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
 * start-up, screen switching and shutdown are shared here.
 */
public abstract class ClientFrameApplication
                extends JFrame
                // Client extending JFrame
             implements ClientFrame
{
	//###################################################
	//#                un peu de design                 #
	//###################################################
	protected abstract String                  createScreens()            throws FatalException;
	/**
	 * Called once by the constructor after customization; its sessions are opened before the first
	 * screen and closed by exitScreen.
	 */
	protected abstract MtEnvironment           createEnvironment()        throws FatalException;
	protected abstract void                    initialiseDefaultCustomization(DefaultCustomization dc)
			                                                              throws FatalException;
	public abstract String                     getMainTitle()            throws FatalException;
	public abstract String                     getSeparatorTitle()       throws FatalException;
	

	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   braintools de ClientFrame	                                           @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	public JFrame              toJFrame()                          { return this; }
	public ScreenPool          getScreenPool()                     throws FatalException
	{
		return screenPool;
	} 

	/**
	 * Forcing the counter to one before releasing it brings back the default cursor. With no
	 * ManageImplClient yet, or when launchMsgBoxFatalError returns true, exitScreen(1) ends the
	 * JVM.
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
				manageImplClient.launchMsgBoxFatalError(this,f)
		)
		{
			exitScreen(1);
		}
	}

	/**
	 * A closing screen ends the whole application with status 0.
	 */
	public void                signalClosing(MtScreen S)
	{
		exitScreen(0);
	}

	/**
	 * The pane is hidden during the swap. The wait cursor is released in finally so the counter
	 * stays balanced, and screenCurrent changes only if the swap did not throw.
	 */
	public void                putInFrontOfScreen(MtScreen S)      throws FatalException
	{
		if (screenCurrent == S)   return;

		setCursorWait(true);
		try
		{
			Component C = S.toJComponent();
			getContentPane().setVisible(false);
			getContentPane().removeAll();
			// Sized by hand here; after that, the resize listener keeps the screen matched to the
			// frame.
			C.setSize(getSize());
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
	 * A null separator turns off per-screen titles, and the constructor then sets the main title
	 * once. Example: main "Main", separator " - " and screen "Orders" give "Main - Orders", while
	 * a null or empty screen title gives "Main".
	 */
	public void                setScreenTitle(String S)            throws FatalException
	{
		if (getSeparatorTitle() == null)   return;
		if (S == null || S.equals(""))     setTitle(getMainTitle());
		else                               setTitle(getMainTitle() + getSeparatorTitle() + S);
	}

	/**
	 * Nested requests are counted: true, true, false keeps the wait cursor, and a second false
	 * brings the count to 0 and the default cursor back.
	 */
	public void                setCursorWait(boolean b)
	{
		if (b)     waitCounter ++;
		else       waitCounter --;

		int iCurs;
		if (waitCounter>0)     iCurs = Cursor.WAIT_CURSOR;
		else                   iCurs = Cursor.DEFAULT_CURSOR;
		setCursor(Cursor.getPredefinedCursor(iCurs));
	}

	/**
	 * Puts a quarter of the spare width and height before the window. Example: a 1280x1024 screen
	 * and 800x600 give (120, 106); a negative spare clamps to 0.
	 */
	public Point               getPreferredLocation()
	{
		Dimension SSize = Toolkit.getDefaultToolkit().getScreenSize();
		int nMaxX = (SSize.width  - getPreferredSize().width)  / 4;
		int nMaxY = (SSize.height - getPreferredSize().height) / 4;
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
		// Drops the six-character "class " prefix, leaving the qualified name of the runtime
		// subclass.
		return getClass().toString().substring(6);
	}


	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   autres                                                                 @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	private int             waitCounter = 0;

	/**
	 * Null until createEnvironment runs, so exitScreen checks it when start-up fails early.
	 */
	private MtEnvironment   env;

	protected ManageImplClient getManageImplClient()          throws FatalException
	{
		return manageImplClient;
	}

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
		getContentPane().setLayout(new BorderLayout());
	    // The close button does nothing by itself. Closing goes through the listener below, which
	    // lets the current screen refuse.
	    setDefaultCloseOperation(WindowConstants. DO_NOTHING_ON_CLOSE);
	    addWindowListener (new WindowAdapter(){
	    	// With no screen shown, the application exits with status 0. Otherwise close() is
	    	// called on the current screen until it returns false.
	    	public void windowClosing(WindowEvent event)
	        {
	    		try
	    		{
	                if (screenCurrent == null) exitScreen(0);
	
	    			else  for (;;)
	    			{
	    				if (!screenCurrent.close()) break;
	    			}
	    		}
	    		catch   (Throwable f)   {   managementFatalException(f);   return;   }
	        }
	    });
	    /**
	     * ajout d'un listenner pour gerer l'aggrandissement de la fenetre.
	     */
	    addComponentListener(new ComponentAdapter() 
	    {
	    	// Nothing happens before the first screen exists. After that, every resize sets the
	    	// current screen to the frame size and relays out the pane.
	    	public void componentResized(ComponentEvent evt)
	    	{
	    		if (screenCurrent == null) return;
	
				try 
				{
  	    		screenCurrent.toJComponent().setSize(getSize());
					getContentPane().validate();
				}
				catch (Throwable f)   {   managementFatalException(f);   return;   }
	        }
	    });
	    
		setSize(getPreferredSize());
	}

	/**
	 * Status codes: 0 for a normal close, 1 for fatal or connection errors, 2 when closing the
	 * sessions throws. Both paths end in System.exit, so callers do not continue.
	 */
	final void                 exitScreen(int I)
	{
		screenCurrent = null;
		try 	{	 if (env != null) env.closeSessions();    }
		catch   (Throwable e)
		{
          e.printStackTrace();
          System.exit(2);
          return;
		}
		
    	System.exit(I);
	}


	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   remplaçants de next                                                    @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	private ScreenPool     screenPool = new ScreenPool();
	private String         firstScreenKey;
	/**
	 * Read by both listeners; null before the first screen and after exitScreen.
	 */
	MtScreen         screenCurrent;
	private MtScreen         openedFirstScreen;
	/**
	 * Null until the constructor builds it; managementFatalException then skips the dialog and
	 * exits.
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
		 * Type 1 and non-filtered: the filter accessors and filter changes throw, the over-filters
		 * are null, and filterWithOverFilter returns this same object.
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
		 * The first screen of the application authorizes coming back.
		 */
		public boolean        isComebackAuthorized()               throws FatalException   {   return true;  }
	}
	
	

	
//	############################################################################
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	@   Démarage de l'application                                              @
//	#@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@#
//	############################################################################

	
	/** Constructeur de la classe parent.
	*  cette classe contient les parties communes à tout les client melba
	*/
	public ClientFrameApplication(LoadingFrameCreator lfc)
	{
		super();
		
	/* Permière fenetre :  Cretaion de l'objet de gestion
	*/
    DefaultCustomization dc;
	try
	{
		// true: closing the loading window ends the JVM, which abandons start-up.
		lfc.displayLoadingFrame(true);

		manageImplClient = new ManageImplClient();

		manageImplClient.prepareToolkits(this);
	
		dc = getDefaultCustomization();
		// First the ManageImplClient defaults, then the subclass values, then checkComplete on the
		// whole set before the end-of-customization dialog.
		manageImplClient.prepareDefaultCustomization(dc);
		initialiseDefaultCustomization(dc);
		dc.checkComplete();
		
		manageImplClient.endOfCustomizationDialogBox(dc);
			
		// The listeners, layout and size are installed only after customization succeeds.
		initComponents();
	}
	catch (Throwable f)
	{
		managementFatalException(f);
		return;
	}
	
	String sCnxErrMsg;
	try
	{
		// Fetched before the sessions open, so the message is ready if the connection fails.
		sCnxErrMsg = dc.getLabel(manageImplClient.getClass(), "MSG_CONNECTION_ERROR");
		
		env = createEnvironment();
		// A customizable environment is told that customization has ended before its sessions
		// open.
		if (env instanceof MtCustomizable)   ((MtCustomizable) env).endOfCustomization();
		firstScreenKey = createScreens();
	
		
		try
		{
			// A connection failure is printed and shown over the loading window, then
			// exitScreen(1) ends the JVM.
			env.openSessions();
		}
		catch (FatalException f)
		{
			f.printStackTrace();
			manageImplClient.msgBoxConnectionFailed(lfc.getCurrentJFrame(), f, sCnxErrMsg);
			exitScreen(1);
		}

	    openedFirstScreen = getScreenPool().openScreenInstance(
	    		firstScreenKey, this, new CAOpenParameters());
		// The loading window closes only after the first screen has opened.
		lfc.closeLoadingFrame ();

		// Without a separator, setScreenTitle does nothing, so the main title is set here once.
		if (getSeparatorTitle() == null)   setTitle(getMainTitle());
		
	    getScreenPool().
	    		setClientFrame(this);  
 	}
	catch (Throwable f)
	{
		managementFatalException(f);
		return;
	}

	// Placement and display are reached only when both start-up stages succeeded; each failure
	// returns earlier.
	setLocation(getPreferredLocation());
	show();
	}
}
