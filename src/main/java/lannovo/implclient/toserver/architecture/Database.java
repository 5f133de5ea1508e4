/*
 * Represents one database of a DBMS on the client side: it holds its schema tables, a link to its
 * parent MtDbms and the CommunicationToServer that carries all of its traffic. While building,
 * addTable and setDbms wire the tree, and endOfCustomization checks the parent link before
 * cascading to every table. At runtime every lock, select, insert, update and delete call is
 * passed unchanged to the CommunicationToServer, so lock state and the select cache live there and
 * not here.
 */
package lannovo.implclient.toserver.architecture;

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
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.architecture.MtDbms;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.implclient.toserver.communication.CommunicationToServer;
import lannovo.implclient.toserver.schema.SchemaTable;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class Database implements MtDatabase, MtCustomizable
{
  
  /**
   * dbms stays null and the table list stays empty until Dbms.addBase and addTable fill them.
   */
  public Database(String dbName, String name, CommunicationToServer commServer)
  {
    this.dbName = dbName;
    this.name = name;
    this.commServer = commServer;
  }
  
  
  
  
  
  
  // ----------------------- Building time -----------------------
  

  
  
  // Customisation
  
  public void addTable(SchemaTable t) throws FatalException
  {
    // The table gets its link to this database before it is stored, so its own endOfCustomization
    // can find this database; the field is then reassigned with whatever add followed by
    // removeDoublons returns.
    t.setBase(this);
    lstTable = lstTable.add(t).removeDoublons();
  }
  
  
  
  public void setDbms(MtDbms dbms)
  {
    this.dbms = dbms;
  }
  
  
  public void endOfCustomization() throws FatalException
  {

    // Fails unless setDbms ran first, which Dbms.addBase does, so a Database must be added to a
    // Dbms before customization ends.
    if (dbms == null)
      throw new FatalException(this, "parent dbms must be initialized");
    
    // Cascades in list order, and every table must implement MtCustomizable or the cast throws
    // ClassCastException.
    for (int i=0; i<lstTable.size(); i++)
      ((MtCustomizable)lstTable.get(i)).endOfCustomization();
    
  }
  
  
  

  
  
  
  
  
  // ----------------------- Runtime -----------------------
  
  
  
  
  
  
  
  //    ****** General ******
  
  public MtDbms getDbms()
  {
    return dbms;
  }
  
  
  public String getDbName()
  {
    return dbName;
  }
  

  
  public String getName()
  {
    return name;
  }


  public ConstList getListTable()
  {
    return lstTable; 
  }
  

  
  public String toString()
  {
    return dbName;
  }

  
  public int hashCode()
  {
    // Starts from the negated hash of the class description, then adds each non-null field
    // multiplied by 3, 5, 7, 11 or 13.
    int result = getClass().toString().hashCode() * (-1);
    if (dbms != null)
      result = result + dbms.hashCode() * 3;
    if (commServer != null)
      result = result + commServer.hashCode() * 5;
    if (dbName != null)
      result = result + dbName.hashCode() * 7;
    if (name != null)
      result = result + name.hashCode() * 11;
    if (lstTable != null)
      result = result + lstTable.hashCode() * 13;
    return result;
  }
  

  
  public boolean equals(Object obj)
  {
    // Identity only: two Database objects with the same names and tables are still unequal.
    return obj == this;
  }

  
  
  //    ****** Communication drivers ******
  
  public CommunicationToServer getCommunicationToServer()
  {
    return commServer;
  }

  
  public boolean lock(PrimaryKeySchemaValue pksv, boolean b) throws FatalException
  {
    // True only if AdministrativeInfo records a done lock on pksv once the request has been
    // handled.
    return commServer.lock(pksv, b);
  }
  
  public void posponedLock(PrimaryKeySchemaValue pksv, boolean b) throws FatalException
  {
    commServer.posponedLock(pksv, b);
  }
  
  
  public void unlock(PrimaryKeySchemaValue pksv) throws FatalException
  {
    commServer.unlock(pksv);
  }

  public void posponedUnlock(PrimaryKeySchemaValue pksv) throws FatalException
  {
    commServer.posponedUnlock(pksv);
  }

  
  
  public void unlockAll() throws FatalException
  {
    commServer.unlockAll();
  }
  
  public void posponedUnlockAll() throws FatalException
  {
    commServer.posponedUnlockAll();
  }
  
  
  
  
  public boolean isLockedDoneOrToDo(PrimaryKeySchemaValue pksv) throws FatalException
  {
    return commServer.isLockedDoneOrToDo(pksv);
  }
  
  
  
  
  public void flushLocks() throws FatalException
  {
    commServer.flushLocks();
  }
  
  
  public MtSelectResult loadSelect(MtSelectResultProvider results, MtSelectQuery query) throws FatalException
  {
    return commServer.sendSelect(query, results);
  }
  
  
  public MtInsertResult executeInsert(MtInsertQueryBuilder queries, MtInsertQuery query) throws FatalException
  {
    return commServer.sendInsert(query, queries);
  }
  
  
  public MtUpdateResult executeUpdate(MtUpdateQueryBuilder queries, MtUpdateQuery query) throws FatalException
  {
    return commServer.sendUpdate(query, queries);
  }
  
  public MtDeleteResult executeDelete(MtDeleteQueryBuilder queries, MtDeleteQuery query) throws FatalException
  {
    return commServer.sendDelete(query, queries);
  }
  
  
  public MtSchemaTable getSchemaTable(String name) throws FatalException
  {
    // A null name never matches; otherwise the first table whose getDbName equals name ignoring
    // case wins, so "Orders" finds a table named "ORDERS", and no match gives null.
    if (name == null)
      return null;
    for (int i=0; i<lstTable.size(); i++)
    {
      MtSchemaTable i_table = (MtSchemaTable) lstTable.get(i);
      if (name.equalsIgnoreCase(i_table.getDbName()))
        return i_table;
    }
    return null;
  }
  
  
  
  


  






















// ------------------------- DATA MEMBERS -------------------------



  private MtDbms dbms;
  private CommunicationToServer commServer;
  private String dbName, name;
  /**
   * Starts empty so getListTable and the loops never see null.
   */
  private ConstList lstTable = ConstList.createEmpty();


}
