/*
 * Converts floating-point values between the international text produced by Float.toString and
 * strings used for display, export and input. Output either goes through a shared NumberFormat or
 * keeps the raw text with '.' swapped for a chosen separator, selected separately for display and
 * export. Input is first cleaned by dropping ignored strings and turning any configured decimal
 * separator into '.'. Only if that does not yield a valid float is the NumberFormat parser tried.
 * The setters must run first, since a mode of 1 with no NumberFormat set leaves formater null.
 */
package lannovo.implclient.toserver.schema;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lannovo.client.util.Message;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class FloatValueFormater extends ValueFormater {
    public FloatValueFormater() throws FatalException {
        super(MpSelectColumn.TYPE_FLOAT);
    }
    public void setNumberFormat(NumberFormat format) throws FatalException {
        formater = format;
    }
    /**
     * Mode 1 selects the NumberFormat, and any other value keeps the raw international text.
     */
    public void setDisplayMode(int basedOn) throws FatalException {
        displayBasedOn = basedOn;
    }
    public void setDisplay_IntegerDecimalSeparator(String separator) throws FatalException {
        displaySeparator = separator;
    }
    public void setExportMode(int basedOn) throws FatalException {
        exportBasedOn = basedOn;
    }
    public void setExport_IntegerDecimalSeparator(String separator) throws FatalException {
        exportSeparator = separator;
    }
    /**
     * Entries from every call go into two flat lists rather than being kept per format, so a
     * separator added by one call also applies to text meant for another. lstCharacterToIgnore
     * must not be null.
     */
    public void addManualSaveFormat(String integerDecimalSeparator, String[] lstCharacterToIgnore) throws FatalException {
        lstIntegerDecimalSeparator.add(integerDecimalSeparator);
        int i = 0;
        while (i < lstCharacterToIgnore.length) {
            lstIgnoredCharacter.add(lstCharacterToIgnore[i]);
            i ++;
        }
    }

    public Object convertInternationalStringToJavaObject(String international) throws FatalException {
        // return a Float object
        try {
            // Text that Float rejects with NumberFormatException yields null instead of an
            // exception.
            return new Float(international);
        } catch (NumberFormatException ex) {
            // invalid international string
            return null;
        }
    }
    public String convertJavaObjectToInternationalString(Object javaObject) throws FatalException {
        if (!(javaObject instanceof Float)) {
            throw new FatalException(this, "javaObject must be a Float object");
        }
        return ((Float)javaObject).toString();
    }

    public String convertInternationalToDisplayableString(String international) throws FatalException {
        return convertInternationalToString(formater, international, displayBasedOn, displaySeparator);
    }

    public String convertInternationalToExportString(String international) throws FatalException {
        return convertInternationalToString(formater, international, exportBasedOn, exportSeparator);
    }

    public static String convertInternationalToString(  NumberFormat formater,
                                                        String international,
                                                        int basedOn,
                                                        String forcedSeparator) throws FatalException {
        String result;

        if (international == null || international.equals("")) {
            return "";
        }
        // For example, with a mode other than 1, "1234.5" and separator "," give "1234,5", and a
        // null separator returns the text unchanged.
        if (basedOn == BASEDON_LOCALE) {
            // use the number formatter
            result = formater.format(Float.parseFloat(international));
        }
        else {
            // raw value, optionally with another decimal separator
            result = international;
            if (forcedSeparator != null) {
                result = MelbaToolkit.replaceAll(result, ".", forcedSeparator, true);
            }
        }
        return result;
    }
    public String convertDisplayableToInternationalString(String displayable) throws FatalException {
        // Empty input maps to null rather than "".
        if (displayable == null || displayable.equals(""))  {
            return null;
        }
        // The manual cleanup is tried first on the raw text. The NumberFormat parser gets the
        // original displayable only when the cleaned text is not a valid float.
        String intString = convertManualDisplayableToInternationalString(displayable);
        if (MpSelectColumn.isFloat(intString)) {
            return intString;
        }
        // try internal formatter
        try {
            ParsePosition pos = new ParsePosition(0);
            Number number = formater.parse(displayable, pos);
            if (number == null || pos.getIndex() != displayable.length()) {
                throw new ParseException(displayable, pos.getErrorIndex());
            }
            return Float.toString(number.floatValue());
        } catch (ParseException ex) {
            // it is neither a manual nor a formatted float
            throw new FatalException(this, "Cannot convert '" + displayable + "' to International Float");
        }
    }
    /**
     * Scans left to right, checking ignored strings before decimal separators, so a string present
     * in both lists is dropped. With ignored " " and separator ",", "1 234,5" becomes "1234.5",
     * and characters matching neither list are copied as they are.
     */
    private String convertManualDisplayableToInternationalString(String displayable) throws FatalException {
        //  1/ Removed ignored characters
        //  2/ replace integer decimal separator by '.' if necessary
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        int len = displayable.length();
        while (i < len) {
            char c = displayable.charAt(i);
            int value = letterCountIntoList(displayable, i, lstIgnoredCharacter);
            if (value > 0) {
                i += value;
                continue;
            }
            value = letterCountIntoList(displayable, i, lstIntegerDecimalSeparator);
            if (value > 0) {
                buffer.append('.');
                i += value;
                continue;
            }
            // unknown
            buffer.append(c);
            i ++;
        }
        return buffer.toString();
    }
    /** return 0 when no element of lst starts at position in text,
     *  else the number of letters of the first matching element
     */
    static int letterCountIntoList(String text, int position, List lst) throws FatalException {
        // Matches the first list element in list order, not the longest, so with "," listed before
        // ",," the text ",," at position 0 gives 1. Empty elements and elements longer than the
        // rest of the text are skipped, so any match always advances the caller's index.
        int remainingLength = text.length() - position;
        Iterator iterator = lst.listIterator();
        while (iterator.hasNext()) {
            String element = (String)iterator.next();
            int len = element.length();
            if (len > remainingLength || len == 0) {
                continue;
            }
            int i = 0;
            while (i < len) {
                if (text.charAt(position + i) != element.charAt(i)) {
                    break;
                }
                i ++;
            }
            if (i == len) {
                return len;
            }
        }
        return 0;
    }

    /**
     * Any Throwable from the conversion counts as invalid input, so bad text is reported through a
     * Message instead of being thrown.
     */
    protected Message internalGetErrorMessage(String displayable) throws FatalException {
        String  msg;

        // return an empty message when there is no error
        if (displayable.length() == 0) {
            // empty string -> no error
            return new Message();
        }

        String intString;
        try {
            intString = convertDisplayableToInternationalString(displayable);
        } catch (Throwable th) {
            intString = null;
        }
        // Success needs a non-empty result that MpSelectColumn.isFloat accepts. Otherwise the
        // message wraps the rejected text between the MSG_ERRSTART and MSG_ERREND customization
        // strings.
        if (intString != null && !intString.equals("") && MpSelectColumn.isFloat(intString)) {
            return new Message();
        }
        // not convertable
        msg = (String)getDefaultCustomization("MSG_ERRSTART") +
            displayable +
            (String)getDefaultCustomization("MSG_ERREND");
        return new Message(msg);
    }
    private NumberFormat formater;
    private int displayBasedOn;
    private int exportBasedOn;
    private String displaySeparator;
    private String exportSeparator;
    private List lstIntegerDecimalSeparator = new ArrayList();
    private List lstIgnoredCharacter = new ArrayList();
}
