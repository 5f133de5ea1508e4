/*
 * Wraps a single record printer (the card) that may yield at most one record, and checks the
 * card's maximum size against the distribution's width and height. createDrawingProvider has the
 * card prepare its providers, then places the single result, if there is one, inside a DrawingSet
 * at the origin. createDrawFigure returns an inner figure that produces the same output shifted to
 * a given offset. That figure reads the card's size at creation and re-checks the width each time
 * it draws. endOfCustomization runs once and forwards to the card.
 */
package lannovo.client.print;

import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.DrawingSet;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

/**
 * This class enables to create a distribution that contains only one card.
 */
public class SingleRecordDistribution implements DistributionPrint
{
	/**
	 * The Constructor of class SingleRecordDistribution.
	 * @param card The card of the distribution.
	 * @exception FatalException If any exception occurs.
	 * @throws FatalException Launched when the card has a maxRecordCount upper than 1.
	 */
	public SingleRecordDistribution (RecordPrinter card) throws FatalException
	{
		setRecordPrinter (card);
	}

	/**
	 * Sets the card.
	 * @param card The card to set.
	 * @exception FatalException If any exception occurs.
	 * @throws FatalException launched when card has a maxRecordCount > 1.
	 */
	public void setRecordPrinter (RecordPrinter card) throws FatalException
	{
		// StaticRecordPrinter always reports 1 here, so it is always accepted, while a printer
		// reporting 2 or more is rejected. A null card fails on this call.
		if (card.getMaxRecordCount () > 1)
			throw new FatalException (this, "cannot take card(" + card + "), because card.getMaxRecordCount(" + card.getMaxRecordCount () + ") > 1");
		this.card = card;
	}

	/**
	 * {@inheritDoc}
	 * In the SingleRecordDistribution class, this method can be called several times. If the SingleRecordDistribution has been already stuck, nothing is done.
	 * In other cases, the card is stuck.
	 */
	public void endOfCustomization () throws FatalException
	{
		// The flag is set before the null check, so once a call has failed, later calls return
		// without checking or forwarding again.
		if (isAlreadyStuck)
			return;
		isAlreadyStuck = true;
		if (card == null)
			throw new FatalException (this, "card must be defined");
		card.endOfCustomization ();
	}

	/**
	 * Guards endOfCustomization so the card is finalized at most once, even though the inner
	 * figure also forwards to it.
	 */
	private boolean isAlreadyStuck = false;
	private RecordPrinter card;

	public DrawFigure createDrawFigure (int x, int yToAdd) throws FatalException
	{
		// Each call creates a new figure bound to this distribution. The figure captures the
		// card's current maximum size, so later changes to the card are not reflected in it.
		return new SRDrawFigure (this, x, yToAdd);
	}

	/**
	 * Sets the distribution width.
	 * @param width The width of the distribution.
	 * @exception FatalException If any exception occurs.
	 * @throws FatalException launched when card.getMaxWidth is not defined or maxWidth > width
	 */
	public void setWidth (int width) throws FatalException
	{
		// Passing NOT_DEFINED (-1) skips all checks and clears the width. Otherwise the card must
		// have a defined width that fits: with a card max of 200, a width of 150 throws, while 250
		// is accepted.
		if (width != NOT_DEFINED)
		{
			if (card.getMaxWidth () == NOT_DEFINED)
				throw new FatalException (this, "card.getMaxWidth() is not defined, cannot set width to " + width);
			if (card.getMaxWidth () > width)
				throw new FatalException (this, "card.getMaxWidth() (" + card.getMaxWidth () + ") > distributionSize.width (" + width + ")");
		}
		this.width = width;
	}

	/**
	 * Sets the distribution height.
	 * @param height The height of the distribution.
	 * @exception FatalException If any exception occurs.
	 * @throws FatalException launched when card.getMaxHeight is not defined or maxHeight > height
	 */
	public void setHeight (int height) throws FatalException
	{
		// Applies the same rule as setWidth, but to the height and the card's maximum height.
		if (height != NOT_DEFINED)
		{
			if (card.getMaxHeight () == NOT_DEFINED)
				throw new FatalException (this, "card.getMaxHeight() is not defined, cannot set height to " + height);
			if (card.getMaxHeight () > height)
				throw new FatalException (this, "card.getMaxHeight() (" + card.getMaxHeight () + ") > distributionSize.height (" + height + ")");
		}
		this.height = height;
	}

