/*
 * Base for all forms. It keeps the title label, location, lifecycle flags (opened, displayed,
 * enabled, deleted, read-only) and a one-time customization lock, plus the lists along which
 * filters spread to child forms, fields and other filterables. changeFilter and isSensibleToFilter
 * walk those lists and then call subclass hooks, while open works out the effective filter from
 * the open parameters before handing off to internalOpen. A single static FormToolkit, set with
 * setFormToolkit, is shared by all forms and must be set before getFormToolkit or
 * getDefaultCustomization is used. Subclasses supply internalOpen, load and the main-form queries,
 * and may override the read-only, filter and reset hooks.
 */
package lannovo.implclient.screen.form;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JLabel;

import lannovo.client.query.toimpl.MtFilterable;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.util.HollowContainer;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.implclient.screen.form.field.Field;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public abstract class ImplForm implements Form {

   /**
    * Public flag read only by checkDebug, which prints the title when the flag is set.
    */
   public boolean DEBUG = false;

   /**
    * Shared default location; setLocation(Point) stores the given Point itself, and getLocation
    * returns the stored object.
    */
   private final static Point ZERO_LOCATION = new Point(0,0);

   /**
    * Set by the first endOfCustomization call, so any later call throws.
    */
   private boolean isAlreadyStuck = false;

   private FormParent parent;

   private JLabel lblTitle;

   private String strTitle = "";

   private boolean isOpened = false;
   
   private boolean isDisplayed = false;   
   
   private boolean isCEnabled = true;   

   private boolean isDeletedState = false;      

   private boolean bReadOnly = false;      

   private Point location = ZERO_LOCATION;

   private HollowContainer cadreHollowContainer;

   /**
    * Static, so one toolkit serves every form instance.
    */
   private static FormToolkit sfToolkit;



   public static void setFormToolkit(FormToolkit iToolkit)
         throws FatalException {
      sfToolkit = iToolkit;
   }

   /**
    * Title height returned by getHtTitle once a title label exists.
    */
   private static int defaultHtTitle = 16;


   /**
    * With a null title no label is created, so getLabelTitle returns null and getHtTitle returns
    * 0.
    */
   public ImplForm(String ititle) throws FatalException {

      if (ititle!=null)
          setTitle(ititle);

      cadreHollowContainer = new HollowContainer();

   }


   public void setFormParent(FormParent parent) {

      this.parent = parent;

   }

   /**
    * Every call builds a new JLabel, so a label fetched earlier through getLabelTitle keeps the
    * old text.
    */
   public void setTitle(String ititle) {

      strTitle = ititle;
      lblTitle = new JLabel(ititle);
      lblTitle.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 13));
      lblTitle.setForeground(new Color(147,121,247));

   }

   public void setLocation(int x, int y) throws FatalException {
		location = new Point(x, y);
   }

	public void setLocation(Point p) throws FatalException {
		location = p;
   }

   /**
    * The lock is set before the parent check, so a call that fails for a missing parent still
    * counts and a retry throws.
    */
   public void endOfCustomization() throws FatalException {

      if (isAlreadyStuck)
         throw new FatalException(this, "is already fixed!");

      isAlreadyStuck = true;

      if (parent==null)
         throw new FatalException(this, "parent manquant");

   }

   /**
    * The flag is stored before the hook runs, so isReadOnly already reports the new mode inside
    * internalSetModeReadOnly.
    */
   public final void setModeReadOnly(boolean ireadonly) throws FatalException {
	   
		bReadOnly = ireadonly;
		internalSetModeReadOnly(ireadonly);
   }


   public String getTitle() throws FatalException {

      return strTitle;

   }

   public IsReadyMessage prepareClose() throws FatalException {

      return new IsReadyMessage(true);

   }

   public IsReadyMessage prepareHide() throws FatalException {

      return new IsReadyMessage(true);

   }

   public IsReadyMessage prepareChangeFilter() throws FatalException {

      return new IsReadyMessage(true);
   }



   public Point getLocation() throws FatalException {

      return location;

   }

   private boolean bDisablingForAdd = false;
   private boolean bEnabledBeforeDisablingForAdd;
   /**
    * On true, the current enabled state is remembered and the form is disabled; on false, it is
    * restored only if it differs. For example, a form already disabled before the true signal
    * records false and stays disabled after the false signal. Changes go through setCEnabled, so
    * overrides such as FormContainer's reach the children.
    */
   public void signalDisablingForAdd(boolean bDisablingForAdd) throws FatalException {

      if (bDisablingForAdd) {
         bEnabledBeforeDisablingForAdd = isCEnabled();
         if (isCEnabled())
            setCEnabled(false);
      }
      else {
         if (bEnabledBeforeDisablingForAdd!=isCEnabled())
            setCEnabled(bEnabledBeforeDisablingForAdd);
      }
      this.bDisablingForAdd = bDisablingForAdd;

   }

	public final boolean isReadOnly() throws FatalException {
		return bReadOnly;
	}

	protected void internalSetModeReadOnly(boolean ireadonly)
                                      throws FatalException {

	}

   protected boolean isDisabledForAdd() throws FatalException {
      return bDisablingForAdd;
   }


   private boolean redundanceIsSensibleToFilter;
   /**
    * The checks run in this order. A null filter throws. An insensitive form or an ignored cast
    * filter answers false. Child forms, then fields, then other filterables are asked, and the
    * first true stops the search. Only if all say no is the subclass hook asked.
    */
   public final boolean isSensibleToFilter(Filter ifilter) throws FatalException {


      if (ifilter==null)
         throw new FatalException(this, "filter null !!!");

      if (isInsensibleToFilter)
         return false;


      if (isFilterToIgnore(ifilter))
         return false;


      // guards against endless recursion through mutually dependent filterables
      if (redundanceIsSensibleToFilter)
         return false;
      redundanceIsSensibleToFilter = true;


      boolean retour = false;

      int i;
      for(i=0;retour==false && i<lstFilterableForm.size();i++) {
         if (((Form)lstFilterableForm.get(i)).isSensibleToFilter(ifilter))
            retour = true;
      }
      for(i=0;retour==false && i<lstFilterableField.size();i++) {
         if (((Field)lstFilterableField.get(i)).isSensibleToFilter(ifilter))
            retour = true;
      }
      for(i=0;retour==false && i<lstFilterableNotOuvrable.size();i++) {
         if (((MtFilterable)lstFilterableNotOuvrable.get(i)).isSensibleToFilter(ifilter))
            retour = true;
      }

      if ( retour==false)
         if (isInternalSensibleFilter(ifilter))
            retour = true;

      redundanceIsSensibleToFilter = false;

      return retour;



   }


   private Filter currentFilter;
	
	
   /**
    * Propagation is skipped for the very same Filter object already current (identity, not
    * equality), and insensitive or ignored filters leave currentFilter unchanged. The subclass
    * hook runs before the children, and currentFilter is recorded last.
    */
   public final void changeFilter(Filter ifilter) throws FatalException {

      if (ifilter==null)
         throw new FatalException(this, "filter null !!!");


      if (isInsensibleToFilter)
         return;

      if (ifilter==currentFilter)
         return;

      if (isFilterToIgnore(ifilter))
         return;


      internalSetFilter(ifilter);
      int i;
      for(i=0;i<lstFilterableForm.size();i++) {
         ((Form)lstFilterableForm.get(i)).changeFilter(ifilter);
     }
      for(i=0;i<lstFilterableField.size();i++)
         ((Field)lstFilterableField.get(i)).changeFilter(ifilter);
      // Non-openable filterables get setFilter instead of changeFilter.
      for(i=0;i<lstFilterableNotOuvrable.size();i++)
         ((MtFilterable)lstFilterableNotOuvrable.get(i)).setFilter(ifilter);

      currentFilter = ifilter;

   }

	public final Filter getCurrentFilter() throws FatalException {
		return currentFilter;
	}	

   public final void addIgnoreCastFilter(MtCastFilter ignoreCastFilter) throws FatalException {
      lstIgnoreCastFilter = lstIgnoreCastFilter.add(ignoreCastFilter);
   }
   
	public final void setModeInsensibleToFilter(boolean mode)
			throws FatalException {
				isInsensibleToFilter = mode;
	}   

	/**
	 * The list returned by removeDoublons replaces the field; fields and other filterables are
	 * added the same way.
	 */
	final protected void addFilterable(Form iform) throws FatalException   {

      lstFilterableForm = lstFilterableForm.add(iform).removeDoublons();
         
   }

	
	final protected void addFilterable(Field ifield) throws FatalException   {

		lstFilterableField = lstFilterableField.add(ifield).removeDoublons();

	}

   final protected void addFilterableNotOuvrable(MtFilterable ifilterable) 
                                    throws FatalException   {
        lstFilterableNotOuvrable = lstFilterableNotOuvrable.add(ifilterable).removeDoublons();            
	}


	protected void internalSetFilter(Filter ifilter) throws FatalException {
	}
	
	protected boolean isInternalSensibleFilter(Filter ifilter) 
         throws FatalException {
			return false;
	}
	
	final protected boolean isModeSensibleToFilter() throws FatalException {
		return !isInsensibleToFilter;
	}

	private boolean isInsensibleToFilter = false;


   private ConstList lstFilterableForm = ConstList.createEmpty();

  private ConstList lstFilterableField = ConstList.createEmpty();

    private ConstList lstFilterableNotOuvrable = ConstList.createEmpty();
 
  private ConstList lstIgnoreCastFilter = ConstList.createEmpty();
	 
	/**
	 * True as soon as one registered cast filter matches; with none registered, no filter is
	 * ignored.
	 */
	private boolean isFilterToIgnore(Filter ifilter) throws FatalException {
		
		 boolean retour = false;
		 
		 MtCastFilter castFilter;
		 for(int i=0;!retour && i<lstIgnoreCastFilter.size();i++) {
			 castFilter = (MtCastFilter)lstIgnoreCastFilter.get(i);
			 if (castFilter.isCorrespondingTo(ifilter))
					retour = true;
		 }
		 return retour;
	}
	
	

