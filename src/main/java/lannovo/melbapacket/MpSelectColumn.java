/*
 * Base type for the columns of a select query, plus the static vocabulary they share: integer
 * codes for functions, predefined values and column types, and validators that test a string value
 * against a column type. Each instance holds a validated column type and an optional nickname.
 * Subclasses supply the integrity walk and report whether they hold an aggregate. The static check
 * methods throw FatalException on an unknown code, so a code is validated before it is stored, as
 * the constructor does for the column type.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.Set;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public abstract class MpSelectColumn implements Serializable {
    /**
     * The type is checked before any field is set, so an unknown code throws before anything is
     * stored. The nickname may be null, which means the column has none.
     */
    public MpSelectColumn(int columnType, String nickname) throws FatalException {
        checkColumnType(columnType);
        this.columnType = columnType;
        this.nickname = nickname;
    }

    public int getColumnType() throws FatalException {
        return columnType;
    }

    public boolean isNicknameExisting() throws FatalException {
        return nickname != null;
    }

    /**
     * Callers must test isNicknameExisting first; for a column built with a null nickname this
     * throws instead of returning null.
     */
    public String getNickname() throws FatalException {
        if (!isNicknameExisting()) {
            throw new FatalException(this, "Method disabled, please check isNicknameExisting() before");
        }
        return nickname;
    }

    /**
     * The set is the caller's record of nodes already visited during the walk. MpSelectDataset
     * passes a fresh HashSet for each join column, so column checks do not share state with the
     * dataset walk.
     */
    public abstract void checkIntegrity(Set visitPath)
        throws FatalException;

    public abstract boolean containsAgregate() throws FatalException;

    /**
     * Renders the type code and the nickname, each with a leading space. For example, type 4 with
     * nickname "N" gives " 4 as 'N'"; a null nickname leaves out the second part.
     */
    public String toString() {
        StringBuffer ssb = new StringBuffer();
        if (columnType != -1) {
            ssb.append(" " + columnType);
        }
        if (nickname != null) {
            ssb.append(new StringBuffer(" as '").append(nickname).append("'"));
        }
        return ssb.toString();
    }

    /**
     * Starts from the negated hash of the class name, so subclasses with the same nickname and
     * type usually hash apart. It then adds nickname*21 and columnType*11, and int overflow wraps
     * silently.
     */
    public int hashCode() {
        int iHashCode = this.getClass().toString().hashCode() * -1;
        if (nickname != null) {
            iHashCode += nickname.hashCode() * 21;
        }
        if (columnType != -1) {
            iHashCode += columnType * 11;
        }
        return iHashCode;
    }

    /**
     * Two columns are equal when the nickname (compared through MelbaToolkit.notEquals) and the
     * column type both match; the concrete class is not compared here.
     */
    public boolean equals(Object oToCompare) {
        if (oToCompare == this) {
            return true;
        } else if (! (oToCompare instanceof MpSelectColumn)) {
            return false;
        }

        MpSelectColumn qcToCompare = (MpSelectColumn) oToCompare;

        if (MelbaToolkit.notEquals(nickname, qcToCompare.nickname)) {
            return false;
        }

        if (columnType != qcToCompare.columnType) {
            return false;
        }

        return true;
    }

    /**
     * Function codes run from 1 to 10: the first five are aggregates, followed by the case
     * functions and the date-part extractors. The same numbers are reused by the predefined-value
     * and type codes below, so a number only has meaning together with the method that reads it.
     */
    public static final int FUNCTION_AGREGATE_COUNT = 1;
    public static final int FUNCTION_AGREGATE_SUM   = 2;
    public static final int FUNCTION_AGREGATE_AVG   = 3;
    public static final int FUNCTION_AGREGATE_MAX   = 4;
    public static final int FUNCTION_AGREGATE_MIN   = 5;

    public static final int FUNCTION_LOWER = 6;
    public static final int FUNCTION_UPPER = 7;

    public static final int FUNCTION_DATE_YEAR = 8;
    public static final int FUNCTION_DATE_MONTH = 9;
    public static final int FUNCTION_DATE_DAY = 10;

    /**
     * Predefined values reuse 1 and 2, the same numbers as FUNCTION_AGREGATE_COUNT and
     * TYPE_INTEGER; pass them only to the predefined-value methods.
     */
    public static final int PREDEFINED_CURRENTDATE = 1;
    public static final int PREDEFINED_CURRENTDATETIME = 2;

    public static final int TYPE_INTEGER  = 1;
    public static final int TYPE_FLOAT    = 2;
    public static final int TYPE_BOOLEAN  = 3;
    public static final int TYPE_TEXT     = 4;
    public static final int TYPE_DATE     = 5;
    public static final int TYPE_TIME     = 6;
    public static final int TYPE_DATETIME = 7;
    public static final int TYPE_PRICE    = 8;
    public static final int TYPE_UNLIMITEDTEXT = 9;

    /**
     * Booleans are stored as the single letters Y and N. isBoolean compares them case-sensitively,
     * so "y" is rejected.
     */
    public static final String MELBA_BOOLEAN_TRUE  = "Y";
    public static final String MELBA_BOOLEAN_FALSE = "N";

    public static boolean isText(String sValue) {
        return true;
    }
    public static boolean isUnilimitedText(String sValue) {
        return true;
    }

    /**
     * Accepts a non-empty run of ASCII digits, with an optional '-' allowed only in the first
     * position. For example, "-42" passes and "4-2" fails at index 1. Only the characters are
     * checked, not the magnitude, so a value beyond int range still passes.
     */
    public static boolean isInteger(String  sValue) {
        if (sValue == null) {
            return false;
        }
        if (sValue.length() == 0) {
            return false;
        }
        for (int iIndex = 0; iIndex < sValue.length(); iIndex ++) {
            char cheChar = sValue.charAt(iIndex);
            if (cheChar < '0' || cheChar > '9') {
                if (iIndex == 0 && cheChar == '-' && sValue.length() > 1) {
                    // ok
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The Float constructor decides the answer, so any form Java's float parser accepts counts,
     * such as "1e3" or "NaN". Null is rejected up front, because the parser would throw a
     * NullPointerException rather than NumberFormatException for it.
     */
    public static boolean isFloat(String sValue) {
        if (sValue == null) {
            return false;
        }

        // Give a try !
        try {
            new Float(sValue);
        } catch (NumberFormatException eException) {
            return false;
        }

        return true;
    }

    /**
     * Money has no format of its own here; it is whatever isFloat accepts.
     */
    public static boolean isMoney(String sValue) {
        return isFloat(sValue);
    }

    public static boolean isBoolean(String sValue) {
        if (sValue == null) {
            return false;
        }

        if (sValue.equals(MELBA_BOOLEAN_TRUE) || sValue.equals(MELBA_BOOLEAN_FALSE)) {
            return true;
        }
        return false;
    }

    /**
     * Expects exactly yyyy-mm-dd: ten characters with '-' at positions 4 and 7. Each numeric part
     * only needs to parse, be non-negative and stay within its cap of 9999, 12 and 31, with month
     * and day at least 1, so "2024-03-15" passes.
     */
    public static boolean isDate(String sValue) {
        if (sValue == null) {
            return false;
        }

        if (sValue.length() != 10) {
            return false;
        }

        if (sValue.charAt(4) == '-' && sValue.charAt(7) == '-') {

            // Test the year
            if (! verifyInteger(sValue.substring(0, 4), 9999)) {
                return false;
            }

            // Test the month
            if (! verifyInteger(sValue.substring(5, 7), 12) || verifyInteger(sValue.substring(5, 7), 0)) {
                return false;
            }

            // Test the day
            if (! verifyInteger(sValue.substring(8, 10), 31) || verifyInteger(sValue.substring(8, 10), 0)) {
                return false;
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * Expects exactly hh:mm:ss: eight characters with ':' at positions 2 and 5, and each part
     * parsed and no greater than 24, 60 and 60 respectively. "12:30:45" passes, while "12-30-45"
     * fails the separator test.
     */
    public static boolean isTime(String sValue) {
        if (sValue == null) {
            return false;
        }

        if (sValue.length() != 8) {
            return false;
        }

        if (sValue.charAt(2) == ':' && sValue.charAt(5) == ':') {
            // Test the hours
            if (! verifyInteger(sValue.substring(0, 2), 24)) {
                return false;
            }
            // Test the minutes
            if (! verifyInteger(sValue.substring(3, 5), 60)) {
                return false;
            }
            // Test the seconds
            if (! verifyInteger(sValue.substring(6), 60)) {
                return false;
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * Needs nineteen characters with a space at index 10, then hands each half to its own check.
     * For example, "2024-03-15 12:30:45" is split into "2024-03-15" for isDate and "12:30:45" for
     * isTime.
     */
    public static boolean isDateTime(String sValue) {
        if (sValue == null) {
            return false;
        }

        if (sValue.length() != 19) {
            return false;
        }

        if (sValue.charAt(10) != ' ') {
            return false;
        }

        if (! isDate(sValue.substring(0, 10))) {
            return false;
        }

        if (! isTime(sValue.substring(11))) {
            return false;
        }

        return true;
    }

    /**
     * A date-part function takes precedence over the predefined column, so
     * (PREDEFINED_CURRENTDATETIME, FUNCTION_DATE_YEAR) gives TYPE_INTEGER. Any other function code
     * is ignored, and the predefined column alone picks TYPE_DATE or TYPE_DATETIME, throwing for
     * an unknown one.
     */
    protected static int columnTypeOfPredefinedColumn(int iPredefinedColumn, int iFunction)
            throws FatalException {

        if (iFunction == FUNCTION_DATE_DAY
                || iFunction == FUNCTION_DATE_MONTH
                || iFunction == FUNCTION_DATE_YEAR) {
            return TYPE_INTEGER;
        }

        switch (iPredefinedColumn) {
            case PREDEFINED_CURRENTDATE:
                return TYPE_DATE;
            case PREDEFINED_CURRENTDATETIME:
                return TYPE_DATETIME;
            default:
                throw FatalException.createFromAnonymous("MpSelectColumn internal "
                        + "predefinedColumn is unknown: " + iPredefinedColumn);
        }
    }

    /**
     * True for the five aggregate codes, 1 to 5, and false for every other code.
     */
    public static boolean isAgregateFunction(int iFunction) throws FatalException {
        if ( iFunction == FUNCTION_AGREGATE_COUNT
            || iFunction == FUNCTION_AGREGATE_MAX
            || iFunction == FUNCTION_AGREGATE_MIN
            || iFunction == FUNCTION_AGREGATE_SUM
            || iFunction == FUNCTION_AGREGATE_AVG ) {
            return true;
        } else {
            return false;
        }
    }

    public static void checkAgregateFunction(int iFunction) throws FatalException {
        if (! isAgregateFunction(iFunction)) {
            throw FatalException.createFromAnonymous("MpSelectColumn internal "
                + "agregateFunction is unknown: " + iFunction);
        }
    }

    /**
     * Accepts all ten function codes, aggregates included, and throws for anything else.
     */
    public static void checkUnaryFunction(int iFunction) throws FatalException {
        if ( iFunction == FUNCTION_AGREGATE_COUNT
            || iFunction == FUNCTION_AGREGATE_MAX
            || iFunction == FUNCTION_AGREGATE_MIN
            || iFunction == FUNCTION_AGREGATE_SUM
            || iFunction == FUNCTION_AGREGATE_AVG
            || iFunction == FUNCTION_LOWER
            || iFunction == FUNCTION_UPPER
            || iFunction == FUNCTION_DATE_DAY
            || iFunction == FUNCTION_DATE_MONTH
            || iFunction == FUNCTION_DATE_YEAR ) {
            //noop
        } else {
            throw FatalException.createFromAnonymous("MpSelectColumn internal "
                + "unaryFunction is unknown: " + iFunction);
        }
    }

    public static void checkPredefinedColumn(int iPredefinedColumn) throws FatalException {
        if ( iPredefinedColumn == PREDEFINED_CURRENTDATE
            || iPredefinedColumn == PREDEFINED_CURRENTDATETIME ) {
            //noop
        } else {
            throw FatalException.createFromAnonymous("MpSelectColumn internal "
                + "predefinedColumn is unknown: " + iPredefinedColumn);
        }
    }

    /**
     * Called by the constructor; accepts exactly the nine TYPE_ codes, 1 to 9.
     */
    public static void checkColumnType(int iColumnType) throws FatalException {
        if ( iColumnType == TYPE_INTEGER
            || iColumnType == TYPE_FLOAT
            || iColumnType == TYPE_BOOLEAN
            || iColumnType == TYPE_TEXT
            || iColumnType == TYPE_DATE
            || iColumnType == TYPE_TIME
            || iColumnType == TYPE_DATETIME
            || iColumnType == TYPE_PRICE
            || iColumnType == TYPE_UNLIMITEDTEXT) {
            //noop
        } else {
            throw FatalException.createFromAnonymous("MpSelectColumn internal "
                + "columnType is unknown: " + iColumnType);
        }
    }

    /**
     * Dispatches on the column type to the matching is-check and turns a false result into a
     * FatalException that names the value. TYPE_PRICE goes through isMoney, and an unknown type
     * throws whatever the value is.
     */
    public static void checkValue(int iColumnType, String sValue) throws FatalException {
        switch (iColumnType) {
            case TYPE_INTEGER:
                if (! isInteger(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't an integer");
                }
                break;

            case TYPE_FLOAT:
                if (! isFloat(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a float");
                }
                break;

            case TYPE_PRICE:
                if (! isMoney(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a money");
                }
                break;

            case TYPE_TEXT:
                if (! isText(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a text");
                }
                break;
            case TYPE_UNLIMITEDTEXT:
                if (! isUnilimitedText(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a unlimited text");
                }
                break;
            case TYPE_DATE:
                if (! isDate(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a date");
                }
                break;

            case TYPE_TIME:
                if (! isTime(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a time");
                }
                break;

            case TYPE_DATETIME:
                if (! isDateTime(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a dateTime");
                }
                break;

            case TYPE_BOOLEAN:
                if (! isBoolean(sValue)) {
                    throw FatalException.createFromAnonymous("The value '" + sValue
                            + "' isn't a boolean");
                }
                break;

            default:
                throw FatalException.createFromAnonymous("MpSelectColumn columnType "
                        + "is unknown: " + iColumnType + " (with the value '" + sValue
                        + "')");
        }
    }

    /**
     * Validates a predefined value against the type it must be stored in. (TYPE_DATE,
     * PREDEFINED_CURRENTDATE) passes, while (TYPE_DATETIME, PREDEFINED_CURRENTDATE) throws; an
     * unknown predefined code also throws.
     */
    public static void checkValue(int iColumnType, int iPredefinedValue) throws FatalException {
        switch (iPredefinedValue) {
            case PREDEFINED_CURRENTDATE:
                if (iColumnType != TYPE_DATE) {
                    throw FatalException.createFromAnonymous("The value '" + iPredefinedValue
                            + "' should have the columnType '" + TYPE_DATE
                            + "' (<> '" + iColumnType + "')");
                }
                break;

            case PREDEFINED_CURRENTDATETIME:
                if (iColumnType != TYPE_DATETIME) {
                    throw FatalException.createFromAnonymous("The value '" + iPredefinedValue
                            + "' should have the columnType '" + TYPE_DATETIME
                            + "' (<> '" + iColumnType + "')");
                }
                break;

            default:
                throw FatalException.createFromAnonymous("MpSelectColumn predefinedValue "
                        + "is unknown: " + iPredefinedValue + " (with the columnType '"
                        + iColumnType + "')");
        }
    }

    // -------------------
    //  PRIVATE
    // -------------------
    private String nickname;
    private int columnType;

    /**
     * Returns false rather than throwing when the text does not parse, so callers treat a
     * non-number the same as a value over the cap. Negative values are rejected too.
     */
    private static boolean verifyInteger(String sValue, int iMaxValue) {
        try {
            int iValue = Integer.parseInt(sValue);
            return (iValue >= 0 && iValue <= iMaxValue);
        } catch (Throwable squelch) {
        }
        return false;
    }
}
