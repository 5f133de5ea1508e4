/*
 * Bridges HTTP POST requests to the packet protocol: init builds a single AnalyserDispatcher from
 * the log and query converter that subclasses supply, and each doPost hands it the request body
 * and response stream. The servlet is itself the analyser provider, so the dispatcher calls back
 * createPacketFromClientAnalyser while it is being constructed. destroy asks the dispatcher to
 * release its locks and sessions.
 */
package lannovo.config.configclientservlet.server;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lannovo.server.PacketFromClientAnalyser;
import lannovo.server.ServerLog;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public abstract class MelbaServlet extends HttpServlet
  implements PacketFromClientAnalyserProvider
{ 
  // Codage de la customization du serveur
  private DefaultCustomization customization;

  // Entry point du protocole de client
  private AnalyserDispatcher dispatcher;

  public abstract PacketFromClientAnalyser createPacketFromClientAnalyser (ServerLog slog, DbmsQueryConverter qcv)
    throws FatalException;

  /**
   * Runs at instantiation, before init; a subclass override of initServerLanguageDefinitions
   * executes here before the subclass's own field initializers have run.
   */
  public MelbaServlet ()
    throws FatalException 
  {
    this.customization = new DefaultCustomization ();
    // Appeller une methode abstraite, qui va declarer les
    // objets applicatifs du serveur
    initServerLanguageDefinitions (customization);
  }
 
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    try 
    {
      response.setContentType("application/octet-stream");
      // dispatcher is only set in init, so init must have run first; the body is read as one
      // zipped serialized packet and the reply is written back the same way.
      dispatcher.work (request.getInputStream (), response.getOutputStream ());
    }
    catch (Throwable e)
    {
      getServletContext().log("Error when doPost in melba servlet: " + e.getMessage());
      // Any failure, including a FatalException the dispatcher has already logged, reaches the
      // container wrapped in a ServletException.
      throw new javax.servlet.ServletException(e);
    }
  }
  
  public void init(ServletConfig config)
    throws javax.servlet.ServletException
  {
    super.init(config);
    try
    {
      // Passing this as the provider makes the dispatcher build its single analyser through this
      // servlet's createPacketFromClientAnalyser.
      dispatcher = new AnalyserDispatcher (createServerLog (), createDbmsQueryConverter (), this);
    }
    catch (Throwable e)
    {
      getServletContext().log("Error when init melba servlet: " + e.getMessage());
      throw new javax.servlet.ServletException(e);
    }
  }
  
  public void destroy ()
  {
    getServletContext().log (
        " --- destroy " + this.getClass().toString()  + "\n");
    try
    {
      dispatcher.closeAll ();
    }
    catch (Exception e)
    {
      getServletContext().log("Error when closing melba servlet: " + e.getMessage(), e);
    }
  } // ------------------- Fin super destroy

  protected ServerLog getServerLog ()
    throws FatalException
  { return dispatcher.getServerLog (); }

  protected abstract ServerLog createServerLog () throws FatalException;

  protected abstract DbmsQueryConverter createDbmsQueryConverter () throws FatalException;

  protected DefaultCustomization getDefaultCustomization ()
    throws FatalException { return customization; }
  
  protected abstract void initServerLanguageDefinitions (
    DefaultCustomization customization) throws FatalException;
  
  /**
   * Joins each request parameter name with its first value into one line of text.
   */
  private String toStringParameters (HttpServletRequest req)
    throws javax.servlet.ServletException
  {
    StringBuffer sb = new StringBuffer ();
    sb.append ("....... PARAMETRES ......");
    Enumeration enuParam = req.getParameterNames ();
    while (enuParam.hasMoreElements ())
    {
      String kPar = (String) enuParam.nextElement ();
      String vPar = req.getParameter (kPar);
      sb.append (" ... " + kPar + " = " + vPar);
    }
    sb.append (".........................");
    return sb.toString ();
  } // -----------------fin to str de parameters

}
