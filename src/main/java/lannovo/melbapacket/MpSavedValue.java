/*
 * Holds one column read from the database, as a column type, a column name and a string value.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Contains the value of a column from the database.
 */
public class MpSavedValue implements Serializable
{
   /**
    * @see MpSelectColumn
    */
   public MpSavedValue(int iColumnType_, String strColumn_, String strValue_) throws FatalException
   {
      // The type is checked by MpSelectColumn.checkColumnType before any field is set, so if that
      // check throws, nothing is assigned. The name and value are stored as given and may be null.
      MpSelectColumn.checkColumnType(iColumnType_);
      columnType = iColumnType_;
      column = strColumn_;
      value = strValue_;
   }

   public int getColumnType() throws FatalException
   {
      return columnType;
   }

   public String getColumn() throws FatalException
   {
      return column;
   }

   public String getValue() throws FatalException
   {
      return value;
   }

   public String toString()
   {
      StringBuffer sbReturn = new StringBuffer();
      // Shows only the name and value; the type is left out.
      sbReturn.append(column + " = " + value);
      return sbReturn.toString();
   }

   public int hashCode()
   {
      int iReturn = (getClass().toString().hashCode() * -1);
      // The type is skipped when it is -1, the field's initial value, which the constructor always
      // overwrites.
      if(columnType != -1)
      {
         iReturn += (columnType * 3);
      }
      if(column != null)
      {
         iReturn += (column.hashCode() * 5);
      }
      if(value != null)
      {
         iReturn += (value.hashCode() * 7);
      }
      return iReturn;
   }

   public boolean equals(Object o)
   {
      if(o == this)
      {
         return true;
      }
      if(o instanceof MpSavedValue == false)
      {
         return false;
      }
      MpSavedValue other = (MpSavedValue)o;
      if(columnType != other.columnType)
      {
         return false;
      }
      if(MelbaToolkit.notEquals(column, other.column))
      {
         return false;
      }
      if(MelbaToolkit.notEquals(value, other.value))
      {
         return false;
      }
      return true;
   }

   private int columnType = -1;
   private String column;
   private String value;
}
