/*
 * Builds the shared behaviour of a form field: an opaque label, a lifecycle of configuration,
 * locking, opening and closing, and the enabled state. Colours, fonts, size and the error dialog
 * are looked up in the default customization, keyed by the concrete class. That customization
 * comes from the static toolkit, so setFieldToolkit must be called before any field is
 * constructed. endOfCustomization locks the setup and fills in defaults; open then adapts the
 * filter, cascades it to dependents and calls the subclass hook. Value getters wrap subclass
 * results with the schema value modifier, and majResearchUnit pushes changed research values to
 * registered units.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JLabel;

import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.search.MtInitResearchUnit;
import lannovo.client.query.search.MtSourceResearch;
import lannovo.client.query.toimpl.MtFilterable;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.Message;
import lannovo.client.util.ReportMessage;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.client.value.util.HollowSchemaValueModifier;
import lannovo.client.value.util.MtSchemaValueModifier;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * Subclasses supply the widget-specific parts through the abstract and internal* hooks; the final
 * public methods add the checks, defaults and cascading around those hooks.
 */
public abstract class ImplField implements Field, MtSourceResearch {

  //////////////
  // Constantes de Personnalisation

  public static final String LABEL_BACKGROUND_COLOR = "label_coulbackgrnd";

  public static final String LABEL_FOREGROUND_COLOR = "label_coulforegrnd";

  public static final String CHAMP_BACKGROUND_COLOR = "field_coulbackgrnd";

  public static final String CHAMP_FOREGROUND_COLOR = "field_coulforegrnd";

  public static final String DISABLE_CHAMP_BACKGROUND_COLOR =
    "fieldreadOnly_coulbackgrnd";

  public static final String DISABLE_CHAMP_FOREGROUND_COLOR =
    "fieldreadOnly_coulforegrnd";

  public static final String DIMENSION = "dimension";

  public static final String IS_FOCUS_SELECT = "fieldisfocusselect";

  public static final String LABEL_FONT = "labelfont";

  public static final String FIELD_FONT = "fieldfont";

  /**
   * The value under this key is cast to MtSimpleResponseBox and used by majResearchUnit to show
   * errors reported by research units.
   */
  public static final String DIALOG_ERR_RECHERCHE = "dialerrrech";

  public static final String VALUE_DELETEDSTATE = "VALUE_DELETEDSTATE";

  //////////////
  // Constructeur

  public ImplField(String strLabel) throws FatalException {

    // A null label is kept as an empty string with an empty JLabel, so getLabel and toString never
    // return null.
    if (strLabel == null) {
      this.strLabel = "";
      label = new JLabel();
    } else {
      this.strLabel =  strLabel;
      // The displayed text is padded with one leading and two trailing spaces; strLabel keeps the
      // text without padding.
      label = new JLabel(" " + strLabel + "  ");
    }

    // A Swing JLabel is not opaque by default and would not paint the customized background
    // without this.
    label.setOpaque(true);
    // Calls getFieldToolkit(), so if no toolkit has been set the lookup fails here during
    // construction.
    label.setBackground((Color)getDefaultCustomization(LABEL_BACKGROUND_COLOR));
    label.setForeground((Color)getDefaultCustomization(LABEL_FOREGROUND_COLOR));
    label.setFont((Font)getDefaultCustomization(LABEL_FONT));

    cadreHollowContainer = new HollowContainer();

    dialogErrResearch =
      (MtSimpleResponseBox)getDefaultCustomization(DIALOG_ERR_RECHERCHE);

    // Goes through the setter rather than the field so a subclass override also sees the initial
    // value.
    setIsFocusSelect(((Boolean)getDefaultCustomization(IS_FOCUS_SELECT)).booleanValue());
  }

  //////////////
  // Attributs

  /** Le label */
  private JLabel label;

  /** Le chaine du libellé de la zone de saisie. */
  private String strLabel;

  /** Le parent. */
  private FieldParent parent;

