/*
 * Prints a list of records through a RecordPrinter: every drawing provider the printer prepares is
 * drained into one DrawingSet, either stacked or each followed by an end of page. LRDrawFigure
 * wraps the distribution as a DrawFigure placed on a page and forwards customization and drawing
 * to it. setWidth and setHeight check requested sizes against the printer's record size and count.
 */
package lannovo.client.print;

import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.DrawingSet;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

public class ListDistribution implements DistributionPrint {
	
	public ListDistribution(RecordPrinter card) throws FatalException {
		setRecordPrinter(card);
	}
	
	public void setRecordPrinter(RecordPrinter card) throws FatalException {
		this.card = card;
	}
	
	/**
	 * When true, each record is followed by an end of page; otherwise records are added one after
	 * another.
	 */
	public void setModeSautPage(boolean isModeSautPage1) throws FatalException {
		isModeSautPage = isModeSautPage1;
	}
	
	//=========================================================
	// customization
	//=========================================================

	private boolean isAlreadyStuck = false;
	
	public void endOfCustomization() throws FatalException {
		// Runs once; later calls, such as those forwarded by each LRDrawFigure, return at once.
		if (isAlreadyStuck) return;
		isAlreadyStuck = true;
		
		if (card == null) {
			throw new FatalException(this, "card must be defined");
		}
		
		card.endOfCustomization();
	}



	/**
	 * The card must already be set, because the figure reads its width and the total height when
	 * it is built.
	 */
	public DrawFigure createDrawFigure(int xxLocation, int yLocationToAdd) throws FatalException {
		return new LRDrawFigure(this, xxLocation, yLocationToAdd);
	}

	//
	// used by Figure to restrict
	public void setWidth(int width1) throws FatalException {
		// -1 always passes. Otherwise the card's width must be defined and not larger: with a card
		// width of 200, a width of 150 throws and 250 is kept.
		if (width1 != NOT_DEFINED) {
			if (card.getMaxWidth() == NOT_DEFINED) {
				throw new FatalException(this, "card.getMaxWidth() is not defined, cannot set width to "+width1);				
			}
			if (card.getMaxWidth() > width1) {
				throw new FatalException(this, "card.getMaxWidth() ("+card.getMaxWidth()+") > distributionSize.width ("+width1+")");				
			}
		}
			
		width = width1;
	}

	// used by Figure to restrict	

	public void setHeight(int height1) throws FatalException {
		if (height1 != NOT_DEFINED) {
			// The height must hold every record: with a card height of 30 and at most 10 records,
			// 250 throws and 300 is kept.
			int maxHt = getMaxHeight();
			if (maxHt == NOT_DEFINED || maxHt > height1) {
				throw new FatalException(this, "maxHt("+maxHt+") == NOT_DEFINED || maxHt > h("+height1+")");				
			}
		}
			
		height = height1;
		
	}	
	public int getWidth() throws FatalException {
		return width;
	}
	
	public int getHeight() throws FatalException {
		return height;
	}

	// implementation of DistributionPrint
	public DrawingProvider createDrawingProvider(ExtractedValueSet input) throws FatalException {
		// Used directly, the set is anchored at 0,0; LRDrawFigure passes its own position instead.
		return createDrawingProvider(input, 0, 0);
	}

	RecordPrinter getRecordPrinter() throws FatalException {
		return card;
	}
	
	int getMaxHeight() throws FatalException {
		// If either value is undefined, the total is undefined, -1.
		if (card.getMaxHeight() == NOT_DEFINED || card.getMaxRecordCount() == NOT_DEFINED) {
			return NOT_DEFINED;
		}

		return card.getMaxHeight() * card.getMaxRecordCount();
	}
	
	//=================================================================
	private DrawingProvider createDrawingProvider(ExtractedValueSet input, int xxLocation, int yLocationToAdd) throws FatalException {
		// prepare refills the card's queue and the loop drains it, so the card is empty again on
		// return.
		card.prepare(input);

		DrawingSet drawingSet = new DrawingSet(xxLocation, yLocationToAdd);

		for (; !card.isEmpty();) {
			DrawingProvider drawingProvider = card.pickFirstDrawingProvider();
			
			if (isModeSautPage) {
				// Each record is placed at 0,0 and followed by an end-of-page marker.
				drawingSet.addDrawingProvider(drawingProvider, 0, 0);
				drawingSet.addEndOfPage();
			} else {
				drawingSet.addRelatifDrawingProviderMain(drawingProvider, 0, 0, false, true);
			}

		}
		return drawingSet;
	}
	
	
	private RecordPrinter card;
	private boolean isModeSautPage = false;
	private int width = NOT_DEFINED;
	private int height = NOT_DEFINED;
	/**
	 * Sentinel for an undefined width, height or total.
	 */
	private static final int NOT_DEFINED = -1;


	// ====================================================================================
	// DrawFigure drawing the records of the list
	// ====================================================================================
	
	class LRDrawFigure implements DrawFigure {
	
		private ListDistribution src;
		private int locationX, locationYToAdd;

		public LRDrawFigure(ListDistribution src1, int xxLocationOnPage, int yLocationOnPageToAdd) throws FatalException {
			src = src1;
			
			setX(xxLocationOnPage);
			setYToAdd(yLocationOnPageToAdd);
			
			// Both sizes are read once here, so later changes to the card are not seen by this
			// figure.
			drawFigureWidth = src.getRecordPrinter().getMaxWidth();
			drawFigureHeight = src.getMaxHeight();
 		}
		
		public void setX(int xxLocation) throws FatalException {
			this.locationX = xxLocation;
			
		}
		
		public void setYToAdd(int yLocationToAdd) throws FatalException {
			this.locationYToAdd = yLocationToAdd;
		}
		
		public void endOfCustomization() throws FatalException {
			src.endOfCustomization();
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
			// Sets the distribution's shared width to the card width read at construction; a value
			// of -1 passes unchecked.
			src.setWidth(getMaxWidth());
			
			// The private overload anchors the drawing set at this figure's position.
			return src.createDrawingProvider(input, locationX, locationYToAdd);
		}
		
		public int getMaxWidth() throws FatalException {
			return drawFigureWidth;
		}

		public int getMaxHeight() throws FatalException {
			return drawFigureHeight;
		}

		
		private int drawFigureWidth = NOT_DEFINED;
		private int drawFigureHeight = NOT_DEFINED;
		private static final int NOT_DEFINED = -1;
	}

}
