/*
 * Caches select results keyed by their query, with a least-recently-used order list and a limit on
 * the total number of rows kept. store adds a result or refreshes its position and evicts the
 * oldest results while the total is over the limit. update drops every cached result whose query
 * reads a table named in a buffer update. Evicted and invalidated results are marked as not up to
 * date. lstSelectQuery and mapResult must always hold the same queries, or the removals throw.
 */
package lannovo.implclient.toserver.communication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectResult;
import lannovo.client.toserver.architecture.MtSelectResultBuffer;
import lannovo.melbapacket.MpBufferTableUpdate;
import lannovo.melbapacket.MpBufferUpdate;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.FatalException;

public class SelectResultBuffer implements MtSelectResultBuffer
{

public SelectResultBuffer()
  throws FatalException
{
}

//---------------------------------------------------
public void store(MtSelectResult mspr)
  throws FatalException
//---------------------------------------------------
{
  MtSelectQuery msq = mspr.getSelectQuery();
  //---
  if (mapResult.containsKey(msq))
  { // the result is already known: only the last use is updated
    lstSelectQuery.remove(msq);
    lstSelectQuery.add(msq);
    return;
  }
  //-----
  mapResult.put(msq,mspr);
  lstSelectQuery.add(msq);
  //---
  currentRowCount += mspr.getRowCount();
  //---
  while (currentRowCount > maxRows)
  { // remove the oldest result
    MtSelectQuery queryToRemove = (MtSelectQuery)lstSelectQuery.get(0);
    if (queryToRemove == msq) // the current msq is the oldest
      break;

    MtSelectResult removed = (MtSelectResult)mapResult.remove(queryToRemove);
    if (removed == null)
    {
      throw new FatalException(this, "Cannot find the result for the query: "
	                              +queryToRemove
	                              +" in: "+mapResult.keySet()
	                              +" , lstSelectQuery="+lstSelectQuery);
    }
    currentRowCount -= removed.getRowCount();
    //---
    lstSelectQuery.remove(0);
    //---
    removed.setNonUpToDate();
  }
}

//---------------------------------------------------
public void update(MpBufferUpdate mpBUp)
  throws FatalException
//---------------------------------------------------
{
  ListIterator itBUp = mpBUp.getBufferUpdateTableList().listIterator();
  while (itBUp.hasNext())
  {
    MpBufferTableUpdate mpBTU = (MpBufferTableUpdate)itBUp.next();
    updateTable(mpBTU);
  }
}

//---------------------------------------------------
public MtSelectResult getSelectResult(MtSelectQuery selectQuery)
  throws FatalException
//---------------------------------------------------
{
  return (MtSelectResult)mapResult.get(selectQuery);
}

//---------------------------------------------------
public MpSelectQueryReport getSelectQueryReport(MpSelectQuery mpSelectQuery)
  throws FatalException
//---------------------------------------------------
{
  // A linear scan compares the received query's hashCode with the hash stored in each cached
  // report and returns null when no report matches.
  int hashCodeReceivedQuery = mpSelectQuery.hashCode();
  Iterator itResult = mapResult.values().iterator();
  while (itResult.hasNext())
  {
    MtSelectResult result = (MtSelectResult)itResult.next();
    MpSelectQueryReport mpSQR = result.getMpSelectQueryReport();
    if ( mpSQR.getHashCodeQuery()== hashCodeReceivedQuery)
    { // bufferized
      return mpSQR;
    }
  }
  return null;
}

//---------------------------------------------------
private void updateTable(MpBufferTableUpdate mpBTU)
  throws FatalException
//---------------------------------------------------
{
  String schemaTable = mpBTU.getSchemaTable();
  //---
  ListIterator it = lstSelectQuery.listIterator();
  while (it.hasNext())
  {
    MtSelectQuery msq = (MtSelectQuery)it.next();
    if (msq.containsSchemaTable(schemaTable))
    {
      it.remove();
      MtSelectResult removed = (MtSelectResult)mapResult.remove(msq);
      if (removed == null)
      {
	    throw new FatalException(this, "Cannot find the result for the query: "
                                      +msq
                                      +" in: "+mapResult.keySet()
                                      +" , lstSelectQuery="+lstSelectQuery);
      }
      currentRowCount -= removed.getRowCount();
      removed.setNonUpToDate();
    }
  }
}

//============
private int maxRows = 5000;
private int currentRowCount = 0;
//------------
private List lstSelectQuery = new LinkedList();
//------------
// key : MtSelectQuery
// value : MtSelectResult
private Map mapResult = new HashMap();
}
