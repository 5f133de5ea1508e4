/*
 * Creates a new DependentFrame for each request, passing on the title and inner component; any
 * FatalException from its construction propagates to the caller.
 */
package lannovo.implclient.screen;

import javax.swing.JComponent;

import lannovo.client.screen.MtDependentFrame;
import lannovo.client.screen.MtDependentFrameProvider;
import lannovo.util.FatalException;

public class DependentFrameProvider implements  MtDependentFrameProvider {
	public	MtDependentFrame createDependentFrame(String TitreFenetre, JComponent PanelInside)
	throws FatalException {
		  return new DependentFrame(TitreFenetre, PanelInside);
	}
}
