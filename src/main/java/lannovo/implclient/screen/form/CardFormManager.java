/*
 * Declares the contract through which a card form hands off mode-specific behaviour. The prepare
 * methods answer whether closing, hiding or a filter change may proceed. The lifecycle methods
 * load the form and switch the mode on and off, and the three action methods serve the form's save
 * buttons.
 */
package lannovo.implclient.screen.form;

import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.util.FatalException;

public interface CardFormManager
{
	public boolean isUniqueMainForm() throws FatalException;
	public IsReadyMessage prepareClose() throws FatalException;
	public IsReadyMessage prepareHide() throws FatalException;
	public IsReadyMessage prepareChangeFilter() throws FatalException;
	public void hide() throws FatalException;
	public void setModeSaveForNextHide(boolean arg) throws FatalException;
	public void internalSetFilter(Filter originalFilterIfInsertWithoutParent) throws FatalException;
	public void load() throws FatalException;
	public void active() throws FatalException;
	public void desactive() throws FatalException;
	public void signalResetToDefaultSchemaValue() throws FatalException;
	public void signalDeletedState(boolean res) throws FatalException;
	public ExtractedValueSet getExtractedValueSet() throws FatalException;

	/**
	 * Each action may return without effect when nothing ends up saved.
	 */
	public void saveThenComebackAction() throws FatalException;
	public void specificAction() throws FatalException;
	public void followingInsertAction() throws FatalException;
}
