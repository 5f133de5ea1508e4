/*
 * Carries all traffic between the client and the server for one database: sessions, lock orders
 * and queries. Every request goes through sendAndReceive, which attaches AdministrativeInfo's
 * current request, makes one round trip on the HoHeDuServer obtained at construction, and hands
 * any administrative update back to AdministrativeInfo. Selects are answered from the
 * SelectResultBuffer when possible, and any buffer update in a query reply is applied to that
 * buffer. Query packets are built around the stored session, which is null until openSession runs
 * and is reset by closeSession.
 */
package lannovo.implclient.toserver.communication;

import java.util.List;

import lannovo.client.main.ClientToolkit;
import lannovo.client.query.MtDeleteQuery;
import lannovo.client.query.MtDeleteQueryBuilder;
import lannovo.client.query.MtDeleteResult;
import lannovo.client.query.MtInsertQuery;
import lannovo.client.query.MtInsertQueryBuilder;
import lannovo.client.query.MtInsertResult;
import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectResult;
import lannovo.client.query.MtSelectResultProvider;
import lannovo.client.query.MtUpdateQuery;
import lannovo.client.query.MtUpdateQueryBuilder;
import lannovo.client.query.MtUpdateResult;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.melbapacket.MpDeleteQueryReport;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPacketFromClient;
import lannovo.melbapacket.MpPacketFromServer;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.melbapacket.MpSession;
import lannovo.melbapacket.MpUpdateQueryReport;
import lannovo.util.FatalException;

public class CommunicationToServer
{ 
  
  
  /**
   * AdministrativeInfo gets this object so that its flush can call refreshAdministrativeInfo; one
   * HoHeDuServer is requested here and used for the life of this object.
   */
  public CommunicationToServer(HoHeDuServerProvider serverProvider, 
                          String clientName, 
                          String userName, 
                          String password, 
                          SelectResultBuffer buffer, 
                          ClientToolkit toolkit) throws FatalException
  {
    this.toolkit = toolkit;
    this.serverProvider = serverProvider;
    this.clientName = clientName;
    this.userName = userName;
    this.password = password;
    this.selectBuffer = buffer;
    adminInfo = new AdministrativeInfo(this);
    hoheDefault = serverProvider.getNewHoHeDuServer();
  }


  







  
  
  

    
  
  
  
  
  
  
  
 




  
  // ====================== Session management =====================
  
  
  public void openSession() throws FatalException
  {
    MpSession askingSession = MpSession.createAskToServer(clientName, userName, password); 
    // The stored session is the one the server returns in its reply, not the asking one.
    session = sendAndReceive(new MpPacketFromClient(askingSession)).getSession();
  }
  
  
  public void closeSession() throws FatalException
  {
    MpSession closingSession = session.createClosing(); 
    // The reply must mark the session as closing; otherwise the session field keeps its value and
    // the call fails.
    if (! sendAndReceive(new MpPacketFromClient(closingSession)).getSession().isClosing())
      throw new FatalException(this, "Cannot close the session...");
    
    session = null;
  }
  
  
  public boolean isSessionOpened() throws FatalException
  {
    return (session != null);
  }
  
  
  
  
  // ======================= Administrative things =====================
  
  
  public boolean lock(PrimaryKeySchemaValue k, boolean b) throws FatalException
  {
    // The lock methods only delegate; AdministrativeInfo decides whether a call reaches the
    // server.
    return adminInfo.lock(k, b);
  }
  
  public void posponedLock(PrimaryKeySchemaValue k, boolean b) throws FatalException
  {
    adminInfo.posponedLock(k, b);
  }
  
    
  public void unlock(PrimaryKeySchemaValue k) throws FatalException
  {
    adminInfo.unlock(k);
  }

    
  public void posponedUnlock(PrimaryKeySchemaValue k) throws FatalException
  {
    adminInfo.posponedUnlock(k);
  }

  
  public void unlockAll() throws FatalException
  {
    adminInfo.unlockAll();
  }
  
