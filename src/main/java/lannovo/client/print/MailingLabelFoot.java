/*
 * Empty class that holds no state and has only a no-argument constructor.
 */
package lannovo.client.print;

import lannovo.util.FatalException;

public class MailingLabelFoot {
	//------------------------------------------------------------------------------
	public MailingLabelFoot() throws FatalException {
	}
}
