/*
 * Lays record cards out in a grid of nbRecordInWidth columns by nbRecordInHeight rows per page and
 * collects every page into one DrawingSet, with an end-of-page marker after each grid.
 * Construction first reads the grid counts and gaps from the default customization for this class,
 * then sets the card size, and only then attaches the RecordPrinter, because the card check
 * compares against cardWidth and cardHeight. setWidth and setHeight reject areas too small for the
 * layout, and endOfCustomization checks the card again before finishing it. createDrawingProvider
 * then uses up the card's records one per grid cell.
 */
package lannovo.client.print;

import lannovo.client.main.ClientToolkit;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.DrawingSet;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * This class distributes a list of records (RecordPrinter) on the page.
 */
public class MailingLabelDistribution
	implements DistributionPrint {

	//------------------------------------------------------------------------------
	/**
	 * Constructs a MailingLabelDistribution with the indicated RecordPrinter.
	 */
	public MailingLabelDistribution(RecordPrinter card) throws FatalException {
		// The card size comes from the default customization under CARD_WIDTH and CARD_HEIGHT; a
		// stored value that is not an Integer fails the cast with a ClassCastException.
		init(
			card,
			((Integer) getDefaultCustomization(
				CARD_WIDTH))
				.intValue(),
			((Integer) getDefaultCustomization(
				CARD_HEIGHT))
				.intValue());
	}

	//------------------------------------------------------------------------------
	/**
	 * Constructs a MailingLabelDistribution with the indicated RecordPrinter and
	 * the given width and height of the card.
	 */
	public MailingLabelDistribution(RecordPrinter card, int nCardWidth, int nCardHeight)
		throws FatalException {
		// init applies the default grid counts and gaps, then these sizes, then the card, so the
		// card check sees the sizes passed here.
		init(card, nCardWidth, nCardHeight);
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the RecordPrinter of this print distribution.
	 */
	public void setRecordPrinter(RecordPrinter card) throws FatalException {
		// The card is stored before the check runs, so a card that fails testSizeIntegrity still
		// replaces the previous one; a null card fails inside the check when its size is read.
		this.card = card;
		testSizeIntegrity();
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the number of records in one page in the width.
	 */
	public void setNumberOfRecordInWidth(int nbRecordInWidth)
		throws FatalException {
		// No bounds are checked here, and a width already accepted by setWidth is not checked
		// again against the new count.
		this.nbRecordInWidth = nbRecordInWidth;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the number of records in one page in the height.
	 */
	public void setNumberOfRecordInHeight(int nbRecordInHeight)
		throws FatalException {
		this.nbRecordInHeight = nbRecordInHeight;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the first gap on the width.
	 */
	public void setFirstWidthGap(int firstWidthGap) throws FatalException {
		this.firstWidthGap = firstWidthGap;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the first gap on the height.
	 */
	public void setFirstHeightGap(int firstHeightGap)
		throws FatalException {
		this.firstHeightGap = firstHeightGap;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the between width gap of the records.
	 */
	public void setWidthGap(int widthGap) throws FatalException {
		this.widthGap = widthGap;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the between height gap of the records.
	 */
	public void setHeightGap(int heightGap) throws FatalException {
		this.heightGap = heightGap;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the card width.
	 */
	public void setRecordWidth(int cardWidth) throws FatalException {
		// The card is not checked against the new width here; the check happens on the next
		// setRecordPrinter or endOfCustomization.
		this.cardWidth = cardWidth;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the card height.
	 */
	public void setRecordHeight(int cardHeight) throws FatalException {
		this.cardHeight = cardHeight;
	}

	//------------------------------------------------------------------------------
	/**
	 * Checks the card and its size and calls endOfCustomization of the card.
	 */
	public void endOfCustomization() throws FatalException {
		// The null test comes first because testSizeIntegrity reads the card's size.
		if (card == null) {
			throw new FatalException(
				this,
				"card must be defined");
		}
		testSizeIntegrity();
		// The card finishes its own customization only after its size is known to fit a cell.
		card.endOfCustomization();
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the total width of the area in with the whole record can be drawn.
	 */
	public void setWidth(int nWidth) throws FatalException {
		if (nWidth != NOT_DEFINED) {
			// The grid needs nbRecordInWidth cards but one fewer gaps between them. With cardWidth
			// 100, widthGap 10 and 3 columns, this is 110 * 2 + 100 = 320, so any nWidth below 320
			// throws. firstWidthGap is not part of this total, and NOT_DEFINED skips the test.
			final int maxWidth =
				(cardWidth + widthGap) * (nbRecordInWidth - 1)
					+ cardWidth;
			if (maxWidth > nWidth) {
				throw new FatalException(
					this,
					"cardWidth ("
						+ cardWidth
						+ ") -> total width = "
						+ maxWidth
						+ ", > distributionSize.width ("
						+ nWidth
						+ ")");
			}
		}
		this.width = nWidth;
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the total height of the area in with the whole record can be drawn.
	 */
	public void setHeight(int nHeight) throws FatalException {
		if (nHeight != NOT_DEFINED) {
			// getMaxHeight stacks every record the card may hold, not only nbRecordInHeight rows.
			// An undefined or overflowing result comes back as NOT_DEFINED, and this throws for
			// any defined nHeight.
			final int maxHeight = getMaxHeight();
			if (maxHeight == NOT_DEFINED
				|| maxHeight > nHeight) {
				throw new FatalException(
					this,
					"maxHt("
						+ maxHeight
						+ ") == NOT_DEFINED || maxHt > h("
						+ nHeight
						+ ")");
			}
		}
		this.height = nHeight;
	}

	//------------------------------------------------------------------------------
	/**
	 * Gets the width.
	 */
	public int getWidth() throws FatalException {
		return width;
	}

	//------------------------------------------------------------------------------
	/**
	 * Gets the height.
	 */
	public int getHeight() throws FatalException {
		return height;
	}

	//------------------------------------------------------------------------------
	/**
	 * Creates a DrawingProvider by cutting the whole selectedRows into panels.
	 */
	public DrawingProvider createDrawingProvider(ExtractedValueSet datas)
		throws FatalException {
		// prepare loads the records. Each pickFirstDrawingProvider removes one, which is how
		// card.isEmpty ends all three loops.
		card.prepare(datas);
		// A single set holds every page; pages are told apart only by the addEndOfPage markers.
		final DrawingSet set = new DrawingSet(0, 0);
		// Each pass fills one page grid, or stops early in any row once the records run out.
		while (!card.isEmpty()) {
			int y = firstHeightGap;
			int x;
			for (int i = 0;
				i < nbRecordInHeight && !card.isEmpty();
				++i) {
				// Every row starts again at the left margin firstWidthGap.
				x = firstWidthGap;
				for (int j = 0;
					j < nbRecordInWidth && !card.isEmpty();
					++j) {
					set.addDrawingProvider(
						card.pickFirstDrawingProvider(),
						x,
						y);
					// Columns advance by one card plus one gap. With firstWidthGap 5, cardWidth
					// 100 and widthGap 10, the columns fall at x = 5, 115 and 225.
					x += (cardWidth + widthGap);
					if (j == 0) {
						y = 0;
					}
				}
				y = heightGap + cardHeight;
			}
			// A marker follows every page, including a last page that is only partly filled; with
			// no records there are no markers at all.
			set.addEndOfPage();
		}
		return set;
	}

	//------------------------------------------------------------------------------
	/**
	 * Gets the RecordPrinter.
	 */
	RecordPrinter getRecordPrinter() throws FatalException {
		return card;
	}

	//------------------------------------------------------------------------------
	private void testSizeIntegrity() throws FatalException {
		// The card must report a defined maximum size that fits one cell; for example, a card
		// maximum width of 120 with cardWidth 100 throws.
		if (card.getMaxWidth() == NOT_DEFINED
			|| card.getMaxHeight() == NOT_DEFINED) {
			throw new FatalException(
				this,
				"card must have defined width and height for using in MailingLabelDistribution");
		}
		if (card.getMaxWidth() > cardWidth
			|| card.getMaxHeight() > cardHeight) {
			throw new FatalException(
				this,
				"card.getMaxWidth ("
					+ card.getMaxWidth()
					+ ") > cardWidth ("
					+ cardWidth
					+ ") || card.getMaxHeight ("
					+ card.getMaxHeight()
					+ ") > cardHeight ("
					+ cardHeight
					+ ")");
		}
	}

	//------------------------------------------------------------------------------
	private void init(RecordPrinter card, int nCardWidth, int nCardHeight)
		throws FatalException {
		// Each default is cast to Integer, so the customization must store Integers under these
		// keys.
		setNumberOfRecordInWidth(
			((Integer) getDefaultCustomization(
				NUMBER_CARD_IN_WIDTH))
				.intValue());
		setNumberOfRecordInHeight(
			((Integer) getDefaultCustomization(
				NUMBER_CARD_IN_HEIGHT))
				.intValue());
		setFirstWidthGap(
			((Integer) getDefaultCustomization(
				FIRST_WIDTH_GAP))
				.intValue());
		setFirstHeightGap(
			((Integer) getDefaultCustomization(
				FIRST_HEIGHT_GAP))
				.intValue());
		setWidthGap(
			((Integer) getDefaultCustomization(
				WIDTH_GAP))
				.intValue());
		setHeightGap(
			((Integer) getDefaultCustomization(
				HEIGHT_GAP))
				.intValue());
		setRecordWidth(nCardWidth);
		setRecordHeight(nCardHeight);
		// The card is attached last, so its size is checked against the cardWidth and cardHeight
		// set just above.
		setRecordPrinter(card);
	}

	//------------------------------------------------------------------------------
	private int getMaxHeight() throws FatalException {
		if (card.getMaxRecordCount() == NOT_DEFINED) {
			return NOT_DEFINED;
		}

		// n records stacked with n - 1 gaps: cardHeight 50, heightGap 5 and 4 records give 55 * 4
		// - 5 = 215. With 0 records the result is -heightGap, which is negative for any positive
		// gap.
		int maxHeight = (cardHeight + heightGap) * card.getMaxRecordCount() - heightGap;
		if (maxHeight < 0) {
			// negative or overflowed result
			return NOT_DEFINED;
		}
		return maxHeight;
	}

	//------------------------------------------------------------------------------
	private int width = NOT_DEFINED;

	//------------------------------------------------------------------------------
	private int height = NOT_DEFINED;

	//------------------------------------------------------------------------------
	private static final int NOT_DEFINED = -1;

	//------------------------------------------------------------------------------
	private RecordPrinter card;

	//------------------------------------------------------------------------------
	private int nbRecordInWidth;

	//------------------------------------------------------------------------------
	private int nbRecordInHeight;

	//------------------------------------------------------------------------------
	private int firstWidthGap;

	//------------------------------------------------------------------------------
	private int firstHeightGap;

	//------------------------------------------------------------------------------
	private int widthGap;

	//------------------------------------------------------------------------------
	private int heightGap;

	//------------------------------------------------------------------------------
	private int cardWidth;

	//------------------------------------------------------------------------------
	private int cardHeight;

	//--------------------------------------------------------------------------------
	/**
	 * Returns the value of a specified default parameter.
	 * @param strParametername the name of the parameter.
	 */
	protected Object getDefaultCustomization(final String strParametername)
		throws FatalException {
		// The lookup is keyed by getClass(), so an instance of a subclass reads the entries stored
		// for that subclass rather than for this class.
		return getDefaultCustomization().getParameter(
			getClass(),
			strParametername);
	}

	//--------------------------------------------------------------------------------
	/**
	 * Returns the initial customization.
	 */
	protected DefaultCustomization getDefaultCustomization()
		throws FatalException {
		// Every lookup goes through the single default ClientToolkit.
		return ClientToolkit.getDefault().getDefaultCustomization();
	}

	//--------------------------------------------------------------------------------
	/**
	 * The number of records in one page in the width.
	 */
	public static final String NUMBER_CARD_IN_WIDTH = "numberfichinwidth";
	/**
	 * Together with NUMBER_CARD_IN_WIDTH, these keys name the grid counts, gaps and card size read
	 * by the constructors and init.
	 */
	public static final String NUMBER_CARD_IN_HEIGHT = "numberfichinheight";
	public static final String FIRST_WIDTH_GAP = "firstwidthgap";
	public static final String FIRST_HEIGHT_GAP = "firstheightgap";
	public static final String WIDTH_GAP = "widthgap";
	public static final String HEIGHT_GAP = "heightgap";
	public static final String CARD_WIDTH = "cardwidth";
	public static final String CARD_HEIGHT = "cardheight";
}
