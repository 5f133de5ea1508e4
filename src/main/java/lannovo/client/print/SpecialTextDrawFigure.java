/*
 * Draws either a fixed message or page-dependent text (title, page number, page count, or "n / m")
 * inside a fixed-size box. The message constructor sets up size, position and the color, font and
 * wrap defaults from the default customization. The predefined-type constructor reuses it and then
 * records the type. createDrawingProvider branches on the type: -1 delegates to
 * TextDrawFigure.createDrawing with the message, and any other value uses the static createDrawing
 * here. In that path the text is resolved only when draw receives the page's DrawingParameters,
 * then split into lines, aligned and filled as glyph outlines clipped to the box's bottom edge.
 */
package lannovo.client.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import lannovo.client.main.ClientToolkit;
import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.SimpleDrawingProvider;
import lannovo.client.print.internal.SingleDrawing;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * This class enable to create figures that will display dynamics text, like page number, title, page count.
 */
public class SpecialTextDrawFigure implements DrawFigure
{
	/**
	 * These codes are resolved in buildPredefinedValue. Any other value except -1 is only rejected
	 * when the drawing is drawn, not at construction.
	 */
	public static final int PREDEFINEDTYPE_TITLE = 1;
	public static final int PREDEFINEDTYPE_PAGENUMERO = 2;
	public static final int PREDEFINEDTYPE_PAGECOUNT = 3;
	public static final int PREDEFINEDTYPE_PAGENUMERO_ON_COUNT = 4;

	/**
	 * The Constructor of class SpecialTextDrawFigure.
	 * @param predefinedValueType The special value to display.
	 * @param distributionSize The size of the figure.
	 * @param locationX The x position (as from left) of the figure.
	 * @param locationYToAdd The y position (as from top) of the figure.
	 * @exception FatalException If any exception occurs.
	 */
	public SpecialTextDrawFigure (int predefinedValueType, Dimension distributionSize, int locationX, int locationYToAdd) throws FatalException
	{
		// The message is left empty and ignored, because once predefinedValueType is no longer -1
		// the predefined path is taken.
		this ("", distributionSize, locationX, locationYToAdd);

		this.predefinedValueType = predefinedValueType;
	}

	/**
	 * The Constructor of class SpecialTextDrawFigure.
	 * @param message The message to display.
	 * @param distributionSize The size of the figure.
	 * @param locationX The x position (as from left) of the figure.
	 * @param locationYToAdd The y position (as from top) of the figure.
	 * @exception FatalException If any exception occurs.
	 */
	public SpecialTextDrawFigure (String message, Dimension distributionSize, int locationX, int locationYToAdd) throws FatalException
	{
		strMessage = message;
		setSize (distributionSize);
		setX (locationX);
		setYToAdd (locationYToAdd);
		setColor ((Color) getDefaultCustomization (SpecialTextDrawFigure.FIGURE_COLOR));
		setTextFont ((Font) getDefaultCustomization (SpecialTextDrawFigure.TEXT_FONT));
		// The customization stores a "truncate" flag, so word wrap is its negation. The
		// "texttrunc" entry must hold a non-null Boolean, or the cast or unboxing here throws.
		setModeWordWrap (!((Boolean) getDefaultCustomization (SpecialTextDrawFigure.TEXT_TRUNCATE)).booleanValue ());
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

	public void setTextFont (Font textFont) throws FatalException
	{
		this.textFont = textFont;
	}

	public void setModeWordWrap (boolean bModeWordWrap) throws FatalException
	{
		this.bModeWordWrap = bModeWordWrap;
	}

	public void setModeHAlign (int halign) throws FatalException
	{
		this.halign = halign;
	}

	public void setModeVAlign (int valign) throws FatalException
	{
		this.valign = valign;
	}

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
		Drawing drawing;
		// -1 is the field's initial value, so only the message constructor leaves it and takes the
		// plain text path.
		if (predefinedValueType == -1)
			drawing = TextDrawFigure.createDrawing (this, this.strMessage, getSize (), getColor (), textFont, bModeWordWrap, halign, valign);
		else
			drawing = SpecialTextDrawFigure.createDrawing (this, predefinedValueType, getSize (), getColor (), textFont, bModeWordWrap, halign, valign);
		// The ignore-if-invisible mode is always false for these figures, and the position is read
		// through getX and getYToAdd.
		return new SimpleDrawingProvider (false, getX (), getYToAdd (), drawing);
	}

