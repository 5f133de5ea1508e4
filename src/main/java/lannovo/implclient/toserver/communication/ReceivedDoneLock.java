/*
 * Records a done report from the server for one primary-key value, together with the local time it
 * was received. The constructor accepts only done reports, so every stored entry is a granted lock
 * that LockState can return or release later.
 */
package lannovo.implclient.toserver.communication;

import java.util.Date;

import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpLock;
import lannovo.util.FatalException;

class ReceivedDoneLock
{

public ReceivedDoneLock(PrimaryKeySchemaValue pkSchemaValue, MpLock receivedMpLock, Date receivedDate)
  throws FatalException
{
  if (!receivedMpLock.isReportDone())
  {
    throw new FatalException(this, "receivedLock should be done: "+receivedMpLock+" for "+pkSchemaValue);
  }
  this.pkSchemaValue = pkSchemaValue;
  this.receivedLock = receivedMpLock;
  this.receivedDate = receivedDate;
}

//----
public PrimaryKeySchemaValue getPrimaryKeySchemaValue()
  throws FatalException
{
  return pkSchemaValue;
}

public MpLock getReceivedMpLock()
  throws FatalException
{
  return receivedLock;
}
public Date getReceivedDate()
  throws FatalException
{
  return receivedDate;
}
public Date getEndAllowedDate()
  throws FatalException
{
  // The end-allowed time is the receive time plus the report's done max time: a report received at
  // T with 30000 ms gives T+30000.
  return new Date(receivedDate.getTime()+receivedLock.getDoneMaxTimeInMs());
}
public String toString()
{
  return receivedLock+" received at "+receivedDate;
}

//============
private PrimaryKeySchemaValue pkSchemaValue;
//------------
private MpLock receivedLock;
//------------
private Date receivedDate;
}
