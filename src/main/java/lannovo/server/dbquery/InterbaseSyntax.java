/*
 * Adapts SqlSyntax to this dialect: values of column type 9 are bound as stream parameters and
 * every other type uses the inherited handling. System values are selected from RDB$DATABASE, and
 * the null default always throws. Date parts and date_add expressions are built as plain text.
 */
package lannovo.server.dbquery;

import java.io.StringBufferInputStream;

import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

/** ------------------------------------------------------------------------
 * Conversion pour Interbase:
 *	- les valeurs binaires (type 9) sont envoyees par un flux JDBC
 *	- les valeurs systeme sont lues dans RDB$DATABASE
 *
 * Functions:
 * available:
 *   year($1), month($1), day($1)
 *   date_add($1, interval $2 ...)
 * not available:
 *   ifnull
 */
public class InterbaseSyntax extends SqlSyntax {

	public InterbaseSyntax() throws FatalException {
	}

	/** ------------------------------------------------------------------------
	 * Binary values (column type 9) are bound as a stream parameter
	 */
    public void appendDbExpressionToSave(SqlConvertedQuery query, int iColumnType, String sInternationalValue) throws FatalException {
		if(iColumnType == MpSelectColumn.TYPE_UNLIMITEDTEXT) {
			// The placeholder is written into the SQL before its stream value is added, so the
			// text and the bound value stay paired.
			query.appendJdbcSql("?");
			// StringBufferInputStream yields the low byte of each character, so the stream gives
			// exactly length() bytes.
			query.addBinaryStream(new StringBufferInputStream(sInternationalValue), sInternationalValue.length());
		} else {
			super.appendDbExpressionToSave(query, iColumnType, sInternationalValue);
		}
    }

	/** ------------------------------------------------------------------------
	 * Interface for Melba communication protocol
	 */
	public String selectSystemValues(String sValues) throws FatalException {
		// The prefix test ignores case: "distinct a" gives "SELECT distinct a FROM RDB$DATABASE",
		// while "a" gives "SELECT DISTINCT a FROM RDB$DATABASE".
		if (sValues.regionMatches(true, 0, "DISTINCT", 0, 8)) { // Interbase
			return "SELECT " + sValues + " FROM RDB$DATABASE"; // Interbase
		} else {
			return "SELECT DISTINCT " + sValues + " FROM RDB$DATABASE"; // Interbase
		}
	}

	public String systemValueDate() throws FatalException {
		return "cast('now' as date)"; // Interbase
	}

	public String systemValueDateTime() throws FatalException {
		return "cast('now' as timestamp)"; // Interbase
	}

	public String functionIfNull(String sValue, String sDefaultValue) throws FatalException {
		throw new FatalException(this, "Function isn't available for Interbase");
	}

	/** ------------------------------------------------------------------------
	 * Interbase functions
	 */
	public String columnYear(String sDate) throws FatalException {
		return "year(" + sDate + ")"; // Interbase
	}
	public String columnMonth(String sDate) throws FatalException {
		return "month(" + sDate + ")"; // Interbase
	}
	public String columnDay(String sDate) throws FatalException {
		return "day(" + sDate + ")"; // Interbase
	}
	public String addYear(char cOperator, String sDate, String sYear) throws FatalException {
		// addYear('+', "d", "1") gives "date_add(d, interval +1 year)"; the operator is stuck
		// directly before the amount.
		return "date_add(" + sDate + ", interval " + cOperator + sYear + " year)";
	}
	public String addMonth(char cOperator, String sDate, String sMonth) throws FatalException {
		return "date_add(" + sDate + ", interval " + cOperator + sMonth + " month)";
	}
	public String addDay(char cOperator, String sDate, String sDay) throws FatalException {
		return "date_add(" + sDate + ", interval " + cOperator + sDay + " day)";
	}
}
