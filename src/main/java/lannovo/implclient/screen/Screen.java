/*
 * Builds a Swing screen from forms held in a FormContainer, placed on a null-layout work panel
 * inside a scroll pane, with optional come-back, second-screen and previous/next buttons. The
 * lifecycle runs in a fixed order. customize() calls init, which reads per-class defaults from the
 * shared static ScreenToolkit and creates the container. It then calls the subclass's
 * addCustomization to register forms, and endOfCustomization to freeze the setup and build the
 * buttons. open then lays out and shows the screen, and close lets the forms veto before it
 * notifies the parent and the pool. The flags isOpened, isDisplayed, isCEnabled and isDeletedState
 * guard each transition. The previous/next buttons step the forms through a MtFilterList. A
 * sub-screen opened by the second button hands its filter back through signalClosing.
 */
package lannovo.implclient.screen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RectangularShape;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lannovo.client.screen.MtScreen;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.screen.internal.IdentityProvider;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.util.HollowContainer;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.MtFilterList;
import lannovo.implclient.screen.form.CardForm;
import lannovo.implclient.screen.form.Form;
import lannovo.implclient.screen.form.FormContainer;
import lannovo.implclient.screen.form.FormParent;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * Hérite de JPanel par composition.
 */
public abstract class Screen implements MtScreen, FormParent {

  /**
   * Becomes true once two non-unique card main forms have been added; after that mainForm stays
   * null and later card forms are no longer taken as the main form.
   */
  private boolean hasManyMainForm = false;

  /**
   * Constructor method.
   */
  public Screen(String title) 
    throws FatalException 
  {
    // The title is only stored here; the toolkit shows it on the first refresh after each display.
    setTitle(title);
  }

  /**
   * createInstance builds new screens through getClass().newInstance(), so subclasses need this
   * accessible no-argument constructor.
   */
  public Screen() 
  {
  }
  
  public void setBackgroundColor(Color backgrndcolor) 
    throws FatalException
  {
    // panelWork is created at field initialisation, so this works during init, before the form
    // container exists.
    getWorkPanel().setBackground(backgrndcolor);
  }

  protected static void setBarreEtat(String etat) {
    /* empty */
  }

  private String title;

  public void setTitle(String title) 
  {
    this.title = title;
  }
  
  public void setComebackAllowed(boolean bComebackAllowed) 
    throws FatalException
  {
    // Read only in initComposants, so it must be set before endOfCustomization (typically in
    // addCustomization) to decide whether the come-back button exists.
    this.bComebackAllowed = bComebackAllowed;
  }

  public void setModeButtonsPassage(boolean bModeButtonsPassage) 
  {
    // Read at every open and layout, not at customization; when false the previous/next buttons
    // are built but never added to the panel.
    this.bModeButtonsPassage = bModeButtonsPassage;
  }
  
  public final void setModeReadOnly(boolean bReadOnly) 
    throws FatalException
  {
    // init sets this from the READONLY default and a subclass may override it in addCustomization;
    // endOfCustomization pushes it to the forms only when true, and later changes are not
    // propagated.
    this.bReadOnly = bReadOnly;
  }

  public boolean isModeButtonsPassage()
    throws FatalException
  {
    return bModeButtonsPassage;
  }
  
  public CardForm getMainCardForm()
    throws FatalException
  {
    // The main form is only settled once every form has been added, hence the customization check
    // before it is returned.
    checkFixed();
    if (mainForm == null) {
      // Null when no card form was registered as main form, or when several non-unique ones reset
      // it.
      throw new FatalException(this, "mainForm is null");
    }
    return mainForm;
  }

  public IdentityProvider getMainIdentityProvider()
    throws FatalException
  {
    checkFixed();
    if (mainIdentityProvider == null) {
      throw new FatalException(this, "mainIdentityProvider is null");
    }
    return mainIdentityProvider;
  }

  public boolean isExistsMainIdentityProvider()
    throws FatalException
  {
    // Unlike the getters above, this has no customization check and may be called at any time.
    return mainIdentityProvider != null;
  }

  public boolean isExistsMainCardForm()
    throws FatalException
  {
    return mainForm != null;
  }

  public boolean isReadOnly()
    throws FatalException
  {
    return bReadOnly;
  }

  public boolean isOkForOpenInsert() 
    throws FatalException
  {
    // Insertion is considered possible only when a single main card form has been retained.
    return mainForm != null;
  }



