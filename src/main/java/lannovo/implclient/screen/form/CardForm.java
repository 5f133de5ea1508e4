/*
 * Shows one record as a card of fields with three global buttons (following insert, specific,
 * save) and switches that card between an insert manager and an update manager. Setters configure
 * fields, queries and modes; endOfCustomization must then run once, because it checks
 * onlyEnablingManager, guarantees a FieldContainer, forces read-only when no write query exists,
 * and builds the buttons. internalOpen picks the current manager from the opening filter. If the
 * update select is sensitive to it, the update manager is used; if not, the insert manager is
 * used, or no manager at all when clearIfNoFilter is on. The managers report finished saves and
 * deletes through saveActionDone and deleteActionDone, which swap managers, refresh or close the
 * screen. Lifecycle calls such as close, hide, refresh and reset go to the field container, and to
 * the current manager only when one exists.
 */
package lannovo.implclient.screen.form;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.MtDeleteQueryBuilder;
import lannovo.client.query.MtInsertQueryBuilder;
import lannovo.client.query.MtUpdateQueryBuilder;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.internal.IdentityProvider;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.util.HollowContainer;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.OpenParameters;
import lannovo.implclient.screen.form.field.Field;
import lannovo.implclient.screen.form.field.FieldContainer;
import lannovo.implclient.screen.form.field.FieldParent;
import lannovo.implclient.screen.util.HiddenSchemaValue;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.implclient.screen.util.MelbaTableLayout;
import lannovo.util.FatalException;

/**
 * Acts as FieldParent for its fields. createParentDependent hands back this form, and each screen
 * request coming from a field is passed to the form parent with this form, not the field, as the
 * source.
 */
public class CardForm extends ImplForm  implements FieldParent,IdentityProvider,OnlyEnabling {

	//action par défaut : fermer l'écran depuis l'updateManager, interdite depuis l'insertManager
	public static final int ACTION_DEFAULT = 0;
	//action : passer (ou rester) en mode insert
	public static final int ACTION_INSERT = 1;
	//action : passer en mode update après un insert
	public static final int ACTION_UPDATE = 2;
	//action : fermer l'écran
	public static final int ACTION_CLOSE = 3;

	// doit être indiqué avant la fin de la customisation : reçoit les appels à onlyEnabling.
	private OnlyEnablingManager onlyEnablingManager;
	
	/**
	 * Null until addField, setFieldContainer or endOfCustomization creates it, and set at most
	 * once. Most later methods use getFieldContainer without a null check, so they rely on
	 * endOfCustomization having run.
	 */
	private FieldContainer theFields;
	/**
	 * Null before the first open, after close, and after an open that took the clear-if-no-filter
	 * branch. Otherwise it holds one of the two managers below, and isInsert and isUpdate test it
	 * by identity.
	 */
	private CardFormManager currentManager;
	/**
	 * Both managers are created once in the constructor and kept for the form's lifetime; changing
	 * mode only changes which one currentManager points at.
	 */
	private CardFormInsertManager insertManager;
	private CardFormUpdateManager updateManager;

	/**
	 * Each manager is given this form at construction, before any field, query or mode has been
	 * set.
	 */
	public CardForm(String _cardFormName) throws FatalException  {

		super(_cardFormName);
		
		// - construire les 2 Manager .
		insertManager = new CardFormInsertManager(this);
		updateManager = new CardFormUpdateManager(this); 
		
		//- initialiser currentManager = null.
		currentManager = null;
	} 
	
	/**
	* mode insertion multiple, transmis à l'insertManager.
	* @param _bModeMultipleInsert 
	*/
	public void setModeMultipleInsert(boolean _bModeMultipleInsert) throws FatalException {
		insertManager.setModeMultipleInsert(_bModeMultipleInsert);
	}
	
	/**
	* mode update après insert, transmis à l'insertManager.
	* @param _bModeUpdateAfterInsert
	*/
	public void setModeUpdateAfterInsert(boolean _bModeUpdateAfterInsert) throws FatalException {
		insertManager.setModeUpdateAfterInsert(_bModeUpdateAfterInsert);
	}

	/**
	* à l'ouverture, filtre les paramètres avec l'overFilter et change le filtre s'ils sont filtrés.
	* @param _bFilterWithOverFilter
	*/
	public void setModeFilterWithOverFilter(boolean _bFilterWithOverFilter) throws FatalException {
		// Read only in internalOpen, where a true value replaces the open parameters with their
		// overFilter-filtered version before anything else is opened.
		this.bFilterWithOverFilter = _bFilterWithOverFilter;
	}

