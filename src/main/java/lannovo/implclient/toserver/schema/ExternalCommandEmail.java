/*
 * Adds only a no-argument constructor to AbstractExternalCommand, giving a distinct type.
 */
package lannovo.implclient.toserver.schema;

import lannovo.util.FatalException;

public class ExternalCommandEmail extends AbstractExternalCommand {
    public ExternalCommandEmail() throws FatalException {
        super();
    }
}
