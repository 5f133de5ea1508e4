/*
 * Converts text column values between the stored form, the Java object and the displayed or
 * exported text; all three are plain Strings unless telephone mode is on. In telephone mode,
 * telDisplay and telExport re-group the stored characters from the right using separators, while
 * the lstTelSave formats are tried in order to strip ignored characters and validate typed text
 * before saving, and internalGetErrorMessage applies the same formats to report errors. An
 * optional character limit drives the base column type and both equals and hashCode. Formaters
 * built by createPredefinedFormater also carry an external command manager for popup menus and
 * launched commands.
 */
package lannovo.implclient.toserver.schema;

import java.awt.Component;
import java.awt.PopupMenu;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lannovo.client.toserver.schema.MtTextValueFormater;
import lannovo.client.util.Message;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

/**
 * Convert a Database content into a Displayable value and revert.
 * 
 * Java object is a String.
 * International String is a String.
 */
public class TextValueFormater extends ValueFormater
	implements MtTextValueFormater
{
	/**
	 * -1 means not predefined; createPredefinedFormater sets 1 or 2, and the two external command
	 * methods refuse to run while it is -1.
	 */
	private int predefinedFormaterType = -1;
	/**
	 * Set only by createPredefinedFormater from the default customization, or shared by reference
	 * through cloneWithCharNumber; null on a formater built directly.
	 */
	private AbstractExternalCommand externalCmdManager;
	
	/**
	 * Actions 1 and 2 belong to the display format, 3 and 4 to the export format, and 5 and 6 to
	 * save formats; convertTelephoneInternationalToString clears only on 2 or 4 and otherwise
	 * returns the value unchanged.
	 */
	public static final int DISPLAY_ACTIONWHENINVALID_DISPLAYWITHOUTFORMAT = 1;
	public static final int DISPLAY_ACTIONWHENINVALID_CLEAR = 2;
	public static final int EXPORT_ACTIONWHENINVALID_EXPORTWITHOUTFORMAT = 3;
	public static final int EXPORT_ACTIONWHENINVALID_CLEAR = 4;
	public static final int SAVE_ACTIONWHENINVALID_SAVEWITHOUTFORMAT = 5;
	public static final int SAVE_ACTIONWHENINVALID_ERROR = 6;

	/**
	 * Create a empty but conform TextValueFormater. Value can be modified.
	 */
	public TextValueFormater()
		throws FatalException
	{
		// Passes 9, the same column type changeCharacterNumber chooses for an unlimited length, so
		// this constructor leaves nbMaxChar at its initial -1.
		super(MpSelectColumn.TYPE_UNLIMITEDTEXT);
	}

	/**
	 * Create a empty but conform TextValueFormater. Value can be modified.
	 * @param nbMaxChar Maximum number of character (-1 for no limitation).
	 */
	public TextValueFormater(
		int nbMaxChar)
		throws FatalException
	{
		// Starts with column type 4, as changeCharacterNumber does for a limited length, and
		// switches to 9 below when the limit is -1.
		super(MpSelectColumn.TYPE_TEXT);

		this.nbMaxChar = nbMaxChar;

		if (nbMaxChar == -1)
		{
			setSelectColumnType(MpSelectColumn.TYPE_UNLIMITEDTEXT);
		}
	}

	/**
	 * Clone definitive object with a new limit of character.
	 */
	public TextValueFormater cloneWithCharNumber(
		int nbMaxChar)
		throws FatalException
	{
		// The new instance gets the column type matching the new limit; the telephone settings,
		// predefined type and command manager are then copied from this one.
		TextValueFormater dupReturn =
			new TextValueFormater(
				nbMaxChar);

		dupReturn.bModeTelephone = this.bModeTelephone;
		dupReturn.telDisplay = this.telDisplay;
		dupReturn.telExport = this.telExport;
		// ArrayList.clone is shallow: adding a save format to the copy leaves this list alone, but
		// the TextFormatTelephone entries themselves are shared. The cast holds because lstTelSave
		// only ever holds an ArrayList.
		dupReturn.lstTelSave = (List)((ArrayList)this.lstTelSave).clone();
		dupReturn.predefinedFormaterType = this.predefinedFormaterType;
		dupReturn.externalCmdManager = this.externalCmdManager;

		return dupReturn;
	}

	/**
	 * Create a predefined TextFormat (1: browser, 2: e-mail).
	 * @param nbMaxChar Maximum number of character (-1 for no limitation).
	 */
	public TextValueFormater createPredefinedFormater(
		final int predefinedType,
		final int nbMaxChar)
		throws FatalException
	{
		TextValueFormater formaterReturn;

		// Both branches end with nbMaxChar equal to the argument, since the no-argument
		// constructor keeps the field's initial -1.
		if (nbMaxChar == -1)
		{
			formaterReturn = new TextValueFormater();
		}
		else
		{
			formaterReturn = new TextValueFormater(nbMaxChar);
		}

		formaterReturn.bModeTelephone = this.bModeTelephone;
		formaterReturn.telDisplay = this.telDisplay;
		formaterReturn.telExport = this.telExport;
		formaterReturn.lstTelSave = (List)((ArrayList)this.lstTelSave).clone();
		// The command manager is not copied from this formater but looked up from the default
		// customization by type; any type other than 1 or 2 throws after the copy is built, so
		// nothing is returned.
		formaterReturn.predefinedFormaterType = predefinedType;

		if (predefinedType == PREDEFINEDTYPE_URL)
		{
			formaterReturn.externalCmdManager =
				(AbstractExternalCommand)getDefaultCustomization(MANAGER_PREDEFINED_BROWSER);
		}
		else if (predefinedType == PREDEFINEDTYPE_EMAIL)
		{
			formaterReturn.externalCmdManager =
				(AbstractExternalCommand)getDefaultCustomization(MANAGER_PREDEFINED_EMAIL);
		}
		else
		{
			throw new FatalException(
				this,
				"Unknown predefined formater type: " + predefinedType);
		}

		return formaterReturn;
	}

	/**
	 * Allows to change the character number with keeping all customisations.
	 * @param nbMaxChar Maximum number of character (-1 for no limitation).
	 */
	public void changeCharacterNumber(
		int nbMaxChar)
		throws FatalException
	{
		// Keeps the column type in step with the constructors, 9 for no limit and 4 otherwise; the
		// telephone settings and predefined type are untouched.
		if (nbMaxChar == -1)
		{
			setSelectColumnType(MpSelectColumn.TYPE_UNLIMITEDTEXT);
		}
		else
		{
			setSelectColumnType(MpSelectColumn.TYPE_TEXT);
		}
		this.nbMaxChar = nbMaxChar;
	}

	/**
	 * Enables or disables the telephone mode.
	 * @see #setTelephone_ManualDisplayFormat
	 * @see #setTelephone_ManualExportFormat
	 * @see #addTelephone_ManualSaveFormat
	 */
	public void setModeTelephone(
		boolean modeTelephone)
		throws FatalException
	{
		// Only the flag changes; with it set but no display or export format those conversions
		// still return the stored text as is, and with no save format the entered text is saved
		// unchanged.
		this.bModeTelephone = modeTelephone;
	}

	/**
	 * Set a manual format in display.
	 * @param actionWhenInvalid Determines the action when the database content is invalid and cannot
	 *   be displayed.
	 *     DISPLAY_ACTIONWHENINVALID_DISPLAYWITHOUTFORMAT: Displays the database content as is.
	 *     DISPLAY_ACTIONWHENINVALID_CLEAR: The cell is empty.
	 * @param telephoneFormat Structure that defines the telephone format: alternating separators
	 *   (String) and part lengths (Integer).
	 * @param validLetters All the characters allowed in a telephone number.
	 * @param ignoredCharacters Characters that are automatically removed.
	 */
	public void setTelephone_ManualDisplayFormat(
		int actionWhenInvalid,
		Object[] telephoneFormat,
		String validLetters,
		String[] ignoredCharacters)
		throws FatalException
	{
		// Replaces any earlier display format; the arrays are kept by reference, so later changes
		// by the caller to telephoneFormat or ignoredCharacters show through.
		telDisplay =
			new TextFormatTelephone(
				actionWhenInvalid,
				telephoneFormat,
				validLetters,
				ignoredCharacters);
	}

	/**
	 * Set a manual format in export.
	 * @param actionWhenInvalid Determines the action when the database content is invalid and cannot
	 *   be exported.
	 *     EXPORT_ACTIONWHENINVALID_EXPORTWITHOUTFORMAT: Exports the database content as is.
	 *     EXPORT_ACTIONWHENINVALID_CLEAR: The cell is empty.
	 * @param telephoneFormat Alternating separators (String) and part lengths (Integer).
	 * @param validLetters All the characters allowed in a telephone number.
	 * @param ignoredCharacters Characters that are automatically removed.
	 */
	public void setTelephone_ManualExportFormat(
		int actionWhenInvalid,
		Object[] telephoneFormat,
		String validLetters,
		String[] ignoredCharacters)
		throws FatalException
	{
		telExport =
			new TextFormatTelephone(
				actionWhenInvalid,
				telephoneFormat,
				validLetters,
				ignoredCharacters);
	}

	/**
	 * Add a manual format when the value is saved.
	 * @param actionWhenInvalid Determines the action when the entered value is invalid.
	 *     SAVE_ACTIONWHENINVALID_SAVEWITHOUTFORMAT: Saves the value as is.
	 *     SAVE_ACTIONWHENINVALID_ERROR: An error is raised.
	 * @param telephoneFormat Alternating separators (String) and part lengths (Integer).
	 * @param validLetters All the characters allowed in a telephone number.
	 * @param ignoredCharacters Characters that are automatically removed.
	 */
	public void addTelephone_ManualSaveFormat(
		int actionWhenInvalid,
		Object[] telephoneFormat,
		String validLetters,
		String[] ignoredCharacters)
		throws FatalException
	{
		// Save formats accumulate, and their order decides which one accepts a value first when
		// saving.
		lstTelSave.add(
			new TextFormatTelephone(
				actionWhenInvalid,
				telephoneFormat,
				validLetters,
				ignoredCharacters));
	}

	/**
	 * The Java object is the international string itself.
	 * @param internationalString Internal representation.
	 */
	public Object convertInternationalStringToJavaObject(
		String internationalString)
		throws FatalException
	{
		return internationalString;
	}

	/**
	 * The international string is the Java object itself, which must be a String.
	 * @param javaObject Native representation.
	 */
	public String convertJavaObjectToInternationalString(
		Object javaObject)
		throws FatalException
	{
		if (javaObject instanceof String == false)
		{
			throw new FatalException(this, "javaObject must be an String object");
		}
		return (String)javaObject;
	}

	/**
	 * Converted the International value to display value.
	 * @param internationalString Internal representation (only valid data).
	 */
	public String convertInternationalToDisplayableString(
		String internationalString)
		throws FatalException
	{
		// A null stored value always displays as an empty cell, even in telephone mode.
		if (internationalString == null)
		{
			return "";
		}

		// International format is the same thing that display's format.
		if (bModeTelephone == false || telDisplay == null)
		{
			return internationalString;
		}

		return convertTelephoneInternationalToString(telDisplay, internationalString);
	}

	/**
	 * Converts the International value to export value.
	 * @param internationalString Internal representation (only valid data).
	 */
	public String convertInternationalToExportString(
		String internationalString)
		throws FatalException
	{
		// Same rules as display, but using telExport and the export actions.
		if (internationalString == null)
		{
			return "";
		}

		// International format is the same thing that export's format.
		if (bModeTelephone == false || telExport == null)
		{
			return internationalString;
		}

		return convertTelephoneInternationalToString(telExport, internationalString);
	}

	/**
	 * Converted the displayable value to international value. Be careful, the displayableValue may
	 * be null.
	 * @param displayableString Displayed value.
	 */
	public String convertDisplayableToInternationalString(
		String displayableString)
		throws FatalException
	{
		// Empty input maps to null, so an empty cell is stored as no value rather than as an empty
		// string.
		if (displayableString == null || displayableString.equals(""))
		{
			return null;
		}

		// International format is the same thing that display's format.
		if (bModeTelephone == false)
		{
			return displayableString;
		}

		// Each save format strips its own ignored characters and checks the rest against its valid
		// letters; the first that accepts returns the stripped text. A rejecting format set to
		// SAVE_ACTIONWHENINVALID_ERROR throws at once, so later formats are not tried. For
		// example, with ignored "-" and valid letters "0123456789", "555-1234" is saved as
		// "5551234".
		for (Iterator iteTel = lstTelSave.listIterator(); iteTel.hasNext();)
		{
			TextFormatTelephone textFormatTelephone = (TextFormatTelephone)iteTel.next();
			String stringWithoutIgnored = textFormatTelephone.removeIgnoredCharacters(displayableString);
			if (textFormatTelephone.allCharacterAreValid(stringWithoutIgnored))
			{
				return stringWithoutIgnored;
			}

			if (textFormatTelephone.getActionWhenInvalid() == SAVE_ACTIONWHENINVALID_ERROR)
			{
				throw new FatalException(
					this,
					"The displayableValue is not valid for mode telephone: " + displayableString);
			}
		}

		// Reached when every format rejected the text and none demanded an error: the text is
		// saved exactly as entered, ignored characters included.
		return displayableString;
	}

	/**
	 * Returns the predefined formater type, -1 when the formater is not predefined.
	 */
	public int getPredefinedFormaterType()
		throws FatalException
	{
		return predefinedFormaterType;
	}

	/**
	 * Access the edition external command.
	 * @param component Component that must use a event listener for showing the popup.
	 */
	public PopupMenu addExternalCommandPopupMenuTo(
		Component component)
		throws FatalException
	{
		// The predefined type and externalCmdManager are always set together, so a type of -1
		// means there is no manager to call.
		if (this.predefinedFormaterType == -1)
		{
			throw new FatalException(
				this,
				"Method disabled, please check getPredefinedFormaterType() before");
		}
		return externalCmdManager.addPopupMenuTo(component);
	}

	/**
	 * @param command Identifies the command to use.
	 * @param text Specific text to use.
	 */
	public String launchExternalCommand(
		String command,
		String text)
		throws FatalException
	{
		// Same guard as addExternalCommandPopupMenuTo; the manager decides what the command and
		// text mean.
		if (this.predefinedFormaterType == -1)
		{
			throw new FatalException(
				this,
				"Method disabled, please check getPredefinedFormaterType() before");
		}
		return externalCmdManager.launchExternalCommand(command, text);
	}

	/**
	 * @param displayableValue The displayable value is a String at this level.
	 */
	protected Message internalGetErrorMessage(
		String displayableValue)
		throws FatalException
	{
		// Checks run in order and the first failure wins: not valid text, then over the limit,
		// then rejected by a telephone save format.
		if (MpSelectColumn.isText(displayableValue) == false)
		{
			return new Message((String)getDefaultCustomization("MSG_ERRSTART")+ displayableValue + (String)getDefaultCustomization("MSG_ERREND"));
		}
		// A limit of -1 disables the length check; with nbMaxChar 5, "abcdef" (6 characters) gets
		// the too-big message with 5 inserted between the middle and end fragments.
		if (nbMaxChar != -1 && displayableValue.length() > nbMaxChar)
		{
			return new Message((String)getDefaultCustomization(MSG_ERRTOOBIG_START)
				+ displayableValue
				+ (String)getDefaultCustomization(MSG_ERRTOOBIG_MIDDLE)
				+ nbMaxChar
				+ (String)getDefaultCustomization(MSG_ERRTOOBIG_END));
		}

		if (bModeTelephone)
		{
			// Save formats are tried in the same order as when saving: the first that accepts its
			// stripped copy ends the checks, and a rejecting format set to
			// SAVE_ACTIONWHENINVALID_ERROR before that produces a message.
			for (Iterator iteTel = lstTelSave.listIterator(); iteTel.hasNext();)
			{
				TextFormatTelephone textFormatTelephone = (TextFormatTelephone)iteTel.next();
				String stringWithoutIgnored = textFormatTelephone.removeIgnoredCharacters(displayableValue);
				if (textFormatTelephone.allCharacterAreValid(stringWithoutIgnored))
				{
					break;
				}
				if (textFormatTelephone.getActionWhenInvalid() == SAVE_ACTIONWHENINVALID_ERROR)
				{
					return new Message((String)getDefaultCustomization(MSG_TEL_ERRSTART)
						+ displayableValue
						+ (String)getDefaultCustomization(MSG_TEL_ERREND));
				}
			}
		}

		// An empty Message is returned when every check passes.
		return new Message();
	}

	public String toString()
	{
		return super.toString()+ " (" + this.nbMaxChar + ")";
	}

	/**
	 * Matches equals: only the base hash and the limit count, and an unlimited formater adds
	 * nothing.
	 */
	public int hashCode()
	{
		int hash = super.hashCode();
		if (nbMaxChar != -1)
		{
			hash += nbMaxChar * 3;
		}

		return hash;
	}

	public boolean equals(
		Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof TextValueFormater == false)
		{
			return false;
		}
		// Telephone settings, predefined type and command manager are not compared, so two
		// formaters differing only there are equal.
		TextValueFormater other = (TextValueFormater)obj;

		// super.equals.
		if (super.equals(other) == false)
		{
			return false;
		}

		// this.
		if (this.nbMaxChar != other.nbMaxChar)
		{
			return false;
		}

		return true;
	}

	/**
	 * Applies the telephone format, filling the parts from the end of the value.
	 */
	private static String convertTelephoneInternationalToString(
		TextFormatTelephone textFormatTelephone,
		final String valueToCheck)
		throws FatalException
	{
		// Validity is judged on the stripped value, but an invalid value without a clear action is
		// returned with its ignored characters still in place.
		String valueToConvert = textFormatTelephone.removeIgnoredCharacters(valueToCheck);
		if (textFormatTelephone.allCharacterAreValid(valueToConvert) == false)
		{
			if (textFormatTelephone.getActionWhenInvalid() ==
				TextValueFormater.DISPLAY_ACTIONWHENINVALID_CLEAR
				||
				textFormatTelephone.getActionWhenInvalid() ==
				TextValueFormater.EXPORT_ACTIONWHENINVALID_CLEAR)
			{
				return "";
			}
			return valueToCheck;
		}
		// An empty stripped value is valid, since no character can be rejected, and formats to an
		// empty string.
		int nbCharToParse = valueToConvert.length();
		if (nbCharToParse == 0)
		{
			return "";
		}

		// The format is walked from its last element with isSeparator starting true, so the last
		// element and every second one before it must be a String or null separator, the others
		// Integer lengths. Each length takes that many characters from the end of what remains,
		// and the pieces are collected back to front.
		Object[] lstTextFormat = textFormatTelephone.getTelephoneFormat();
		List lstStrReturn = new ArrayList(lstTextFormat.length);
		boolean isSeparator = true;
		for (int iIndTextFormat = lstTextFormat.length - 1; iIndTextFormat >= 0; iIndTextFormat--)
		{
			if (isSeparator)
			{
				// Separator.
				String separator = (String)lstTextFormat[iIndTextFormat];
				if (separator != null)
				{
					lstStrReturn.add(separator);
				}
			}
			else
			{
				// Once the characters run out, the remaining parts and the separators left of them
				// are skipped; separators met before that point are still added.
				if (nbCharToParse == 0)
				{
					break;
				}
				int letterFirstLetterPos =
					nbCharToParse -
					((Integer)lstTextFormat[iIndTextFormat]).intValue();
				// A part longer than what is left simply takes the rest.
				if (letterFirstLetterPos < 0)
				{
					letterFirstLetterPos = 0;
				}
				lstStrReturn.add(valueToConvert.substring(letterFirstLetterPos, nbCharToParse));
				nbCharToParse = letterFirstLetterPos;
			}

			isSeparator = !isSeparator;
		}
		// Characters left over after the whole format are kept as an unformatted prefix.
		if (nbCharToParse > 0)
		{
			lstStrReturn.add(valueToConvert.substring(0, nbCharToParse));
		}

		StringBuffer strBufResult = new StringBuffer();
		// Reversing the pieces restores left-to-right order. Example: format {"(", 3, ") ", 3,
		// "-", 4, null} on "5551234567" collects "4567", "-", "123", ") ", "555", "(" and returns
		// "(555) 123-4567"; "15551234567" returns "1(555) 123-4567".
		for (int iIndTextResult = lstStrReturn.size() - 1; iIndTextResult >= 0; --iIndTextResult)
		{
			strBufResult.append((String)lstStrReturn.get(iIndTextResult));
		}

		return strBufResult.toString();
	}

	////////////////////////////////////////////////////////////////
	// *** Telephone information ***
	//
	private boolean bModeTelephone = false;
	/**
	 * Used for display only when telephone mode is on; null means stored text is shown as is.
	 */
	private TextFormatTelephone telDisplay;
	/**
	 * Export counterpart of telDisplay.
	 */
	private TextFormatTelephone telExport;
	/**
	 * Ordered save formats; always an ArrayList, which the copying in cloneWithCharNumber and
	 * createPredefinedFormater relies on.
	 */
	private List lstTelSave = new ArrayList();

	// *** Information: Number of character ***
	//
	private int nbMaxChar = -1;

	/////////////////////////////////////////////////////
	// Messages
	//

	public static final String MSG_ERRTOOBIG_START = "MSG_ERRTOOBIG_START";
	/**
	 * Like MSG_ERRTOOBIG_START, these are getDefaultCustomization keys whose values are
	 * concatenated around the rejected value in internalGetErrorMessage.
	 */
	public static final String MSG_ERRTOOBIG_MIDDLE = "MSG_ERRTOOBIG_MIDDLE";
	public static final String MSG_ERRTOOBIG_END = "MSG_ERRTOOBIG_END";
	public static final String MSG_TEL_ERRSTART = "MSG_TEL_ERRSTART";
	public static final String MSG_TEL_ERREND = "MSG_TEL_ERREND";

	/**
	 * Customization keys for the command managers given to predefined types 1 and 2.
	 */
	public static final String MANAGER_PREDEFINED_BROWSER = "MANAGER_PREDEFINED_BROWSER";
	public static final String MANAGER_PREDEFINED_EMAIL = "MANAGER_PREDEFINED_EMAIL";

	/**
	 * Information about the telephone number format.
	 */
	private static class TextFormatTelephone
	{
		/**
		 * Filled on first use by getListIgnoredCharacter and never refreshed, so later changes to
		 * the ignoredCharacters array are not seen.
		 */
		private List getListIgnoredCharacter_lst;

		private int actionWhenInvalid;
		private Object[] telephoneFormat;
		private String validLetters;
		private String[] ignoredCharacters;

		/**
		 * Values are stored as given, without checks; validLetters and ignoredCharacters must be
		 * non-null before validation or stripping runs.
		 */
		public TextFormatTelephone(
			int actionWhenInvalid,
			Object[] telephoneFormat,
			String validLetters,
			String[] ignoredCharacters)
			throws FatalException
		{
			this.actionWhenInvalid = actionWhenInvalid;
			this.telephoneFormat = telephoneFormat;
			this.validLetters = validLetters;
			this.ignoredCharacters = ignoredCharacters;
		}

		public int getActionWhenInvalid()
			throws FatalException
		{
			return this.actionWhenInvalid;
		}

		public Object[] getTelephoneFormat()
			throws FatalException
		{
			return this.telephoneFormat;
		}

		public String getValidLetters()
			throws FatalException
		{
			return this.validLetters;
		}

		public String[] getIgnoredCharacters()
			throws FatalException
		{
			return this.ignoredCharacters;
		}

		public boolean allCharacterAreValid(
			final String value)
			throws FatalException
		{
			// An empty value has no character to reject and so counts as valid.
			for (int indChar = 0; indChar < value.length(); indChar++)
			{
				char chrToFind = value.charAt(indChar);
				if (this.validLetters.indexOf(chrToFind) == -1)
				{
					// One of the character is not valid for telephone number.
					return false;
				}
			}
			return true;
		}

		/**
		 * Removes the ignored characters from the string.
		 */
		public String removeIgnoredCharacters(
			final String sValueToRemoveCharacters) throws FatalException
		{
			StringBuffer strBufReturn = new StringBuffer();

			int nbCharToParse = sValueToRemoveCharacters.length();
			for (int indParseChar = 0; indParseChar < nbCharToParse;)
			{
				char currCharacter = sValueToRemoveCharacters.charAt(indParseChar);
				// Ignored entries are strings, so a match may span several characters; a positive
				// count skips the whole match, otherwise the current character is kept and the
				// scan moves on by one.
				int positionReturn =
					FloatValueFormater.letterCountIntoList(
						sValueToRemoveCharacters,
						indParseChar,
						getListIgnoredCharacter());
				if (positionReturn > 0)
				{
					indParseChar += positionReturn;
					// Character not allowed.
					continue;
				}
				strBufReturn.append(currCharacter);

				indParseChar++;
			}

			return strBufReturn.toString();
		}

		/////////////////////////////////////////////////////////////
		// *** Cache information ***
		//

		private List getListIgnoredCharacter()
			throws FatalException
		{
			// Built once, in the array's order.
			if (getListIgnoredCharacter_lst == null)
			{
				List lstDataToFill = new ArrayList();

				for (int indCharNotAllow = 0; indCharNotAllow < this.ignoredCharacters.length; indCharNotAllow++)
				{
					lstDataToFill.add(this.ignoredCharacters[indCharNotAllow]);
				}
				getListIgnoredCharacter_lst = lstDataToFill;
			}
			return getListIgnoredCharacter_lst;
		}
	}
}
