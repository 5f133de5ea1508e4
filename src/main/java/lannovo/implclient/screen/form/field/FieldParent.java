/*
 * Services that a field obtains from its container: a derived parent for a child field, opening,
 * refreshing and closing screens for a field, and the save mode for the next hide. FieldContainer
 * uses createParentDependent to give each child its own parent.
 */
package lannovo.implclient.screen.form.field;

import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.implclient.screen.OpenParameters;
import lannovo.util.FatalException;

public interface FieldParent{

	public FieldParent		createParentDependent(Field fieldParent, Field fieldDependent) throws FatalException;

	public MtScreen			openScreen(Field field, MtScreenParent screenParent, String strScreenName, OpenParameters openParameters) throws FatalException;
	public void				refreshScreen(Field field) throws FatalException;
	public boolean			closeScreen(Field field) throws FatalException;

	public void				setModeSaveForNextHide(boolean modeSaveForNextHide) throws FatalException;

}
