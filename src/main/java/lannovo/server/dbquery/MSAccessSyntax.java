/*
 * Adapts SqlSyntax to this dialect: the inherited date encoding is wrapped in cdate(), and callers
 * are told that join order must be clarified. System values are selected without a FROM clause,
 * the null default is built with iif, and date parts are read with DatePart.
 */
package lannovo.server.dbquery;

import lannovo.util.FatalException;

/** ------------------------------------------------------------------------
 * Conversion for MS-Access:
 *	- dates are saved through cdate()
 *	- the order of joins has to be clarified
 *
 * Functions:
 * available:
 *   iif(isnull($1), $2, $1)
 *   date(), now()
 *   DatePart('yyyy'|'mm'|'dd', $1)
 * not available:
 *   date arithmetic
 */
public class MSAccessSyntax extends SqlSyntax {
	public MSAccessSyntax() throws FatalException {
	}

	public boolean needToClarifyOrderOfJoin() throws FatalException {
		return true;
	}

	/** ------------------------------------------------------------------------
	 * Conversion for Date and DateTime
	 */
	public String encodeDbDateToSave(String sInternationalValue) throws FatalException {
		// The inherited encoding is kept and only wrapped, so if it gives X the result is
		// "cdate(X)".
		return "cdate("+ super.encodeDbDateToSave(sInternationalValue) + ")";
	}

	/** ------------------------------------------------------------------------
	 * Interface for Melba communication protocol
	 */
	public String selectSystemValues(String sValues) throws FatalException {
		// Unlike the other dialects, no DISTINCT is added, so the input goes through unchanged
		// after "SELECT ".
		return "SELECT " + sValues; // MS-Access
	}

	public String systemValueDate() throws FatalException {
		return "date()"; // MS-Access
	}

	public String systemValueDateTime() throws FatalException {
		return "now()"; // MS-Access
	}

	public String functionIfNull(String sValue, String sDefaultValue) throws FatalException {
		// The value text is written twice: functionIfNull("a", "b") gives "iif(isnull(a), b, a)".
		return "iif(isnull(" + sValue + "), " + sDefaultValue + ", " + sValue+ ")"; // MS-Access
	}

	/** ------------------------------------------------------------------------
	 * MS-Access functions
	 */
	public String columnYear(String sDate) throws FatalException {
		return "DatePart('yyyy', " + sDate + ")";
	}
	public String columnMonth(String sDate) throws FatalException {
		return "DatePart('mm', " + sDate + ")";
	}
	public String columnDay(String sDate) throws FatalException {
		return "DatePart('dd', " + sDate + ")";
	}
	public String addYear(char cOperator, String sDate, String sYear) throws FatalException {
		return "*";
	}
	public String addMonth(char cOperator, String sDate, String sMonth) throws FatalException {
		return "*";
	}
	public String addDay(char cOperator, String sDate, String sDay) throws FatalException {
		return "*";
	}
}
