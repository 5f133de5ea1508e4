/*
 * Represents a primary key value as a fixed, non-empty ConstList of MpSubPkValue parts, one per
 * key column, each of which may or may not carry a value yet. The constructor rejects an empty
 * list and runs checkIntegrity, so every instance holds distinct parts with distinct column names.
 * The other methods split the parts into known and unknown values, join the known values for
 * display, or look one up by column name and type.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Assure that:<ul>
 * <li>There is not the same subPkValue two time
 * <li>There is not a column with two time a value
 * </ul>
 */
public class MpPkValue implements Serializable
{
   public MpPkValue(ConstList lstSubPkValue_) throws FatalException
   {
      // Null and empty are both refused, so the loops below always see at least one part and
      // isComplete can never be true for an empty key.
      if((lstSubPkValue_ == null) || (lstSubPkValue_.isEmpty() == true))
      {
         throw new FatalException(this, "Cannot create a PkValue with an empty list of SubPkValue");
      }
      lstSubPkValue = lstSubPkValue_;
      // check if there is not the same subPkValue two time or a column with two time a value
      checkIntegrity();
   }

   /**
    * True only when every part has a value; one missing value makes the whole key incomplete.
    */
   public boolean isComplete() throws FatalException
   {
      for(int iRow = 0; iRow < lstSubPkValue.size(); iRow++)
      {
         MpSubPkValue subPkValue = (MpSubPkValue)lstSubPkValue.get(iRow);
         if(subPkValue.isValueExisting() == false)
         {
            return false;
         }
      }
      return true;
   }

   public ConstList getSubPkValueList() throws FatalException
   {
      return lstSubPkValue;
   }

   /**
    * Keeps the original order. Together with getUnknownValueSubPkValueList it splits the parts
    * into two lists that never overlap.
    */
   public ConstList getKnownValueSubPkValueList() throws FatalException
   {
      ArrayList lstReturn = new ArrayList();
      for(int iRow = 0; iRow < lstSubPkValue.size(); iRow++)
      {
         MpSubPkValue subPkValue = (MpSubPkValue)lstSubPkValue.get(iRow);
         if(subPkValue.isValueExisting())
         {
            lstReturn.add(subPkValue);
         }
      }
      return ConstList.createConfidence(lstReturn);
   }

   public ConstList getUnknownValueSubPkValueList() throws FatalException
   {
      ArrayList lstReturn = new ArrayList();
      for(int iRow = 0; iRow < lstSubPkValue.size(); iRow++)
      {
         MpSubPkValue subPkValue = (MpSubPkValue)lstSubPkValue.get(iRow);
         if(subPkValue.isValueExisting() == false)
         {
            lstReturn.add(subPkValue);
         }
      }
      return ConstList.createConfidence(lstReturn);
   }

   public String valuesToDisplay(String strSeparator_) throws FatalException
   {
      StringBuffer sbReturn = new StringBuffer();
      List        lstValueList = new ArrayList();
      for(int iRow = 0; iRow < lstSubPkValue.size(); iRow++)
      {
         MpSubPkValue subPkValue = (MpSubPkValue)lstSubPkValue.get(iRow);
         if(subPkValue.isValueExisting())
         {
            // Each known value is preceded by the separator, and the leading separator is cut off
            // afterwards. With values "7" and "x" and separator ", ", the buffer becomes ", 7, x"
            // and the result is "7, x".
            sbReturn.append(strSeparator_);
            sbReturn.append(subPkValue.getValue());
         }
      }
      // With no known values the buffer is empty, so "" is returned. A single empty value with a
      // non-empty separator also ends here.
      if(sbReturn.length() <= strSeparator_.length())
      {
         return "";
      }
      return sbReturn.substring(strSeparator_.length());
   }

   public String getValue(String strColumn_, int iColumnType_) throws FatalException
   {
      for(int iRow = 0; iRow < lstSubPkValue.size(); iRow++)
      {
         MpSubPkValue subPkValue = (MpSubPkValue)lstSubPkValue.get(iRow);
         // Both the column name and the type must match. Because checkIntegrity forbids repeated
         // column names, at most one part can match by name.
         if((iColumnType_ == subPkValue.getColumnType()) && (strColumn_.equals(subPkValue.getColumn())))
         {
            if(subPkValue.isValueExisting() == true)
            {
               return subPkValue.getValue();
            }
            // A column that is found but has no value throws a different message from a column
            // that is not found at all.
            throw new FatalException(this, "Value is undefined for the column '" + strColumn_ + "' type '" + iColumnType_ + "'");
         }
      }
      throw new FatalException(this, "Cannot find the column '" + strColumn_ + "' type '" + iColumnType_ + "'");
   }

   public String toString()
   {
      StringBuffer sbReturn = new StringBuffer();
      // The field can be null only while the constructor is still running, before the assignment.
      if(lstSubPkValue != null)
      {
         sbReturn.append(lstSubPkValue);
      }
      else
      {
         sbReturn.append("Empty-PkValue");
      }
      return sbReturn.toString();
   }

   public int hashCode()
   {
      int iReturn = (getClass().toString().hashCode() * -1);
      if(lstSubPkValue != null)
      {
         iReturn += (lstSubPkValue.hashCode() * 5);
      }
      return iReturn;
   }

   public boolean equals(Object o)
   {
      if(o == this)
      {
         return true;
      }
      if(o instanceof MpPkValue == false)
      {
         return false;
      }
      MpPkValue other = (MpPkValue)o;
      if(MelbaToolkit.notEquals(lstSubPkValue, other.lstSubPkValue))
      {
         return false;
      }
      return true;
   }

   /**
    * check if there are the same subPkValue 2 time or a column with 2 time a value
    */
   private void checkIntegrity() throws FatalException
   {
      List lstMpSubPkValue = new LinkedList();
      List lstColumnName   = new LinkedList();
      for(int i = 0; i < lstSubPkValue.size(); i++)
      {
         MpSubPkValue subPkValue = (MpSubPkValue)lstSubPkValue.get(i);
         // The duplicate-part test runs first, so two identical parts are reported as a repeated
         // SubPkValue. Two different parts with the same column name are caught by the second
         // test, which compares names regardless of column type.
         if(lstMpSubPkValue.contains(subPkValue))
         {
            throw new FatalException(this, "The SubPkValue '" + subPkValue + "' cannot be two time in the PkValue");
         }
         lstMpSubPkValue.add(subPkValue);
         if(lstColumnName.contains(subPkValue.getColumn()))
         {
            throw new FatalException(this, "The column of the SubPkValue '" + subPkValue + "' already has a value");
         }
         lstColumnName.add(subPkValue.getColumn());
      }
   }

   private ConstList lstSubPkValue;
}
