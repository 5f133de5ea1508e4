/*
 * Converts date-time values between the fixed international text YYYY-MM-DD HH:mn:ss and manual
 * layouts built from separators and numbered parts. Parts 1 to 6 pick year, month, day, hour,
 * minute and second, and 7 picks nothing. The display and export layouts each hold seven
 * separators around six parts. The shared static convertManualInternationalToString applies either
 * layout by copying fixed character ranges out of the international string. Input goes the other
 * way, through one ManualElementParser per addManualSaveFormat call, tried in the order they were
 * added. A set method must run before its convert method, because unset parts stay 0 and are
 * rejected.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

/** international value is formatted like: YYYY-MM-DD HH:mn:ss */
public class DateTimeValueFormater extends AbstractDateTimeValueFormater {
    public DateTimeValueFormater() throws FatalException {
        super(  MpSelectColumn.TYPE_DATETIME);
    }
    /**
     * Stores the display layout read by convertManualInternationalToDisplayableString, and each
     * call replaces the whole previous layout. A null separator is left out of the output and a
     * part of 7 adds nothing, so a shorter layout fills its tail with null and 7.
     */
    public void setManualDisplayFormat( String separator1, int part1,
                                        String separator2, int part2,
                                        String separator3, int part3,
                                        String separator4, int part4,
                                        String separator5, int part5,
                                        String separator6, int part6,
                                        String separator7) throws FatalException {
        displaySepar1 = separator1;
        displayPart1 = part1;
        displaySepar2 = separator2;
        displayPart2 = part2;
        displaySepar3 = separator3;
        displayPart3 = part3;
        displaySepar4 = separator4;
        displayPart4 = part4;
        displaySepar5 = separator5;
        displayPart5 = part5;
        displaySepar6 = separator6;
        displayPart6 = part6;
        displaySepar7 = separator7;
    }

    /**
     * Has the same shape as the display layout but is read only by
     * convertManualInternationalToExportString, so display and export can differ, for example
     * day-first on screen and year-first in exported text.
     */
    public void setManualExportFormat(      String separator1, int part1,
                                            String separator2, int part2,
                                            String separator3, int part3,
                                            String separator4, int part4,
                                            String separator5, int part5,
                                            String separator6, int part6,
                                            String separator7) throws FatalException {
        exportSepar1 = separator1;
        exportPart1 = part1;
        exportSepar2 = separator2;
        exportPart2 = part2;
        exportSepar3 = separator3;
        exportPart3 = part3;
        exportSepar4 = separator4;
        exportPart4 = part4;
        exportSepar5 = separator5;
        exportPart5 = part5;
        exportSepar6 = separator6;
        exportPart6 = part6;
        exportSepar7 = separator7;
    }

    /**
     * Builds one more accepted input layout and appends it, so earlier calls keep priority when
     * several layouts could accept the same text. Separators and parts reach the parser in
     * argument order, and null separators and parts equal to 7 are skipped, so the parser sees
     * only the pieces actually given.
     */
    public void addManualSaveFormat(String separator1, int part1,
                                    String separator2, int part2,
                                    String separator3, int part3,
                                    String separator4, int part4,
                                    String separator5, int part5,
                                    String separator6, int part6,
                                    String separator7) throws FatalException {
        ManualElementParser manualElementParser = new ManualElementParser();
        // part 7 means "no part"
        if (separator1 != null) manualElementParser.addSeparator(separator1);
        if (part1 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part1);
        if (separator2 != null) manualElementParser.addSeparator(separator2);
        if (part2 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part2);
        if (separator3 != null) manualElementParser.addSeparator(separator3);
        if (part3 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part3);
        if (separator4 != null) manualElementParser.addSeparator(separator4);
        if (part4 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part4);
        if (separator5 != null) manualElementParser.addSeparator(separator5);
        if (part5 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part5);
        if (separator6 != null) manualElementParser.addSeparator(separator6);
        if (part6 != PART_NOTHING) addPartIntoManualElementParser(manualElementParser, part6);
        if (separator7 != null) manualElementParser.addSeparator(separator7);
        lstManualElementParser.add(manualElementParser);
    }

