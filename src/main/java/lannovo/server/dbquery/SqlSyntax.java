/*
 * Base dialect for building SQL text. It maps portable column type codes and values to SQL
 * literals and back, and leaves system values, null replacement, date parts and date arithmetic to
 * each subclass. Saving goes through appendValueToSave, which picks null, a predefined system
 * value or a type-specific encodeDb...ToSave method, and appends the result to a writable
 * SqlConvertedQuery. Reading goes through convertDbValueToInternationalString, which dispatches to
 * the decode methods, and encodeDbExpressionToExtract wraps a column expression before it is
 * selected. Subclasses override single encode or decode methods, the dispatchers pick them up, and
 * any value the MpSelectColumn checks reject ends in a FatalException.
 */
package lannovo.server.dbquery;

import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpValueToSave;
import lannovo.util.FatalException;

public abstract class SqlSyntax implements DbmsSyntax {
public SqlSyntax()
  throws FatalException
{
}

public String encodeTable(String mpTable)
  throws FatalException
{
  // Table and column names pass through unchanged here; a subclass may rewrite them.
  return mpTable;
}

public String encodeColumn(String mpColumn)
  throws FatalException
{
  return mpColumn;
}

public String convertDbValueToInternationalString(int mpColumnType, String dbValue)
  throws FatalException
{
  // A null from the database stays null whatever the type, so no decode method ever receives null.
  if (dbValue == null) {
    return null;
  }

  String internationalValue;
  // All three dispatchers use the same nine type codes; any other code throws.
  switch(mpColumnType) {
    case MpSelectColumn.TYPE_TEXT: // text
      internationalValue = this.decodeText(dbValue);
      break;
    case MpSelectColumn.TYPE_INTEGER: // integer
      internationalValue = this.decodeInteger(dbValue);
      break;
    case MpSelectColumn.TYPE_FLOAT: // float
      internationalValue = this.decodeFloat(dbValue);
      break;
    case MpSelectColumn.TYPE_PRICE: // money
      internationalValue = this.decodeMoney(dbValue);
      break;
    case MpSelectColumn.TYPE_BOOLEAN: // boolean
      internationalValue = this.decodeBoolean(dbValue);
      break;
    case MpSelectColumn.TYPE_DATE: // date
      internationalValue = this.decodeDate(dbValue);
      break;
    case MpSelectColumn.TYPE_TIME: // time
      internationalValue = this.decodeTime(dbValue);
      break;
    case MpSelectColumn.TYPE_DATETIME: // dateTime
      internationalValue = this.decodeDateTime(dbValue);
      break;
    case MpSelectColumn.TYPE_UNLIMITEDTEXT: // unlimited text
      internationalValue = this.decodeUnlimitedText(dbValue);
      break;
    default:
      throw new FatalException(this, "MpColumnType unknown: "+mpColumnType+" for dbValue '"+dbValue+"'");
  }

  return internationalValue;
}

public String encodeDbExpressionToExtract(int mpColumnType, String dbExpression)
  throws FatalException
{
  String wrappedDbExpression;

  // The extraction wrappers return the expression unchanged by default; only a dialect that
  // overrides one changes the selected SQL.
  switch (mpColumnType){
    case MpSelectColumn.TYPE_TEXT: // text
       wrappedDbExpression = encodeDbTextToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_INTEGER: // integer
       wrappedDbExpression = encodeDbIntegerToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_FLOAT: // float
       wrappedDbExpression = encodeDbFloatToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_PRICE: // money
       wrappedDbExpression = encodeDbMoneyToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_BOOLEAN: // boolean
       wrappedDbExpression = encodeDbBooleanToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_DATE: // date
       wrappedDbExpression = encodeDbDateToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_TIME: // time
       wrappedDbExpression = encodeDbTimeToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_DATETIME: // dateTime
       wrappedDbExpression = encodeDbDateTimeToExtract(dbExpression);
       break;
    case MpSelectColumn.TYPE_UNLIMITEDTEXT: // unlimited text
       wrappedDbExpression = encodeDbUnlimitedTextToExtract(dbExpression);
       break;
    default:
      throw FatalException.createFromAnonymous("MpColumnType is unknown: "+mpColumnType+" for dbExpression="+dbExpression);
  }
  return wrappedDbExpression;
}

public void appendDbExpressionToSave(SqlConvertedQuery convertedQuery, int mpColumnType, String internationalValue)
  throws FatalException
{
  String sql;

  // A null value becomes the SQL literal null before the type is looked at, so even an unknown
  // type code does not throw for null.
  if (internationalValue == null) {
    sql = "null";
  }
  else {
    switch (mpColumnType){
      case MpSelectColumn.TYPE_TEXT: // text
         sql = encodeDbTextToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_INTEGER: // integer
         sql = encodeDbIntegerToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_FLOAT: // float
         sql = encodeDbFloatToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_PRICE: // money
         sql = encodeDbMoneyToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_BOOLEAN: // boolean
         sql = encodeDbBooleanToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_DATE: // date
         sql = encodeDbDateToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_TIME: // time
         sql = encodeDbTimeToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_DATETIME: // dateTime
         sql = encodeDbDateTimeToSave(internationalValue);
         break;
      case MpSelectColumn.TYPE_UNLIMITEDTEXT: // unlimited text
         sql = encodeDbUnlimitedTextToSave(internationalValue);
         break;
      default:
        throw FatalException.createFromAnonymous("MpColumnType is unknown: "+mpColumnType+" for internationalValue '"+internationalValue+"'");
    }
  }
  // The query must still be writable, otherwise appendJdbcSql throws.
  convertedQuery.appendJdbcSql(sql);
}

public void appendValueToSave(SqlConvertedQuery convertedQuery, MpValueToSave mpValueToSave)
  throws FatalException
{
  // Undefined is checked first, so an undefined value always writes null. Predefined values go
  // through getDbPredefinedValue and so use the dialect's current date or dateTime expression.
  if (mpValueToSave.isUndefined()) {
    convertedQuery.appendJdbcSql("null");
  }
  else if (!mpValueToSave.isPredefined()) {
    appendDbExpressionToSave(convertedQuery, mpValueToSave.getColumnType(), mpValueToSave.getValue());
  }
  else {
    convertedQuery.appendJdbcSql(getDbPredefinedValue(mpValueToSave.getPredefinedValue()));
  }
}

public abstract String selectSystemValues(String expressions)
  throws FatalException;

public abstract String systemValueDate()
  throws FatalException;
public abstract String systemValueDateTime()
  throws FatalException;
public abstract String functionIfNull(String expression, String valueIfNull)
  throws FatalException;
public abstract String columnYear(String dbColumn)
  throws FatalException;
public abstract String columnMonth(String dbColumn)
  throws FatalException;
public abstract String columnDay(String dbColumn)
  throws FatalException;
public abstract String addYear(char sign, String date, String count)
  throws FatalException;
public abstract String addMonth(char sign, String date, String count)
  throws FatalException;
public abstract String addDay(char sign, String date, String count)
  throws FatalException;

/**
 * Put an expression in a unary function
 * @param dbExpression can be a column, a calculated column or constant
 * @param mpColumnUnaryFunction function code, from 1 (COUNT) to 10 (DAY)
 * @return a String with "<function>(dbExpression)"
 */
public String putInUnaryFunction(String dbExpression, int mpColumnUnaryFunction)
  throws FatalException
{
  String result;
  switch(mpColumnUnaryFunction){
    case MpSelectColumn.FUNCTION_AGREGATE_COUNT:
      result = "COUNT("+dbExpression+")";
      break;
    case MpSelectColumn.FUNCTION_AGREGATE_SUM:
      result = "SUM("+dbExpression+")";
      break;
    case MpSelectColumn.FUNCTION_AGREGATE_AVG:
      result = "AVG("+dbExpression+")";
      break;
    case MpSelectColumn.FUNCTION_AGREGATE_MAX:
      result = "MAX("+dbExpression+")";
      break;
    case MpSelectColumn.FUNCTION_AGREGATE_MIN:
      result = "MIN("+dbExpression+")";
      break;
    case MpSelectColumn.FUNCTION_LOWER:
      result = "LOWER("+dbExpression+")";
      break;
    case MpSelectColumn.FUNCTION_UPPER:
      result = "UPPER("+dbExpression+")";
      break;
    case MpSelectColumn.FUNCTION_DATE_YEAR:
      // Codes 8 to 10 delegate to the subclass, because each dialect extracts year, month and day
      // differently. Codes 1 to 7 use the same function names for every dialect.
      result = this.columnYear(dbExpression);
      break;
    case MpSelectColumn.FUNCTION_DATE_MONTH:
      result = this.columnMonth(dbExpression);
      break;
    case MpSelectColumn.FUNCTION_DATE_DAY:
      result = this.columnDay(dbExpression);
      break;
    default:
      throw FatalException.createFromAnonymous("mpColumn UnaryFunction is unknown: "+mpColumnUnaryFunction+" for dbExpression="+dbExpression);
  }
  return result;
}

/**
 * Return the value for a given predefined value
 * @param mpPredefinedValue 1 for the current date, 2 for the current dateTime
 */
public String getDbPredefinedValue(int mpPredefinedValue)
  throws FatalException
{
  String dbPredefinedValue;
  switch(mpPredefinedValue){
    case MpSelectColumn.PREDEFINED_CURRENTDATE:
      dbPredefinedValue = this.systemValueDate();
      break;
    case MpSelectColumn.PREDEFINED_CURRENTDATETIME:
      dbPredefinedValue = this.systemValueDateTime();
      break;
    default:
      throw FatalException.createFromAnonymous("mpPredefinedValue is unknown: "+mpPredefinedValue);
  }
  return dbPredefinedValue;
}

public boolean isRightJoinAvailable()
  throws FatalException
{
  // Both join types are reported as available by default.
  return true;
}

public boolean isLeftJoinAvailable()
  throws FatalException
{
  return true;
}

public boolean needToClarifyOrderOfJoin()
  throws FatalException
{
  // Base answer is false; MySQLSyntax overrides it to true.
  return false;
}

public String encodeDbTextToSave(String internationalValue)
  throws FatalException
{
  if (!MpSelectColumn.isText(internationalValue)) {
    throw new FatalException(this, "The internationalValue isn't a Text : "+internationalValue);
  }

  // Each quote is doubled
  StringBuffer prepareValue = new StringBuffer();
  int idxQuote, idxBeginOfDocument;
  // Copies the text between quotes and writes each quote twice. Trace "it's": the first quote is
  // found at index 2, so "it" plus "'" is written and copying resumes at index 2. The quote is
  // then copied again with the rest, giving "it''s", which is returned as 'it''s'. The loop
  // condition always holds because indexOf returns less than the length, so the loop ends only at
  // the break.
  for (idxBeginOfDocument = 0, idxQuote = -1; idxQuote < internationalValue.length(); idxBeginOfDocument = idxQuote) {
    if ((idxQuote = internationalValue.indexOf("'", idxQuote + 1)) == -1) {
      prepareValue.append(internationalValue.substring(idxBeginOfDocument));
      break;
    }
    prepareValue.append(internationalValue.substring(idxBeginOfDocument, idxQuote) + "'");
  }

  return "'" + prepareValue.toString() + "'";
}
public String decodeText(String dbValue)
  throws FatalException
{
  if (!MpSelectColumn.isText(dbValue)) {
    throw new FatalException(this, "The dbValue isn't a Text : "+dbValue);
  }

  return dbValue;
}
public String encodeDbTextToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}
public String encodeDbUnlimitedTextToSave(String internationalValue)
  throws FatalException
{
  // Unlimited text shares the text rules in all three directions, so overriding a text method
  // changes both types.
  return encodeDbTextToSave(internationalValue);
}
public String decodeUnlimitedText(String dbValue)
  throws FatalException
{
  return decodeText(dbValue);
}
public String encodeDbUnlimitedTextToExtract(String dbExpression)
  throws FatalException
{
  return encodeDbTextToExtract(dbExpression);
}

