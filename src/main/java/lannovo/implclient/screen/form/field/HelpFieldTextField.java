/*
 * Shows a text field with a scrollable list of suggested values beneath it, filled from a list
 * select query. The user can type freely or pick from the list, and a shared text manager keeps
 * the two widgets in step. A caller must set the query, customize, then call endOfCustomization,
 * which builds the model, lays out the widgets and registers the query; load can then fill the
 * list. When bOnlySuggestedValues is set, getErrorMessage rejects non-empty text that the loaded
 * list does not contain.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.query.MtSelectResultList;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.util.Message;
import lannovo.implclient.screen.util.Loadable;
import lannovo.util.FatalException;

/**
 * Description of HelpFieldTextField.<br>
 * A field following the "comboBox field" design. User can select among some
 * predefined values, but some other values can be entered too.
 * It's implement the Loadable interface because it needs the Select for its
 * predefined values
 */
public class HelpFieldTextField extends SimpleColumnField implements Loadable
{
  /**
   * Si vrai, seules les valeurs proposees par la liste sont acceptees
   */
  private boolean bOnlySuggestedValues ;

  public HelpFieldTextField (MtSchemaColumn column,
                             MtListSelectQueryBuilder select,
                             boolean           bOnlySuggestedValues
                            ) throws FatalException
  {
    this(column, column.getNameInCardForm(), select, bOnlySuggestedValues);

    setSelect(select) ;
  }

  /**
   * Calls the superclass constructor first, then stores the query and the only-suggested-values
   * flag; the query may still be null here, but endOfCustomization will refuse it.
   */
  public HelpFieldTextField (MtSchemaColumn column,
                             String        nameInCardForm,
                             MtListSelectQueryBuilder select,
                             boolean       bOnlySuggestedValues
                            ) throws FatalException
  {
    super(column, nameInCardForm) ;

    setSelect(select) ;

    this.bOnlySuggestedValues = bOnlySuggestedValues ;
  }

  /**
   * indique quelle query va etre chargée pour chercher les valeurs de la liste
   * pré-définie
   */
  public void setSelect(MtListSelectQueryBuilder select)
  {
    this.select = select ;
  }

  /**
   * Fixe la couleur de fond du champ
   */
  public void setBackgroundColor (Color color)
  {
    // Both the text field and the list get the colour, so the two widgets look like one control.
    saisie.setBackground(color) ;
    list.setBackground(color) ;
  }


  /**
   * Fixe la couleur des texte du champ
   */
  public void setForegroundColor(Color color)
  {
    saisie.setForeground(color) ;
    list.setForeground(color) ;
  }

  /**
   * Called once all customizations are done
   * @throws FatalException
   */
  public void endOfCustomization() throws FatalException
  {
    // A missing query is fatal, because the list model, the load step and the filter registration
    // below all depend on it.
    if (select != null)
      ;// nothing todo : queries are builded by an another object
    else
      throw new FatalException (this, "The Select query is missing in ComboBoxFkFieldHelp !") ;

    // The order matters: the list model must exist before init, since the text manager built there
    // is given listModel, and the panel is added to the frame container only after its widgets are
    // laid out.
    super.endOfCustomization() ;

    listModel = new WritechoiceFkField.InternalListModel(null) ;
    list.setModel(listModel) ;

    init() ;

    select.endOfCustomization() ;

    addFilterableNotOuvrable(select) ;

    getFrameHollowContainer().add(fieldPanel, true) ;
  }

  public void requestFocus()
  {
    saisie.requestFocus() ;
  }

  /**
   * Only the editability of the text field changes, through its overridden setEnabled; the list is
   * not touched, and the requested state is returned as the result.
   */
  protected boolean internalSetCEnabled (boolean bToSet)
                                  throws FatalException
  {
    saisie.setEnabled(bToSet) ;
    return bToSet ;
  }

  /**
   * Text made only of whitespace counts as empty.
   */
  public boolean isEmpty() throws FatalException
  {
    return (saisie.getText().trim().equals("")) ;
  }

  public void refresh() throws FatalException
  {
    super.refresh() ;
    // load returns at once when the current result list is still up to date, so a refresh does not
    // always query again.
    load() ;
  }

  public void resetToDefaultSchemaValue() throws FatalException
  {
    // The list is refilled before the superclass reset runs, so the list model is current when
    // that reset takes effect.
    load() ;
    super.resetToDefaultSchemaValue() ;
  }

