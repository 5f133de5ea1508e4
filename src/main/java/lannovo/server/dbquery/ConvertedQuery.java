/*
 * Contract for a query in a DBMS's own form: plain SQL text when convertableToDbmsString allows
 * it, otherwise a PreparedStatement built on a given connection, plus a log text.
 */
package lannovo.server.dbquery;

import java.sql.Connection;
import java.sql.PreparedStatement;

import lannovo.util.FatalException;

public interface ConvertedQuery {
	public abstract boolean convertableToDbmsString() throws FatalException;
	public abstract String toDbmsString() throws FatalException;
	public abstract PreparedStatement createJdbcPreparedStatement(Connection jdbcConnection) throws FatalException;
	public abstract String toLogDescription() throws FatalException;
}
