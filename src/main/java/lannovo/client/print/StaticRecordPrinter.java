/*
 * Wraps one DrawFigure as a record printer that never yields more than one record. prepare asks
 * the figure for a provider and keeps it only if it is non-empty. getCountDrawingProvider and
 * isEmpty report whether one is held, and pickFirstDrawingProvider hands it out once and then
 * clears it. prepare must therefore run again before each new record.
 */
package lannovo.client.print;

import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

/**
 * This class enable to create an unique RecordPrinter. Only one DrawingProvider can be in a card, since it can not have any repetition.
 */
public class StaticRecordPrinter implements RecordPrinter
{
	/**
	 * The Constructor of class StaticRecordPrinter.
	 * @param draw The attached DrawFigure.
	 * @exception FatalException If any exception occurs.
	 */
	public StaticRecordPrinter (DrawFigure draw) throws FatalException
	{
		setDrawFigure (draw);
	}

	/**
	 * Sets the {@link DrawFigure}.
	 * @param draw The DrawFigure to set.
	 */
	public void setDrawFigure (DrawFigure draw) throws FatalException
	{
		this.draw = draw;
	}

	public void endOfCustomization () throws FatalException
	{
		if (draw == null)
			throw new FatalException (this, "draw (" + draw + ") == null");
		draw.endOfCustomization ();
	}

	/**
	 * {@inheritDoc}
	 * In the StaticRecordPrinter class, there will be always only one item.
	 */
	public int getMaxRecordCount () throws FatalException
	{
		return 1;
	}

	public int getMaxWidth () throws FatalException
	{
		return draw.getMaxWidth ();
	}

	public int getMaxHeight () throws FatalException
	{
		return draw.getMaxHeight ();
	}

	public void prepare (ExtractedValueSet extractedValues) throws FatalException
	{
		// A null set is replaced by an empty one, so the figure never receives null.
		if (extractedValues == null)
			extractedValues = new ExtractedValueSet ();
		dprovide = draw.createDrawingProvider (extractedValues);
		// An empty provider is dropped, so the count becomes 0 and callers treat the record as
		// having nothing to draw.
		if (dprovide.isEmpty ())
			dprovide = null;
	}

	public int getCountDrawingProvider () throws FatalException
	{
		if (dprovide != null)
			return 1;
		return 0;
	}

	public boolean isEmpty () throws FatalException
	{
		return dprovide == null;
	}

	public DrawingProvider pickFirstDrawingProvider () throws FatalException
	{
		if (isEmpty ())
			throw new FatalException (this, "the list of DrawingProvider is empty");
		DrawingProvider res = dprovide;
		// Clearing the reference means the provider is handed out only once. A second pick without
		// another prepare throws.
		dprovide = null;
		return res;
	}

	private DrawFigure draw;
	private DrawingProvider dprovide;
}