  protected String getCurrentInternationalString() throws FatalException
  {
    // The trimmed text on screen is turned into the international form by the field's value
    // formatter.
    return getValueFormater().convertDisplayableToInternationalString(getCurrentDisplayableString()) ;
  }

  protected String getCurrentDisplayableString() throws FatalException
  {
    return saisie.getText().trim() ;
  }

  protected void setCurrentInternationalString (String internationalValue)
                                         throws FatalException
  {
    String displayableValue ;

    // Null and empty values skip the formatter and clear the field.
    if (internationalValue!=null && !internationalValue.equals(""))
    {
      displayableValue = getValueFormater().convertInternationalToDisplayableString(internationalValue) ;
    }
    else
    {
      displayableValue = "" ;
    }

    setDisplayableString(displayableValue) ;
  }

  protected void setCurrentReadOnlyDisplayableString(String displayableValue)
                                              throws FatalException
  {
    setDisplayableString(displayableValue) ;
  }


  /**
   * Reloads only when there is no result yet or the last one is out of date. The typed text is
   * saved first and put back after the list data changes, so a reload does not lose the user's
   * input; the field is hidden while the model changes.
   */
  public void load() throws FatalException
  {
    //si la liste est à jour, ne rien faire
    if (contentList==null || (!contentList.isUpToDate()))
    {
      //Sinon charger la liste proprement dite
      String lastDisplayableValue = getCurrentDisplayableString() ;

      contentList = select.load() ;

      //masque le champ: permet de modifier son affichage comme si le composant
      //était créé
      saisie.setVisible(false) ;
      // With no result the list is emptied and the text is cleared rather than restored.
      if (contentList==null)
      {
        listModel.setListData(EMPTY_LIST_CONTENT) ;
        setDisplayableString("");
        saisie.setVisible(true) ;
        return ;
      }
      else
      {
        listModel.setListData(contentList.getStringTupleArray()) ;
        //restaure la valeur saisie avant le chargement
        setDisplayableString(lastDisplayableValue);
        saisie.setVisible(true) ;
        return ;
      }
    }
  }

  /**
   * Errors from the superclass take priority, and only the first one found is returned.
   */
  public Message getErrorMessage() throws FatalException
  {
    Message my_errorMessage = super.getErrorMessage() ;

    if (!my_errorMessage.isEmpty())
    {
      return my_errorMessage ;
    }
    if (bOnlySuggestedValues)
    {
      String thisDisplayableValue = saisie.getText().trim() ;

      // Empty text passes the suggested-values check; for example, with the list holding A and B,
      // typing C with bOnlySuggestedValues set gives the message made of the start part, the label
      // and the end part.
      if (! thisDisplayableValue.equals(""))
      {
        if (!(listModel.containsValue(thisDisplayableValue)))
        {
          return new Message((String) getDefaultCustomization(MSGPART_SUGGESTEDVALUE_ERRSTART)+
                             getLabel()+
                             (String) getDefaultCustomization(MSGPART_SUGGESTEDVALUE_ERREND)
                             ) ;
        }
      }
    }
    // An empty Message means the value is accepted.
    return new Message() ;
  }

  protected void internalSetFieldSize (Dimension size) throws FatalException
  {
    fieldPanel.setPreferredSize(size) ;
  }

  protected void internalSetFieldFont(Font font) throws FatalException
  {
    saisie.setFont(font) ;
    list.setFont(font) ;
  }

  /**
   * Sets the trimmed text and selects the matching list entry; the list is scrolled only when
   * indexOfValue found a match, that is when it returned something other than -1.
   */
  private void setDisplayableString(String value) throws FatalException
  {
    //trim autorise...
    saisie.setText(value.trim()) ;
    list.setSelectedIndex(listModel.indexOfValue(value)) ;

    if (list.getSelectedIndex() != -1)
    {
      list.ensureIndexIsVisible(list.getSelectedIndex()) ;
    }
  }

