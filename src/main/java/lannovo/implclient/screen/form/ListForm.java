/*
 * Shows the rows of a list select query in a Swing JList and lets the user sort by column, delete
 * a row, open a card screen, insert, export, view the rows as text and print them. The setters are
 * called first. endOfCustomization then builds the widgets and registers this form as a
 * refreshable of the select. After that, load takes a result from the select, fills the JList and
 * restores the previously selected row by its primary key. Each JList index matches the same index
 * in the result's filter list, so the selected index picks the Filter used for deleting, opening a
 * card or returning the id. Card screens opened from the list report back through signalClosing,
 * which reselects the row they showed or created.
 */
package lannovo.implclient.screen.form;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lannovo.client.print.DataRecordPrinter;
import lannovo.client.print.DrawFigure;
import lannovo.client.print.IndependentDrawFigure;
import lannovo.client.print.LineDrawFigure;
import lannovo.client.print.ListDistribution;
import lannovo.client.print.PageContents;
import lannovo.client.print.PageFoot;
import lannovo.client.print.PageHeader;
import lannovo.client.print.PagePrintable;
import lannovo.client.print.PrintDataSource;
import lannovo.client.print.PrintManager;
import lannovo.client.print.RecordPrinter;
import lannovo.client.print.SeriesDrawFigure;
import lannovo.client.print.SpecialTextDrawFigure;
import lannovo.client.print.StaticRecordPrinter;
import lannovo.client.print.TextDrawFigure;
import lannovo.client.query.MtDeleteQueryBuilder;
import lannovo.client.query.MtDeleteResult;
import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.query.MtSelectResult;
import lannovo.client.query.MtSelectResultList;
import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.screen.MtExportManager;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.screen.internal.IdentityProvider;
import lannovo.client.screen.toimpl.MtLaunchableFromScreen;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.ReportMessage;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.DependentFrame;
import lannovo.implclient.screen.OpenParameters;
import lannovo.implclient.screen.dialogbox.UpdSimpleResponseBox;
import lannovo.implclient.screen.export.ExportPanelControl;
import lannovo.implclient.screen.export.SaveToFileExportManager;
import lannovo.implclient.screen.util.Loadable;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Acts as the screen parent of the card screens it opens, as the refreshable target of its own
 * select, and as an identity provider through the selected row.
 */
