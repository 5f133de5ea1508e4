/*
 * Places form fields at the fixed coordinates each field carries, rather than computing a layout.
 * init keeps the field list and the label list, and endOfCustomization checks on its first call
 * that both were given. position then walks the fields and their hollow containers in parallel.
 * For each field it adds the field's label, if there is one, and then the field's container to the
 * frame container. A field with no manual location makes position fail, and asking for a maximum
 * size always fails because no layout exists to work one out.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JLabel;

import lannovo.client.util.HollowContainer;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class NoLayoutFieldsPositioner implements FieldsPositioner
{
    public NoLayoutFieldsPositioner() throws FatalException
    {
    }

    /**
     * Makes endOfCustomization run its check only on its first call; every later call returns at
     * once.
     */
    private boolean isAlreadyStuck;
    public void endOfCustomization() throws FatalException
    {
        if (isAlreadyStuck) {
            return;
        }
        // The flag is set before the null check, so a second call after a failed check returns
        // without throwing.
        isAlreadyStuck = true;
        if (lstField == null || lstLabel == null) {
            throw new FatalException(this, "lstField (" + lstField + ") == null || lstLabel (" + lstLabel + ") == null");
        }
    }

    private FieldContainerLabelList lstLabel;
    private ConstList lstField;

    /**
     * Keeps the two lists as given; position reads them later by index, so it must run after this
     * call.
     */
    public void init(ConstList lstFieldInit, FieldContainerLabelList lstLabelInit) throws FatalException
    {
        lstField = lstFieldInit;
        lstLabel = lstLabelInit;
    }

    public void position(HollowContainer frameHollowContainer, ConstList lstHollowContainer) throws FatalException
    {
        int nbField = lstField.size();
        // Containers pair with fields by index: three fields need exactly three containers, or
        // nothing is added at all.
        if (lstHollowContainer.size() != nbField) {
            throw new FatalException(this, "lstHollowContainer.size(" + lstHollowContainer.size() + ") != lstField.count(" + nbField + ")");
        }
        // Label count must match field count only when labels are displayed; otherwise the label
        // list's size is not checked.
        if (lstLabel.isModeAffichageLabel()) {
            int nbLabel = lstLabel.count();
            if (nbLabel != nbField) {
                throw new FatalException(this, "lstField.count(" + nbField + ") != lstLabel.count(" + nbLabel + ")");
            }
        }

        for (int iField = 0; iField < nbField; iField++) {

            // -- ajout du field
            // => position

            Field rScreenField = (Field) lstField.get(iField);
            // ajouter le field => calculer ses locations

            HollowContainer rFieldHollowContainer = (HollowContainer) lstHollowContainer.get(iField);


            // With no layout there is no fallback position, so a field without its own location
            // stops the whole pass.
            if (rScreenField.isExistsManualLocation()) {
                addWithManualLocation(frameHollowContainer, rFieldHollowContainer, lstLabel, iField, rScreenField);
            } else {
                // pas de location spécifiée pour ce champ !
                throw new FatalException(this, "Cannot add the field " + rScreenField.getLabel() + ", because location is missing, with no layout");
            }
        }

    }

    /**
     * Adds the label first, at the field's label location and sized from the container's height,
     * then moves the container to the field location and adds it.
     */
    private static void addWithManualLocation(HollowContainer frameHollowContainer,
                                             HollowContainer rFieldHollowContainer,
                                             FieldContainerLabelList lst,
                                             int indice,
                                             Field rScreenField)
            throws FatalException
    {
        int labelPreferredWidth = 0;
        // calcul des locations

        int yh = rFieldHollowContainer.getSize().height;
        // A null label means the field has none, and only the container is added.
        JLabel rLabel = lst.getLabel(indice, rScreenField.getLabelLocation(), yh);
        if (rLabel != null) {
            frameHollowContainer.add(rLabel, false);
            labelPreferredWidth = rLabel.getSize().width;
        }

        Point localisationField = rScreenField.getFieldLocation();
        rFieldHollowContainer.setLocation(localisationField);
        // ajouter les label => calculer ses locations

        // ajouter le fieldContainer => l'ajouter comme field, factoriser les labels

        frameHollowContainer.add(rFieldHollowContainer);
        // Runs once per field, so every component added so far is resized to its preferred size
        // again after each addition.
        frameHollowContainer.setSizesToPreferredSizes();
    }

    /**
     * The size is ignored, since nothing here is laid out against a limit.
     */
    public void setMaxSize(Dimension maximumSize) throws FatalException
    {
    }

    public Dimension getMaxSize() throws FatalException
    {
        throw new FatalException(this, "Cannot get maximum size because there is no layout !");
    }
}