	public int getWidth () throws FatalException
	{
		return width;
	}

	public int getHeight () throws FatalException
	{
		return height;
	}

	public DrawingProvider createDrawingProvider (ExtractedValueSet extractedValues) throws FatalException
	{
		// When used directly, the output is anchored at (0, 0). The inner figure calls the private
		// overload with its own offset instead.
		return createDrawingProvider (extractedValues, 0, 0);
	}

	RecordPrinter getRecordPrinter () throws FatalException
	{
		return card;
	}

	private DrawingProvider createDrawingProvider (ExtractedValueSet extractedValues, int baseX, int baseY) throws FatalException
	{
		// prepare must run before the count is read, because it is what fills the card's providers
		// from these values.
		card.prepare (extractedValues);
		DrawingSet ds = new DrawingSet (baseX, baseY);
		// A card with nothing to draw yields an empty DrawingSet rather than null, so callers
		// always get a provider.
		if (card.getCountDrawingProvider () == 0)
		{
			// empty distribution
			return ds;
		}
		if (card.getCountDrawingProvider () == 1)
		{
			// The provider is placed at (0, 0) relative to the set, and the set's base (baseX,
			// baseY) carries the whole offset.
			ds.addDrawingProvider (card.pickFirstDrawingProvider (), 0, 0);
			return ds;
		}
		// This is reached only if the card produces two or more providers despite passing the
		// record-count check in setRecordPrinter.
		throw new FatalException (this, "number of card items is upper than 1 (" + card.getCountDrawingProvider () + ")");
	}

	private int width = NOT_DEFINED;
	private int height = NOT_DEFINED;
	/**
	 * A value of -1 marks a width or height as unset, both here and in the card's maxima.
	 */
	private static final int NOT_DEFINED = -1;

	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	// SRDrawFigure
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------

	class SRDrawFigure implements DrawFigure
	{
		/**
		 * The inner class also holds an implicit reference to the enclosing distribution.
		 * createDrawingProvider reads the width from that distribution but applies it to src.
		 */
		public SRDrawFigure (SingleRecordDistribution src, int locationX, int locationYToAdd) throws FatalException
		{
			this.src = src;
			setX (locationX);
			setYToAdd (locationYToAdd);

			// the figure takes the size of the card
			drawFigureWidth = src.getRecordPrinter ().getMaxWidth ();
			// The size is fixed here from the card. If the card is still NOT_DEFINED at this
			// point, the figure reports -1.
			drawFigureHeight = src.getRecordPrinter ().getMaxHeight ();
		}

		//----------------------------------
		// DrawFigure Customization
		//----------------------------------

		public void setX (int x) throws FatalException
		{
			locationX = x;
		}

		public void setYToAdd (int y) throws FatalException
		{
			locationYToAdd = y;
		}

		public void endOfCustomization () throws FatalException
		{
			// Delegates to the distribution, where the isAlreadyStuck flag keeps repeated calls
			// from this figure and from the distribution harmless.
			src.endOfCustomization ();
		}

		//----------------------------------
		// DrawFigure execution
		//----------------------------------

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
			// Re-applying the width repeats the setWidth check against the card at draw time. If
			// the card's maximum width now exceeds the distribution width, drawing fails here.
			src.setWidth (SingleRecordDistribution.this.getWidth ());
			// The figure's position becomes the DrawingSet base, so the card's output is shifted
			// by (locationX, locationYToAdd).
			return src.createDrawingProvider (extractedValues, this.locationX, this.locationYToAdd);
		}

		public int getMaxWidth () throws FatalException
		{
			return drawFigureWidth;
		}

		public int getMaxHeight () throws FatalException
		{
			return drawFigureHeight;
		}

		private SingleRecordDistribution src;
		private int locationX;
		private int locationYToAdd;

		private int drawFigureWidth = NOT_DEFINED;
		private int drawFigureHeight = NOT_DEFINED;

		private static final int NOT_DEFINED = -1;
	}
}
