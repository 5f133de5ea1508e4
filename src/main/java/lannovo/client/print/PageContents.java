/*
 * Holds the body area of a printed page. It passes the page width to a DistributionPrint, cuts the
 * distribution's single DrawingProvider into drawings no higher than the page, and later draws one
 * stored drawing at a given point. Calls must come in the order setSize, prepare, then getNbPages
 * or drawPageContents; the last two throw if prepare has not run. Each prepare replaces the list
 * of pages.
 */
package lannovo.client.print;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;

import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * This class is the contents area of a page.
 */
public class PageContents implements MtCustomizable {

	//------------------------------------------------------------------------------
	/**
	 * Constructs a PageContents with the indicated DistributionPrint.
	 */
	public PageContents(final DistributionPrint distributionPrint)
		throws FatalException {
		// A null distribution is accepted here; it is rejected only by endOfCustomization.
		setDistributionPrint(distributionPrint);
	}

	//------------------------------------------------------------------------------
	/**
	 * Constructs a PageContents with the indicated DistributionPrint and the
	 * removeFirstY.
	 */
	public PageContents(
		final DistributionPrint distributionPrint,
		final boolean bRemoveFirstY)
		throws FatalException {
		setDistributionPrint(distributionPrint);
		// With the one-argument constructor, bRemoveFirstY keeps its default of false.
		setRemoveFirstY(bRemoveFirstY);
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the DistributionPrint.
	 */
	public void setDistributionPrint(final DistributionPrint distributionPrint)
		throws FatalException {
		this.distribution = distributionPrint;
	}

	//------------------------------------------------------------------------------
	/**
	 * Configures the Y of the place where the drawing will be drawn
	 * (true: Y = 0, false: like in the distribution).
	 */
	public void setRemoveFirstY(final boolean bRemoveFirstY)
		throws FatalException {
		this.bRemoveFirstY = bRemoveFirstY;
	}

	//------------------------------------------------------------------------------
	/**
	 * Checks that a distribution is defined and calls its endOfCustomization.
	 */
	public void endOfCustomization() throws FatalException {
		// The null check is made here, because the setter and the constructors accept null.
		if (distribution == null) {
			throw new FatalException(
				this,
				"distribution must be defined");
		}
		distribution.endOfCustomization();
	}

	//------------------------------------------------------------------------------
	/**
	 * Sets the total size of the PageContents.
	 */
	public void setSize(final Dimension dim) throws FatalException {
		this.size = dim;
	}

	//------------------------------------------------------------------------------
	/**
	 * Gets the total size of the PageContents.
	 */
	public Dimension getSize() throws FatalException {
		return size;
	}

	//------------------------------------------------------------------------------
	/**
	 * Prepares the PageContents. Calls the prepare method of the distribution and
	 * creates the list of drawing pages.
	 */
	public void prepare(final ExtractedValueSet selectedRows)
		throws FatalException {
		// The size supplies both the width passed to the distribution and the page height used to
		// cut pages.
		if (size == null) {
			throw new FatalException(
				this,
				"size must be defined");
		}
		// setWidth throws if the distribution's layout is wider than the area.
		distribution.setWidth(size.width);
		final DrawingProvider dp =
			distribution.createDrawingProvider(selectedRows);
		final ArrayList list = new ArrayList();
		// Each pickTop takes up to size.height of content from the provider, and the loop stops
		// once the provider is empty. An empty provider therefore gives zero pages.
		while (!dp.isEmpty()) {
			if (bRemoveFirstY) {
				// When enabled, removeFirstYToAdd is called before every page, not only before the
				// first.
				dp.removeFirstYToAdd();
			}
			final Drawing drawing = dp.pickTop(size.height);
			// Preparation stops at the first drawing that is not visible; the message gives its
			// zero-based page number, which is the count of pages already collected.
			if (!drawing.isVisible()) {
				throw new FatalException(
					this,
					"The content of the page '" + list.size() + "' is invisible!");
			}
			list.add(drawing);
		}
		// The prepared pages are kept in a ConstList, which later calls read.
		lstPage = ConstList.createConfidence(list);
	}

	//------------------------------------------------------------------------------
	/**
	 * Gets the number of pages of the PageContents.
	 */
	public int getNbPages() throws FatalException {
		if (lstPage == null) {
			throw new FatalException(
				this,
				"this method cannot be called before prepare");
		}
		return lstPage.size();
	}

	//------------------------------------------------------------------------------
	/**
	 * Draws the PageContents of the page given by the parameters.
	 */
	public void drawPageContents(
		final DrawingParameters parameters,
		final Graphics2D g2D,
		final int nX,
		final int nY)
		throws FatalException {
		if (lstPage == null) {
			throw new FatalException(
				this,
				"this method cannot be called before prepare");
		}
		final int pageIndex = parameters.getPageIndex();
		// The page index comes from the parameters and selects one of the pages built by prepare.
		final Drawing drawing = (Drawing) lstPage.get(pageIndex);
		// The same Drawing object gets a new location on every call, so the last call decides
		// where it sits.
		drawing.setLocation(new Point(nX, nY));
		drawing.draw(g2D, parameters);
	}

	//------------------------------------------------------------------------------
	/**
	 * The distribution.
	 */
	private DistributionPrint distribution;

	//------------------------------------------------------------------------------
	/**
	 * The size of the PageContents.
	 */
	private Dimension size;

	//------------------------------------------------------------------------------
	/**
	 * The drawing pages.
	 */
	private ConstList lstPage;

	//------------------------------------------------------------------------------
	/**
	 * The removeFirstY.
	 */
	private boolean bRemoveFirstY = false;
}
