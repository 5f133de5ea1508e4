/*
 * Formats time values whose stored form is the 8-character text HH:MM:SS. Display and export each
 * use one fixed layout of up to three parts and four optional separators, where part 4 is hours, 5
 * minutes, 6 seconds and 7 an empty slot; appendInternationalTimePart copies the two matching
 * characters from the stored text. Entered text goes the other way through the ManualElementParser
 * list built by addManualSaveFormat, tried in the order added, and the first match is rebuilt as
 * HH:MM:SS. The protected methods give the base class the stored length, the validity test and
 * these conversions.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

/**
 * Formater for time values.
 */
public class TimeValueFormater extends AbstractDateTimeValueFormater
{
	public TimeValueFormater()
		throws FatalException
	{
		// Passes 6 to the base class; display, export and save formats all start unset.
		super(MpSelectColumn.TYPE_TIME);
	}

	/**
	 * If a separator is not used, it must be null.
	 * Parts: 4 hours, 5 minutes, 6 seconds, 7 not used.
	 */
	public void setManualDisplayFormat(
		String displaySepar1,
		int displayPart1,
		String displaySepar2,
		int displayPart2,
		String displaySepar3,
		int displayPart3,
		String displaySepar4)
		throws FatalException
	{
		///////////////////////////////////////////////////////
		// Display format.
		//
		this.displaySepar1 = displaySepar1;
		// Parts stay 0 until this is called, and appendInternationalTimePart rejects 0, so
		// converting for display before this call throws.
		this.displayPart1 = displayPart1;
		this.displaySepar2 = displaySepar2;
		this.displayPart2 = displayPart2;
		this.displaySepar3 = displaySepar3;
		this.displayPart3 = displayPart3;
		this.displaySepar4 = displaySepar4;
	}

	/**
	 * If a separator is not used, it must be null.
	 * Parts: 4 hours, 5 minutes, 6 seconds, 7 not used.
	 */
	public void setManualExportFormat(
		String exportSepar1,
		int exportPart1,
		String exportSepar2,
		int exportPart2,
		String exportSepar3,
		int exportPart3,
		String exportSepar4)
		throws FatalException
	{
		///////////////////////////////////////////////////////
		// Export format.
		//
		this.exportSepar1 = exportSepar1;
		// Works like the display setter with its own fields; parts 4, 5, 6 with separators null,
		// ".", ".", null turn "14:05:30" into "14.05.30".
		this.exportPart1 = exportPart1;
		this.exportSepar2 = exportSepar2;
		this.exportPart2 = exportPart2;
		this.exportSepar3 = exportSepar3;
		this.exportPart3 = exportPart3;
		this.exportSepar4 = exportSepar4;
	}

	/**
	 * If a separator is not used, it must be null.
	 * If a part is not used, it must be 7.
	 */
	public void addManualSaveFormat(
		String saveSepar1,
		int savePart1,
		String saveSepar2,
		int savePart2,
		String saveSepar3,
		int savePart3,
		String saveSepar4)
		throws FatalException
	{
		// One parser per call, holding separators and parts in the order given; null separators
		// and part 7 are left out, so nothing is expected for them in the entered text.
		ManualElementParser manualElementParser = new ManualElementParser();

		if (saveSepar1 != null)
		{
			manualElementParser.addSeparator(saveSepar1);
		}
		if (savePart1 != PART_NOTHING)
		{
			addPartIntoManualElementParser(manualElementParser, savePart1);
		}
		if (saveSepar2 != null)
		{
			manualElementParser.addSeparator(saveSepar2);
		}
		if (savePart2 != PART_NOTHING)
		{
			addPartIntoManualElementParser(manualElementParser, savePart2);
		}
		if (saveSepar3 != null)
		{
			manualElementParser.addSeparator(saveSepar3);
		}
		if (savePart3 != PART_NOTHING)
		{
			addPartIntoManualElementParser(manualElementParser, savePart3);
		}
		if (saveSepar4 != null)
		{
			manualElementParser.addSeparator(saveSepar4);
		}

		// Appended last, so earlier save formats are tried first.
		lstTManualElementParser.add(manualElementParser);
	}

	////////////////////////////////////////////////////////////////
	// ******* Information used by AbstractDateTimeValueFormater *******
	//

	/**
	 * The international format for a time is: HH:MM:SS
	 */
	protected int getInternationalValueLength()
		throws FatalException
	{
		return 8;
	}

	protected boolean isInternationalValue(
		String internationalString)
		throws FatalException
	{
		return MpSelectColumn.isTime(internationalString);
	}