	/**
	* placer à la main les boutons globaux, alignés horizontalement ou verticalement.
	* @param _xLocation
	* @param _yLocation
	* @param _bManualAlignHorizontal
	*/
	public void setGlobalButtonsLocation(int _xLocation, int _yLocation, boolean _bManualAlignHorizontal) throws FatalException {
		// A non-null location does two things. internalOpen skips the automatic placement, and
		// initComponents chooses the button layout from bManualAlignHorizontal. Both fields are
		// read during endOfCustomization and opening, so this must be called before them.
		manualGlobalButtonsLocation = new Point(_xLocation, _yLocation);

		bManualAlignHorizontal = _bManualAlignHorizontal;
	}

	/**
	 * Set the FieldContainer; it can be set only once.
	 * @param _theFields
	 * @throws FatalException
	 */
	public void setFieldContainer(FieldContainer _theFields) throws FatalException {
		
		// A second call always throws, so a container created implicitly by addField can no longer
		// be replaced here.
		if (theFields != null)
			throw new FatalException(this,"Cannot set the FieldContainer because it is already existing");
		// The parent link is set before the assignment, so if setFieldParent throws, theFields
		// stays null.
		_theFields.setFieldParent(this);
		theFields = _theFields;
	}

	/**
	 * Add a Field and create a new FieldContainer if necessary.
	 * @param field
	 */
	public void addField(Field field) throws FatalException {
		// Goes through setFieldContainer so the new container also gets this form as its field
		// parent; after this, an explicit setFieldContainer call throws.
		if (theFields == null)
			setFieldContainer(new FieldContainer());
		theFields.addField(field);
	}

	/**
	 * Add a Field and create a new FieldContainer if necessary.
	 * @param f
	 */
	public void addField(Field f, boolean bAddToScreenFilter, MtAgregatSelectQueryBuilder markableBaseQueryThatSignalSensibleToFilter) throws FatalException {
		if (theFields == null)
			setFieldContainer(new FieldContainer());
		theFields.addField(f, bAddToScreenFilter, markableBaseQueryThatSignalSensibleToFilter);
	}

	/**
	 * Add a hidden schema value to both the insert and the update manager.
	 * @param hsv
	 */
	public void addHiddenSchemaValue(HiddenSchemaValue hsv) throws FatalException {

		// The same HiddenSchemaValue object is registered with both managers, so it applies in
		// insert mode and in update mode alike.
		insertManager.addHiddenSchemaValue(hsv);
		updateManager.addHiddenSchemaValue(hsv);
	}

	/**
	 * When opened without a sensible filter, the buttons are hidden and the content is cleared.
	 * @param bClearIfFilterNotSensitive
	 */
	public void setModeClearIfNoFilter(boolean bClearIfFilterNotSensitive) throws FatalException {
		// internalSetModeReadOnly forces this flag to true. A read-only form opened without a
		// sensitive filter therefore takes the clearing branch of internalOpen instead of reaching
		// its read-only insert error.
		this.bClearIfNoFilter = bClearIfFilterNotSensitive;
	}

	public CardFormInsertManager getInsertManager() throws FatalException {

		return insertManager;
	}

	public CardFormUpdateManager getUpdateManager() throws FatalException {

		return updateManager;
	}
	
	/**
	 * Set the select of the update manager.
	 * @param markableCardSelect
	 * @throws FatalException
	 */
	public void setSelect(MtCardSelectQueryBuilder markableCardSelect) throws FatalException { 

		// The update manager's select also decides filter sensitivity in internalOpen and
		// isInternalSensibleFilter, which dereference getSelect() directly, so it has to be set
		// before opening.
		getUpdateManager().setSelect(markableCardSelect);
	}

	/**
	 * Set the update query of the update manager.
	 * @param markableUpdate
	 */
	public void setUpdate(MtUpdateQueryBuilder markableUpdate) throws FatalException {

		getUpdateManager().setUpdate(markableUpdate);
	}

	/**
	 * Set the delete query of the update manager.
	 * @param markableDelete
	 */
	public void setDelete(MtDeleteQueryBuilder markableDelete) throws FatalException {

		getUpdateManager().setDelete(markableDelete);
	}

	/**
	 * Set the insert query of the insert manager.
	 * @param markableInsertQuery
	 */
	public void setInsert(MtInsertQueryBuilder markableInsertQuery) throws FatalException {

		getInsertManager().setInsert(markableInsertQuery);
	}

