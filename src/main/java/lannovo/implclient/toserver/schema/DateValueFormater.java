/*
 * Date-only counterpart of the date-time formatter, converting between the international text
 * YYYY-MM-DD and manual layouts of four optional separators around three numbered parts. Parts 1
 * to 3 pick year, month and day, and 7 picks nothing. Display and export layouts are stored by
 * their set methods and applied through convertManualInternationalToString. Input text is matched
 * against the parsers added by addManualSaveFormat, in call order. A set method must be called
 * before its convert method, because unset parts stay 0 and are rejected.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

/** international value is formatted like: YYYY-MM-DD */
public class DateValueFormater extends AbstractDateTimeValueFormater {
    public DateValueFormater() throws FatalException {
        super(  MpSelectColumn.TYPE_DATE);
    }
    /**
     * Replaces the whole display layout. A null separator is left out of the output and part 7
     * contributes nothing.
     */
    public void setManualDisplayFormat( String separator1, int part1,
                                        String separator2, int part2,
                                        String separator3, int part3,
                                        String separator4) throws FatalException {
        displaySepar1 = separator1;
        displayPart1 = part1;
        displaySepar2 = separator2;
        displayPart2 = part2;
        displaySepar3 = separator3;
        displayPart3 = part3;
        displaySepar4 = separator4;
    }
    /**
     * Export layout, kept apart from the display one and read only by
     * convertManualInternationalToExportString.
     */
    public void setManualExportFormat(  String separator1, int part1,
                                        String separator2, int part2,
                                        String separator3, int part3,
                                        String separator4) throws FatalException {
        exportSepar1 = separator1;
        exportPart1 = part1;
        exportSepar2 = separator2;
        exportPart2 = part2;
        exportSepar3 = separator3;
        exportPart3 = part3;
        exportSepar4 = separator4;
    }
    /**
     * Appends a new accepted input layout, and earlier layouts win when more than one could accept
     * the same text. Null separators and parts equal to 7 never reach the parser, so it only sees
     * the pieces actually given.
     */
    public void addManualSaveFormat(String separator1, int part1,
                                    String separator2, int part2,
                                    String separator3, int part3,
                                    String separator4) throws FatalException {
        ManualElementParser manualElementParser = new ManualElementParser();
        // part 7 means "no part"
        if (separator1 != null) manualElementParser.addSeparator(separator1);
        if (part1 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part1);
        if (separator2 != null) manualElementParser.addSeparator(separator2);
        if (part2 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part2);
        if (separator3 != null) manualElementParser.addSeparator(separator3);
        if (part3 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part3);
        if (separator4 != null) manualElementParser.addSeparator(separator4);
        lstManualElementParser.add(manualElementParser);
    }
    /**
     * 4 for "YYYY", then 3 each for "-MM" and "-DD", matching the offsets read in
     * appendInternationalDatePart.
     */
    protected int getInternationalValueLength() throws FatalException {
        // example: 2003-12-31 (10 characters)
        return (4 + 3 + 3);
    }
    protected boolean isInternationalValue(String value) throws FatalException {
        return MpSelectColumn.isDate(value);
    }
    /**
     * The first layout whose parse succeeds produces the result, joined as year-month-day with
     * '-'. The day is read through the two-argument getContentPart with "01", and the year and
     * month through the one-argument form. endOfParsing runs on that parser only after the result
     * is built.
     */
    protected ManualElementParser.ResultOfParsing convertManualDisplayableToInternationalString(String displayableString) throws FatalException {
        Iterator iterator = lstManualElementParser.listIterator();
        while (iterator.hasNext()) {
            ManualElementParser manualElementParser = (ManualElementParser)iterator.next();
            if (manualElementParser.parse(displayableString)) {
                ManualElementParser.ResultOfParsing result =
                    manualElementParser.createResultOfParsing(  "" + manualElementParser.getContentPart(PART_YEAR) +
                                                                '-' +
                                                                manualElementParser.getContentPart(PART_MONTH) +
                                                                '-' +
                                                                manualElementParser.getContentPart(PART_DAY, "01")); // day
                manualElementParser.endOfParsing();
                return result;
            }
        }
        // Any text that no layout accepts ends here, and so does any text at all when no save
        // layout was ever added.
        throw FatalException.createFromAnonymous("Cannot convert the date value to international string: " + displayableString);
    }
    protected String convertManualInternationalToDisplayableString(String international) throws FatalException {
        return convertManualInternationalToString(  international,
                                                    displaySepar1,
                                                    displayPart1,
                                                    displaySepar2,
                                                    displayPart2,
                                                    displaySepar3,
                                                    displayPart3,
                                                    displaySepar4);
    }
    protected String convertManualInternationalToExportString(String international) throws FatalException {
        return convertManualInternationalToString(  international,
            exportSepar1,
            exportPart1,
            exportSepar2,
            exportPart2,
            exportSepar3,
            exportPart3,
            exportSepar4);
    }
    /**
     * With international "2003-12-31", separators null, ".", ".", null and parts 3, 2, 1 the
     * result is "31.12.2003". With separators null, "/", null, null and parts 1, 2, 7 it is
     * "2003/12". A null or empty input gives "" without reading any character.
     */
    private static String convertManualInternationalToString(   String international,
                                                                String separator1, int part1,
                                                                String separator2, int part2,
                                                                String separator3, int part3,
                                                                String separator4) throws FatalException {
        if (international == null || international.length() == 0) {
            return "";
        }
        // international is in the form YYYY-MM-DD
        StringBuffer result = new StringBuffer(10);
        if (separator1 != null) result.append(separator1);
        appendInternationalDatePart(result, international, part1);
        if (separator2 != null) result.append(separator2);
        appendInternationalDatePart(result, international, part2);
        if (separator3 != null) result.append(separator3);
        appendInternationalDatePart(result, international, part3);
        if (separator4 != null) result.append(separator4);
        return result.toString();
    }
    /**
     * Only parts 1, 2, 3 and 7 are known here, so time parts 4 to 6 and an unset 0 raise a
     * FatalException. The positions assume the full 10-character form, and a shorter string makes
     * charAt throw.
     */
    private static void appendInternationalDatePart(StringBuffer result, String international, int part) throws FatalException {
        switch (part) {
            case PART_YEAR:
                // YYYY
                result.append(international.charAt(0));
                result.append(international.charAt(1));
                result.append(international.charAt(2));
                result.append(international.charAt(3));
                break;
            case PART_MONTH:
                // MM
                result.append(international.charAt(5));
                result.append(international.charAt(6));
                break;
            case PART_DAY:
                // DD
                result.append(international.charAt(8));
                result.append(international.charAt(9));
                break;
            case PART_NOTHING:
                // do nothing
                break;
            default:
                // unknown
                throw FatalException.createFromAnonymous("Part is unknown: " + part);
        }
    }
    /**
     * Holds one parser per addManualSaveFormat call, in call order.
     */
    private List lstManualElementParser = new ArrayList();
    /**
     * Part fields default to 0 and separator fields to null until the set methods run.
     */
    private int displayPart1;       private int displayPart2;       private int displayPart3;
    private int exportPart1;        private int exportPart2;        private int exportPart3;
    private String displaySepar1;   private String displaySepar2;   private String displaySepar3;
    private String displaySepar4;   private String exportSepar1;    private String exportSepar2;
    private String exportSepar3;    private String exportSepar4;
}
