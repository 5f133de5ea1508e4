/*
 * Wraps another ValueFormater and forwards every conversion and error check to it unchanged,
 * taking its column type from that formatter at construction. It keeps no format state of its own,
 * so all of its behaviour follows the wrapped object.
 */
package lannovo.implclient.toserver.schema;

import lannovo.client.util.Message;
import lannovo.util.FatalException;

public class DependentValueFormater  extends ValueFormater {
    public DependentValueFormater(ValueFormater basedOn) throws FatalException {
        super(  basedOn.getMpSelectColumnType());
        this.basedOn = basedOn;
    }
    public Object convertInternationalStringToJavaObject(String international) throws FatalException {
        return basedOn.convertInternationalStringToJavaObject(international);
    }
    /**
     * Since the call is only forwarded, the object must be of the kind the wrapped formatter
     * expects, and that formatter's own check decides what happens otherwise.
     */
    public String convertJavaObjectToInternationalString(Object javaObject) throws FatalException {
        // javaObject has to be the javaObject of its basedOn
        return  basedOn.convertJavaObjectToInternationalString(javaObject);
    }
    public String convertInternationalToDisplayableString(String international) throws FatalException {
        return basedOn.convertInternationalToDisplayableString(international);
    }
    public String convertInternationalToExportString(String international) throws FatalException {
        return basedOn.convertInternationalToExportString(international);
    }
    public String convertDisplayableToInternationalString(String displayableStr) throws FatalException {
        return basedOn.convertDisplayableToInternationalString(displayableStr);
    }
    protected Message internalGetErrorMessage(String displayable) throws FatalException {
        return basedOn.internalGetErrorMessage(displayable);
    }

    private ValueFormater basedOn;
}
