/*
 * Base for date and time formaters whose stored international value is a string of one fixed
 * length. The final conversion methods reject null, empty or wrong-length input first and then
 * hand the real work to the subclass's abstract methods. Parsing of displayable text goes through
 * a ManualElementParser built from the PART_ constants by addPartIntoManualElementParser. Error
 * messages come from trying the displayable-to-international conversion and checking the result
 * with isInternationalValue.
 */
package lannovo.implclient.toserver.schema;

import java.util.Date;

import lannovo.client.util.Message;
import lannovo.util.FatalException;

public abstract class AbstractDateTimeValueFormater extends ValueFormater {

	/**
	 * Different type of format
	 */
	public static final int PART_YEAR = 1;
	public static final int PART_MONTH = 2;
	public static final int PART_DAY = 3;
	public static final int PART_HOUR = 4;
	public static final int PART_MINUTE = 5;
	public static final int PART_SECOND = 6;
	/**
	 * Marks a slot that adds nothing to the parser, so a format can leave a position empty.
	 */
	public static final int PART_NOTHING = 7;

	protected AbstractDateTimeValueFormater(int kindOfValue) throws FatalException {
		super(kindOfValue);
	}

	public final Object convertInternationalStringToJavaObject(String internationalValue) throws FatalException {
		throw new FatalException(this, "not implemented");
	}

	public final String convertJavaObjectToInternationalString(Object javaObject) throws FatalException {
		if (! (javaObject instanceof Date)) {
			throw new FatalException(this, "javaObject must be a Date object");
		}
		throw new FatalException(this, "not implemented");
	}

	public final String convertInternationalToDisplayableString(String internationalValue) throws FatalException {
		// A missing value or one of the wrong length shows as an empty string instead of failing;
		// for a required length of 8, a 4-character value gives "".
		if (internationalValue == null || (internationalValue.length() != getInternationalValueLength())) {
			return "";
		}
		return convertManualInternationalToDisplayableString(internationalValue);
	}

	/**
	 * Same length guard as the displayable conversion, so bad stored values export as an empty
	 * string.
	 */
	public final String convertInternationalToExportString(String internationalValue) throws FatalException {
		if (internationalValue == null || (internationalValue.length() != getInternationalValueLength())) {
			return "";
		}
		return convertManualInternationalToExportString(internationalValue);
	}

	public final String convertDisplayableToInternationalString(String displayableValue) throws FatalException {
		// Empty input stands for "no value" and converts to an empty international string without
		// parsing.
		if (displayableValue == null || displayableValue.length() == 0) {
			return "";
		}

		// The conversion
		ManualElementParser.ResultOfParsing resultOfParsing = convertManualDisplayableToInternationalString(displayableValue);
		// The parser must consume the whole input; any trailing characters the format does not
		// cover make the value invalid.
		if (resultOfParsing.getEndOfParsingIndex() != displayableValue.length()) {
			throw new FatalException(this, "Cannot convert the value '" + displayableValue + "' to international string");
		}
		return resultOfParsing.getResult();
	}

	/**
	 * Exact length every valid international value must have; used by the guards above.
	 */
	abstract protected int getInternationalValueLength() throws FatalException;

	/**
	 * Say if the given value is in international format.
	 */
	abstract protected boolean isInternationalValue(String internationalValue) throws FatalException;

	/**
	 * Convert the given displayable value to international format.
	 */
	abstract protected ManualElementParser.ResultOfParsing convertManualDisplayableToInternationalString(String displayableValue) throws FatalException;

	/**
	 * Convert the given international value to displayable format.
	 */
	abstract protected String convertManualInternationalToDisplayableString(String internationalValue) throws FatalException;

	/**
	 * Convert the given international value to import/export format.
	 */
	abstract protected String convertManualInternationalToExportString(String internationalValue) throws FatalException;

	/**
	 * The year part is registered with 4 and 4 and every other part with 2 and 1.
	 */
	final protected static void addPartIntoManualElementParser(ManualElementParser manualElementParser, int partType) throws FatalException {
		if (partType == PART_NOTHING) {
			return;
		}
		if (partType == PART_YEAR) {
			manualElementParser.addPart(partType, 4, 4);
		} else {
			manualElementParser.addPart(partType, 2, 1);
		}
	}

	/**
	 * internal version of 'getErrorMessage'
	 */
	final protected Message internalGetErrorMessage(String displayableValue) throws FatalException {
		// An empty field is accepted and gets an empty message.
		if (displayableValue.length() == 0) {
			return new Message();
		}
		String internationalDate;
		try {
			internationalDate = convertDisplayableToInternationalString(displayableValue);
		} catch (Throwable t) {
			// Any failure during conversion, including text the parser did not fully consume,
			// becomes the customized error message around the original input.
			return new Message((String) getDefaultCustomization("MSG_ERRSTART") + displayableValue + (String) getDefaultCustomization("MSG_ERREND"));
		}
		// A conversion that succeeds can still be refused if the subclass does not accept the
		// result as an international value.
		if (internationalDate.equals("") || (! isInternationalValue(internationalDate))) {
			return new Message((String) getDefaultCustomization("MSG_ERRSTART") + displayableValue + (String) getDefaultCustomization("MSG_ERREND"));
		}
		return new Message();
	}
}
