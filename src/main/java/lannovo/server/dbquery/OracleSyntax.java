/*
 * Adapts SqlSyntax to Oracle. Dates and dateTimes are wrapped in to_date and to_char with fixed
 * formats, and date parts also come from to_char. Numbers read back from the database are
 * normalised before the base checks run. A select needs a FROM target here, so the constructor
 * stores a table name, passed through encodeTable, and every system-value select reads from it.
 * The date arithmetic hooks always throw.
 */
package lannovo.server.dbquery;

import lannovo.util.FatalException;

public class OracleSyntax extends SqlSyntax {
/**
 * Encoded once in the constructor and reused as the FROM target by selectSystemValues.
 */
private String anySchemaTable;

public OracleSyntax(String anySchemaTable)
  throws FatalException
{
  this.anySchemaTable = encodeTable(anySchemaTable);
}

public String decodeInteger(String dbValue)
  throws FatalException
{
  // Looks for '.' first and tries ',' only when no dot is present, so either decimal separator is
  // accepted. Example: "42.000" becomes "42" and passes the base check, "42." becomes "42", and
  // "42.5" throws.
  int idxPoint = dbValue.indexOf('.');
  if (idxPoint == -1)
    idxPoint = dbValue.indexOf(',');
  if (idxPoint != -1) {
    // Only zeros are allowed after the decimal separator
    for (int iCounter = idxPoint + 1; iCounter < dbValue.length() ; iCounter++) {
      if (dbValue.charAt(iCounter) != '0')
        throw new FatalException(this, "The dbValue isn't an integer : " + dbValue);
    }
    dbValue = dbValue.substring(0, idxPoint); // remove .0000
  }

  return super.decodeInteger(dbValue);
}

public String decodeFloat(String dbValue)
  throws FatalException
{
  // Turns a comma decimal separator into a dot before the base float check, so "3,14" becomes
  // "3.14".
  dbValue = dbValue.replace(',', '.');

  return super.decodeFloat(dbValue);
}

public String encodeDbDateToSave(String internationalValue)
  throws FatalException
{
  // The base check and quoting run first, and the quoted text is then parsed with the stated
  // format.
  return "to_date(" + super.encodeDbDateToSave(internationalValue) + ", 'YYYY-MM-DD')";
}
public String encodeDbDateToExtract(String dbExpression)
  throws FatalException
{
  return "to_char(" + dbExpression + ", 'YYYY-MM-DD')";
}
public String encodeDbDateTimeToSave(String internationalValue)
  throws FatalException
{
  return "to_date(" + super.encodeDbDateTimeToSave(internationalValue) + ", 'YYYY-MM-DD HH24:MI:SS')";
}
public String encodeDbDateTimeToExtract(String dbExpression)
  throws FatalException
{
  return "to_char(" + dbExpression + ", 'YYYY-MM-DD HH24:MI:SS')";
}

public String selectSystemValues(String expressions)
  throws FatalException
{
  // The prefix test ignores case. Without a leading DISTINCT one is added, so rows of
  // anySchemaTable that yield the same values collapse into one.
  if (expressions.regionMatches(true, 0, "DISTINCT", 0, 8)) {
    // For SQL rule, DISTINCT must be at begining
    return "SELECT " + expressions + " FROM " + anySchemaTable;
  }
  else
    return "SELECT DISTINCT " + expressions + " FROM " + anySchemaTable;
}

public String systemValueDate()
  throws FatalException
{
  return "trunc(sysdate)";
}
public String systemValueDateTime()
  throws FatalException
{
  return "sysdate";
}
public String functionIfNull(String expression, String valueIfNull)
  throws FatalException
{
  return "CASE WHEN " + expression + " is null THEN " + valueIfNull + " ELSE " + expression + " END";
}
public String columnYear(String dbColumn)
  throws FatalException
{
  return "to_char(" + dbColumn + ", 'YYYY')";
}
public String columnMonth(String dbColumn)
  throws FatalException
{
  return "to_char(" + dbColumn + ", 'MM')";
}
public String columnDay(String dbColumn)
  throws FatalException
{
  return "to_char(" + dbColumn + ", 'DD')";
}

public String addYear(char sign, String date, String count)
  throws FatalException
{
   // Date arithmetic is not offered for this dialect; every call to addYear, addMonth or addDay
   // ends in a FatalException.
   throw new FatalException(this, "not available");
}

public String addMonth(char sign, String date, String count)
  throws FatalException
{
   throw new FatalException(this, "not available");
}

public String addDay(char sign, String date, String count)
  throws FatalException
{
   throw new FatalException(this, "not available");
}

}
