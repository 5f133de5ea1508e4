/*
 * Figure that draws a straight line across its box in the figure color, from the top-left corner
 * to one pixel inside the bottom-right corner.
 */
package lannovo.client.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.print.internal.SingleDrawing;
import lannovo.util.FatalException;

public class LineDrawFigure extends IndependentDrawFigure {

	public LineDrawFigure(Dimension size1, int xxLocation, int yLocationToAdd) throws FatalException {
		super(size1, xxLocation, yLocationToAdd);
	}

	public void endOfCustomization() throws FatalException {
		super.endOfCustomization();
	}
	
	
	protected Drawing createDrawing() throws FatalException {
		return new SingleDrawing(getSize(), getColor()) {
						
			public void draw(Graphics2D gg, DrawingParameters drawingParameters) throws FatalException {

				
				// The caller's color is saved and restored, so later drawing on the same
				// Graphics2D is unaffected.
				Color memColor = gg.getColor();
				gg.setColor(getColor());
								
				// Example: bounds at (10,20) sized 100x1 give a line from (10,20) to (109,20), a
				// horizontal rule.
				gg.draw(new Line2D.Double(getBounds().getMinX(), getBounds().getMinY(), getBounds().getMaxX()-1, getBounds().getMaxY()-1));

				gg.setColor(memColor);
			}
		};
	}

}
