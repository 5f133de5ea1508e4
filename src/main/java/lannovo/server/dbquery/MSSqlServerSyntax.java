/*
 * Adapts SqlSyntax to this dialect for date handling: dates are extracted as text with convert()
 * and read back after their dots become dashes. It also gives getdate() as the current value,
 * isnull as the null default and year/month/day as date parts. Date arithmetic throws
 * FatalException.
 */
package lannovo.server.dbquery;

import lannovo.util.FatalException;

/** ------------------------------------------------------------------------
 * Conversion with Sql ANSI:
 *	- ne converti que les dates
 *
 * Functions:
 * available:
 *   getdate()
 *   isnull($1, $2)
 *   year(), month(), day()
 * not available:
 *   date arithmetic
 */
public class MSSqlServerSyntax extends SqlSyntax {
	public MSSqlServerSyntax() throws FatalException {
	}

	/** ------------------------------------------------------------------------
	 * Conversion for Date and DateTime
	 * - dates are extracted with style 102 (yyyy.mm.dd), dots become dashes
	 */
	public String decodeDate(String sDbValue) throws FatalException {
		// The dots are replaced before the inherited decoding sees the text, so "yyyy.mm.dd"
		// reaches it as "yyyy-mm-dd".
		return super.decodeDate(sDbValue.replace('.', '-')); // MsSqlServer
	}

	public String encodeDbDateToExtract(String sValue) throws FatalException {
		return "convert(char(10), " + sValue + ", 102)"; // MsSqlServer
	}

	public String decodeDateTime(String sDbValue) throws FatalException {
		// replace changes every dot in the whole text, not only the ones in the date part.
		return super.decodeDateTime(sDbValue.replace('.', '-')); // MsSqlServer
	}

	public String encodeDbDateTimeToExtract(String sValue) throws FatalException {
		// The date part and an 8-character time part are joined by a space with this dialect's "+"
		// string concatenation.
		return "convert(char(10), " + sValue + ", 102) + ' ' + convert(char(8), " + sValue + ", 114)"; // MsSqlServer
	}

	/** ------------------------------------------------------------------------
	 * Interface for Melba communication protocol
	 */
	public String selectSystemValues(String sValues) throws FatalException {
		return "SELECT " + sValues; // MS-SqlServer
	}

	public String systemValueDate() throws FatalException {
		// getdate() carries the time of day; the date value is that day at midnight.
		return "dateadd(dd, datediff(dd, 0, getdate()), 0)"; // MS-SqlServer
	}

	public String systemValueDateTime() throws FatalException {
		return "getdate()"; // MS-SqlServer
	}

	public String functionIfNull(String sValue, String sDefaultValue) throws FatalException {
		// For example, functionIfNull("c", "0") gives "isnull(c, 0)".
		return "isnull(" +  sValue + ", " + sDefaultValue + ")"; // MS-SqlServer
	}

	/** ------------------------------------------------------------------------
	 * MS-SqlServer functions
	 */
	public String columnYear(String sDate) throws FatalException {
		return "year(" + sDate + ")"; // MS-SqlServer
	}
	public String columnMonth(String sDate) throws FatalException {
		return "month(" + sDate + ")"; // MS-SqlServer
	}
	public String columnDay(String sDate) throws FatalException {
		return "day(" + sDate + ")"; // MS-SqlServer
	}

	public String addYear(char cOperator, String sDate, String sYear) throws FatalException {
		throw new FatalException(this, "not available");
	}

	public String addMonth(char cOperator, String sDate, String sMonth) throws FatalException {
		throw new FatalException(this, "not available");
	}

	public String addDay(char cOperator, String sDate, String sDay) throws FatalException {
		throw new FatalException(this, "not available");
	}
}
