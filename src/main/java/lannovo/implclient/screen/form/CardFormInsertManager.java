/*
 * Drives a card form while it is in insert mode. It sets up the form's save buttons and asks the
 * user through response dialogs whether to save. It runs the insert query on the field values
 * combined with the hidden values, then reports the outcome back to the form. The constructor
 * reads the customization defaults, endOfCustomization must run next to bind the field container,
 * and only after that can load, active and the save actions be used. The last insert result,
 * resultInsert, is the shared state that decides whether the form counts as saved, and that gates
 * closing, hiding and the post-save actions.
 */
package lannovo.implclient.screen.form;

import lannovo.client.query.MtInsertQueryBuilder;
import lannovo.client.query.MtInsertResult;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.util.Message;
import lannovo.client.util.MtCustomizable;
import lannovo.client.util.ReportMessage;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.dialogbox.UpdSimpleResponseBox;
import lannovo.implclient.screen.form.field.FieldContainer;
import lannovo.implclient.screen.util.HiddenSchemaValue;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.util.FatalException;

public class CardFormInsertManager implements CardFormManager, MtCustomizable, MtScreenParent
{
	public static final String IS_MULTIPLE_INSERT = "ismultipleinsert";
	public static final String IS_UPDATE_AFTER_INSERT = "isupdafterinsert";

	public static final String UPDDIALOG_SAVE_ONCLOSE = "dialsavesiclose";
	public static final String UPDDIALOG_SAVE_ONHIDE = "dialsavesihide";

	public static final String UPDDIALOG_SAVE_THEN_COMEBACK = "UPDDIALOG_SAVE_THEN_COMEBACK";
	public static final String UPDDIALOG_SAVE_THEN_INSERT = "UPDDIALOG_SAVE_THEN_INSERT";
	public static final String UPDDIALOG_SAVE_THEN_UPDATE = "UPDDIALOG_SAVE_THEN_UPDATE";

	public static final String BUTTON_LABEL_SAVE = "BUTTON_LABEL_SAVE";
	public static final String BUTTON_LABEL_SAVE_THEN_UPDATE = "BUTTON_LABEL_SAVE_THEN_UPDATE";
	public static final String BUTTON_LABEL_SAVE_THEN_NEXT_INSERT = "BUTTON_LABEL_SAVE_THEN_NEXT_INSERT";

	/**
	 * Every default is looked up by this object's runtime class and key. The Boolean defaults are
	 * unboxed, so a missing mode parameter throws NullPointerException. The close and hide dialogs
	 * are dereferenced in their setters, so those two must not be null.
	 */
	public CardFormInsertManager(CardForm source) throws FatalException
	{
		this.source = source;

		setUpdDialogSaveThenComeback((UpdSimpleResponseBox) getDefaultCustomization(UPDDIALOG_SAVE_THEN_COMEBACK));
		setUpdDialogSaveThenFollowingInsert((UpdSimpleResponseBox) getDefaultCustomization(UPDDIALOG_SAVE_THEN_INSERT));
		setUpdDialogSaveThenUpdate((UpdSimpleResponseBox) getDefaultCustomization(UPDDIALOG_SAVE_THEN_UPDATE));
		setUpdDialogSaveOnClose((UpdSimpleResponseBox) getDefaultCustomization(UPDDIALOG_SAVE_ONCLOSE));
		setUpdDialogSaveOnHide((UpdSimpleResponseBox) getDefaultCustomization(UPDDIALOG_SAVE_ONHIDE));

		setButtonLabelSave((String) getDefaultCustomization(BUTTON_LABEL_SAVE));
		setButtonLabelSaveThenUpdate((String) getDefaultCustomization(BUTTON_LABEL_SAVE_THEN_UPDATE));
		setButtonLabelSaveThenNextInsert((String) getDefaultCustomization(BUTTON_LABEL_SAVE_THEN_NEXT_INSERT));

		gHiddenSchemaValue = new SchemaValueSet();

		setModeMultipleInsert(((Boolean) getDefaultCustomization(IS_MULTIPLE_INSERT)).booleanValue());
		setModeUpdateAfterInsert(((Boolean) getDefaultCustomization(IS_UPDATE_AFTER_INSERT)).booleanValue());
	}

//   Property

	public void setButtonLabelSave(String buttonLabelSave) throws FatalException
	{
		this.buttonLabelSave = buttonLabelSave;
	}

	public void setButtonLabelSaveThenUpdate(String buttonLabelSaveThenUpdate) throws FatalException
	{
		this.buttonLabelSaveThenUpdate = buttonLabelSaveThenUpdate;
	}

	public void setButtonLabelSaveThenNextInsert(String buttonLabelSaveThenNextInsert) throws FatalException
	{
		this.buttonLabelSaveThenNextInsert = buttonLabelSaveThenNextInsert;
	}

