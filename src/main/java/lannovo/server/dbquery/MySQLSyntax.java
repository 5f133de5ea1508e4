/*
 * Supplies the MySQL spellings of the dialect hooks that SqlSyntax leaves abstract, and inherits
 * every value encoding and decoding unchanged. The base class reaches these methods through
 * getDbPredefinedValue and putInUnaryFunction.
 */
package lannovo.server.dbquery;

import lannovo.util.FatalException;

public class MySQLSyntax extends SqlSyntax {
public MySQLSyntax()
  throws FatalException
{
}

/**
 * Overrides the base answer of false, so callers are told this dialect needs the order of joins
 * made explicit.
 */
public boolean needToClarifyOrderOfJoin()
  throws FatalException
{
  return true;
}

public String selectSystemValues(String expressions)
  throws FatalException
{
  // No FROM clause is added, so the expressions are selected on their own.
  return "SELECT " + expressions;
}

public String systemValueDate()
  throws FatalException
{
  return "curdate()";
}
public String systemValueDateTime()
  throws FatalException
{
  return "now()";
}
public String functionIfNull(String expression, String valueIfNull)
  throws FatalException
{
  return "ifnull(" + expression + ", " + valueIfNull + ")";
}
public String columnYear(String dbColumn)
  throws FatalException
{
  return "year(" + dbColumn + ")";
}
public String columnMonth(String dbColumn)
  throws FatalException
{
  return "month(" + dbColumn + ")";
}
public String columnDay(String dbColumn)
  throws FatalException
{
  return "day(" + dbColumn + ")";
}
public String addYear(char sign, String date, String count)
  throws FatalException
{
  // The sign character is joined directly to the count, so sign '-' and count "3" give
  // "date_add(d, interval -3 year)".
  return "date_add(" + date + ", interval " + sign + count + " year)";
}

public String addMonth(char sign, String date, String count)
  throws FatalException
{
  return "date_add(" + date + ", interval " + sign + count + " month)";
}

public String addDay(char sign, String date, String count)
  throws FatalException
{
  return "date_add(" + date + ", interval " + sign + count + " day)";
}

}
