/*
 * Caches an info report from the server for one primary-key value, together with the local time it
 * was received. LockState subtracts this time from the current time to decide whether the cached
 * information is still within the caller's validity window.
 */
package lannovo.implclient.toserver.communication;

import java.util.Date;

import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpLock;
import lannovo.util.FatalException;

class ReceivedInfoLock
{

public ReceivedInfoLock(PrimaryKeySchemaValue pkSchemaValue, MpLock receivedMpLock, Date receivedDate)
  throws FatalException
{
  // Only info reports are accepted; any other report type makes the constructor throw.
  if (!receivedMpLock.isReportInfo())
  {
    throw new FatalException(this, "receivedLock should be info: "+receivedMpLock+" for "+pkSchemaValue);
  }
  this.pkSchemaValue = pkSchemaValue;
  this.receivedLock = receivedMpLock;
  this.receivedDate = receivedDate;
}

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
