/*
 * Shows a wrapped FieldContainer as a single button whose caption is the container's current value
 * as message text, and opens the container's panel in a dependent frame when the button is
 * pressed. Almost every value, state and lifecycle call is forwarded to the container. Each call
 * that can change the container's value ends with majLabelBtn, so the caption follows the value.
 * endOfCustomization must run before use: it ties the container to a parent built for this field,
 * finishes the container's customization, wires the button and adds the button to the frame's
 * hollow container. internalOpen then fills containerPanel with the container's opened layout,
 * which is the panel the dependent frame displays.
 */
package lannovo.implclient.screen.form.field;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.search.MtInitResearchUnit;
import lannovo.client.query.search.MtSourceResearch;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.Message;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.DependentFrame;
import lannovo.implclient.screen.util.Loadable;
import lannovo.util.FatalException;

public class ButtonFieldContainer extends ImplField
                                  implements Loadable
  {
   public ButtonFieldContainer(Field champ)
      throws FatalException
     {
      this(champ, champ.getLabel());
     }
   
   public ButtonFieldContainer(Field champ, String label)
      throws FatalException
     {
      super(label);
      container = new FieldContainer(champ);
      container.setLayout(new BorderLayout());
      // containerPanel uses absolute positioning, so its size is set by hand in internalOpen from
      // the opened container.
      containerPanel.setLayout(null);
      addFilterable(container);
     }

    public void setBackgroundColor(Color color)
     {
      btn.setBackground(color);
     }

    public void setForegroundColor(Color color)
     {
      btn.setForeground(color);
     }

    public void endOfCustomization()
      throws FatalException
     {
      super.endOfCustomization();
      // A read-only container makes this field read-only too; a read-only field is not pushed down
      // to the container here.
      if (container.isReadOnly() && (!isReadOnly()))
         setModeReadOnly(true);
      
      // The container gets a parent that this field's parent creates for the pair (this field,
      // container), and it gets it before the container finishes its own customization on the next
      // line.
      container.setFieldParent(getFieldParent().createParentDependent(this, container));
      
      container.endOfCustomization();
      btn.addActionListener(new ActionListener()
         {
          public void actionPerformed(ActionEvent e)
           {
            btnActionPerform();
           }
         });
      // Only the button is placed in the form; the container's widgets appear only in
      // containerPanel, inside the dependent frame.
      getFrameHollowContainer().add(btn, true);
     }
    
    public void internalDeclareColumnSelect(MtCardSelectQueryBuilder builder)
       throws FatalException
      {
       container.declareColumnSelect(builder);
      }
    
    protected SchemaValueSet internalGetSchemaValue()
       throws FatalException
      {
       return container.getSchemaValueSet();
      }
    protected SchemaValueSet internalGetNoErrorSchemaValue()
       throws FatalException
      {
       return container.getNoErrorSchemaValueSet();
      }
    
    public Message getErrorMessage()
       throws FatalException
      {
       return container.getErrorMessage();
      }
      
   public void setDefaultSchemaValue(ExtractedValueSet val)
       throws FatalException
      {
       container.setDefaultSchemaValue(val);
       majLabelBtn();
      }

   public void setSchemaValue(SchemaValueSet value, boolean computeIndexPrim)
       throws FatalException
      {
       container.setSchemaValue(value, computeIndexPrim);
       majLabelBtn();
      }

   public void clearContent()
      throws FatalException
     {
      container.clearContent();
      majLabelBtn();
     }
   public String getStrSchemaValuePourMessage()
       throws FatalException
      {
       // Trimmed the same way as the button caption in majLabelBtn.
       return container.getStrSchemaValuePourMessage().trim();
      }

   protected void internalOpen(MtOpenParameters parameters, 
                               lannovo.client.util.HollowContainer parent)
         throws FatalException
     {
      // Cleared first, so reopening replaces the container's components instead of adding a second
      // set to the panel.
      containerPanel.removeAll();
      lannovo.client.util.HollowContainer son = container.open(parameters);
      son.fillParentContainer(containerPanel);
      JComponent target = son.dispatchFocus(containerPanel);
      // The focus target chosen by the container is made its own next focusable component, so Tab
      // keeps focus on it.
      target.setNextFocusableComponent(target);
      // With a null layout the panel has no size of its own, so its size and preferred size are
      // copied from the opened container; the dependent frame is sized from the panel's bounds.
      containerPanel.setPreferredSize(son.getSize());
      containerPanel.setSize(son.getSize());
     }

    public void close()
     throws FatalException
     {
      super.close();
      container.close();
     }

    public void refresh()
       throws FatalException
      {
       super.refresh();
       container.refresh();
      }

    public void hide()
       throws FatalException
      {
       super.hide();
       container.hide();
      }

	public void requestFocus()
      throws FatalException
     {
      // Focus goes to the container, not to the button.
      container.requestFocus();
     }

    protected boolean internalSetCEnabled(boolean enabled)
       throws FatalException
      {
       // The button and the container both follow the enabled state, and the requested value is
       // returned unchanged.
       btn.setEnabled(enabled);
       container.setCEnabled(enabled);
       return enabled;
      }

    public boolean isEmpty()
      throws FatalException
     {
      return container.isEmpty();
     }

    public Message isUpdated()
      throws FatalException
     {
      return container.isUpdated();
     }

    public void setDeletedState(boolean value)
       throws FatalException
      {
       // In deleted state the caption shows the VALUE_DELETEDSTATE customization instead of the
       // value. On leaving that state, the caption is recomputed only after the container and the
       // superclass have cleared the state.
       if (value)
          btn.setText((String)getDefaultCustomization("VALUE_DELETEDSTATE"));
       container.setDeletedState(value);
       super.setDeletedState(value);
       if (!value)
          majLabelBtn();
      } 
    
    
    public void resetToDefaultSchemaValue()
       throws FatalException
      {
       container.resetToDefaultSchemaValue();
       majLabelBtn();
      }

    public boolean isSchemaPrimaryKey()
       throws FatalException
      {
       return container.isSchemaPrimaryKey();
      }

    public void load()
       throws FatalException
      {
       container.load();
       majLabelBtn();
      }


    public MtSourceResearch getSourceResearch()
      throws FatalException
     {
      return container.getSourceResearch();
     }
    
    public void addResearchUnit(MtInitResearchUnit unit)
      throws FatalException
     {
      container.addResearchUnit(unit);
     }
    
    public MtCastSchemaValue getDefaultCastSchemaValue()
       throws FatalException
      {
       // Read through the container's research source, not from this field.
       return container.getSourceResearch().getDefaultCastSchemaValue();
      }
    
   protected void internalSetFieldSize(Dimension d)
         throws FatalException
     {
      btn.setPreferredSize(d);
     }

   protected void internalSetFieldFont(Font font)
        throws FatalException
    {
     btn.setFont(font);
    }
   

   protected void internalSetModeReadOnly(boolean readOnly)
         throws FatalException
    {
     // Read-only mode goes only to the container; the button keeps its enabled state.
     container.setModeReadOnly(readOnly);
    }
   
   /**
    * Builds a dependent frame titled "Field" around containerPanel at position (100, 50), launches
    * it through the field toolkit and then refreshes the caption. Any failure goes to the
    * toolkit's fatal-exception handling, because this runs from a Swing listener that cannot throw
    * FatalException.
    */
   final void btnActionPerform()
     {
      try
         {
          DependentFrame frame = new DependentFrame("Field", containerPanel);
          frame.setLocation(100, 50);
          getFieldToolkit().launchDependentFrame(frame, true);
          majLabelBtn();
         }
      catch (Exception e)
         { getFieldToolkit().managementFatalException(this, e); }
     }
   
   /**
    * Sets the button text to the container's trimmed message string. Errors are reported through
    * the toolkit instead of propagating to the caller.
    */
   private void majLabelBtn()
    {
     try
      {
       String val = container.getStrSchemaValuePourMessage().trim();
       btn.setText(val);
      }
     catch (Exception e)
      { getFieldToolkit().managementFatalException(this, e); }
    }
   
   private FieldContainer container;
   
   /**
    * Holds the container's widgets and never takes focus itself, so focus goes to its children.
    */
   private JPanel containerPanel = new JPanel()
      {
       public boolean isFocusable()
        { return false; }
       public boolean isFocusTraversable()
        { return false; }
      };
   
   /**
    * The button mirrors its own enabled flag into focusability, so a disabled button is left out
    * of focus traversal.
    */
   private JButton btn = new JButton()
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

}
