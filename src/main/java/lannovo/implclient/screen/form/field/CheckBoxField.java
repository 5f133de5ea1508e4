/*
 * Edits a boolean column as a check box that carries the field's label, converting between its
 * selection and the column's international string through the value formatter. The constructors
 * only pass their column or query source on to SimpleColumnField. endOfCustomization makes Enter,
 * focus loss and item changes call majResearchUnit, so the search criteria are rebuilt whenever
 * the box may have changed, and then adds the box to the frame. For searches, an unticked box can
 * give an empty string instead of the false value, depending on bResearchNullWhenFalse.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.util.FatalException;

public class CheckBoxField extends SimpleColumnField
  {
    public CheckBoxField(lannovo.client.toserver.schema.MtSchemaColumn column)
          throws FatalException
      {
       this(column, column.getNameInCardForm());
      }

    public CheckBoxField(lannovo.client.toserver.schema.MtSchemaColumn column, String libelle)
          throws FatalException
      {
       super(column, libelle);
      }
    
    public CheckBoxField(MtColumn column)
          throws FatalException
      {
       this(column, column.getNameInCardForm());
      }

    public CheckBoxField(MtColumn column, String libelle)
          throws FatalException
      {
       super(column, libelle);
      }
    
    public CheckBoxField(MtAgregatSelectQueryBuilder selectBuilder,
                         String nameOrAliasColumn)
         throws FatalException
     {
      super(selectBuilder, nameOrAliasColumn);
     }

    public void setBackgroundColor(Color color)
     {
      saisie.setBackground(color);
     }

    public void setForegroundColor(Color color)
     {
      saisie.setForeground(color);
     }



    /**
       * @param bIsResearchNullWhenFalse determine si lors d'une recherche le champ vaut ""
       *        [null] (si le champ est faux) ou FALSE (si le champ est faux).
       *        La valeur par défaut est true.
       */    
    public void setResearchNullWhenFalse(boolean bIsResearchNullWhenFalse)
       throws FatalException
      {
       bResearchNullWhenFalse= bIsResearchNullWhenFalse;
      }


    public void endOfCustomization()
      throws FatalException
     {
      super.endOfCustomization();
      saisie.addKeyListener(new KeyAdapter()
         {
          public void keyPressed(KeyEvent e)
           {
            if (e.getKeyCode()==KeyEvent.VK_ENTER)
               majResearchUnit();
           }
         }
         );
      saisie.addFocusListener(new FocusAdapter()
         {
          public void focusLost(FocusEvent e)
           { majResearchUnit(); }
         }
         );
      saisie.addItemListener(new ItemListener()
         {
           public void itemStateChanged(ItemEvent e)
            { majResearchUnit(); }
         });
      // The field label is shown as the check box's own text.
      saisie.setText(getLabel());
      getFrameHollowContainer().add(saisie, true);
     }

    public void requestFocus()
      throws FatalException
     {
      saisie.requestFocus();
     }

    protected boolean internalSetCEnabled(boolean enabled)
       throws FatalException
      {
       saisie.setEnabled(enabled);
       return enabled;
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

    protected String getCurrentInternationalString()
       throws FatalException
      {
       // The selection is boxed as a Boolean and formatted; for example, a ticked box becomes the
       // formatter's international string for true.
       return getValueFormater().convertJavaObjectToInternationalString(new Boolean(saisie.isSelected()));
      }

    protected String getCurrentDisplayableString()
       throws FatalException
      {
       // Goes through the international form first, with the same conversion as
       // getCurrentInternationalString, and then turns it into display text.
       String str = getValueFormater().convertJavaObjectToInternationalString(new Boolean(saisie.isSelected()));
       return getValueFormater().convertInternationalToDisplayableString(str);
      }

    protected void setCurrentInternationalString(String value)
       throws FatalException
      {
       // The formatter has to return a Boolean. A null result becomes a FatalException naming the
       // value, and a result of any other type fails the cast.
       Boolean bool = (Boolean)getValueFormater().convertInternationalStringToJavaObject(value);
       if (bool != null)
          {
           saisie.setSelected(bool.booleanValue());
           return;
          }
       throw new FatalException(this, "unable to convert <"+value+"> to Boolean java-type!");
      }

    protected void setCurrentReadOnlyDisplayableString(String value)
       throws FatalException
      {
       // Check boxes have no read-only display string, so every call fails.
       throw new FatalException(this, "Method disabled in CheckBoxField !");
      }


    protected String firstDefaultString()
       throws FatalException
      {
       // Fixed first default string. It only works if the value formatter converts it to a
       // Boolean, since setCurrentInternationalString throws otherwise.
       return "N";
      }

    protected String getCurrentInternationalStringForResearch()
               throws FatalException
     {
      // With the setting on, an unticked box gives "" for the search instead of the false string.
      // A ticked box, or any box with the setting off, gives the normal Boolean string.
      if (bResearchNullWhenFalse && !saisie.isSelected())
         return "";
      return getCurrentInternationalString();
     }

    /**
     * Mirrors its own enabled flag into focusability, so a disabled box is skipped by focus
     * traversal.
     */
    private JCheckBox saisie = new JCheckBox()
      {
       public boolean isFocusable()
        { return enabled; }
       public boolean isFocusTraversable()
        { return enabled; }
       public void setEnabled(boolean isEnabled)
        {
         enabled = isEnabled;
         super.setEnabled(isEnabled);
        }
       private boolean enabled = true;
      };
    /**
     * Read only by getCurrentInternationalStringForResearch.
     */
    private boolean bResearchNullWhenFalse = true;
  }
