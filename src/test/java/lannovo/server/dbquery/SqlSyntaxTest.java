/*
 * Checks HsqldbSyntax in both directions: text read back from the database is validated and
 * normalized for its type code, and text to be saved is validated and written as an SQL literal
 * through a converted query.
 */
package lannovo.server.dbquery;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import lannovo.util.FatalException;

/**
 * The value rules of the SQL syntax: what the database gives back is checked and cut to the
 * international form, and what is saved is checked and quoted.
 */
public class SqlSyntaxTest
{
	private final SqlSyntax syntax = newSyntax();

	/**
	 * Wraps the checked FatalException so that the syntax can initialize a final field.
	 */
	private static SqlSyntax newSyntax()
	{
		try
		{
			return new HsqldbSyntax();
		}
		catch (FatalException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes one value into a fresh query and ends the write before reading the SQL text back, so
	 * the result is the bare literal, such as 'O''Brien'.
	 */
	private String save(int type, String value) throws FatalException
	{
		SqlConvertedQuery query = new SqlConvertedQuery();
		syntax.appendDbExpressionToSave(query, type, value);
		query.endOfWrite();
		return query.toDbmsString();
	}

	@Test
	void databaseValuesAreCutToTheInternationalForm() throws FatalException
	{
		assertNull(syntax.convertDbValueToInternationalString(6, null));
		assertEquals("08:45:00", syntax.convertDbValueToInternationalString(6, "08:45:00.250"));
		// Code 5 keeps only the date of a date-time text; code 7 pads a bare date with 00:00:00
		// and drops a trailing .0.
		assertEquals("2024-02-01", syntax.convertDbValueToInternationalString(5, "2024-02-01 00:00:00"));
		assertEquals("2024-02-01 00:00:00", syntax.convertDbValueToInternationalString(7, "2024-02-01"));
		assertEquals("2024-02-01 13:14:15", syntax.convertDbValueToInternationalString(7, "2024-02-01 13:14:15.0"));
		// Both "true" and "0" are accepted readings, mapped to Y and N.
		assertEquals("Y", syntax.convertDbValueToInternationalString(3, "true"));
		assertEquals("N", syntax.convertDbValueToInternationalString(3, "0"));
		assertThrows(FatalException.class, () -> syntax.convertDbValueToInternationalString(6, "8h45"));
		assertThrows(FatalException.class, () -> syntax.convertDbValueToInternationalString(1, "4.5"));
		assertThrows(FatalException.class, () -> syntax.convertDbValueToInternationalString(3, "maybe"));
	}

	@Test
	void savedValuesAreCheckedAndQuoted() throws FatalException
	{
		// A null value becomes the unquoted word null, while text is quoted with each apostrophe
		// doubled.
		assertEquals("null", save(6, null));
		assertEquals("'08:45:00'", save(6, "08:45:00"));
		assertEquals("'O''Brien'", save(4, "O'Brien"));
		assertEquals("true", save(3, "Y"));
		assertEquals("'2024-02-01 13:14:15'", save(7, "2024-02-01 13:14:15"));
		// Saving is stricter than reading: hour 25, a slashed date, a decimal comma and a
		// lowercase y are all refused.
		assertThrows(FatalException.class, () -> save(6, "25:00:00"));
		assertThrows(FatalException.class, () -> save(5, "01/02/2024"));
		assertThrows(FatalException.class, () -> save(8, "12,50"));
		assertThrows(FatalException.class, () -> save(3, "y"));
	}
}
