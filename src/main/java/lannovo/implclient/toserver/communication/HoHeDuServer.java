/*
 * One exchange: a client packet goes out and the server's packet is returned, with failures raised
 * as FatalException.
 */
package lannovo.implclient.toserver.communication;

import lannovo.melbapacket.MpPacketFromClient;
import lannovo.melbapacket.MpPacketFromServer;
import lannovo.util.FatalException;

public interface HoHeDuServer
{
  
  MpPacketFromServer sendAndReceive(MpPacketFromClient packet) throws FatalException; 

  
}
