/*
 * Contract for a print layout that turns extracted values into a drawing provider and carries an
 * overall width and height.
 */
package lannovo.client.print;

import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

public interface DistributionPrint extends MtCustomizable {

	public DrawingProvider createDrawingProvider(ExtractedValueSet input) throws FatalException;

	/**
	 * In ListDistribution these setters validate against the record printer, and -1 stands for
	 * undefined.
	 */
	public void setWidth(int pageWidth) throws FatalException;
	public void setHeight(int pageHeight) throws FatalException;



	public int getWidth() throws FatalException;
	public int getHeight() throws FatalException;

}
