/*
 * Edits a plain column with a combo box filled from a list select query. The user picks a
 * suggested value or, when not limited to suggestions, types free text in the editor. load reruns
 * the query only when no list is held or the held list reports it is out of date, then refills the
 * box with the trimmed rows and reselects the previous text. Values are matched to rows ignoring
 * case and surrounding blanks. A value that is not found leaves nothing selected and, in free-text
 * mode, goes into the editor. The select must be set before endOfCustomization, which rejects a
 * null one.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.query.MtSelectResultList;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.implclient.screen.util.Loadable;
import lannovo.util.FatalException;

public class ComboBoxFkFieldHelp extends SimpleColumnField
                                 implements Loadable
  {
    public ComboBoxFkFieldHelp(MtSchemaColumn theColumnVal, MtListSelectQueryBuilder listSelect, boolean onlySuggestedValues)
          throws FatalException
     {
      this(theColumnVal, theColumnVal.getNameInCardForm(), listSelect, onlySuggestedValues);
      setSelect(listSelect);
     }

    public ComboBoxFkFieldHelp(MtSchemaColumn theColumnVal, String libelle, MtListSelectQueryBuilder listSelect, boolean onlySuggestedValues)
          throws FatalException
     {
      super(theColumnVal, libelle);
      setSelect(listSelect);
      bOnlySuggestedValues = onlySuggestedValues;
     }
    

    public void setSelect(MtListSelectQueryBuilder listSelect)
     {
      select = listSelect;
     }

    public void setBackgroundColor(Color color)
     {
      saisie.setBackground(color);
     }

    public void setForegroundColor(Color color)
     {
      saisie.setForeground(color);
     }

    public void endOfCustomization()
      throws FatalException
     {
      // Checked before super.endOfCustomization, so customization never starts without a query.
      if (select == null)
         throw new FatalException(this, "Select de ComboBoxFkFieldHelp null !!!!");
      
      super.endOfCustomization();
      select.endOfCustomization();
      
      saisie.addItemListener(new ItemListener()
         {
          public void itemStateChanged(ItemEvent e)
           {
            majResearchUnit();
           }
         }
         );
      // The editor is usable only when free text is allowed.
      saisie.setEditable(!bOnlySuggestedValues);
      addFilterableNotOuvrable(select);
      getFrameHollowContainer().add(saisie, true);
     }

    public void requestFocus()
      {
       saisie.requestFocus();
      } 

    protected boolean internalSetCEnabled(boolean enabled)
       throws FatalException
      {
       saisie.setEnabled(enabled);
       return enabled;
      }
    
    public boolean isEmpty()
       throws FatalException
      {
       // Rmq: empty means no selected entry, or empty editor text in free-text mode
       return getCurrentDisplayableString().equals("");
      }

    public void refresh()
       throws FatalException
      {
       super.refresh();
       // Each refresh calls load, which requeries only when the held list is missing or out of
       // date.
       load();
      }
    
	public void resetToDefaultSchemaValue()
       throws FatalException
      {
       // Loaded first, so contentList is filled before the superclass applies the default value.
       load();
       super.resetToDefaultSchemaValue();
      }

    protected String getCurrentInternationalString()
       throws FatalException
      {
       // Reads the display text and converts it to international form.
       return getValueFormater().convertDisplayableToInternationalString(getCurrentDisplayableString());
      }

    protected String getCurrentDisplayableString()
       throws FatalException
      {
       if (bOnlySuggestedValues)
          {
           // In suggestions-only mode the selected entry is read, and no selection gives "". In
           // free mode the editor text is read and trimmed.
           String str = (String)saisie.getSelectedItem();
           if (str==null)
              return "";
           else
              return str;
          }
       else
          return ((String)(saisie.getEditor().getItem())).trim();
      }

    protected void setCurrentInternationalString(String value)
       throws FatalException
      {
       String dispValue;
       // A null or empty value maps to "", which clears the selection without calling the
       // formatter.
       if (value==null || value.equals(""))
          dispValue="";
       else
          dispValue = getValueFormater().convertInternationalToDisplayableString(value);
       setDisplayableString(dispValue);
      }

    protected void setCurrentReadOnlyDisplayableString(String value)
       throws FatalException
      {
       setDisplayableString(value);
      }

    public void load()
       throws FatalException
      {
       String currentCB;
       if ((contentList == null) || (contentList.isUpToDate() == false))
          {
           // The current text is saved before the box is emptied, so it can be reselected among
           // the new rows.
           currentCB = getCurrentDisplayableString();
           contentList = select.load();
           saisie.setVisible(false);
           saisie.removeAllItems();

           // A null result leaves the box empty with no selection, and keeps contentList null, so
           // the next load queries again.
           if (contentList==null)
              {
               setDisplayableString("");
               saisie.setVisible(true);
               return;
              }


           // Rows are trimmed when added, to match the trimmed comparison in indexOfValue; combo
           // indexes therefore equal row indexes.
           for (int i=0; i<contentList.getRowCount(); i++)
               {
                String s= contentList.getStringTuple(i);
                saisie.addItem(s.trim());
               }

           // A saved value that is no longer among the rows ends up unselected, or in the editor
           // in free-text mode.
           setDisplayableString(currentCB);

           saisie.setVisible(true);
          }
      }

   protected void internalSetFieldSize(Dimension d)
         throws FatalException
     {
      saisie.setPreferredSize(d);
     }

   protected void internalSetFieldFont(Font font)
        throws FatalException
    {
     saisie.setFont(font);
    }

    /**
     * Example: with rows "A" and "B", the value "b " selects index 1. The value "C" selects
     * nothing and, in free-text mode, puts "C" in the editor. An empty value always selects
     * nothing.
     */
    private void setDisplayableString(String value)
       throws FatalException
      {
       int index;
       if (value.equals(""))
          index = -1;
       else
          index = indexOfValue(value);
       saisie.setSelectedIndex(index);

       if ((index == -1) && (bOnlySuggestedValues == false))
          saisie.getEditor().setItem(value.trim());
      }
    
    /**
       * @return -1 si non trouvé
       */
    private int indexOfValue(String value)
      throws FatalException 
     {
      value = value.trim();
     
      // Returns the first row whose trimmed text equals the trimmed value, ignoring case; rows
      // whose string is null are skipped.
      for (int i=0; i<contentList.getRowCount(); i++)
          {
           String val = contentList.getStringTuple(i);
           if (val == null)
              continue;
           if (value.equalsIgnoreCase(val.trim()))
              return i;
          }
      return -1;
     }

    private JComboBox saisie = new JComboBox()
      {
      };
    private int indexValDefault = 0;
    private MtListSelectQueryBuilder select;
    private boolean bOnlySuggestedValues;
    /**
     * Last query result. It is null before the first load and after a query returns nothing, and
     * either case makes load query again.
     */
    private MtSelectResultList contentList;
  }
