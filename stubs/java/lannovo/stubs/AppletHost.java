/*
 * Stand-in for an applet host (no applet viewer or browser plug-in exists for this JDK): puts the
 * applet named on the command line in a frame, calls init() and start(), and stop() and destroy()
 * when the frame closes; started by main, it then ends the program, as an applet viewer does.
 * Nothing more of a host is done.
 */
package lannovo.stubs;

import java.applet.Applet;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class AppletHost
{
	public static JFrame show(final Applet applet)
	{
		final JFrame frame = new JFrame(applet.getClass().getSimpleName());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
			}
		});
		applet.init();
		applet.start();
		frame.setSize(applet.getSize());
		frame.setVisible(true);
		return frame;
	}

	public static void main(String[] args) throws Exception
	{
		// added after show's own listener, so it runs once stop() and destroy() have run
		show((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance()).addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				System.exit(0);
			}
		});
	}
}
