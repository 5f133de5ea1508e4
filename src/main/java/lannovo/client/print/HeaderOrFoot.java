/*
 * Optional header or footer block for a printed page, made of a figure plus a size set through the
 * setters. Without a figure, endOfCustomization forces the height to 0 and draw does nothing. With
 * a figure, draw renders the whole figure at the given origin.
 */
package lannovo.client.print;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

public class HeaderOrFoot implements MtCustomizable {

	public HeaderOrFoot() throws FatalException {
		// default size: undefined width, zero height
	}
	
	public void setDrawFigure(DrawFigure fig1) throws FatalException {
		fig = fig1;
	}

	private void setSize(Dimension dim1) throws FatalException {
		size = dim1;
	}

	
	/**
	 * The width is kept; the size starts as width -1 and height 0 until set.
	 */
	public void setHeight(int height) throws FatalException {
		setSize(new Dimension(size.width, height));
	}
	
	public void setWidth(int width) throws FatalException {
		setSize(new Dimension(width, size.height));
	}
	
		
	/**
	 * With a figure, the height is left as set; it is not taken from the figure.
	 */
	public void endOfCustomization() throws FatalException {
		if (fig == null) {
			setHeight(0); // pas de bloc
		}
		
	}

	public int getHeight() throws FatalException {
		return size.height;
		
	}
	
	public void draw(DrawingParameters drawingParameters, Graphics2D gg, int xxOrigin, int yyOrigin)
			throws FatalException {
		
		if (fig == null) {
			return;			
		}

		// the whole drawing of the figure, placed at the origin
		Drawing drawing1 = fig.createDrawingProvider(new ExtractedValueSet()).pickAll();
		drawing1.setLocation(new Point(xxOrigin, yyOrigin));
		drawing1.draw(gg, drawingParameters);
	}

	private int getWidth() throws FatalException {
		return size.width;
	}

	private Dimension size = new Dimension(-1, 0);	
	private DrawFigure fig;
	
}
