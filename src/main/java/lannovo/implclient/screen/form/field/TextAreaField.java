/*
 * Multi-line text input for a column field: a JTextArea wrapped in a scroll pane that never takes
 * focus, placed in the frame container once customization ends. Text read from the area is
 * trimmed, then passed through the value formatter to give the international string. Every commit
 * (Enter, focus loss, or a value set from code) calls majResearchUnit. A shared FocusManager
 * decides when to select all the text on focus, treating keyboard focus and mouse-driven focus
 * differently.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import java.awt.event.KeyAdapter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.util.FatalException;

public class TextAreaField extends SimpleColumnField {
	public TextAreaField(MtSchemaColumn c)
		throws FatalException
	{
		this(c, c.getNameInCardForm());
	}
	
	public TextAreaField(MtSchemaColumn c, String cStrTitre)
		throws FatalException
	{
		super(c, cStrTitre);
	}
	
	public TextAreaField(MtColumn c)
		throws FatalException
	{
		this(c, c.getNameInCardForm());
	}
	
	public TextAreaField(MtColumn c, String cStrTitre)
		throws FatalException
	{
		super(c, cStrTitre);
	}
	
	public TextAreaField(MtAgregatSelectQueryBuilder c, String cStrTitre)
		throws FatalException
	{
		super(c, cStrTitre);
	}
	
	public void setBackgroundColor(java.awt.Color color) {
		saisie.setBackground(color);
	}
	
	public void setForegroundColor(java.awt.Color color) {
		saisie.setForeground(color);
	}
	
	/**
	 * Must follow super.endOfCustomization, and the area is placed in the container only here.
	 * Each call adds another set of listeners and a new scroll pane, so it is meant to run once.
	 */
	public void endOfCustomization()
		throws FatalException
	{
		super.endOfCustomization();
		
		saisie.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode()==KeyEvent.VK_ENTER) {
						majResearchUnit();
					}
					// Tab is consumed so JTextArea does not insert a tab character; focus moves
					// instead to the component the area names as its next focusable one.
					if (e.getKeyCode()==KeyEvent.VK_TAB) {
						e.consume();
						saisie.getNextFocusableComponent().requestFocus();
					}
				}
			}
		);
		saisie.addFocusListener(
			new FocusListener() {
				public void focusGained(FocusEvent e) {}
				public void focusLost(FocusEvent e) {
					majResearchUnit();
				}
			}
		);
		
		saisie.addFocusListener(focusManager);
		saisie.addMouseListener(focusManager);
		
		// The pane never takes focus and hands traversal to saisie, so tabbing into the field
		// lands in the text area, not its scroll pane.
		scrollPane = new JScrollPane(saisie) {
			public boolean isFocusable() {
				return false;
			}
			public boolean isFocusTraversable() {
				return false;
			}
			public java.awt.Component getNextFocusableComponent() {
				return saisie;
			}
		};
		// A size given earlier through internalSetFieldSize becomes the pane's preferred size;
		// later size changes reach the pane directly because scrollPane is then non-null.
		scrollPane.setPreferredSize(saisie.getSize());
		getFrameHollowContainer().add(scrollPane, saisie, saisie);
	}
	
	public void requestFocus() {
		saisie.requestFocus();
	}
	
	/**
	 * Disabling only makes the area read-only, so it can still take focus, scroll and be copied
	 * from; the requested state is returned unchanged.
	 */
	protected boolean internalSetCEnabled(boolean cEnabled)
		throws FatalException
	{
		saisie.setEditable(cEnabled);
		return cEnabled;
	}
	
	public void setDeletedState(boolean baEnabled)
		throws FatalException
	{
		// In the deleted state the text is replaced by the customized VALUE_DELETEDSTATE
		// placeholder before the parent updates its own state.
		if (baEnabled) {
			saisie.setText((String)getDefaultCustomization("VALUE_DELETEDSTATE"));
		}
		super.setDeletedState(baEnabled);
	}
	
	protected void internalSetFieldSize(java.awt.Dimension size)
		throws FatalException
	{
		saisie.setSize(size);
		if (scrollPane != null) {
			scrollPane.setPreferredSize(size);
		}
	}
	
	protected void internalSetFieldFont(Font f)
		throws FatalException
	{
		saisie.setFont(f);
	}
	
	protected String getCurrentInternationalString()
		throws FatalException
	{
		return getValueFormater().convertDisplayableToInternationalString(saisie.getText().trim());
	}
	
	protected String getCurrentDisplayableString()
		throws FatalException
	{
		return saisie.getText().trim();
	}
	
	protected void setCurrentInternationalString(String strData)
		throws FatalException
	{
		saisie.setText(getValueFormater().convertInternationalToDisplayableString(strData));
		majResearchUnit();
	}
	
	protected void setCurrentReadOnlyDisplayableString(String strData)
		throws FatalException
	{
		saisie.setText(strData);
		majResearchUnit();
	}
	
	/**
	 * setText resets caret and selection to the start, so a newly set value is neither shown
	 * selected nor left with the caret at its end.
	 */
	protected final JTextArea saisie = new JTextArea() {
			private boolean focusable = true;
			public boolean isFocusable() {
				return focusable;
			}
			public boolean isFocusTraversable() {
				return focusable;
			}
			public void setEditable(boolean editable) {
				super.setEditable(editable);
			}
			public void setText(String s) {
				super.setText(s);
				select(0, 0);
			}
		};
	private JScrollPane scrollPane;
	private FocusManager focusManager = new FocusManager();
	
	private class FocusManager implements MouseListener, FocusListener {
		private boolean bMousePressed = false;
		private boolean bReadyToSelectAll = false;
		
		/**
		 * Focus gained during a mouse press defers select-all to mouseClicked, because the press
		 * itself places the caret after focus arrives; keyboard focus selects all at once when
		 * isFocusSelect allows.
		 */
		public void focusGained(FocusEvent e) {
			if (bMousePressed) {
				bReadyToSelectAll = true;
			} else {
				if (isFocusSelect()) {
					saisie.selectAll();
				}
			}
		}
		public void focusLost(FocusEvent e) {
		}
		
		public void mouseClicked(MouseEvent e) {
			if (bReadyToSelectAll) {
				if ((isFocusSelect()) && (e.getClickCount()==1)) {
					saisie.selectAll();
				}
			}
			// Cleared on every click, so only the first click after a mouse-driven focus can
			// select all, and a double click never does.
			bReadyToSelectAll = false;
		}
		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
		}
		public void mousePressed(MouseEvent e) {
			bMousePressed = true;
		}
		public void mouseReleased(MouseEvent e) {
			bMousePressed = false;
		}
	}
}
