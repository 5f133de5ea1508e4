package lannovo.client.util;

import lannovo.util.FatalException;

/**
 * Objects notified at the end of a customization.
 */
public interface MtCustomizable {

    /**
     * Called when the customization has finished. This is a hook for objects to adjust other
     * objects.
     */
    public void endOfCustomization() throws FatalException;
}
