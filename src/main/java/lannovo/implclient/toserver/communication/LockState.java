/*
 * Tracks, for each primary-key value, the lock requests this client still has to send to the
 * server and the reports the server has sent back. The request methods put one action MpLock per
 * key into mapLockToSend and keep nextRefreshDate at the earliest send deadline. The caller polls
 * requireSending, then calls fillMpAdministrativeRequest to copy every pending lock into a
 * request, and then must pass the matching reply to update. update matches each report to its key,
 * moves the key between the pending, waiting, done and info maps, and requires that every pending
 * lock got an answer. Do-or-wait requests stay in mapWaitingLockToDo, and update puts them back in
 * the queue after every reply until a done or end report arrives.
 */
package lannovo.implclient.toserver.communication;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpAdministrativeRequest;
import lannovo.melbapacket.MpAdministrativeUpdate;
import lannovo.melbapacket.MpLock;
import lannovo.util.FatalException;

public class LockState
{

//---------------------------------------------------
public LockState()
  throws FatalException
//---------------------------------------------------
{
  super();
}

//---------------------------------------------------
public boolean containsDoneLock(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
{
  // True from the moment update records a done report for the key until an end report or a wait
  // report for that key removes it.
  return mapReceivedDoneLock.containsKey(pkSchemaValue);
}
public boolean containsDoOrInfoLockToSend(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
{
  // mapLockToSend is keyed by pkSchemaValue, so a key holds at most one pending lock, and the
  // action of that single entry decides the answer.
  LockToSend lts = (LockToSend)mapLockToSend.get(pkSchemaValue);
  if (lts == null) return false;
  
  return lts.getMpLock().isActionDoOrInfo();
}
public boolean containsDoOrWaitLockToSend(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
{
  LockToSend lts = (LockToSend)mapLockToSend.get(pkSchemaValue);
  if (lts == null) return false;
  
  return lts.getMpLock().isActionDoOrWait();
}
public boolean containsUnlockToSend(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
{
  LockToSend lts = (LockToSend)mapLockToSend.get(pkSchemaValue);
  if (lts == null) return false;
  
  return lts.getMpLock().isActionUnlock();
}
public boolean containsLockToSend()
  throws FatalException
{
  return (!mapLockToSend.isEmpty());
}
public boolean requireSending()
  throws FatalException
{
  // The check is true when the earliest deadline has been reached or has passed; "not after"
  // includes equality, so a deadline of T is due at exactly T. A null date means no pending
  // request has a deadline, for example when all were made with -1, so this returns false even
  // while locks are queued.
  if (nextRefreshDate != null)
  {
    Calendar cal = Calendar.getInstance();
    Date currentDate = cal.getTime();
    if (!nextRefreshDate.after(currentDate)) return true;
  }
  
  return false;
}

public MpLock getReceivedDoneLock(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
{
  ReceivedDoneLock rdl = (ReceivedDoneLock)mapReceivedDoneLock.get(pkSchemaValue);
  // Throws rather than returning null, so callers are expected to check containsDoneLock first.
  if (rdl == null)
    throw new FatalException(this, "Cannot find a DoneLock for "+pkSchemaValue);
  
  return rdl.getReceivedMpLock();
}

public MpLock getReceivedInfoLock(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
{
  // The entry may be missing because update never received an info report for the key, or because
  // requestInfoLock dropped a stale one; either way this throws.
  ReceivedInfoLock ril = (ReceivedInfoLock)mapReceivedInfoLock.get(pkSchemaValue);
  if (ril == null)
    throw new FatalException(this, "Cannot find a InfoLock for "+pkSchemaValue);
  
  return ril.getReceivedMpLock();
}

//---------------------------------------------------
public void requestDoOrInfoLock(PrimaryKeySchemaValue pkSchemaValue
                               , int maxTimeForDoneRequestInMs)
  throws FatalException
//---------------------------------------------------
{
  // A value of -1 means no deadline: the date stays null and the lock waits for whatever send
  // happens next. Otherwise, with now = T and 300 ms, the deadline is T+300.
  Date maxDateToSendNewLock = null;
  if (maxTimeForDoneRequestInMs != -1)
  {
    Calendar cal = Calendar.getInstance();
    Date currentDate = cal.getTime();
    maxDateToSendNewLock = new Date(currentDate.getTime()+maxTimeForDoneRequestInMs);
  }
  //---
  LockToSend lockToSend = (LockToSend)mapLockToSend.get(pkSchemaValue);
  // A repeated request for the same key is merged, not added again. The pending action must match
  // or this throws. The earlier of the two deadlines is kept: if the existing one is T+500 and the
  // new one is T+200, it becomes T+200; with a new T+800 it stays at T+500. A new null deadline
  // never loosens an existing one.
  if (lockToSend != null)
  {
    if (!lockToSend.getMpLock().isActionDoOrInfo())
      throw new FatalException(this, "A lock is already to send for "+pkSchemaValue+" - lock = "+lockToSend);
    
    Date lastMaxDateToSend = lockToSend.getMaxDateToSend();
    if (  (maxDateToSendNewLock != null)
        &&(  (lastMaxDateToSend == null)
           ||(lastMaxDateToSend.after(maxDateToSendNewLock))))
    {
      lockToSend.setMaxDateToSend(maxDateToSendNewLock);
    }
  }
  else
  {
    ReceivedDoneLock receivedDoneLock = (ReceivedDoneLock)mapReceivedDoneLock.get(pkSchemaValue);
    // A new request is refused while the server still reports the key as done; the key must first
    // be released by an end report.
    if (receivedDoneLock != null)
      throw new FatalException(this, "The lock is already done for "+pkSchemaValue+" - lock = "+receivedDoneLock);
    
    // 2: do-or-info action
    MpLock mpLock = pkSchemaValue.toMpLock(MpLock.TYPE_ACTION_DO_OR_INFO);
    LockToSend lts = new LockToSend(pkSchemaValue, mpLock, maxDateToSendNewLock);
    mapLockToSend.put(pkSchemaValue,lts);
  }
  //---
  if (maxDateToSendNewLock != null)
  {
    if (  (nextRefreshDate == null)
        ||(maxDateToSendNewLock.before(nextRefreshDate)))
    {
      nextRefreshDate = maxDateToSendNewLock;
    }
  }
}

//---------------------------------------------------
public void requestDoOrWaitLock(PrimaryKeySchemaValue pkSchemaValue
                               , int maxTimeForDoneRequestInMs
							   , int checkingDelayWhenWaitingInMs )
  throws FatalException
//---------------------------------------------------
{
  Date maxDateToSendNewLock = null;
  if (maxTimeForDoneRequestInMs != -1)
  {
    Calendar cal = Calendar.getInstance();
    Date currentDate = cal.getTime();
    maxDateToSendNewLock = new Date(currentDate.getTime()+maxTimeForDoneRequestInMs);
  }
  //---
  LockToSend lockToSend = (LockToSend)mapLockToSend.get(pkSchemaValue);
  // The merge rule is the same as for do-or-info, but the pending entry must be a do-or-wait
  // action.
  if (lockToSend != null)
  {
    if (!lockToSend.getMpLock().isActionDoOrWait())
      throw new FatalException(this, "A lock is already to send for "+pkSchemaValue+" - lock = "+lockToSend);
    
    Date lastMaxDateToSend = lockToSend.getMaxDateToSend();
    if (  (maxDateToSendNewLock != null)
        &&(  (lastMaxDateToSend == null)
           ||(lastMaxDateToSend.after(maxDateToSendNewLock))))
    {
      lockToSend.setMaxDateToSend(maxDateToSendNewLock);
    }
  }
  else
  {
    ReceivedDoneLock receivedDoneLock = (ReceivedDoneLock)mapReceivedDoneLock.get(pkSchemaValue);
    if (receivedDoneLock != null)
      throw new FatalException(this, "The lock is already done for "+pkSchemaValue+" - lock = "+receivedDoneLock);
    
    // 1: do-or-wait action
    MpLock mpLock = pkSchemaValue.toMpLock(MpLock.TYPE_ACTION_DO_OR_WAIT);
    // The same MpLock is stored twice. The waiting entry survives each round trip and lets update
    // queue the lock again every checkingDelayWhenWaitingInMs, while the LockToSend entry makes it
    // go out in the next request.
    WaitingLockToDo wltd = new WaitingLockToDo(pkSchemaValue, mpLock, checkingDelayWhenWaitingInMs);
    mapWaitingLockToDo.put(pkSchemaValue,wltd);
    
    LockToSend lts = new LockToSend(pkSchemaValue, mpLock, maxDateToSendNewLock);
    mapLockToSend.put(pkSchemaValue,lts);
  }
  //---
  if (maxDateToSendNewLock != null)
  {
    if (  (nextRefreshDate == null)
        ||(maxDateToSendNewLock.before(nextRefreshDate)))
    {
      nextRefreshDate = maxDateToSendNewLock;
    }
  }
}

//---------------------------------------------------
public void requestInfoLock(PrimaryKeySchemaValue pkSchemaValue
                           , int validityMs
                           , int maxTimeForNewInfoInMs)
  throws FatalException
//---------------------------------------------------
{
  // validityMs chooses how the cache is used. With 0 the cache is skipped and a new info request
  // is always queued, leaving any old entry in place until update replaces it. With -1 any cached
  // entry is accepted whatever its age. A positive value accepts an entry younger than that many
  // ms: with validity 1000 and an entry received 1200 ms ago, the entry is removed and requested
  // again.
  if ( (validityMs != 0) )
  {
    ReceivedInfoLock ril = (ReceivedInfoLock)mapReceivedInfoLock.get(pkSchemaValue);
    if (ril != null)
    {
	  if ( validityMs != 0 )
	  {
        if ( validityMs == -1)
        { // it is in cache, we accept it
          return; // ok - it is in cache
        }
        //  is the bufferized info is not too old in local cache?
        long elapseSinceLastRefreshMs = Calendar.getInstance().getTime().getTime() - ril.getReceivedDate().getTime();
        //---
        if (elapseSinceLastRefreshMs < validityMs)
          return; // ok - the cached information is not too old        
      }
      // ril must be removed
      mapReceivedInfoLock.remove(pkSchemaValue);
    }
  }
  //---
  Date maxDateToSendNewLock = null;
  if (maxTimeForNewInfoInMs != -1)
  {
    Calendar cal = Calendar.getInstance();
    Date currentDate = cal.getTime();
    maxDateToSendNewLock = new Date(currentDate.getTime()+maxTimeForNewInfoInMs);
  }
  //---
  LockToSend lockToSend = (LockToSend)mapLockToSend.get(pkSchemaValue);
  // The pending entry must be a plain info action, so an info request for a key that already has a
  // pending do-or-info, do-or-wait or unlock throws.
  if (lockToSend != null)
  {
    if (!lockToSend.getMpLock().isActionInfo())
      throw new FatalException(this, "A lock is already to send for "+pkSchemaValue+" - lock = "+lockToSend);
      
    Date lastMaxDateToSend = lockToSend.getMaxDateToSend();
    if (  (maxDateToSendNewLock != null)
        &&(  (lastMaxDateToSend == null)
           ||(lastMaxDateToSend.after(maxDateToSendNewLock))))
    {
      lockToSend.setMaxDateToSend(maxDateToSendNewLock);
    }
  }
  else
  {
    // 3: info action
    MpLock mpLock = pkSchemaValue.toMpLock(MpLock.TYPE_ACTION_INFO);
    LockToSend lts = new LockToSend(pkSchemaValue, mpLock, maxDateToSendNewLock);
    mapLockToSend.put(pkSchemaValue,lts);
  }

  //---
  if (maxDateToSendNewLock != null)
  {
    if (  (nextRefreshDate == null)
        ||(maxDateToSendNewLock.before(nextRefreshDate)))
    {
      nextRefreshDate = maxDateToSendNewLock;
    }
  }
}

public void requestUnlock(   PrimaryKeySchemaValue pkSchemaValue
                           , int maxTimeForUnlockInMs)
  throws FatalException
{
  // Deadline handling and merge rules are the same as for the lock requests. Unlike them, the done
  // map is not checked before queuing the unlock.
  Date maxDateToSendNewLock = null;
  if (maxTimeForUnlockInMs != -1)
  {
    Calendar cal = Calendar.getInstance();
    Date currentDate = cal.getTime();
    maxDateToSendNewLock = new Date(currentDate.getTime()+maxTimeForUnlockInMs);
  }
  
  LockToSend lockToSend = (LockToSend)mapLockToSend.get(pkSchemaValue);
  if (lockToSend != null)
  {
    if (!lockToSend.getMpLock().isActionUnlock())
      throw new FatalException(this,  "A lock is already to send for "+pkSchemaValue+" - lock = "+lockToSend);

    Date lastMaxDateToSend = lockToSend.getMaxDateToSend();
    if (  (maxDateToSendNewLock != null)
        &&(  (lastMaxDateToSend == null)
           ||(lastMaxDateToSend.after(maxDateToSendNewLock))))
    {
      lockToSend.setMaxDateToSend(maxDateToSendNewLock);
    }
  }
  else
  {
    // 4: unlock action
    MpLock mpLock = pkSchemaValue.toMpLock(MpLock.TYPE_ACTION_UNLOCK);
    LockToSend lts = new LockToSend(pkSchemaValue,mpLock, maxDateToSendNewLock);
    mapLockToSend.put(pkSchemaValue,lts);
  }
  //---
  if (maxDateToSendNewLock != null)
  {
    if (  (nextRefreshDate == null)
        ||(maxDateToSendNewLock.before(nextRefreshDate)))
    {
      nextRefreshDate = maxDateToSendNewLock;
    }
  }
}

public void requestUnlockAndCancelAll(int maxTimeForUnlockInMs)
  throws FatalException
{
  // With a null except value nothing is skipped, because equals(null) returns false under the
  // Object.equals contract.
  requestUnlockAndCancelAllExcept(null,maxTimeForUnlockInMs); // no "except" value
}

public void requestUnlockAndCancelAllExcept( PrimaryKeySchemaValue exceptPkSchemaValue
                                           , int maxTimeForUnlockInMs)
  throws FatalException
//---------------------------------------------------
{
  // remove Doing locks to send
  {
    // First step: drop pending do-or-info and do-or-wait requests. Removal goes through the
    // iterator, because removing through the map while iterating would fail. Pending info and
    // unlock entries are kept, and mapWaitingLockToDo is not touched here.
    Iterator itLockToSend = mapLockToSend.keySet().iterator();
    while (itLockToSend.hasNext())
    {
      PrimaryKeySchemaValue pkDo = (PrimaryKeySchemaValue)itLockToSend.next();
      if (pkDo.equals(exceptPkSchemaValue)) continue;
      
      LockToSend lts = (LockToSend)mapLockToSend.get(pkDo);
      if ( lts.getMpLock().isActionDoOrInfo()
         ||lts.getMpLock().isActionDoOrWait())
      {
        itLockToSend.remove();
      }
    }
  }
  // request unlock
  {
    // Second step: queue an unlock for every key the server reports as done. requestUnlock only
    // changes mapLockToSend, so iterating the done map stays valid. A key that still has a pending
    // info request makes requestUnlock throw.
    Iterator itDoneLock = mapReceivedDoneLock.keySet().iterator();
    while (itDoneLock.hasNext())
    {
      PrimaryKeySchemaValue pkUlk = (PrimaryKeySchemaValue)itDoneLock.next();
      if (pkUlk.equals(exceptPkSchemaValue)) continue;
      
      requestUnlock(pkUlk,maxTimeForUnlockInMs);
    }
  }
}

//---------------------------------------------------
public void cancelUnlockToSend(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
//---------------------------------------------------
{
  // The entry is removed first and put back if its action is not unlock, so a failed cancel leaves
  // the map as it was before the call.
  LockToSend lts = (LockToSend)mapLockToSend.remove(pkSchemaValue);
  if (lts == null)
  {
    throw new FatalException(this,  "Cannot find a Unlock to send for "+pkSchemaValue);
  }
  if (!lts.getMpLock().isActionUnlock())
  {
    mapLockToSend.put(pkSchemaValue,lts);
    throw new FatalException(this, "Cannot find a Unlock to send for "+pkSchemaValue+" ... found="+lts);
  }
}

//---------------------------------------------------
public void cancelDoOrInfoLockToSend(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
//---------------------------------------------------
{
  LockToSend lts = (LockToSend)mapLockToSend.remove(pkSchemaValue);
  if (lts == null)
  {
    throw new FatalException(this,  "Cannot find a DoOrInfo lock to send for "+pkSchemaValue);
  }
  if (!lts.getMpLock().isActionDoOrInfo())
  {
    mapLockToSend.put(pkSchemaValue,lts);
    throw new FatalException(this, "Cannot find a DoOrInfo lock to send for "+pkSchemaValue+" ... found="+lts);
  }
}

//---------------------------------------------------
public void cancelDoOrWaitLockToSend(PrimaryKeySchemaValue pkSchemaValue)
  throws FatalException
//---------------------------------------------------
{
  LockToSend lts = (LockToSend)mapLockToSend.remove(pkSchemaValue);
  if (lts == null)
  {
    throw new FatalException(this,  "Cannot find a DoOrWait lock to send for "+pkSchemaValue);
  }
  if (!lts.getMpLock().isActionDoOrWait())
  {
    mapLockToSend.put(pkSchemaValue,lts);
    throw new FatalException(this, "Cannot find a DoOrWait lock to send for "+pkSchemaValue+" ... found="+lts);
  }
}

//---------------------------------------------------
public void fillMpAdministrativeRequest(MpAdministrativeRequest mpAReq)
  throws FatalException
//---------------------------------------------------
{
  // The refresh date is cleared because every pending lock is now in the request. Entries stay in
  // mapLockToSend until update matches their reports, and update sets a new date from the waiting
  // locks.
  nextRefreshDate = null;
  
  Iterator itLockToSend = mapLockToSend.values().iterator();
  while (itLockToSend.hasNext())
  {
    LockToSend lockToSend = (LockToSend)itLockToSend.next();
    mpAReq.addLock(lockToSend.getMpLock());
  }
}

//---------------------------------------------------
public void update(MpAdministrativeUpdate mpAUp)
  throws FatalException
//---------------------------------------------------
{
  // One timestamp serves all the receive dates and re-queue deadlines of this reply.
  Date currentDate = Calendar.getInstance().getTime();
  //---
  Iterator itLock = mpAUp.getLockSet().iterator();
  while (itLock.hasNext())
  {
    MpLock mpLock = (MpLock)itLock.next();
    
    // Each report carries the hashcode of the request it answers. It is matched first against
    // pending locks, then against stored done reports, then against waiting locks.
    PrimaryKeySchemaValue pkSchemaValue = searchPkSchemaValueInSentLock(mpLock);
    if (pkSchemaValue == null)
    {
      pkSchemaValue = searchPkSchemaValueInDoneLock(mpLock);
      if (pkSchemaValue == null)
      {
        pkSchemaValue = searchPkSchemaValueInWaitingLock(mpLock);
      }
      if (pkSchemaValue == null)
      {
        throw new FatalException(this, "Cannot find the received MpLock '"+mpLock+"' in "+mapLockToSend);
      }
    }
    if (mpLock.isReportDone())
    {
      // A done report clears the pending and waiting entries for the key and records the grant; it
      // throws only when neither entry existed.
      LockToSend ltsDo = (LockToSend)mapLockToSend.remove(pkSchemaValue);
      WaitingLockToDo ltsDoWaiting = (WaitingLockToDo)mapWaitingLockToDo.remove(pkSchemaValue);
      if ( (ltsDo == null) && (ltsDoWaiting == null) )
        throw new FatalException(this, "A Done lock has occured without cause: "+mpLock);
        
      ReceivedDoneLock receivedDoneLock = new ReceivedDoneLock(pkSchemaValue, mpLock, currentDate);
      mapReceivedDoneLock.put(pkSchemaValue,receivedDoneLock);
    }
    else if (mpLock.isReportEnd())
    {
      // An end report releases the key entirely: pending, waiting and done entries are all
      // removed. It throws only if the key had none of them.
      LockToSend ltsDo = (LockToSend)mapLockToSend.remove(pkSchemaValue);
      WaitingLockToDo ltsDoWaiting = (WaitingLockToDo)mapWaitingLockToDo.remove(pkSchemaValue);
      ReceivedDoneLock receivedDoneLock = (ReceivedDoneLock)mapReceivedDoneLock.remove(pkSchemaValue);
      if ((ltsDo == null) && (ltsDoWaiting == null) && (receivedDoneLock==null))
        throw new FatalException(this, "An Unlock has occured without cause: "+mpLock);
    }
    else if (mpLock.isReportWait())
    {
      // A wait report means the lock was not granted yet. The pending entry is cleared, the
      // waiting entry stores the report and its time, and any older done record is dropped; the
      // block at the end of this method queues the lock again.
      mapLockToSend.remove(pkSchemaValue);
      WaitingLockToDo wltd = (WaitingLockToDo)mapWaitingLockToDo.get(pkSchemaValue);
      if (wltd == null)
      {
        throw new FatalException(this, "An WaitLock has occured without cause: "+mpLock+" - mapWaitingLockToDo="+mapWaitingLockToDo);
      }

      wltd.setServerReport(currentDate,mpLock); // this locking action is managed
      mapReceivedDoneLock.remove(pkSchemaValue); // it will be done at the next WaitingLockToDo processing
    }
    else if (mpLock.isReportInfo())
    {
      // An info report must answer a pending request; its result is cached with the receive time,
      // which requestInfoLock later checks against validityMs.
      LockToSend lts = (LockToSend)mapLockToSend.remove(pkSchemaValue);
      if (lts == null)
        throw new FatalException(this, "A Info lock has occured without cause: "+mpLock);
      
      ReceivedInfoLock receivedInfoLock = new ReceivedInfoLock(pkSchemaValue, mpLock, currentDate);
      mapReceivedInfoLock.put(pkSchemaValue,receivedInfoLock);
    }
    else
    {
      throw new FatalException(this, "Unknown reportType for the received MpLock '"+mpLock);
    }
  }
  
  // At this point every lock that fillMpAdministrativeRequest sent must have been answered and
  // removed. Any entry left means the reply did not cover the request, so update must only follow
  // a fill made from the same pending set.
  if (!mapLockToSend.isEmpty())
  { // every sent lock must have received a response
    throw new FatalException(this, "Sent MpLock haven't responses: "+mapLockToSend);
  }
  
  // prepare new waiting lock to do
  {
    // Every lock still waiting is queued again with a deadline of now plus its checking delay.
    // With a delay of 2000 and now = T, it is resent once requireSending turns true at T+2000.
    // Keys reported done or ended above are no longer in this map, so they are not queued again.
    Iterator itWaitingLockToDo = mapWaitingLockToDo.values().iterator();
    while (itWaitingLockToDo.hasNext())
    {
      WaitingLockToDo wltd = (WaitingLockToDo)itWaitingLockToDo.next();
      Date newDate = new Date(currentDate.getTime()+wltd.getCheckingDelayWhenWaitingInMs());
      LockToSend lts = new LockToSend(wltd.getPrimaryKeySchemaValue()
                                     , wltd.getActionMpLock()
                                     , newDate);
      mapLockToSend.put(wltd.getPrimaryKeySchemaValue(),lts);
      if (nextRefreshDate != null)
      {
        if (nextRefreshDate.after(newDate))
        {
          nextRefreshDate = newDate;
        }
      }
      else
      {
        nextRefreshDate = newDate;
      }
    }
  }
}

private PrimaryKeySchemaValue searchPkSchemaValueInSentLock(MpLock receivedMpLock)
  throws FatalException
{
  // The report's based-on hashcode is compared with the hashCode of each pending action lock; the
  // first match wins, and the result is null when none match.
  int hashcodeBasedOn = receivedMpLock.getBasedOnMpLockHashcode();
  //---
  Iterator itSentLock = mapLockToSend.values().iterator();
  while (itSentLock.hasNext())
  {
    LockToSend ldo = (LockToSend)itSentLock.next();
    if (hashcodeBasedOn == ldo.getMpLock().hashCode())
    {
      return ldo.getPrimaryKeySchemaValue();
    }
  }
  
  return null;
}

private PrimaryKeySchemaValue searchPkSchemaValueInDoneLock(MpLock receivedMpLock)
  throws FatalException
{
  // Here the comparison is with the based-on value of the stored done report, so it matches a new
  // report that refers to the same request that earlier produced the done report.
  int hashcodeBasedOn = receivedMpLock.getBasedOnMpLockHashcode();
  //---
  Iterator itDoneLock = mapReceivedDoneLock.values().iterator();
  while (itDoneLock.hasNext())
  {
    ReceivedDoneLock dlo = (ReceivedDoneLock)itDoneLock.next();
    if (hashcodeBasedOn == dlo.getReceivedMpLock().getBasedOnMpLockHashcode())
    {
      return dlo.getPrimaryKeySchemaValue();
    }
  }
  
  return null;
}

private PrimaryKeySchemaValue searchPkSchemaValueInWaitingLock(MpLock receivedMpLock)
  throws FatalException
{
  // This finds keys in the wait state whose pending entry an earlier wait report has already
  // removed, by comparing with the waiting action lock's hashCode.
  int hashcodeBasedOn = receivedMpLock.getBasedOnMpLockHashcode();
  //---
  Iterator itWaitingLock = mapWaitingLockToDo.values().iterator();
  while (itWaitingLock.hasNext())
  {
    WaitingLockToDo wltdo = (WaitingLockToDo)itWaitingLock.next();
    if (hashcodeBasedOn == wltdo.getActionMpLock().hashCode())
    {
      return wltdo.getPrimaryKeySchemaValue();
    }
  }
  
  return null;
}

//============
private Map mapWaitingLockToDo = new HashMap();
//------------
// key=pkSchemaValue - value=LockToSend
private Map mapLockToSend = new HashMap();
//------------
private Map mapReceivedInfoLock = new HashMap();
//------------
private Map mapReceivedDoneLock = new HashMap();
//------------
private Date nextRefreshDate;
}