	private int predefinedValueType = -1;

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 2
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	public int getMaxWidth () throws FatalException
	{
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

	public void setMessageString (String str) throws FatalException
	{
		strMessage = str;
	}

	public Dimension getSize () throws FatalException
	{
		return size;
	}

	private Color getColor () throws FatalException
	{
		return color;
	}

	private String strMessage;
	private int locationX;
	private int locationYToAdd;
	private Dimension size;
	private Color color;
	private Font textFont;
	private boolean bModeWordWrap;
	/**
	 * With HALIGN_LEFT or VALIGN_TOP, the area used for placement is the text's own extent. Any other
	 * value uses the full drawing size (see occupiedHeight in draw).
	 */
	private int halign = TextDrawFigure.HALIGN_LEFT;
	private int valign = TextDrawFigure.VALIGN_TOP;

	/**
	 * Creates the Drawing of a predefined text value.
	 * @param exceptionSrcObject The object used to generate the exception if there is any.
	 * @param predefinedValueType The type of the text.
	 * @param drawingSize The associated size of the drawing.
	 * @param drawColor The associated color of the drawing.
	 * @param textFont The font to user for text.
	 * @param bModeWordWrap If true, uses word wrapping mode if to many characters to display.
	 * @param halign The horizontal alignment.
	 * @param valign The vertical alignment.
	 * @return The associated Drawing.
	 * @throws FatalException Launched if any exception occurs.
	 */
	public static Drawing createDrawing (
		final Object exceptionSrcObject,
		final int predefinedValueType,
		final Dimension drawingSize,
		final Color drawColor,
		final Font textFont,
		final boolean bModeWordWrap,
		final int halign,
		final int valign)
		throws FatalException
	{
		// Every argument is final and captured by the anonymous drawing. The text is rebuilt on
		// each draw call, so one drawing shows the correct page number on every page it is drawn
		// on.
		return new SingleDrawing (drawingSize, drawColor)
		{
			public boolean isVisible () throws FatalException
			{
				// These drawings always report themselves visible, even when the resolved text
				// turns out to be empty.
				return true;
			}

			public void draw (Graphics2D graphics, DrawingParameters drawingParameters) throws FatalException
			{
				String string = SpecialTextDrawFigure.buildPredefinedValue (predefinedValueType, drawingParameters);
				// The string is broken into lines that fit drawingSize.width with the given font,
				// and the wrap flag controls how overflow is handled.
				ConstList lst = TextDrawFigure.createListSubString (exceptionSrcObject, string, drawingSize.width, textFont, bModeWordWrap);

				Font font = textFont;
				FontMetrics fontMetrics = TextDrawFigure.getFontMetrics (font);

				// computes the width of the area occupied by the text
				int textWidth = 0;
				// The text width is that of the widest line, capped at the box width: lines of 80
				// and 120 in a 100-wide box give 100.
				for (int i = 0; i < lst.size (); i++)
				{
					String ligne = (String) lst.get (i);
					int _lineWidth = fontMetrics.stringWidth (ligne);
					if (_lineWidth > textWidth)
						textWidth = _lineWidth;
				}
				if (textWidth > drawingSize.width)
					textWidth = drawingSize.width;

				// computes the height of the area occupied by the text
				int textHeight = lst.size () * (fontMetrics.getAscent () + fontMetrics.getDescent ());
				if (textHeight > drawingSize.height)
					textHeight = drawingSize.height;

				// computes the width of the area to fill
				int occupiedWidth;
				if (halign == TextDrawFigure.HALIGN_LEFT)
					occupiedWidth = textWidth;
				else
					occupiedWidth = drawingSize.width;

				// computes the height of the area to fill
				int occupiedHeight;
				// occupiedHeight feeds computeYText below, which places the text block vertically
				// according to valign.
				if (valign == TextDrawFigure.VALIGN_TOP)
					occupiedHeight = textHeight;
				else
					occupiedHeight = drawingSize.height;

				// The sizes are computed first, but the return happens before the graphics color
				// is changed, so an empty list leaves the graphics untouched.
				if (lst.isEmpty ())
					return;

				// The caller's color is saved so it can be restored after drawing, which keeps the
				// text color from leaking into later drawings on the same Graphics2D.
				Color backColor = graphics.getColor ();
				graphics.setColor (super.getColor ());

				// The bottom edge of the drawing's bounds is the limit that no line may cross.
				int maxY = (int) getBounds ().getMaxY ();

				FontRenderContext frc = graphics.getFontRenderContext ();
				int ylocal = TextDrawFigure.computeYText (valign, textHeight, occupiedHeight);

				// yBase is the top of the current line, starting at the drawing's y plus the
				// vertical alignment offset.
				int yBase = getLocation ().y + ylocal;
				for (int i = 0; i < lst.size (); i++)
				{
					String ligne = (String) lst.get (i);
					TextLayout layout = new TextLayout (ligne, font, frc);

					int stringWidth = fontMetrics.stringWidth (ligne);
					// Each line is aligned on its own, against the full drawing width rather than
					// textWidth, so centered lines of different lengths are centered individually.
					int xBase = getLocation ().x + TextDrawFigure.computeXText (halign, stringWidth, getSize ().width);

					// stops when the line would overflow the bottom of the drawing
					if ((yBase + (int) layout.getAscent ()) + layout.getDescent () > maxY)
						break;

					// The layout outline is translated to the baseline (top plus ascent) and
					// filled with the current color, instead of drawing the text as a string.
					graphics.fill (layout.getOutline (AffineTransform.getTranslateInstance (xBase, yBase + (int) layout.getAscent ())));
					// The next line starts below this one, using the integer parts of ascent and
					// descent.
					yBase += ((int) layout.getAscent ()) + ((int) layout.getDescent ());
				}
				graphics.setColor (backColor);
			}
		};
	}

	private static String buildPredefinedValue (int predefinedValueType, DrawingParameters drawingParameters) throws FatalException
	{
		switch (predefinedValueType)
		{
			case PREDEFINEDTYPE_TITLE :
				return drawingParameters.getTitle ();

			case PREDEFINEDTYPE_PAGENUMERO :
				// The page index is zero-based, so it is shifted by one: index 0 with a count of 5
				// gives "1" here and "1 / 5" for PREDEFINEDTYPE_PAGENUMERO_ON_COUNT.
				return "" + (drawingParameters.getPageIndex () + 1);

			case PREDEFINEDTYPE_PAGECOUNT :
				return "" + drawingParameters.getPageCount ();

			case PREDEFINEDTYPE_PAGENUMERO_ON_COUNT :
				return "" + (drawingParameters.getPageIndex () + 1) + " / " + drawingParameters.getPageCount ();
		}
		// Any code outside 1 to 4 ends here, at draw time.
		throw FatalException.createFromAnonymous ("Predefined value type is unknown : " + predefinedValueType);
	}

	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	// Part 4
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------

	/**
	 * Defines the default customization parameter for the text font.
	 */
	public static final String TEXT_FONT = "textfont";

	/**
	 * Defines the default customization parameter for the color of the figure.
	 */
	public static final String FIGURE_COLOR = "figcolor";

	/**
	 * Defines the default customization parameter that enables to truncated the text when there is more than one line.
	 */
	public static final String TEXT_TRUNCATE = "texttrunc";

	protected Object getDefaultCustomization (String key) throws FatalException
	{
		// Lookups use the runtime class, so a subclass reads its own defaults for these keys.
		return getDefaultCustomization ().getParameter (getClass (), key);
	}

	protected DefaultCustomization getDefaultCustomization () throws FatalException
	{
		return ClientToolkit.getDefault ().getDefaultCustomization ();
	}
}
