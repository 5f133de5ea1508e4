/*
 * Contract for a customizable printed figure: its position, its maximum size, and a factory for
 * the drawing provider that renders it from extracted values.
 */
package lannovo.client.print;

import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

public interface DrawFigure extends MtCustomizable {

	public int getX() throws FatalException;
	/**
	 * IndependentDrawFigure passes getX and this value to each SimpleDrawingProvider it builds.
	 */
	public int getYToAdd() throws FatalException;
	public int getMaxWidth() throws FatalException;
	public int getMaxHeight() throws FatalException;
	
	
	public DrawingProvider createDrawingProvider(ExtractedValueSet input) throws FatalException;

}