public String encodeDbIntegerToSave(String internationalValue)
  throws FatalException
{
  if (!MpSelectColumn.isInteger(internationalValue)) {
    throw new FatalException(this, "The internationalValue isn't an integer : "+internationalValue);
  }

  // Integers, floats and money are written as their validated text, without quotes.
  return internationalValue;
}
public String decodeInteger(String dbValue)
  throws FatalException
{
  if (!MpSelectColumn.isInteger(dbValue)) {
    throw new FatalException(this, "The dbValue isn't an integer : "+dbValue);
  }

  return dbValue;
}
public String encodeDbIntegerToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}

public String encodeDbFloatToSave(String internationalValue)
  throws FatalException
{
  if (!MpSelectColumn.isFloat(internationalValue)) {
    throw new FatalException(this, "The internationalValue isn't a float : "+internationalValue);
  }

  return internationalValue;
}
public String decodeFloat(String dbValue)
  throws FatalException
{
  if (!MpSelectColumn.isFloat(dbValue)) {
    throw new FatalException(this, "The dbValue isn't a float : "+dbValue);
  }

  return dbValue;
}
public String encodeDbFloatToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}

public String encodeDbMoneyToSave(String internationalValue)
  throws FatalException
{
  if (!MpSelectColumn.isMoney(internationalValue)) {
    throw new FatalException(this, "The internationalValue isn't a money : "+internationalValue);
  }

  return internationalValue;
}
public String decodeMoney(String dbValue)
  throws FatalException
{
  if (!MpSelectColumn.isMoney(dbValue)) {
    throw new FatalException(this, "The dbValue isn't a money : "+dbValue);
  }

  return dbValue;
}
public String encodeDbMoneyToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}

