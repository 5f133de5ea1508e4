/*
 * Declares what a screen form offers to its FormParent and to the rest of the client: title and
 * read-only settings, filter queries and changes, and the open, refresh, hide and close lifecycle.
 * It also declares main-form checks and prepare steps that answer whether a close, hide or filter
 * change may go ahead.
 */
package lannovo.implclient.screen.form;

import lannovo.client.screen.internal.Displayable;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Filter;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.implclient.screen.util.Loadable;
import lannovo.util.FatalException;

public interface Form extends MtCustomizable, Displayable, Loadable
{
    void setFormParent(FormParent formParent);


    void setTitle(String title);

    void setModeReadOnly(boolean readonly) throws FatalException;

    boolean isSensibleToFilter(Filter f) throws FatalException;

    Filter getCurrentFilter() throws FatalException;

    String getTitle() throws FatalException;

    HollowContainer open(MtOpenParameters parameters) throws FatalException;

    void changeFilter(Filter f) throws FatalException;

    void close() throws FatalException;

    void refresh() throws FatalException;

    void hide() throws FatalException;

    boolean isMainForm() throws FatalException;

    boolean containsMainForm() throws FatalException;

    boolean isUniqueMainForm() throws FatalException;

    boolean isReadOnly() throws FatalException;

    Form getMainForm() throws FatalException;

    void signalDisablingForAdd(boolean forceSingle) throws FatalException;


    /**
     * Each prepare call comes before its matching action. CardFormUpdateManager's methods of the
     * same name may show a save prompt and answer not ready when the user cancels it.
     */
    IsReadyMessage prepareClose() throws FatalException;

    IsReadyMessage prepareHide() throws FatalException;

    IsReadyMessage prepareChangeFilter() throws FatalException;
}
