/*
 * Wraps a caller's component in a dialog with a single return button underneath. The constructor
 * builds that panel and computes its bounds near the screen center before any dialog exists.
 * launch then gets a JDialog from ClientToolkit, installs the panel and bounds, and shows it. Both
 * the button and the window-closing event call close, which disposes the dialog and drops the
 * reference.
 */
package lannovo.implclient.screen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import lannovo.client.main.ClientToolkit;
import lannovo.client.screen.MtDependentFrame;
import lannovo.util.FatalException;

public class DependentFrame implements MtDependentFrame {
	public DependentFrame(String TitreFenetre, JComponent PanelInside) throws FatalException {
		init(TitreFenetre, PanelInside);
	}

	/**
	 * Changes only the stored bounds, so it moves the window only if called before launch.
	 */
	public void setLocation(Point P) {
		bounds.setLocation(P);
	}

	public void setLocation(int x, int y) {
		bounds.setLocation(x, y);
	}

	public void launch(boolean modal) throws FatalException {
		JDialog D = ClientToolkit.getDefault().createDialog(modal);
		launch(D);
	}

	/**
	 * Requires a launched dialog: leDialog is null before launch and again after a previous close.
	 */
	public void close() {			
			leDialog.dispose();
			leDialog = null;
	}

	/////////////////////////////
	
	private ClientToolkit toolkit;
	private String title;
	private JComponent lePanel;
	private JDialog leDialog;
	private Rectangle bounds;
	/**
	 * The panel is centered horizontally and placed at two fifths of the free height, with 20
	 * extra pixels of height. For example, a 400x300 panel on a 1280x1024 screen gives x=440,
	 * y=(724*2)/5=289 and bounds 400x320.
	 */
	private void init(String TitreFenetre, JComponent LePanel) throws FatalException {
		toolkit = ClientToolkit.getDefault();
		title = TitreFenetre;
	    lePanel = createPanel(LePanel);
		Dimension dim = lePanel.getSize();
		Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (dimScreen.width-dim.width)/2;
		int y = (dimScreen.height-dim.height)*2/5;
		// A panel larger than the screen yields a negative offset, which is clamped to the edge.
		if (x<0) {
			x=0;
		}
		if (y<0) {
			y=0;
		}
		Point coord = new Point(x,y);
		int dimX = dim.width;
		int dimY = dim.height+20;
		// Clip the size to the screen area left after the offset; for example, a 400x1100 panel on
		// a 1024-high screen gets y=0 and dimY=1120, which becomes 1024.
		if (x+dimX>dimScreen.width) {
			dimX = dimScreen.width-x;
		}
		if (y+dimY>dimScreen.height) {
			dimY = dimScreen.height-y;
		}
		// When clipped, the panel itself shrinks to match minus the 20 extra pixels, so in the
		// example above it becomes 400x1004.
		if ((dimX != dim.width) || (dimY != dim.height+20)) {
			Dimension dimNew = new Dimension(dimX, dimY-20);
			lePanel.setSize(dimNew);
		}

		bounds = new Rectangle(coord, new Dimension(dimX, dimY));
	}
	/**
	 * Requires the panel from init; the dialog takes the precomputed bounds, so its layout does
	 * not resize the window.
	 */
	private void launch(JDialog JD) throws FatalException {
		if (lePanel==null) {
			throw new FatalException(this, "lePanel == null, init must be called before this method");
		}
		leDialog = JD;
		leDialog.setTitle(title);
		leDialog.getContentPane().setLayout(new BorderLayout());
		leDialog.getContentPane().add(lePanel);
		leDialog.setBounds(bounds);
		leDialog.addWindowListener(new WindowAdapter() {
			                              public void windowClosing(WindowEvent e) {
											  close();
										  }});
		leDialog.show();
	}

	////////////////////////////
	 // Definitions relatives a la customization
	public static final String BUTTONLABEL_COMEBACK = "BUTTONLABEL_COMEBACK";
					  /////////////////////////////

	private JComponent createPanel(JComponent LePanel) throws FatalException { // Panel Pop-UP
		JPanel PanelPop = new JPanel(new BorderLayout());
		// The button label is read from the default customization under this class and
		// BUTTONLABEL_COMEBACK; the value is cast to String.
		String LabelBack = (String)getDefaultCustomization(BUTTONLABEL_COMEBACK);
		JButton BComeBack = new JButton(LabelBack);
		// A zero preferred width is fine because the south region stretches the button across the
		// panel; only the 30-pixel height matters.
		BComeBack.setPreferredSize(new Dimension(0, 30));		
		BComeBack.addActionListener(new ActionListener() {
											public void actionPerformed(ActionEvent e) {
												close();
											}
										});
		JPanel PanelS = new JPanel(new GridLayout(1, 1, 5, 1));
		PanelS.add(BComeBack);
		PanelPop.add(PanelS, BorderLayout.SOUTH);
		PanelPop.add(LePanel, BorderLayout.CENTER);
		// No layout has run yet, so the size comes from the inner component's current bounds. That
		// is its far corner plus 8 each way, plus the button height; a component ending at
		// (392,262) gives 400x300.
		int maX = (int)LePanel.getBounds().getMaxX();
		int maY = (int)LePanel.getBounds().getMaxY();
		// 8 pour les bordures
		maX = maX + 8; 
		maY = maY + 8 + (int)BComeBack.getPreferredSize().getHeight();
		
		Dimension D = new Dimension(maX, maY);		
		PanelPop.setSize(D);
		return PanelPop;
	}
	
	private Object getDefaultCustomization(String label) throws FatalException {
		return ClientToolkit.getDefault().getDefaultCustomization().getParameter(this.getClass(), label);
	}	
}
