/*
 * Lets the user pick one record through an embedded research form and hands its primary key to
 * whoever opened this screen. Select takes the key of the list's current row. Undefined builds a
 * null key. The optional Insert button opens a card for a new record and takes that record's key
 * when the card closes. Each path stores its result in currentSchemaValueSet and then asks the
 * form parent to close this screen. The research form and the insert card key must be set before
 * endOfCustomization, because that call customizes the sub-form and builds the buttons.
 */
package lannovo.implclient.screen.form;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import lannovo.client.screen.MtScreen;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.screen.internal.IdentityProvider;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.util.HollowContainer;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.OpenParameters;
import lannovo.util.FatalException;

public class SelectRecordForm extends ImplForm implements MtScreenParent,IdentityProvider
{
  public SelectRecordForm(String nameForm) throws FatalException
  {
    super(nameForm);
    // The dialog shown when Select is pressed with no row chosen comes from the default
    // customization under DIALOG_SELECTMANQUANT.
    dialogSelectManquant = (MtSimpleResponseBox)getDefaultCustomization(DIALOG_SELECTMANQUANT);
  }

  /**
   * Replaces the default ResearchForm(null) created with the field; call this before
   * endOfCustomization.
   */
  public void setResearchForm(ResearchForm rf)
  {
    srech = rf;
  }

  public void setCardFormInsert(String nickAlias) throws FatalException
  {
    setCardFormInsert(nickAlias,null);
  }

  /**
   * The Insert button exists only if a nick alias is set here before endOfCustomization. The
   * optional foreign key becomes the filter of the opened card, and any card tracked from before
   * is forgotten.
   */
  public void setCardFormInsert(String nickAlias,MtSchemaForeignKey filterSchemaFk) throws FatalException
  {
    cardInsertKey = nickAlias;
    cardInsertSchemaFkFilter = filterSchemaFk;
    cardInsertCurrent = null;
  }

  public void endOfCustomization() throws FatalException
  {
    // srech can only get a dependent parent once the superclass has set this form's own parent.
    // The buttons are built last.
    super.endOfCustomization();

    srech.setFormParent(getFormParent().createParentDependent(this,srech));
    srech.endOfCustomization();

    initComposants();

    // soumet le sous formulaire au filtre
    addFilterable(srech);
  }

  public boolean isMainForm() throws FatalException
  {
    return(true);
  }

  public boolean isUniqueMainForm() throws FatalException
  {
    return(isMainForm());
  }

  public boolean containsMainForm() throws FatalException
  {
    return(true);
  }

  public Form getMainForm() throws FatalException
  {
    return(this);
  }

  /**
   * Returns null both before any choice is made and when the stored set holds no primary key
   * value.
   */
  public ExtractedValueSet getIdSchemaValue() throws FatalException
  {
    return((currentSchemaValueSet != null) && currentSchemaValueSet.isExistsPrimaryKeySchemaValue()?currentSchemaValueSet:null);
  }

  /**
   * Values given to this form prefill the research form's search fields.
   */
  public void setSchemaValue(SchemaValueSet shVS,boolean flagFbList) throws FatalException
  {
    srech.getFieldContainer().setSchemaValue(shVS,flagFbList);
  }

  /**
   * Buttons 98 px wide and 25 px high sit 5 px below the research form, right-aligned with 2 px
   * gaps, in the order Select, Undefined, Insert. For example, a 400 px form gives left 202, or
   * 102 with Insert, so the buttons end at 400. If they don't fit, they start at 0 and share the
   * width. A 250 px form with Insert gives left -48, so each button is 250/3-4 = 79 px wide,
   * placed at 0, 81 and 162.
   */
  protected final void internalOpen(MtOpenParameters openParam,HollowContainer cont) throws FatalException
  {
    HollowContainer cont1;

    cont1 = srech.open(openParam);
    cont.add(cont1);

    Dimension psize = cont1.getSize();

    final int sBtt = 25;
    final int defwidth = 98;
    int top = psize.height + 5;
    int left = psize.width - (defwidth * 2 + 2);

    if (btnInsert != null)
      left -= (defwidth + 2);

    int dl = defwidth;
    if (left < 0)
    {
      left = 0;

      if (btnInsert == null)
        dl = psize.width / 2 - 2;
      else
        dl = psize.width / 3 - 4;
    }

    btnSelect.setBounds(left,top,dl,sBtt);
    cont.add(btnSelect,true);

    left += (dl + 2);

    btnNonDefini.setBounds(left,top,dl,sBtt);
    cont.add(btnNonDefini,true);

    left +=(dl + 2);

    if (btnInsert != null)
    {
      btnInsert.setBounds(left,top,dl,sBtt);
      cont.add(btnInsert,true);

      left += (dl + 2);
    }

    // Each open clears the previous result, so an earlier choice is not reported again.
    currentSchemaValueSet = null;
  }

  public void close() throws FatalException
  {
    super.close();
    srech.close();
  }

  public void refresh() throws FatalException
  {
    super.refresh();
    srech.refresh();
  }

  public void hide() throws FatalException
  {
    super.hide();
    srech.hide();
  }

  public void requestFocus() throws FatalException
  {
    srech.requestFocus();
  }

  public void setCEnabled(boolean flag) throws FatalException
  {
    super.setCEnabled(flag);
    srech.setCEnabled(flag);

    btnSelect.setEnabled(flag);

    if (btnInsert != null)
      btnInsert.setEnabled(flag);

    if (btnNonDefini != null)
      btnNonDefini.setEnabled(flag);
  }