	public void setOnlyEnablingManager(OnlyEnablingManager _onlyEnablingManager) throws FatalException {
		// No null check here; endOfCustomization throws if this was never set, and onlyEnabling
		// forwards to it unguarded.
		onlyEnablingManager = _onlyEnablingManager;
	}

	public void endOfCustomization() throws FatalException {

		// - onlyEnablingManager doit etre indiqué.
		if ( onlyEnablingManager == null)
			throw new FatalException(this,"onlyEnablingManager manquant");
		
		/* - si theFields == null : on construit un conteneur vide et on passe en readOnly
		 * -sinon si deletes, update et Insert querys sont absents --> setModeReadOnly(true)*/
		if (theFields == null) {
			
			// An empty container keeps later uses of theFields valid, and a form without fields
			// has nothing to edit, hence read-only.
			setFieldContainer(new FieldContainer());
			
			setModeReadOnly(true);
			
		} else if (!getUpdateManager().isExistsDeleteQuery() 
				&& !getUpdateManager().isExistsUpdateQuery() 
				&& !getInsertManager().isExistsInsertQuery()) {
			
			// Fields exist but no delete, update or insert query was given, so nothing could be
			// written.
			setModeReadOnly(true);			
		}
		
		// - si le mode readOnly est on
		if (isReadOnly()) {
			// Any queries set earlier are dropped so a read-only form carries none.
			// internalSetModeReadOnly then passes read-only to the fields and also switches on
			// clearIfNoFilter.
			getUpdateManager().setDelete(null);
			getUpdateManager().setUpdate(null);
			getInsertManager().setInsert(null);
			internalSetModeReadOnly(true);
		}
		
		super.endOfCustomization();

		// The buttons and their panel are created only here, so the button label, colour and
		// visibility setters throw NullPointerException if called before endOfCustomization.
		initComponents();
		
		// The managers finish their own customization only after the buttons exist and the
		// read-only decision has cleared their queries.
		insertManager.endOfCustomization();
		updateManager.endOfCustomization();
		
		// - addFilterable(theFields)
		addFilterable(theFields);
		// The container is registered as filterable before its own endOfCustomization runs.
		theFields.endOfCustomization();
	}
	
	/**
	 * un CardForm est toujours un MainForm.
	 * @return true
	 */
	public boolean isMainForm() throws FatalException {
		return true;
	}

	/**
	 * retourner true si l'un des managers le signale comme MainForm unique.
	 * @return
	 */
	public boolean isUniqueMainForm() throws FatalException {
		// True as soon as either manager reports itself as the unique main form, whichever one is
		// current.
		return updateManager.isUniqueMainForm() || insertManager.isUniqueMainForm();
	}

	/**
	 * un CardForm contient toujours un MainForm.
	 * @return true
	 */
	public boolean containsMainForm() throws FatalException {
		return true;
	}

	/**
	 * Returns this.
	 */
	public Form getMainForm() throws FatalException {
		return this;
	}
	
	/**
	* signale au manager courant que fermer l'ecran va etre appelé.
	* @return
	*/
	public IsReadyMessage prepareClose() throws FatalException {
		// With no current manager the answer is always ready, so closing an unopened or cleared
		// form is never blocked; prepareHide and prepareChangeFilter follow the same rule.
		if (currentManager != null)
			return getCurrentManager().prepareClose();
		return new IsReadyMessage(true);
	}

	/**
	* signale au manager courant que cacher l'ecran va etre appelé.
	* @return
	*/
	public IsReadyMessage prepareHide() throws FatalException {
		if (currentManager != null)
			return getCurrentManager().prepareHide();
		return new IsReadyMessage(true);
	}

	/**
	* signale au manager courant que changer le filtre va etre appelé.
	* @return
	*/
	public IsReadyMessage prepareChangeFilter() throws FatalException {
		if (currentManager != null)
			return getCurrentManager().prepareChangeFilter();
		return new IsReadyMessage(true);
	}

	public boolean isInsert() throws FatalException {

		// Both isInsert and isUpdate return false while currentManager is null.
		return currentManager == insertManager;
	}

	public boolean isUpdate() throws FatalException {

		return currentManager == updateManager;
	}

	FieldContainer getCardFormFieldContainer() throws FatalException {

		// Unlike the private getFieldContainer, which can return null, this package-level accessor
		// throws instead.
		if (theFields == null)
			throw new FatalException(this,"The fieldContainer is null !");
		return theFields;
	}

	public void setSaveButtonLabel(String _newButtonLabel) throws FatalException {
		btnSave.setText(_newButtonLabel);
	}

	public void setSpecificButtonLabel(String _newButtonLabel) throws FatalException {
		btnSpecific.setText(_newButtonLabel);
	}