  /** le Container */
  private HollowContainer cadreHollowContainer;

  /** Valeur Des données champ renseigné. */
  private SchemaValueSet valueSetDerniereResearch;

  /** Le destinataire des erreurs de recherche */
  private MtSimpleResponseBox dialogErrResearch;

  private boolean isFocusSelect;

  /**
   * Stays null until setFieldSize runs, either explicitly or from endOfCustomization; getMaxSize
   * returns it.
   */
  private Dimension fieldSize;

  /**
   * These two flags let endOfCustomization apply the customized size and font only where none was
   * set explicitly.
   */
  private boolean isFieldSizeDefined = false;

  private boolean isFieldFontDefined = false;

  private Point fieldLocation;

  private Point labelLocation;

  /** Controle pour fixer le field */
  private boolean isAlreadyStuck = false;

  //////////////
  // Accesseurs

  public void setFieldParent(FieldParent parent){
    this.parent = parent;
  }

  /**
   * Colours are read from the customization on every call, not cached, and passed to the subclass
   * colour setters.
   */
  public void setToDisabledColor() throws FatalException {
    setBackgroundColor((Color)getDefaultCustomization(DISABLE_CHAMP_BACKGROUND_COLOR));
    setForegroundColor((Color)getDefaultCustomization(DISABLE_CHAMP_FOREGROUND_COLOR));
  }

  public void setToEnabledColor() throws FatalException {
    setBackgroundColor((Color)getDefaultCustomization(CHAMP_BACKGROUND_COLOR));
    setForegroundColor((Color)getDefaultCustomization(CHAMP_FOREGROUND_COLOR));
  }

  public void setIsFocusSelect(boolean isFocusSelect) throws FatalException {
    this.isFocusSelect = isFocusSelect;
  }

  /**
   * Read by open and setCEnabled: the update flag governs filtered opens, the insert flag
   * unfiltered ones.
   */
  public void setModeEnabledForUpdate(boolean bEnabledForUpdate) throws FatalException{
    this.bEnabledForUpdate = bEnabledForUpdate;
  }

  public void setModeEnabledForInsert(boolean bEnabledForInsert) throws FatalException{
    this.bEnabledForInsert = bEnabledForInsert;
  }

  private boolean bEnabledForUpdate = true;

  private boolean bEnabledForInsert = true;

  /**
   * The hook runs first, so if it throws, the size stays undefined and endOfCustomization will
   * still apply the default.
   */
  public final void setFieldSize(Dimension fieldSize) throws FatalException {
    internalSetFieldSize(fieldSize);
    isFieldSizeDefined = true;

    this.fieldSize = fieldSize;
  }

  protected abstract void internalSetFieldSize(Dimension fieldSize) throws FatalException;

  /**
   * Both points must be non-null for isExistsManualLocation to report a manual location; no check
   * is made here.
   */
  public final void setManualLocation(Point fieldLocation,Point labelLocation) throws FatalException{
    this.fieldLocation = fieldLocation;
    this.labelLocation = labelLocation;
  }

  public final void setFieldFont(Font font) throws FatalException {
    internalSetFieldFont(font);
    isFieldFontDefined = true;
  }

  protected abstract void internalSetFieldFont(Font font) throws FatalException;

  /**
   * When false, declareColumnSelect skips the subclass hook, so the field adds no columns to the
   * main select.
   */
  public void setModeDependentOfMainSelectQueryBuilder(
    boolean bModeDependentOfMainSelectQueryBuilder) throws FatalException {

    this.bModeDependentOfMainSelectQueryBuilder =
      bModeDependentOfMainSelectQueryBuilder;
  }

  private boolean bModeDependentOfMainSelectQueryBuilder = true;

