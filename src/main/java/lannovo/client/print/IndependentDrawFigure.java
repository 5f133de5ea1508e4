/*
 * Base for figures whose drawing does not depend on record values. It holds a fixed size, an x
 * position, a y delta and a color. On each createDrawingProvider call it asks the subclass for a
 * new Drawing and wraps it in a SimpleDrawingProvider. The color is read from the client toolkit's
 * default customization at construction time.
 */
package lannovo.client.print;

import java.awt.Color;
import java.awt.Dimension;

import lannovo.client.main.ClientToolkit;
import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.SimpleDrawingProvider;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public abstract class IndependentDrawFigure implements DrawFigure {

	public IndependentDrawFigure(Dimension size1, int xxLocation, int yLocationToAdd) throws FatalException {
		// The ignore-if-invisible mode defaults to false.
		this(size1, xxLocation, yLocationToAdd, false);
	}
	
	public IndependentDrawFigure(Dimension size1, int xxLocation, int yLocationToAdd, boolean isModeToIgnoreIfInvisible1) throws FatalException {
		// Both dimensions must be positive; a 100x0 size throws here.
		if (size1.width <= 0 || size1.height <= 0) {
			throw new FatalException(this, "size wrong: size.width ("+size1.width+") <= 0 || size.height ("+size1.height+") <= 0");
		}

		setSize(size1);
		setX(xxLocation);
		setYToAdd(yLocationToAdd);
		// Looked up with the runtime class and FIGURE_COLOR, so for a LineDrawFigure the subclass,
		// not this base, is passed. A stored value that is not a Color fails the cast with
		// ClassCastException.
		setColor((Color) getDefaultCustomization(FIGURE_COLOR));			
		setModeToIgnoreIfInvisible(isModeToIgnoreIfInvisible1);
	}
	
	
	public void setX(int xxLocation) throws FatalException {
		this.locationX = xxLocation;
		
	}
	
	public void setYToAdd(int yLocationToAdd) throws FatalException {
		this.locationYToAdd = yLocationToAdd;
	}
	
	public void setSize(Dimension size1) throws FatalException {
		this.size = size1;
	}

	public void setColor(Color couleur1) throws FatalException {
		color = couleur1;
		
	}

	public void setModeToIgnoreIfInvisible(boolean isModeToIgnoreIfInvisible1) throws FatalException {
		isModeToIgnoreIfInvisible = isModeToIgnoreIfInvisible1;
		
	}

	public void endOfCustomization() throws FatalException {
		// Only a later setSize(null) can trigger this, since the constructor dereferences and
		// checks its size.
		if (size == null) {			throw new FatalException(this, "size ("+size+") == null");		}
		
	}

	public int getX() throws FatalException {
		return locationX;
	}

	/**
	 * permet de connaître le delta à ajouter.
	 * @return le delta à ajouter.
	 */

	public int getYToAdd() throws FatalException {
		return locationYToAdd;
	}

	public DrawingProvider createDrawingProvider(ExtractedValueSet input) throws FatalException {
		// A new Drawing is built on each call and the position is read at that time, so setter
		// changes apply to later providers.
		Drawing drawing = createDrawing();
		return  new SimpleDrawingProvider(isModeToIgnoreIfInvisible, getX(), getYToAdd(), drawing);
	}
	
	
	public int getMaxWidth() throws FatalException {
		return getSize().width;
	}

	public int getMaxHeight() throws FatalException {
		return getSize().height;
	}

	public Dimension getSize() throws FatalException {
		return size;
	}
	
	protected Color getColor() throws FatalException {
		return color;
	}

	protected abstract Drawing createDrawing() throws FatalException ;

	public static final String FIGURE_COLOR = "figcolor";
	
	
	private int locationX, locationYToAdd;
	
	private boolean isModeToIgnoreIfInvisible;
	private Dimension size;
	private Color color;
	
	/**
	 * Reads a parameter for this figure's runtime class from the store held by ClientToolkit's
	 * default instance.
	 */
	protected Object getDefaultCustomization(String c) throws FatalException {
		return getDefaultCustomization().getParameter(getClass(), c);
	}


	protected DefaultCustomization getDefaultCustomization() throws FatalException {
		return ClientToolkit.getDefault().getDefaultCustomization();
	}

}
