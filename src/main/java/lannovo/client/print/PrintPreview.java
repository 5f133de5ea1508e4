/*
 * Shows a prepared PagePrintable in a dependent frame, scaled to fit its panel, with a print
 * button, a page-number field and a popup menu for a test print. PrintManager prepares the page
 * and calls launch, which builds the Swing panel, shows the first page (or disables printing when
 * there are none) and opens the frame. The print button and the test item call back into that same
 * PrintManager, which prints without preparing again. The nested PageComponent only holds the page
 * and index to paint and redraws on each change; labels come from customization keyed by this
 * class.
 */
package lannovo.client.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lannovo.client.main.ClientToolkit;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
The PrintPreview class displays a visual preview of the paper page before
printing.
<P>The page format (A4/Letter/Landscape/Portrait) and the page data are managed
by the PagePrintable printable object (see also RecordPagePrinter).
@see PrintManager
@see PagePrintable
@see RecordPagePrinter
*/

public class PrintPreview {
/**
The PrintPreview class is created and launched only by the PrintManager
class (see "launchPrintPreview"). It appears when the user wants to
visually check the printer output.
<P>The printable object to preview is set bya the PrintManager object (see "setPagePrintable").
@see PrintManager
@see PrintManager#launchPrintPreview
@see PrintManager#setPagePrintable
@see PagePrintable
@see RecordPagePrinter
*/

public
PrintPreview(PrintManager parent, PagePrintable page) throws FatalException {
	this.parent = parent ;
	this.page = page ;
}

/**
This method is called by PrintManager to launch the visual preview. The
user can then reduce/greaten the preview dialog, and click on the "print" button.
*/

public void
launch() throws FatalException {
	previewPanel = createPreviewPanel() ;
	// createPreviewPanel must run first because it creates the page component, field and button
	// used here; with no pages no page is ever set, so the component paints nothing.
	if (page.getNbPages() > 0)
		setCurrentPage(0) ;
	else {
		btnPrint.setEnabled(false) ;
	}

	toolkit.createDependentFrame((String)
			getDefaultCustomization(LABEL_TITLE), previewPanel).launch(true) ;
}

/**
This method set the page showed by PagePrintable given as construction argument to the PrintPreview.
@param index the number of page
@see PageComponent#setCurrentPage
*/

public void
setCurrentPage(int index) throws FatalException {

	// The field shows the 1-based page number while the component receives the 0-based index.
	tfNumPage.setText("" + (index + 1)) ;
	pageComponent.setCurrentPage(index, page) ;
}

/**
This component is used to displays the page currently previewed
*/

static class PageComponent extends JPanel {
	private double m_Scale ;
	private int indexPage ;
	private PagePrintable page ;
	private final PrintPreview preview ;

	public
	PageComponent(PrintPreview preview) throws FatalException {
		super(null) ;
		this.preview = preview ;
	}

	/**
	This method initializes some informations about the page
	@param indexPage the number of page
	@param page the printable object doing the page itself
	*/

	public void setCurrentPage(int indexPage, PagePrintable page) throws FatalException {

		this.indexPage = indexPage ;
		this.page = page ;
		repaint() ;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g) ;

		drawCanvas(g) ;
	}

	private void drawCanvas(Graphics g) {

		if (page == null)
			return ;
		try {
			double wPage = page.getSize().getWidth() ;
			double hPage = page.getSize().getHeight() ;
			double wPanel = getSize().getWidth() ;
			double hPanel = getSize().getHeight() ;

			// The scale is the smaller of the two fits, with 40 pixels of width held back, so the
			// whole page stays visible; for a 595 by 842 page in a 540 by 600 panel, x gives
			// 500/595 ≈ 0.84 and y gives 600/842 ≈ 0.71, so 0.71 is used.
			double xScal = (wPanel-40)/wPage ;
			double yScal = hPanel/hPage ;
			if (xScal < yScal)
				m_Scale = xScal ;
			else
				m_Scale = yScal ;
			// These are centering offsets in panel pixels; with the numbers above, xLoc = (540 -
			// 424) / 2 = 58 and yLoc = 0.
			int xLoc = (int)((wPanel - wPage*m_Scale)/2) ;
			int yLoc = (int)((hPanel - hPage*m_Scale)/2) ;

			Graphics2D g2 = (Graphics2D) g ;
			// Translating before scaling keeps the offsets in unscaled pixels while the page then
			// draws in its own units; the white rectangle is the paper, painted over the panel
			// background.
			g2.translate(xLoc,yLoc) ;
			g2.scale(m_Scale, m_Scale) ;
			g2.setColor(Color.white) ;
			g2.fill(new Rectangle(0, 0, (int) wPage, (int) hPage)) ;

			g2.setColor(Color.black) ;
			page.drawPage(indexPage, g2) ;
		}
		catch (FatalException ex) {
			// paintComponent cannot throw this checked exception, so it goes to the toolkit's
			// fatal handler instead.
			preview.toolkit.managementFatalException(ex);
		}
	}
}

/**
This method is called by launch() to display the preview window
*/

