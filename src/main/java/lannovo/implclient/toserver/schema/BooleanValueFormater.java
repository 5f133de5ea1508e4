/*
 * Converts a boolean field between its stored form "Y" or "N", a Boolean object, and configurable
 * display and export labels. Saving is the reverse: any word registered with addValueToSave is
 * matched regardless of case and stored as "Y" or "N". Null or empty stored values read as No
 * everywhere, while an empty entry converts to null. internalGetErrorMessage flags exactly the
 * non-empty entries that convertDisplayableToInternationalString would reject.
 */
package lannovo.implclient.toserver.schema;

import java.util.HashSet;
import java.util.Set;

import lannovo.client.util.Message;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

/**
 * Formater for the boolean field
 */
public class BooleanValueFormater extends ValueFormater {

	/**
	 * Create the formater for boolean values.
	 */
	public BooleanValueFormater() throws FatalException {
		super(MpSelectColumn.TYPE_BOOLEAN);
	}

	/**
	 * Set the value to display : for Yes and No 
	 */
	public void setValueToDisplay(String valueToDisplayYes, String valueToDisplayNo) throws FatalException {
		// The display conversions return these labels as given, so they stay null until this is
		// called.
		this.displayYes = valueToDisplayYes;
		this.displayNo = valueToDisplayNo;
	}

	/**
	 * Set the value to export : for Yes and No 
	 */
	public void setValueToExport(String valueToExportYes, String valueToExportNo) throws FatalException {
		this.exportYes = valueToExportYes;
		this.exportNo = valueToExportNo;
	}

	/**
	 * Add a list of values to save : for Yes and No <br>
	 * Note : this methode can be call several times, that is to say, different
	 *   values could be send as save values. 
	 */
	public void addValueToSave(String valueToSaveYes, String valueToSaveNo) throws FatalException {
		// Both words are stored lower-cased, so later lookups ignore case; repeated calls add
		// synonyms rather than replacing earlier ones.
		this.saveYesSet.add(valueToSaveYes.toLowerCase());
		this.saveNoSet.add(valueToSaveNo.toLowerCase());
	}

	/**
	 * Convert the local stored value to a java <i>Object</i>.
	 * @return the java object, or <i>null</i> if cannot convert.
	 */
	public Object convertInternationalStringToJavaObject(String internationalValue) throws FatalException {
		// A missing value counts as false, while any value other than "Y" or "N" gives null
		// instead of an exception.
		if (internationalValue == null || internationalValue.length() == 0) {
			return new Boolean(false);
		}
		if (internationalValue.equals("Y")) {
			return new Boolean(true);
		}
		if (internationalValue.equals("N")) {
			return new Boolean(false);
		}
		// Cannot convert
		return null;
	}

	/**
	 * Convert java <i>Object</i> to the local stored value.
	 */
	public String convertJavaObjectToInternationalString(Object javaObject) throws FatalException {
		if (! (javaObject instanceof Boolean)) {
			throw new FatalException(this, "javaObject must be a Boolean object");
		}
		if (((Boolean) javaObject).booleanValue() == true) {
			return "Y";
		}
		return "N";
	}

	/**
	 * Convert the internationalValue value to a value to display.
	 */
	public String convertInternationalToDisplayableString(String internationalValue) throws FatalException {
		// A missing stored value shows as No; an unrecognized one is a fatal error.
		if (internationalValue == null || internationalValue.equals("")) {
			return this.displayNo;
		}
		if (internationalValue.equals("Y")) {
			return this.displayYes;
		}
		if (internationalValue.equals("N")) {
			return this.displayNo;
		}
		throw new FatalException(this, "internationalValue unknown: " + internationalValue);
	}

	/**
	 * Convert the internationalValue value to a value to export.
	 */
	public String convertInternationalToExportString(String internationalValue) throws FatalException {
		// Same mapping as the display conversion, but it returns the export labels.
		if (internationalValue == null || internationalValue.equals("")) {
			return this.exportNo;
		}
		if (internationalValue.equals("Y")) {
			return this.exportYes;
		}
		if (internationalValue.equals("N")) {
			return this.exportNo;
		}
		throw new FatalException(this, "internationalValue unknown: " + internationalValue);
	}

	/**
	 * Convert the value to save to the value stored locally
	 */
	public String convertDisplayableToInternationalString(String displayableValue) throws FatalException {
		// An empty entry gives null, not "N", so a blank field stays unset.
		if (displayableValue == null || displayableValue.equals("")) {
			return null;
		}
		String compareStr = displayableValue.toLowerCase();
		// The yes set is checked first, so a word registered as both yes and no saves as "Y".
		if (this.saveYesSet.contains(compareStr)) {
			return "Y";
		}
		if (this.saveNoSet.contains(compareStr)) {
			return "N";
		}
		// Unknown words are fatal here; callers can check first with internalGetErrorMessage to
		// get a message instead.
		throw new FatalException(this, "displayableValue unknown: " + compareStr);
	}

	/**
	 * internal version of 'getErrorMessage'
	 */
	protected Message internalGetErrorMessage(String displayableValue) throws FatalException {
		if (displayableValue.length() == 0) {
			return new Message();
		}
		String compareStr = displayableValue.toLowerCase();
		// Uses the same lower-cased lookup as the save conversion; the message shows the
		// lower-cased entry, so "MAYBE" is reported as "maybe".
		if (! this.saveYesSet.contains(compareStr) &&
				! this.saveNoSet.contains(compareStr)) {
			return new Message((String) getDefaultCustomization("MSG_ERRSTART") + compareStr + (String) getDefaultCustomization("MSG_ERREND"));
		}
		return new Message();
	}

	/**
	 * Values to display
	 */
	private String displayYes;
	private String displayNo;

	/**
	 * Values to export
	 */
	private String exportYes;
	private String exportNo;

	/**
	 * Set of values for Yes and No
	 */
	private Set saveYesSet = new HashSet();
	/**
	 * Both sets hold lower-cased strings only, added by addValueToSave.
	 */
	private Set saveNoSet = new HashSet();
}