	protected ManualElementParser.ResultOfParsing convertManualDisplayableToInternationalString(
		String displayableValue)
		throws FatalException
	{
		// Parsers are tried in the order added; endOfParsing runs only on the parser that matched,
		// after its parts have been read into the result. If none match, including when no save
		// format was added, the conversion throws.
		for (Iterator iteElemEntered = lstTManualElementParser.listIterator();
			iteElemEntered.hasNext();)
		{
			ManualElementParser manualElementParser =
				(ManualElementParser)iteElemEntered.next();
			if (manualElementParser.parse(displayableValue))
			{
				// It's a good manual format
				ManualElementParser.ResultOfParsing resultOfParsing =
					manualElementParser.createResultOfParsing(
						// HH:MM:SS, seconds default to 00.
						manualElementParser.getContentPart(PART_HOUR) +
						':' +
						manualElementParser.getContentPart(PART_MINUTE) +
						':' +
						manualElementParser.getContentPart(PART_SECOND, "00"));
				manualElementParser.endOfParsing();
				return resultOfParsing;
			}
		}

		throw FatalException.createFromAnonymous(
			"Cannot convert the time value to international string: " + displayableValue);
	}

	protected String convertManualInternationalToDisplayableString(
		String internationalString)
		throws FatalException
	{
		// Display and export share one builder and differ only in the fields passed.
		return convertManualInternationalToString(
			internationalString,
			displaySepar1,
			displayPart1,
			displaySepar2,
			displayPart2,
			displaySepar3,
			displayPart3,
			displaySepar4);
	}

	protected String convertManualInternationalToExportString(
		String internationalString)
		throws FatalException
	{
		return convertManualInternationalToString(
			internationalString,
			exportSepar1,
			exportPart1,
			exportSepar2,
			exportPart2,
			exportSepar3,
			exportPart3,
			exportSepar4);
	}

	private static String convertManualInternationalToString(
		String internationalString,
		String refFormatSepar1,
		int refFormatPart1,
		String refFormatSepar2,
		int refFormatPart2,
		String refFormatSepar3,
		int refFormatPart3,
		String refFormatSepar4)
		throws FatalException
	{
		// A null or empty stored value gives an empty string before any character is read; any
		// other value must be long enough for the positions its parts read, up to 8 characters
		// when seconds are used.
		if (internationalString == null || internationalString.length() == 0)
		{
			return "";
		}

		// Separators and parts are appended strictly in slot order, so null, 4, ":", 5, null, 7,
		// null on "14:05:30" gives "14:05".
		StringBuffer strBufContentToReturn = new StringBuffer(8);
		if (refFormatSepar1 != null)
		{
			strBufContentToReturn.append(refFormatSepar1);
		}
		appendInternationalTimePart(
			strBufContentToReturn,
			internationalString,
			refFormatPart1);
		if (refFormatSepar2 != null)
		{
			strBufContentToReturn.append(refFormatSepar2);
		}
		appendInternationalTimePart(
			strBufContentToReturn,
			internationalString,
			refFormatPart2);
		if (refFormatSepar3 != null)
		{
			strBufContentToReturn.append(refFormatSepar3);
		}
		appendInternationalTimePart(
			strBufContentToReturn,
			internationalString,
			refFormatPart3);
		if (refFormatSepar4 != null)
		{
			strBufContentToReturn.append(refFormatSepar4);
		}

		return strBufContentToReturn.toString();
	}

	private static void appendInternationalTimePart(
		StringBuffer strBufContentToFill,
		String internationalString,
		int refPart)
		throws FatalException
	{
		// Positions 0-1, 3-4 and 6-7 are the hours, minutes and seconds of HH:MM:SS; the colons at
		// 2 and 5 are never copied.
		switch (refPart)
		{
			case PART_HOUR :
				// Hours.
				strBufContentToFill.append(internationalString.charAt(0));
				strBufContentToFill.append(internationalString.charAt(1));
				break;
			case PART_MINUTE :
				// Minutes.
				strBufContentToFill.append(internationalString.charAt(3));
				strBufContentToFill.append(internationalString.charAt(3 + 1));
				break;
			case PART_SECOND :
				// Seconds.
				strBufContentToFill.append(internationalString.charAt(6));
				strBufContentToFill.append(internationalString.charAt(6 + 1));
				break;
			case PART_NOTHING :
				// Ignored part.
				break;

			// Any code outside 4 to 7, including the 0 of an unset format, throws.
			default :
				throw FatalException.createFromAnonymous(
					"Part is unknown: " + refPart);
		}
	}

	////////////////////////////////////////////////////////////////
	// *** Attributes ***
	//
	private List lstTManualElementParser = new ArrayList();

	/**
	 * Part codes 4 to 7; 0 until the matching setManual method runs.
	 */
	private int displayPart1;
	private int displayPart2;
	private int displayPart3;
	private int exportPart1;
	private int exportPart2;
	private int exportPart3;

	/**
	 * Null means the slot adds no separator.
	 */
	private String displaySepar1;
	private String displaySepar2;
	private String displaySepar3;
	private String displaySepar4;
	private String exportSepar1;
	private String exportSepar2;
	private String exportSepar3;
	private String exportSepar4;
}