  public void posponedUnlockAll() throws FatalException
  {
    adminInfo.posponedUnlockAll();
  }
  
  
  public MpLock getReceivedInfoLock(PrimaryKeySchemaValue k) throws FatalException
  {
    return adminInfo.getReceivedInfoLock(k);
  }
  
  public boolean isLockedDoneOrToDo(PrimaryKeySchemaValue me) throws FatalException
  {
    return adminInfo.isLockedDoneOrToDo(me);
  }
  
  public void flushLocks() throws FatalException
  {
    adminInfo.flushLocks();
  }
  
  
  public void refreshAdministrativeInfo() throws FatalException
  {
    // The packet holds only the session: it exists to carry the administrative request that
    // sendAndReceive adds, and its reply refreshes the lock state and the buffer.
    MpPacketFromServer result = sendAndReceive(new MpPacketFromClient(session));
    if (result.isBufferUpdateExisting())
      selectBuffer.update(result.getBufferUpdate());
  }
  
  
  
  // ====================== Queries management =====================
  
  
  
    // ----------------------- SELECT -----------------------
    
  public MtSelectResult sendSelect(MtSelectQuery query, MtSelectResultProvider resultCreator) throws FatalException
  {

    // first, check in the SelectQueryResult cache
    MtSelectResult selectResult = selectBuffer.getSelectResult(query);    
    // On a hit for the full query, the result is stored again and returned without a round trip
    // and without checking isExecutionOk.
    if (selectResult != null)
    {
      selectBuffer.store(selectResult); // this syntax concerns the possible modification
      return selectResult;
    }
    
    else
    {
      
      // second, check in the Select report cache
      MpSelectQuery mpquery = query.toMpSelectQuery();
      // A report cached for the same MpSelectQuery is reused, so only a miss in both caches costs
      // a round trip.
      MpSelectQueryReport report = selectBuffer.getSelectQueryReport(mpquery);
      
      // third, send the query directly
      if (report == null)
        report = physicalSendSelect(mpquery);
      
      // The result is built from the report however it was obtained, and a failed execution throws
      // before anything is stored.
      selectResult = resultCreator.createSelectResult(report, query);
      if (! selectResult.isExecutionOk())
        throw new FatalException(this, "* ERROR WHEN EXECUTING QUERY *\n" + selectResult.getMessageReport());
    }
    
    
    // Storing on the miss path lets the next identical query hit the first cache.
    selectBuffer.store(selectResult); // this syntax concerns the possible modification
    return selectResult;
    
  }


    
    
  // ----------------------- INSERT, UPDATE, DELETE -----------------------
  
  public MtInsertResult sendInsert(MtInsertQuery query, MtInsertQueryBuilder qb) throws FatalException
  {
    MpPacketFromClient p = new MpPacketFromClient(session);
    p.addQuery(query.toMpInsertQuery());
    
    MpPacketFromServer result = sendAndReceive(p);
    
    // The reply must hold exactly one insert report, matching the single query added above; a
    // missing list or any other count throws.
    if (! result.isInsertQueryReportListExisting())
      throw new FatalException(this, "There is no InsertQueryReport in the packet from server " + result);
    
    // get the list of "query report" and check its validity
    List lstQueryReport = result.getInsertQueryReportList();
    if (lstQueryReport.size() != 1)
      throw new FatalException(this, "lstQueryReport.size() != 1");
    MpInsertQueryReport queryReport = (MpInsertQueryReport) lstQueryReport.get(0);
    
    // there's an update of the buffer ?
    if (result.isBufferUpdateExisting())
      selectBuffer.update(result.getBufferUpdate());
            
    return qb.createInsertResult(queryReport, query);
  }
  
  
  
