/*
 * Holds one queued lock request for LockState: the primary-key value, the action MpLock to send,
 * and an optional deadline by which it should go out, where null means no time limit. LockState
 * tightens the deadline through setMaxDateToSend when the same request is repeated.
 */
package lannovo.implclient.toserver.communication;

import java.util.Date;

import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpLock;
import lannovo.util.FatalException;

class LockToSend
{

public LockToSend(PrimaryKeySchemaValue pkSchemaValue, MpLock doMpLock, Date maxDateToSendLock)
  throws FatalException
{
  // Only action-mode locks may be queued; a report from the server passed here makes the
  // constructor throw.
  if (doMpLock.isReport())
  {
    throw new FatalException(this, "lock should be in action mode: "+doMpLock+" for "+pkSchemaValue);
  }
  this.pkSchemaValue = pkSchemaValue;
  this.lock = doMpLock;
  this.maxDateToSend = maxDateToSendLock;
}

public void setMaxDateToSend(Date newMaxDateToSend)
  throws FatalException
{
  this.maxDateToSend = newMaxDateToSend;
}

//----
public MpLock getMpLock()
  throws FatalException
{
  return lock;
}
public Date getMaxDateToSend()
  throws FatalException
{
  return maxDateToSend;
}
public PrimaryKeySchemaValue getPrimaryKeySchemaValue()
  throws FatalException
{
  return pkSchemaValue;
}

public String toString()
{
  return lock+" to send at "+maxDateToSend;
}

//============
private PrimaryKeySchemaValue pkSchemaValue;
//------------
private MpLock lock;
//------------
private Date maxDateToSend;
}