  public void endOfCustomization() throws FatalException {
    // The flag is set before the parent check, so a call that fails for lack of a parent still
    // counts as done, and a second call throws.
    if (isAlreadyStuck) {
      throw new FatalException(this, "is already fixed!");
    } else {
      isAlreadyStuck = true;
    }

    if (parent == null) {
      throw new FatalException(this, "Field sans parent !!!");
    }

    if (!isFieldSizeDefined) {
      setFieldSize((Dimension)getDefaultCustomization(DIMENSION));
    }

    if (!isFieldFontDefined) {
      setFieldFont((Font)getDefaultCustomization(FIELD_FONT));
    }
    // bCEnabled is first set to the opposite of the target so setCEnabled does not return early on
    // equality. Not read-only: bCEnabled=false, then setCEnabled(true) runs the hook. Read-only:
    // bCEnabled=true, then setCEnabled(false) passes through its disabling branch.
    bCEnabled = isReadOnly();
    setCEnabled(!isReadOnly());
  }

  public boolean isModeEnabledForInsert() throws FatalException {
    return bEnabledForInsert;
  }

  public boolean isModeEnabledForUpdate() throws FatalException {
    return bEnabledForUpdate;
  }

  public Color getDisabledFieldBackgroundColor() throws FatalException {
    return (Color)getDefaultCustomization(DISABLE_CHAMP_BACKGROUND_COLOR);
  }

  public Color getDisabledFieldForegroundColor() throws FatalException {
    return (Color)getDefaultCustomization(DISABLE_CHAMP_FOREGROUND_COLOR);
  }

  public Color getFieldBackgroundColor() throws FatalException {
    return (Color)getDefaultCustomization(CHAMP_BACKGROUND_COLOR);
  }

  public Color getFieldForegroundColor() throws FatalException {
    return (Color)getDefaultCustomization(CHAMP_FOREGROUND_COLOR);
  }

  public Font getFieldFont() throws FatalException {
    return (Font)getDefaultCustomization(FIELD_FONT);
  }

  public String getLabel(){
    return strLabel;
  }

  public JLabel getComponentLabel(){
    return label;
  }

  /**
   * Methode surchargee de l'objet String, retourne l'etiquette
   * associee au champ.
   */
  public String toString(){
    return strLabel;
  }

  /**
   * Methode utilisee pour produire un message d'erreur.
   * Cette methode est utilisee par les classes filles avant creation
   * d'une ExceptionField ou ReportField.
   *
   * @return la valeur de ce champ.
   */
  public String getStrSchemaValuePourMessage() throws FatalException {
    // Goes through getSchemaValueSet, so the text reflects the value after the modifier, and an
    // empty set when the subclass returns null.
    return getSchemaValueSet().toString();
  }

  /**
   * Null until a size has been set, explicitly or by endOfCustomization.
   */
  public final Dimension getMaxSize() throws FatalException {
    return fieldSize;
  }

  public final boolean isExistsManualLocation() throws FatalException {
    return fieldLocation != null && labelLocation != null;
  }

  /**
   * Precondition: isExistsManualLocation() must be true, otherwise this throws.
   */
  public final Point getFieldLocation() throws FatalException {
    if (fieldLocation == null) {
      throw new FatalException(this, "Method disabled, please check "+
        "isExistsManualLocation() before");
    }
    return fieldLocation;
  }

  public final Point getLabelLocation() throws FatalException {
    if (labelLocation == null) {
      throw new FatalException(this, "Method disabled, please check "+
        "isExistsManualLocation() before");
    }
    return labelLocation;
  }

  public final void declareColumnSelect(MtCardSelectQueryBuilder cardSelect) throws FatalException {
    if (bModeDependentOfMainSelectQueryBuilder) {
      internalDeclareColumnSelect(cardSelect);
    }
  }

  public final boolean isModeDependentOfMainSelectQueryBuilder()
    throws FatalException {
    return bModeDependentOfMainSelectQueryBuilder;
  }

  protected abstract void internalDeclareColumnSelect(
    MtCardSelectQueryBuilder cardSelect) throws FatalException;


