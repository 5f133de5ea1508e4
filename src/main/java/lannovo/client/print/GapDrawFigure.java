/*
 * Figure that only reserves space: its drawing keeps the figure's size and color, but reports
 * itself invisible and paints nothing.
 */
package lannovo.client.print;

import java.awt.Dimension;
import java.awt.Graphics2D;

import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.print.internal.SingleDrawing;
import lannovo.util.FatalException;

public class GapDrawFigure extends IndependentDrawFigure {

	public GapDrawFigure(Dimension size1, int xxLocation, int yLocationToAdd) throws FatalException {
		super(size1, xxLocation, yLocationToAdd);
	}

	public void endOfCustomization() throws FatalException {
		super.endOfCustomization();
	}
	
	
	protected Drawing createDrawing() throws FatalException {
		return new SingleDrawing(getSize(), getColor()) {
			
			// This figure is built through the three-argument constructor, so the
			// ignore-if-invisible mode passed to its provider is false.
			public boolean isVisible() throws FatalException {
				return false;
			}
			
			public void draw(Graphics2D e, DrawingParameters drawingParameters) throws FatalException {
			}
		};
	}

}
