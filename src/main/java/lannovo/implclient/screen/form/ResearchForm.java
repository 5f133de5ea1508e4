/*
 * Combines a container of search fields with a result list form into one sub-form that is never a
 * main form. Setup ends in endOfCustomization, which needs the list to be set already, creates an
 * empty field container if none was given, gives the list a parent that depends on this form, and
 * registers both children as filterables. Opening lays out the optional title, then the fields,
 * then the list. Close, refresh, hide, enable and deleted-state calls go to the superclass first
 * and then to both children.
 */
package lannovo.implclient.screen.form;

import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.util.HollowContainer;
import lannovo.implclient.screen.OpenParameters;
import lannovo.implclient.screen.form.field.Field;
import lannovo.implclient.screen.form.field.FieldContainer;
import lannovo.implclient.screen.form.field.FieldParent;
import lannovo.implclient.screen.util.Loadable;
import lannovo.util.FatalException;

public class ResearchForm extends ImplForm implements FieldParent, Loadable
{
  public ResearchForm(String nameForm) throws FatalException
  {
    super(nameForm);
  }

  /**
   * Only one container may be attached; a second call throws rather than replacing it. The
   * container gets this form as its field parent before it is stored.
   */
  public void setFieldContainer(FieldContainer field) throws FatalException
  {
    if (theFields != null)
      throw new FatalException(this,"Cannot set the FieldContainer because it is already existing");
    field.setFieldParent(this);
    theFields = field;
  }

  /**
   * The first added field creates an empty container, so fields can be added without calling
   * setFieldContainer first.
   */
  public void addField(Field field) throws FatalException
  {
    if (theFields == null)
      setFieldContainer(new FieldContainer());

    theFields.addField(field);
  }

  public void setListForm(ListForm list) throws FatalException
  {
    listResearch = list;
  }

  public void setModeResetOnOpen(boolean flag)
  {
    isModeResetOnOpen = flag;
  }

  /**
   * Throws unless setListForm was called first. The list gets its dependent parent only after the
   * superclass part has run, since that parent is built from getFormParent().
   */
  public void endOfCustomization() throws FatalException
  {
    if (listResearch == null)
      throw new FatalException(this,"listResearch null !!!");

    if (theFields == null)
      setFieldContainer(new FieldContainer());

    super.endOfCustomization();

    theFields.endOfCustomization();

    listResearch.setFormParent(getFormParent().createParentDependent(this,listResearch));
    listResearch.endOfCustomization();

    // on soumet ces composants a l'utilisation de ce filtre
    addFilterable(theFields);
    addFilterable(listResearch);
  }

  public boolean isMainForm() throws FatalException
  {
    return(false);
  }

  public boolean isUniqueMainForm() throws FatalException
  {
    return(isMainForm());
  }

  public boolean containsMainForm() throws FatalException
  {
    return(false);
  }

  /**
   * Always throws, because this form never holds a main form, as containsMainForm reports.
   */
  public Form getMainForm() throws FatalException
  {
    throw new FatalException(this,"main form not found!! please call containsMainForm() before");
  }


  public ListForm getListForm()
  {
    return(listResearch);
  }

  public FieldContainer getFieldContainer()
  {
    return(theFields);
  }

  /**
   * The field container is opened first so that cont1 exists when it is shifted. The title label
   * is as wide as its text in pixels plus 4, so 96 px of text gives a 100 px label of height
   * getHtTitle at the origin. The fields move below the title only when their container has a
   * layout.
   */
  protected final void internalOpen(MtOpenParameters openParam,HollowContainer pmt) throws FatalException
  {
    HollowContainer cont1,cont2;

    cont1 = getFieldContainer().open(openParam);

    //positionnement du champ LabelTitle
    if (getLabelTitle() != null)
    {
    	int lbtt_width = getLabelTitle().getFontMetrics(getLabelTitle().getFont()).stringWidth(getLabelTitle().getText()) + 4;

	    getLabelTitle().setBounds(0,0,lbtt_width,getHtTitle());
	    pmt.add(getLabelTitle(),false);
	
	    if (getFieldContainer().hasLayout())
	    {
	      cont1.setLocation(0,getHtTitle());
	    }
	}

    pmt.add(cont1);

    cont2 = listResearch.open(openParam);
    pmt.add(cont2);

    if (isModeResetOnOpen)
       resetToDefaultSchemaValue();
  }

  public void close() throws FatalException
  {
    super.close();
    listResearch.close();
    theFields.close();
  }

  public void refresh() throws FatalException
  {
    super.refresh();
    listResearch.refresh();
    theFields.refresh();
  }

  public void hide() throws FatalException
  {
    super.hide();
    listResearch.hide();
    theFields.hide();
  }

  /**
   * Focus goes to the search fields, not to the list.
   */
  public void requestFocus() throws FatalException
  {
    theFields.requestFocus();
  }

  public void setCEnabled(boolean flag) throws FatalException
  {
    super.setCEnabled(flag);
    theFields.setCEnabled(flag);
    listResearch.setCEnabled(flag);
  }

  public void setDeletedState(boolean isDeleted) throws FatalException
  {
    super.setDeletedState(isDeleted);
    theFields.setDeletedState(isDeleted);
    listResearch.setDeletedState(isDeleted);
  }

  public void resetToDefaultSchemaValue() throws FatalException
  {
    theFields.resetToDefaultSchemaValue();
    listResearch.resetToDefaultSchemaValue();
  }

  public void load() throws FatalException
  {
    theFields.load();
    listResearch.load();
  }

  //******************************************
  // FieldParent
  //****************************************** 
  public FieldParent createParentDependent(Field caller,Field field) throws FatalException
  {
    return(this);
  }

  public MtScreen openScreen(Field caller,MtScreenParent parentCard,String nickAlias,OpenParameters openParam) throws FatalException
  {
    return(getFormParent().openScreen((Form)this,parentCard,nickAlias,openParam));
  }

  public void refreshScreen(Field caller) throws FatalException
  {
    getFormParent().refreshScreen((Form)this);
  }

  public boolean closeScreen(Field caller) throws FatalException
  {
    return(getFormParent().closeScreen((Form)this));
  }

  public void setModeSaveForNextHide(boolean flag) throws FatalException
  {
  }

  private FieldContainer theFields;
  private ListForm listResearch;
  /**
   * When true, each open ends by resetting the fields and the list to their default schema values.
   */
  private boolean isModeResetOnOpen = false;
}
