package lannovo.config.configclientservlet.server;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;

import lannovo.melbapacket.MpSession;
import lannovo.server.ServerLog;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Implemente l'interface de log pour un serveur melba Servlet. L'implementation
 * ecrit dans les fichiers specifies par le servlet s'ils existent, et les
 * messages generaux aussi dans le context du serveur.
 */
public class ServletLog
implements ServerLog
/* -------------------------------------------------------------------- *
 | Règle des verrous:                                                   |
 |    > Tous les messages passent par les méthodes :                    |
 |      - decompte nb session (synchronized sur le compteur static)     |
 |      - declareMsg (synchronized sur le writer passé en paramètre)    |
 |    > Le writer principal du log est rerouté sur le                   |
 |      servlet context, il faut sychroniser sur le writer principal    |
 |      pour être certain que les messages successifs soient tous       |
 |      gérés au même endroit par un seul thread.                       |
 | -------------------------------------------------------------------- */
{//---------------------------- CONSTRUCTEUR ------------------------------ 
  /** Construire une ServletLog basée sur les parametres
   * @param context le contexte courant du servlet ci besoin
   * @param urlServlet l'url du servlet qui va utilise le log
   * @param fileMaj nom du fichier ou rapporter les messages sur les insert/update/delete
   * @param fileSelect nom du fichier ou rapporter les messages sur les select_query:
   * ce dernier peut etre null.
   * @param fileMain fichier de rapports generaux sur le fonctionnement du
   * serveur.
   * @throws FatalException si impossible de creer un writer sur les fichiers
   */
  public ServletLog (
      ServletContext context,
      String urlServlet,
      String fileMaj,
      String fileSelect,
      String fileMain
      ) throws FatalException
  {
    this.context = context;
    strServlet = urlServlet.substring(6, urlServlet.length()); 
    try
    {
      // Comme toujours pour le filewriter, l'option append (2ieme param)
      // doit etre saisi a true, car toutes les sessions concurrencielles
      // gerent un newBufferWriter complet sur le meme fichier de trace.
      if (fileMaj != null)
      	majWriter = new FileWriter (fileMaj, true);
      if (fileSelect != null)
        selectWriter = new FileWriter (fileSelect, true);
      if (fileMain != null)
        mainWriter = new FileWriter (fileMain, true);
    } catch (IOException ioe)
    {
      MelbaToolkit.closeQuietly (majWriter);
      MelbaToolkit.closeQuietly (selectWriter);
      MelbaToolkit.closeQuietly (mainWriter);
      throw new FatalException (this, "Cannot open the log file", ioe);
    }
  } //------------------- Fin constructeur 

  //---------------------- SERVER LOG METHODS ------------------------------
  public void declareSession (MpSession aSession)
    throws FatalException
  { 
    // NB: quelque soit le thread, il ne peut y avoir qu'une seule
    // ecriture en association au log principal.
    // En effet le reroutage du canal d'ecriture est sur le contexte
    // partage
    synchronized (context != null ? (Object) context : ServletLog.class)
    {
      // Incrementer le compteur de session
      int nbSession = declareBeginSession (strServlet);
      writeInMainLog (" + (" + nbSession + ") " + strServlet +
        " : session = " + aSession.getSessionId () +
        " for the client: " + aSession.getClientName ());
    }
  }
  
  public void declareClosingSession (MpSession aSession)
    throws FatalException
  {
    // NB: quelque soit le thread, il ne peut y avoir qu'une seule
    // ecriture en association au log principal.
    // En effet le reroutage du canal d'ecriture est sur le contexte
    // partage
    synchronized (context != null ? (Object) context : ServletLog.class)
    {
      int nbSession = declareEndSession (strServlet);
      writeInMainLog (" - (" + nbSession + ") " + strServlet +
        " : session = " + aSession.getSessionId () +
        " for the client: " + aSession.getClientName ());
    }
  }

  
  public void declareInsert (String string)
    throws FatalException
  {
  	// Si aucun fichier maj n'a été ouvert, on ne gere pas le log des update
  	if (majWriter==null)
  		return;
    declareMsg (majWriter, " - INSERT " + strServlet + " : " + string);
  }
  
  public void declareUpdate (String string)
    throws FatalException
  {
  	// Si aucun fichier maj n'a été ouvert, on ne gere pas le log des update
    if (majWriter==null)
      return;
    declareMsg (majWriter, " - UPDATE " + strServlet + " : " + string);
  }
  
  public void declareDelete (String string)
    throws FatalException
  {
  	// Si aucun fichier maj n'a été ouvert, on ne gere pas le log des update
    if (majWriter==null)
      return;
    declareMsg (majWriter, " - DELETE " + strServlet + " : " + string);
  }
  
  public void declareSelect (String string)
    throws FatalException
  {
    // Si aucun fichier select n'a été ouvert, on ne gere pas le log des select
    if (selectWriter==null)
      return;
    declareMsg (selectWriter, strServlet + " : " + string);
  }
  public void declareDbError (String string)
    throws FatalException
  {
    writeInMainLog ("* DB ERROR " + strServlet + " : " + string);
  }
  
  public void declareClientError (String string)
    throws FatalException
  {
    writeInMainLog ("* CLIENT ERROR " + strServlet + " : " + string);
  }
  
  public void declareServerError (String string)
    throws FatalException
  {
    writeInMainLog ("* SERVER ERROR " + strServlet + " : " + string);
  }
  public void declareWorkingError (String string)
    throws FatalException
  {
    writeInMainLog ("* WORKING ERROR " + strServlet + " : " + string);
  }

  //-------------------------- METHODES PRIVATES -----------------------
  /** Cette methode concentre un point focal de synchronisation
   * pour la gestion du log du servlet
   * @param writer flux d'ecriture protege
   * @param msg message a envoyer
   * @throws FatalException en cas d'erreur d'ecriture (par exemple disque plein).
   */
  private static void declareMsg (Writer writer, String msg)
  throws FatalException
  {
  	if (writer==null)
  		return;
    try
   {
      Date date = new Date ();
      // La synchronisation doit portée sur l'objet qui est en commun
      // avec toutes les sessions
      synchronized (writer)
      {
      	// Protection du flux d'ecriture
        BufferedWriter bw = new BufferedWriter (writer);
        bw.write (date.toString() + " : " + msg);
        bw.newLine ();
        bw.flush ();	
      }
    } catch (IOException ioe)
    {
      throw new FatalException ("Error when writing into log", ioe);
    }
  } //------------------- Fin declare Msg

  private void writeInMainLog (String msg ) throws FatalException
  {
  	if (mainWriter!=null)
  		declareMsg (mainWriter, msg);
    if (context!=null)
      context.log (msg);
  } //------------------- Fin write Main Log
  
  
  //--------------------------- METHODES STATIC ----------------------------
  /** Incrementer et renvoyer le nombre de sessions en cours du servlet.
   * Le compteur de session est static pour une application de servlet
   * @param servlet url specifite du servlet melba
   * @return compte du nombre de session en cours pour ce servlet
   */
  protected static synchronized int declareBeginSession (String servlet)
  throws FatalException
  {
    Integer iRef = (Integer) hshNbClientsServlets.get (servlet);
    int nbClient;
    if (iRef!=null)
      nbClient = iRef.intValue () + 1;
    else
      nbClient = 1;
    hshNbClientsServlets.put (servlet, new Integer (nbClient));
    return nbClient;
  }
  
  protected static synchronized int declareEndSession (String servlet)
  throws FatalException
  {
    Integer iRef = (Integer) hshNbClientsServlets.get (servlet);
    int nbClient;
    if (iRef!=null)
    {
      nbClient = iRef.intValue() - 1;
      if (nbClient>0)
      	hshNbClientsServlets.put (servlet, new Integer (nbClient));
      else if (nbClient==0)
      {
        hshNbClientsServlets.remove (servlet);        
      }
      else
        throw FatalException.createFromAnonymous (
          "Wrong SchemaValue client counter in end-declaration for the servlet: " +
          servlet + " : " + nbClient);
    }
    else
      throw FatalException.createFromAnonymous (
          "End of session before create new session !!! for the servlet : "
          + servlet);
    return nbClient;
  } //------------------ Fin declare End Client

//------------------------ DEFINITION DES ATTRIBUTS ---------------------------
  // Compteur des clients pour ecriture dans les logs
  protected static HashMap hshNbClientsServlets = new HashMap ();
  // Contexte provenant du servlet pour ecriture des log
  protected ServletContext context;
  // Nom du servlet
  protected String strServlet;

  private FileWriter majWriter;
  private FileWriter selectWriter;
  private FileWriter mainWriter;
} // ---------------------------------------------------------