    /**
     * The sum splits as 11 for "YYYY-MM-DD ", 3 for "HH:", 3 for "mn:" and 2 for "ss", matching
     * the offsets read in appendInternationalDatePart.
     */
    protected int getInternationalValueLength() throws FatalException {
        // example: 2003-12-31 20:59:59 (19 characters)
        return (11 + 3 + 3 + 2);
    }
    protected boolean isInternationalValue(String value) throws FatalException {
        return MpSelectColumn.isDateTime(value);
    }
    /**
     * Tries each save layout in list order and stops at the first whose parse accepts the text.
     * Year and month come from the one-argument getContentPart, while day, hour, minute and second
     * use the two-argument form with "01" or "00". They are then joined with '-', ' ' and ':' into
     * the international shape.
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
                                                                manualElementParser.getContentPart(PART_DAY, "01") + // day
                                                                ' ' +
                                                                manualElementParser.getContentPart(PART_HOUR, "00") + // hour
                                                                ':' +
                                                                manualElementParser.getContentPart(PART_MINUTE, "00") + // min
                                                                ':' +
                                                                manualElementParser.getContentPart(PART_SECOND, "00")); // sec
                // endOfParsing runs only on the parser that matched, and only after every
                // getContentPart read and the result object are done.
                manualElementParser.endOfParsing();
                return result;
            }
        }
        // Reached when the list is empty or no layout accepts the text, so a value that fits none
        // of the save formats always ends in a FatalException rather than a null result.
        throw FatalException.createFromAnonymous("Cannot convert the date-time value to international string: " + displayableString);
    }
    protected String convertManualInternationalToDisplayableString(String international) throws FatalException {
        return convertManualInternationalToString(  international,
                                                    displaySepar1,
                                                    displayPart1,
                                                    displaySepar2,
                                                    displayPart2,
                                                    displaySepar3,
                                                    displayPart3,
                                                    displaySepar4,
                                                    displayPart4,
                                                    displaySepar5,
                                                    displayPart5,
                                                    displaySepar6,
                                                    displayPart6,
                                                    displaySepar7);
    }
    protected String convertManualInternationalToExportString(String international) throws FatalException {
        return convertManualInternationalToString(  international,
            exportSepar1,
            exportPart1,
            exportSepar2,
            exportPart2,
            exportSepar3,
            exportPart3,
            exportSepar4,
            exportPart4,
            exportSepar5,
            exportPart5,
            exportSepar6,
            exportPart6,
            exportSepar7);
    }
    /**
     * Builds the output by alternating seven optional separators with six part selectors. For
     * example, with international "2003-12-31 20:59:59", separators null, "/", "/", " ", ":",
     * null, null and parts 3, 2, 1, 4, 5, 7, the result is "31/12/2003 20:59". A null or empty
     * input returns "" before any character is read.
     */
    private static String convertManualInternationalToString(   String international,
                                                                String separator1, int part1,
                                                                String separator2, int part2,
                                                                String separator3, int part3,
                                                                String separator4, int part4,
                                                                String separator5, int part5,
                                                                String separator6, int part6,
                                                                String separator7) throws FatalException {
        if (international == null || international.length() == 0) {
            return "";
        }
        // international is in the form YYYY-MM-DD HH:mn:ss -> 0 1 2 3 4 5 6 7 8 9 10 ...
        StringBuffer result = new StringBuffer(19);
        if (separator1 != null) result.append(separator1);
        appendInternationalDatePart(result, international, part1);
        if (separator2 != null) result.append(separator2);
        appendInternationalDatePart(result, international, part2);
        if (separator3 != null) result.append(separator3);
        appendInternationalDatePart(result, international, part3);
        if (separator4 != null) result.append(separator4);
        appendInternationalDatePart(result, international, part4);
        if (separator5 != null) result.append(separator5);
        appendInternationalDatePart(result, international, part5);
        if (separator6 != null) result.append(separator6);
        appendInternationalDatePart(result, international, part6);
        if (separator7 != null) result.append(separator7);
        return result.toString();
    }
    /**
     * Each case copies fixed positions, so the input must hold the full 19-character layout when
     * parts 4 to 6 are used, or charAt throws StringIndexOutOfBoundsException. Any part outside 1
     * to 7, including the 0 of a layout never set, raises a FatalException.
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
            case PART_HOUR:
                // HH
                result.append(international.charAt(11));
                result.append(international.charAt(12));
                break;
            case PART_MINUTE:
                // mn
                result.append(international.charAt(14));
                result.append(international.charAt(15));
                break;
            case PART_SECOND:
                // ss
                result.append(international.charAt(17));
                result.append(international.charAt(18));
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
     * Holds one parser per addManualSaveFormat call, in call order, and nothing in this class
     * removes entries, so layouts only accumulate.
     */
    private List lstManualElementParser = new ArrayList();
    /**
     * The display and export part numbers stay 0 until the matching set method runs.
     */
    private int displayPart1;       private int displayPart2;       private int displayPart3;
    private int displayPart4;       private int displayPart5;       private int displayPart6;
    private int exportPart1;        private int exportPart2;        private int exportPart3;
    private int exportPart4;        private int exportPart5;        private int exportPart6;
    /**
     * Separators default to null, which the output methods treat as no separator at all.
     */
    private String displaySepar1;   private String displaySepar2;   private String displaySepar3;
    private String displaySepar4;   private String displaySepar5;   private String displaySepar6;
    private String displaySepar7;   private String exportSepar1;    private String exportSepar2;
    private String exportSepar3;    private String exportSepar4;    private String exportSepar5;
    private String exportSepar6;    private String exportSepar7;
}
