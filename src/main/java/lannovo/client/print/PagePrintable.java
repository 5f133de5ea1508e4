/*
 * Implements java.awt.print.Printable for an A4 page built from a PageHeader, a PageContents and a
 * PageFoot stacked from top to bottom. The constructor fixes the orientation, a default imageable
 * area and the page size, and stores landscape values with their axes swapped. endOfCustomization
 * supplies a default header and foot, gives the contents the height left between them, and
 * finishes each part. prepare then builds the content pages, and print or drawPage draws one page
 * at a time. In test mode a single page with a fixed message replaces all of this.
 */
package lannovo.client.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;

import lannovo.client.main.ClientToolkit;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * This class contains all informations for define before printing operation.
 */
public class PagePrintable implements MtCustomizable, Printable {

	//--------------------------------------------------------------------------------
	public PagePrintable() throws FatalException {
		// The no-argument form always builds a portrait page.
		this(PageFormat.PORTRAIT);
	}

	//--------------------------------------------------------------------------------
	/**
	 * Constructs a PagePrintable for an A4 page with the given orientation.
	 */
	public PagePrintable(final int nOrientation) throws FatalException {
		// The orientation is set first because setImageableArea and setPageSize read it to decide
		// whether to swap axes.
		setOrientation(nOrientation);

		// An unknown orientation throws before any area is set. LANDSCAPE and REVERSE_LANDSCAPE
		// share the same landscape defaults.
		switch (nOrientation) {
			case PageFormat.PORTRAIT :
				setImageableArea(DEFAULT_IMAGEABLE_AREA_A4_PORTRAIT);
				break;

			case PageFormat.LANDSCAPE :
				setImageableArea(DEFAULT_IMAGEABLE_AREA_A4_LANDSCAPE);
				break;

			case PageFormat.REVERSE_LANDSCAPE :
				setImageableArea(DEFAULT_IMAGEABLE_AREA_A4_LANDSCAPE);
				break;

			default :
				throw new FatalException(
					this,
					"Unknown orientation: " + nOrientation);
		}

		// Only the three known orientations get this far, so the default branch here is reached
		// only if the first switch did not throw.
		switch (nOrientation) {
			case PageFormat.PORTRAIT :
				setPageSize(A4_SIZE_PORTRAIT);
				break;

			case PageFormat.LANDSCAPE :
				setPageSize(A4_SIZE_LANDSCAPE);
				break;

			case PageFormat.REVERSE_LANDSCAPE :
				setPageSize(A4_SIZE_LANDSCAPE);
				break;

			default :
				throw new FatalException(
					this,
					"Unknown orientation: " + nOrientation);
		}
		// By default, drawings are positioned relative to the imageable area rather than to the
		// paper.
		setRelativeLocation(true);
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the PageHeader.
	 */
	public void setPageHeader(final PageHeader pageHeader)
		throws FatalException {
		this.header = pageHeader;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the PageFoot.
	 */
	public void setPageFoot(final PageFoot pageFoot) throws FatalException {
		this.foot = pageFoot;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the PageContents.
	 */
	public void setPageContents(final PageContents pageContents)
		throws FatalException {
		this.contents = pageContents;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Set the orientation
	 * 
	 * @param nOrientation = PageFormat.PORTRAIT or PageFormat.LANDSCAPE or
	 *        PageFormat.REVERSE_LANDSCAPE;
	 */
	public void setOrientation(final int nOrientation) throws FatalException {
		// Only the stored value changes; an area or size already set keeps its axes. Set the
		// orientation before calling setImageableArea and setPageSize.
		this.orientation = nOrientation;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the imageable area
	 */
	public void setImageableArea(int x, int y, int w, int h)
		throws FatalException {
		setImageableArea(new Rectangle(x, y, w, h));
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the imageable area
	 */
	public void setImageableArea(final Rectangle rect) throws FatalException {
		// in landscape modes the area is stored with swapped axes
		if (orientation == PageFormat.LANDSCAPE
			|| orientation == PageFormat.REVERSE_LANDSCAPE) {
			// The axes are swapped back: in LANDSCAPE the default (45, 30, 752, 535) is stored as
			// (30, 45, 535, 752), the same values as the portrait default.
			imageableArea =
				new Rectangle(rect.y, rect.x, rect.height, rect.width);
		} else {
			imageableArea = rect;
		}
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the page size.
	 */
	public void setPageSize(int width, int height) throws FatalException {
		setPageSize(new Dimension(width, height));
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the page size.
	 */
	public void setPageSize(final Dimension pageSize) throws FatalException {
		// in landscape modes the size is stored with swapped axes
		if (orientation == PageFormat.LANDSCAPE
			|| orientation == PageFormat.REVERSE_LANDSCAPE) {
			// Here too the axes are swapped: A4_SIZE_LANDSCAPE, 842 by 595, is stored as 595 by
			// 842.
			this.pageSize =
				new Dimension(pageSize.height, pageSize.width);
		} else {
			this.pageSize = pageSize;
		}
	}

	//--------------------------------------------------------------------------------
	/**
	 * All drawings are relative drawn to the upper left corner of the imageable area,
	 * instead of the Paper
	 */
	public void setRelativeLocation(final boolean bRelative) throws FatalException {
		this.bRelativeLocation = bRelative;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the title.
	 */
	public void setTitle(final String strTitle) throws FatalException {
		// bDynamicTitle starts as true, and only this method clears it. setDynamicTitle changes
		// the text but never sets the flag back.
		bDynamicTitle = false;
		this.strTitle = strTitle;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Creates a default header and foot if needed, sizes the parts of the page and
	 * calls endOfCustomization of header, foot and contents.
	 */
	public void endOfCustomization() throws FatalException {
		// A missing header or foot is replaced with an empty default, but contents has no default
		// and must be set.
		if (header == null) {
			setPageHeader(new PageHeader());
		}
		if (foot == null) {
			setPageFoot(new PageFoot());
		}
		if (contents == null) {
			throw new FatalException(
				this,
				"contents ("
					+ contents
					+ "), header ("
					+ header
					+ ") and foot ("
					+ foot
					+ ") must be defined");
		}
		// The header and foot are finished before their heights are read to size the contents.
		header.endOfCustomization();
		foot.endOfCustomization();
		final int width = getImageableArea().width;
		// The contents get whatever height the header and foot leave. For example, the portrait
		// area of 752 with a header of 40 and a foot of 30 leaves 682.
		final int height =
			getImageableArea().height - header.getHeight() - foot.getHeight();
		contents.setSize(new Dimension(width, height));
		header.setWidth(width);
		foot.setWidth(width);
		// The contents are finished last, after their size is set, because PageContents passes
		// that width on to its distribution.
		contents.endOfCustomization();
	}

	//--------------------------------------------------------------------------------
	/**
	 * Gets a flag which indicates if the title of the page is dynamic.
	 */
	public boolean isDynamicTitle() throws FatalException {
		return bDynamicTitle;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Sets the title.
	 */
	public void setDynamicTitle(final String strTitle) throws FatalException {
		this.strTitle = strTitle;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Gets the title.
	 */
	public String getTitle() throws FatalException {
		return strTitle;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Prepares the page for printing.
	 */
	public void prepare(final ExtractedValueSet selectedRows) throws FatalException {
		// endOfCustomization must run first; otherwise contents is null or has no size, and
		// PageContents.prepare throws.
		contents.prepare(selectedRows);
	}

	//--------------------------------------------------------------------------------
	/**
	 * Gets the number of pages which will be generated after calling the print
	 * method. This method will be only called after prepare!
	 */
	public int getNbPages() throws FatalException {
		// Test mode always reports one page, and it does so without prepare having run.
		if (bModeTestOnly) {
			return 1;
		}
		return contents.getNbPages();
	}

	//--------------------------------------------------------------------------------
	/**
	 * The mapping of physical page to logical page can be modified by this method.
	 * 
	 * @param iPhysicalPageNumber The physical page number. It is (>= 0).
	 */
	public int pageNumber(final int iPhysicalPageNumber)
		throws FatalException {
		// Physical pages count from 0 and logical pages from 1, so physical page 0 maps to logical
		// page 1.
		return iPhysicalPageNumber + 1;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Gets the imageable area
	 */
	public Rectangle getImageableArea() throws FatalException {
		return imageableArea;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Gets the size of the page
	 */
	public Dimension getSize() throws FatalException {
		return pageSize;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Draws the page.
	 * 
	 * @param nPageIndex >= 0
	 */
	public void drawPage(final int nPageIndex, final Graphics2D g2)
		throws FatalException {
		// The translation is not undone, so the caller's Graphics2D keeps the shifted origin after
		// this call.
		if (bRelativeLocation) {
			g2.translate(getImageableArea().x, getImageableArea().y);		
		}
		// This overload lays out the page using the stored imageable size, whereas print uses the
		// area from the PageFormat.
		drawPage(nPageIndex, g2, getImageableArea().getSize());
	}

	//--------------------------------------------------------------------------------
	/**
	 * Gets the orientation
	 */
	public int getPageOrientation() throws FatalException {
		return orientation;
	}

	//--------------------------------------------------------------------------------
	/**
	 * Enables the test mode: a single page with a test message is printed.
	 */
	void setModeTest(final boolean bModeTestOnly) throws FatalException {
		this.bModeTestOnly = bModeTestOnly;	
	}

	//--------------------------------------------------------------------------------
	public int print(Graphics graphics, PageFormat pageFormat, int nPageIndex) throws PrinterAbortException {
		try {
			// Returning NO_SUCH_PAGE for an index past the last page is how a Printable tells the
			// print job to stop.
			if (nPageIndex >= getNbPages()) {
				return NO_SUCH_PAGE; 
			}
			final Graphics2D g2 = (Graphics2D) graphics;
			// The existing clip is saved here so it can be put back once the page has been drawn.
			final Shape shape = g2.getClip();
			// The clip is limited to the printer's imageable area, with its double values cut down
			// to int.
			g2.setClip(
				(int) pageFormat.getImageableX(),
				(int) pageFormat.getImageableY(),
				(int) pageFormat.getImageableWidth(),
				(int) pageFormat.getImageableHeight());

			if (bRelativeLocation) {
				g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			}
			// The contents are resized to the printer's imageable area on every page, not to the
			// stored imageableArea.
			drawPage(nPageIndex, g2, 
				new Dimension((int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight()));
			g2.setClip(shape);
			return PAGE_EXISTS;
		} catch (FatalException e) {
			// Any FatalException becomes a PrinterAbortException so that the Printable signature
			// is kept; its message is carried over.
			throw new PrinterAbortException("Internal error, " + e.getMessage());
		}
	}

	//------------------------------------------------------------------------------
	private void drawPage(final int nPageIndex, final Graphics2D g2, final Dimension availableSize)
		throws FatalException {
		final Graphics2D g2D = g2;
		// In test mode only the fixed string is drawn at (220, 408); the header, contents and foot
		// are skipped.
		if( bModeTestOnly) {
			g2D.setColor(Color.black);
			g2D.drawString(
				"Melba test...",
				220,
				408);
			return;	
		}
		
		// One DrawingParameters object carries the page index, the page count and the title to all
		// three parts.
		final DrawingParameters parameters =
			new DrawingParameters(
				nPageIndex,
				contents.getNbPages(),
				strTitle);
		g2D.setColor(Color.black);
		// The contents height is recomputed on every page from the available height. For example,
		// 752 available with a header of 40 and a foot of 30 leaves 682.
		contents.setSize(
			new Dimension(
				availableSize.width,
				availableSize.height - header.getHeight() - foot.getHeight()));
		int nX = 0;
		int nY = 0;
		// The parts are drawn from top to bottom. nY grows by the header height and then by the
		// contents height, so the foot starts directly below the contents.
		header.draw(parameters, g2D, nX, nY);
		nY += header.getHeight();
		contents.drawPageContents(parameters, g2D, nX, nY);
		nY += contents.getSize().height;
		foot.draw(parameters, g2D, nX, nY);
	}

	//--------------------------------------------------------------------------------
	/**
	 * The short side of an A4 page.
	 */
	private static final int A4_LITTLE_SIDE = 595;

	//--------------------------------------------------------------------------------
	/**
	 * The long side of an A4 page.
	 */
	private static final int A4_BIG_SIDE = 842;

	//--------------------------------------------------------------------------------
	/**
	 * Default imageable area of an A4 page in portrait mode.
	 */
	private static final Rectangle DEFAULT_IMAGEABLE_AREA_A4_PORTRAIT =
		new Rectangle(30,45,535,752);
	
	//--------------------------------------------------------------------------------
	/**
	 * Default imageable area of an A4 page in landscape mode.
	 */
	private static final Rectangle DEFAULT_IMAGEABLE_AREA_A4_LANDSCAPE =
		new Rectangle(45,30,752,535);

	//--------------------------------------------------------------------------------
	/**
	 * A4 size in portrait mode.
	 */
	private static final Dimension A4_SIZE_PORTRAIT =
		new Dimension(A4_LITTLE_SIDE, A4_BIG_SIDE);

	//--------------------------------------------------------------------------------
	/**
	 * A4 size in landscape mode.
	 */
	private static final Dimension A4_SIZE_LANDSCAPE =
		new Dimension(A4_BIG_SIDE, A4_LITTLE_SIDE);

	//--------------------------------------------------------------------------------
	/**
	 * The title of the page.
	 */
	private String strTitle;

	//--------------------------------------------------------------------------------
	/**
	 * Specifies whether or not the title of the PageHeader is dynamic.
	 */
	private boolean bDynamicTitle = true;

	//--------------------------------------------------------------------------------
	/**
	 * The PageHeader.
	 */
	private PageHeader header;

	//--------------------------------------------------------------------------------
	/**
	 * The PageFoot.
	 */
	private PageFoot foot;

	//--------------------------------------------------------------------------------
	/**
	 * The PageContents.
	 */
	private PageContents contents;

	//--------------------------------------------------------------------------------
	private Dimension dim;

	//--------------------------------------------------------------------------------
	private int orientation = PageFormat.PORTRAIT;
	
	//--------------------------------------------------------------------------------
	/**
	 * The imageable area of the pageFormat
	 */
	private Rectangle imageableArea;
	
	//--------------------------------------------------------------------------------
	/**
	 * The size of the page.
	 */
	private Dimension pageSize;
	
	//--------------------------------------------------------------------------------
	/**
	 * First pos is in the upper left corner of the imageable area 
	 */
	private boolean bRelativeLocation;
	
	//--------------------------------------------------------------------------------
	/**
	 * Test mode: only a test message is drawn on a single page.
	 */
	private boolean bModeTestOnly = false;
	
	//--------------------------------------------------------------------------------
	/**
	 * Returns the value of a specified default parameter.
	 * @param strParametername the name of the parameter.
	 */
	protected Object getDefaultCustomization(final String strParametername)
		throws FatalException {
		// The parameter is looked up under the runtime class, so a subclass reads its own entries.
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

}
