/*
 * Converts money values between four forms: the float "international" string (the Float.toString
 * form), Java Float objects, and the display and export texts built from a NumberFormat. Display
 * and export each have their own formatting mode, integer/decimal separator and optional prefix or
 * suffix. All of these are set through the setters and start as null, zero or false, so the
 * setters must run before any conversion. Parsing user input first strips the display prefix or
 * suffix, then tries a manual pass driven by registered separators and ignored characters. It
 * falls back to the NumberFormat only when MpSelectColumn.isMoney does not accept the manual
 * result.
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

public class MoneyValueFormater extends ValueFormater
{

    /**
     * Constructeur de MoneyValueFormater
     *
     * @throws FatalException
     */
    public MoneyValueFormater() throws FatalException
    {
        super(MpSelectColumn.TYPE_PRICE);
    }

    public void setNumberFormat(NumberFormat formater) throws FatalException
    {
        this.formater =  formater;
    }


    public void setDisplayMode(int displayBasedOn) throws FatalException
    {
        this.displayBasedOn = displayBasedOn;
    }

    public void setDisplay_IntegerDecimalSeparator(String displaySeparator) throws FatalException
    {
        this.displaySeparator = displaySeparator;
    }

    public void setDisplay_StringToAdd(String displayStringToAdd_Value, boolean displayStringToAdd_Begin) throws FatalException
    {
        this.displayStringToAdd_Value = displayStringToAdd_Value;
        this.displayStringToAdd_Begin = displayStringToAdd_Begin;
    }


    public void setExportMode(int exportBasedOn) throws FatalException
    {
        this.exportBasedOn = exportBasedOn;
    }

    public void setExport_IntegerDecimalSeparator(String exportSeparator) throws FatalException
    {
        this.exportSeparator = exportSeparator;
    }

    public void setExport_StringToAdd(String exportStringToAdd_Value, boolean exportStringToAdd_Begin) throws FatalException
    {
        this.exportStringToAdd_Value = exportStringToAdd_Value;
        this.exportStringToAdd_Begin = exportStringToAdd_Begin;
    }



    /**
     * addManualSaveFormat : methode permettant d'enregistrer un format de sauvegarde
     * manuel d'un float : un separateur entier/decimal et des caracteres ignores.
     *
     * @param separator String
     * @param ignoredCharacters String[]
     * @throws FatalException
     */
    public void addManualSaveFormat(String separator, String[] ignoredCharacters) throws FatalException
    {
        // Each call appends its separator and ignored characters to lists shared by every earlier
        // call. Separators and ignored characters from all registered formats are therefore
        // accepted together during parsing.
        lstIntegerDecimalSeparator.add(separator);
        for (int i=0; i<ignoredCharacters.length; i++)
            lstIgnoredCharacter.add(ignoredCharacters[i]);
    }

    
    public Object convertInternationalStringToJavaObject(String internationalString) throws FatalException
    {
        try
        {
            // A parse failure returns null instead of throwing, so callers must test the result
            // for null.
            return new Float(internationalString);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }


    public String convertJavaObjectToInternationalString(Object javaObject) throws FatalException
    {
        // Only Float is accepted; a Double or any other Number raises FatalException.
        if (!(javaObject instanceof Float))
            throw new FatalException(this, "javaObject must be a Float object");
        else
            return ((Float)javaObject).toString();
    }

    
    public String convertInternationalToDisplayableString(String internationalString) throws FatalException
    {
        String result = FloatValueFormater.convertInternationalToString(
                        this.formater,
                        internationalString,
                        displayBasedOn,
                        displaySeparator);
        // A null or empty result is returned as it is, so a blank value never shows the prefix or
        // suffix on its own.
        if ((result==null) || (result.equals("")))
            return result;
        else if (displayStringToAdd_Value==null)
            return result;
        else if (displayStringToAdd_Begin)
            return displayStringToAdd_Value + result;
        else
            return result + displayStringToAdd_Value;
    }

    /**
     * Follows the same steps as the display conversion but with the export mode, separator and
     * prefix/suffix, so the display and export texts of one value may differ.
     */
    public String convertInternationalToExportString(String internationalString) throws FatalException
    {
        String result = FloatValueFormater.convertInternationalToString(
                        this.formater,
                        internationalString,
                        exportBasedOn,
                        exportSeparator);
        if ((result==null) || (result.equals("")))
            return result;
        else if (exportStringToAdd_Value==null)
            return result;
        else if (exportStringToAdd_Begin)
            return exportStringToAdd_Value + result;
        else
            return result + exportStringToAdd_Value;
    }

    
    public String convertDisplayableToInternationalString(String displayable) throws FatalException
    {
        // Blank input means no value and yields null rather than a number.
        if ((displayable == null) || (displayable.equals("")))
            return null;

        // The display prefix or suffix is removed only when it sits at its configured end. For
        // example, with suffix " EUR" the input "12,50 EUR" becomes "12,50", while input without
        // the suffix is parsed unchanged.
        if (displayStringToAdd_Value!=null)
            if (displayStringToAdd_Begin)
            {
                if (displayable.startsWith(displayStringToAdd_Value))
                    displayable = displayable.substring(displayStringToAdd_Value.length());
            }
            else
            {
                if (displayable.endsWith(displayStringToAdd_Value))
                    displayable = displayable.substring(0, displayable.length() - displayStringToAdd_Value.length());
            }

        // The manual pass runs first. For example, with separator "," and ignored character " ",
        // the input "1 234,50" gives "1234.50", which is returned if MpSelectColumn.isMoney
        // accepts it.
        String manualResult = convertManualDisplayableToInternationalString(displayable);
        if (MpSelectColumn.isMoney(manualResult))
            return manualResult;

        try
        {
            // Fallback: the NumberFormat result is reduced to float precision and written in
            // Float.toString form, e.g. "12.5". A ParseException becomes a FatalException that
            // names the input after the prefix or suffix was removed.
            ParsePosition position = new ParsePosition(0);
            Number number = formater.parse(displayable, position);
            if ((number == null) || (position.getIndex() != displayable.length()))
                throw new ParseException(displayable, position.getIndex());
            return Float.toString(number.floatValue());
        }
        catch (ParseException e)
        {
            throw new FatalException(this, "Cannot convert '" + displayable + "' to International Float");
        }
    }


    protected Message internalGetErrorMessage(String displayable) throws FatalException
    {
        // Empty input yields an empty Message, so no error is reported for a blank field.
        if (displayable.length()==0)
            return new Message();

        String international = null;
        try
        {
            international = convertDisplayableToInternationalString(displayable);
        }
        catch (Throwable e)
        {
            // Any failure during conversion, including the FatalException for unparsable text,
            // becomes the customized error text, which wraps the input between the MSG_ERRSTART
            // and MSG_ERREND texts.
            return new Message((String) getDefaultCustomization("MSG_ERRSTART") + displayable + (String) getDefaultCustomization("MSG_ERREND"));
        }
        
        // The input is accepted only when the converted string is non-empty and
        // MpSelectColumn.isFloat accepts it; otherwise the same error text is returned.
        if ((!international.equals("")) && (MpSelectColumn.isFloat(international)))
            return new Message();

        return new Message((String) getDefaultCustomization("MSG_ERRSTART") + displayable + (String) getDefaultCustomization("MSG_ERREND"));
    }


    /**
     * Scans left to right, testing ignored characters before separators at each position, so a
     * string registered in both lists is dropped rather than turned into a point. The result of
     * FloatValueFormater.letterCountIntoList is used as the length of the matched entry, so
     * multi-character entries are skipped in one step. Any other character is copied as is, so
     * stray letters survive and are rejected afterwards by the isMoney check.
     */
    private String convertManualDisplayableToInternationalString(String displayable) throws FatalException
    {
        StringBuffer buffer = new StringBuffer();
        int length = displayable.length();
        int i = 0;
        while (i < length)
        {
            char c = displayable.charAt(i);
            int lengthCount = FloatValueFormater.letterCountIntoList(displayable, i, lstIgnoredCharacter);
            if (lengthCount > 0)
                i += lengthCount;
            else
            {
                lengthCount = FloatValueFormater.letterCountIntoList(displayable, i, lstIntegerDecimalSeparator);
                if (lengthCount>0)
                {
                    //desire que les floats soit exporte du type international float
                    buffer.append('.');
                    i += lengthCount;
                }
                else
                {
                    buffer.append(c);
                    i++;
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Serves display formatting, export formatting and the parsing fallback alike; no default
     * instance is set.
     */
    private NumberFormat formater;
    private int displayBasedOn;
    private int exportBasedOn;
    private String displaySeparator;
    private String exportSeparator;
    private String displayStringToAdd_Value;
    private String exportStringToAdd_Value;
    private boolean displayStringToAdd_Begin;
    private boolean exportStringToAdd_Begin;

    /**
     * Raw lists of String entries, filled only by addManualSaveFormat. While they are empty, the
     * manual pass copies its input unchanged.
     */
    private List lstIntegerDecimalSeparator = new ArrayList();
    private List lstIgnoredCharacter = new ArrayList();

}
