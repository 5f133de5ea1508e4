/*
 * Combines several figures so that, for each record, only the first one with something to show is
 * drawn. Children are added in order, and after each addition a size that no setter has defined is
 * recomputed as the bounding extent of all of them. testSizeIntegrity rejects any child that
 * reaches past a size that has been explicitly defined through setMaxWidth or setMaxHeight, or
 * through endOfCustomization. createDrawingProvider asks the children in order and returns the first
 * provider that is neither empty nor to be ignored. If none qualifies, it returns an invisible
 * placeholder instead.
 */
package lannovo.client.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.SimpleDrawingProvider;
import lannovo.client.print.internal.SingleDrawing;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * This class permits to build a DrawFigure from a list of DrawFigure. The DrawingProvider created by this class is the first non empty and not ignored DrawingProvider coming from the DrawFigure in the list.
 */
public class SwitchDrawFigure implements DrawFigure
{
	/**
	 * The Constructor of class SwitchDrawFigure.
	 * @param locationX The x position (as from left) of the figure.
	 * @param locationYToAdd The y position (as from top) of the figure.
	 * @exception FatalException If any exception occurs.
	 */
	public SwitchDrawFigure (int locationX, int locationYToAdd) throws FatalException
	{
		setX (locationX);
		setYToAdd (locationYToAdd);
	}

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 1
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	public void setX (int x) throws FatalException
	{
		locationX = x;
	}

	public void setYToAdd (int y) throws FatalException
	{
		locationYToAdd = y;
	}

	/**
	 * Sets the width of the figure.
	 * @param maxWidth The maximum width of the figure.
	 * @exception FatalException If any exception occurs.
	 */
	public void setMaxWidth (int maxWidth) throws FatalException
	{
		// Marking the width as defined turns on the width check in testSizeIntegrity for this call
		// and every later addDrawFigure.
		this.maxWidth = maxWidth;
		bMaxWidthDefined = true;
		testSizeIntegrity ();
	}

	/**
	 * Sets the height of the figure.
	 * @param maxHeight The maximum height of the figure.
	 * @exception FatalException If any exception occurs.
	 */
	public void setMaxHeight (int maxHeight) throws FatalException
	{
		this.maxHeight = maxHeight;
		bMaxHeightDefined = true;
		testSizeIntegrity ();
	}

	/**
	 * Adds a new figure to evaluate.
	 * @param drawFigure The drawFigure to add.
	 * @exception FatalException if any exception occurs.
	 */
	public void addDrawFigure (DrawFigure drawFigure) throws FatalException
	{
		// ConstList.add returns a list, which is reassigned here. The field is never modified in
		// place.
		lstDrawFigure = lstDrawFigure.add (drawFigure);
		Dimension dim = computeMaxSize (lstDrawFigure);
		// The computed size replaces only a size that no setter has defined, so a defined size
		// stays the limit that the new child is checked against.
		if (!bMaxWidthDefined)
			this.maxWidth = dim.width;
		if (!bMaxHeightDefined)
			this.maxHeight = dim.height;
		testSizeIntegrity ();
	}