	public void setFollowingInsertButtonLabel(String _newButtonLabel) throws FatalException {
		btnFollowingInsert.setText(_newButtonLabel);
	}

	public void setSaveButtonUpdateDbColor(boolean bSetRedColor) throws FatalException {

		// A true flag gives the button the reddish foreground its parameter name refers to, and
		// false restores black; the two methods below do the same for the other buttons.
		if (bSetRedColor)
			btnSave.setForeground(new Color(204, 51, 0));
		else
			btnSave.setForeground(Color.black);
	}

	public void setSpecificButtonUpdateDbColor(boolean bSetRedColor) throws FatalException {

		if (bSetRedColor)
			btnSpecific.setForeground(new Color(204, 51, 0));
		else
			btnSpecific.setForeground(Color.black);
	}

	public void setFollowingInsertButtonUpdateDbColor(boolean bSetRedColor) throws FatalException {

		if (bSetRedColor)
			btnFollowingInsert.setForeground(new Color(204, 51, 0));
		else
			btnFollowingInsert.setForeground(Color.black);
	}

	public void setSaveButtonVisible(boolean bVisible) throws FatalException {
		btnSave.setVisible(bVisible);
	}

	public void setSpecificButtonVisible(boolean bVisible) throws FatalException {
		btnSpecific.setVisible(bVisible);
	}

	public void setFollowingInsertButtonVisible(boolean bVisible) throws FatalException {
		btnFollowingInsert.setVisible(bVisible);
	}

	/**
	 * signalé par un manager après un save.
	 * depuis l'insertManager : ACTION_UPDATE passe en mode update, ACTION_INSERT réactive le mode insert, ACTION_CLOSE ferme l'écran.
	 * depuis l'updateManager : ACTION_INSERT passe en mode insert, ACTION_CLOSE et ACTION_DEFAULT ferment l'écran.
	 *
	 * @param source
	 * @param _action
	 */
	public void saveActionDone(CardFormManager source, int _action) throws FatalException {
		
		if (source == null)
			throw new FatalException(this, "the CardFormManager source must be not null !");
		
		// Any source other than insertManager is handled as the update manager.
		if (source == insertManager) {
	
			if (_action == ACTION_UPDATE) {
				//active le mode update après l'insert
	
				// - on désactive le mode insert
				insertManager.desactive();
				//- on active le mode update
				currentManager = updateManager;
				// The update manager is made current before it is activated, with a filter built
				// from the id values the insert manager holds for the record just inserted.
				updateManager.activeAfterInsert(new Filter(insertManager.getIdSchemaValue()));
	
				// The screen is refreshed before focus is requested, so focus lands on the
				// redisplayed fields.
				getFormParent().refreshScreen(this);
				requestFocus();
				return;
			} else if (_action == ACTION_INSERT) {
				//réactive le mode insert après l'insert
	
				insertManager.desactive();
				// Deactivating then activating the same insert manager restarts insert mode for a
				// new record.
				insertManager.active();
				
				getFormParent().refreshScreen(this);
				requestFocus();
				return;
			} else if (_action == ACTION_CLOSE) {
	
				getFormParent().closeScreen(this);
				return;
	
			} else if (_action == ACTION_DEFAULT) {
				
				// From the insert manager, the default action has no meaning and is rejected.
				throw new FatalException(this, "action cannot be equal to ACTION_DEFAULT from insertManager !");
			} 
		} else { //updateManager
			
			if (_action == ACTION_INSERT) {
				//active le mode insert après l'update
	
				// - on désactive le mode update
				updateManager.desactive();
				//- on active le mode insert 
				currentManager = insertManager;
				insertManager.activeAfterUpdate();
	
				getFormParent().refreshScreen(this);
				requestFocus();
	
				return;
	
			} else if (_action == ACTION_CLOSE || _action == ACTION_DEFAULT) {
	
				getFormParent().closeScreen(this);
				return;
	
			} else if (_action == ACTION_UPDATE) {
				
				// The update manager cannot ask to switch to update mode.
				throw new FatalException(this, "action cannot be equal to ACTION_UPDATE from updateManager !");
			}
		}

		// - si on arrive la c'est qu'il s'est passé quelque chose d'imprévu
		throw new FatalException(this, "impossible state ! " + String.valueOf(_action));
	}

