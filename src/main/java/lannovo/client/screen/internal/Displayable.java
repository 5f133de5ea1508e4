/*
 * Display state shared by screen elements. The enabled flag and the deletion mark can each be set
 * and read back, the content can be reset to its default value, and focus can be requested.
 * isOpened and isDisplayed can only be read through this interface.
 */
package lannovo.client.screen.internal;

import lannovo.util.FatalException;

public interface Displayable
{
	// activation
	public void setCEnabled(boolean b) throws FatalException;

	// marquage effacement
	public void setDeletedState(boolean b) throws FatalException;

	// vidage de l'ecran
	public void resetToDefaultSchemaValue() throws FatalException;

	// indique qu'il est ouvert
	public boolean isOpened() throws FatalException;

	//  indique qu'il est actif a l'ecran
	public boolean isDisplayed() throws FatalException;

	// indique qu'il est modifiable et activable
	public boolean isCEnabled() throws FatalException;

	// indique qu'il est marque effacement
	public boolean isDeletedState() throws FatalException;

	// indique qu'il devient actif a l'ecran
	public void requestFocus() throws FatalException;
}
