/*
 * Shows a fixed-size, centred start-up window with a title. It holds either an HTML message above
 * a small label or a single large label. At most one such window is tracked, so it can be closed
 * or used as a dialog parent.
 */
package lannovo.config.configclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import lannovo.util.FatalException;

public class LoadingFrameCreator
{
	private String    title       ;
	private String    label       ;
	private String    htmlContent ;
	private JFrame    currentFrame;
	
	/**
	 * A null title or label is replaced by a placeholder; null HTML content selects the label-only
	 * layout.
	 */
	public LoadingFrameCreator(String IS_sTitle, String IS_sLabel, String IS_sHtmlContent)
	{
		if  (IS_sTitle ==null)    IS_sTitle = "-title missing-";
		if  (IS_sLabel ==null)    IS_sLabel = "-label missing-";
		title        = IS_sTitle;
		label        = IS_sLabel;
		htmlContent  = IS_sHtmlContent;
		currentFrame = null;
	}
	
	public void           displayLoadingFrame(boolean IS_bExitOnClose)     throws FatalException
	{
		// Any window already open is disposed first, so only one stays alive.
		if (currentFrame != null)         closeLoadingFrame();
		
		
		JFrame jf = new JFrame(title);
		if (IS_bExitOnClose)    jf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		else                    jf.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		
		jf.getContentPane().setLayout(new BorderLayout());
		jf.getContentPane().setBackground(new Color(204,204,255));
		
		int H = 260;
		int W = 400;
		Dimension S = Toolkit.getDefaultToolkit().getScreenSize();
		// Centred 400x260: on a 1280x1024 screen the origin is (440, 382).
		jf.setBounds((S.width-W)/2, (S.height-H)/2, W, H);
		
		jf.setResizable(false);
		
		if (htmlContent != null)
		{
			JTextPane jtp = new JTextPane();
			jtp.setEditable (false);
			jtp.setContentType("text/html");
			jtp.setText(htmlContent);
			jtp.setBackground(new Color(204,204,255));
			jtp.setMargin(new Insets(4,4,4,4));
			jf.getContentPane().add(jtp, BorderLayout.CENTER);
			JLabel jl = new JLabel(label, SwingConstants.LEFT);
			jl.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 11));
			jl.setForeground(new Color(88,88,210));
			jf.getContentPane().add(jl, BorderLayout.SOUTH);
		}
		else
		{
			JLabel jl = new JLabel(label, SwingConstants.CENTER);
			jl.setFont(new Font("SansSerif", Font.BOLD, 18));
			jl.setForeground(new Color(88,88,210));
			jf.getContentPane().add(jl, BorderLayout.CENTER);
		}

		currentFrame = jf;
		jf.show();
	}
	
	public void           closeLoadingFrame()     throws FatalException
	{
		// Returns at once when no window is open; after a close, getCurrentJFrame throws.
		if (currentFrame == null )    return;
		currentFrame.dispose();		
		currentFrame = null;
	}

	public JFrame         getCurrentJFrame()      throws FatalException
	{
		// Used as a dialog parent, so it fails instead of returning null when no window is open.
		if (currentFrame == null )   throw new FatalException(this, "Method disabled, currentFrame is null");
		return currentFrame;
	}
}
