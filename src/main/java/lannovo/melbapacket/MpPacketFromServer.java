/*
 * Collects everything the server sends back for one session in a single serializable reply: an
 * optional buffer update, an optional administrative update, an optional error message and four
 * lazily created lists of insert, update, delete and select query reports. The server side fills a
 * packet through the set and add methods. The single-valued parts may be set only once, except the
 * buffer update, which replaceBufferUpdate can overwrite. The reader must call each isXExisting
 * method before the matching getter, because every getter throws FatalException when its part is
 * absent. A null field always means "absent", and empty updates are stored as null so they also
 * read as absent.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Used to pass data between the client and the server. Notice that a MpPacketFromServer can contain several information.
 */
public class MpPacketFromServer implements Serializable
{
   /**
    * The owning session is fixed at construction and may be null; toString, hashCode and equals
    * all tolerate that.
    */
   private MpSession session;

   private MpBufferUpdate bufferUpdate;

   private MpAdministrativeUpdate adminUpdate;

   private String serverErrorMsg;

   /**
    * Each report list stays null until its first add, so null rather than an empty list marks "no
    * reports of this kind".
    */
   private List lstInsertQueryReport;

   private List lstUpdateQueryReport;

   private List lstDeleteQueryReport;

   private List lstSelectQueryReport;

   /**
    * Only the session is set here; every other part starts absent.
    */
   public MpPacketFromServer(MpSession session_) throws FatalException
   {
      session = session_;
   }

   public void setBufferUpdate(MpBufferUpdate bu_) throws FatalException
   {
      // Enforces the once-only rule: a second call fails while a non-null update is stored. A null
      // or empty argument leaves the field null, so a later call after such a call is still
      // accepted.
      if(bufferUpdate != null)
      {
         throw new FatalException(this, "Cannot add the bufferUpdate because there is already one (previous: '" + bufferUpdate + "') (new: '" + bu_ + "')");
      }
      // An empty update is turned into null, so isBufferUpdateExisting reports false and
      // getBufferUpdate throws instead of handing back an update with nothing in it.
      if((bu_ != null) && (bu_.isEmpty()))
      {
         bu_ = null;
      }
      bufferUpdate = bu_;
   }

   /**
    * Applies the same empty-to-null rule as setBufferUpdate but skips the once-only guard. A null
    * or empty argument therefore clears any stored update.
    */
   public void replaceBufferUpdate(MpBufferUpdate bu_) throws FatalException
   {
      if((bu_ != null) && (bu_.isEmpty()))
      {
         bu_ = null;
      }
      bufferUpdate = bu_;
   }

   public void setAdministrativeUpdate(MpAdministrativeUpdate au_) throws FatalException
   {
      if(adminUpdate != null)
      {
         throw new FatalException(this, "Cannot add the adminUpdate because there is already one (previous: '" + adminUpdate + "') (new: '" + au_ + "')");
      }
      if((au_ != null) && (au_.isEmpty()))
      {
         au_ = null;
      }
      adminUpdate = au_;
   }

   public void setServerErrorMessage(String serverErrorMsg_) throws FatalException
   {
      // Unlike the updates, the message is not turned into null when empty, so an empty string
      // still counts as an error. Passing null leaves the packet error-free and allows a later
      // call.
      if(serverErrorMsg != null)
      {
         throw new FatalException(this, "Cannot add the ServerErrorMessage because there is already one (previous: '" + serverErrorMsg +
                                  "') (new: '" +
                                  serverErrorMsg_ + "')");
      }
      serverErrorMsg = serverErrorMsg_;
   }

   public void addInsertQueryReport(MpInsertQueryReport iqp_) throws FatalException
   {
      // The list is created on the first add, so isInsertQueryReportListExisting becomes true
      // after one report is added, even a null one.
      if(lstInsertQueryReport == null)
      {
         lstInsertQueryReport = new ArrayList();
      }
      lstInsertQueryReport.add(iqp_);
   }

   public void addUpdateQueryReport(MpUpdateQueryReport uqp_) throws FatalException
   {
      if(lstUpdateQueryReport == null)
      {
         lstUpdateQueryReport = new ArrayList();
      }
      lstUpdateQueryReport.add(uqp_);
   }

   public void addDeleteQueryReport(MpDeleteQueryReport dqp_) throws FatalException
   {
      if(lstDeleteQueryReport == null)
      {
         lstDeleteQueryReport = new ArrayList();
      }
      lstDeleteQueryReport.add(dqp_);
   }

   public void addSelectQueryReport(MpSelectQueryReport sqp_) throws FatalException
   {
      if(lstSelectQueryReport == null)
      {
         lstSelectQueryReport = new ArrayList();
      }
      lstSelectQueryReport.add(sqp_);
   }

   public MpSession getSession() throws FatalException
   {
      return session;
   }

   /**
    * Success depends only on there being no server error message; the query report lists and their
    * own database error texts are not consulted.
    */
   public boolean isExecutionOk() throws FatalException
   {
      if(serverErrorMsg == null)
      {
         return true;
      }
      return false;
   }

   public boolean isSelectQueryReportListExisting() throws FatalException
   {
      if(lstSelectQueryReport != null)
      {
         return true;
      }
      return false;
   }

   /**
    * Returns the stored list itself, so changes a caller makes to it show up in this packet, its
    * hashCode and equals.
    */
   public List getSelectQueryReportList() throws FatalException
   {
      if(isSelectQueryReportListExisting())
      {
         return lstSelectQueryReport;
      }
      throw new FatalException(this, "Method disabled, please check isSelectQueryReportListExisting() before");
   }

   public boolean isInsertQueryReportListExisting() throws FatalException
   {
      if(lstInsertQueryReport != null)
      {
         return true;
      }
      return false;
   }