	public void endOfCustomization () throws FatalException
	{
		// Children are finalized first so that the size computed next reflects their final
		// dimensions.
		for (int i = 0; i < lstDrawFigure.size (); i++)
			((DrawFigure) lstDrawFigure.get (i)).endOfCustomization ();
		Dimension dim = computeMaxSize (lstDrawFigure);
		// A size still undefined becomes the bounding size through its setter, which marks it as
		// defined, so from here on every child is checked against it.
		if (!bMaxWidthDefined)
			setMaxWidth (dim.width);
		if (!bMaxHeightDefined)
			setMaxHeight (dim.height);
		testSizeIntegrity ();
	}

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
		for (int i = 0; i < lstDrawFigure.size (); i++)
		{
			DrawingProvider dp = ((DrawFigure) lstDrawFigure.get (i)).createDrawingProvider (extractedValues);
			// Order matters: the first child that qualifies wins, and the children after it are
			// not asked for a provider for this record.
			if ((!dp.isEmpty ()) && (!dp.isToIgnore ()))
				return dp;
		}
		// all drawing providers are empty or to ignore, so we create a dummy drawing provider
		Drawing drawing = new SingleDrawing (new Dimension (0, 0), Color.black) {
			@Override
			public boolean isVisible () throws FatalException
			{
				return false;
			}

			@Override
			public void draw (Graphics2D graphics, DrawingParameters drawingParameters) throws FatalException
			{
			}

			@Override
			public String toString ()
			{
				return "Empty-Switch";
			}
		};
		// The ignore-if-invisible mode is true for the placeholder, unlike a chosen child's
		// provider, which is returned as-is.
		return new SimpleDrawingProvider (true, getX (), getYToAdd (), drawing);
	}

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 2
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	public int getMaxWidth () throws FatalException
	{
		return maxWidth;
	}

	public int getMaxHeight () throws FatalException
	{
		return maxHeight;
	}

	private void testSizeIntegrity () throws FatalException
	{
		// The check is skipped while the width is NOT_DEFINED or was never explicitly defined.
		if ((bMaxWidthDefined) && (maxWidth != NOT_DEFINED))
			for (int i = 0; i < lstDrawFigure.size (); i++)
			{
				DrawFigure df = (DrawFigure) lstDrawFigure.get (i);
				if (df.getMaxWidth () == NOT_DEFINED)
					throw new FatalException (this, "the DrawFigure <" + df + "> must have a defined width");
				// A child's right edge is its x plus its maximum width. For example, x 10 and
				// width 50 give 60, which throws against a maxWidth of 55.
				int xMaxInDf = df.getX () + df.getMaxWidth ();
				if (xMaxInDf > maxWidth)
					throw new FatalException (this, "the DrawFigure <" + df + "> leaves the SwitchDrawFigure, xMaxFig=" + xMaxInDf + " with maxWidth=" + maxWidth);
			}
		if ((bMaxHeightDefined) && (maxHeight != NOT_DEFINED))
			for (int i = 0; i < lstDrawFigure.size (); i++)
			{
				DrawFigure df = (DrawFigure) lstDrawFigure.get (i);
				if (df.getMaxHeight () == NOT_DEFINED)
					throw new FatalException (this, "the DrawFigure <" + df + "> must have a defined height");
				int yMaxInDf = df.getYToAdd () + df.getMaxHeight ();
				if (yMaxInDf > maxHeight)
					throw new FatalException (this, "the DrawFigure <" + df + "> leaves the SwitchDrawFigure, yMaxFig=" + yMaxInDf + " with maxHeight=" + maxHeight);
			}
	}

	/**
	 * Returns the bounding extent of the children, the largest x+width and yToAdd+height. Children
	 * at (0, w40) and (30, w20) give a width of 50. If any child has an undefined width or height,
	 * that dimension is -1. An empty list, or an extent of 0, also leaves it at -1.
	 */
	private static Dimension computeMaxSize (ConstList lstDrawFigure) throws FatalException
	{
		int maxWidth = NOT_DEFINED;
		int maxHeight = NOT_DEFINED;
		if (maxWidth == NOT_DEFINED)
		{
			int xMaxAll = -1;
			for (int i = 0; i < lstDrawFigure.size (); i++)
			{
				DrawFigure df = (DrawFigure) lstDrawFigure.get (i);
				if (df.getMaxWidth () == NOT_DEFINED)
				{
					xMaxAll = -1;
					break;
				}
				int xMaxInDf = df.getX () + df.getMaxWidth ();
				if (xMaxInDf > xMaxAll)
					xMaxAll = xMaxInDf;
			}
			if (xMaxAll > 0)
				maxWidth = xMaxAll;
		}
		if (maxHeight == NOT_DEFINED)
		{
			int yMaxAll = -1;
			for (int i = 0; i < lstDrawFigure.size (); i++)
			{
				DrawFigure df = (DrawFigure) lstDrawFigure.get (i);
				if (df.getMaxHeight () == NOT_DEFINED)
				{
					yMaxAll = -1;
					break;
				}
				int yMaxInDf = df.getYToAdd () + df.getMaxHeight ();
				if (yMaxInDf > yMaxAll)
					yMaxAll = yMaxInDf;
			}
			if (yMaxAll > 0)
				maxHeight = yMaxAll;
		}
		return new Dimension (maxWidth, maxHeight);
	}

	/**
	 * These flags record whether a size came from setMaxWidth or setMaxHeight (directly or via
	 * endOfCustomization), and only then is testSizeIntegrity enforced.
	 */
	private boolean bMaxWidthDefined = false;
	private boolean bMaxHeightDefined = false;
	private int locationX;
	private int locationYToAdd;
	private int maxWidth = NOT_DEFINED;
	private int maxHeight = NOT_DEFINED;
	private ConstList lstDrawFigure = ConstList.createEmpty ();

	private static final int NOT_DEFINED = -1;
}