  /**
   * Every value getter passes its result through this modifier.
   */
  public final MtSchemaValueModifier getSchemaValueModifier() throws FatalException {
    return valueModifier;
  }

  public final void setSchemaValueModifier(MtSchemaValueModifier valueModifier) throws FatalException {
    this.valueModifier = valueModifier;
  }

  private MtSchemaValueModifier valueModifier =
    new HollowSchemaValueModifier();

  /**
   * Re-entrancy guard for isSensibleToFilter, so a cycle among dependent fields ends instead of
   * recursing forever.
   */
  private boolean redundanceIsSensibleToFilter;

  /**
   * The flag is stored before the hook runs, so the hook already sees the new isReadOnly().
   */
  public final void setModeReadOnly(boolean isReadOnly) throws FatalException {
    this.isReadOnly = isReadOnly;
    internalSetModeReadOnly(isReadOnly);
  }

  protected void internalSetModeReadOnly(boolean isReadOnly) throws FatalException{};

  /**
   * Utilisé pour un filtre en cascade, pour les calculs de filtre onopérant.
   */
  public final void changeFilter(Filter currentFilter) throws FatalException {
    if (currentFilter == null) {
      throw new FatalException(this, "filter null !!!");
    }
    // The filter is compared by reference, so an equal but distinct Filter still triggers the hook
    // and the cascade. Insensitive fields ignore the change entirely, dependents included.
    if (!isInsensibleToFilter &&
      currentFilter != this.currentFilter) {

      internalSetFilter(currentFilter);

      for (int i = 0;  i < lstFilterableField.size();i++) {
        ((Field)lstFilterableField.get(i)).changeFilter(currentFilter);
      }
      for (int i = 0;  i < lstFilterableNotOuvrable.size();i++) {
        ((MtFilterable)lstFilterableNotOuvrable.get(i)).setFilter(currentFilter);
      }

      // Stored only after the cascade to dependent fields and non-openable filterables has
      // finished.
      this.currentFilter = currentFilter;
    }
  }

  /**
   * Utilisé pour un filtre en cascade, pour les calculs de filtre onopérant.
   */
  public final boolean isSensibleToFilter(Filter filter) throws FatalException {
    if (filter == null) {
      throw new FatalException(this, "filter null !!!");
    }
    if (isInsensibleToFilter) {
      return false;
    }
    // A field reached again during its own walk answers false, so the cycle contributes nothing
    // and the walk ends.
    if (redundanceIsSensibleToFilter) {
      return false;
    }
    redundanceIsSensibleToFilter = true;

    boolean isSensibleToFilter = false;

    // The search stops at the first true: dependent fields first, then non-openable filterables,
    // then the subclass hook.
    for (int i = 0;  !isSensibleToFilter && i < lstFilterableField.size();i++) {
      if (((Field)lstFilterableField.get(i)).isSensibleToFilter(filter)) {
        isSensibleToFilter = true;
      }
    }

    for (int i = 0;  !isSensibleToFilter && i < lstFilterableNotOuvrable.size();i++) {
      if (((MtFilterable)lstFilterableNotOuvrable.get(i)).isSensibleToFilter(filter)) {
        isSensibleToFilter = true;
      }
    }
    if (!isSensibleToFilter && isInternalSensibleFilter(filter)) {
      isSensibleToFilter = true;
    }

    // Clears the guard so later independent queries are evaluated again.
    redundanceIsSensibleToFilter = false;

    return isSensibleToFilter;
  }

  public final Filter getCurrentFilter() throws FatalException {
    return currentFilter;
  }

  public final void setModeInsensibleToFilter(boolean isInsensibleToFilter)
    throws FatalException {

    this.isInsensibleToFilter = isInsensibleToFilter;
  }

  protected final void addFilterable(Field filterable) throws FatalException {
    // add returns a list that is reassigned here; removeDoublons drops duplicates, so registering
    // the same field twice has no extra effect.
    lstFilterableField = lstFilterableField.add(filterable).removeDoublons();
  }

