/*
 * Describes the client side of a connection: client name, user, password and session id, plus a
 * closing flag. The private constructor forces creation through the factories. createAskToServer
 * is a login without a session id, createNewBasedOnSession attaches an id issued later,
 * createClosing announces the end, and createErrorSession is a placeholder. isAskForNew simply
 * tests for a missing session id.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * This class contains data for a session
 */
public class MpSession implements Serializable
{
  public static final String COMMUNICATION_VERSION = "1.0.0";
  public static final String COMMUNICATION_ERROR_VERSION = "ERROR";
  /**
   * Create an infoSession that asks for a sessionId
   * @param clientName
   * @param usr
   * @param pwd
   * @return a session that asks new sessionId
   * @throws FatalException
   */
  public static MpSession createAskToServer(String clientName, String usr, String pwd) throws FatalException
  {
    // sessionId stays null here, which is what makes isAskForNew return true for this session.
    MpSession infoSession = new MpSession();
    infoSession.clientName = clientName;
    infoSession.usr = usr;
    infoSession.pwd = pwd;
    return infoSession;
  }
  /**
   * creates an infoSession based on a valid infoSession, copying its
   *   client name and usr but not its pwd.
   * @param sessionId
   * @return an infoSession that do not ask for a new SessionId.
   * @throws FatalException
   */
  public MpSession createNewBasedOnSession(String sessionId) throws FatalException
  {
    // pwd is not copied, so the new session carries no password; passing a null sessionId would
    // leave it asking for a new one.
    MpSession infoSession = new MpSession();
    infoSession.clientName = this.clientName;
    infoSession.usr = this.usr;
    infoSession.sessionId = sessionId;
    return infoSession;
  }
  /**
   * Creates a final infoSession based on a valid infoSession.
   * @return an infoSession that take note that the connection is closed.
   * @throws FatalException
   */
  public MpSession createClosing() throws FatalException
  {
    // Copies the id but not pwd, and sets bClosing, which is the only way that flag becomes true.
    MpSession infoSession = new MpSession();
    infoSession.clientName = this.clientName;
    infoSession.usr = this.usr;
    infoSession.sessionId = this.sessionId;
    infoSession.bClosing = true;
    return infoSession;
  }
  /**
   * Creates a dummy session for errors
   * @return an infoSession for errors.
   * @throws FatalException
   */
  public static MpSession createErrorSession() throws FatalException
  {
    // Fills the name, user and password with the same placeholder and no session id, so this
    // session also reports isAskForNew.
    MpSession infoSession = new MpSession();
    infoSession.clientName = "unknown";
    infoSession.usr = "unknown";
    infoSession.pwd = "unknown";
    return infoSession;
  }
  /* Private to make sure that we always come by methods */
  private MpSession() throws FatalException
  {
    //do nothing
  }
  /**
   * tells whether this info session represents a request for a new sessionId
   * @return true if it is the case
   * @throws FatalException
   */
  public boolean isAskForNew() throws FatalException
  {
    // A null id is the only signal of a new-session request; no separate flag exists.
    return sessionId == null;
  }
  /**
   * tells whether this info session communicate that the client closes the connection
   * @return true if it is the case
   * @throws FatalException
   */
  public boolean isClosing() throws FatalException
  {
    return bClosing;
  }
  /**
   * Gets the session Id
   * @return the session Id
   * @throws FatalException
   */
  public String getSessionId() throws FatalException
  {
    return sessionId;
  }
  /**
   * Gets the client name
   * @return the client name
   * @throws FatalException
   */
  public String getClientName() throws FatalException
  {
    return clientName;
  }
  /**
   * Gets the user name
   * @return the user name
   * @throws FatalException
   */
  public String getUserName() throws FatalException
  {
    return usr;
  }
  /**
   * Gets the password
   * @return the password
   * @throws FatalException
   */
  public String getPassword() throws FatalException
  {
    return pwd;
  }
  /*
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Session");
    if (sessionId != null)
    {
      sb.append(" "+ sessionId );
    }
    if (clientName != null)
    {
      sb.append(" client=" + clientName);
    }
    if (usr != null)
    {
      sb.append(" usr=" + usr );
    }
    if (pwd != null)
    {
      // never show the password itself
      sb.append(" pwd=***");
    }
    return sb.toString();
  }
  /*
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Adds the negated class-name hash and the factor-weighted hashes of the present string
    // fields; bClosing is left out, as it is in equals.
    int hash = this.getClass().toString().hashCode()* -1;
    if (sessionId != null)
    {
      hash += sessionId.hashCode()*3;
    }    
    if (clientName != null)
    {
      hash += clientName.hashCode()*5;
    }
    if (usr != null)
    {
      hash += usr.hashCode()*7;
    }    
    if (pwd != null)
    {
      hash += pwd.hashCode()*11;
    }    
    return hash;
  }
  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (!(obj instanceof MpSession))
    {
      return false;
    }
    // bClosing is not compared. A session from createNewBasedOnSession and its createClosing copy
    // share id, client, user and a null pwd, so they are equal and hash alike.
    MpSession otherObj = (MpSession)obj;
    if (MelbaToolkit.notEquals(sessionId, otherObj.sessionId))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(clientName, otherObj.clientName))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(usr, otherObj.usr))
    {
      return false;
    }
    if (MelbaToolkit.notEquals(pwd, otherObj.pwd))
    {
      return false;
    }
    return true;
  }
  
  //
  // ============ PRIVATE ============
  //
  private String sessionId;
  private String clientName;
  private String usr;
  private String pwd;
  
  /**
   * Set only by createClosing.
   */
  private boolean bClosing = false;
}
