/*
 * Supplies HoHeDuServer instances; CommunicationToServer asks it for one at construction.
 */
package lannovo.implclient.toserver.communication;

import lannovo.util.FatalException;

public interface HoHeDuServerProvider
{
  
  HoHeDuServer getNewHoHeDuServer() throws FatalException;
  
}
