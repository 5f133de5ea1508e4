/*
 * Groups child forms into one composite form. Children are kept in insertion order, and most
 * lifecycle calls (customization, open, close, refresh, hide, enable, deleted state, load) run on
 * the container first and then on each child. Children must be added before endOfCustomization,
 * which gives each child a parent derived from this container's parent, passes on read-only mode
 * and registers the child for filter propagation. As an OnlyEnablingManager the container lets one
 * child claim exclusive enabling. While that child is active, the prepare checks, focus, reset and
 * disabling-for-add go only to it, and the other children stay disabled except those added as
 * always enabled.
 */
package lannovo.implclient.screen.form;

import java.util.HashSet;
import java.util.Set;

import lannovo.client.screen.internal.Displayable;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.util.HollowContainer;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class FormContainer extends ImplForm implements OnlyEnablingManager {



   public FormContainer(String ilabel) throws FatalException  {

      super(ilabel);

   }


   /**
    * OnlyEnabling children get this container as their manager, so they can later call
    * onlyEnabling to claim or release exclusive enabling; the list returned by add replaces the
    * field.
    */
   public void addForm(Form iform) throws FatalException {

      if (iform instanceof OnlyEnabling)
         ((OnlyEnabling)iform).setOnlyEnablingManager(this);

      lstForms = lstForms.add(iform);

   }

   /**
    * Always-enabled forms are skipped when siblings are disabled through onlyEnabling or
    * signalDisablingForAdd.
    */
   public void addFormAlwaysEnabled(Form iform) throws FatalException {

      addForm(iform);
      setFormAlwaysEnabled.add(iform);
   }


   /**
    * The super call throws on a second call or a missing parent, so children are handled once and
    * only when there is a parent to derive from. Read-only is pushed down only when true, and
    * registering each child as filterable is what lets changeFilter reach it.
    */
   public void endOfCustomization() throws FatalException {

      super.endOfCustomization();

      Form current;
      for(int i=0;i<lstForms.size();i++) {
         current = (Form)lstForms.get(i);
         current.setFormParent(getFormParent().createParentDependent(this,
                                                                     current));
         if (isReadOnly())
            current.setModeReadOnly(true);
         addFilterable(current);
         current.endOfCustomization();
      }

   }

   /**
    * A container is never itself a main form, so isUniqueMainForm is false too; callers look
    * inside through containsMainForm and getMainForm.
    */
   public boolean isMainForm() throws FatalException  {

      return false;

   }

   public boolean isUniqueMainForm() throws FatalException  {

      return isMainForm();

   }

   public boolean containsMainForm() throws FatalException  {

      for(int i=0;i<lstForms.size();i++) {

         if (((Form)lstForms.get(i)).containsMainForm())
            return true;

      }

      return false;

   }

   /**
    * A child that contains a main form is replaced by that main form before testing. A unique main
    * form is returned at once; otherwise the last main form seen wins, e.g. children A and B that
    * are both main but not unique give B. If no main form is found, the method throws.
    */
   public Form getMainForm() throws FatalException  {

      Form retour = null;
      Form current;
      for(int i=0;i<lstForms.size();i++) {

         current = (Form)lstForms.get(i);

         if (current.containsMainForm())
            current = current.getMainForm();

         if (current.isUniqueMainForm())
            return current;

         if (current.isMainForm())
            retour = current;

      }

      if (retour!=null)
         return retour;
      else
         throw new FatalException(this, "main form not found!! please call containsMainForm() before");

   }

   /**
    * With an exclusive child active, only that child is asked. Otherwise children are asked in
    * order, results are merged with add, and the loop stops at the first result that is not ok.
    * prepareHide and prepareChangeFilter follow the same routing.
    */
   public IsReadyMessage prepareClose() throws FatalException {

      IsReadyMessage retour;
      retour = new IsReadyMessage(true);

      if (onlyEnabling!=null) {
         retour = retour.add(onlyEnabling.prepareClose());
         return retour;
      }

      for(int i=0;i<lstForms.size();i++) {

         retour = retour.add(((Form)lstForms.get(i)).prepareClose());

         if (!retour.isOk())
            return retour;

      }

      return retour;

   }

   public IsReadyMessage prepareHide() throws FatalException {

      IsReadyMessage retour;
      retour = new IsReadyMessage(true);

      if (onlyEnabling!=null) {
         retour = retour.add(onlyEnabling.prepareHide());
         return retour;
      }

      for(int i=0;i<lstForms.size();i++) {

         retour = retour.add(((Form)lstForms.get(i)).prepareHide());

         if (!retour.isOk())
            return retour;

      }

      return retour;

   }

   public IsReadyMessage prepareChangeFilter() throws FatalException {

      IsReadyMessage retour;
      retour = new IsReadyMessage(true);

      if (onlyEnabling!=null) {
         retour = retour.add(onlyEnabling.prepareChangeFilter());
         return retour;
      }

      for(int i=0;i<lstForms.size();i++) {

         retour = retour.add(((Form)lstForms.get(i)).prepareChangeFilter());

         if (!retour.isOk())
            return retour;

      }

      return retour;

   }

   /**
    * When no child is exclusive, or the exclusive child is always enabled, the signal goes to
    * every child not marked always enabled. Otherwise only the exclusive child gets it, since
    * onlyEnabling already disabled the others.
    */
   public void signalDisablingForAdd(boolean disablingForAdd) throws FatalException {
      super.signalDisablingForAdd(disablingForAdd);

      if (onlyEnabling==null || (setFormAlwaysEnabled.contains(onlyEnabling))) {
      
         for(int i=0;i<lstForms.size();i++) {
         
            Form form = (Form)lstForms.get(i);
            if (!setFormAlwaysEnabled.contains(form))
               form.signalDisablingForAdd(disablingForAdd);
         
         }
      }
      else {
         onlyEnabling.signalDisablingForAdd(disablingForAdd);
      }
      
   }




   /**
    * Called by ImplForm.open after the frame container was added; each child is opened with the
    * same parameters and its container is added in list order.
    */
   final protected void internalOpen(MtOpenParameters openParameter,
                                     HollowContainer hollow) throws FatalException {

      for(int i=0;i<lstForms.size();i++) {

         hollow.add(
            ((Form)lstForms.get(i)).open(openParameter)
         );

      }

   }

   /**
    * The container updates its own state before its children; refresh and hide use the same order.
    */
   public void close() throws FatalException {
      super.close();

      for(int i=0;i<lstForms.size();i++)
         ((Form)lstForms.get(i)).close();
   }

   public void refresh() throws FatalException {
      super.refresh();

      for(int i=0;i<lstForms.size();i++)
         ((Form)lstForms.get(i)).refresh();

   }

   public void hide() throws FatalException {
      super.hide();

      for(int i=0;i<lstForms.size();i++)
         ((Form)lstForms.get(i)).hide();

   }

   /**
    * Focus goes to the exclusive child if there is one, else to the first child; an empty
    * container does nothing.
    */
   public void requestFocus() throws FatalException {

      if (onlyEnabling!=null) {
         onlyEnabling.requestFocus();
      }
      else {
   
         if (lstForms.size()>=1)
            ((Form)lstForms.get(0)).requestFocus();
      }


   }

   /**
    * While a child is exclusive, every other child is set disabled whatever the requested value,
    * including always-enabled children.
    */
   public void setCEnabled(boolean enabled) throws FatalException {

      super.setCEnabled(enabled);

      for(int i=0;i<lstForms.size();i++) {
         Displayable d;
         d = (Form)lstForms.get(i);

         if (onlyEnabling!=null) {
            if (onlyEnabling==d)
               d.setCEnabled(enabled);
            else
               d.setCEnabled(false);
         }
         else {
            d.setCEnabled(enabled);
         }


      }

   }

   public void setDeletedState(boolean bool) throws FatalException {

      super.setDeletedState(bool);

      for(int i=0;i<lstForms.size();i++)
         ((Form)lstForms.get(i)).setDeletedState(bool);

   }

   /**
    * The container's own reset always runs; then only the exclusive child is reset when one is
    * active, else all children are.
    */
   public void resetToDefaultSchemaValue() throws FatalException {

      super.resetToDefaultSchemaValue();

      if (onlyEnabling!=null) {
         onlyEnabling.resetToDefaultSchemaValue();
         return;
      }

      for(int i=0;i<lstForms.size();i++)
         ((Form)lstForms.get(i)).resetToDefaultSchemaValue();

   }

   /**
    * setDeletedState(false) clears the deleted flag on the container and, through its override, on
    * every child before each child loads.
    */
   public void load() throws FatalException {

      setDeletedState(false);

      for(int i=0;i<lstForms.size();i++) {
         ((Form)lstForms.get(i)).load();
      }

   }

   /**
    * Only Form sources are accepted and only one may be active: activating twice, or releasing
    * with a different source, throws. Activation sends signalDisablingForAdd(true) to siblings not
    * marked always enabled; release sends false, letting each sibling restore the enabled state it
    * recorded.
    */
   public void onlyEnabling(OnlyEnabling src, boolean activate)
                                           throws FatalException {
      if (src instanceof Form == false)
         throw new FatalException(this
                 , "appel impossible car src ("+src+") n'est pas un Form");

      if (activate) {
         if (onlyEnabling!=null)
            throw new FatalException(this
                    , "appel impossible : there is already an active "
                     +"onlyEnabling : "+onlyEnabling);
         onlyEnabling = (Form)src;
         for(int i=0;i<lstForms.size();i++) {
            Form current = (Form)lstForms.get(i);
            if (src!=current && !setFormAlwaysEnabled.contains(current))
               current.signalDisablingForAdd(true);
         }

      }
      else {
         if (onlyEnabling!=src)
            throw new FatalException(this
                    , "appel impossible : onlyEnabling ("+onlyEnabling
                      +") != src(" + src + ")");
         onlyEnabling = null;
         for(int i=0;i<lstForms.size();i++) {
            Form current = (Form)lstForms.get(i);
            if (src!=current && !setFormAlwaysEnabled.contains(current))
               current.signalDisablingForAdd(false);
         }

      }

   }

   /**
    * Child forms in insertion order; index 0 receives focus when no child is exclusive.
    */
   private ConstList lstForms = ConstList.createEmpty();

   /**
    * Forms that onlyEnabling and signalDisablingForAdd leave alone.
    */
   private Set setFormAlwaysEnabled = new HashSet();



   /**
    * The child currently holding exclusive enabling, or null.
    */
   private Form onlyEnabling;


}