public class ListForm extends ImplForm
		implements
		MtScreenParent,
		MtRefreshable,
		IdentityProvider,
		Loadable
{
	/**
	 * Goes through addColumn(MtColumn), so the same precondition on the select applies.
	 */
	public void addColumn(MtSchemaColumn schemaColumn) throws FatalException
	{
		addColumn(schemaColumn.getDefaultColumn());
	}

	/**
	 * Every default column of the foreign table alias is added first; only then is the select
	 * asked to join that alias through the foreign key.
	 */
	public void addUserKeyColumns
				(
				MtForeignKey syntaxForeignKey,
				MtTable fkTableAlias,
				int valueTypeReference,
				MtCriteriaProvider schemaCriteria
				) throws FatalException
	{
		ConstList lstColumn = fkTableAlias.getListDefaultColumn();
		for (int i=0 ; i<lstColumn.size() ; i++)
		{
			addColumn((MtColumn) lstColumn.get(i));
		}
		select.createJoin
			(
			syntaxForeignKey,
			fkTableAlias,
			valueTypeReference,
			schemaCriteria
			);
	}

	/**
	 * Requires setSelect to have run. When the column has a dependent foreign key, its join is
	 * declared on the same select so the added column can be resolved.
	 */
	public void addColumn(MtColumn syntaxColumn) throws FatalException
	{
		if (select == null)
			throw new FatalException(this, "the select variable must be defined before calling this method");

		select.selectStatementAddColumn(syntaxColumn);
		if (syntaxColumn.isExistsDependentForeignKey())
			syntaxColumn.declareDependentForeignKeyJoin(select);
	}

	/**
	 * A title that was set before, and is neither null nor empty, is kept. Otherwise the main
	 * table's list title is used, when the select has a main table.
	 */
	public void setSelect(MtListSelectQueryBuilder select) throws FatalException
	{
		this.select = select;

		if (getTitle() == null || getTitle().equals(""))
		{
			if (select.getMainTable() != null)
				setTitle(select.getMainTable().getListTitle());
		}
	}

	/**
	 * While this stays null (the default), the Delete key shows the action-impossible dialog
	 * instead of deleting.
	 */
	public void setDelete(MtDeleteQueryBuilder delete) throws FatalException
	{
		this.delete = delete;
	}

	/**
	 * Clearing the current card means that the closing of a card opened under the previous key is
	 * no longer matched in signalClosing.
	 */
	public void setCardFormDoubleClic(String key) throws FatalException
	{
		this.cardDblClicKey = key;
		this.cardDblClicCurrent = null;
	}

	/**
	 * Giving an insert card also turns insert mode on. endOfCustomization creates the Add button
	 * only when this key is non-null.
	 */
	public void setCardFormInsert(String key) throws FatalException
	{
		this.cardInsertKey = key;

		this.bModeAllowedInsert = true;

		this.cardInsertCurrent = null;
	}

	/**
	 * Works like the one-argument form. The schema foreign key is also kept and later passed to
	 * the insert card through OpenParameters.createNonFiltered.
	 */
	public void setCardFormInsert
					(
					String key,
					MtSchemaForeignKey cardInsertSchemaFkFilter
					) throws FatalException
	{
		this.cardInsertKey = key;
		this.cardInsertSchemaFkFilter = cardInsertSchemaFkFilter;

		this.bModeAllowedInsert = true;

		this.cardInsertCurrent = null;
	}

	/**
	 * Keeps the stored width and changes only the height.
	 */
	public void setHeight(int height) throws FatalException
	{
		setSize(this.size.width, height);
	}

	public void setSize(int width, int height) throws FatalException
	{
		setSize(new Dimension(width, height));
	}

	/**
	 * Only stores the size. It is read by initComposants during endOfCustomization to lay out the
	 * title, column buttons, list, Add button and count label.
	 */
	public void setSize(Dimension d) throws FatalException
	{
		this.size = d;
	}

	public void setBounds(int x, int y, int width, int height) throws FatalException
	{
		setBounds(new Rectangle(x, y, width, height));
	}

	/**
	 * Splits the rectangle into the size stored here and the location passed to setLocation.
	 */
	public void setBounds(Rectangle r) throws FatalException
	{
		setSize(r.getSize());
		setLocation(r.getLocation());
	}

	/**
	 * When true (the default), endOfCustomization builds a row of column title buttons; each one
	 * sorts the list by its column.
	 */
	public void setModeBarreTitleColumn(boolean b) throws FatalException
	{
		this.isModeBarreTitleColumn = b;
	}

	/**
	 * When true (the default), a label at the bottom right shows the row count.
	 */
	public void setModeNombreTuples(boolean b) throws FatalException
	{
		this.isModeNombreTuples = b;
	}

	/**
	 * Turning this on without an insert card key makes endOfCustomization throw.
	 */
	public void setModeAllowedInsert(boolean b) throws FatalException
	{
		this.bModeAllowedInsert = b;
	}

	public MtListSelectQueryBuilder getSelect() throws FatalException
	{
		return this.select;
	}

	public void addLaunchablePopupMenuItem
						(
						MtLaunchableFromScreen launchable
						) throws FatalException
	{
		// The result of add is assigned back to the field. The items become popup menu entries and
		// are finished in endOfCustomization.
		this.lstLaunchablePopupMenuItem = this.lstLaunchablePopupMenuItem.add(launchable);
	}

	public void setLaunchablePopupMenuItem
						(
						MtLaunchableFromScreen launchable
						) throws FatalException
	{
		// Replaces every earlier item with this one.
		this.lstLaunchablePopupMenuItem = ConstList.createWithOneObject(launchable);

		// Also removes the default print item, so endOfCustomization does not append it.
		this.bDefaultPrintManager = false;
	}

	public void signalDisablingForAdd(boolean bFkParent) throws FatalException
	{
		// The flag is set before delegating. With a foreign key parent, the list then stays empty
		// until its filter carries a primary key value.
		setModeEmptyWhenNoFilter(bFkParent);
		super.signalDisablingForAdd(bFkParent);
	}

	public void setModeEmptyWhenNoFilter(boolean b) throws FatalException
	{
		// When true, load clears the list instead of querying while the current filter is null or
		// has no primary key value.
		this.bModeEmptyWhenNoFilter = b;
	}

	/**
	 * Must run once, after all setters and before the form is used; it throws when setSelect was
	 * never called.
	 */
	public void endOfCustomization() throws FatalException
	{
		if (this.select == null)
			throw new FatalException(this, "'select' is missing");

		// Read-only mode is applied first. Delete and insert are therefore gone before the
		// insert-button check and before the widgets are built, so neither the Delete key nor an
		// Add button can change data.
		if (isReadOnly())
		{
			this.delete            = null;

			this.cardInsertKey           = null;
			this.cardInsertSchemaFkFilter = null;

			this.bModeAllowedInsert = false;
		}

		super.endOfCustomization();

		// Added after any addLaunchablePopupMenuItem items, so it comes last in the popup. It is
		// also added before the item loop below and before initComposants builds the menu, so it
		// is finished and shown like the others.
		if (this.bDefaultPrintManager)
			addLaunchablePopupMenuItem(createDefaultPrintManager());

		if (this.delete != null)
			this.delete.endOfCustomization();

		for (int i=0 ; i<this.lstLaunchablePopupMenuItem.size() ; i++)
			((MtLaunchableFromScreen) this.lstLaunchablePopupMenuItem.get(i)).endOfCustomization();

		// Registering before the select is finished lets the select call signalRefresh on this
		// form.
		this.select.addRefreshable(this);
		this.select.endOfCustomization();

		// A single ListManager handles both mouse clicks and keys on the list.
		this.laList.addMouseListener(this.mouseManager);
		this.laList.addKeyListener(this.mouseManager);

		// Must be set before initComposants, because createTitleColumnPanel measures the width of
		// "." in the list's font to size the title buttons.
		this.laList.setFont(new Font("DialogInput", Font.PLAIN, 11));

		if (this.cardInsertKey != null)
		{
			this.btnInsert = new JButton((String) getDefaultCustomization(BUTTON_LABEL_ADD));
			this.btnInsert.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						btnInsertActionPerform(e);
					}
				}
			);
		}
		else if (this.bModeAllowedInsert)
		{
			// Insert mode was requested without a card to open, so no Add button could be built.
			throw new FatalException(this, "cardInsertKey == null && bModeAllowedInsert is true !");
		}

		// The widgets are built only now, once the font, the Add button and every popup item
		// exist.
		initComposants();

		addFilterableNotOuvrable(this.select);
	}

	/**
	 * A list form is never a main form, so isUniqueMainForm is also false and getMainForm always
	 * throws.
	 */
	public boolean isMainForm() throws FatalException
	{
		return false;
	}

	public boolean isUniqueMainForm() throws FatalException
	{
		return isMainForm();
	}

	public boolean containsMainForm() throws FatalException
	{
		return false;
	}

	public Form getMainForm() throws FatalException
	{
		throw new FatalException(this, "main form not found!! please call isMainForm() before");
	}

	public void close() throws FatalException
	{
		super.close();

		// After this, getIdSchemaValue returns null and the double-click handler ignores clicks.
		this.lcontent = null;
	}

	public void requestFocus() throws FatalException
	{
		this.laList.requestFocus();
	}

	/**
	 * Also enables or disables the title buttons and the Add button, which exist only when their
	 * modes created them.
	 */
	public void setCEnabled(boolean b) throws FatalException
	{
		super.setCEnabled(b);

		if (b == false)
		{
			// The displayed rows and the cached result are both cleared.
			this.laList.setListData(EMPTY_LIST_CONTENT);
			this.lcontent = null;

			if (this.lblRecordCount != null)
				this.lblRecordCount.setText("0");
		}

        this.laList.setEnabled(b);

		if (this.lstTitleButton != null)
		{
			Iterator iter = this.lstTitleButton.listIterator();
			while (iter.hasNext())
					((JComponent) iter.next()).setEnabled(b);
		}

		if (this.btnInsert != null)
				this.btnInsert.setEnabled(b);
	}

	/**
	 * In the deleted state the rows are cleared and the count label shows the customised
	 * deleted-state text. load does nothing while the state lasts.
	 */
	public void setDeletedState(boolean b) throws FatalException
	{
		super.setDeletedState(b);

		if (b)
		{
			this.laList.setListData(EMPTY_LIST_CONTENT);
			this.lcontent = null;

			if (this.lblRecordCount != null)
					this.lblRecordCount.setText((String) getDefaultCustomization(LABEL_DELETEDSTATE_ROWCOUNT));
		}
	}

	public void refresh() throws FatalException
	{
		// The superclass refresh runs first; the rows are then reloaded from the select.
		super.refresh();

		load();
	}

	/**
	 * No rows are loaded here. A filtered opening uses the given filter, any other opening uses an
	 * empty Filter, and internalSetFilter may drop the cached result.
	 */
	final protected void internalOpen
						(
						MtOpenParameters parameters,
						HollowContainer foreignContainer
						) throws FatalException
	{
		Filter filter;
		if (parameters.isFiltered())
				filter = parameters.getFilteredFilter();
		else
				filter = new Filter();

		internalSetFilter(filter);
	}

	/**
	 * Returns the key values of the selected row. With no selection and exactly one row, row 0 is
	 * used; with no selection and 3 rows, the result is null. It is also null when there is no
	 * result or when the row's filter has no primary key value.
	 */
	public ExtractedValueSet getIdSchemaValue() throws FatalException
	{
		if (this.lcontent == null)
				return null;

		int iIndex = this.laList.getSelectedIndex();

		if ((iIndex == -1) && (this.lcontent.getRowCount() == 1))
				iIndex = 0;

		if (iIndex == -1)
				return null;
		else
		{
			// The JList and the filter list were filled from the same result in load, so the index
			// is valid in both.
			Filter filter = this.lcontent.getFilterList().get(iIndex);
			if((filter != null) && (filter.isExistsPrimaryKeySchemaValue()))
			{
				return filter.getExtractedValueSet();
			}
			else
				return null;
		}
	}

	public void setSchemaValue
			(
			SchemaValueSet schemaValueSet,
			boolean bLazyModification
			) throws FatalException
	{
		throw new FatalException(this, "setSchemaValue not implemented!");
	}

	public void load() throws FatalException
	{
		// The empty branch means that loading goes on only when the form is enabled and not
		// deleted; otherwise the list is left as it is.
		if (!isDeletedState() && isCEnabled())
				;
		else
				return;

		// The cached result is kept in this case, so a later load with a keyed filter still
		// compares against it.
		if (this.bModeEmptyWhenNoFilter)
		{
			if (getCurrentFilter() == null || !getCurrentFilter().isExistsPrimaryKeySchemaValue())
			{
				this.laList.setListData(EMPTY_LIST_CONTENT);

				if (this.lblRecordCount != null)
					this.lblRecordCount.setText("0");

				return;
			}
		}

		MtSelectResult newContent = this.select.load();

    // The select returned the same result object that is already shown, so the list and its
    // selection are left untouched.
    if (newContent != null && newContent == this.lcontent)
        return;

    Filter filterSelected = null;

    // The selected row's filter must be read from the old result before lcontent is replaced, so
    // that the row can be found again in the new result.
    if (this.laList.getSelectedIndex() >= 0 && this.lcontent != null)
        filterSelected = this.lcontent.getFilterList().get(this.laList.getSelectedIndex());

    this.lcontent = newContent;

		// The count is blanked here and set again in both branches below.
		if (this.lblRecordCount != null)
				this.lblRecordCount.setText(null);

		if (this.lcontent == null)
		{
			if (this.lblRecordCount != null)
					this.lblRecordCount.setText("0");
			this.laList.setListData(EMPTY_LIST_CONTENT);
		}
		else
		{
			this.laList.setListData(this.lcontent.getStringTupleArray());

			if (this.lblRecordCount != null)
					this.lblRecordCount.setText(Integer.toString(this.lcontent.getRowCount()));

			// Example: the row with key K is selected at index 4; after the reload K sits at index
			// 2, so index 2 is selected and scrolled into view. If K is no longer present, nothing
			// is selected here.
			if (filterSelected != null)
			{
				PrimaryKeySchemaValue schemaValueSelected = filterSelected.getPrimaryKeySchemaValue();
				int iIndex = this.lcontent.getFilterList().indexOfMatchedPrimaryKeySchemaValue(schemaValueSelected);
				if(iIndex!=-1)
				{
					this.laList.setSelectedIndex(iIndex);
					this.laList.ensureIndexIsVisible(iIndex);
				}
			}
		}
	}

	/**
	 * Only a filter this list is sensitive to drops the cached result. With lcontent null, the
	 * next load always shows the new result and does not carry the old selection over.
	 */
	protected void internalSetFilter(Filter filter) throws FatalException
	{
		if (isSensibleToFilter(filter))
				this.lcontent = null;
	}

	/**
	 * The count label and the title button panel are created only in their modes. The layout then
	 * uses the stored size and the frame's container.
	 */
	private void initComposants() throws FatalException
	{
		if (isModeNombreTuples)
				this.lblRecordCount = new JLabel();

		if (isModeBarreTitleColumn)
				createTitleColumnPanel(this.size.width);

		initPopupMenu();

		positionneComponents
					(
					this.size,
					getFrameHollowContainer()
					);
	}

	/**
	 * Buttons are placed left to right from x=3, each 16 pixels high. Example: if "." is 7 pixels
	 * wide, a 10-letter column measures 70; as first or last column it gains 7*3/2+1 = 11, giving
	 * 81, and as a middle column it gains 21, giving 91.
	 */
	private void createTitleColumnPanel(int largeurPage) throws FatalException
	{
		this.lstTitleButton = new ArrayList();

		JPanel pan = new JPanel();

		pan.setLayout(null);
		pan.setOpaque(false);

		ConstList _lstColumn = this.select.getListExplicitColumnVisible(false);

		// Uses the list font set in endOfCustomization, so the buttons match the letter widths
		// used in the list.
		int iPixLetter = laList.getFontMetrics(this.laList.getFont()).stringWidth(".");

		JButton btnDebut = null;
		JComponent btnPrecedent = null;
		JButton      btnCour;
		int          iPosDebut = 3;

		int iNbreLettersForDisplaying;

		// Each button gets its own listener instance holding its column, so a click sorts by that
		// button's column.
		class TmpActionListener implements ActionListener
		{
		   private final MtColumn syntaxColumn;

		   public TmpActionListener(MtColumn syntaxColumn)
		   {
			   this.syntaxColumn = syntaxColumn;
		   }

		   public void actionPerformed(ActionEvent e)
		   {
			   btnTitleColumnActionPerform(syntaxColumn);
		   }
		}

		for (int i=0 ; i<_lstColumn.size() ; i++)
		{
			MtColumn syntaxColumn = (MtColumn) _lstColumn.get(i);

			String sLibColumn = syntaxColumn.getNameInList();

			// An adaptive column is sized to its name plus two letters, for example 8 letters for
			// a six-letter name.
			if (syntaxColumn.isAdapteNbLettersForDisplaying())
					iNbreLettersForDisplaying = sLibColumn.length()+2;
			else
					iNbreLettersForDisplaying = syntaxColumn.getNbLettersForDisplaying();

			int iLargeurBouton = iPixLetter*iNbreLettersForDisplaying;

			if (i==0 || i==_lstColumn.size()-1)
					iLargeurBouton+= (iPixLetter*3/2)+1;
			else
					iLargeurBouton+= iPixLetter*3;

			btnCour = new JButton(sLibColumn);

			btnCour.setMargin(new Insets(0, 0, 0, 0));

			btnCour.setBounds
			(
				iPosDebut, 0,
				iLargeurBouton, 16
			);

			iPosDebut+= iLargeurBouton;

			btnCour.setFont(new Font("Dialog", Font.PLAIN, 9));

			btnCour.addActionListener
			(
				new TmpActionListener(syntaxColumn)
			);

			this.lstTitleButton.add(btnCour);
			pan.add(btnCour);

			if (btnDebut == null)
					btnDebut = btnCour;

			// Chains keyboard focus from each button to the next, left to right.
			if (btnPrecedent != null)
					btnPrecedent.setNextFocusableComponent(btnCour);

			btnPrecedent = btnCour;
		}

		// The panel spans the whole form width and is as tall as its buttons.
		pan.setSize(largeurPage, 16);

		// btnDebut is the first button and btnPrecedent ends as the last one; both are passed with
		// the panel.
		this.titlePanel=new HollowContainer(pan,btnDebut,btnPrecedent);
	}

	/**
	 * Stacks the title label, then the column button panel, then the list in the remaining height.
	 * A 20-pixel bottom strip is kept when the Add button or the count label exists. Example:
	 * height 300, title height 20 and panel height 16 put the list at y=36; with a count label,
	 * the list is 300-36-20 = 244 high.
	 */
	private void positionneComponents
				(
				Dimension parentSize,
				HollowContainer frameHollowContainer
				) throws FatalException
	{
		int width  = (int) parentSize.getWidth();
		int height = (int) parentSize.getHeight();

		int iNextPlace = 0;

		if (getLabelTitle() != null)
		{
			getLabelTitle().setBounds
			(
				0, 0,
				width, getHtTitle()
			);
			frameHollowContainer.add
			(
				getLabelTitle(),
				false
			);
			iNextPlace+= getHtTitle();
		}

		if (this.titlePanel != null)
		{
			this.titlePanel.setLocation(0, iNextPlace);
			frameHollowContainer.add(this.titlePanel);
			iNextPlace+=(int) this.titlePanel.getSize().getHeight();
		}

		int iOffsetEnd = 20;

		if (this.bModeAllowedInsert)
		{
			// The Add button is 60 pixels wide at the left of the bottom strip.
			btnInsert.setMargin(new Insets(0, 0, 0, 0));

			btnInsert.setBounds
			(
				0, height-iOffsetEnd,
				60, iOffsetEnd
			);
		}

		if (lblRecordCount != null)
		{
			// The count label is 40 pixels wide at the right of the bottom strip.
			this.lblRecordCount.setBounds
			(
				width-40, height-iOffsetEnd,
				40, 15
			);
		}

		int heightList = height-iNextPlace;

		if (this.lblRecordCount != null || this.bModeAllowedInsert)
				heightList-= iOffsetEnd;

		this.laList.setBounds
		(
			0, iNextPlace,
			width, heightList
		);

		// The scroll pane takes the bounds just computed for the list; the list's own bounds serve
		// to place it.
		JScrollPane jspList = new JScrollPane(this.laList);

		jspList.setBounds(this.laList.getBounds());

		frameHollowContainer.add
		(
			jspList,
			this.laList,
			this.laList
		);

		if (this.bModeAllowedInsert)
				frameHollowContainer.add(this.btnInsert, true);

		if (this.lblRecordCount != null)
				frameHollowContainer.add(this.lblRecordCount, false);
	}

	private PrintManager createDefaultPrintManager() throws FatalException
	{
		// Prints the rows of this form's select, under the customised default print label.
		return createAutoPrintManager
					(
					this.select,
					(String) getDefaultCustomization(POPUP_ITEM_DEFAULT_PRINT)
					);
	}

	private static PrintManager createAutoPrintManager
								(
								MtListSelectQueryBuilder select,
								String sTitre
								) throws FatalException
	{
		// Every figure width comes from the width of this printable's imageable area.
		PagePrintable pagePrintable = new PagePrintable(PageFormat.PORTRAIT);

		int imageableWidth = pagePrintable.getImageableArea().width;

		// Index 0 holds the page header and index 1 the record printer, as createAutoRecordPrinter
		// documents.
		Object[] aoObject = createAutoRecordPrinter(select, imageableWidth);

		ListDistribution listDistribution = new ListDistribution((RecordPrinter) aoObject[1]);

		pagePrintable.setPageContents
					(
					new PageContents(listDistribution)
					);

		pagePrintable.setPageHeader((PageHeader) aoObject[0]);

		pagePrintable.setPageFoot
					(
					createPrint_PageFoot(imageableWidth)
					);

		return new PrintManager(sTitre, pagePrintable);
	}

	/**
	* @return the page header at index 0 and the record printer at index 1
	*/
	private static Object[] createAutoRecordPrinter
							(
							MtListSelectQueryBuilder select,
							int maxWidth
							) throws FatalException
	{
		SeriesDrawFigure seriesDraw;
		SeriesDrawFigure seriesDrawEntete;

		// The record figure holds a separator line followed by one text figure per visible column.
		// The header figure holds one title per column at the same x offsets.
		seriesDraw = new SeriesDrawFigure(true, true, 0, 0);

		seriesDraw.setAtomic(true);

		seriesDraw.setMaxWidth(maxWidth);

/* entête*/
		seriesDrawEntete = new SeriesDrawFigure(true, true, 0, 21);

		seriesDrawEntete.setMaxSize(new Dimension(maxWidth, 15));

/* ligne de séparation*/
		IndependentDrawFigure lineDraw;

		lineDraw = new LineDrawFigure
						(
						new Dimension(maxWidth, 1),
						0, 0
						);
		lineDraw.setColor(new java.awt.Color(119, 153, 255));
		seriesDraw.addDrawFigure(lineDraw);

/* colonnes*/
		ConstList _lstColumn = select.getListExplicitColumnVisible(true);

		// Adds up the letter widths of all columns. Once a column is adaptive, the total becomes
		// -1 and stays -1, and every column then gets the same width.
		int                iTotalLetters = 0;
		SpecialTextDrawFigure titre      = null;

		for (int i=0 ; i<_lstColumn.size() ; i++)
		{
			MtColumn syntaxColumn = (MtColumn) _lstColumn.get(i);

			if (iTotalLetters != -1 && !syntaxColumn.isAdapteNbLettersForDisplaying())
					iTotalLetters+= syntaxColumn.getNbLettersForDisplaying();
			else
					iTotalLetters = -1;
		}

		int iLargeurColonne;
		int iLargeurCell;
		int iOffsetCell   = 0;
		int iRowCellCour  = 1;

		for (int i=0 ; i<_lstColumn.size() ; i++)
		{
			MtColumn syntaxColumn = (MtColumn) _lstColumn.get(i);

			// Example with maxWidth 480: letter widths 10, 20 and 10 give a total of 40, so the
			// columns are 120, 240 and 120 wide and start at x 0, 120 and 360. If any column is
			// adaptive, each of the three is 480/3 = 160 wide.
			if (iTotalLetters != -1)
					iLargeurColonne = syntaxColumn.getNbLettersForDisplaying()*maxWidth/iTotalLetters;
			else
					iLargeurColonne = maxWidth/_lstColumn.size();

			// Leaves a 5-pixel gap after each cell. A column narrower than 5 pixels uses its full
			// width instead of a negative one.
			iLargeurCell = iLargeurColonne-5;
			if (iLargeurCell < 0)
					iLargeurCell = iLargeurColonne;

			titre = new SpecialTextDrawFigure
							(
							syntaxColumn.getNameInList(),
							new Dimension(iLargeurCell, 13),
							iOffsetCell, 0
							);

			titre.setTextFont(new Font("Arial", Font.BOLD | Font.ITALIC, 10));

			seriesDrawEntete.addDrawFigure(titre);

			seriesDraw.addDrawFigure
			(
				new TextDrawFigure
				(
					syntaxColumn,
					new Dimension(iLargeurCell,13),
					iOffsetCell, iRowCellCour
				)
			);

			// Only the first column's text figure is built with row value 1; every later column
			// gets 0.
			if (i == 0)
					iRowCellCour = 0;

			iOffsetCell+= iLargeurColonne;
		}

		// The data comes from the same select that fills the list.
		PrintDataSource dataSource = new PrintDataSource(select);

		DataRecordPrinter recordPrinter = new DataRecordPrinter
											   (
											   seriesDraw,
											   dataSource
											   );

		// The data printer is wrapped in a ListDistribution, whose draw figure becomes a static
		// record printer. createAutoPrintManager then wraps that printer in a second
		// ListDistribution.
		ListDistribution   listDistribution = new ListDistribution(recordPrinter);
		PageHeader        pageHeader      = createPrint_PageHeader
									   (
									   maxWidth,
									   seriesDrawEntete
									   );
		StaticRecordPrinter staticRecordPrinter = new StaticRecordPrinter
											   (
											   listDistribution.createDrawFigure
																(
																0,
																4
																)
											   );

		Object[] aoResult = new Object[2];

		aoResult[0] = pageHeader;
		aoResult[1] = staticRecordPrinter;

		return aoResult;
	}

	static private PageHeader createPrint_PageHeader
						(
						int largeurPage,
						DrawFigure drawNomColonne
						) throws FatalException
	{
		SeriesDrawFigure seriesDraw;
		// The header is 38 pixels high. It holds a 16-pixel title text at the top, the column
		// names figure, which was built at y=21, and a line at y=16.
		seriesDraw = new SeriesDrawFigure(true, true, 0, 0);

		seriesDraw.setMaxSize(new Dimension(largeurPage, 38));

		SpecialTextDrawFigure titre;
		titre = new SpecialTextDrawFigure
							(
							SpecialTextDrawFigure.PREDEFINEDTYPE_TITLE,
							new Dimension(largeurPage, 16),
							0, 0
							);

		titre.setModeHAlign(TextDrawFigure.HALIGN_CENTER);
		titre.setModeVAlign(TextDrawFigure.VALIGN_TOP);

		titre.setTextFont(new Font("Arial", Font.BOLD, 11));

		seriesDraw.addDrawFigure(titre);

		seriesDraw.addDrawFigure(drawNomColonne);

		LineDrawFigure lineDraw;
		lineDraw = new LineDrawFigure
					(
					new Dimension(largeurPage, 1),
					0, 16
					);

		lineDraw.setColor(new Color(10, 20, 60));

		seriesDraw.addDrawFigure(lineDraw);

		PageHeader pageHeader;
		pageHeader = new PageHeader();

		pageHeader.setHeight(38);

		pageHeader.setDrawFigure(seriesDraw);

		return pageHeader;
	}

	static private PageFoot createPrint_PageFoot(int largeurPage) throws FatalException
	{
		SeriesDrawFigure seriesDraw;
		// The foot is 20 pixels high and holds a line and a text figure in italic. The line is two
		// thirds of the width and ends 10 pixels from the right edge.
		seriesDraw = new SeriesDrawFigure(true, true, 0, 0);

		seriesDraw.setMaxSize(new Dimension(largeurPage, 19));

		int     iWidthLine = largeurPage*2/3;
		int     iOffsetX   = largeurPage-iWidthLine-10;

		// Example: a width of 600 gives a 400-pixel line at x=190. A width of 24 gives a 16-pixel
		// line and an offset of -2, which is clamped to 0.
		if (iOffsetX < 0)
			iOffsetX = 0;

		LineDrawFigure lineDraw;
		lineDraw = new LineDrawFigure
					(
					 new Dimension(iWidthLine, 1),
					 iOffsetX, 3
					);

		lineDraw.setColor(new Color(10, 20, 60));

		seriesDraw.addDrawFigure(lineDraw);

		SpecialTextDrawFigure pageNumber;
		pageNumber = new SpecialTextDrawFigure
							(
							SpecialTextDrawFigure.PREDEFINEDTYPE_PAGENUMERO_ON_COUNT,
							new Dimension(largeurPage, 16),
							0, 0
							);

		pageNumber.setModeHAlign(TextDrawFigure.HALIGN_RIGHT);
		pageNumber.setModeVAlign(TextDrawFigure.VALIGN_BOTTOM);

		pageNumber.setTextFont(new Font("Arial", Font.ITALIC, 9));

		seriesDraw.addDrawFigure(pageNumber);

		PageFoot pageFoot;
		pageFoot = new PageFoot();

		pageFoot.setHeight(20);

		pageFoot.setDrawFigure(seriesDraw);

		return pageFoot;
	}

	/**
	 * Makes the column the first sort key. The list is reloaded only when a result is already
	 * held, so a list emptied by a filter change stays unloaded. Exceptions go to the toolkit
	 * because a Swing listener cannot throw them.
	 */
	final void btnTitleColumnActionPerform(MtColumn syntaxColumn)
	{
		try
		{
			this.select.setOrderbyFirst(syntaxColumn);

			if (this.lcontent != null)
					load();
		}
		catch(Exception e)
		{
			getFormToolkit().managementFatalException(this, e);
		}
	}

	/**
	 * The parent is asked to refresh this screen before the row is looked up. The double-click
	 * card is matched by its current filter's key, and the insert card by the id from its main
	 * identity provider. The reference is then cleared, so a later closing of the same screen is
	 * not matched again.
	 */
	public void signalClosing(MtScreen cardContainer)
	{
		try
		{
			getFormParent().refreshScreen(this);

			if (cardContainer == this.cardDblClicCurrent)
			{
				if (this.lcontent != null)
				{
					Filter filter = cardContainer.getCurrentFilter();

					if (filter != null && filter.isExistsPrimaryKeySchemaValue())
					{
						int iIndex = this.lcontent.getFilterList().indexOfMatchedPrimaryKeySchemaValue(filter.getPrimaryKeySchemaValue());

						if(iIndex != -1)
						{
							this.laList.setSelectedIndex(iIndex);
							this.laList.ensureIndexIsVisible(iIndex);
						}
					}
				}

				this.cardDblClicCurrent = null;
			}
			else if (cardContainer == this.cardInsertCurrent)
			{
				if (this.lcontent != null)
				{
					ExtractedValueSet schemaValueSet = cardContainer.getMainIdentityProvider().getIdSchemaValue();

					if (schemaValueSet != null && schemaValueSet.isExistsPrimaryKeySchemaValue())
					{
						int iIndex = this.lcontent.getFilterList().indexOfMatchedPrimaryKeySchemaValue(schemaValueSet.getPrimaryKeySchemaValue());

						if(iIndex != -1)
						{
							this.laList.setSelectedIndex(iIndex);
							this.laList.ensureIndexIsVisible(iIndex);
						}
					}
				}

				this.cardInsertCurrent = null;
			}
		}
		catch(Exception e)
		{
			getFormToolkit().managementFatalException(this, e);
		}
	}

	/**
	 * Called through the registration made in endOfCustomization.
	 */
	public void signalRefresh(MtSourceRefresh source) throws FatalException
	{
		load();
	}

	/**
	 * Handles double-click and Enter, which open the card screen, and Delete, which deletes the
	 * selected row; it is shared as both mouse and key listener.
	 */
	private class ListManager
			implements
			KeyListener,
			MouseListener
	{
		public void mouseClicked(MouseEvent e)
		{
			// A card opens only on a click count of 2 that follows a recorded single click.
			// Example: the first click sets the flag, the second opens the card and clears it, and
			// a third click only clears the flag.
			if (e.getClickCount() == 1)
				this.bFirstClick = true;
			else
			{
				if (this.bFirstClick && e.getClickCount() == 2)
						openDoubleClicCardForm();

				this.bFirstClick = false;
			}
		}

		private boolean bFirstClick = false;

		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}
		public void mouseReleased(MouseEvent e){}
		public void mousePressed(MouseEvent e){}

		public void keyPressed(KeyEvent e)
		{
			try
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					// Deleting needs both a delete query and a selected row. Otherwise the
					// action-impossible dialog is shown.
					if (ListForm.this.delete != null && ListForm.this.laList.getSelectedIndex() != -1)
					{
						// The screen is refreshed only when the returned report is OK, so a
						// refused confirmation leaves the list as it is.
						if (delete(ListForm.this.dialogSuppr).isOk())
								getFormParent().refreshScreen(ListForm.this);
					}
					else
							signalActionImpossible();
				}
			}
			catch(Exception ex)
			{
				getFormToolkit().managementFatalException(ListForm.this, ex);
			}
		}

		public void keyReleased(KeyEvent e)
		{
			// Releasing Enter acts like a double click.
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
					openDoubleClicCardForm();
		}

		public void keyTyped(KeyEvent e){}

		private void openDoubleClicCardForm()
		{
			// Without a result there is no row to open, so the event is ignored without a dialog.
			if (ListForm.this.lcontent == null)
				return;

			if (ListForm.this.cardDblClicKey == null)
			{
				signalActionImpossible();
				return;
			}

			try
			{
				// Built from the selected row's key, or from the single row when nothing is
				// selected. When the filter is empty, nothing opens.
				Filter filter = new Filter(getIdSchemaValue());

				if (!filter.isEmpty())
				{
					// The card receives the whole filter list along with the selected filter. The
					// returned screen is kept so that signalClosing can recognise it.
					ListForm.this.cardDblClicCurrent = getFormParent().openScreen
						(
						ListForm.this,
						ListForm.this,
						ListForm.this.cardDblClicKey,
						OpenParameters.createFiltered
						(
							ListForm.this.lcontent.getFilterList(),
							filter
						)
					);
				}
			}
			catch(Throwable ex)
			{
				getFormToolkit().managementFatalException(ListForm.this, ex);
			}
		}

		private void signalActionImpossible()
		{
			try
			{
				// Shows the dialog taken from the default customisation in the constructor.
				ListForm.this.dialogActionImpossible.launch();
			}
			catch(Throwable ex)
			{
				getFormToolkit().managementFatalException(ListForm.this, ex);
			}
		}
	}

	/**
	* @return the report of the deletion, or a refusal if the user did not confirm it
	*/
	private ReportMessage delete
										(
										UpdSimpleResponseBox dialogSuppr
										) throws FatalException
	{
		// Answer 1 goes on with the deletion, answers 2 and 3 return a refusal, and any other
		// value throws.
		int answ = dialogSuppr.launchDemande();

		switch(answ)
		{
			case UpdSimpleResponseBox.STATE_YES:
				return terminateDelete(dialogSuppr);

			case UpdSimpleResponseBox.STATE_NO:
			case UpdSimpleResponseBox.STATE_CANCEL:
				return new ReportMessage(false);
		}
		throw new FatalException(this, "invalid state: "+answ);
	}

	private ReportMessage terminateDelete
										(
										UpdSimpleResponseBox dialogSuppr
										) throws FatalException
	{
		if (this.delete == null)
				throw new FatalException(this, "Cannot delete because there isn't a 'delete' query");

		// The selected JList index is the same index in the result's filter list, so this is the
		// selected row's filter.
		Filter filter = this.lcontent.getFilterList().get(this.laList.getSelectedIndex());

		this.delete.setFilter(filter);

		MtDeleteResult deleteResult = this.delete.loadDelete();

		// A failed deletion shows the error report and returns its message in the first argument.
		// A successful one shows the report and returns the message in the third argument.
		if(!deleteResult.isExecutionOk())
		{
			dialogSuppr.launchReportError(deleteResult.getMessageReport());
			return new ReportMessage(deleteResult.getMessageReport(), null, null);
		}

		this.dialogSuppr.launchReport(deleteResult.getMessageReport());

		return new ReportMessage(null, null, deleteResult.getMessageReport());
	}

	final void btnInsertActionPerform(ActionEvent e)
	{
		try
		{
			// The insert card opens without a row filter and receives only the foreign key filter
			// given in setCardFormInsert; the screen is kept for signalClosing.
			this.cardInsertCurrent = getFormParent().openScreen
												(
												this,
												this,
												this.cardInsertKey,
												OpenParameters.createNonFiltered(this.cardInsertSchemaFkFilter)
												);
		}
		catch(Throwable ex)
		{
			this.getFormToolkit().managementFatalException(this, ex);
		}
	}

	/**
	 * Export and edit come first, then one entry per launchable item.
	 */
	private void initPopupMenu() throws FatalException
	{
		final PopupMenu menu = new PopupMenu();

		String sLabelExport   = (String) getDefaultCustomization(POPUP_ITEM_EXPORT);
		String sLabelEdition  = (String) getDefaultCustomization(POPUP_ITEM_EDIT);

		menu.add(sLabelExport);
		menu.add(sLabelEdition);

		for (int i=0 ; i<this.lstLaunchablePopupMenuItem.size() ; i++)
			menu.add(((MtLaunchableFromScreen) this.lstLaunchablePopupMenuItem.get(i)).getLabel());

		final String s1 = sLabelExport;
		final String s2 = sLabelEdition;

		menu.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// Entries are matched by their label text. A launchable whose label equals
						// the export or edit label is therefore never reached, and among equal
						// launchable labels only the first is used.
						if (e.getActionCommand().equals(s1))
								launchExportPanelControl();
						else if (e.getActionCommand().equals(s2))
								launchEditing();
						else
								launchPopupMenuItem(e.getActionCommand());
					}
					catch(Throwable ex)
					{
						getFormToolkit().managementFatalException(ListForm.this, ex);
					}
				}
			}
		);

		this.laList.add(menu);

		this.laList.addMouseListener
		(
			new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// A right-button press opens the menu at the pointer (isMetaDown is
					// false on a press here: only the button's extended mask is set).
					if (javax.swing.SwingUtilities.isRightMouseButton(e))
							menu.show(ListForm.this.laList, e.getX(), e.getY());
				}
			}
		);
	}

	final void launchEditing() throws FatalException
	{
		// The wait cursor is always reset in the finally block, even when building the frame
		// throws.
		getFormToolkit().setCursorWait(true);

		try
		{
			String sContent = null;

			// Without a result, the text area is created with null and shows no text.
			if (this.lcontent != null)
					sContent = this.lcontent.getStringComplete();

			JTextArea textArea = new JTextArea(sContent);
			textArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
			textArea.setSize(590, 426);

			JScrollPane scrollPane = new JScrollPane(textArea);
			scrollPane.setSize(590, 426);

			DependentFrame frame = new DependentFrame
									   (
									   (String) getDefaultCustomization(EDIT_TITLE),
									   scrollPane
									   );

			getFormToolkit().launchDependentFrame(frame, false);
		}
		finally
		{
			getFormToolkit().setCursorWait(false);
		}
	}

	final void launchPopupMenuItem(String libPopupMenuItem) throws FatalException
	{
		getFormToolkit().setCursorWait(true);

		try
		{
			// The first launchable whose label matches is launched with the current filter and the
			// result's filter list, or null when there is no result. A label with no match throws.
			for (int i=0 ; i<this.lstLaunchablePopupMenuItem.size() ; i++)
			{
				MtLaunchableFromScreen launchable = (MtLaunchableFromScreen) this.lstLaunchablePopupMenuItem.get(i);

				if (libPopupMenuItem.equals(launchable.getLabel()))
				{
					MtFilterList filterList = null;
					if (this.lcontent!=null)
							filterList = this.lcontent.getFilterList();
					launchable.launch(getCurrentFilter(), filterList);
					return;
				}
			}
			throw new FatalException
					  (
					  this,
					  "selected item of popup menu is not found ("+libPopupMenuItem+")"
					  );
		}
		finally
		{
			getFormToolkit().setCursorWait(false);
		}
	}

	final void launchExportPanelControl() throws FatalException
	{
		getFormToolkit().setCursorWait(true);

		try
		{
			// The export panel is built on first use from the visible columns and then reused.
			if (this.exportPanelControl == null)
					initExportPanelControl(this.select.getListExplicitColumnVisible(true));

			MtFilterList filterList = null;
			// getSelectedIndices gives an empty array when no row is selected.
			int[] tIndexCurrent = this.laList.getSelectedIndices();

			if (this.lcontent != null)
					filterList = this.lcontent.getFilterList();

			this.exportPanelControl.launch(filterList, tIndexCurrent);
		}
		finally
		{
			getFormToolkit().setCursorWait(false);
		}
	}

	final void launchEditExport(String sContain, String sTitle) throws FatalException
	{
		JTextArea exportTextArea = new JTextArea();

		exportTextArea.setText(sContain);
		exportTextArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
		exportTextArea.setSize(590, 426);

		JScrollPane scrollPane = new JScrollPane(exportTextArea);
		scrollPane.setSize(590, 426);

		// Titled with the customised edit title, " - " and the selection label passed by the
		// export panel.
		DependentFrame frame = new DependentFrame
								   (
								   (String) getDefaultCustomization(EDIT_TITLE)+
								   " - "+
								   sTitle,
								   scrollPane
								   );

		getFormToolkit().launchDependentFrame(frame, true);
	}

	private void initExportPanelControl(ConstList lstColumns) throws FatalException
	{
		this.exportPanelControl = new ExportPanelControl(lstColumns);

		// Copies the exported text to the system clipboard.
		this.exportPanelControl.addExportManager
		(
			new MtExportManager()
			{
				public String getCaption() throws FatalException
				{
					return (String) ListForm.this.getDefaultCustomization(EXPORT_BUTTON_LABEL_CLIPBOARD_COPY);
				}

				public boolean export(String sDatas, String sLabelSelection) throws FatalException
				{
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents
					(
						new StringSelection(sDatas),
						null
					);
					return false;
				}
			}
		);

		// Shows the exported text in an edit window.
		this.exportPanelControl.addExportManager
		(
			new MtExportManager()
			{
				public String getCaption() throws FatalException
				{
					return (String) ListForm.this.getDefaultCustomization(EXPORT_BUTTON_LABEL_EDIT_CAPTION);
				}

				public boolean export(String sDatas, String sLabelSelection) throws FatalException
				{
					launchEditExport(sDatas, sLabelSelection);
					return false;
				}
			}
		);

		this.exportPanelControl.addExportManager
		(
			new SaveToFileExportManager()
		);

		// Finished only after all three export managers are added.
		this.exportPanelControl.endOfCustomization();
	}

	public ListForm(Dimension size) throws FatalException
	{
		// Without a form label.
		this(null, size);
	}

	public ListForm(String libForm, Dimension size) throws FatalException
	{
		super(libForm);

		setSize(size);

		// Both dialogs are read once here and reused for every deletion and refusal.
		this.dialogSuppr = (UpdSimpleResponseBox) getDefaultCustomization(UPDDIALOG_SUPPR);
		this.dialogActionImpossible = (MtSimpleResponseBox) getDefaultCustomization(DIALOG_ACTIONIMPOSSIBLE);
	}

	/**
	 * Also holds the double-click flag between events.
	 */
	private ListManager mouseManager = new ListManager();

	/**
	 * A shared empty array used to clear the list.
	 */
	private static final String[] EMPTY_LIST_CONTENT = new String[0];

	private ConstList lstLaunchablePopupMenuItem = ConstList.createEmpty();

	private Dimension size = new Dimension(0, 0);

	/**
	 * Each row index matches the same index in lcontent's filter list.
	 */
	JList             laList = new JList();

	private JLabel            lblRecordCount;
	private HollowContainer   titlePanel;
	private List              lstTitleButton;

	private String cardDblClicKey;
	private String cardInsertKey;

	/**
	 * These are used only to tell which opened card is closing in signalClosing; both are reset
	 * when their key is set.
	 */
	private MtScreen cardDblClicCurrent;
	private MtScreen cardInsertCurrent;

	private MtListSelectQueryBuilder select;
	/**
	 * Null when nothing has been loaded, or after close, disabling, the deleted state or a
	 * relevant filter change. load compares
	 * each new result against it.
	 */
	private MtSelectResultList lcontent;

	private MtDeleteQueryBuilder delete;

	private MtSchemaForeignKey    cardInsertSchemaFkFilter;
	private JButton           btnInsert;

	private boolean               isModeBarreTitleColumn = true;
	private boolean               isModeNombreTuples = true;
	private boolean               bModeAllowedInsert = false;

	private boolean               bModeEmptyWhenNoFilter = false;

	private boolean bDefaultPrintManager = true;
	private ExportPanelControl exportPanelControl;

	private UpdSimpleResponseBox   dialogSuppr;
	private MtSimpleResponseBox dialogActionImpossible;

	/**
	 * These keys are passed to getDefaultCustomization to obtain dialogs, labels and titles.
	 */
	public final static String UPDDIALOG_SUPPR           = "dialsuppr";
	public final static String DIALOG_ACTIONIMPOSSIBLE = "dialactimposs";

	public final static String BUTTON_LABEL_ADD                 = "BUTTON_LABEL_ADD";

	public final static String POPUP_ITEM_DEFAULT_PRINT = "POPUP_ITEM_DEFAULT_PRINT";
	public final static String POPUP_ITEM_EDIT   = "POPUP_ITEM_EDIT";
	public final static String POPUP_ITEM_EXPORT = "POPUP_ITEM_EXPORT";

	public final static String LABEL_DELETEDSTATE_ROWCOUNT = "LABEL_DELETEDSTATE_ROWCOUNT";

	public final static String EDIT_TITLE = "EDIT_TITLE";

	public final static String EXPORT_BUTTON_LABEL_EDIT_CAPTION       = "EXPORT_BUTTON_LABEL_EDIT_CAPTION";
	public final static String EXPORT_BUTTON_LABEL_CLIPBOARD_COPY = "EXPORT_BUTTON_LABEL_CLIPBOARD_COPY";
}
