/*
 * Foreign-key field that pairs a one-line text box with a list of choices below it. Typing moves
 * the list selection to the best-matching entry, and picking an entry copies it into the text box.
 * TextManager carries both directions and keeps them from feeding back into each other. Choices
 * reach InternalListModel through setListData or setUniqueData. When there is a null label, row 0
 * holds it, so list indexes are one above the field's own indexes. Validation accepts the value
 * only when the null row is selected or the text equals the selected entry. An optional insert
 * button opens another screen; when that screen closes, the list is reloaded and the new key is
 * selected.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.Message;
import lannovo.client.value.ExtractedValueSet;
import lannovo.implclient.screen.OpenParameters;
import lannovo.util.FatalException;

public class WritechoiceFkField extends FkField
	implements MtScreenParent
{
	public WritechoiceFkField(MtSchemaForeignKey fk)
		throws FatalException
	{
		super(fk);
	}
	
	public WritechoiceFkField(MtSchemaForeignKey fk, String cStrTitre)
		throws FatalException
	{
		super(fk, cStrTitre);
	}
	
	public WritechoiceFkField(MtSchemaForeignKey fk, MtListSelectQueryBuilder qListContent)
		throws FatalException
	{
		super(fk, qListContent);
	}
	
	public WritechoiceFkField(MtSchemaForeignKey fk, String cStrTitre, MtListSelectQueryBuilder qListContent)
		throws FatalException
	{
		super(fk, cStrTitre, qListContent);
	}
	
	public void setBackgroundColor(java.awt.Color color) {
		saisie.setBackground(color);
		list.setBackground(color);
	}
	
	public void setForegroundColor(java.awt.Color color) {
		saisie.setForeground(color);
		list.setForeground(color);
	}
	
	/**
	 * The model must exist before init, because TextManager keeps the listModel reference it is
	 * given. setCardFormInsert must already have been called for init to build the insert button.
	 */
	public void endOfCustomization()
		throws FatalException
	{
		super.endOfCustomization();
		
		listModel = new InternalListModel(getNullLabel());
		list.setModel(listModel);
		init();
		fixeAvecInsert();
	}
	
	public void requestFocus() {
		// A field whose key is fixed by a constant schema value refuses focus.
		if (getConstantSchemaValue()!=null) {
			return;
		}
		
		saisie.requestFocus();
	}
	
	protected boolean internalFkFieldSetCEnabled(boolean cEnabled)
		throws FatalException
	{
		saisie.setEditable(cEnabled);
		list.setEnabled(cEnabled);
		if (btnInsert != null) {
			btnInsert.setEnabled(cEnabled);
		}
		return cEnabled;
	}
	
	public Message isUpdated()
		throws FatalException
	{
		Message error = super.isUpdated();
		
		if (getConstantSchemaValue()!=null) {
			return error;
		}
		
		if (!error.isEmpty()) { return error; }
		
		// If the model has a null label, index 0 is that row and always counts as not updated.
		// Otherwise the text must equal the selected entry under the toolkit's sqlCompare; any
		// other case returns a Message built from toString().
		if (
			(list.getSelectedIndex()==0)
			||
			(
				(list.getSelectedValue()!=null)
				&&
				getFieldToolkit().sqlCompare(
					((String)list.getSelectedValue()).trim(),
					saisie.getText().trim()
				) == 0
			)
		) {
			return new Message();
		}
		return new Message(toString());
	}
	
	public Message getErrorMessage()
		throws FatalException
	{
		Message message = super.getErrorMessage();
		
		if (getConstantSchemaValue()!=null) {
			return message;
		}
		
		if (!message.isEmpty()) { return message; }
		
		int iIndexCurrentList = list.getSelectedIndex();
		int iIndexCurrent = (list.getSelectedValue()==null) ? -1 : getFieldToolkit().sqlCompare(
			((String)list.getSelectedValue()).trim(),
			saisie.getText().trim()
		);
		
		// Error only when the selected row is not row 0 and the typed text differs from the
		// selected entry, the reverse of the check in isUpdated.
		if ((iIndexCurrentList!=0) && (iIndexCurrent!=0)) {
			return new Message("La valeur saisie doit \ufffdtre pr\ufffdsente dans la liste");
		}
		return new Message();
	}
	
	protected void setIndexCurrent(int iIndice)
		throws FatalException
	{
		if (getConstantSchemaValue()!=null) {
            throw new FatalException(this, "getConstantSchemaValue() != null -> method disabled");
        }
		
		// Field indexes count real rows from zero; the +1 skips the null row, so field index 2
		// selects list row 3 and scrolls it into view.
		list.setSelectedIndex(iIndice + 1);
		list.ensureIndexIsVisible(iIndice + 1);
		majResearchUnit();
	}
	
	protected int getIndexCurrent()
		throws FatalException
	{
		if (getConstantSchemaValue()!=null) {
            throw new FatalException(this, "getConstantSchemaValue() != null -> method disabled");
        }
		
		// Returns -1 when nothing is selected or the typed text differs from the selected entry,
		// so a partly typed value never counts as chosen. Otherwise list row 3 maps back to field
		// index 2, and the null row 0 maps to -1.
		if (list.getSelectedValue()==null) {
			return -1;
		}
		if (
			getFieldToolkit().sqlCompare(
				((String)list.getSelectedValue()).trim(),
				saisie.getText().trim()
			) != 0
		) {
			return -1;
		}
		int iIndexCurrent = list.getSelectedIndex();
		if (iIndexCurrent < 0) { return -1; }
		
		return iIndexCurrent - 1;
	}
	
	public String getStrSchemaValuePourMessage()
		throws FatalException
	{
		if (getConstantSchemaValue()!=null) {
            return getConstantSchemaValue().toDisplayableDefaultString(", ");
        }
		
		return saisie.getText();
	}
	
	public void setDeletedState(boolean baEnabled)
		throws FatalException
	{
		if ((getConstantSchemaValue()==null) && (baEnabled)) {
			saisie.setText((String)getDefaultCustomization("VALUE_DELETEDSTATE"));
		}
		super.setDeletedState(baEnabled);
	}
	
	protected void setListData(String[] data)
		throws FatalException
	{
		listModel.setListData(data);
	}
	
	protected void setUniqueData(String data)
		throws FatalException
	{
		listModel.setUniqueData(data);
	}
	
	private String strSchemaValueBeforeLoad;
	
	protected void internalLoadBegin()
		throws FatalException
	{
		list.setVisible(false);
		// The list is hidden while it is refilled, and the trimmed text from before the load is
		// kept for internalLoadEnd.
		strSchemaValueBeforeLoad = saisie.getText().trim();
	}
	
	protected void internalLoadEnd(boolean baLoaded)
		throws FatalException
	{
		if (baLoaded) {
			if (getConstantSchemaValue()!=null) {
				textManager.majList(strSchemaValueBeforeLoad);
			}
		}
		// Cleared on every load end so a stale value is never reused by the next load.
		strSchemaValueBeforeLoad = null;
		list.setVisible(true);
	}
	
	protected void internalSetFieldSize(java.awt.Dimension size)
		throws FatalException
	{
		fieldPanel.setPreferredSize(size);
	}
	
	protected void internalSetFieldFont(Font f)
		throws FatalException
	{
		saisie.setFont(f);
		list.setFont(f);
	}
	
	protected void internalSchemaForeignKeyOpen(HollowContainer hollowContainer)
		throws FatalException
	{
		fieldPanel.setLocation(0, 0);
		hollowContainer.add(
			fieldPanel,
			saisie,
			(btnInsert != null) ? btnInsert : list
		);
	}
	
    /**
     * Null layout: children are placed by explicit bounds. The text box takes the top 20 pixels
     * and the scrolled list the rest of the panel's preferred height; for example, a preferred
     * size of 200x120 gives a 200x20 box over a 200x100 list.
     */
    private void init()
        throws FatalException
    {
		fieldPanel.setLayout(null);
		fieldPanel.setOpaque(false);
		
		// firstSignificativeIndex 1 makes majList skip row 0 when matching typed text.
		textManager = new TextManager(this, saisie, list, listModel, 1);
		saisie.getDocument().addDocumentListener(textManager);
		saisie.addKeyListener(textManager);
		saisie.addFocusListener(
			new FocusListener() {
				public void focusGained(FocusEvent e) {
					if (isFocusSelect()) {
						saisie.selectAll();
					}
				}
				// Selection is cleared on focus loss so a select-all from focusGained does not
				// stay visible.
				public void focusLost(FocusEvent e) {
					saisie.select(0,0);
				}
			}
		);
		
		list.addListSelectionListener(textManager);
		list.addMouseListener(textManager);
		list.scrollRectToVisible(new java.awt.Rectangle());
		
		int currentWidth = fieldPanel.getPreferredSize().width;
		saisie.setBounds(0, 0, currentWidth, 20);
		int currentHeight = fieldPanel.getPreferredSize().height - 20;
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBounds(0, 20, currentWidth, currentHeight);
		fieldPanel.add(saisie);
		fieldPanel.add(scrollPane);
		// Tab from the text box goes to the list; initAvecInsert then chains the list to the
		// insert button.
		saisie.setNextFocusableComponent(list);
		
		initAvecInsert();
	}
	
	private static final String[] EMPTY_LIST_CONTENT = new String[0];
	private InternalListModel listModel;
	/**
	 * The list never takes keyboard focus; entries are chosen with the mouse or by typing in
	 * saisie.
	 */
	private JList list = new JList() {
			public boolean isFocusable() {
				return false;
			}
			public boolean isFocusTraversable() {
				return false;
			}
		};
	JTextField saisie = new JTextField() {
			private boolean focusable = true;
			public boolean isFocusable() {
				return focusable;
			}
			public boolean isFocusTraversable() {
				return focusable;
			}
			// Disabling only makes the box read-only, so its text stays readable and focusable.
			public void setEnabled(boolean enabled) {
				setEditable(enabled);
			}
			public void setEditable(boolean editable) {
				super.setEditable(editable);
			}
			public void setText(String s) {
				super.setText(s);
				select(0, 0);
			}
		};
	private JPanel fieldPanel = new JPanel();
	private TextManager textManager;
	private JButton btnInsert;
	
	/**
	 * bLockEvent is raised while one side is being updated, so the event this fires on the other
	 * side returns at once instead of bouncing back.
	 */
	static class TextManager implements DocumentListener, KeyListener, ListSelectionListener, MouseListener {
		public TextManager(ImplField field, JTextField saisie, JList list, InternalListModel listModel, int firstSignificativeIndex)
            throws FatalException
        {
			this.field = field;
			this.saisie = saisie;
			this.list = list;
			this.listModel = listModel;
			this.firstSignificativeIndex = firstSignificativeIndex;
		}
		private boolean bLockEvent = false;
		private ImplField field;
		private JTextField saisie;
		private JList list;
		private InternalListModel listModel;
		private int firstSignificativeIndex;
		
		public void changedUpdate(DocumentEvent e) { textUpdate(); }
		public void removeUpdate(DocumentEvent e) { textUpdate(); }
		public void insertUpdate(DocumentEvent e) { textUpdate(); }
		public void valueChanged(ListSelectionEvent e) { listValueChanged(); }
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				majSaisieEnter();
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		public void mousePressed(MouseEvent e) {}
		/**
		 * A click re-runs selection handling even when the selected index did not change, a case
		 * valueChanged does not report.
		 */
		public void mouseClicked(MouseEvent e) {
			listValueChanged();
		}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		
		private void textUpdate() {
			if (bLockEvent) { return; }
			
			bLockEvent = true;
			majList(saisie.getText());
			
			field.majResearchUnit();
			bLockEvent = false;
		}
		private void listValueChanged() {
			if (bLockEvent) { return; }
				
			bLockEvent = true;
			
			String strItem = (String)list.getSelectedValue();
			// Every early return must release the lock, or all later text and list events would be
			// ignored.
			if (strItem == null) {
				bLockEvent = false;
				return;
			}
			
			strItem = strItem.trim();
			// If the text already equals the entry, setText is skipped, leaving the user's text
			// and caret alone.
			if (strItem.equals(saisie.getText().trim())) {
				bLockEvent = false;
				return;
			}
			
			saisie.setText(strItem);
			field.majResearchUnit();
			bLockEvent = false;
		}
		// Selects the first item starting with the typed text, otherwise the closest one
		public void majList(String strTextPartiel) {
			// An entry whose first characters equal the typed text wins at once: typing "ch"
			// against rows "apple" and "cherry" stops at "cherry". Otherwise the best entry is the
			// one with the largest sqlCompare result not above zero. The first entry comparing
			// above the text replaces it, until a later entry comparing at or below beats that
			// best. Empty text matches the first significant row, and an empty list leaves row 0
			// selected.
			int iBestHit = 0;
			int iVBestLikeRating = -256;
			boolean bVBestLikeRatingPremier = false;
			try {
				for (int iIndex=firstSignificativeIndex; iIndex<listModel.getSize(); iIndex++) {
					String strItem = ((String)listModel.getElementAt(iIndex)).trim();
					if (strItem.length() >= strTextPartiel.length()) {
						strItem = strItem.substring(0, strTextPartiel.length());
						if (field.getFieldToolkit().sqlCompare(strItem, strTextPartiel)==0) {
							iBestHit = iIndex;
							break;
						}
					}
					int iLikeRating = field.getFieldToolkit().sqlCompare(strItem, strTextPartiel);
					if ((iLikeRating<=0) && (iLikeRating>iVBestLikeRating)) {
						iBestHit = iIndex;
						iVBestLikeRating = iLikeRating;
						bVBestLikeRatingPremier = false;
					}
					if ((iLikeRating>0) && (!bVBestLikeRatingPremier)) {
						iBestHit = iIndex;
						bVBestLikeRatingPremier = true;
					}
				}
				list.setSelectedIndex(iBestHit);
				
				list.ensureIndexIsVisible(iBestHit);
			} catch (Exception e) {
				// Any failure during matching, such as a non-String row, goes to the toolkit's
				// fatal-exception handling instead of escaping the event handler.
				field.getFieldToolkit().managementFatalException(field, e);
			}
		}
		/**
		 * Enter completes a typed prefix with the selected entry, ignoring case: "ch" with "Cherry
		 * " selected becomes "Cherry". That setText then runs textUpdate and majList again.
		 */
		public void majSaisieEnter() {
			String strTextPartiel = saisie.getText();
			String strItem = (String)list.getSelectedValue();
			if (strItem == null) { return; }
			
			if (
				(strItem.length() >= strTextPartiel.length())
				&& strTextPartiel.equalsIgnoreCase(strItem.substring(0, strTextPartiel.length()))
			) {
				saisie.setText(((String)list.getSelectedValue()).trim());
			}
		}
	}
	
	/**
	 * rowsIndex is the offset of real rows: 1 when firstRow is given, else 0. size always includes
	 * that row. indexOfValue returns a position in rows without this offset. In unique mode every
	 * index returns uniqueRow.
	 */
	static class InternalListModel extends AbstractListModel {
		private String firstRow;
		private String uniqueRow;
		private String[] rows;
		private int size;
		private int rowsIndex;
		
		public InternalListModel(String firstRow) {
			if (firstRow == null) {
				rowsIndex = 0;
			} else {
				this.firstRow = firstRow;
				rowsIndex = 1;
			}
			size = rowsIndex;
		}
		
		public boolean containsValue(String strValue) {
			return indexOfValue(strValue) != -1;
		}
		public int indexOfValue(String strValue) {
			strValue = strValue.trim();
			for (int iIndex=0; iIndex<rows.length; iIndex++) {
				String strItem = rows[iIndex];
				if (strItem == null) { continue; }
				if (strValue.equalsIgnoreCase(strItem.trim())) {
					return iIndex;
				}
			}
			return  -1;
		}
		/**
		 * Switches to a one-row view; rows stays set. Listeners are told rows 1 to oldSize-1 were
		 * removed and row 0 changed, for example rows 1 to 4 when the old size was 5.
		 */
		public void setUniqueData(String uniqueRow) {
			this.uniqueRow = uniqueRow;
			int oldSize = size;
			size = 1;
			if (oldSize > 1) {
				fireIntervalRemoved(this, 1, oldSize - 1);
			}
			fireContentsChanged(this, 0, 0);
		}
		/**
		 * Sends the smallest set of events. With a null label, going from 4 rows (size 5) to 2
		 * rows (size 3) reports rows 1 to 2 changed and rows 3 to 4 removed. Growing reports the
		 * old real rows changed and the new tail added.
		 */
		public void setListData(String[] rows) {
			boolean wasUnique = uniqueRow != null;
			uniqueRow = null;
			final String[] oldRows = this.rows;
			int oldSize = size;
			this.rows = rows;
			size = rows.length + rowsIndex;
			if (size < oldSize) {
				if (size > rowsIndex) {
					fireContentsChanged(this, rowsIndex, size-1);
				}
				fireIntervalRemoved(this, size, oldSize-1);
			} else {
				if (size > oldSize) {
					if (oldSize > rowsIndex) {
						fireContentsChanged(this, rowsIndex, oldSize-1);
					}
					fireIntervalAdded(this, oldSize, size-1);
				} else {
					if (size > rowsIndex) {
						fireContentsChanged(this, rowsIndex, size-1);
					}
				}
			}
			if (wasUnique && rowsIndex > 0) {
				fireContentsChanged(this, 0, 0);
			}
		}
		
		public Object getElementAt(int index) {
			if (uniqueRow != null) {
				return uniqueRow;
			}
			if (firstRow != null) {
				if (index==0) {
					return firstRow;
				}
				index--;
			}
			return rows[index];
		}
		public int getSize() {
			return size;
		}
	}


	
	private MtScreen cardInsertCurrent;
	private String cardInsertKey;
	
	/**
	 * Must be called before endOfCustomization, since init reads cardInsertKey then to decide
	 * whether to build the insert button.
	 */
	public void setCardFormInsert(String cCardKey)
		throws FatalException
	{
		cardInsertKey = cCardKey;
		cardInsertCurrent = null;
	}
	
	private void initAvecInsert() {
		if (cardInsertKey == null) { return; }
		int buttonWidth = 20;
		int buttonHeight = 20;
		// Uses the panel's preferred size, as init does. A size of 200x120 gives a 200x20 text box,
		// a 180x100 scrolled list and a 20x100 button at x 180.
		int width = (int)fieldPanel.getPreferredSize().getWidth();
		saisie.setBounds(0, 0, width, buttonHeight);
		saisie.setPreferredSize(new Dimension(width, buttonHeight));
		int clientWidth = width - buttonWidth;
		int clientHeight = (int)fieldPanel.getPreferredSize().getHeight() - buttonHeight;
		// the list's scroll pane, built by init
		list.getParent().getParent().setBounds(0, buttonHeight, clientWidth, clientHeight);
		
		btnInsert = new JButton("Ajout");
		btnInsert.setMargin(new Insets(0,0,0,0));
		btnInsert.setBounds(clientWidth, buttonHeight, buttonWidth, clientHeight);
		btnInsert.setPreferredSize(new Dimension(buttonWidth, clientHeight));
		
		btnInsert.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnInsertActionPerform(e);
				}
			}
		);
		fieldPanel.add(btnInsert);
		list.setNextFocusableComponent(btnInsert);
	}
	
	private void fixeAvecInsert()
		throws FatalException
	{
		if (cardInsertKey == null) { return; }
		
	}
	
	/**
	 * The returned screen is remembered so signalClosing can tell it apart from other screens
	 * closing under this parent.
	 */
	public void btnInsertActionPerform(ActionEvent e) {
		try {
			cardInsertCurrent = getFieldParent().openScreen(
				this,
				this,
				cardInsertKey,
				OpenParameters.createNonFiltered()
			);
		} catch (Exception ex) {
			getFieldToolkit().managementFatalException(this, ex);
			return;
		}
	}
	
	public void signalClosing(MtScreen screen) {
		// Closing of any other screen is ignored.
		if (screen != cardInsertCurrent) { return; }
		
		try {
			ExtractedValueSet insertedPrimaryKey = cardInsertCurrent.getMainIdentityProvider().getIdSchemaValue();
			// A null id means nothing was inserted, so the list is neither reloaded nor
			// reselected, but the screen is still refreshed.
			if (insertedPrimaryKey != null) {
				load();
				int iInsertedIndex = -1;
				if (getListContent() != null) {
					iInsertedIndex = getListContent().getFilterList().indexOfMatchedPrimaryKeySchemaValue(
						insertedPrimaryKey.getPrimaryKeySchemaValue()
					);
				}
				// The match gives a field index, which setIndexCurrent shifts by one past the null
				// row.
				if (iInsertedIndex != -1) {
					setIndexCurrent(iInsertedIndex);
				}
			}
			
			getFieldParent().refreshScreen(this);
			
			// Reset only on success; after an exception the old screen reference stays set.
			cardInsertCurrent = null;
		} catch (Exception e) {
            getFieldToolkit().managementFatalException(this, e);
		}
	}
}