  /**
   * Must be called before endOfCustomization: initComposants creates the second-screen button only
   * when this key is non-null. Clearing screen2Current means a sub-screen opened earlier is no
   * longer matched in signalClosing.
   */
  public void setScreen2(String prog, String label) {
    screen2Key     = prog;
    screen2Current = null;
    labelBtnscreen2 = label;
  }

  /**
   * Cree une nouvelle instance de la meme classe d'ecran.
   */
  public MtScreen createInstance()
    throws FatalException
  {
    try {
      // The new instance is not customized; the caller still has to run customize() on it.
      return (Screen)getClass().newInstance();
    } catch (Exception ex) {
      throw new FatalException(this, "Cannot clone a screen !!!", ex);
    }
  }

  /**
   * Called by customize() after init, so the form container already exists and addForm can be used
   * here.
   */
  public abstract void addCustomization()
    throws FatalException;


  //----------------------------------------------
  // Reference vers les objet qui concoure a la mise en place de l'ecran
  //----------------------------------------------
  private FormContainer lesForms;

  //----------------------------------------------
  // definition du comportement du composant
  //----------------------------------------------
  private boolean bModeButtonsPassage = true;

  
  /**
   * Set at the start of endOfCustomization and returned by isCustomized.
   */
  private boolean isFixed         = false;
  private boolean isOpened        = false;
  private boolean isDisplayed     = false;
  private boolean isCEnabled      = true;
  private boolean isDeletedState  = false;
  private boolean bReadOnly;
  private boolean bComebackAllowed = true;


  /**
   * Holds the parameters actually used by doOpen (possibly with the filter emptied); the
   * second-screen button derives the sub-screen's parameters from it.
   */
  private MtOpenParameters currentOpenParameter;

  //---------------------------------------------------------
  // Formulaires accessibles
  // --------------------------------------------------------
  /**
   * Ajoute le subform au MjScreen qui contiendra ses composants graphiques.
   */
  public void addForm(Form form) 
    throws FatalException 
  {
    // lesForms is created in init, so forms can only be added once customize() has started. The
    // rest of the method decides which added form becomes mainForm and mainIdentityProvider.
    lesForms.addForm(form);
    if (form.containsMainForm()) {
      Form uniqueMainForm = form.getMainForm();
      
      // With an identity provider already known, a non-unique main form is registered in the
      // container but takes no main role.
      if (mainIdentityProvider != null && !uniqueMainForm.isUniqueMainForm()) {
        return;
      } else {
        if (mainIdentityProvider == null && mainForm == null) {
          //on peut avec un formulaire multimainform
        } else {
          // Rejects a second unique form, and a unique form arriving when an identity provider
          // exists without a card main form. Example: a non-unique card form A, then a non-unique
          // card form B: A passes the first branch, and B passes here because A exists and is not
          // unique.
          if (mainForm == null || (mainForm.isUniqueMainForm() && uniqueMainForm.isUniqueMainForm()))
            throw new FatalException(this, "Cannot add several UniqueMainForm in a screen");
        }
      }
      
      if (!hasManyMainForm && uniqueMainForm instanceof CardForm) {
        // Continuing the example: A becomes mainForm, then B finds both non-unique, so mainForm is
        // cleared and hasManyMainForm blocks any later card form.
        if (mainForm == null || mainForm.isUniqueMainForm() || uniqueMainForm.isUniqueMainForm()) {
          mainForm = (CardForm)uniqueMainForm;
        } else {
          mainForm = null;
          hasManyMainForm = true;
        }
      }
      // The latest IdentityProvider main form replaces any earlier one.
      if (uniqueMainForm instanceof IdentityProvider) {
        mainIdentityProvider = (IdentityProvider)uniqueMainForm;
      }
    }
  } 

  /**
   * Ajoute le subform au MjScreen pour toujours l'activer.
   */
  public void addFormAlwaysEnabled(Form sousForm) 
    throws FatalException 
  {
    // No main-form bookkeeping is done for forms registered this way.
    lesForms.addFormAlwaysEnabled(sousForm);
  }

  
  private MtScreenParent parent;

  /**
   * Positionne l'instance representant l'ecran parent.
   */
  public void setScreenParent(MtScreenParent parent) 
  {
    // open sets this before opening; close reports to it through signalClosing.
    this.parent = parent;
  }

  protected MtScreenParent getScreenParent() 
  {
    return parent;
  }

