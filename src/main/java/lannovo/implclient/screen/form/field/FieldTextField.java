/*
 * A Swing text input bound to a schema column, a foreign-key position or an aggregate query,
 * converting between the text on screen and the formatter's international string. The constructors
 * only forward to SimpleColumnField. The text component saisie comes from a field initializer, and
 * its listeners are attached later in endOfCustomization, so the field reacts to Enter, focus loss
 * and focus selection only after that call. For text columns with URL or e-mail formats, a context
 * menu, the Ctrl highlight and Ctrl+click launch an external command on the current text through
 * externalFormater. FocusManager shares saisie with these listeners and handles select-all on
 * focus.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextField;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtTextValueFormater;
import lannovo.client.toserver.schema.MtValueFormater;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;

public class FieldTextField extends SimpleColumnField
{
    /**
     * The label defaults to the column's getNameInCardForm value; the MtColumn constructor below
     * does the same.
     */
    public FieldTextField(MtSchemaColumn pColumn) throws FatalException
    {
        super(pColumn, pColumn.getNameInCardForm());
    }

    public FieldTextField(MtSchemaColumn pColumn, String pLabel)
            throws FatalException
    {
        super(pColumn, pLabel);
    }

    public FieldTextField(MtColumn pColumn) throws FatalException
    {
        super(pColumn, pColumn.getNameInCardForm());
    }

    public FieldTextField(MtColumn pColumn, String pLabel) throws FatalException
    {
        super(pColumn, pLabel);
    }

    /**
     * The label defaults to the key's name, and pPosition is passed on unchanged.
     */
    public FieldTextField(MtSchemaForeignKey pKey, int pPosition)
            throws FatalException
    {
        super(pKey, pPosition, pKey.getName());
    }

    public FieldTextField(MtSchemaForeignKey pKey, int pPosition, String pLabel)
            throws FatalException
    {
        super(pKey, pPosition, pLabel);
    }

    public FieldTextField(MtAgregatSelectQueryBuilder pBuilder,
            String pExternalVueId) throws FatalException
    {
        super(pBuilder, pExternalVueId);
    }

    public void setBackgroundColor(Color pColor)
    {
        saisie.setBackground(pColor);
    }

    /**
     * The colour is set directly on the component; when the Ctrl highlight ends it is replaced by
     * getFieldForegroundColor.
     */
    public void setForegroundColor(Color pColor)
    {
        saisie.setForeground(pColor);
    }

    /**
     * Calls the superclass first, then adds listeners; each call adds another set, so a second
     * call would run majResearchUnit twice per Enter or focus loss.
     */
    public void endOfCustomization() throws FatalException
    {
        super.endOfCustomization();
        saisie.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Only Enter triggers an update while typing; other keys wait until focus is lost.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    majResearchUnit();
            }
        });
        saisie.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
            }

            public void focusLost(FocusEvent e)
            {
                majResearchUnit();
            }
        });
        // One FocusManager instance is registered for both focus and mouse events because it links
        // a button press with the focus gain that follows it.
        saisie.addFocusListener(focusManager);
        saisie.addMouseListener(focusManager);
        getFrameHollowContainer().add(saisie, true);
        // Adds the URL and e-mail behaviour only when the column's formatter asks for it;
        // otherwise nothing more is registered.
        urlAndEmailsManagementInit();
    }

    public void requestFocus()
    {
        saisie.requestFocus();
    }

    /**
     * Only editability changes: the component stays enabled and focusable, and the requested state
     * is returned as given.
     */
    protected boolean internalSetCEnabled(boolean pState) throws FatalException
    {
        saisie.setEditable(pState);
        return pState;
    }

    public void setDeletedState(boolean pState) throws FatalException
    {
        // The text is replaced only on entering the deleted state; leaving it does not restore the
        // earlier text here, and a non-String customization value would throw ClassCastException.
        if (pState)
            saisie.setText((String) getDefaultCustomization("VALUE_DELETEDSTATE"));
        super.setDeletedState(pState);
    }

    protected void internalSetFieldSize(Dimension pDimension)
            throws FatalException
    {
        saisie.setPreferredSize(pDimension);
    }

    protected void internalSetFieldFont(Font pFont) throws FatalException
    {
        saisie.setFont(pFont);
    }

    protected String getCurrentInternationalString() throws FatalException
    {
        // Whitespace is trimmed before conversion, so "  12 " reaches the formatter as "12".
        return getValueFormater().convertDisplayableToInternationalString(
                saisie.getText().trim());
    }

    protected String getCurrentDisplayableString() throws FatalException
    {
        // Same trimming, but without the formatter, so the text is returned as the user sees it.
        return saisie.getText().trim();
    }

    protected void setCurrentInternationalString(String pValue)
            throws FatalException
    {
        // The overridden setText clears any selection, and resetting the caret to 0 shows the
        // start of a long value rather than its end.
        saisie.setText(getValueFormater().convertInternationalToDisplayableString(
                pValue));
        saisie.setCaretPosition(0);
        // Runs after every programmatic value change, as it does after Enter and focus loss.
        majResearchUnit();
    }

    protected void setCurrentReadOnlyDisplayableString(String pValue)
            throws FatalException
    {
        // -- la chaine est affichee telle quelle, sans conversion par le formater
        saisie.setText(pValue);
        saisie.setCaretPosition(0);
        majResearchUnit();
    }

    private void urlAndEmailsManagementInit() throws FatalException
    {

        MtValueFormater vFormater = getValueFormater();

        // -=-=-=-=-=-=-=-=-=-= UTILE UNIQUEMENT SI TEXTE FORMAT SPECIAL
        // ((mais generique et il n'y a pas de consequences si null))
        // -- type de colonne texte (4), formats predefinis 1 et 2 (URL / e-mail)
        if (vFormater.getMpSelectColumnType() == MpSelectColumn.TYPE_TEXT)
        {
            // The cast assumes that a formatter reporting column type 4 is an MtTextValueFormater;
            // any other class would throw ClassCastException.
            MtTextValueFormater tvFormater = (MtTextValueFormater) vFormater;

            // Both formats keep the same formatter; any other predefined type leaves
            // externalFormater null, and none of the listeners below are attached.
            if (tvFormater.getPredefinedFormaterType() == MtTextValueFormater.PREDEFINEDTYPE_URL)
                externalFormater = tvFormater;

            if (tvFormater.getPredefinedFormaterType() == MtTextValueFormater.PREDEFINEDTYPE_EMAIL)
                externalFormater = tvFormater;
        }
        // -=-=-=-=-=-=-=-=-=-= UTILE UNIQUEMENT SI TEXTE FORMAT SPECIAL

        if (externalFormater != null)
        {
            // -=-=-=-=-=-=-=-=-= COMMANDE EXTERNE PAR MENU CONTEXTUEL
            externalFormater.addExternalCommandPopupMenuTo(saisie).addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            try
                            {
                                // The menu item's action command becomes the command id, unlike
                                // Ctrl+click, which passes null.
                                doExternalCommand(e.getActionCommand());
                            }
                            catch (Throwable t)
                            {
                                getFieldToolkit().managementFatalException(
                                        FieldTextField.this, t);
                            }
                        }
                    });
            // -=-=-=-=-=-=-=-=-= COMMANDE EXTERNE PAR CTRL + CLIC

            saisie.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    try
                    {
                        // Ctrl starts the highlight and any other key ends it; keyReleased is not
                        // handled, so releasing Ctrl leaves the text blue until another key, a
                        // command or focus loss.
                        if (e.getKeyCode() == KeyEvent.VK_CONTROL)
                            startDisplayExternalFormater();
                        else
                            endDisplayExternalFormater();
                    }
                    catch (Throwable t)
                    {
                        getFieldToolkit().managementFatalException(FieldTextField.this,
                                t);
                    }
                }
            });
            saisie.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                }

                public void focusLost(FocusEvent e)
                {
                    try
                    {
                        endDisplayExternalFormater();
                    }
                    catch (Throwable t)
                    {
                        getFieldToolkit().managementFatalException(FieldTextField.this,
                                t);
                    }
                }
            });
            saisie.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent pEvent)
                {
                    // A click counts only with Ctrl held and Meta not held.
                    if (!pEvent.isMetaDown() && pEvent.isControlDown())
                        try
                        {
                            doExternalCommand(null);
                        }
                        catch (Throwable t)
                        {
                            getFieldToolkit().managementFatalException(
                                    FieldTextField.this, t);
                        }
                }
            });

        }
    }

    /**
     * The flag makes repeated calls harmless, so auto-repeated Ctrl key presses set the colour
     * only once.
     */
    final void startDisplayExternalFormater() throws FatalException
    {
        if (bDisplayExternalFormater_Started)
            return;
        saisie.setForeground(Color.blue);
        bDisplayExternalFormater_Started = true;
    }

    /**
     * The raw, untrimmed text is passed on, and the highlight ends after the command; if the
     * launch throws, endDisplayExternalFormater is not reached.
     */
    final void doExternalCommand(String pCommandId) throws FatalException
    {
        externalFormater.launchExternalCommand(saisie.getText(), pCommandId);
        endDisplayExternalFormater();
    }

    final void endDisplayExternalFormater() throws FatalException
    {
        if (! bDisplayExternalFormater_Started)
            return;
        // Restores getFieldForegroundColor, which need not be a colour set earlier with
        // setForegroundColor.
        saisie.setForeground(getFieldForegroundColor());
        bDisplayExternalFormater_Started = false;
    }

    /**
     * Non-null only for URL or e-mail text formats; doExternalCommand is reached only through
     * listeners that exist when it is set.
     */
    private MtTextValueFormater externalFormater;
    private boolean bDisplayExternalFormater_Started = false;

    protected JTextField saisie = new JTextField()
    {
        private boolean focusEnabled = true;

        public boolean isFocusable()
        {
            return focusEnabled;
        }

        public boolean isFocusTraversable()
        {
            return focusEnabled;
        }

        // Callers that disable the component through setEnabled only block editing, so the
        // component stays focusable and its text selectable.
        public void setEnabled(boolean pState)
        {
            // -- le champ reste actif, seule l'edition est bloquee
            setEditable(pState);
        }

        public void setEditable(boolean pState)
        {
            super.setEditable(pState);
        }

        public void setText(String pText)
        {
            super.setText(pText);
            // Clears any selection left over from the previous text, so a new value never appears
            // selected until FocusManager selects it.
            select(0, 0);
        }
    };

    interface $8
    {
    }

    /**
     * <B>Selection du texte au clic et focus si focusSelectPolicy</B> Selectionne
     * tout le texte a la prise de focus si la propriete *focusSelect* de la classe
     * de base Field est active. <BR>
     * Si le focus arrive pendant qu'un bouton de la souris est enfonce, la
     * selection est reportee au clic simple suivant, afin de ne pas interferer
     * avec une selection faite a la souris.
     */
    private class FocusManager implements MouseListener , FocusListener
    {
        /**
         * True between mousePressed and mouseReleased; focusGained reads it to tell a mouse-driven
         * focus from a keyboard one.
         */
        private boolean bMousePressed = false;
        private boolean bReadyToSelectAll = false;

        public void focusGained(FocusEvent e)
        {
            // Trace: a click into an unfocused field sets bMousePressed, focus then sets the ready
            // flag, release clears the press, and a click count of 1 selects all; a double click
            // has count 2 and selects nothing here.
            if (bMousePressed)
                bReadyToSelectAll = true;
            else if (isFocusSelect())
                saisie.selectAll();
        }

        public void focusLost(FocusEvent e)
        {
        }

        public void mouseClicked(MouseEvent e)
        {
            if (bReadyToSelectAll && isFocusSelect() && e.getClickCount() == 1)
                saisie.selectAll();
            // -- le boolean est toujours redescendu, sinon un clic ulterieur
            // -- re-selectionnerait la totalite du texte
            bReadyToSelectAll = false;
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
            bMousePressed = true;
        }

        public void mouseReleased(MouseEvent e)
        {
            bMousePressed = false;
        }
    }

    private FocusManager focusManager = new FocusManager();
}