public String encodeDbBooleanToSave(String internationalValue)
  throws FatalException
{
  // Only uppercase "Y" and "N" are accepted, and the base writes them as numeric 1 and 0.
  if (internationalValue.equals("Y"))
    return "1";
  else if (internationalValue.equals("N"))
    return "0";
  else
    throw new FatalException(this, "The internationalValue isn't a boolean : "+internationalValue);
}
public String decodeBoolean(String dbValue)
  throws FatalException
{
  // Accepts both the word and the numeric forms, so either column representation reads back as "Y"
  // or "N".
  if (dbValue.equals("true") || dbValue.equals("1"))
    return "Y";
  else if (dbValue.equals("false") || dbValue.equals("0"))
    return "N";
  else
    throw new FatalException(this, "The dbValue isn't a boolean : "+dbValue);
}
public String encodeDbBooleanToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}

public String encodeDbDateToSave(String internationalValue)
  throws FatalException
{
  if (!MpSelectColumn.isDate(internationalValue)) {
    throw new FatalException(this, "The internationalValue isn't a date : "+internationalValue);
  }

  // Validated dates and dateTimes are quoted as string literals; OracleSyntax wraps this result in
  // to_date.
  return "'"+internationalValue+"'";
}
public String decodeDate(String dbValue)
  throws FatalException
{
  // Keeps the first 10 characters, so a value of the form "YYYY-MM-DD HH:MM:SS" is read as its
  // date part "YYYY-MM-DD".
  String displayValue = dbValue.substring(0, 10);

  if (!MpSelectColumn.isDate(displayValue)) {
    throw new FatalException(this, "The dbValue isn't a date : "+displayValue);
  }

  return displayValue;
}
public String encodeDbDateToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}

