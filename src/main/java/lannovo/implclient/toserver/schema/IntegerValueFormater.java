/*
 * Converts integers between the canonical digit string (the international form), Integer objects,
 * and user-facing display or export text. Setters store a NumberFormat, a display mode and an
 * export mode with their minimum digit counts, and save rules made of ignored strings plus minimum
 * and maximum digit counts. Display and export go through the static convertInternationalToString.
 * Text typed by a user is first stripped of ignored strings and length-checked, then falls back to
 * the NumberFormat. internalGetErrorMessage reuses that input path to decide whether typed text is
 * acceptable.
 */
package lannovo.implclient.toserver.schema;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import lannovo.client.util.Message;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

/**
* translate an "International Compatible String" to "Java Integer Object"...
*/
public class IntegerValueFormater extends ValueFormater {

    public IntegerValueFormater() throws FatalException {
        super (MpSelectColumn.TYPE_INTEGER);
    }
    public void setNumberFormat(NumberFormat _formater) throws FatalException {
        formater = _formater;
    }
    public void setDisplayMode(int _displayBasedOn) throws FatalException {
        displayBasedOn = _displayBasedOn;
    }
    public void setDisplayMinimumDigitNumber (int _displayMinimumDigitNumber) throws FatalException {
        displayMinimumDigitNumber = _displayMinimumDigitNumber;
    }
    public void setExportMode(int _exportBasedOn) throws FatalException {
        exportBasedOn = _exportBasedOn;
    }
    public void setExportMinimumDigitNumber (int _exportMinimumDigitNumber) throws FatalException {
        exportMinimumDigitNumber = _exportMinimumDigitNumber;
    }
    public void addSaveFormat (int id, String[] arList, int _saveMinDigitCount, int _saveMaxDigitCount)
            throws FatalException
    {
        // Ignored strings accumulate across calls, and a count of -1 keeps the bound already set,
        // so several save formats merge into one rule set; the id is not stored.
        for (int i=0; i<arList.length; i++) lstIgnoredCharacter.add(arList[i]);
        if (_saveMinDigitCount!=-1) saveMinDigitCount = _saveMinDigitCount;
        if (_saveMaxDigitCount!=-1) saveMaxDigitCount = _saveMaxDigitCount;
    }

