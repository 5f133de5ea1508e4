/*
 * Adapts SqlSyntax to PostgreSQL. Booleans are written as true/false literals and read back from
 * t/f or 1/0. System values are selected without a FROM clause, coalesce replaces nulls, and date
 * parts come from date_part. All other encodings and decodings are inherited from the base class.
 */
package lannovo.server.dbquery;

import lannovo.util.FatalException;

public class PostGreSQLSyntax extends SqlSyntax {
public PostGreSQLSyntax()
  throws FatalException
{
}

public String encodeDbBooleanToSave(String internationalValue)
  throws FatalException
{
  // Only uppercase "Y" and "N" are accepted; any other value throws rather than being guessed.
  if (internationalValue.equals("Y"))
    return "true";
  else if (internationalValue.equals("N"))
    return "false";
  else
    throw new FatalException(this, "The internationalValue isn't a boolean : "+internationalValue);
}

public String decodeBoolean(String dbValue)
  throws FatalException
{
  // Unlike the base class, "true" and "false" are rejected here; only "t", "1", "f" and "0" map to
  // "Y" or "N".
  if (dbValue.equals("t") || dbValue.equals("1"))
    return "Y";
  else if (dbValue.equals("f") || dbValue.equals("0"))
    return "N";
  else
    throw new FatalException(this, "The dbValue isn't a boolean : "+dbValue);
}

public String selectSystemValues(String expressions)
  throws FatalException
{
  return "SELECT " + expressions;
}

public String systemValueDate()
  throws FatalException
{
  return "current_date";
}
public String systemValueDateTime()
  throws FatalException
{
  return "now()";
}
public String functionIfNull(String expression, String valueIfNull)
  throws FatalException
{
  return "coalesce(" + expression + ", " + valueIfNull + ")";
}
public String columnYear(String dbColumn)
  throws FatalException
{
  return "date_part('year', " + dbColumn + ")";
}
public String columnMonth(String dbColumn)
  throws FatalException
{
  return "date_part('month', " + dbColumn + ")";
}
public String columnDay(String dbColumn)
  throws FatalException
{
  return "date_part('day', " + dbColumn + ")";
}
public String addYear(char sign, String date, String count)
  throws FatalException
{
  return "(" + date + " " + sign + " interval '" + count + " years')";
}

public String addMonth(char sign, String date, String count)
  throws FatalException
{
  return "(" + date + " " + sign + " interval '" + count + " months')";
}

public String addDay(char sign, String date, String count)
  throws FatalException
{
  return "(" + date + " " + sign + " interval '" + count + " days')";
}

}
