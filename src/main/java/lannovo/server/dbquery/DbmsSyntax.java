/*
 * Contract for one SQL dialect: it encodes table and column names, converts values between the
 * Melba international form and database text, and builds dialect-specific SQL fragments such as
 * system-value selects, null defaults and date-part expressions. Implementations return plain
 * strings for fragments but append save values into a SqlConvertedQuery, and they report which
 * join forms the dialect supports.
 */
package lannovo.server.dbquery;

import lannovo.melbapacket.MpValueToSave;
import lannovo.util.FatalException;

public interface DbmsSyntax {
	/** ------------------------------------------------------------------------
	 * Conversion for Dbms keys
	 */
	public abstract String encodeTable(String s) throws FatalException;
	public abstract String encodeColumn(String s) throws FatalException;

	/** ------------------------------------------------------------------------
	 * Interface for International Melba Protocol
	 */
	public abstract String convertDbValueToInternationalString(int iInternationalType, String sDbValue) throws FatalException;

	public abstract String encodeDbExpressionToExtract(int iInternationalType, String sValue) throws FatalException;
	/**
	 * Writing into the query instead of returning text lets an implementation bind a parameter;
	 * InterbaseSyntax writes "?" and adds a binary stream for column type 9.
	 */
	public abstract void appendDbExpressionToSave(SqlConvertedQuery query, int iInternationalType, String sInternationalValue) throws FatalException;
	public abstract void appendValueToSave(SqlConvertedQuery query, MpValueToSave mpValueToSave) throws FatalException;
	public abstract String putInUnaryFunction(String sValue, int iUnaryFunction) throws FatalException;
	public abstract String getDbPredefinedValue(int iPredefinedValue) throws FatalException;

	/** ------------------------------------------------------------------------
	 * Available selections within a sql query
	 */
	public abstract boolean isRightJoinAvailable() throws FatalException;
	public abstract boolean isLeftJoinAvailable() throws FatalException;
	public abstract boolean needToClarifyOrderOfJoin() throws FatalException;

	/** ------------------------------------------------------------------------
	 * Sql functions
	 */
	public abstract String selectSystemValues(String sValues) throws FatalException;
	public abstract String functionIfNull(String sValue, String sDefaultValue) throws FatalException;

	public abstract String systemValueDate() throws FatalException;
	public abstract String systemValueDateTime() throws FatalException;

	public abstract String columnYear(String sDate) throws FatalException;
	public abstract String columnMonth(String sDate) throws FatalException;
	public abstract String columnDay(String sDate) throws FatalException;
	/**
	 * cOperator is written before the amount, so InterbaseSyntax turns '-' and "2" into "interval
	 * -2 year"; dialects without date arithmetic throw or return fixed text.
	 */
	public abstract String addYear(char cOperator, String sDate, String sYear) throws FatalException;
	public abstract String addMonth(char cOperator, String sDate, String sMonth) throws FatalException;
	public abstract String addDay(char cOperator, String sDate, String sDay) throws FatalException;
}