	/**
	 * signalé par un manager après un delete.
	 * ACTION_INSERT passe en mode insert, ACTION_CLOSE et ACTION_DEFAULT ferment l'écran.
	 *
	 * @param source
	 * @param _action
	 */
	public void deleteActionDone(CardFormManager source, int _action) throws FatalException {

		// The source argument is not consulted: the update manager is always the one deactivated
		// and the insert manager the one activated.
		if (_action == CardForm.ACTION_INSERT) {
			//active le mode insert après le delete
	
			// - on désactive le mode update
			updateManager.desactive();
			//- on active le mode insert
			currentManager = insertManager;
			insertManager.activeAfterUpdate();
	
			getFormParent().refreshScreen(this);
			requestFocus();
	
			return;
		} else {
			if (_action == CardForm.ACTION_CLOSE || _action == CardForm.ACTION_DEFAULT) {
	
				// If the form parent refuses to close the screen, it is told that the screen's
				// record was deleted instead.
				if (!getFormParent().closeScreen(this)) // si le close est refusé, signaler la suppression de l'écran
					getFormParent().signalScreenDeleted(this);
	
			} 
			
			// ACTION_UPDATE reaches this check without any other effect and then throws.
			if (_action == ACTION_UPDATE)
				throw new FatalException(this, "action cannot be equal to ACTION_UPDATE when deleteActionDone !");
		}
	}
	
	/**
	 * completely forwards to onlyEnablingManager.
	 */
	public void onlyEnabling(boolean bOnlyEnabling) throws FatalException {
		
		// Relies on endOfCustomization having rejected a missing onlyEnablingManager; this form is
		// passed along as the source.
		onlyEnablingManager.onlyEnabling(this, bOnlyEnabling);
	}

	public void setSchemaValue(SchemaValueSet sourceSchemaValue, boolean bIncludingUpdatableValue) throws FatalException {

		getFieldContainer().setSchemaValue(sourceSchemaValue, bIncludingUpdatableValue);
	}

	public ExtractedValueSet getIdSchemaValue() throws FatalException {

		ExtractedValueSet extractedValueSet;

		// The case is chosen from bActif and currentManager. Open with no manager means the
		// current filter's values are used. Closed with an id held by the insert manager means
		// that id. Open in insert mode means the insert manager's id. Closed, still in insert
		// mode, without an id means the current filter. Anything else, such as open in update
		// mode, gives null.
		if (isActif() && currentManager == null) {
			// - ie : mode clearIfNotFilter et filtre initial non sensible
			extractedValueSet = getCurrentFilter().getExtractedValueSet();
		} else if (!isActif() && insertManager.getIdSchemaValue() != null) {
			// - ie : form inactivé après un insert et avant la reactivation
			extractedValueSet = insertManager.getIdSchemaValue();
		} else if (isActif() && currentManager == insertManager) {
			// - ie : en continuant après un insert
			// - ie : en continuant après un update
			extractedValueSet = insertManager.getIdSchemaValue();
		} else if (currentManager == insertManager)
			// - ie : insertManager courant, form inactif et sans idSchemaValue
			extractedValueSet = getCurrentFilter().getExtractedValueSet();
		else
			extractedValueSet = null;

		// - ne retourner la valeur que si elle contient une clé primaire.
		if (extractedValueSet != null && extractedValueSet.isExistsPrimaryKeySchemaValue())
			return extractedValueSet;
		return null;
	}