private MtOpenParameters currentOpenParameter;


   /**
    * A filtered open that the form is not sensitive to becomes parameters with an empty filter. An
    * unfiltered open uses a new Filter, which is never the same object as currentFilter, so that
    * case always records it and pushes it to the non-openable filterables. Child forms and fields
    * are not refiltered here; FormContainer opens them with the same parameters. The frame
    * container is added before internalOpen adds content, and the location is set last.
    */
   final public HollowContainer open(MtOpenParameters currentOpenParameter) throws FatalException {

      if (currentOpenParameter.isFiltered()) {
         Filter filter = currentOpenParameter.getFilteredFilter();
         if (!isSensibleToFilter(filter))
            currentOpenParameter = currentOpenParameter.setEmptyFilter();
      }

      // The parameter shadows the field, so this. is needed to keep the possibly replaced
      // parameters.
      this.currentOpenParameter = currentOpenParameter;

      Filter filter;
      if (currentOpenParameter.isFiltered()) {
         filter = currentOpenParameter.getFilteredFilter();
      }
      else {
         filter = new Filter();
      }

      if (filter != currentFilter) {
         currentFilter = filter;
         if (filter != null)
         for(int i=0;i<lstFilterableNotOuvrable.size();i++) {
            ((MtFilterable)lstFilterableNotOuvrable.get(i)).setFilter(filter);
         }
      }

      // The hook runs on every open, even when the filter object did not change.
      internalSetFilter(filter);

      HollowContainer ret = new HollowContainer();
      ret.add(getFrameHollowContainer());
      internalOpen(currentOpenParameter, ret);
      isOpened = true;
      ret.setLocation(getLocation());
      return ret;

   }

   protected abstract void internalOpen(MtOpenParameters openParameter,
                                        HollowContainer hollowContainer)
         throws FatalException;


   /**
    * Only the opened state and stored parameters are cleared; displayed, enabled and filter state
    * stay as they are.
    */
   public void close() throws FatalException {

      isOpened = false;
      currentOpenParameter = null;

   }

   /**
    * The base refresh and hide only set the displayed flag.
    */
   public void refresh() throws FatalException {

      isDisplayed = true;

   }

   public void hide() throws FatalException {

      isDisplayed = false;

   }

   public void setCEnabled(boolean ienabled) throws FatalException {

      isCEnabled = ienabled;

   }

   public void setDeletedState(boolean b) throws FatalException {

      isDeletedState = b;

   }

   public boolean isOpened() {

      return isOpened;

   }

   public boolean isDisplayed() {

      return isDisplayed;

   }

   public boolean isCEnabled() {

      return isCEnabled;

   }

   public boolean isDeletedState() {

      return isDeletedState;

   }

   abstract public void load() throws FatalException;

   public void resetToDefaultSchemaValue() throws FatalException {

   }


   protected FormParent getFormParent() {

      return parent;

   }

   protected FormToolkit getFormToolkit() {

      return sfToolkit;

   }

   protected JLabel getLabelTitle() {

      return lblTitle;

   }

   protected int getHtTitle() {

      return (lblTitle == null) ? 0 : defaultHtTitle;

   }

   protected HollowContainer getFrameHollowContainer() {

      return cadreHollowContainer;

   }

   public void checkDebug() {

      if (DEBUG) {
         System.out.println(strTitle);
      }

   }
    
    /**
     * The lookup is keyed by the runtime class, so each subclass reads its own parameters.
     */
    protected Object getDefaultCustomization(String skey)
         throws FatalException {
      return getDefaultCustomization().getParameter(getClass(), skey);
    }
    

    protected DefaultCustomization getDefaultCustomization()
             throws FatalException {
        return getFormToolkit().getDefaultCustomization();
    }    

   
  /**
   * Used by FormContainer.containsMainForm and getMainForm to find the main form through nested
   * forms.
   */
  public abstract Form getMainForm() throws FatalException;
  public abstract boolean isUniqueMainForm() throws FatalException;
  public abstract boolean containsMainForm() throws FatalException;
  public abstract boolean isMainForm() throws FatalException;
  public abstract void requestFocus() throws FatalException;

}
