/*
 * Footer band of a page; all of its state and drawing come from HeaderOrFoot, and
 * endOfCustomization only passes the call on to it.
 */
package lannovo.client.print;

import lannovo.util.FatalException;

/**
 * This class is the footer of a page.
 */
public class PageFoot extends HeaderOrFoot {

	//------------------------------------------------------------------------------
	/**
	 * Constructs a PageFoot.
	 */
	public PageFoot() throws FatalException {
	}

	//------------------------------------------------------------------------------
	/**
	 * Calls endOfCustomization of HeaderOrFoot.
	 */
	public void endOfCustomization() throws FatalException {
		super.endOfCustomization();
	}

}
