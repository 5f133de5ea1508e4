/*
 * Callback through which AnalyserDispatcher obtains its single analyser, built with the server log
 * and query converter it holds.
 */
package lannovo.config.configclientservlet.server;

import lannovo.server.PacketFromClientAnalyser;
import lannovo.server.ServerLog;
import lannovo.server.dbquery.DbmsQueryConverter;
import lannovo.util.FatalException;

public interface PacketFromClientAnalyserProvider
{
  // SPI
  public PacketFromClientAnalyser createPacketFromClientAnalyser (ServerLog log, DbmsQueryConverter qcv)
    throws FatalException;
} // ---------------------------------