	public void setInsert(MtInsertQueryBuilder insert) throws FatalException
	{
		this.insert = insert;
	}

	/**
	 * Forgetting currentCardFormUpdate means a later signalClosing from an older update screen no
	 * longer matches and is ignored.
	 */
	public void setCardFormUpdate(MtScreen cardUpdate) throws FatalException
	{
		this.cardUpdate = cardUpdate;
		currentCardFormUpdate = null;
	}

	/**
	 * The result of add is reassigned, matching how terminateSave chains add calls on a
	 * SchemaValueSet.
	 */
	public void addHiddenSchemaValue(HiddenSchemaValue value) throws FatalException { gHiddenSchemaValue = gHiddenSchemaValue.add(value); }

	public void setUpdDialogSaveThenComeback(UpdSimpleResponseBox dial) throws FatalException
	{
		dialogSaveThenComeback = dial;
	}

	public void setUpdDialogSaveThenFollowingInsert(UpdSimpleResponseBox dial) throws FatalException
	{
		dialogSaveThenFollowingInsert = dial;
	}

	public void setUpdDialogSaveThenUpdate(UpdSimpleResponseBox dial) throws FatalException
	{
		dialogSaveThenUpdate = dial;
	}

	public void setUpdDialogSaveOnClose(UpdSimpleResponseBox dial) throws FatalException
	{
		// When the dialog has a demand, its default state is set to 2 before the dialog is stored;
		// the three save-then dialogs are stored unchanged.
		if(dial.isDemandeExisting()) dial.getDemande().setDefaultEtat(UpdSimpleResponseBox.STATE_NO);
		dialogSaveOnClose = dial;
	}

	public void setUpdDialogSaveOnHide(UpdSimpleResponseBox dial) throws FatalException
	{
		if(dial.isDemandeExisting()) dial.getDemande().setDefaultEtat(UpdSimpleResponseBox.STATE_NO);
		dialogSaveOnHide = dial;
	}

	public void setModeUpdateAfterInsert(boolean bUpd) throws FatalException { bUpdateAfterInsert = bUpd; }

	public void setModeMultipleInsert(boolean bMultInsert) throws FatalException { bMultipleInsert = bMultInsert; }

//   Initialization

	public void endOfCustomization() throws FatalException
	{
		// Until this runs, theFields is null, so load, setSchemaValue, prepareClose and
		// terminateSave all depend on this call coming first.
		theFields = getSource().getCardFormFieldContainer();
		if(insert!=null) insert.endOfCustomization();
		if(cardUpdate!=null) cardUpdate.endOfCustomization();
	}

//   Informations

	public boolean isUniqueMainForm() throws FatalException { return insert != null; }

	public void internalSetFilter(Filter originalFilterIfInsertWithoutParent) throws FatalException { originalFilter = originalFilterIfInsertWithoutParent; }

	public boolean isUpdateAfterInsert() throws FatalException
	{
		return bUpdateAfterInsert;
	}

	public boolean isMultipleInsert() throws FatalException
	{
		return bMultipleInsert;
	}
	public boolean isExistsInsertQuery() throws FatalException { return insert != null; }

//   I/II

	public IsReadyMessage prepareClose() throws FatalException
	{
		if(isSavedState()) return new IsReadyMessage(true);		// Rien a sauvegarder...

		Message diff = getFieldContainer().isUpdated();
		if(diff.isEmpty()) return new IsReadyMessage(true);		// Rien de change

		// The changed-field message is shown to the user. Answer 1 runs the insert and 2 reports
		// ready without saving. Answer 3 reports not ready, and any other code is fatal.
		int result = dialogSaveOnClose.launchDemande(diff.toString());
		switch(result)
		{
			case UpdSimpleResponseBox.STATE_YES: return new IsReadyMessage(terminateSave(dialogSaveOnClose));
			case UpdSimpleResponseBox.STATE_NO: return new IsReadyMessage(true);
			case UpdSimpleResponseBox.STATE_CANCEL: return new IsReadyMessage(false);
			default: throw new FatalException(this, "invalid state: " + result);
		}
	}

	public IsReadyMessage prepareHide() throws FatalException
	{
		// With the flag set and nothing saved, the user is asked through the hide dialog.
		// Otherwise, for example after setModeSaveForNextHide(false), this call passes and re-arms
		// the prompt for the next hide.
		if(bModeSaveForNextHide && !isSavedState()) return save(dialogSaveOnHide);

		bModeSaveForNextHide = true;
		return new IsReadyMessage(true);
	}