    public Object convertInternationalStringToJavaObject (String _international)
            throws FatalException
    {
        try {
            // Text that is not a plain integer yields null instead of an exception.
            return new Integer(_international);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String convertJavaObjectToInternationalString (Object _javaObject)
            throws FatalException
    {
        if (!(_javaObject instanceof Integer)) throw new FatalException(this, "javaObject must be an Integer object");
        return ((Integer)_javaObject).toString();
    }

    public String convertInternationalToDisplayableString (String _international)
            throws FatalException
    {
        return convertInternationalToString (formater, _international, displayBasedOn, displayMinimumDigitNumber);
    }

    public String convertInternationalToExportString (String _international)
            throws FatalException
    {
        return convertInternationalToString (formater, _international, exportBasedOn, exportMinimumDigitNumber);
    }

    public String convertDisplayableToInternationalString (String _displayed)
            throws FatalException
    {
        // Null or empty input means no value and yields null.
        if (_displayed==null || _displayed.equals("")) return null;

        // Length limits are enforced inside this call and throw before the NumberFormat fallback,
        // so text rejected for its length is never rescued by the formatter.
        String intg = convertManualDisplayableToInternationalString(_displayed);
        if (MpSelectColumn.isInteger(intg)) return intg;

        try {
            // Falls back to the configured NumberFormat on the original text; intValue truncates
            // any fractional part the formatter accepts.
            ParsePosition position = new ParsePosition(0);
            Number number = formater.parse(_displayed, position);
            if (number==null || position.getIndex()!=_displayed.length()
                    || number.doubleValue()<Integer.MIN_VALUE || number.doubleValue()>Integer.MAX_VALUE) {
                throw new ParseException(_displayed, position.getIndex());
            }
            return Integer.toString(number.intValue());
        } catch (ParseException e) {
            throw new FatalException(this, "Cannot convert '"+_displayed+"' to International Integer");
        }
    }

    protected Message internalGetErrorMessage (String _displayable) throws FatalException
    {
        // Empty input is accepted with an empty Message.
        if (_displayable.length()==0) return new Message ();
        String international = null;
        try {
            international = this.convertDisplayableToInternationalString(_displayable);
        } catch (Throwable t) {
            return new Message((String)getDefaultCustomization("MSG_ERRSTART")+_displayable+(String)getDefaultCustomization("MSG_ERREND"));
        }
        if (!(international.equals("")) && MpSelectColumn.isInteger(international)) {
            return new Message ();
        }
        return new Message((String)getDefaultCustomization("MSG_ERRSTART")+_displayable+(String)getDefaultCustomization("MSG_ERREND"));
    }

    static public String convertInternationalToString (NumberFormat externalFormater, String _international, int based, int minimumDigitNumber) throws FatalException
    {
        if (_international==null || _international.equals("")) return "";
        // based 1: formatted by the NumberFormat, otherwise left-padded with zeros
        if (based==BASEDON_LOCALE) {
            // Mode 1 hands the parsed integer to the NumberFormat; any other mode leaves the
            // digits as they are and only pads.
            return externalFormater.format(Integer.parseInt(_international));
        } else {
            String result = _international;
            if (minimumDigitNumber!=-1) {
                // Left-pads with zeros up to the minimum: "42" with minimum 5 becomes "00042";
                // with -1, or when the text is already long enough, it is returned unchanged.
                if (result.length()<minimumDigitNumber) {
                    StringBuffer buffer = new StringBuffer(minimumDigitNumber);
                    int signLength = result.startsWith("-") ? 1 : 0;
                    buffer.append(result.substring(0, signLength));
                    int digitMissing = minimumDigitNumber-result.length();
                    for (int i=0; i<digitMissing; i++) buffer.append('0');
                    for (int i=signLength; i<result.length(); i++) buffer.append(result.charAt(i));
                    result = buffer.toString();
                }
            }
            return result;
        }
    }

    private String convertManualDisplayableToInternationalString (String _displayed)
            throws FatalException
    {
        StringBuffer buf = new StringBuffer();
        int length = _displayed.length();
        for (int i=0; i<length;) {
            char ch = _displayed.charAt(i);
            // A positive count skips that many characters starting at i; otherwise the single
            // character is kept. This lets an ignored separator, such as a space in "1 234", be
            // dropped to give "1234".
            int letterCount = FloatValueFormater.letterCountIntoList(_displayed, i, lstIgnoredCharacter);
            if (letterCount>0) {
                i += letterCount;
                continue;
            }
            buf.append(ch);
            i++;
        }
        String str = buf.toString();
        // Counts every kept character, not only digits; with a minimum of 3, "12" throws a message
        // saying more than '2' digit(s) are needed.
        if (saveMinDigitCount!=-1) {
            if (str.length()<saveMinDigitCount) {
                throw new FatalException(this, "The integer must have more than '"+(saveMinDigitCount-1)+"' digit(s).");
            }
        }
        if (saveMaxDigitCount!=-1) {
            if (str.length()>saveMaxDigitCount) {
                throw new FatalException(this, "The integer must have less than '"+(saveMaxDigitCount+1)+"' digit(s).");
            }
        }
        return str;
    }

    private NumberFormat formater;
    /**
     * A value of -1 in any count field means no limit or no padding.
     */
    private int displayBasedOn, exportBasedOn, displayMinimumDigitNumber=-1, exportMinimumDigitNumber=-1, saveMinDigitCount= -1, saveMaxDigitCount=-1;
    private List lstIgnoredCharacter = new ArrayList();
}