  //------------------------------------------------------
  // Listes de Forms accessibles
  //------------------------------------------------------
  private CardForm mainForm;
  private IdentityProvider mainIdentityProvider;

  //------------------------------------
  // Parametres internes
  //------------------------------------

  /**
   * Liste de travail parcourue par les boutons suivant/precedent
   */
  private MtFilterList filterSet;

  /**
   * Recupere l'instance utilise pour le menu avarancer-reculer
   */
  protected MtFilterList getFilterList() 
  {
    // Set by doOpen from filtered open parameters, or directly through setFilterList; null until
    // then.
    return filterSet;
  }
  
  public void setFilterList(MtFilterList filterSet) 
    throws FatalException
  {
    this.filterSet = filterSet;
  }


  
  //------------------------------------
  // Boutons d'action
  //------------------------------------
    private String screen2Key;
    private MtScreen screen2Current;

    private JButton btnscreen2;
    private Rectangle boundsBtnscreen2;
    private String labelBtnscreen2;
  
    private Rectangle boundsBtnCardFormSuiv;
    private Rectangle boundsBtnCardFormPreced;
    
    private JButton btnSuivant, btnPrevious;
   
  //-----------------------------------------------------
  //-----------------------------------------------------
  /**
   * Syntaxe de reference pour le mode lecture seule.
   */
  public final static String READONLY = "READONLY";

  /**
   * Syntaxe de reference pour le dialogue "opere passe le premier".
   */
  public final static String DIALOG_PREVIOUS_BUT_FIRST_SCREEN = "DIALOG_PREVIOUS_BUT_FIRST_SCREEN";
  /**
   * Syntaxe de reference pour le dialogue "opere passe le dernier".
   */
  public final static String DIALOG_NEXT_BUT_LAST_SCREEN = "DIALOG_NEXT_BUT_LAST_SCREEN";

  //----------------------------------------------------------
  //----------------------------------------------------------
  /**
   * Syntaxe de reference pour l'affectation des coordonnees (en pixel) :
   * java.awt.Rectangle value
   */
  public final static String BOUNDS_BTN_COMEBACK = "coord_btn_comeback";
  public final static String BOUNDS_BTN_FORM2 = "bounds_btn_screen2";
  public final static String BOUNDS_BTN_FOLLOWING = "bounds_btn_suiv";
  public final static String BOUNDS_BTN_PREVIOUS = "bounds_btn_preced";

  public final static String BACKGROUND_COLOR = "backgrndcolor";

  /**
   * Definit la valeur value pour servir de libelle pour le boutons permettant 
   * de revenir sur un ecran
   * Java Nom de la propriete: String value
   */
  public final static String BUTTON_LABEL_COMEBACK = "BUTTON_LABEL_COMEBACK";
  /**
   * Definit le libelle du bouton permettant de fermer un ecran
   */
  public final static String BUTTON_LABEL_QUIT     = "BUTTON_LABEL_QUIT";

  
  
  /**
   * Static, so every screen shares one toolkit; setScreenToolkit must be called before any screen
   * is customized, since init reads its defaults through it.
   */
  private static ScreenToolkit fToolkit;


    //------------------------------------
    // Repere et parametrage le systeme d'acces de valeur pour la classe en cours
    //------------------------------------

    /**
     * Recupere la valeur associe a la propriete donne pour cette classe.
     */
    protected Object getDefaultCustomization(String property) 
      throws FatalException 
    {
      // The lookup is keyed by the runtime subclass and the property name.
      return getDefaultCustomization().getParameter(getClass(), property);
    }

    protected DefaultCustomization getDefaultCustomization() 
      throws FatalException 
    {
      return getScreenToolkit().getDefaultCustomization();
    }


    public static void setScreenToolkit(ScreenToolkit t) 
      throws FatalException
    {
      fToolkit = t;
    }

  //--------------------------------------------
  //----------------------------------------------
  public JComponent toJComponent()
    throws FatalException
  {
    // The scroll pane receives the work panel as its viewport view in initComposants.
    return getScreenPanel();
  }

  public boolean isFilterRequired()
    throws FatalException
  {
    return false;
  }

  public boolean isCustomized() {
    return isFixed;
  }


  /**
   * The order matters: init creates the container that addCustomization fills, and
   * endOfCustomization freezes the result.
   */
  public void customize()
    throws FatalException
  {
    init();
    addCustomization();
    endOfCustomization();
  }
  
