/*
 * A distinct AbstractExternalCommand subclass with only a no-argument constructor.
 */
package lannovo.implclient.toserver.schema;

import lannovo.util.FatalException;

public class ExternalCommandUrl extends AbstractExternalCommand {
    public ExternalCommandUrl() throws FatalException {
        super();
    }
}
