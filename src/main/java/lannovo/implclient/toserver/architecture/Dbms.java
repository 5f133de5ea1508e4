/*
 * Groups the databases reached through one DBMS, links each of them to this Dbms while building,
 * and opens or closes all of their server sessions at runtime.
 */
package lannovo.implclient.toserver.architecture;

import lannovo.client.toserver.architecture.MtDbms;
import lannovo.client.util.MtCustomizable;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class Dbms implements MtDbms, MtCustomizable
{
  
  
  public Dbms(String dbmsName) throws FatalException
  {
    this.dbmsName = dbmsName;
  }
  
  
  
  
  
  // -------------------------- Building time ---------------------------
  
  
  // Customization  
  
  public void addBase(Database d) throws FatalException
  {
    // The link is set first, so the database's endOfCustomization check passes.
    d.setDbms(this);
    lstDb = lstDb.add(d);
  }
  
  
  public void setEnvironment(Environment e)
  {
    env = e;
  }
  
  
  
  
  // End of customization
  
  public void endOfCustomization() throws FatalException
  {

    // setEnvironment is called by Environment.addDbms, so a Dbms must be added to an Environment
    // before customization ends.
    if (env == null)
      throw new FatalException(this, "parent environment must be initialized");
    
    for (int i=0; i<lstDb.size(); i++)
      ((MtCustomizable)lstDb.get(i)).endOfCustomization();
    
  }

  











  
  // ---------------------------- Runtime -----------------------------
  
  
  
  
  //  *********** General ******************
  
  public String getDbmsName() throws FatalException
  {
    return dbmsName;
  }
  
  
  public void openSessions() throws FatalException
  {
    for (int i=0; i<lstDb.size(); i++)
      ((Database)lstDb.get(i)).getCommunicationToServer().openSession();
  }
  
  
  public void closeSessions() throws FatalException
  {
    for (int i=0; i<lstDb.size(); i++)
    {
      Database db = (Database) lstDb.get(i);
      // Only open sessions are closed, so a second call, or a call after a partial open, does not
      // try to close a null session.
      if (db.getCommunicationToServer().isSessionOpened()) 
        db.getCommunicationToServer().closeSession();
    }
  }

  
  

  
  
  
  
  
  // ------------------------- DATA MEMBERS --------------------------
  
  
  private String dbmsName;
  private Environment env;
  private ConstList lstDb = ConstList.createEmpty();

  
  
  
  
}