  private void init()
    throws FatalException
  {
    // Each default must be stored with the type it is cast to here; a value of another type raises
    // ClassCastException.
    setModeReadOnly (((Boolean) getDefaultCustomization(READONLY)).booleanValue());

    dialogPreviousButFirstScreen = (MtSimpleResponseBox)getDefaultCustomization(DIALOG_PREVIOUS_BUT_FIRST_SCREEN);
    dialogNextButLastScreen = (MtSimpleResponseBox)getDefaultCustomization(DIALOG_NEXT_BUT_LAST_SCREEN);
  
    boundsBtnCardFormSuiv = (Rectangle)getDefaultCustomization(BOUNDS_BTN_FOLLOWING);
    boundsBtnCardFormPreced  = (Rectangle)getDefaultCustomization(BOUNDS_BTN_PREVIOUS);
    boundsBtnscreen2 = (Rectangle)getDefaultCustomization(BOUNDS_BTN_FORM2);
    boundsbtnComeBack = (Rectangle)getDefaultCustomization(BOUNDS_BTN_COMEBACK);
    
    // Only touches the work panel, which already exists, so calling it before the container is
    // created is valid.
    setBackgroundColor((Color)getDefaultCustomization(BACKGROUND_COLOR));

    //-------------------------------------------------
    //--- Initialise le container des forms
    //-------------------------------------------------
    lesForms = new FormContainer(null);
    lesForms.setFormParent(this);

  }

  public void endOfCustomization()
    throws FatalException
  {
    // Makes a repeated call a no-op.
    if (isCustomized()) {
      return;
    }
    // The flag is raised before the work, so if the work below throws, a later call still returns
    // immediately.
    isFixed = true;
    String debugInfo =
      (title!=null)?title:"-";
    try {
      //--- Definit en READONLY
      if (bReadOnly) {
	// Read-only mode is pushed before the forms end their own customization.
	lesForms.setModeReadOnly(true);
      }
      lesForms.endOfCustomization();

      // Buttons are built only after the forms are fixed, using bounds read in init.
      initComposants();

    } catch (FatalException ex) {
      // A FatalException gets the screen's title appended; any other exception is wrapped with the
      // same context.
      throw ex.addMessageString(this, "about '"+debugInfo+"'");
    } catch (Exception ex) {
      throw new FatalException(this, "about '"+ debugInfo +"'" ,ex );
    }
  }

  //----------------------------------------------
  // Definition des mecanisme internes d'interface
  //----------------------------------------------
  /**
   * Ouvre l'Screen pour manipulation. La methode seule n'affiche pas l'Screen !
   */
  private void doOpen(MtOpenParameters openParams)
    throws FatalException
  {
    // A screen can be opened only once until it is closed.
    if (isOpened()) {
      throw new FatalException(this, "Cannot open: the screen is already opened !");
    }
    isOpened = true;

    // The filter list is adopted even when this screen does not accept the filter; in that case
    // the parameters are replaced by a copy carrying an empty filter.
    if (openParams.isFiltered()) {
      //---------------------------------------------
      //--- La recherche doit avoir lieu
      //---------------------------------------------
      setFilterList(openParams.getFilteredFilterList());
      if (!isSensibleToFilter(openParams.getFilteredFilter())) {
	openParams = openParams.setEmptyFilter();
      }
    }
    currentOpenParameter = openParams;
    // The forms open and return their components as a container that positionne lays onto the work
    // panel.
    HollowContainer cont = lesForms.open(currentOpenParameter);

    // On the first screen, the button becomes a quit button when coming back is authorized and is
    // hidden otherwise; on later screens it carries the come-back label.
    if (btnComeBack != null) {
      if (currentOpenParameter.isFirstScreen()) {
	if (currentOpenParameter.isComebackAuthorized()) {
	  btnComeBack.setText((String)getDefaultCustomization(BUTTON_LABEL_QUIT));
	} else {
	  btnComeBack.setVisible(false);
	}
      } else {
	btnComeBack.setText((String)getDefaultCustomization(BUTTON_LABEL_COMEBACK));
      }
    }
    // Example: a filtered open with a list of three entries enables both arrows; a list of one, or
    // an unfiltered open, disables them.
    boolean canMoveOnDatas = 
         bModeButtonsPassage
      && currentOpenParameter.isFiltered()
      && filterSet != null 
      && filterSet.count() > 1;
    btnSuivant.setEnabled(canMoveOnDatas);
    btnPrevious.setEnabled(canMoveOnDatas);

    positionne(cont);
  }

