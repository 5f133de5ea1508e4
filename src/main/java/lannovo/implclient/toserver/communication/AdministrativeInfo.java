/*
 * Keeps the client's lock bookkeeping for one server connection and decides when it must be sent.
 * Lock and unlock calls record requests in a LockState, with delay 0 for immediate calls and
 * POSPONED_MAX_DELAY_MS for postponed ones, and call flush when LockState reports that sending is
 * required. flush makes CommunicationToServer do a round trip; every outgoing packet carries a
 * request from createMpAdministrativeRequest, and the reply comes back through update.
 */
package lannovo.implclient.toserver.communication;

import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpAdministrativeRequest;
import lannovo.melbapacket.MpAdministrativeUpdate;
import lannovo.melbapacket.MpLock;
import lannovo.util.FatalException;

public class AdministrativeInfo
{


  
  
  
  public AdministrativeInfo(CommunicationToServer commServer) throws FatalException
  {
    this.commServer = commServer;
    this.lockState = new LockState();
  }
  
  
  
  
  
  
  
  
  
  
  
  //  ============ relation with counterpart ==============
  
  
  
  
  
  
  private void flush() throws FatalException
  {
    
    // send and receive information
    bUpdatedWhenFlush = false;
    // The round trip calls update before it returns if the reply has an administrative update;
    // without one the flag stays false and the flush throws.
    commServer.refreshAdministrativeInfo();
    
    // ensure the update was successful
    if (bUpdatedWhenFlush == false)
      throw new FatalException(this, "This is the end of flush but no update has occured");
  
  }

  
  
  
  
  
  /** Warning: this routine is called when an update occurs. Therefore, it its own to call "flush" */
  public void update(MpAdministrativeUpdate p) throws FatalException
  {
    bUpdatedWhenFlush = true;
    lockState.update(p);
  }
  
  
  
  
  
  
  
  
  
  
  // ------------------------------ data members -------------------------------
  
  private boolean bUpdatedWhenFlush;// used to check the validity of "flush" operation

  
  
  
  
  
  
  
   
   
  
  // ============= Manage calls from CommunicationToServer ==============
  
  
  
  
  
  
  /** a convenient constant wich means "pospone orders as long as possible" */
  private static final int POSPONED_MAX_DELAY_MS = -1;


  
  
  
  
  public boolean lock(PrimaryKeySchemaValue k, boolean b) throws FatalException
  {
    // The result is read from LockState after any flush, so false means that no done lock on k is
    // recorded once this call returns.
    lockOrInfo(k, b, 0);
    
    // Consistency check
    if (! lockState.containsDoneLock(k)) 
      return false;
    
    // return
    return true;
  }
  
  
  
  
  public void posponedLock(PrimaryKeySchemaValue k, boolean b) throws FatalException
  {
    lockOrInfo(k,b , POSPONED_MAX_DELAY_MS);
  }

  
  
  
  
  public void unlock(PrimaryKeySchemaValue k) throws FatalException
  {
    unlock(k, 0);
  }

  

  
  public void posponedUnlock(PrimaryKeySchemaValue k) throws FatalException
  {
    unlock(k, POSPONED_MAX_DELAY_MS);
  }

  
  
  
  
  public void unlockAll() throws FatalException
  { 
    // Unlike the postponed form, this always flushes, even when LockState has nothing to send.
    lockState.requestUnlockAndCancelAll(0);
    flush();
  }

  
  
  
  
  
  public void posponedUnlockAll() throws FatalException
  {
    lockState.requestUnlockAndCancelAll(POSPONED_MAX_DELAY_MS);
  }


  
  
  
  

  /** The server's last info report on k, naming the session that holds its lock. */
  public MpLock getReceivedInfoLock(PrimaryKeySchemaValue k) throws FatalException
  {
    return lockState.getReceivedInfoLock(k);
  }

  public boolean isLockedDoneOrToDo(PrimaryKeySchemaValue k) throws FatalException
  {
    // True for a held lock, even one with an unlock queued, and for a lock request of either kind
    // that has not been sent yet.
    if (lockState.containsDoneLock(k))return true;
    if (lockState.containsDoOrInfoLockToSend(k)) return true;
    if (lockState.containsDoOrWaitLockToSend(k)) return true;
    
    return false;
  }

  
  
  
  
  
  public void flushLocks() throws FatalException
  {
    if (lockState.containsLockToSend())
      flush();
  }






  
  
  // ============ manage the orders =============

  
  
  
  private void lockOrInfo(PrimaryKeySchemaValue k, boolean b, int maxDelayMs) throws FatalException
  {
    // With a done lock held, only a queued unlock for k is withdrawn; in both branches, a true b
    // asks requestUnlockAndCancelAllExcept to spare k.
    if (lockState.containsDoneLock(k))
    {
      if (lockState.containsUnlockToSend(k))
        lockState.cancelUnlockToSend(k);
      if (b)
        lockState.requestUnlockAndCancelAllExcept(k, maxDelayMs);
    }
    else
    {
      if (b)
        lockState.requestUnlockAndCancelAllExcept(k, maxDelayMs);
      // k's own lock request is queued after the request for the other keys.
      lockState.requestDoOrInfoLock(k, maxDelayMs);
    }
    
    
    // send to counterpart if it gets necessary
    if (lockState.requireSending())
    {
      flush();
      return;
    }
  }
  
  
  
  
  private void unlock(PrimaryKeySchemaValue k, int maxDelayMs) throws FatalException
  {
    // Without a done lock, a lock request that has not been sent is withdrawn locally and nothing
    // is sent; if no such request exists either, the call fails.
    if (! lockState.containsDoneLock(k))
    {
      if (lockState.containsDoOrInfoLockToSend(k))
        lockState.cancelDoOrInfoLockToSend(k);
      else if (lockState.containsDoOrWaitLockToSend(k))
        lockState.cancelDoOrWaitLockToSend(k);
      else
        throw new FatalException(this, "Cannot unlock because there isn't a done lock for: " + k);
    
      return;
    }
    
    lockState.requestUnlock(k, maxDelayMs);
    
    // send to counterpart if it gets necessary
    if (lockState.requireSending())
    {
      flush();
      return;
    }
  }
  
  
  
  
  
  
  // ------------------------------- Data members ----------------------------------
  
  
  private CommunicationToServer commServer;
  private LockState lockState;
  
  

      
  
  
  public MpAdministrativeRequest createMpAdministrativeRequest() throws FatalException
  {
    MpAdministrativeRequest r = new MpAdministrativeRequest();
    // A new request is built for every outgoing packet, so each packet carries the LockState as it
    // is at send time.
    lockState.fillMpAdministrativeRequest(r);
    
    return r;
    
  }
  
  

  
}
