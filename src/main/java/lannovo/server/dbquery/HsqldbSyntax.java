/*
 * Adapts SqlSyntax to this dialect by mapping boolean values to true and false and by giving its
 * own system-value select, current-date functions, null default and date-part functions. Date
 * arithmetic is refused with FatalException, and right joins are reported as unavailable.
 */
package lannovo.server.dbquery;

import lannovo.util.FatalException;

/** ------------------------------------------------------------------------
 * Conversion to Hypersonic:
 * boolean 'Y' is replaced by true, 'N' by false
 *
 * Functions:
 *	 year($1)
 *	 month($1)
 *   DAYOFMONTH($1)
 *   ifnull($1, $2)
 * not available:
 *   date arithmetic, RIGHT JOIN
 */
public class HsqldbSyntax extends SqlSyntax {
	public HsqldbSyntax() throws FatalException {
	}

	/** ------------------------------------------------------------------------
	 * Conversion for Dbms keys
	 */
	public String encodeDbBooleanToSave(String sInternationalValue) throws FatalException {
		// The match is case-sensitive: "Y" gives "true", while "y" or "" throw.
		if (sInternationalValue.equals("Y")) {
			return "true";
		} else if (sInternationalValue.equals("N")) {
			return "false";
		} else {
			throw new FatalException(this, "The internationalValue isn't a boolean : " + sInternationalValue);
		}
	}

	/** ------------------------------------------------------------------------
	 * Interface for Melba communication protocol
	 */
	public String selectSystemValues(String sValues) throws FatalException {
		// The prefix test ignores case and fails on inputs shorter than eight characters.
		// "distinct a" gives "SELECT TOP 1 distinct a FROM INFORMATION_SCHEMA.SYSTEM_TABLES"; "a, b"
		// gives "SELECT TOP 1 DISTINCT a, b FROM INFORMATION_SCHEMA.SYSTEM_TABLES".
		if (sValues.regionMatches(true, 0, "DISTINCT", 0, 8)) { // HyperSonic
			return "SELECT TOP 1 " + sValues + " FROM INFORMATION_SCHEMA.SYSTEM_TABLES"; // HyperSonic
		} else {
			return "SELECT TOP 1 DISTINCT " + sValues + " FROM INFORMATION_SCHEMA.SYSTEM_TABLES"; // HyperSonic
		}
	}

	public String systemValueDate() throws FatalException {
		return "curdate()"; // HyperSonic
	}

	public String systemValueDateTime() throws FatalException {
		return "now()"; // HyperSonic
	}

	public String functionIfNull(String sValue, String sDefaultValue) throws FatalException {
		// For example, functionIfNull("c", "0") gives "ifnull(c, 0)".
		return "ifnull(" + sValue + ", " + sDefaultValue + ")"; // HyperSonic
	}

	/** ------------------------------------------------------------------------
	 * HyperSonic functions
	 */
	public String columnYear(String sDate) throws FatalException {
		return "year(" + sDate + ")";
	}
	public String columnMonth(String sDate) throws FatalException {
		return "month(" + sDate + ")";
	}
	public String columnDay(String sDate) throws FatalException {
		return "DAYOFMONTH(" + sDate + ")";
	}
	public String addYear(char cOperator, String sDate, String sYear) throws FatalException {
		// Any date arithmetic asked of this dialect ends with this exception.
		throw new FatalException(this, "not available");
	}
	public String addMonth(char cOperator, String sDate, String sMonth) throws FatalException {
		throw new FatalException(this, "not available");
	}
	public String addDay(char cOperator, String sDate, String sDay) throws FatalException {
		throw new FatalException(this, "not available");
	}
	public boolean isRightJoinAvailable() throws FatalException {
		// RIGHT JOIN isn't used with HyperSonic
		return false;
	}
}
