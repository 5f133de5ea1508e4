package lannovo.config.configclientservlet.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lannovo.melbapacket.MpPacketFromClient;
import lannovo.melbapacket.MpPacketFromServer;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.melbapacket.MpSession;
import lannovo.server.LockSupervisor;
import lannovo.server.PacketFromClientAnalyser;
import lannovo.server.ServerLog;
import lannovo.server.SessionSupervisor;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.util.FatalException;

public class AnalyserDispatcher
{

  public AnalyserDispatcher (ServerLog slog, DbmsQueryConverter qcv, PacketFromClientAnalyserProvider analyserProvider)
    throws FatalException
  {
    this.log = slog;
    this.queryConverter = qcv;
    this.analyserProvider = analyserProvider;
    this.sessionSupervisor = new SessionSupervisor ();
    this.lockSupervisor = new LockSupervisor ();
    this.uniqueAnalyser = analyserProvider.createPacketFromClientAnalyser (log, queryConverter);
    this.uniqueAnalyser.init (sessionSupervisor, lockSupervisor);
  }
  
  public ServerLog getServerLog ()
    throws FatalException
  { return log; }

  public final void work(InputStream is, OutputStream os)
          throws FatalException
  {

    // Juste pour avoir la reference sur l'ecriture dans le flux
    // de retour pour demander la fermeture de la session en cas
    // de probleme
    // --- Creer le stream de retour de la reponse du serveur
    java.io.ObjectOutputStream out_d = null;
    MpSession session = null;
    try {
      ZipOutputStream zo = new ZipOutputStream(os);
      ZipEntry zEntry = new ZipEntry("melbapacket");
      zo.putNextEntry(zEntry);
      out_d = new java.io.ObjectOutputStream(zo);
    } catch (Throwable e) {
      log.declareServerError ("Problem when create flow to response to client: " + e.getMessage ());
      if (e instanceof FatalException)
        throw (FatalException) e;
      else
        throw new FatalException (this, e);
    }

    MpPacketFromClient packetFromClient = null;
    try {
      ZipInputStream zi = new ZipInputStream(is);
      ZipEntry zEntry = zi.getNextEntry();
      if (zEntry == null)
        throw new FatalException(this, "there is no entry in the zip flow");

      java.io.ObjectInputStream ios = new java.io.ObjectInputStream(zi);
      // A client may send only the packet classes and the JDK types that they hold.
      ios.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("lannovo.melbapacket.*;lannovo.util.ConstList;java.lang.*;java.util.*;!*"));
      packetFromClient = (MpPacketFromClient) ios.readObject();
      zi.closeEntry();
      ios.close();
      session = packetFromClient.getSession();
    } catch (Throwable e) {
      sendServerErrorToClient(out_d, e, session);
      log.declareServerError ("Problem in the type of the packetFromClient: " + e.getMessage ());
      if (e instanceof FatalException)
        throw (FatalException) e;
      else
        throw new FatalException(this, e);
    }

    // --- Declencher l'analyse
    MpPacketFromServer packetFromServer = null;
    try {
      // Valider l'integrite du packet
      packetFromClient.checkIntegrity();
      // Faire le travail demandé
      packetFromServer = uniqueAnalyser.analyse (packetFromClient);
    } catch (Throwable e) {
      // Envoyer un packetFromServer particulier indiquant une exception de travail
      sendServerErrorToClient(out_d, e, session);
      log.declareServerError ("Error when working: " + e.getMessage ());
      if (e instanceof FatalException)
        throw (FatalException) e;
      else
        throw new FatalException(this, e);
    }

    // --- Ecrire la réponse du serveur
    try {
      // Eclater le packetFromServer et ecrire la version puis les objets
      writeSplitUp(out_d, packetFromServer, session);
      out_d.flush ();
      out_d.close();
    } catch (Throwable t) {
      log.declareServerError ("Problem when writing the response to client: " + t.getMessage ());
      if (t instanceof FatalException)
        throw (FatalException) t;
      else
        throw new FatalException(this, t);
    }

  }

  public final void closeAll ()
    throws FatalException
  {
    uniqueAnalyser.close ();
    synchronized (lockSupervisor)
    { // Avant de fermer, liberer toutes les transactions
      // en cours
      lockSupervisor.closeAll (log);
      sessionSupervisor.forgetAllUnlock ();
      sessionSupervisor.closeAll (log);
      lockSupervisor.cleanEmptyRowLock ();
    }
  }

  private void sendServerErrorToClient (java.io.ObjectOutputStream out, Throwable e, MpSession session)
    throws FatalException
  {
    try {
      // Envoyer un packetFromServer particulier indiquant une exception de travail
      MpPacketFromServer packetFromServer = new MpPacketFromServer (session);
      packetFromServer.setServerErrorMessage ("Fatal error on server : " + e.getMessage());
      out.writeObject ("1.0.0");
      out.writeObject (packetFromServer);
      out.flush ();
      out.close (); // Ferme aussi la ziped stream
    } catch (IOException eplus) {
      log.declareServerError ("Cannot send FatalError to client. " + eplus.getMessage () + " error to send=" + e.getMessage());
      throw new FatalException (this, "Cannot send a FatalError to client: " + e.getMessage(), eplus);
    }
  }

  private void writeSplitUp (java.io.ObjectOutputStream output, MpPacketFromServer pksrv, MpSession session)
    throws IOException, FatalException
  {
    try
    {
      // Creer la liste des resultats et des SelectQueryResult vide
      ArrayList listOfSelectQueryResult = new ArrayList ();
      if (pksrv.isSelectQueryReportListExisting ())
      {
        ListIterator iter = pksrv.getSelectQueryReportList ().listIterator ();
        while (iter.hasNext ())
        {
          MpSelectQueryReport sqr = (MpSelectQueryReport) iter.next ();
          if (sqr.isSelectQueryResultExisting ())
            listOfSelectQueryResult.add (sqr.takeSelectQueryResult ());
          else
            listOfSelectQueryResult.add (null);
        }
      }
      // Ecrire d'abord la version
      output.writeObject ("1.0.0");
      // Ecrire le packetFromServer
      output.writeObject (pksrv);

      // Ecrire les resultats des select_query si il y en a
      ListIterator iter = listOfSelectQueryResult.listIterator ();
      while (iter.hasNext ()) {
        output.writeObject ((String[][]) iter.next ());
      }
    }
    catch (FatalException qEx)
    {
      sendServerErrorToClient (output, qEx, session);
      throw qEx;
    }
  } // ----------- fin write Split

  private ServerLog log;
  private DbmsQueryConverter queryConverter;
  private PacketFromClientAnalyserProvider analyserProvider;
  private PacketFromClientAnalyser uniqueAnalyser;

  // L'analyseur delegue à un SessionSupervisor et à un LockSupervisor
  // sécurise l'accès aux verrous et sessions
  private SessionSupervisor sessionSupervisor;
  private LockSupervisor lockSupervisor;
} // ----------------------------------------------------------
