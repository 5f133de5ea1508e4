/*
 * Places form fields with a java.awt.LayoutManager instead of the fixed coordinates used by
 * NoLayoutFieldsPositioner. position builds one scratch cell for each label (when labels are shown)
 * and one for each field container, sized to their preferred sizes, lets the layout place the cells
 * in a scratch panel, then gives each label the bounds of its cell and moves each field container
 * to the corner of its cell before adding both to the frame container.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lannovo.client.util.HollowContainer;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class LayoutFieldsPositioner implements FieldsPositioner
{
    public LayoutFieldsPositioner(LayoutManager layoutInit) throws FatalException
    {
        if (layoutInit == null) {
            throw new FatalException(this, "layout == null");
        }
        layout = layoutInit;
    }

    private boolean isAlreadyStuck;
    public void endOfCustomization() throws FatalException
    {
        if (isAlreadyStuck) {
            return;
        }
        isAlreadyStuck = true;
        if (lstField == null || lstLabel == null) {
            throw new FatalException(this, "lstField (" + lstField + ") == null || lstLabel (" + lstLabel + ") == null");
        }
    }

    private LayoutManager layout;
    private FieldContainerLabelList lstLabel;
    private ConstList lstField;
    private Dimension maxSize;

    public void init(ConstList lstFieldInit, FieldContainerLabelList lstLabelInit) throws FatalException
    {
        lstField = lstFieldInit;
        lstLabel = lstLabelInit;
    }

    public void position(HollowContainer frameHollowContainer, ConstList lstHollowContainer) throws FatalException
    {
        int nbField = lstField.size();
        if (lstHollowContainer.size() != nbField) {
            throw new FatalException(this, "lstHollowContainer.size(" + lstHollowContainer.size() + ") != lstField.count(" + nbField + ")");
        }
        boolean isLabel = lstLabel.isModeAffichageLabel();
        if (isLabel && lstLabel.count() != nbField) {
            throw new FatalException(this, "lstField.count(" + nbField + ") != lstLabel.count(" + lstLabel.count() + ")");
        }

        // One scratch cell per label and per field container, in the order label, field.
        JPanel panel = new JPanel(layout);
        Component[] tabLabelCell = new Component[nbField];
        Component[] tabFieldCell = new Component[nbField];
        for (int iField = 0; iField < nbField; iField++) {
            if (isLabel) {
                JLabel rLabel = lstLabel.getLabel(iField);
                tabLabelCell[iField] = createCell(rLabel == null ? new Dimension(0, 0) : rLabel.getPreferredSize());
                panel.add(tabLabelCell[iField]);
            }
            HollowContainer rFieldHollowContainer = (HollowContainer) lstHollowContainer.get(iField);
            rFieldHollowContainer.setSizesToPreferredSizes();
            tabFieldCell[iField] = createCell(rFieldHollowContainer.getSize());
            panel.add(tabFieldCell[iField]);
        }
        panel.setSize(layout.preferredLayoutSize(panel));
        layout.layoutContainer(panel);

        for (int iField = 0; iField < nbField; iField++) {
            if (isLabel) {
                JLabel rLabel = lstLabel.getLabel(iField);
                if (rLabel != null) {
                    rLabel.setBounds(tabLabelCell[iField].getBounds());
                    frameHollowContainer.add(rLabel, false);
                }
            }
            HollowContainer rFieldHollowContainer = (HollowContainer) lstHollowContainer.get(iField);
            rFieldHollowContainer.setLocation(tabFieldCell[iField].getLocation());
            frameHollowContainer.add(rFieldHollowContainer);
        }
    }

    private static Component createCell(Dimension size)
    {
        JPanel cell = new JPanel();
        cell.setPreferredSize(size);
        cell.setSize(size);
        return cell;
    }

    public void setMaxSize(Dimension maximumSize) throws FatalException
    {
        maxSize = maximumSize;
    }

    public Dimension getMaxSize() throws FatalException
    {
        return maxSize;
    }
}