  protected void internalSetFilter(Filter filter) throws FatalException{};

  protected boolean isInternalSensibleFilter(Filter filter) throws FatalException{
    return false;
  };

  private boolean isInsensibleToFilter = false;
  private ConstList lstFilterableField = ConstList.createEmpty();
  private Filter currentFilter;

  public final HollowContainer open(MtOpenParameters currentOpenParameter) throws FatalException {

    // A filtered open on a field the filter cannot affect is replaced by empty-filter parameters,
    // and the rest of open uses the replacement.
    if (currentOpenParameter.isFiltered() &&
        !isSensibleToFilter(currentOpenParameter.getFilteredFilter())) {

      currentOpenParameter = currentOpenParameter.setEmptyFilter();
    }

    this.currentOpenParameter = currentOpenParameter;

    Filter filter;
    if (currentOpenParameter.isFiltered()) {
      filter = currentOpenParameter.getFilteredFilter();
    } else {
      // A fresh Filter is never identical to currentFilter, so after an unfiltered open the
      // non-openable filterables always receive the new filter.
      filter = new Filter();
    }
    if (!(filter == currentFilter)) {

      currentFilter = filter;

      if (filter != null) {
        for (int i = 0;  i < lstFilterableNotOuvrable.size();i++) {
          ((MtFilterable)lstFilterableNotOuvrable.get(i)).setFilter(filter);
        }
      }
    }

    // Unlike the cascade above, the subclass hook receives the filter on every open, even when it
    // has not changed.
    internalSetFilter(filter);

    HollowContainer container = new HollowContainer();

    internalOpen(currentOpenParameter,container);

    // Subclass content goes in first and the frame container is appended last.
    container.add(getFrameHollowContainer());

    // Read-only fields keep their state. A filtered open enables a field only if it is not a
    // primary key and update is allowed; an unfiltered open follows the insert flag.
    if (!isReadOnly()) {

      if (currentOpenParameter.isFiltered()) {
        setCEnabled(!isSchemaPrimaryKey() && isModeEnabledForUpdate());
      } else {
        setCEnabled(isModeEnabledForInsert());
      }
    }

    isOpened = true;

    return container;
  }

  protected void internalOpen(MtOpenParameters openParameters,
    HollowContainer container) throws FatalException {};

  protected final void addFilterableNotOuvrable(MtFilterable filterable) throws FatalException {
    lstFilterableNotOuvrable = lstFilterableNotOuvrable.add(filterable).removeDoublons();
  }

  private ConstList lstFilterableNotOuvrable = ConstList.createEmpty();
  private MtOpenParameters currentOpenParameter;

  /**
   * Only the open state is reset; the enabled state, the current filter and the colours stay as
   * they were.
   */
  public void close() throws FatalException {
    isOpened = false;
    currentOpenParameter = null;
  }

  public void refresh() throws FatalException {
    isDisplayed = true;
  }

  public void hide() throws FatalException {
    isDisplayed = false;
  }

  public final void setCEnabled(boolean bCEnabled) throws FatalException {
    // Returns early when the state does not change, which is why endOfCustomization first primes
    // bCEnabled.
    if (this.bCEnabled == bCEnabled) {
      return;
    }
    // Enabling is allowed only on a field that is not read-only and is either unopened, opened
    // unfiltered, or updatable and not a primary key; disabling from an enabled state is always
    // allowed. Example: on a primary key opened filtered, setCEnabled(true) is ignored but
    // setCEnabled(false) applies.
    if (!isReadOnly() && (
      currentOpenParameter == null ||
      !currentOpenParameter.isFiltered() ||
      (!isSchemaPrimaryKey() && isModeEnabledForUpdate())) ||
      (this.bCEnabled && !bCEnabled)) {

      // The hook returns the state it actually reached, and the colour follows that state rather
      // than the requested one.
      this.bCEnabled = internalSetCEnabled(bCEnabled);
      if (isCEnabled()) {
        setToEnabledColor();
      } else {
        setToDisabledColor();
      }
    }
  }

