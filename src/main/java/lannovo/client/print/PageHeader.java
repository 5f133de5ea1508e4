/*
 * Header band of a page; all of its state and drawing come from HeaderOrFoot, and
 * endOfCustomization only passes the call on to it.
 */
package lannovo.client.print;

import lannovo.util.FatalException;

/**
 * This class is the header of a page.
 */
public class PageHeader extends HeaderOrFoot {

	//------------------------------------------------------------------------------
	/**
	 * Constructs a PageHeader.
	 */
	public PageHeader() throws FatalException {
	}

	//------------------------------------------------------------------------------
	/**
	 * Calls endOfCustomization of HeaderOrFoot.
	 */
	public void endOfCustomization() throws FatalException {
		super.endOfCustomization();
	}

}
