/*
 * Binds an InputStream of a given length as one binary parameter of a prepared statement at the
 * position stored in JdbcValue.
 */
package lannovo.server.dbquery;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lannovo.util.FatalException;

class BinaryStreamJdbcValue extends JdbcValue {
	public BinaryStreamJdbcValue(int indexInStatement, java.io.InputStream jdbcValue, int length)
		throws FatalException {
		super(indexInStatement);
		this.jdbcValue = jdbcValue;
		this.length = length;
	}

	public void addJdbcValueTo(PreparedStatement jdbcPreparedStatement) throws SQLException, FatalException {
		// The stored index counts from 0 and JDBC parameters count from 1, so index 0 binds
		// parameter 1.
		jdbcPreparedStatement.setBinaryStream(getIndexInStatement() + 1, this.jdbcValue, this.length);
	}

	private InputStream jdbcValue;
	private int length;
}
