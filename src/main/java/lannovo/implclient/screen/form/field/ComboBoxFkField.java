/*
 * Shows a foreign key as a non-editable combo box. Its first entry is the null label, and the
 * entries after it are the candidates FkField supplies through setListData or setUniqueData.
 * Indexes exchanged with FkField are shifted by one to step over that null entry. Item changes
 * rebuild the research unit. The box is hidden during FkField's load and shown again at its end.
 * When the field has a constant schema value, the box ignores focus requests and the message text
 * comes from the constant instead of the selection.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.util.HollowContainer;
import lannovo.util.FatalException;

public class ComboBoxFkField extends FkField
  {
    public ComboBoxFkField(lannovo.client.toserver.schema.MtSchemaForeignKey column)
          throws FatalException
      {
       super(column);
      }

    public ComboBoxFkField(lannovo.client.toserver.schema.MtSchemaForeignKey column, String nullLabel)
          throws FatalException
      {
       super(column, nullLabel);
      }
    
    public ComboBoxFkField(lannovo.client.toserver.schema.MtSchemaForeignKey column, MtListSelectQueryBuilder listSelect)
          throws FatalException
     {
      super(column, listSelect);
     }

    public ComboBoxFkField(lannovo.client.toserver.schema.MtSchemaForeignKey column, String nullLabel, MtListSelectQueryBuilder listSelect)
          throws FatalException
      {
       super(column, nullLabel, listSelect);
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
      super.endOfCustomization();
      saisie.addItemListener(new ItemListener()
         {
          public void itemStateChanged(ItemEvent e)
           {
            majResearchUnit();
           }
         }
         );
      saisie.setEditable(false);
      // The model is created only here, so setListData and setUniqueData need endOfCustomization
      // to have run first.
      comboBoxModel = new InternalComboBoxModel
                     (getNullLabel());
      saisie.setModel(comboBoxModel);
     }

    public void requestFocus()
      {
       // With a constant value there is nothing to choose, so focus requests are ignored.
       if (getConstantSchemaValue() != null)
          return;
       saisie.requestFocus();
      } 

    protected boolean internalFkFieldSetCEnabled(boolean enabled)
       throws FatalException
      {
       saisie.setEnabled(enabled);
       return enabled;
      }
    
   public String getStrSchemaValuePourMessage()
    throws FatalException
    {
     // A constant value is shown in its displayable form with entries joined by ", ". Otherwise
     // the selected item is returned, which may be the null label.
     if (getConstantSchemaValue() != null)
        return getConstantSchemaValue().toDisplayableDefaultString(", ");
     return (String)saisie.getSelectedItem();
    }


    protected void setListData(String[] values)
       throws FatalException
      {
       comboBoxModel.setListData(values);
      }

    protected void setUniqueData(String value)
       throws FatalException
      {
       // Hidden while the model switches to a single value, then shown again.
       saisie.setVisible(false);
       comboBoxModel.setUniqueData(value);
       saisie.setVisible(true);
      }

    protected void setIndexCurrent(int index)
       throws FatalException
      {
       // FkField index 0 is combo entry 1, because entry 0 is the null label; index -1 therefore
       // selects the null label.
       saisie.setSelectedIndex(index+1);
       majResearchUnit();
      }

    protected int getIndexCurrent()
       throws FatalException
      {
       int index = saisie.getSelectedIndex();
       // Swing gives -1 when nothing is selected, and that stays -1 instead of becoming -2. The
       // null label at entry 0 also maps to -1.
       if (index < 0)
          return -1;
       // On decale l'index détecté par Swing d'un cran ds la NullLabel
       // est justement en cran 0 dans le internalIndexedList
       return index-1;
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

    protected void internalSchemaForeignKeyOpen(HollowContainer parent)
         throws FatalException
     {
      // Placed at the parent's origin before being added.
      saisie.setLocation(0,0);
      parent.add(saisie, true);
     }

    protected void internalLoadBegin()
          throws FatalException
     {
      saisie.setVisible(false);
     }
    
    protected void internalLoadEnd(boolean rowCountHasNotChanged)
          throws FatalException
     {
      saisie.setVisible(true);
     }

    private InternalComboBoxModel comboBoxModel;

    private JComboBox saisie = new JComboBox()
      {
        private boolean enabled = true;
        public void setEnabled(boolean b)
         { enabled = b; super.setEnabled(b); }
        public boolean isFocusable()
         { return enabled; }
        public boolean isFocusTraversable()
         { return enabled; }
        // Names the owning field, so the box can be told apart when it is printed.
        public String toString()
         { return "JComboBox of '"+ComboBoxFkField.this.toString()+"'"; }
      };

  }
