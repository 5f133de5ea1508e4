/*
 * Stand-in for a printer, for a machine that has none (not part of the program): a print service
 * lookup, registered in META-INF/services, whose only service is the JDK's own PostScript stream
 * printing (StreamPrintServiceFactory for application/postscript) writing into a file. The
 * program's PrinterJob finds it as the default printer and prints through it unchanged; each job
 * writes the file named by the system property shop.print.file (default: shop-print.ps in the
 * temporary directory) anew. A real printer of the platform, when there is one, comes first.
 */
package lannovo.stubs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

public class FilePrintServiceLookup extends PrintServiceLookup
{
	public static final String FILE = "shop.print.file";

	public PrintService getDefaultPrintService()
	{
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
		return factories.length == 0 ? null : factories[0].getPrintService(new JobFile());
	}

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		PrintService service = getDefaultPrintService();
		if (service == null || (flavor != null && !service.isDocFlavorSupported(flavor)))
			return new PrintService[0];
		return new PrintService[] { service };
	}

	public PrintService[] getPrintServices()
	{
		return getPrintServices(null, null);
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	/**
	 * The file of one job, opened (emptied) only when the job writes to it: the services the
	 * print dialog lists and does not use leave the last printed file as it is.
	 */
	static class JobFile extends OutputStream
	{
		private OutputStream out;

		private OutputStream out() throws IOException
		{
			if (out == null)
				out = new FileOutputStream(System.getProperty(FILE, System.getProperty("java.io.tmpdir") + "/shop-print.ps"));
			return out;
		}

		public void write(int b) throws IOException
		{
			out().write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			out().write(b, off, len);
		}

		public void flush() throws IOException
		{
			if (out != null)   out.flush();
		}

		public void close() throws IOException
		{
			if (out != null)   out.close();
		}
	}
}
