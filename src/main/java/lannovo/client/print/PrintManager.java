/*
 * Drives printing of a prepared page source: it hands a query parameter to every registered data
 * source, keeps the filter whose extracted values feed the page, prepares the PagePrintable and
 * then either opens a PrintPreview or sends a Book to a java.awt.print PrinterJob. The expected
 * order is setPagePrintable (or the two-argument constructor), any addParametrablePrintDataSource
 * calls, endOfCustomization, then launch or launchFromQuery. The preview later calls back
 * launchPrintWithoutPrepare or launchPrintTest on the same manager. Failures in every launch path
 * go to the error dialog fetched at construction instead of being rethrown.
 */
package lannovo.client.print;

import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import lannovo.client.main.ClientToolkit;
import lannovo.client.print.internal.PrintQueryParameter;
import lannovo.client.print.internal.util.EmptyFilterList;
import lannovo.client.query.MtSelectQuery;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.screen.toimpl.MtLaunchableFromScreen;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
The PrintManager class produces paper documents (screen captures, forms,
list of records).

<P>The typical use is to call the "launchFromQuery" method, providing an
extracted record list (MtSelectQuery object).

<P>The page format (A4/Letter/Landscape/Portrait) is managed by the PagePrintable
object (see also RecordPagePrinter).
@see RecordPagePrinter
@see PagePrintable
*/