	protected void internalOpen(MtOpenParameters _openParameters, HollowContainer _parentContainer) throws FatalException {

		// - si cette CardForm doit être filtré avec l'overFilter
		if (bFilterWithOverFilter) {

			// The parameter is reassigned so every later step, including the sensitivity test and
			// the manager's filter, sees the filtered parameters.
			_openParameters = _openParameters.filterWithOverFilter();

			if (_openParameters.isFiltered()) // - redefinir le filtre seulement s 'il existe
				changeFilter(_openParameters.getFilteredFilter());
		}

		// The form is marked active before the fields open, and getIdSchemaValue reads this flag.
		bActif = true;

		HollowContainer fieldContainer = getFieldContainer().open(_openParameters);
		Dimension fieldSize = fieldContainer.getSize();
		int heightAfterFields = fieldSize.height;

		// - affichage du title éventuel
		if (getLabelTitle() != null) {

			// Four pixels are added to the measured text width; the label height comes from
			// getHtTitle.
			int titleWidht = getLabelTitle().getFontMetrics(getLabelTitle().getFont()).stringWidth(getLabelTitle().getText()) + 4; // add some tiny extra width

			getLabelTitle().setBounds(0, 0, titleWidht, getHtTitle());
			_parentContainer.add(getLabelTitle(), false);

			// -décaler les fields en dessous du title seulement si le conteneur a un layout
			if (getFieldContainer().hasLayout()) {

				// Without a layout the field container keeps its own location, but the title
				// height is still added to heightAfterFields, which places the buttons below.
				fieldContainer.setLocation(0, getHtTitle());
			}
			heightAfterFields += getHtTitle();
		}

		// - afficher les fields.
		_parentContainer.add(fieldContainer);

		// - si le filtre initial existe et est sensible au formulaire.
		boolean bFilterInitialSensitive = false;
		// Sensitive only when a filter was given and the update select reports sensitivity to it;
		// an unfiltered open is never sensitive.
		if (_openParameters.isFiltered() && updateManager.getSelect().isSensibleToFilter(_openParameters.getFilteredFilter()))
			bFilterInitialSensitive = true;

		// - on ne masque les boutons que dans le cas ou il n 'y pas de filtre sensible et ou on efface le contenu sans filtre.
		if (bClearIfNoFilter && !bFilterInitialSensitive) {

			// - masquer les boutons et effacer complétement le contenu.
			setSaveButtonVisible(false);
			setFollowingInsertButtonVisible(false);
			setSpecificButtonVisible(false);

			// In this branch no manager is set, so currentManager keeps its previous value, which
			// is null after construction or close.
			theFields.clearContent();

		} else {
			// - si le filtre initial n 'existe pas ou n'est pas sensible
			if (!bFilterInitialSensitive) {

				// - si le cardForm est en readOnly
				if (isReadOnly())
					throw new FatalException(this, "Cannot open in 'insert' mode a 'readOnly' CardFormForm !");
				
				// - activer le mode insert
				currentManager = insertManager;
			} else
				// - sinon activer le mode update
				currentManager = updateManager;

			// - activer le currentManager
			Filter theFilter;
			// The filter is set on the manager before active() runs, so activation works with it;
			// an unfiltered open gets an empty Filter.
			if (_openParameters.isFiltered())
				// - prendre le filtre initial
				theFilter = _openParameters.getFilteredFilter();
			else
				// - affecter un filtre vide.
				theFilter = new Filter();

			// - dans tous les cas, on affecte le filtre etabli ci dessus.
			getCurrentManager().internalSetFilter(theFilter);

			getCurrentManager().active();
		}

		// - si les boutons globaux ne sont pas déplacés par le code
		if (manualGlobalButtonsLocation == null) {

			// - nécessaire au calcul de la position pour ajouter les boutons globaux éventuels en fin de screen et à droite.
			buttonsPanel.setLayout(layoutGlobalButtonsHorizontal);
			// Right-aligns the buttons under the fields. For example, fields 400 wide with buttons
			// preferring 340 give x = 60; buttons preferring 450 give -50, which switches to the
			// vertical layout.
			int xGlobalButtonsPanelEnd = fieldSize.width - buttonsPanel.getPreferredSize().width; // les boutons sont placés sous les fields

			// - sinon positionner en vertical
			if (xGlobalButtonsPanelEnd >= 0) {
				// - les boutons globaux rentrent tous en horizontal.
				buttonsPanel.setLocation(xGlobalButtonsPanelEnd, heightAfterFields);
			} else {
				// - les boutons globaux doivent etre placés en vertical.
				buttonsPanel.setLayout(layoutGlobalButtonsVertical);

				// - recalculer la position (Remarque, cette panel ne peut pas être plus large qu 'un bouton en layout vertical)
				xGlobalButtonsPanelEnd = fieldSize.width - buttonsPanel.getPreferredSize().width;
				// A narrower vertical panel is tried; x can still be negative if the fields are
				// narrower than one button.
				buttonsPanel.setLocation(xGlobalButtonsPanelEnd, heightAfterFields);
			}

			// - on force ici le calcul des dimensions
			buttonsPanel.setSize(buttonsPanel.getPreferredSize());
		} else
			// - sinon placer à la main
			buttonsPanel.setLocation(manualGlobalButtonsLocation);

		// Runs in both branches, so a manually placed panel also gets its preferred size.
		buttonsPanel.setSize(buttonsPanel.getPreferredSize());

		// - finalement ajouter le panel des boutons à la location affectée.
		_parentContainer.add(buttonsPanel, true);
	}

	public void close() throws FatalException {

		// Inactive first, then the current manager is deactivated and dropped, so the form, its
		// fields and the update manager's locks are always released, whichever mode was current.
		bActif = false;
		if (currentManager != null)
			getCurrentManager().desactive();
		currentManager = null;
		super.close();
		getFieldContainer().close();

		// - cardForm : provoquer le flush quand l'écran est fermé.
		updateManager.flushLocks();
	}