   public List getInsertQueryReportList() throws FatalException
   {
      if(isInsertQueryReportListExisting())
      {
         return lstInsertQueryReport;
      }
      throw new FatalException(this, "Method disabled, please check isInsertQueryReportListExisting() before");
   }

   public boolean isUpdateQueryReportListExisting() throws FatalException
   {
      if(lstUpdateQueryReport != null)
      {
         return true;
      }
      return false;
   }

   public List getUpdateQueryReportList() throws FatalException
   {
      if(isUpdateQueryReportListExisting())
      {
         return lstUpdateQueryReport;
      }
      throw new FatalException(this, "Method disabled, please check isUpdateQueryReportListExisting() before");
   }

   public boolean isDeleteQueryReportListExisting() throws FatalException
   {
      if(lstDeleteQueryReport != null)
      {
         return true;
      }
      return false;
   }

   public List getDeleteQueryReportList() throws FatalException
   {
      if(isDeleteQueryReportListExisting())
      {
         return lstDeleteQueryReport;
      }
      throw new FatalException(this, "Method disabled, please check isDeleteQueryReportListExisting() before");
   }

   public boolean isBufferUpdateExisting() throws FatalException
   {
      if(bufferUpdate != null)
      {
         return true;
      }
      return false;
   }

   public MpBufferUpdate getBufferUpdate() throws FatalException
   {
      if(isBufferUpdateExisting())
      {
         return bufferUpdate;
      }
      throw new FatalException(this, "Method disabled, please check isBufferUpdateExisting() before");
   }

   public boolean isAdministrativeUpdateExisting() throws FatalException
   {
      if(adminUpdate != null)
      {
         return true;
      }
      return false;
   }

   public MpAdministrativeUpdate getAdministrativeUpdate() throws FatalException
   {
      if(isAdministrativeUpdateExisting())
      {
         return adminUpdate;
      }
      throw new FatalException(this, "Method disabled, please check isAdministrativeUpdateExisting() before");
   }

   public boolean isServerErrorMessageExisting() throws FatalException
   {
      if(serverErrorMsg != null)
      {
         return true;
      }
      return false;
   }

   public String getServerErrorMessage() throws FatalException
   {
      if(isServerErrorMessageExisting())
      {
         return serverErrorMsg;
      }
      throw new FatalException(this, "Method disabled, please check isServerErrorMessageExisting() before");
   }

   /**
    * Single-valued parts go on the first line and each report list on its own indented line;
    * absent parts are left out. The administrative update is labelled "locks:".
    */
   public String toString()
   {
      StringBuffer sbReturn = new StringBuffer();
      sbReturn.append("PacketFromServer");
      if(session != null)
      {
         sbReturn.append(" " + session);
      }
      if(bufferUpdate != null)
      {
         sbReturn.append(" bufferUpd:" + bufferUpdate);
      }
      if(adminUpdate != null)
      {
         sbReturn.append(" locks:" + adminUpdate);
      }
      if(serverErrorMsg != null)
      {
         sbReturn.append(" err:" + serverErrorMsg);
      }
      if(lstInsertQueryReport != null)
      {
         sbReturn.append("\n  insert:" + lstInsertQueryReport);
      }
      if(lstUpdateQueryReport != null)
      {
         sbReturn.append("\n  update:" + lstUpdateQueryReport);
      }
      if(lstDeleteQueryReport != null)
      {
         sbReturn.append("\n  delete:" + lstDeleteQueryReport);
      }
      if(lstSelectQueryReport != null)
      {
         sbReturn.append("\n  select:" + lstSelectQueryReport);
      }
      return sbReturn.toString();
   }

   public int hashCode()
   {
      // Starts from the negated hash of the class name and adds each present field's hash times
      // its own multiplier. Absent fields add nothing and int overflow simply wraps. Every field
      // used here is also compared in equals, so equal packets hash equally.
      int iReturn = (getClass().toString().hashCode() * -1);
      if(session != null)
      {
         iReturn += (session.hashCode() * 3);
      }
      if(bufferUpdate != null)
      {
         iReturn += (bufferUpdate.hashCode() * 5);
      }
      if(adminUpdate != null)
      {
         iReturn += (adminUpdate.hashCode() * 23);
      }
      if(serverErrorMsg != null)
      {
         iReturn += (serverErrorMsg.hashCode() * 7);
      }
      if(lstInsertQueryReport != null)
      {
         iReturn += (lstInsertQueryReport.hashCode() * 11);
      }
      if(lstUpdateQueryReport != null)
      {
         iReturn += (lstUpdateQueryReport.hashCode() * 13);
      }
      if(lstDeleteQueryReport != null)
      {
         iReturn += (lstDeleteQueryReport.hashCode() * 17);
      }
      if(lstSelectQueryReport != null)
      {
         iReturn += (lstSelectQueryReport.hashCode() * 19);
      }
      return iReturn;
   }

   public boolean equals(Object o)
   {
      if(o == this)
      {
         return true;
      }
      if(o instanceof MpPacketFromServer == false)
      {
         return false;
      }
      MpPacketFromServer other = (MpPacketFromServer)o;
      // Fields are compared pairwise through MelbaToolkit.notEquals, in the same order hashCode
      // uses them, and the first difference ends the comparison.
      if(MelbaToolkit.notEquals(session, other.session))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(bufferUpdate, other.bufferUpdate))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(adminUpdate, other.adminUpdate))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(serverErrorMsg, other.serverErrorMsg))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(lstInsertQueryReport, other.lstInsertQueryReport))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(lstUpdateQueryReport, other.lstUpdateQueryReport))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(lstDeleteQueryReport, other.lstDeleteQueryReport))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(lstSelectQueryReport, other.lstSelectQueryReport))
      {
         return false;
      }
      return true;
   }

}