  public void setDeletedState(boolean isDeleted) throws FatalException
  {
    super.setDeletedState(isDeleted);
    srech.setDeletedState(isDeleted);
  }

  public void resetToDefaultSchemaValue() throws FatalException
  {
  	super.resetToDefaultSchemaValue();
    srech.resetToDefaultSchemaValue();
  }

  /**
   * The deleted state is cleared before the research form loads.
   */
  public void load() throws FatalException
  {
    setDeletedState(false);
    srech.load();
  }

  /**
   * Reports that no filter affects this form directly; srech was registered as a filterable in
   * endOfCustomization.
   */
  protected boolean isInternalSensibleFilter(Filter filter) throws FatalException
  {
    return(false);
  }

  //******************************************
  // MtScreenParent
  //******************************************
  public void signalClosing(MtScreen screen)
  {
    // Only the insert card this form opened is handled; other screens closing are ignored.
    if (screen != cardInsertCurrent) return;

    MtScreen localBGCard = cardInsertCurrent;
    try
    {
      // If the new record has a key, it becomes the selection and this screen closes. Otherwise
      // the screen is only refreshed. The tracked card is cleared only when no exception occurs.
      currentSchemaValueSet = localBGCard.getMainIdentityProvider().getIdSchemaValue();
      if (currentSchemaValueSet != null)
        getFormParent().closeScreen(this);
      else
        getFormParent().refreshScreen(this);

      cardInsertCurrent = null;
    }
    catch (Exception e)
    {
      getFormToolkit().managementFatalException(this,e);
    }
  }

  //*******************************************************************************
  // Action
  //*******************************************************************************
  final void btnInsertActionPerform()
  {
    try
    {
      // ouverture de la carte Card Insert
      cardInsertCurrent = getFormParent().openScreen(this,this,cardInsertKey,OpenParameters.createNonFiltered(cardInsertSchemaFkFilter));

      // The card is prefilled with the search criteria entered so far, keeping only values without
      // errors.
      SchemaValueSet shVS = srech.getFieldContainer().getNoErrorSchemaValueSet();
      cardInsertCurrent.getMainIdentityProvider().setSchemaValue(shVS,true);
    }
    catch (Exception e)
    {
      getFormToolkit().managementFatalException(this,e);
    }
  }

  final void btnSelectActionPerform()
  {
    try
    {
      currentSchemaValueSet = srech.getListForm().getIdSchemaValue();
      // With no selected row, the missing-selection dialog is shown and the screen stays open.
      if (currentSchemaValueSet == null)
        dialogSelectManquant.launch();
      else
        getFormParent().closeScreen(this);
    }
    catch (Exception e)
    {
      getFormToolkit().managementFatalException(this,e);
    }
  }

  final void btnNonDefiniActionPerform()
  {
    try
    {
      // Builds a null value for the list's primary key tuple, wraps it without id validation, and
      // closes the screen with it as the result.
      currentSchemaValueSet = ExtractedValueSet.createWithoutCheckValId(srech.getListForm().getSelect().getPrimaryKeyTuple().createNullSchemaValue());
      getFormParent().closeScreen(this);
    }
    catch (Exception e)
    {
      getFormToolkit().managementFatalException(this,e);
    }
  }

  private void initComposants() throws FatalException
  {
    ActionListener al;

    // Insert is created only when setCardFormInsert gave a nick alias, which is why other methods
    // check btnInsert for null.
    if (cardInsertKey != null)
    {
      btnInsert = new JButton((String)getDefaultCustomization(BUTTON_LABEL_ADD));
      btnInsert.setMargin(new Insets(0,0,0,0));

      al = new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          btnInsertActionPerform();
        }
      };

      btnInsert.addActionListener(al);
    }

    // Button labels come from the default customization keys below, and zero margins leave the
    // whole button width to the label.
    btnSelect = new JButton((String)getDefaultCustomization(BUTTON_LABEL_SELECT));
    btnSelect.setMargin(new Insets(0,0,0,0));

    al = new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        btnSelectActionPerform();
      }
    };

    btnSelect.addActionListener(al);

    // bouton @
    btnNonDefini = new JButton((String)getDefaultCustomization(BUTTON_LABEL_UNDEF));
    btnNonDefini.setMargin(new Insets(0,0,0,0));

    al = new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        btnNonDefiniActionPerform();
      }
    };

    btnNonDefini.addActionListener(al);
  }

  /**
   * Default research form with a null name, used unless setResearchForm replaces it.
   */
  private ResearchForm srech = new ResearchForm(null);

  private String cardInsertKey;
  private MtScreen cardInsertCurrent;
  private MtSchemaForeignKey cardInsertSchemaFkFilter;

  private JButton btnInsert;
  private JButton btnSelect;
  private JButton btnNonDefini;
  
  // valeurs des clef primaires designees
  private ExtractedValueSet currentSchemaValueSet;

  private MtSimpleResponseBox dialogSelectManquant;

  /**
   * Keys passed to getDefaultCustomization for the missing-selection dialog and the three button
   * labels.
   */
  public final static String DIALOG_SELECTMANQUANT = "dialselectmanq";

  public final static String BUTTON_LABEL_ADD = "BUTTON_LABEL_ADD";
  public final static String BUTTON_LABEL_UNDEF = "BUTTON_LABEL_UNDEF";
  public final static String BUTTON_LABEL_SELECT = "BUTTON_LABEL_SELECT";
}