	public void refresh() throws FatalException {

		// Data is reloaded through the current manager before the fields refresh; with no manager
		// nothing is reloaded.
		super.refresh();
		// recharger via le manager courant
		load();
		getFieldContainer().refresh();
	}

	public void hide() throws FatalException {

		// The fields are hidden before the current manager, and the manager is skipped when there
		// is none.
		super.hide();
		getFieldContainer().hide();
		if (currentManager != null)
			getCurrentManager().hide();
	}

	public void requestFocus() throws FatalException {

		getFieldContainer().requestFocus();
	}

	public void setCEnabled(boolean bCEnabled) throws FatalException {

		// The buttons are enabled or disabled directly, whether or not they are visible.
		super.setCEnabled(bCEnabled);
		getFieldContainer().setCEnabled(bCEnabled);
		// si existe et si activé, le click est possible.

		btnSave.setEnabled(bCEnabled);
		btnSpecific.setEnabled(bCEnabled);
		btnFollowingInsert.setEnabled(bCEnabled);
	}

	public void resetToDefaultSchemaValue() throws FatalException {

		super.resetToDefaultSchemaValue();
		// The reset is passed to the manager only after the fields have taken their default
		// values.
		getFieldContainer().resetToDefaultSchemaValue();
		// - signaler le reset au manager courant
		if (currentManager != null)
			getCurrentManager().signalResetToDefaultSchemaValue();
	}

	public void setDeletedState(boolean bDeleted) throws FatalException {

		super.setDeletedState(bDeleted);
		// A deleted record leaves all three buttons disabled until the state is set back to false.
		getFieldContainer().setDeletedState(bDeleted);
		// - cardForm : les boutons sont désactivés après un effacement.

		btnSave.setEnabled(!bDeleted);
		btnSpecific.setEnabled(!bDeleted);
		btnFollowingInsert.setEnabled(!bDeleted);

		// - signaler le nouveau state
		if (currentManager != null)
			getCurrentManager().signalDeletedState(bDeleted);
	}

	/**
	 * Load only if a current manager exists.
	 */
	public void load() throws FatalException {
		// - recharger le manager
		if (currentManager != null)
			getCurrentManager().load();
	}

	/**
	 * get the ExtractedValueSet of the current manager.
	 * @return an empty ExtractedValueSet if there is no current manager.
	 */
	public ExtractedValueSet getExtractedValueSet() throws FatalException {

		// With no manager an empty ExtractedValueSet is returned rather than null.
		if (currentManager != null)
			return getCurrentManager().getExtractedValueSet();
		else
			return new ExtractedValueSet();
	}

	/**
	 * forwards the filter to the current manager, if any.
	 * @param filter
	 */
	protected void internalSetFilter(Filter filter) throws FatalException {
		// With no current manager the filter is dropped here; internalOpen later gives the manager
		// the filter from the open parameters.
		if (currentManager != null)
			getCurrentManager().internalSetFilter(filter);
	}

	protected boolean isInternalSensibleFilter(Filter filter) throws FatalException {

		// Uses the same update select test that internalOpen uses to choose between insert and
		// update mode.
		return updateManager.getSelect().isSensibleToFilter(filter);
	}

	protected void internalSetModeReadOnly(boolean bAskReadOnly) throws FatalException {

		// The null check lets this run before any container exists. Clear-if-no-filter is switched
		// on for every value of bAskReadOnly, including false.
		if (theFields != null)
			theFields.setModeReadOnly(bAskReadOnly);

		setModeClearIfNoFilter(true);
	}

	private FieldContainer getFieldContainer() throws FatalException {

		return theFields;
	}

	/**
	 * Throws when no manager is current. Callers that can run without one check currentManager
	 * first; the button listeners and setModeSaveForNextHide do not.
	 */
	final CardFormManager getCurrentManager() throws FatalException {

		if (currentManager == null)
			throw new FatalException(this, "method disabled because currentManager is null");
		return currentManager;
	}

	private boolean isActif() throws FatalException {

		return bActif;
	}

