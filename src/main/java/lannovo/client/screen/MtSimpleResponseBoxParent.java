/*
 * Supplies the modal Swing JDialog in which a given MtSimpleResponseBox is shown.
 */
package lannovo.client.screen;

import javax.swing.JDialog;

import lannovo.util.FatalException;

public interface MtSimpleResponseBoxParent
{
	// creation de la boite de dialogue
	public JDialog createModalDialog(MtSimpleResponseBox bouton) throws FatalException;
}
