/*
 * Wraps a delete query's report so its database messages and success flag come from the shared
 * result base, with the query kept alongside.
 */
package lannovo.implclient.query.result;

import lannovo.client.query.MtDeleteQuery;
import lannovo.client.query.MtDeleteResult;
import lannovo.melbapacket.MpDeleteQueryReport;
import lannovo.util.FatalException;

public class DeleteResult extends QueryResult
	implements MtDeleteResult
{

	public DeleteResult(MpDeleteQueryReport report, MtDeleteQuery query) throws FatalException
	{
		super(report);
		this.query = query;
	}

	private MtDeleteQuery query;
}
