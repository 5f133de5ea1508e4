/*
 * Wraps an update query's report so its database messages and success flag come from the shared
 * result base, with the query kept alongside.
 */
package lannovo.implclient.query.result;

import lannovo.client.query.MtUpdateQuery;
import lannovo.client.query.MtUpdateResult;
import lannovo.melbapacket.MpUpdateQueryReport;
import lannovo.util.FatalException;

public class UpdateResult extends QueryResult
	implements MtUpdateResult
{

	public UpdateResult(MpUpdateQueryReport report, MtUpdateQuery query) throws FatalException
	{
		super(report);
		this.query = query;
	}

	private MtUpdateQuery query;
}