public class PrintManager implements MtCustomizable, MtLaunchableFromScreen {
/**
The initializing constructor gets the label of this launchable, used when
creating the preview page title.
@param strLaunchableLabel the label of this launchable item (ex: print the list)
@see launch
*/

public
PrintManager(String strLaunchableLabel) throws FatalException {
	this.strLaunchableLabel = strLaunchableLabel ;
	// The error dialog is looked up once, under the DIALOG_ERROR key for this object's runtime
	// class; a value of another type fails here with a ClassCastException, before any printing is
	// possible.
	dialogError = (MtSimpleResponseBox) getDefaultCustomization(DIALOG_ERROR) ;
}

/**
The initializing constructor gets the label of this launchable and an
object managing the data sources required to produce the sheet paper.
@param strLaunchableLabel the label of this launchable item
@param page the printable generator
*/

public
PrintManager(String strLaunchableLabel, PagePrintable page) throws FatalException {
	this(strLaunchableLabel) ;
	setPagePrintable(page) ;
}

/**
This required method gets an object apt on produce the sheet
paper to print.
@param page the printable generator
@see addParametrablePrintDataSource
*/

public void
setPagePrintable(PagePrintable page) throws FatalException {

	this.page = page ;
}

/**
This method registers and parameter a data source that will constitute
each page of the printing. Usually, that object is a RecordPrinter.
@see setPagePrintable
@see RecordPrinter#prepare
*/

public void
addParametrablePrintDataSource(PrintDataSource dataSource) throws FatalException {

	// The list's add result is stored back, so sources keep their registration order, and each one
	// is handed the same PrintQueryParameter on every launch.
	lstParametrableDataSource = lstParametrableDataSource.add(dataSource) ;
}

/**
@see MtCustomizable
*/

public void
endOfCustomization() throws FatalException {

	if (this.page == null)
		throw new FatalException(this, "page must be defined") ;

	// The launchable label becomes the title only for pages that ask for a dynamic title, and it
	// is set before the page finishes its own customization.
	if (page.isDynamicTitle())
		page.setDynamicTitle(strLaunchableLabel) ;

	page.endOfCustomization() ;
}

/**
@see MtLaunchableFromScreen
*/

public void
launch(Filter filter, MtFilterList filterList) throws FatalException {
	MtSelectQuery selectQuery = null ;

	if (filterList == null)
		filterList = new EmptyFilterList() ;

	if (filterList.isExistsSelectQuery())
		selectQuery = filterList.getSelectQuery() ;

	initParametrableDataSources(new PrintQueryParameter(filterList, selectQuery)) ;
	// The filter must be stored before launchPrintPreview, which reads its extracted value set to
	// prepare the page.
	this.filter = filter ;

	if (page.isDynamicTitle())
		page.setDynamicTitle(filterList.getTitle()) ;
	launchPrintPreview() ;
}

/**
@see MtLaunchableFromScreen
*/

public String getLabel() throws FatalException {

	return(strLaunchableLabel) ;
}

/**
@see MtLaunchableFromScreen#launchFromQuery
*/

public void
launchFromQuery(MtSelectQuery query) throws FatalException {

	// Here the filter list in the parameter is null, and both the filter and the (dynamic) title
	// come from the query itself.
	initParametrableDataSources(new PrintQueryParameter(null, query)) ;
	this.filter = query.getFilter() ;

	if (page.isDynamicTitle())
		page.setDynamicTitle(query.getTitle()) ;
	launchPrintPreview() ;
}

/**
This method prepares the page and displays a PrintPreview object, allowing
to print after visual check.
The latter method is the most used (see also launchFromQuery).
@see launchFromQuery
*/

public void
launchPrintPreview() throws FatalException {
	try {
		// Preparing before the preview is built means the page count and title the preview reads
		// are those of the current data; any exception, runtime ones included, ends in the error
		// dialog rather than propagating.
		page.prepare(filter.getExtractedValueSet()) ;
		new PrintPreview(this, page).launch() ;
	}
	catch(Exception except) {
		manageError(except) ;
	}
}

/**
This method displays a dialog asking the user printing parameters, and
when the latter clicks OK, launches a printing job.
<P>Calling this method directly is an exceptionnal method.
@see launchFromQuery
@see PrinterJob#printDialog
@see this#launchDefaultPrint
*/

public void
launchPrint() throws FatalException {
	try {
		page.prepare(filter.getExtractedValueSet()) ;
		launchPrint(false, false) ;
	}
	catch(Exception except) {
		manageError(except) ;
	}
}

/**
This method launches a printing job immediatly without displaying
the print dialog.
@see this#launchPrint
*/

public void
launchDefaultPrint() throws FatalException {
	try {
		page.prepare(filter.getExtractedValueSet()) ;
		launchPrint(true, false) ;
	}
	catch(Exception except) {
		manageError(except) ;
	}
}

/**
This method prints the paper page through the standard Java
printing mecanism, assuming that the client called the "page.prepare".
<P>Generally, the latter method is called from PrintPreview after
a graphic click on the "print" button.
@see this#launchDefaultPrint
*/

void
launchPrintWithoutPrepare(PrintPreview preview) throws FatalException {
	try {
		// No prepare here: the pages printed are the ones already prepared for, and shown by, the
		// preview.
		launchPrint(false, false) ;
	}
	catch(Exception except) {
		manageError(except) ;
	}
}

/**
This method prints the paper page in test mode.
@see launchPrintWithoutPrepare
*/

void
launchPrintTest(PrintPreview preview) throws FatalException {
	try {
		launchPrint(false, true) ;
	}
	catch(Exception except) {
		manageError(except) ;
	}
}

/**
Generic print routine.
*/

private synchronized void
launchPrint(boolean noDialog, boolean modeTest) throws FatalException {
	// Test mode is switched on before the Book is built and printing runs, and switched back off
	// below only when it was requested; the method is synchronized so two calls on one manager
	// cannot interleave these toggles.
	page.setModeTest(modeTest) ;
	Book book = new Book() ;
	PrinterJob printJob = PrinterJob.getPrinterJob() ;
	PageFormat pageFormat = printJob.defaultPage() ;
	pageFormat.setOrientation(page.getPageOrientation()) ;

	Paper paper = new Paper() ;
	Rectangle r = page.getImageableArea() ;
	// Paper keeps its imageable area in portrait terms, so for landscape the page's rectangle is
	// transposed; for example a landscape area x=20, y=30, w=800, h=500 becomes the paper area 30,
	// 20, 500, 800.
	if (page.getPageOrientation() == PageFormat.PORTRAIT)
		paper.setImageableArea(r.x, r.y, r.width, r.height) ;
	else
		paper.setImageableArea(r.y, r.x, r.height, r.width) ;
	pageFormat.setPaper(paper) ;
	// validatePage returns a format adjusted to what the printer can handle, and that format
	// replaces the requested one.
	pageFormat = printJob.validatePage(pageFormat) ;

	book.append(page, pageFormat, page.getNbPages());
	printJob.setPageable(book) ;

	// With noDialog the short-circuit skips printDialog; otherwise a cancelled dialog returns
	// false and nothing is printed. A PrinterException is shown to the user and not rethrown.
	if (noDialog || printJob.printDialog())
		try {
			printJob.print() ;
		}
		catch (PrinterException e) {
			e.printStackTrace() ;
			dialogError.launch("Error when printing:\n\n" + e.getMessage()) ;
		}
	if (modeTest)
		page.setModeTest(false) ;
}

/**
This method initializes all registered parametrable data sources.
*/

private void
initParametrableDataSources(PrintQueryParameter initializer) throws FatalException {

	for (int i = 0 ; i < lstParametrableDataSource.size() ; i++) {
		PrintDataSource dataSource = (PrintDataSource) lstParametrableDataSource.get(i) ;

		dataSource.setPrintQueryParameter(initializer) ;
	}
}

/**
This method displays a error dialog on an exception catched.
*/

private void
manageError(Exception except) throws FatalException {
	except.printStackTrace() ;
	dialogError.launch(except.getClass().toString() + "\n" + except.getMessage()) ;
}

private String strLaunchableLabel ;
private PagePrintable page ;
private ConstList lstParametrableDataSource = ConstList.createEmpty() ;
private Filter filter ;
private MtSimpleResponseBox dialogError ;

public static final String DIALOG_ERROR = "dialerror" ;

protected Object getDefaultCustomization(String name) throws FatalException {

	// The lookup is keyed by the runtime class, so a subclass reads its own customization entries.
	return(getDefaultCustomization().getParameter(getClass(), name)) ;
}

protected DefaultCustomization getDefaultCustomization() throws FatalException {

	return(ClientToolkit.getDefault().getDefaultCustomization()) ;
}
}
