/*
 * Factory for child windows, each built around a caller-supplied Swing JComponent and returned as
 * an MtDependentFrame.
 */
package lannovo.client.screen;

import javax.swing.JComponent;

import lannovo.util.FatalException;

public interface MtDependentFrameProvider
{
	// creation d'une frame fille
	// de titre caption
	// contenant le JComponent vu
	public MtDependentFrame createDependentFrame(String caption, JComponent vu) throws FatalException;
}
