/*
 * Wraps an insert query's report and, when the insert succeeded, turns the key values returned in
 * the report into a primary key value of the query's table.
 */
package lannovo.implclient.query.result;

import lannovo.client.query.MtInsertQuery;
import lannovo.client.query.MtInsertResult;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.util.FatalException;

/**
 * interface on the insert's report
 */
public class InsertResult extends QueryResult
	implements MtInsertResult
{
	public InsertResult(MpInsertQueryReport report, MtInsertQuery query) throws FatalException
	{
		super(report);
		this.query = query;

		// On error the key value is not built, so getPrimaryKeySchemaValue then returns null.
		if (!isExecutionOk())
			return;

		pkSchemaValue = query.getSchemaTable().getSchemaPrimaryKey().createPrimaryKeySchemaValue(report.getPkValue());
	}


	public PrimaryKeySchemaValue getPrimaryKeySchemaValue() throws FatalException
	{
		return pkSchemaValue;
	}


	private MtInsertQuery query;
	private PrimaryKeySchemaValue pkSchemaValue;
}
