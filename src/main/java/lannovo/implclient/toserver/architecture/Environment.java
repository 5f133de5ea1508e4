/*
 * Root of the Environment, Dbms, Database and table tree: it holds the DBMS list, starts the
 * endOfCustomization cascade, and passes session opening and closing on to every Dbms.
 */
package lannovo.implclient.toserver.architecture;

import lannovo.client.toserver.architecture.MtEnvironment;
import lannovo.client.util.MtCustomizable;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class Environment implements MtEnvironment, MtCustomizable
{

  
  
  public Environment()
  {
    // nothing
  }
  
  public Environment(Dbms d) throws FatalException
  {
    this();
    // Same as the empty constructor followed by addDbms, so the Dbms gets its link to this
    // environment.
    addDbms(d);
  }
  
  
  
  
  
  
  
  // ---------------------------- Building time ---------------------------
  
  
  public void addDbms(Dbms d) throws FatalException
  {
    d.setEnvironment(this);
    lstDbms = lstDbms.add(d);
  }
  
  
  
  // End of customization
  
  public void endOfCustomization() throws FatalException
  {
    // There is no parent check here because this is the root; each Dbms then checks that it has
    // this environment.
    for (int i=0; i<lstDbms.size(); i++)
      ((MtCustomizable)lstDbms.get(i)).endOfCustomization();
  }

  
  
  
  
  

  
  
  // ---------------------------- Runtime -----------------------|-----
  
  
  public void openSessions() throws FatalException
  {
    for (int i=0; i<lstDbms.size(); i++)
      ((Dbms)lstDbms.get(i)).openSessions();
  }

  
  
  
  public void closeSessions() throws FatalException
  {
    for (int i=0; i<lstDbms.size(); i++)
      ((Dbms)lstDbms.get(i)).closeSessions();
  }
  
  


  
  
  
  
  
  
  
  
  // ------------------------------ DATA MEMBERS --------------------------
  
  private ConstList lstDbms = ConstList.createEmpty();


}