  protected abstract boolean internalSetCEnabled(boolean bCEnabled)
    throws FatalException;


  public void setDeletedState(boolean isDeletedState) throws FatalException {
    this.isDeletedState = isDeletedState;
  }

  public boolean isOpened(){
    return isOpened;
  }

  public boolean isDisplayed(){
    return isDisplayed;
  }

  public boolean isCEnabled(){
    return bCEnabled;
  }

  public boolean isDeletedState() {
    return isDeletedState;
  }


  public final boolean isReadOnly() throws FatalException {
    return isReadOnly;
  }

  /**
   * Returns this by default; majResearchUnit always asks this method for the research source and
   * value.
   */
  public MtSourceResearch getSourceResearch() throws FatalException {
    return this;
  }

  /** Methode renvoyant les valeurs des données champ renseigné. */
  protected abstract SchemaValueSet internalGetSchemaValue()
    throws FatalException;

  /** Methode renvoyant les valeurs des données champ renseigné. */
  protected abstract SchemaValueSet internalGetNoErrorSchemaValue()
    throws FatalException;

  /**
   * Methode renvoyant les valeurs des données champ renseigné.
   * Cette methode peut renvoyer null, la methode getSchemaValueSetUpdated
   *   se charge alors de calculer la valeur.
   */
  protected SchemaValueSet internalGetSchemaValueUpdated() throws FatalException {
    return null;
  }

  /**
   * Methode renvoyant une valeur du champ.
   */
  public final SchemaValueSet getSchemaValueSet() throws FatalException {
    // A null from the subclass becomes an empty set, so callers and the modifier never see null.
    SchemaValueSet value = internalGetSchemaValue();
    if (value == null) {
      value = new SchemaValueSet();
    }
    return
      value.modifyWith(getSchemaValueModifier());
  }

  /**
   * Memes préconditions que getSchemaValueSet, à l'exception que l'erreur de saisie renvoie
   * un SchemaValueSet vide.
   */
  public final SchemaValueSet getNoErrorSchemaValueSet() throws FatalException {
    SchemaValueSet value = internalGetNoErrorSchemaValue();
    if (value == null) {
      value = new SchemaValueSet();
    }
    return
      value.modifyWith(getSchemaValueModifier());
  }




  /**
   * Methode renvoyant une valeur du champ.
   * La condition préalable de cette méthode est que l'erreur de saisie
   * soit nulle.
   */
  public final SchemaValueSet getSchemaValueSetUpdated() throws FatalException {
    SchemaValueSet value = internalGetSchemaValueUpdated();
    if (value == null) {
      // An empty isUpdated() message means the field is unchanged, so an empty set is returned
      // instead of its value, which getSchemaValueSet has already modified.
      if (isUpdated().isEmpty()) {
        value = new SchemaValueSet();
      } else {
        return getSchemaValueSet();
      }
    }
    return
      value.modifyWith(getSchemaValueModifier());
  }

  /** Methode renvoyant les valeurs (format Object) des données champ renseigné. */
  protected SchemaValueSet internalGetSchemaValueResearch()
    throws FatalException {
    return null;
  }

  /** Methode renvoyant les valeurs (format Object) des données champ renseigné. */
  public final SchemaValueSet getSchemaValueResearch() throws FatalException {
    SchemaValueSet value = internalGetSchemaValueResearch();
    if (value == null) {
      // Without a research-specific value, the plain field value is used, already modified.
      return getSchemaValueSet();
    }
    return
      value.modifyWith(getSchemaValueModifier());
  }

  /** Methode d'ajout de brodcast d'un champ. */
  public void addResearchUnit(MtInitResearchUnit unit) throws FatalException {
    // No duplicate check, so a unit added twice receives each value twice.
    lstResearch.add(unit);
  }