  public void open(MtScreenParent parent, MtOpenParameters openParams) 
    throws FatalException 
  {
    // The parent must be in place before doOpen; refresh then makes the opened screen visible.
    setScreenParent(parent);
    doOpen(openParams);
    refresh();
  }

  /**
   * Ferme l'Screen. 
   */
  public boolean close() 
    throws FatalException
  {
    if (!isOpened()) {
      throw new FatalException(this, "Cannot close: the screen is already closed !");
    }

    // Any form can veto the close; the screen then stays open and false is returned.
    IsReadyMessage result = lesForms.prepareClose();

    if (!result.isOk()) {
      return false;
    }

    // The flags are cleared before the forms close, so a later open or refresh starts from a
    // hidden state.
    isOpened = false;
    isDisplayed = false;
    lesForms.close();

    //------------------------------------------
    //--- previent les responsable que l'ecran est ferme
    //------------------------------------------
    getScreenParent().signalClosing(this);
    getScreenToolkit().getScreenPool().screenClosed(this);
    
    return true;
  }

  //--------------------------------------------------
  //--------------------------------------------------
  public void refresh()
    throws FatalException 
  {
    // Clearing the deleted state also re-enables the screen through setCEnabled.
    setDeletedState(false);
    lesForms.refresh();
    // Forms are refreshed every time, but the title, bring-to-front and focus happen only on the
    // first refresh after opening or hiding.
    if (isDisplayed()) {
      return;
    }

    isDisplayed = true;

    getScreenToolkit().setScreenTitle(this, title);
    getScreenToolkit().putInFrontOfScreen(this);

    requestFocus();
  }
  
  /**
   * Si filter est null, leve une exception.
   */
  public boolean changeFilter(Filter value)
    throws FatalException 
  {
    if (value == null) {
      throw new FatalException(this, "filter == null");
    }
    // A filter the forms do not accept is refused without asking them to prepare.
    if (!isSensibleToFilter(value)) {
      return false;
    }

    IsReadyMessage result = lesForms.prepareChangeFilter();
    if (!result.isOk()) {
      return false;
    }
    
    lesForms.changeFilter(value);
    return true;
  }

  public void requestFocus() 
    throws FatalException
  {
    lesForms.requestFocus();
  }

  public void setCEnabled(boolean value) 
    throws FatalException 
  {
    // Only a real change is propagated; only the forms and the second-screen button follow it, not
    // the other buttons.
    if (isCEnabled == value) {
      return;
    }
    isCEnabled = value;
    
    lesForms.setCEnabled(isCEnabled);

    if (btnscreen2 != null) {
      btnscreen2.setEnabled(isCEnabled);
    }
  }

  public void setDeletedState(boolean value) 
    throws FatalException
  {
    if (isDeletedState == value) {
      return;
    }
    // Entering the deleted state disables the screen, and leaving it re-enables it.
    isDeletedState = value;
    lesForms.setDeletedState(isDeletedState);
    setCEnabled (!value);
  }
 
  public void resetToDefaultSchemaValue() 
    throws FatalException
  {
    lesForms.resetToDefaultSchemaValue();
  }

  public boolean isOpened() 
  {
    return isOpened;
  }
  
  public boolean isDisplayed() 
  {
    return isDisplayed;
  }

  public boolean isCEnabled() {
    return isCEnabled;
  }
  
