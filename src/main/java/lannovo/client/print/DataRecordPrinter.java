/*
 * Turns a data source's rows into one drawing provider per row, all built by the same figure.
 * prepare loads the input and fills a queue, and callers then drain it with isEmpty and
 * pickFirstDrawingProvider, as ListDistribution does.
 */
package lannovo.client.print;

import java.util.LinkedList;

import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

public class DataRecordPrinter implements RecordPrinter {
	public DataRecordPrinter(DrawFigure draw1, PrintDataSource dataSource1) throws FatalException {
		setDrawFigure(draw1);
		setDataSource(dataSource1);
	}

	public void setDrawFigure(DrawFigure draw) throws FatalException {
		this.draw = draw;
		
	}

	public void setDataSource(PrintDataSource dataSource) throws FatalException {
		this.dataSource = dataSource;
	}

	public PrintDataSource getDataSource() throws FatalException {
		return dataSource;
	}

	/**
	 * Both collaborators must be set; their own endOfCustomization runs only after this check
	 * passes.
	 */
	public void endOfCustomization() throws FatalException {
		if (dataSource == null || draw == null) {
			throw new FatalException(this, "dataSource ("+dataSource+") == null or draw ("+draw+") == null");
		}

		dataSource.endOfCustomization();
		draw.endOfCustomization();
	}

	public int getMaxRecordCount() throws FatalException {
		return dataSource.getMaxRecordCount();
	}

	public int getMaxWidth() throws FatalException {
		return draw.getMaxWidth();
	}

	public int getMaxHeight() throws FatalException {
		return draw.getMaxHeight();
	}

	public void prepare(ExtractedValueSet input) throws FatalException {
		dataSource.load(input);
		
		// Providers left over from an earlier prepare are discarded, so each prepare starts a
		// fresh queue.
		lstDrawingProvider.clear();
		// The row count is read on each pass; a source with zero rows leaves the queue empty.
		for (int xx=0; xx<dataSource.getRowCount(); xx++) {
			lstDrawingProvider.add(draw.createDrawingProvider(dataSource.getRow(xx)));
		}
	}

	public int getCountDrawingProvider() throws FatalException {
		return lstDrawingProvider.size();
	}


	public boolean isEmpty() throws FatalException {
		return lstDrawingProvider.isEmpty();
	}


	public DrawingProvider pickFirstDrawingProvider() throws FatalException {
		// Callers should test isEmpty first, because picking from an empty queue throws.
		if (lstDrawingProvider.isEmpty()) {
			throw new FatalException(this, "the list of DrawingProvider is empty");
		}
		
		return (DrawingProvider) lstDrawingProvider.removeFirst();
	}		

	private LinkedList lstDrawingProvider = new LinkedList(); 
	private PrintDataSource dataSource;
	private DrawFigure draw;
}
