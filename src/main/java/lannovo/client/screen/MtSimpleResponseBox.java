/*
 * Yes/no/cancel question box. Its launch overloads take the question as plain text, as a Message
 * or not at all, and return one of the STATE_ codes.
 */
package lannovo.client.screen;

import lannovo.client.util.Message;
import lannovo.util.FatalException;

public interface MtSimpleResponseBox
{
	// proprietes
	public static final int STATE_YES = 1;
	public static final int STATE_NO = 2;
	public static final int STATE_CANCEL = 3;

	// lancement
	// rendu une des proprietes precedentes
	public int launch(String question) throws FatalException;
	public int launch(Message mquestion) throws FatalException;
	public int launch() throws FatalException;
}