  public boolean isDeletedState() {
    return isDeletedState;
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
   * Determine si l'ecran accepte ce filter.
   */
  public boolean isSensibleToFilter(Filter filter)    throws FatalException 
  {
    return lesForms.isSensibleToFilter(filter);
  }

  public Filter getCurrentFilter()
    throws FatalException 
  {
    return  lesForms.getCurrentFilter();
  }

  public void addIgnoreCastFilter(MtCastFilter valueFilter) 
    throws FatalException
  {
    lesForms.addIgnoreCastFilter(valueFilter);
  }

  public void setModeInsensibleToFilter(boolean bInsensible) 
      throws FatalException 
    {
      lesForms.setModeInsensibleToFilter(bInsensible);
    }
  
  public void load() 
    throws FatalException 
  {
    setDeletedState(false);
    lesForms.load();
  }

  //----------------------------------------------------------
  //----------------------------------------------------------
  public MtScreen openScreen(Form source, MtScreenParent parent, String programName, OpenParameters openParams) 
    throws FatalException
  {
    // This screen is hidden first; if a form vetoes the hide, nothing is opened and null is
    // returned.
    IsReadyMessage result = hide();
    if (!result.isOk()) {
      return null;
    }

    // Priority: the main card form's extracted values first; otherwise the filter list in the
    // parameters; otherwise this screen's own list, but only when the requested filter is the very
    // instance currently in use.
    Filter filter = null;

    if (isExistsMainCardForm() && getMainCardForm().getExtractedValueSet() != null) {
      filter = new Filter(getMainCardForm().getExtractedValueSet());
    } else {
      if (openParams.isFiltered()) {
	if (openParams.getFilteredFilterList() != null) {
	  filter = openParams.getFilteredFilterList().getListFilter();
	} else {
	  if (openParams.getFilteredFilter() == getCurrentFilter()) {
	    if (getFilterList() != null) {
	      filter = getFilterList().getListFilter();
	    }
	  }
	}
      }
    }

    // When a filter was found it overrides the one in the parameters; the parameters are then
    // marked as fully initialised.
    if (filter != null) {
      openParams.setOverFilter(filter);
    }
    openParams.setEndOfInit();
    
    return getScreenToolkit().openScreenInstance(programName, parent, openParams);
  }
  
  //---------------------------------------------------------
  //---------------------------------------------------------
  public void refreshScreen(Form source) 
    throws FatalException
  {
    refresh();
  }
  
  public boolean closeScreen(Form source) 
    throws FatalException 
  {
    return close();
  }

  public boolean changeFilterScreen(Form source, Filter filter) 
    throws FatalException
  {
    return changeFilter(filter);
  }
  
  public void signalScreenDeleted(Form source)    
    throws FatalException
  {
    setDeletedState(true);
  }

  /**
   * Every child form gets this screen as its parent, whatever its source.
   */
  public FormParent createParentDependent(Form source, Form child) 
    throws FatalException
  {
    return this;
  }

  public void signalClosing(MtScreen source) {
    // Only the sub-screen opened by the second-screen button is handled; the reference is compared
    // by identity.
    if (source != screen2Current) {
      return;
    }
    //---------------------------
    // On est revenu du sous ecran
    //---------------------------
    try {
      MtScreen sc = screen2Current;
      Filter lastFilter = sc.getCurrentFilter();
      // A non-empty filter left by the sub-screen is carried back to this screen's forms.
      if (!lastFilter.isEmpty()) {
	lesForms.changeFilter(lastFilter);
      }
      refresh();
    } catch (Exception ex) {
      // This is a callback with no throws clause, so failures go to the toolkit's handler.
      getScreenToolkit().managementFatalException(this, ex);
    }
    // Cleared even after a failure, so the same sub-screen is not handled twice.
    screen2Current = null;
  }

  final void btnscreen2ActionPerform(ActionEvent e) {    
    try {
      // If a form vetoes the hide, no sub-screen is opened.
      IsReadyMessage result = hide();
      if (!result.isOk()) {
	return;
      }

      MtOpenParameters newParams;
      if (!getCurrentFilter().isEmpty()) {
	newParams = currentOpenParameter.changeFilter(getCurrentFilter());
      } else if (currentOpenParameter.isFirstScreen()) {
	// the first screen's own parameters would make the sub-screen a first screen, with Quit
	OpenParameters nonFiltered = OpenParameters.createNonFiltered();
	nonFiltered.setEndOfInit();
	newParams = nonFiltered;
      } else {
	newParams = currentOpenParameter;
      }

      // This screen is passed as the parent, so the sub-screen's close comes back through
      // signalClosing.
      screen2Current = getScreenToolkit().openScreenInstance(screen2Key, this, newParams);
      
    } catch (Exception ex) {
      getScreenToolkit().managementFatalException(this, ex);
    }
  }

  /**
   * Recule sur l'element de liste precedent
   */
  final void cardPreviouse() {
    try {
      MtFilterList listFilter = getFilterList();
      // Without a filter list there is nothing to step through.
      if (listFilter == null) {
	throw new FatalException(this, "Cannot call previousScreen because filterSet is null");
      }
      // The forms may veto leaving the current element; nothing changes then.
      IsReadyMessage result = lesForms.prepareChangeFilter();
      if (result.isOk()) {
        Filter filterNew = listFilter.getPrevious(getCurrentFilter());
	// Stepping back from the first element wraps around after confirmation. Example: list [A, B,
	// C], current A, dialog answer 1 moves to C; any other answer stays on A.
	if (filterNew == null) {
	  int response = dialogPreviousButFirstScreen.launch();
	  if (response != MtSimpleResponseBox.STATE_YES) {
	    return;
	  }
	  filterNew = listFilter.getLast();
	}
	lesForms.changeFilter(filterNew);
	// Refresh reloads the forms on the new element.
	refresh();
      }
    } catch (Exception ex) {
      getScreenToolkit().managementFatalException(this, ex);
    }
  }

  /**
   * Avance sur l'element de liste suivant
   */
  final void cardSuivante() {
    try {
      MtFilterList listFilter = getFilterList();
      if (listFilter == null) {
	throw new FatalException(this, "Cannot call nextScreen because filterSet is null");
      }
      if (lesForms.prepareChangeFilter().isOk()) {
	Filter filterNew = listFilter.getNext(getCurrentFilter());
	// Mirror of cardPreviouse: past the last element, answer 1 wraps to the first.
	if (filterNew == null) {
	  int reponse = dialogNextButLastScreen.launch();
	  if (reponse != MtSimpleResponseBox.STATE_YES) {
	    return;
	  }
	  filterNew = listFilter.getFirst();
	}
	lesForms.changeFilter(filterNew);
	refresh();
      }
    } catch (Exception ex) {
      getScreenToolkit().managementFatalException(this, ex);
    }
  }

  //--------------------------------------------------------------
  //--------------------------------------------------------------
  private JPanel panelWork = new JPanel() {
    public boolean isFocusable() {
      return false;
    }
    public boolean isFocusTraversable(){
      return false;
    }
  };

  private JScrollPane scrollPane;

  {
    // Instance initializer: it runs before any constructor body.
    scrollPane = new JScrollPane();
  }

  protected JComponent getScreenPanel()
    throws FatalException
  {
    return scrollPane;
  }

  protected JPanel getWorkPanel()
    throws FatalException
  {
    return panelWork;
  }

  //------------------------------------------------------------
  //------------------------------------------------------------
  protected ScreenToolkit getScreenToolkit()
  {
    return fToolkit;
  }

  private void positionne(HollowContainer cont) 
    throws FatalException
  {
    // The panel is rebuilt at every open: the forms' components first, then the buttons that
    // exist.
    getWorkPanel().removeAll();
    cont.fillParentContainer(getWorkPanel());

    if (btnComeBack != null) {
      getWorkPanel().add(btnComeBack);
    }
    if (btnscreen2 != null) {
      getWorkPanel().add(btnscreen2);
    }
    if (bModeButtonsPassage) {
      getWorkPanel().add(btnSuivant);
    }
    if (bModeButtonsPassage) {
      getWorkPanel().add(btnPrevious);
    }

    // With a null layout Swing cannot compute a preferred size, so it is set from the furthest
    // component edge. Example: a component ending at x 600 and y 420 gives 600x420, so the scroll
    // pane scrolls below that.
    RectangularShape r = HollowContainer.computeBounds(getWorkPanel());
    int newWidth = (int)r.getMaxX();
    int newHeight = (int)r.getMaxY();
    
    getWorkPanel().setPreferredSize(new Dimension(newWidth, newHeight));
    
    // btnCentre tracks the first button of the focus chain and btnAvant the last one. The chain
    // goes second-screen, previous, next, come-back.
    JButton btnCentre = null;
    JComponent btnAvant = null;

    if (btnscreen2 != null) {
        btnCentre = btnscreen2;
        btnAvant = btnscreen2;
    }

    if (bModeButtonsPassage) {
      if (btnCentre == null) {
	  btnCentre = btnPrevious;
      } else {
	  btnAvant.setNextFocusableComponent(btnPrevious);
      }
      btnPrevious.setNextFocusableComponent(btnSuivant);
      btnAvant = btnSuivant;
    }

    // A come-back button hidden by doOpen still stays in this chain.
    if (btnComeBack != null) {
      if (btnCentre == null) {
	  btnCentre = btnComeBack;
      } else {
	  btnAvant.setNextFocusableComponent(btnComeBack);
      }
      btnAvant = btnComeBack;
    }
    
    /*
     * Referme la chaine du focus sur le premier bouton (ou sur le panneau s'il n'y a aucun bouton)
     */
    if (btnCentre != null) {
	    // The component that dispatchFocus returns for the last button is linked back to the first
	    // button, closing the ring. Example: screen2, previous, next, come-back, the forms, then
	    // back to screen2.
	    cont.dispatchFocus(btnAvant).setNextFocusableComponent(btnCentre);
    } else {
	    // With no button, the ring is closed on the work panel itself.
	    cont.dispatchFocus(getWorkPanel()).setNextFocusableComponent(getWorkPanel());

    }
  }

  //--------------------------------------------
  //--------------------------------------------
  private JButton btnComeBack;
  private Rectangle boundsbtnComeBack;

  private IsReadyMessage hide()
    throws FatalException 
  {
    // Hiding an already hidden screen is treated as an error.
    if (!isDisplayed()) {
      throw new FatalException(this, "Cannot hide: the screen is already hidden !");
    }
    IsReadyMessage result = lesForms.prepareHide();

    if (!result.isOk()) {
      return result;
    }

    // Clearing the flag makes the next refresh show the title, bring the screen to front and
    // request focus again.
    isDisplayed = false;

    lesForms.hide();

    return result;
  }

  private static Dimension computeSize(JPanel panel)
    throws FatalException
  {

    int maxX = 0, maxY = 0;
    Component components[] = panel.getComponents();
    for (int i = 0; i < components.length; i++) {
      int newX = (int)components[i].getBounds().getMaxX();
      int newY = (int)components[i].getBounds().getMaxY();
      if (newX > maxX) {
	maxX = newX;
      }
      if (newY > maxY) {
	maxY = newY;
      }
    }
    return new Dimension(maxX, maxY);
  }

  private void checkFixed()
    throws FatalException
  {
    // Guards methods whose result depends on all forms being registered.
    if (!isCustomized()) {
      throw new FatalException(this, "method cannot be called before endOfCustomization()");
    }
  }

  private void initComposants()
    throws FatalException
  {
    // Initialisation auto des composants graphiques

    scrollPane.setViewportView(getWorkPanel());
    // The null layout means every button is placed with setBounds, using the rectangles read from
    // the defaults in init.
    getWorkPanel().setLayout(null);

    if (bComebackAllowed) {
      // The placeholder text is replaced in doOpen with the quit or come-back label.
      btnComeBack = new JButton("error-comeback");
      btnComeBack.setMargin(new Insets(0, 0, 0, 0));
      
      btnComeBack.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  try {
	    // close may return false when a form vetoes, and the screen then stays open.
	    close();
	  } catch (Exception ex) {
	    getScreenToolkit().managementFatalException(Screen.this, ex);
	  }
	}
      });

