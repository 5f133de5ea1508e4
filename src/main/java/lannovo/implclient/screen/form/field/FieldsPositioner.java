/*
 * A contract for laying out form fields: init receives the fields and their container labels,
 * position places a list of fields into a HollowContainer, and a maximum size can be set and read
 * back.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Dimension;

import lannovo.client.util.HollowContainer;
import lannovo.client.util.MtCustomizable;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public interface FieldsPositioner extends MtCustomizable
{
    public void init(ConstList pFieldList,
            FieldContainerLabelList pFieldContainerLabelList) throws FatalException;

    public void position(HollowContainer pFrameContainer, ConstList pPositionedFields)
            throws FatalException;

    public void setMaxSize(Dimension pMaxSize) throws FatalException;

    public Dimension getMaxSize() throws FatalException;
}
