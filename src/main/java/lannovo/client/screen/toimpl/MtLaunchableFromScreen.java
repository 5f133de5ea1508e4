/*
 * Customizable action started from a screen with a main Filter plus a list of context filters;
 * getLabel gives the text to display for it.
 */
package lannovo.client.screen.toimpl;

import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

public interface MtLaunchableFromScreen
	extends MtCustomizable
{
	public void launch(Filter mainFilter, MtFilterList listContextFilter) throws FatalException;
	public String getLabel() throws FatalException;
}
