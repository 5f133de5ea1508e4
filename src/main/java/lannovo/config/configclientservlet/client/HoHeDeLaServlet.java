/*
 * Sends each client packet to a servlet over HTTP and returns the server's answer packet.
 * sendAndReceive opens a new connection on each call and writes the packet as one serialized
 * object inside a single zip entry. It then reads back a zip stream whose first object is a
 * version string. "1.0.0" is followed by the packet and its select results, which stickBackRead
 * puts back into the reports; "ERROR" is followed by an error message; any other string fails.
 * I/O, class and server-reported errors all surface as FatalException.
 */
package lannovo.config.configclientservlet.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lannovo.implclient.toserver.communication.HoHeDuServer;
import lannovo.melbapacket.MpPacketFromClient;
import lannovo.melbapacket.MpPacketFromServer;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.FatalException;

/**
 * Connects to a servlet located on a web server using HTTP and read/write on the database via the server on the end of the connection.
 * @see HoHeDuServer
 *
 */

public class HoHeDeLaServlet implements HoHeDuServer
{
		/**
	 * Constructor of HoHeDeLaServlet.
	 *
	 * @param strUrlServlet : the URL address of the servlet.
	 */
	public HoHeDeLaServlet(String strUrlServlet) throws FatalException
	{
		this.strUrlServlet = strUrlServlet;
	}

	public MpPacketFromServer sendAndReceive(MpPacketFromClient packetToServer)
		 throws FatalException
	{
		MpPacketFromServer answeringPtf = null;

		try
		{
			URL url = new URL(strUrlServlet);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(true);
			urlConn.setRequestProperty("Content-type","application/octet-stream");

			ZipOutputStream zipOs = new ZipOutputStream(urlConn.getOutputStream());
			zipOs.putNextEntry(new ZipEntry("melbapacket"));
			ObjectOutputStream oos = new ObjectOutputStream(zipOs);
			oos.writeObject(packetToServer);
			oos.flush();
			// Closing the object stream also finishes the zip data and closes the request body, so
			// the whole request is written before the answer is read.
			oos.close();
			ZipInputStream zipIs = new ZipInputStream(urlConn.getInputStream());
			try
			{
				if(zipIs.getNextEntry() == null)
					throw new FatalException(this, "there is no entry in the zip flow");
				ObjectInputStream ois = new ObjectInputStream(zipIs);
				String strVersion = (String)ois.readObject();
				// Only "1.0.0" leads on to the packet; "ERROR" carries one more String with the
				// server's message.
				if(! strVersion.equals("1.0.0"))
				{
					if(strVersion.equals("ERROR"))
					{
						String errorMessage = (String)ois.readObject();
						ois.close();
						throw new FatalException(this, "Error on server (no packet) : "+errorMessage);
					}
					else
						throw new FatalException(this, "Version isn't matching: received = "+strVersion+" required = "+"1.0.0");
				}
				answeringPtf = stickBackRead(ois);
				ois.close();
			}
			catch(ClassNotFoundException e)
			{
				throw new FatalException(this, "Error when receive from server", e);
			}
			finally
			{
				// Runs even when the version check throws, so the answer stream is closed on every
				// path out of this block.
				zipIs.close();
			}
			// A packet that was read correctly can still carry a server error message, so callers
			// only ever receive packets without one.
			if(answeringPtf.isServerErrorMessageExisting())
				throw new FatalException(this, "Error on server: "+answeringPtf.getServerErrorMessage());

		}
		catch(IOException e)
		{
			throw new FatalException(this, "Error when connecting to server", e);
		}

		return answeringPtf;
	}

	// Reads the packet, then one String[][] result per select query report,
	// and puts these results back into the reports.
	private MpPacketFromServer stickBackRead(ObjectInputStream in) throws ClassNotFoundException, IOException, FatalException
	{
		MpPacketFromServer packetFromServer = (MpPacketFromServer)in.readObject();

		int nbSelectQueryReport;
		if(packetFromServer.isSelectQueryReportListExisting())
			nbSelectQueryReport = packetFromServer.getSelectQueryReportList().size();
		else
			nbSelectQueryReport = 0;

		// When the packet has no report list the count is 0, and no further object is read from
		// the stream.
		List rows = new ArrayList(nbSelectQueryReport);
		for(int i = 0; i < nbSelectQueryReport; i++)
			rows.add((String[][])in.readObject());

		if(packetFromServer.isSelectQueryReportListExisting())
		{
			ListIterator itSelectQueryReport = packetFromServer.getSelectQueryReportList().listIterator();
			// The i-th array belongs to the i-th report. With 2 reports, rows holds 2 arrays and
			// the first goes to the first report. A null array leaves its report unchanged.
			for(int i = 0; itSelectQueryReport.hasNext(); i++)
			{
				MpSelectQueryReport report = (MpSelectQueryReport)itSelectQueryReport.next();
				String[][] queryResult = (String[][])rows.get(i);
				if(queryResult != null)
					report.restoreSelectQueryResult(queryResult);
			}
		}
		return packetFromServer;
	}

	/* strUrlServlet: the URL address of the servlet. */
	private String strUrlServlet;
}