private JPanel createPreviewPanel() throws FatalException {
	JLabel lblTitle;
	JPanel buttonPanel ;

	/** Composant d'affichage de la page */
	pageComponent = new PageComponent(this) ;
	/** Etiquette d'affichage du titre */
	lblTitle = new JLabel(
						(String) getDefaultCustomization(LABEL_TITLE) + ": " +
						page.getTitle() + ", " +
						page.getNbPages() + " " +
						(String) getDefaultCustomization(LABEL_PAGES)) ;
	/** Initialisation du bouton d'impression */
	btnPrint= new JButton((String) getDefaultCustomization(BUTTON_LABEL_PRINT)) ;
	btnPrint.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					parent.launchPrintWithoutPrepare(PrintPreview.this) ;
				}
				catch(FatalException e) {
					toolkit.managementFatalException(e) ;
				}
			}
		}
	) ;

	/** Initialisation de la zone de saisie du numero de page */
	tfNumPage = new JTextField(4) ;
	tfNumPage.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent evt) {
			if (evt.getKeyCode() != KeyEvent.VK_ENTER) return ;

			try {
				JTextField tf = (JTextField)evt.getSource() ;
				// Pressing Enter with an empty or non-numeric entry leaves the current page
				// unchanged.
				if (tf.getText().trim().equals(""))
					return ;

				int val ;
				try{
					val= new Integer(tf.getText()).intValue() ;
				}
				catch(NumberFormatException nfe) {
					return ;
				}

				// Out-of-range numbers are clamped and written back into the field: with 5 pages,
				// 0 becomes 1 and 9 becomes 5, shown as index 4; with no pages the clamp gives 0
				// and nothing is shown.
				if (val < 1) {
					val = 1 ;
					tf.setText("" + val) ;
				}

				if (val > page.getNbPages()) {
					val = page.getNbPages() ;
					tf.setText("" + val) ;
					if (val == 0)
						return ;
				}

				// This calls the component directly, since the field already holds the right text;
				// selecting the text lets the next number typed replace it.
				pageComponent.setCurrentPage(val - 1, page) ;
				tf.selectAll() ;
			}
			catch(FatalException e) {
				toolkit.managementFatalException(e) ;
			}
		}
	}) ;

	/** Initialisation des couleurs de fond */
	Color color = new Color(255, 252, 242) ;
	pageComponent.setBackground(color) ;

	/** Creation du panneau des boutons d'impression */
	buttonPanel = new JPanel(new FlowLayout()) ;
	buttonPanel.setBackground(color) ;
	buttonPanel.add(btnPrint, 0) ;
	buttonPanel.add(tfNumPage, 1) ;

	/** Creation du panneau de la fenetre d'affichage */
	JPanel previewPanel = new JPanel(new BorderLayout()) ;
	previewPanel.setBackground(color) ;
	previewPanel.setSize(588, 650) ;
	previewPanel.add(lblTitle, "North") ;
	previewPanel.add(pageComponent, "Center") ;
	previewPanel.add(buttonPanel, "South") ;

	initPopupMenu(pageComponent) ;

	return previewPanel ;
}

private void
initPopupMenu(Component pageComponent) throws FatalException {
	PopupMenu menu = new PopupMenu() ;

	// The item's label also serves as the action command matched in the listener, so both come
	// from the same customization string.
	final String testItemLabel = (String) getDefaultCustomization(POPUPITEM_TEST) ;
	menu.add(testItemLabel) ;
	menu.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {

			if (evt.getActionCommand().equals(testItemLabel)) {
				try {
					parent.launchPrintTest(PrintPreview.this) ;
				}
				catch(FatalException e) {
					toolkit.managementFatalException(e) ;
				}
			}
		}
	}) ;
	pageComponent.add(menu) ;

	pageComponent.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			// A right-button press opens the test menu at the cursor (isMetaDown is false on a
			// press here: only the button's extended mask is set).
			if (javax.swing.SwingUtilities.isRightMouseButton(e)) {
				menu.show(pageComponent, e.getX(), e.getY()) ;
			}
		}
	}) ;
}

/**
 * PageComponent reaches this toolkit through its preview reference to report painting errors.
 */
ClientToolkit toolkit = ClientToolkit.getDefault() ;
PagePrintable page ;
PrintManager parent ;
private JButton btnPrint ;
private JTextField tfNumPage ;
PageComponent pageComponent ;
private JPanel previewPanel ;

public static final String BUTTON_LABEL_PRINT = "BUTTON_LABEL_PRINT" ;
public static final String LABEL_TITLE = "LABEL_TITLE" ;
public static final String LABEL_PAGES = "LABEL_PAGES" ;
public static final String POPUPITEM_TEST = "POPUPITEM_TEST" ;

protected Object getDefaultCustomization(String name) throws FatalException {

	return(getDefaultCustomization().getParameter(getClass(), name)) ;
}

protected DefaultCustomization getDefaultCustomization() throws FatalException {

	return(ClientToolkit.getDefault().getDefaultCustomization()) ;
}
}