  /**
   * Transmet la valeur de recherche aux unites de recherche lorsqu'elle a change.
   */
  protected void majResearchUnit(){
    // Nothing is sent while the field is in deleted state or has no research units.
    if (isDeletedState()) {
      return;
    }

    if (lstResearch.isEmpty()){
      return;
    }

    try {
      SchemaValueSet value = getSourceResearch().getSchemaValueResearch();

      // Uses equals on the last value sent, so an unchanged value is not pushed again.
      if (valueSetDerniereResearch != null &&
        valueSetDerniereResearch.equals(value)) {

        return;
      }

      // Recorded before sending, so if a unit reports an error, the same value is not retried on
      // the next call.
      valueSetDerniereResearch = value;

      for (int i = 0; i < lstResearch.size(); i++) {
        ReportMessage msg =
          ((MtInitResearchUnit)lstResearch.get(i)).setResearchSchemaValue(
            getSourceResearch(),
            value);
        // Stops at the first unit that reports an error and shows it after the label; the refresh
        // phase below is then skipped for every unit.
        if (!msg.isOk()) {
          dialogErrResearch.launch(
            String.valueOf(getLabel()) + " - " +
            msg.getStringError());
          return;
        }
      }

      // Refresh signals go out only after every unit has accepted the new value.
      for (int i = 0; i < lstResearch.size(); i++) {
        ((MtInitResearchUnit)lstResearch.get(i)).signalResearchRefresh(
          getSourceResearch());
      }

    } catch (Exception ex) {

      // Errors are passed to the toolkit instead of being thrown, because this method declares no
      // checked exceptions.
      getFieldToolkit().managementFatalException(this, ex);

    }

  }

  private ArrayList lstResearch =
    new ArrayList();

  protected FieldParent getFieldParent(){
    return parent;
  }

  /**
   * Shared by all fields; it must be set before any field is built or customized, since every
   * default lookup goes through it.
   */
  private static FieldToolkit chToolkit;

  public static void setFieldToolkit(FieldToolkit chToolkit) throws FatalException {
    ImplField.chToolkit = chToolkit;
  }
  protected FieldToolkit getFieldToolkit() {
    return chToolkit;
  }

  protected boolean isFocusSelect() {
    return isFocusSelect;
  }

  protected HollowContainer getFrameHollowContainer() throws FatalException {
    return cadreHollowContainer;
  }

  /** Le champ est sa valeur sont accessibles en insertion, modification, suppression et recherche */
  private boolean bCEnabled = true;

  private boolean isOpened = false;

  private boolean isDisplayed = false;

  private boolean isDeletedState = false;

  private boolean isReadOnly = false;


  protected Object getDefaultCustomization(String key) throws FatalException {
    // The lookup is keyed by the runtime class, so each field subclass can have its own defaults
    // for the same key.
    return getDefaultCustomization().getParameter(this.getClass(),key);
  }

  protected DefaultCustomization getDefaultCustomization() throws FatalException {
    return getFieldToolkit().getDefaultCustomization();
  }

  public abstract boolean isSchemaPrimaryKey() throws FatalException;

  public abstract Message getErrorMessage() throws FatalException;

  public abstract boolean isEmpty() throws FatalException;

  public abstract void clearContent() throws FatalException;

  public abstract void setSchemaValue(SchemaValueSet item,boolean bConstraintIntegrate)
    throws FatalException;

  public abstract void setDefaultSchemaValue(ExtractedValueSet item)
    throws FatalException;

  /**
   * Callers treat an empty message as "not updated", as getSchemaValueSetUpdated does.
   */
  public abstract Message isUpdated() throws FatalException;

  public abstract void setForegroundColor(Color c);

  public abstract void setBackgroundColor(Color c);

  public abstract void requestFocus() throws FatalException;

  public abstract void resetToDefaultSchemaValue()
    throws FatalException;

  public abstract MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException;


}
