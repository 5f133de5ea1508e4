/*
 * Base class for the per-query result the server returns. It keeps the hash code that identifies
 * the query, an optional database success message and an optional error message. Each message has
 * an isXExisting check that must come before its getter, because the getter throws FatalException
 * when the message is null.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public abstract class MpQueryReport implements Serializable
{
   /**
    * Either message or both may be null; the constructor neither requires one nor forbids both.
    */
   public MpQueryReport(int hashCodeQuery_, String dbOkMsg_, String dbErrorMsg_) throws FatalException
   {
      hashCodeQuery = hashCodeQuery_;
      dbOkMsg       = dbOkMsg_;
      dbErrorMsg    = dbErrorMsg_;
   }

   public int getHashCodeQuery() throws FatalException
   {
      return hashCodeQuery;
   }

   public boolean isDbOkMessageExisting() throws FatalException
   {
      if(dbOkMsg != null)
      {
         return true;
      }
      return false;
   }

   public String getDbOkMessage() throws FatalException
   {
      if(isDbOkMessageExisting())
      {
         return dbOkMsg;
      }
      throw new FatalException(this, "Method disabled, please check isDbOkMessageExisting() before");
   }

   public boolean isDbErrorMessageExisting() throws FatalException
   {
      if(dbErrorMsg != null)
      {
         return true;
      }
      return false;
   }

   public String getDbErrorMessage() throws FatalException
   {
      if(isDbErrorMessageExisting())
      {
         return dbErrorMsg;
      }
      throw new FatalException(this, "Method disabled, please check isDbErrorMessageExisting() before");
   }

   public String toString()
   {
      StringBuffer sbReturn = new StringBuffer();
      sbReturn.append("MpQueryReport");
      if(dbOkMsg != null)
      {
         sbReturn.append(" ok=" + dbOkMsg);
      }
      if(dbErrorMsg != null)
      {
         sbReturn.append(" err=" + dbErrorMsg);
      }
      // A value of -1 is treated as "no query hash" and left out of the text. hashCode skips it
      // the same way, although equals still compares it directly.
      if(hashCodeQuery != -1)
      {
         sbReturn.append(" hsh=" + hashCodeQuery);
      }
      return sbReturn.toString();
   }

   public int hashCode()
   {
      int iReturn = (getClass().toString().hashCode() * -1);
      if(dbOkMsg != null)
      {
         iReturn += (dbOkMsg.hashCode() * 3);
      }
      if(dbErrorMsg != null)
      {
         iReturn += (dbErrorMsg.hashCode() * 5);
      }
      if(hashCodeQuery != -1)
      {
         iReturn += (hashCodeQuery * 7);
      }
      return iReturn;
   }

   public boolean equals(Object o)
   {
      if(o == this)
      {
         return true;
      }
      if(o instanceof MpQueryReport == false)
      {
         return false;
      }
      MpQueryReport other = (MpQueryReport)o;
      // The query hash code is compared first as a plain int, then the two messages.
      if(hashCodeQuery != other.hashCodeQuery)
      {
         return false;
      }
      if(MelbaToolkit.notEquals(dbOkMsg, other.dbOkMsg))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(dbErrorMsg, other.dbErrorMsg))
      {
         return false;
      }
      return true;
   }

   private String dbOkMsg;
   private String dbErrorMsg;
   private int hashCodeQuery;
}
