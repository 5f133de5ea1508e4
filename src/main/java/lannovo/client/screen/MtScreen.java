/*
 * Contract of an application screen that is itself displayable, customizable and a parent for
 * child screens. A screen is created, customized, opened under a parent with MtOpenParameters,
 * refreshed and closed, and it can react to filter changes. It exposes itself to Swing as a
 * JComponent, and its boolean queries tell callers what it supports, such as a main identity
 * provider or a main card form.
 */
package lannovo.client.screen;

import javax.swing.JComponent;

import lannovo.client.screen.internal.Displayable;
import lannovo.client.screen.internal.IdentityProvider;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Filter;
import lannovo.util.FatalException;

public interface MtScreen
	extends Displayable, MtScreenParent, MtCustomizable
{
	public MtScreen createInstance() throws FatalException;
	public void customize() throws FatalException;

	public void setScreenParent(MtScreenParent m) throws FatalException;
	public void setComebackAllowed(boolean s) throws FatalException;
	public boolean isSensibleToFilter(Filter f) throws FatalException; 
	public Filter getCurrentFilter() throws FatalException;

	/**
	 * Opening takes the parent and the open parameters together, whereas setScreenParent sets the
	 * parent alone.
	 */
	public void open(MtScreenParent m, MtOpenParameters mos) throws FatalException;
	/**
	 * close and changeFilter both return a boolean, so a caller can learn whether the step took
	 * place.
	 */
	public boolean close() throws FatalException;
	public void refresh() throws FatalException;
	public boolean changeFilter(Filter filter) throws FatalException;

	public JComponent toJComponent() throws FatalException;

	public boolean isModeButtonsPassage() throws FatalException;
	public boolean isCustomized() throws FatalException;
	public IdentityProvider getMainIdentityProvider() throws FatalException;
	public boolean isFilterRequired() throws FatalException;
	/**
	 * These existence tests can be checked before calling getMainIdentityProvider or using a main
	 * card form.
	 */
	public boolean isExistsMainIdentityProvider() throws FatalException;
	public boolean isExistsMainCardForm() throws FatalException;
	public boolean isReadOnly() throws FatalException;
	public boolean isOkForOpenInsert() throws FatalException;
}
