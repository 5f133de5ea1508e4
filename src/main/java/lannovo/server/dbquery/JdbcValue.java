/*
 * Base for one value bound to a prepared statement: it keeps the parameter's position and leaves
 * the actual set call to each subclass.
 */
package lannovo.server.dbquery;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import lannovo.util.FatalException;

abstract class JdbcValue {
	public JdbcValue(int indexInStatement) throws FatalException {
		this.indexInStatement = indexInStatement;
	}

	public abstract void addJdbcValueTo(PreparedStatement jdbcPreparedStatement) throws SQLException, FatalException;

	public int getIndexInStatement() throws FatalException {
		// The position counts from 0; subclasses add 1 when they call JDBC.
		return this.indexInStatement;
	}

	private int jdbcColumnType;
	private int indexInStatement;
}
