/*
 * Provides the shared base for figures that draw the value of a single column from each record,
 * leaving only the Drawing itself to subclasses. The constructor stores the column and the layout
 * values and fills the color from the default customization. Layout values can still be changed
 * through the setters before drawing. When createDrawingProvider runs, it looks up the column's
 * value in the extracted set, passes it to the subclass's createDrawing, and wraps the result in a
 * SimpleDrawingProvider at the stored position, carrying the ignore-if-invisible mode.
 */
package lannovo.client.print;

import java.awt.Color;
import java.awt.Dimension;

import lannovo.client.main.ClientToolkit;
import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.SimpleDrawingProvider;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Value;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * This class enables to simply create DrawFigure, wightout to multiinherit each time from class DrawFigure.
 */
public abstract class SimpleDrawFigure implements DrawFigure
{
	/**
	 * The Constructor of class SimpleDrawFigure.
	 * @param instCol The instruction column.
	 * @param distributionSize The size of the figure.
	 * @param locationX The x position (as from the left) of the figure.
	 * @param locationYToAdd The y position (as from top) of the figure.
	 * @exception FatalException If any exception occurs.
	 */
	public SimpleDrawFigure(MtColumn instCol, Dimension distributionSize, int locationX, int locationYToAdd) throws FatalException
	{
		this(instCol, distributionSize, locationX, locationYToAdd, false);
	}

	/**
	 * The Constructor of class SimpleDrawFigure.
	 * @param instCol The instruction column.
	 * @param distributionSize The size of the figure.
	 * @param locationX The x position (as from the left) of the figure.
	 * @param locationYToAdd The y position (as from top) of the figure.
	 * @param isModeToIgnoreIfInvisible The ignore-if-invisible mode given to the created DrawingProvider.
	 * @exception FatalException If any exception occurs.
	 */
	public SimpleDrawFigure(MtColumn instCol, Dimension distributionSize, int locationX, int locationYToAdd, boolean isModeToIgnoreIfInvisible) throws FatalException
	{
		this.instCol = instCol;
		setSize (distributionSize);
		setX (locationX);
		setYToAdd (locationYToAdd);
		// The default color is looked up under the runtime class (see
		// getDefaultCustomization(String)), so each subclass reads its own "figcolor" entry.
		// Because this call runs inside the constructor, a subclass override of
		// getDefaultCustomization executes before that subclass's own field initializers.
		setColor ((Color) getDefaultCustomization(SimpleDrawFigure.FIGURE_COLOR));
		setModeToIgnoreIfInvisible (isModeToIgnoreIfInvisible);
	}

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 1
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	public void setSize (Dimension dim) throws FatalException
	{
		size = dim;
	}

	public void setX (int x) throws FatalException
	{
		locationX = x;
	}

	public void setYToAdd (int y) throws FatalException
	{
		locationYToAdd = y;
	}

	public void setColor (Color color) throws FatalException
	{
		this.color = color;
	}

	public void setModeToIgnoreIfInvisible (boolean isModeToIgnoreIfInvisible) throws FatalException
	{
		this.isModeToIgnoreIfInvisible = isModeToIgnoreIfInvisible;
	}

	/**
	 * No validation is done here, so size and color may still be null after customization ends.
	 */
	public void endOfCustomization () throws FatalException
	{}

	public int getX () throws FatalException
	{
		return locationX;
	}

	public int getYToAdd () throws FatalException
	{
		return locationYToAdd;
	}

	public DrawingProvider createDrawingProvider (ExtractedValueSet extractedValues) throws FatalException
	{
		// extractedValues must be non-null. The value handed to the subclass is whatever the set
		// holds for instCol, and the subclass alone decides how to draw it.
		Drawing drawing = createDrawing (extractedValues.getValue (instCol));
		// Position is read through getX and getYToAdd rather than the fields, so subclass
		// overrides of those getters decide where the drawing lands.
		return new SimpleDrawingProvider (isModeToIgnoreIfInvisible, getX (), getYToAdd (), drawing);
	}

	protected abstract Drawing createDrawing (Value instValue) throws FatalException;

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 2
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	public int getMaxWidth () throws FatalException
	{
		// Both maximum dimensions come straight from the stored size, so setSize must have
		// received a non-null Dimension before layout code asks for them.
		return getSize ().width;
	}

	public int getMaxHeight () throws FatalException
	{
		return getSize ().height;
	}

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 3
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	public Dimension getSize () throws FatalException
	{
		return size;
	}

	protected Color getColor () throws FatalException
	{
		return color;
	}

	private MtColumn instCol;
	private int locationX;
	private int locationYToAdd;
	private boolean isModeToIgnoreIfInvisible;
	private Dimension size;
	private Color color;

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 4
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	/**
	 * Defines the default customization parameter for the color of the figure.
	 */
	public static final String FIGURE_COLOR = "figcolor";

	protected Object getDefaultCustomization (String key) throws FatalException
	{
		// Parameters are keyed by the concrete class plus the key string, so two subclasses can
		// carry different defaults for the same key.
		return getDefaultCustomization ().getParameter (getClass (), key);
	}

	protected DefaultCustomization getDefaultCustomization () throws FatalException
	{
		// The customization comes from the ClientToolkit default instance on every call, so there
		// is no cached copy in the figure.
		return ClientToolkit.getDefault ().getDefaultCustomization ();
	}
}