  private void init() throws FatalException
  {
    // A null layout means every child needs explicit bounds, so the sizes below come from the
    // panel's preferred size as it stands at init time.
    fieldPanel.setLayout(null) ;//Absolute layout : le JPanel doit fournir 'pack'
    fieldPanel.setOpaque(false) ;

    //Gestionnaire d'événements partagés par les deux widgets
    textManager = new WritechoiceFkField.TextManager(this, saisie, list, listModel, indexValDefault) ;
    saisie.getDocument().addDocumentListener(textManager) ;
    saisie.addKeyListener(textManager);

    saisie.addFocusListener(new FocusListener(){
                              public void focusGained (FocusEvent e)
                              {
                                // Gaining focus selects all the text only when isFocusSelect is
                                // set; losing focus always clears the selection.
                                if (isFocusSelect())
                                {
                                  saisie.selectAll() ;
                                }
                              }

                              public void focusLost(FocusEvent e)
                              {
                                //aucune sélection
                                saisie.select(0, 0) ;
                              }
                            }) ;

    list.addListSelectionListener(textManager);
    list.addMouseListener(textManager) ;
    list.scrollRectToVisible(new Rectangle()) ;

    int largeurPanel = fieldPanel.getPreferredSize().width ;

    int largeurSaisie = largeurPanel - 0 ;
    // The text field takes the top 20 pixels at full panel width and the scroll pane fills the
    // rest; for a preferred size of 150 by 100, the field is 150 by 20 at y 0 and the list is 150
    // by 80 at y 20.
    saisie.setBounds (0, 0, largeurSaisie, 20) ;
    int hauteurListe = fieldPanel.getPreferredSize().height - 20 ;

    JScrollPane scrollPane = new JScrollPane(list) ;
    scrollPane.setBounds(0, 20, largeurPanel, hauteurListe) ;

    //ajoute les deux widgets par défaut
    fieldPanel.add(saisie) ;
    fieldPanel.add(scrollPane) ;
    //Liste et saisie sont maintenant 'autonomes'
    saisie.setNextFocusableComponent(list) ;
  }

//----------------------------------------------------------------------------
//----------------------------------------------------------------------------
//                 HelpFieldTextField private members
//----------------------------------------------------------------------------
//----------------------------------------------------------------------------

  /**
   * Data associé au widget
   */
  private int indexValDefault = 0 ;
  /**
   * Query that supplies the suggested values; endOfCustomization requires it to be set.
   */
  private MtListSelectQueryBuilder select ;
  /**
   * Last loaded result; null forces the next load to query again.
   */
  private MtSelectResultList contentList ;
  /**
   * Shared empty data used when the query returns no result.
   */
  private static final String[] EMPTY_LIST_CONTENT = new String[] {} ;

  /**
   * Info pour le widget
   */
  private WritechoiceFkField.InternalListModel listModel ;

  /**
   * Liste des valeurs proposees
   */
  private JList list = new JList()
  {
    //interdit le focus clavier et donc toute selection au clavier
    //les presses fleches avancent le curseur seulement
    public boolean isFocusable()
    {
      // The list never takes keyboard focus, so it can only be used with the mouse while keys stay
      // in the text field.
      return false ;
    }

    public boolean isFocusTraversable()
    {
      return false ;
    }
  } ;
  /**
   * The focusable flag is always true in this code, so the text field can always take focus.
   */
  JTextField saisie = new JTextField()
  {
    //permet de bloquer
    public boolean isFocusable()
    {
      return focusable ;
    }

    public boolean isFocusTraversable()
    {
      return focusable ;
    }

    /**
     * griser le combobox (complètement)
     */
    public void setEnabled (boolean enabled)
    {
      // Disabling only makes the text read-only, so the field stays enabled and can still receive
      // focus.
      setEditable(enabled) ;
    }

    public void setEditable (boolean b)
    {
      super.setEditable(b) ;
    }

    public void setText(String value)
    {
      // Removes any selection right after the text is set, so the text starts with no highlighted
      // range.
      super.setText(value) ;
      //force to start-position
      select(0,0) ;
    }

    //valeur par défaut
    private boolean focusable = true ;
  } ;
  //complete the combobox
  private JPanel fieldPanel = new JPanel() ;

  /**
   * manager for complete the combobox and jpanel
   */
  private WritechoiceFkField.TextManager textManager ;

  //----------------------------------------------------------------------------


  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  //                 HelpFieldTextField default customization
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------

  /**
   * error message cutomization part start : when
   * read case is checked, if the content is not in the select list,
   * this string is add imediatly before the HelfFieldXXX label
   */
  public static final String MSGPART_SUGGESTEDVALUE_ERRSTART = "MSGPART_SUGGESTEDVALUE_ERRSTART" ;

  /**
   * error message cutomization part end : when
   * read case is checked, if the content is not in the select list,
   * this string is add imediatly after the HelfFieldXXX label
   */
  public static final String MSGPART_SUGGESTEDVALUE_ERREND = "MSGPART_SUGGESTEDVALUE_ERREND" ;

}
