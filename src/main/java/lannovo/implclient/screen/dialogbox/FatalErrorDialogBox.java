/*
 * Shows a modal AWT dialog that reports an unexpected throwable, with a fixed header, the
 * exception text and its full stack trace, then returns which button closed it. The constructor
 * builds the panel, the buttons and the default geometry once. Each launch call wraps that same
 * panel in a new Dialog owned by the given frame. It then blocks in show() until closing()
 * disposes the dialog, and finally returns etatCurrent.
 */
package lannovo.implclient.screen.dialogbox;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import lannovo.util.FatalException;

public class FatalErrorDialogBox {

    /**
     * isWithCancelBtn adds a second button that lets the caller resume; without it only the quit
     * button exists, so launch can return STATE_REPRENDRE only when this flag is true.
     */
    public FatalErrorDialogBox(boolean isWithCancelBtn) {
        lblTitle = new Label("!!! Erreur Fatal !!!");
        lblTitle.setBackground(new Color(255, 217, 222));
        lblTitle.setForeground(new Color(243, 1, 37));

        lePanelButton.setLayout(new GridLayout(1, 2));

        lePanel.setLayout(new BorderLayout());
        lePanel.add(lePanelButton, BorderLayout.SOUTH);
        lePanel.add(txtMsg, BorderLayout.CENTER);
        lePanel.add(lblTitle, BorderLayout.NORTH);

        setMessageHaut("Une erreur interne au programme vient de se produire...\n" +
            "Merci d'avertir l'administrateur\n\n");

        initBtn(isWithCancelBtn);

        setBeep(true);

        // This is the default geometry, and launch applies it to every dialog; setBounds can
        // replace it before launch is called.
        setBounds(50, 50, 300, 200);
    }

    private boolean isFixe = false;

    private Panel lePanel = new Panel();
    private boolean isBeep = false;
    private Dialog leDialog;

    private Label lblTitle;
    private TextArea txtMsg = new TextArea();

    private Panel lePanelButton = new Panel();
    private Button btnOui;
    private Button btnCancel;

    private Rectangle bounds;

    private String msgHaut = "";
    private String msgBas = "";

    /**
     * Starts at STATE_QUITTER and only the buttons change it, so closing the window by its frame
     * returns whatever a button last set, which is STATE_QUITTER on first use.
     */
    int etatCurrent = STATE_QUITTER;

    public int launch(Frame parent, Throwable e) {
        String s;
        // A FatalException contributes only its message. Any other throwable is prefixed with its
        // class, e.g. an IllegalStateException with message x gives "ERROR : class
        // java.lang.IllegalStateException", then a blank line, then x.
        if (e instanceof FatalException) {
            s = ((FatalException)e).getMessage();
        } else {
            s = "ERROR : " + e.getClass().toString()
                       + "\n\n" + e.getMessage();
        }

        // Only a FatalException with no message reaches this point as null, because the string
        // concatenation in the other branch already turns a null message into the text null.
        if (s == null) {
            s = "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));

        txtMsg.setText(msgHaut + s + msgBas
                           + "\n\n\n\n\n"
                           + sw.getBuffer());

        leDialog = new Dialog(
 parent, true);
        leDialog.setLayout(new BorderLayout());

        leDialog.add(lePanel);

        if (bounds != null) {
            leDialog.setBounds(bounds);
        }
        leDialog.addWindowListener(new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
                closing();
            }
        });
        btnOui.requestFocus();

        if (isBeep) {
            Toolkit.getDefaultToolkit().beep();
        }
	// The dialog was built modal, so show() blocks until a button or a window close calls
	// closing(); only after that is etatCurrent read and returned.
	leDialog.show();
        return etatCurrent;
    }

    final void closing() {
        leDialog.dispose();
    }

    public void setBounds(Rectangle val) {
        bounds = val;
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    private void setMessageHaut(String message) {
        msgHaut = message;
    }

    private void setMessageBas(String message) {
        msgBas = message;
    }

    private void setBeep(boolean bVal) {
        isBeep = bVal;
    }

    private void initBtn(boolean isWithCancelBtn) {
        btnOui = new Button("Quitter");
        btnOui.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    etatCurrent = STATE_QUITTER;
                    closing();
                }
            });
        lePanelButton.add(btnOui);

        if (!isWithCancelBtn) {
            return;
        }
        btnCancel = new Button("Continuer quand même");
        btnCancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    etatCurrent = STATE_REPRENDRE;
                    closing();
                }
            });
        lePanelButton.add(btnCancel);
    }

    public final static int STATE_QUITTER = 1;
    public final static int STATE_REPRENDRE = 2;

}