	private void initComponents() throws FatalException {

		// - JButton btnSpecific
		btnSpecific = new JButton("error button 1");
		// The placeholder captions are replaced through the label setters, and the zero margins
		// and fixed 110 by 25 size give all three buttons the same dimensions.
		btnSpecific.setMargin(new Insets(0, 0, 0, 0));
		btnSpecific.setPreferredSize(new Dimension(110, 25));
		// Every Throwable, including the one getCurrentManager throws when no manager is current,
		// is passed to the form toolkit's fatal handler instead of escaping into the Swing event
		// thread.
		btnSpecific.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				try {
					getCurrentManager().specificAction();
				} catch (Throwable exception) {
					getFormToolkit().managementFatalException(CardForm.this, exception);
				}
			}
		});

		// - JButton btnSave
		btnSave = new JButton("error save");
		btnSave.setMargin(new Insets(0, 0, 0, 0));
		btnSave.setPreferredSize(new Dimension(110, 25));
		btnSave.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				try {
					getCurrentManager().saveThenComebackAction();
				} catch (Throwable exception) {
					getFormToolkit().managementFatalException(CardForm.this, exception);
				}
			}
		});

		// - JButton btnFollowingInsert
		btnFollowingInsert = new JButton("error following insert");
		btnFollowingInsert.setMargin(new Insets(0, 0, 0, 0));
		btnFollowingInsert.setPreferredSize(new Dimension(110, 25));
		btnFollowingInsert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				try {
					getCurrentManager().followingInsertAction();
				} catch (Throwable exception) {
					getFormToolkit().managementFatalException(CardForm.this, exception);
				}
			}
		});

		// - panel des boutons
		buttonsPanel = new JPanel();
		buttonsPanel.setOpaque(false); // - totalement transparent
		buttonsPanel.add(btnFollowingInsert);
		buttonsPanel.add(btnSpecific);
		buttonsPanel.add(btnSave);

		// The layout is chosen here only for a manual location; in the automatic case internalOpen
		// sets it while computing the position. The else belongs to the inner if.
		if (manualGlobalButtonsLocation != null)
			if (bManualAlignHorizontal)
				buttonsPanel.setLayout(layoutGlobalButtonsHorizontal);
			else
				buttonsPanel.setLayout(layoutGlobalButtonsVertical);
	}
	
	/**
	 * Returns this.
	 */
	public FieldParent createParentDependent(Field son, Field father) throws FatalException {

		// Son and father are ignored, so every field, dependent or not, gets this form as its
		// parent.
		return this;
	}

	/**
	 * forwards the opening to the form parent, with this as source.
	 */
	public MtScreen openScreen(Field father, MtScreenParent transmiter, String _screenName, OpenParameters _openParameters) throws FatalException {

		// The field argument is dropped and this form is given to the form parent as the opener;
		// refreshScreen and closeScreen below follow the same rule.
		return getFormParent().openScreen(this, transmiter, _screenName, _openParameters);
	}

	public void refreshScreen(Field father) throws FatalException {

		getFormParent().refreshScreen(this);
	}

	public boolean closeScreen(Field father) throws FatalException {

		return getFormParent().closeScreen(this);
	}
	

	// transmis au manager courant
	public void setModeSaveForNextHide(boolean _bModeSaveForNextHide) throws FatalException {

		// Throws if no manager is current, for instance before opening or after close.
		getCurrentManager().setModeSaveForNextHide(_bModeSaveForNextHide);
	}

	private boolean bClearIfNoFilter= false; // bVider le card Form s 'il n 'y a pas de filtre.
	/**
	 * True from internalOpen until close.
	 */
	private boolean bActif = false;
	private boolean bFilterWithOverFilter = false;
	private boolean bRelativeButtonsLocation = true;
	/**
	 * Null means automatic placement below and to the right of the fields.
	 */
	private Point manualGlobalButtonsLocation;
	private boolean bManualAlignHorizontal;

	private JButton btnSpecific;
	private JButton btnSave;
	private JButton btnFollowingInsert;

	/**
	 * Built once in the static block and shared by every CardForm's buttons panel.
	 */
	private static LayoutManager layoutGlobalButtonsHorizontal;
	private static LayoutManager layoutGlobalButtonsVertical;
	private JPanel buttonsPanel;

	static {

		// - layout des boutons globaux en horizontal
		MelbaTableLayout horizontalLayout = new MelbaTableLayout();

		// One column per global button for the horizontal arrangement; the vertical layout has a
		// single column.
		horizontalLayout.addColumn("H_FILL", "V_FILL");
		horizontalLayout.addColumn("H_FILL", "V_FILL");
		horizontalLayout.addColumn("H_FILL", "V_FILL");

		layoutGlobalButtonsHorizontal = horizontalLayout;

		// - layout des boutons globaux en vertical
		MelbaTableLayout verticalLayout = new MelbaTableLayout();

		verticalLayout.addColumn("H_FILL", "V_FILL");

		layoutGlobalButtonsVertical = verticalLayout;
	}
}