	public IsReadyMessage prepareChangeFilter() throws FatalException
	{
		// Uses up the single pass that activeAfterUpdate grants; a second call without a new grant
		// throws.
		if(bOkForChangeFilter)
		{
			bOkForChangeFilter = false;
			return new IsReadyMessage(true);
		}

		throw new FatalException(this, "Cannot change filter in insert mode.");
	}

	public void setModeSaveForNextHide(boolean arg) throws FatalException
	{
		bModeSaveForNextHide = arg;
	}

	public void hide() throws FatalException
	{
	}

//   Content modification

	public void setSchemaValue(SchemaValueSet filter, boolean defaultSchemaValue) throws FatalException
	{
		getFieldContainer().setSchemaValue(filter, defaultSchemaValue);
	}

//   State

	public ExtractedValueSet getIdSchemaValue() throws FatalException
	{
		if(!isSavedState()) return null;

		// Returns null when the form is unsaved or the insert produced no defined primary key, so
		// callers must handle null.
		if(resultInsert.getPrimaryKeySchemaValue() == null || resultInsert.getPrimaryKeySchemaValue().isUndefined()) return null;
		return new ExtractedValueSet(resultInsert.getPrimaryKeySchemaValue());
	}

	public void activeAfterUpdate() throws FatalException
	{
		if(originalFilter != null)
		{
			// The grant is set before changeFilterScreen so that this one filter change is
			// accepted in insert mode.
			bOkForChangeFilter = true;
			getFormParent().changeFilterScreen(getSource(), originalFilter);
		}
		active();
	}

	public void active() throws FatalException
	{
		getSource().setSaveButtonLabel(buttonLabelSave);
		getSource().setSaveButtonUpdateDbColor(true);
		getSource().setSaveButtonVisible(true);

		// The specific button means save then update and appears only in update-after-insert mode;
		// the following-insert button appears only in multiple-insert mode.
		if(bUpdateAfterInsert)
		{
			getSource().setSpecificButtonLabel(buttonLabelSaveThenUpdate);
			getSource().setSpecificButtonUpdateDbColor(true);
			getSource().setSpecificButtonVisible(true);
		}
		else getSource().setSpecificButtonVisible(false);

		if(isMultipleInsert())
		{
			getSource().setFollowingInsertButtonLabel(buttonLabelSaveThenNextInsert);
			getSource().setFollowingInsertButtonUpdateDbColor(true);
			getSource().setFollowingInsertButtonVisible(true);
		}
		else getSource().setFollowingInsertButtonVisible(false);

		getSource().resetToDefaultSchemaValue();
		getSource().onlyEnabling(true);
	}

	public void desactive() throws FatalException
	{
		getSource().setSaveButtonVisible(false);
		getSource().setSpecificButtonVisible(false);
		getSource().setFollowingInsertButtonVisible(false);
		getSource().onlyEnabling(false);
	}

	public void signalResetToDefaultSchemaValue() throws FatalException
	{
		// Clearing both makes the next load reapply defaults and makes isSavedState false until a
		// new insert succeeds.
		isLoaded = false;
		resultInsert = null;
	}

	public void signalDeletedState(boolean res) throws FatalException {};

//   II/II

	public void load() throws FatalException
	{
		getFieldContainer().load();
		// Defaults are applied only on the first load after a reset, so reloading keeps what the
		// user typed.
		if(!isLoaded)
		{
			getFieldContainer().setDefaultSchemaValue(new ExtractedValueSet());
			isLoaded = true;
		}
		bModeSaveForNextHide = true;
	}

	public ExtractedValueSet getExtractedValueSet() throws FatalException
	{
		return getCurrentFilter().getExtractedValueSet();
	}

//   Save action

	public void saveThenComebackAction() throws FatalException
	{
		save(dialogSaveThenComeback);
		// Returns without notifying the form when the user cancelled, declined, or the insert
		// failed.
		if(!isSavedState()) return;

		resultInsert.getMessageReport();
		getSource().saveActionDone(this, CardForm.ACTION_CLOSE);
	}

	public void specificAction() throws FatalException
	{
		IsReadyMessage bres = save(dialogSaveThenUpdate);
		if(!isSavedState()) return;

		resultInsert.getMessageReport();;
		// Once saved, a cancel from the dialog still reports code 3, exit, instead of code 2,
		// update.
		if(bres.isCancel()) getSource().saveActionDone(this, CardForm.ACTION_CLOSE);
		else getSource().saveActionDone(this, CardForm.ACTION_UPDATE);
	}

	public void followingInsertAction() throws FatalException
	{
		IsReadyMessage bres = save(dialogSaveThenFollowingInsert);
		if(!isSavedState()) return;

		resultInsert.getMessageReport();
		// Same as specificAction, except that success reports code 1, the next insert.
		if(bres.isCancel()) getSource().saveActionDone(this, CardForm.ACTION_CLOSE);
		else getSource().saveActionDone(this, CardForm.ACTION_INSERT);
	}

//   MtScreenParent