public String encodeDbTimeToSave(String internationalValue)
  throws FatalException
{
  if (!MpSelectColumn.isTime(internationalValue)) {
    throw new FatalException(this, "The internationalValue isn't a time : "+internationalValue);
  }

  return "'"+internationalValue+"'";
}
public String decodeTime(String dbValue)
  throws FatalException
{
  // Keeps the first 8 characters, HH:MM:SS, dropping any fraction of a second.
  String displayValue = dbValue.length() > 8 ? dbValue.substring(0, 8) : dbValue;

  if (!MpSelectColumn.isTime(displayValue)) {
    throw new FatalException(this, "The dbValue isn't a time : "+displayValue);
  }

  return displayValue;
}
public String encodeDbTimeToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}

public String encodeDbDateTimeToSave(String internationalValue)
  throws FatalException
{
  if (!MpSelectColumn.isDateTime(internationalValue)) {
    throw new FatalException(this, "The internationalValue isn't a dateTime : "+internationalValue);
  }

  return "'"+internationalValue+"'";
}
public String decodeDateTime(String dbValue)
  throws FatalException
{
  String displayValue;
  String fullValue = dbValue;

  // A value shorter than 19 characters must start with a 10-character date, and a bare date gets
  // the midnight time, so a 10-character value grows to 19 characters. A longer value is cut to 19
  // characters, which drops anything after the seconds.
  if (fullValue.length() < 19) {
    if (fullValue.length() < 10){
      throw new FatalException(this, "The dbValue isn't a dateTime : "+dbValue+" -> displayValue = "+fullValue);
    }
    displayValue = dbValue.substring(0, 10);
    if (!MpSelectColumn.isDate(displayValue)) {
      throw new FatalException(this, "The dbValue isn't a dateTime : "+dbValue+" -> displayValue = "+displayValue);
    }
    // A date alone gets midnight as time
    fullValue = displayValue + " 00:00:00";
  }

  displayValue = fullValue.substring(0, 19);
  if (!MpSelectColumn.isDateTime(displayValue)) {
    throw new FatalException(this, "The dbValue isn't a dateTime : "+dbValue+" -> displayValue = "+displayValue);
  }

  return displayValue;
}
public String encodeDbDateTimeToExtract(String dbExpression)
  throws FatalException
{
  return dbExpression;
}

}