  public MtUpdateResult sendUpdate(MtUpdateQuery query, MtUpdateQueryBuilder qb) throws FatalException
  {
    MpPacketFromClient p = new MpPacketFromClient(session);
    p.addQuery(query.toMpUpdateQuery());
    
    MpPacketFromServer result = sendAndReceive(p);

    if (! result.isUpdateQueryReportListExisting())
      throw new FatalException(this, "There is no UpdateQueryReport in the packet from server " + result);
    
    // get the list of "query report" and check its validity
    List lstQueryReport = result.getUpdateQueryReportList();
    if (lstQueryReport.size() != 1)
      throw new FatalException(this, "lstQueryReport.size() != 1");
    MpUpdateQueryReport queryReport = (MpUpdateQueryReport) lstQueryReport.get(0);
    
    // there's an update of the buffer ?
    if (result.isBufferUpdateExisting())
      selectBuffer.update(result.getBufferUpdate());
            
    return qb.createUpdateResult(queryReport, query);
  }
  
  
  
  public MtDeleteResult sendDelete(MtDeleteQuery query, MtDeleteQueryBuilder qb) throws FatalException
  {
    MpPacketFromClient p = new MpPacketFromClient(session);
    p.addQuery(query.toMpDeleteQuery());
    
    MpPacketFromServer result = sendAndReceive(p);

    if (! result.isDeleteQueryReportListExisting())
      throw new FatalException(this, "There is no DeleteQueryReport in the packet from server " + result);
    
    // get the list of "query report" and check its validity
    List lstQueryReport = result.getDeleteQueryReportList();
    if (lstQueryReport.size() != 1)
      throw new FatalException(this, "lstQueryReport.size() != 1");
    MpDeleteQueryReport queryReport = (MpDeleteQueryReport) lstQueryReport.get(0);
    
    // there's an update of the buffer ?
    if (result.isBufferUpdateExisting())
      selectBuffer.update(result.getBufferUpdate());
            
    return qb.createDeleteResult(queryReport, query);
  }
  
    
  
  
  
  
  
  
  
  // =========================================================================================
  
  
  
  
  private MpSelectQueryReport physicalSendSelect(MpSelectQuery query) throws FatalException
  {
    
    // Reached only when both caches miss; the report-list rules are the same as for insert, update
    // and delete.
    MpPacketFromClient p = new MpPacketFromClient(session);
    p.addQuery(query);
    
    MpPacketFromServer result = sendAndReceive(p);

    if (! result.isSelectQueryReportListExisting())
      throw new FatalException(this, "There is no SelectQueryReport in the packet from server " + result);
    
    // get the list of "query report" and check its validity
    List lstQueryReport = result.getSelectQueryReportList();
    if (lstQueryReport.size() != 1)
      throw new FatalException(this, "lstQueryReport.size() != 1");
    MpSelectQueryReport queryReport = (MpSelectQueryReport) lstQueryReport.get(0);
    
    // there's an update of the buffer ?
    if (result.isBufferUpdateExisting())
      selectBuffer.update(result.getBufferUpdate());
            
    return queryReport;
  }
  
  
  
  

  private MpPacketFromServer sendAndReceive(MpPacketFromClient p) throws FatalException
  {

    // The wait cursor is shown for the whole round trip, and the finally block clears it even when
    // sending or the update throws.
    toolkit.setCursorWait(true);
    try 
    {
      // Every packet, session and query packets included, carries a new administrative request, so
      // lock orders travel with any exchange.
      p.setAdministrativeRequest(adminInfo.createMpAdministrativeRequest());
      MpPacketFromServer result = hoheDefault.sendAndReceive(p);
  
      
      // update the administrative things
      if (result.isAdministrativeUpdateExisting())
        adminInfo.update(result.getAdministrativeUpdate());
      
      return result;
    }
    
    finally
    {
      toolkit.setCursorWait(false);
    }
  
  }
  
  
  
  // ========================= DATA MEMBERS ========================

  
  private MpSession session;
  private String clientName;
  private String userName;
  private String password;
  private HoHeDuServerProvider serverProvider;
  private HoHeDuServer hoheDefault;
  /**
   * Cache of select results and reports, read by sendSelect and refreshed from the buffer updates
   * in query replies.
   */
  private SelectResultBuffer selectBuffer;
  private AdministrativeInfo adminInfo;
  
  private ClientToolkit toolkit;
  
  
  
}