	public void signalClosing(MtScreen source)
	{
		// Only the update screen this manager is tracking is handled; any other closing screen is
		// ignored.
		if(currentCardFormUpdate != source) return;

		try
		{
			// 2: update after save, 1: insert after save, 3: exit after save
			int origin;
			// The modes are checked in priority order; for example, with both modes on, the origin
			// is 2, update.
			if(isUpdateAfterInsert()) origin = CardForm.ACTION_UPDATE;
			else if(isMultipleInsert()) origin = CardForm.ACTION_INSERT;
			else origin = CardForm.ACTION_CLOSE;

			getSource().saveActionDone(this, origin);
		}
		catch(Exception ex) { getFormToolkit().managementFatalException(this, getSource(), ex); }

		currentCardFormUpdate = null;
	}

//   Traitements internes

	protected Object getDefaultCustomization(String name) throws FatalException
	{
		return getSource().getDefaultCustomization().getParameter(getClass(), name);
	}

	private FieldContainer getFieldContainer() throws FatalException { return theFields; }

	private CardForm getSource() { return source; }

	private FormParent getFormParent() throws FatalException { return getSource().getFormParent(); }

	private FormToolkit getFormToolkit() { return getSource().getFormToolkit(); }

	private Filter getCurrentFilter() throws FatalException { return getSource().getCurrentFilter(); }

	private boolean isDeletedState() throws FatalException { return getSource().isDeletedState(); }

	private boolean isSavedState() throws FatalException
	{
		// The form counts as saved only when it is not deleted and the last insert ran
		// successfully.
		return !isDeletedState() && resultInsert != null && resultInsert.isExecutionOk();
	}

	private IsReadyMessage save(UpdSimpleResponseBox dialog) throws FatalException
	{
		int result = dialog.launchDemande();
		switch(result)
		{
			case UpdSimpleResponseBox.STATE_YES: return new IsReadyMessage(terminateSave(dialog));
			case UpdSimpleResponseBox.STATE_NO: return new IsReadyMessage(true);
			case UpdSimpleResponseBox.STATE_CANCEL: return new IsReadyMessage(false);
			default: throw new FatalException(this, "invalid state: " + result);
		}
	}

	private ReportMessage terminateSave(UpdSimpleResponseBox dialog) throws FatalException
	{
		// Clearing this first makes a validation failure leave the form unsaved instead of keeping
		// an earlier result.
		resultInsert = null;

		Message messageError = getFieldContainer().getErrorMessage();
		// Field errors stop the save before the query runs and are returned in the first slot of
		// the report.
		if(!messageError.isEmpty())
		{
			dialog.launchReportError(messageError.toString());
			return new ReportMessage(messageError, null, null);
		}

		// The values the user entered are merged with the hidden values registered through
		// addHiddenSchemaValue, so both reach the insert; an insert query must have been set.
		SchemaValueSet value = new SchemaValueSet().add(getFieldContainer().getSchemaValueSet()).add(gHiddenSchemaValue);
		insert.setSchemaValue(value);

		resultInsert = insert.loadInsert();
		if(!resultInsert.isExecutionOk())
		{
			dialog.launchReportError(resultInsert.getMessageReport().toString());
			return new ReportMessage(resultInsert.getMessageReport(), null, null);
		}

		dialog.launchReport(resultInsert.getMessageReport().toString());
		// On success the report goes in the third slot, while errors in both failure branches go
		// in the first.
		return new ReportMessage(null, null, resultInsert.getMessageReport());
	}

	private boolean isLoaded = false;
	private SchemaValueSet gHiddenSchemaValue;
	private boolean bOkForChangeFilter = false;
	private Filter originalFilter;

	private UpdSimpleResponseBox dialogSaveOnClose;
	private UpdSimpleResponseBox dialogSaveOnHide;
	private UpdSimpleResponseBox dialogSaveThenComeback;
	private UpdSimpleResponseBox dialogSaveThenFollowingInsert;
	private UpdSimpleResponseBox dialogSaveThenUpdate;

	/**
	 * This starts true, so the first hide of an unsaved form prompts unless it is disarmed.
	 */
	private boolean bModeSaveForNextHide = true;

	private boolean bUpdateAfterInsert;
	private boolean bMultipleInsert;

	private FieldContainer theFields;
	private String buttonLabelSave;
	private String buttonLabelSaveThenUpdate;
	private String buttonLabelSaveThenNextInsert;
	private CardForm source;

	private MtInsertQueryBuilder insert;
	private MtInsertResult resultInsert;

	private MtScreen cardUpdate;
	private MtScreen currentCardFormUpdate;
}