      btnComeBack.setBounds(boundsbtnComeBack);
    }

    // The arrow buttons are always created because doOpen enables or disables them even when
    // passage mode is off.
    initComposantsButtonsPassage();    
    if (screen2Key != null) {
      initComposantsScreen2();
    }
  }

  private void initComposantsScreen2()
    throws FatalException
  {
    // Label and bounds come from setScreen2 and from the defaults read in init.
    btnscreen2 = new JButton(labelBtnscreen2);
    btnscreen2.setMargin(new Insets(0, 0, 0, 0));
    btnscreen2.setBounds(boundsBtnscreen2);
    btnscreen2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	btnscreen2ActionPerform(e);
      }
    });

  }
 
  private void initComposantsButtonsPassage()
    throws FatalException
  {
    btnSuivant = new JButton("->");
    btnSuivant.setMargin(new Insets(0, 0, 0, 0));
    btnSuivant.setBounds(boundsBtnCardFormSuiv);
    btnSuivant.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	cardSuivante();
      }
    });
    // Both arrows stay disabled until doOpen decides whether the list can be walked.
    btnSuivant.setEnabled(false);


    btnPrevious = new JButton("<-");
    btnPrevious.setMargin(new Insets(0, 0, 0, 0));
    btnPrevious.setBounds(boundsBtnCardFormPreced);
    btnPrevious.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	cardPreviouse();
      }
    });
    btnPrevious.setEnabled(false);

  }

  //------------------------------------------
  //------------------------------------------
  private MtSimpleResponseBox dialogPreviousButFirstScreen;

  private MtSimpleResponseBox dialogNextButLastScreen;
  
}
