/*
 * Builds a customizable Swing message box with up to three answer buttons, tied to states 1, 2 and
 * 3, and returns the state the user picks. Construction reads the default bounds and colours from
 * DefaultCustomization entries keyed by this class. Callers then add buttons with addEtat, may fix
 * a default with setDefaultEtat or endOfCustomization, and call launch. launch fills in the text,
 * gets a dialog from the shared static parent, steers focus to the default button and shows it.
 * The button closures and the window listener write etatCurrent, which launch returns after
 * show().
 */
package lannovo.implclient.screen.dialogbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lannovo.client.main.ClientToolkit;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.screen.MtSimpleResponseBoxParent;
import lannovo.client.util.Message;
import lannovo.client.util.MtCustomizable;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class GeneralSimpleResponseBox implements MtSimpleResponseBox, MtCustomizable {

    public GeneralSimpleResponseBox() throws FatalException {
        init();
    }
    
    public GeneralSimpleResponseBox(String title) throws FatalException {
        init();
        setTitle(title);
    }

    public GeneralSimpleResponseBox(String title, Color foreground, Color background) 
        throws FatalException {
        init();
        setTitle(title, foreground, background);
    }

    /**
     * Makes endOfCustomization choose a default only once.
     */
    private boolean isFixe = false;

    /**
     * The outer panel refuses focus itself; launch uses it only as a hop whose next focusable
     * component is the default button.
     */
    private JPanel lePanel = new JPanel() {
            public boolean isFocusable() {
                return false;
            }
            public boolean isFocusTraversable() {
                return false;
            }
        };
    private boolean isBeep = false;
    private boolean isActive = true;

    private JDialog leDialog;

    private JLabel lblTitle;
    /**
     * The message area is unfocusable and is made read-only in init, so keyboard focus stays on
     * the buttons.
     */
    private JTextArea txtMsg = new JTextArea() {
            public boolean isFocusable() {
                return false;
            }
            public boolean isFocusTraversable() {
                return false;
        }};

    private JPanel lePanelButton = new JPanel();
    private InternalButton btnOui;
    private InternalButton btnNon;
    InternalButton btnCancel;

    private Rectangle bounds;

    private String msgHaut = "";
    private String msgBas = "";

    /**
     * etatCurrent holds the answer of the current launch. etatParDefault stays -1 until a default
     * state is chosen, and -1 is what launch returns when neither a button nor the close-to-cancel
     * rule sets another state.
     */
    int etatCurrent = -1;
    int etatParDefault = -1;

    
    public void setSize(Dimension d) {
        bounds.setSize(d);
    }

    public void setSize(int width, int height) {
        bounds.setSize(width, height);
    }

    public void setBounds(Rectangle val) {
        bounds = val;
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    /**
     * The colours come from this class's customization entries; a null colour leaves the label's
     * look unchanged, as in the three-argument form.
     */
    public void setTitle(String title) throws FatalException {
        setTitle(title,
                 (Color)getDefaultCustomization(COUL_TITRE_FOREGROUND),
                 (Color)getDefaultCustomization(COUL_TITRE_BACKGROUND));
    }

    public void setTitle(String title, Color foreground, Color background) throws FatalException {
        lblTitle = new JLabel(title);

        if (foreground!=null) {
            lblTitle.setForeground(foreground);
        }
        if (background!=null) {
            lblTitle.setBackground(background);
        }
        lePanel.add(lblTitle, BorderLayout.NORTH);
    }

    public void setMessageHaut(String message) throws FatalException {
        msgHaut = message;
    }

    public void setMessageBas(String message) throws FatalException {
        msgBas = message;
    }

    /**
     * Same as addEtat, but the button is coloured with the COUL_BTN_ENREG entries instead of the
     * plain button entries.
     */
    public void addSavedStatement(final int etat, String btnLabel) throws FatalException {
        addEtat(etat, btnLabel, (Color)getDefaultCustomization(COUL_BTN_ENREG_FOREGROUND)
                              , (Color)getDefaultCustomization(COUL_BTN_ENREG_BACKGROUND));
    }

    public void addEtat(int etat, String btnLabel) throws FatalException {
        addEtat(etat, btnLabel,
                (Color)getDefaultCustomization(COUL_BTN_FOREGROUND),
                (Color)getDefaultCustomization(COUL_BTN_BACKGROUND));
    }

    public void addEtat(final int etat, String btnLabel, Color foreground, Color background) 
        throws FatalException {
        InternalButton btn = new InternalButton(btnLabel);

        btn.setMargin(new Insets(2, 2, 2, 2));
        // The closure captures etat, so each button writes its own state into etatCurrent before
        // it disposes the dialog.
        btn.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    etatCurrent = etat;
                    closing();
                }
            });

        btn.setForeground(foreground);
        btn.setBackground(background);

        // Only states 1, 2 and 3 have slots, and any other state throws before the button is
        // added. Adding a second button for the same state replaces the stored reference, while
        // both buttons stay on the panel.
        switch(etat) {
          case STATE_YES:
              btnOui = btn;
              break;
          case STATE_NO:
              btnNon = btn;
              break;
          case STATE_CANCEL:
              btnCancel = btn;
              break;
          default:
              throw new FatalException(this, 
                          "State " + etat + " is unknown for <" + btnLabel + ">");
        }

        lePanelButton.add(btn);

        // Widens the box when the buttons no longer fit inside a 10 pixel margin. With a width of
        // 300 and buttons needing 320, 320 > 290, so the width becomes 330 and the height is kept.
        if (lePanelButton.getPreferredSize().width > bounds.width - 10) {
            bounds.setSize(lePanelButton.getPreferredSize().width + 10
                         , bounds.height);
        }
    }

    /**
     * Recolours an existing button with the saved-statement colours. An unknown state throws,
     * while a known state that has no button is silently ignored.
     */
    public void setColorToSavedStatement(int etat) throws FatalException {
        InternalButton btnToUse;
        switch(etat) {
          case STATE_YES:
              btnToUse = btnOui;
              break;
          case STATE_NO:
              btnToUse = btnNon;
              break;
          case STATE_CANCEL:
              btnToUse = btnCancel;
              break;
          default:
              throw new FatalException(this, "State " + etat + " is unknown");
        }

        if (btnToUse == null) {

            return;
        }
        
        btnToUse.setForeground((Color)getDefaultCustomization(GeneralSimpleResponseBox.COUL_BTN_ENREG_FOREGROUND));
        btnToUse.setBackground((Color)getDefaultCustomization(GeneralSimpleResponseBox.COUL_BTN_ENREG_BACKGROUND));
    }
    
    /**
     * Only a state whose button has already been added can become the default, so this call must
     * follow the matching addEtat.
     */
    public void setDefaultEtat(int etatParDefault) throws FatalException {
        if (getButton(etatParDefault) == null) {
            throw new FatalException(this, 
                                     "l'état " + etatParDefault + " n'est pas initialisé !!!");

        }
        this.etatParDefault = etatParDefault;
    }

    public void setBeep(boolean bVal) throws FatalException {
        isBeep = bVal;
    }

    public void setActive(boolean bVal) throws FatalException {
        isActive = bVal;
    }

    public void endOfCustomization() throws FatalException {
        if (isFixe) {
            return;
        }
        isFixe = true;

        // An explicit default of 1, 2 or 3 is kept. Otherwise the first existing button, checked
        // in the order 1, 2, 3, becomes the default: with only states 2 and 3 added, the default
        // is 2. With no buttons at all, the default stays -1.
        if (etatParDefault==STATE_YES || etatParDefault==STATE_NO || etatParDefault==STATE_CANCEL) {
        }
        else {
            if (btnOui!=null) {
                setDefaultEtat(STATE_YES);
            }
            else if (btnNon!=null) {
                setDefaultEtat(STATE_NO);
            }
            else if (btnCancel!=null) {
                setDefaultEtat(STATE_CANCEL);
            }
        }
    }

    public int launch() throws FatalException {
        return launch("");
    }

    public int launch(Message message) throws FatalException {
        return launch(message.toString());
    }

    public int launch(String text) throws FatalException {
        // An inactive box skips the text, the parent and the dialog entirely, so this path works
        // even before setSimpleResponseBoxParent is called.
        if (!isActive) {
            return etatParDefault;
        }

        if (text == null) {
            text = "";
        }
        // The header and footer from setMessageHaut and setMessageBas wrap the text; launch()
        // passes an empty string, so then only they are shown.
        txtMsg.setText(msgHaut + text + msgBas);

        // Each launch gets a new dialog from the static parent shared by all boxes, and the same
        // lePanel is placed in its content pane.
        leDialog = getMtSimpleResponseBoxParent().createModalDialog(this);
        leDialog.getContentPane().setLayout(new BorderLayout());

        leDialog.getContentPane().add(lePanel);

        if (bounds != null) {
            leDialog.setBounds(bounds);
        }

        leDialog.addWindowListener(new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
                // Closing the window by its frame means state 3 when a state 3 button exists, and
                // the default state otherwise.
                if (btnCancel!=null) {
                    etatCurrent = STATE_CANCEL;
                }
                else {
                    etatCurrent = etatParDefault;
                }
                closing();
            }
        });

        // Reset on every launch, so an answer left over from an earlier launch is never returned.
        etatCurrent = etatParDefault;
        final JButton btnDefault = getButton(etatParDefault);
        if (btnDefault!=null) {
            // Every non-default button is switched out of the focus cycle through InternalButton's
            // flag, so only the default button can take the focus passed on from the panel.
            if (btnCancel!=null && btnCancel!=btnDefault) {
                btnCancel.setFocusable(false);
            }
            if (btnNon!=null && btnNon!=btnDefault) {
                btnNon.setFocusable(false);
            }
            if (btnOui!=null && btnOui!=btnDefault) {
                btnOui.setFocusable(false);
            }

            lePanel.setNextFocusableComponent(btnDefault);
            lePanel.requestFocus();
        }

        if (isBeep) {
            Toolkit.getDefaultToolkit().beep();
        }

        leDialog.show();


        return etatCurrent;
    }

    final void closing() {
        leDialog.dispose();
    }
    

    /**
     * A JButton whose focusability is a local flag, read by both isFocusable and
     * isFocusTraversable, so launch can switch a button out of the focus cycle.
     */
    class InternalButton extends JButton {
        public InternalButton(String label) {
            super(label);
        }
        public boolean isFocusable() {
            return bFocusable;
        }
        public boolean isFocusTraversable() {
            return bFocusable;
        }
        public void setFocusable(boolean bVal) {
            bFocusable = bVal;
        }

        private boolean bFocusable = true;
    }
    
    /**
     * Maps states 1, 2 and 3 to their buttons. Unlike addEtat, it returns null for an unknown
     * state or an unset button instead of throwing.
     */
    private JButton getButton(int etat) {
        JButton btn;
        switch (etat) {
          case STATE_YES:
              btn = btnOui;
              break;
          case STATE_NO:
              btn = btnNon;
              break;
          case STATE_CANCEL:
              btn = btnCancel;
              break;
          default:
              btn = null;
              break;
        }
        return btn;
    }
    
    /**
     * Static, so one parent serves every box; it must be set before any active launch.
     */
    private static MtSimpleResponseBoxParent parent;
    
    public static void setSimpleResponseBoxParent(MtSimpleResponseBoxParent parent) {
        GeneralSimpleResponseBox.parent = parent;
    }
    
    private MtSimpleResponseBoxParent getMtSimpleResponseBoxParent() {
        return parent;
    }

    private void init() throws FatalException {

        lePanel.setLayout(new BorderLayout());

        // The initial bounds are a copy of the BOUNDS entry, so setSize and addEtat resize this
        // box's own Rectangle and not the entry every later box starts from.
        bounds = new Rectangle((Rectangle) getDefaultCustomization(BOUNDS));

        lePanelButton.setLayout(new FlowLayout(FlowLayout.CENTER));

        lePanel.add(lePanelButton, BorderLayout.SOUTH);
        lePanel.add(new JScrollPane(txtMsg), BorderLayout.CENTER);

        txtMsg.setEditable(false);
    }

    /**
     * Entries are looked up by the runtime class, so a subclass reads its own customization keys
     * rather than this class's.
     */
    protected Object getDefaultCustomization(String partName) throws FatalException {
        return getDefaultCustomization().getParameter(this.getClass(), partName);
    }

    protected DefaultCustomization getDefaultCustomization() throws FatalException {
        return ClientToolkit.getDefault().getDefaultCustomization();
    }

    /**
     * These are the part names for the customization lookups: default bounds, plain button
     * colours, saved-statement button colours and title colours.
     */
    public static final String BOUNDS = "bounds";

    public static final String COUL_BTN_FOREGROUND = "coulbtnforgrd";
    public static final String COUL_BTN_BACKGROUND = "coulbtnbacgrd";
    public static final String COUL_BTN_ENREG_FOREGROUND = "coulbtnsaveforgrd";
    public static final String COUL_BTN_ENREG_BACKGROUND = "coulbtnsavebacgrd";
    public static final String COUL_TITRE_FOREGROUND = "coultitforgrd";
    public static final String COUL_TITRE_BACKGROUND = "coultitbacgrd";
}
