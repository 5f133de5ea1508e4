/*
 * Cache of select results. Results are stored, looked up again by their MtSelectQuery, and updated
 * internally from an MpBufferUpdate packet. The cache also answers MpSelectQueryReport lookups
 * keyed by the packet form of a select query, MpSelectQuery.
 */
package lannovo.client.toserver.architecture;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectResult;
import lannovo.melbapacket.MpBufferUpdate;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.FatalException;

public interface MtSelectResultBuffer
{
	// stockage d'un SelectResult
	public void store(MtSelectResult smtr) throws FatalException;

	// mise a jour (en interne) des donnes stockees
	public void update(MpBufferUpdate mbu) throws FatalException;

	// recherche d'un SelectResult
	public MtSelectResult getSelectResult(MtSelectQuery smq) throws FatalException;

	// recherche d'un SelectQueryReport
	public MpSelectQueryReport getSelectQueryReport(MpSelectQuery mSmq) throws FatalException;
}
