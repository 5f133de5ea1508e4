/*
 * Drives the update and delete side of a card form that shows one selected row. After the queries
 * are set, endOfCustomization binds the select query to the form's field container. Next, active
 * or activeAfterInsert sets up the buttons and the filter, and load fetches the row, taking a lock
 * when an update query exists. The save, delete and next-insert actions then prompt through
 * response boxes before running the update or delete query. Shared state (the cached row, the last
 * update result, the deleted flag and the active flag) decides whether close, hide or a filter
 * change must first offer to save.
 */
package lannovo.implclient.screen.form;

import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.MtDeleteQueryBuilder;
import lannovo.client.query.MtDeleteResult;
import lannovo.client.query.MtSelectResultCard;
import lannovo.client.query.MtUpdateQueryBuilder;
import lannovo.client.query.MtUpdateResult;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.util.Message;
import lannovo.client.util.MtCustomizable;
import lannovo.client.util.ReportMessage;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.dialogbox.GeneralSimpleResponseBox;
import lannovo.implclient.screen.dialogbox.UpdSimpleResponseBox;
import lannovo.implclient.screen.form.field.FieldContainer;
import lannovo.implclient.screen.util.HiddenSchemaValue;
import lannovo.implclient.screen.util.IsReadyMessage;
import lannovo.util.FatalException;

public class CardFormUpdateManager implements CardFormManager, MtCustomizable
{
    public CardFormUpdateManager(CardForm source) throws FatalException
    {
        // source must be assigned first, because every getDefaultCustomization call below reads
        // its parameters through getSource().
        this.source=source;

        // Each dialog and label comes from the default customization, under a key equal to one of
        // the constants at the end of the class. The casts throw ClassCastException if a parameter
        // has another type.
        setUpdDialogSaveThenComeback((UpdSimpleResponseBox)getDefaultCustomization("UPDDIALOG_SAVE_THEN_COMEBACK"));
        setUpdDialogSaveThenFollowingInsert((UpdSimpleResponseBox)getDefaultCustomization("UPDDIALOG_SAVE_THEN_INSERT"));
        setUpdDialogSaveOnClose((UpdSimpleResponseBox)getDefaultCustomization
                                ("dialsavesiclose"));
        setUpdDialogSaveOnHide((UpdSimpleResponseBox)getDefaultCustomization
                               ("dialsavesihide"));
        setDialogSaveOnChangeFilter((UpdSimpleResponseBox)getDefaultCustomization
                                    ("dialsavesichgfilter"));
        setDialogSuppr((UpdSimpleResponseBox)getDefaultCustomization
                       ("dialsuppr"));
        setDialogSupprAfterInsert((UpdSimpleResponseBox)getDefaultCustomization
                                  ("dialsupprafterinsert"));

        setDialogNoSaveThenComeback((GeneralSimpleResponseBox)getDefaultCustomization("NOSAVE_THEN_COMEBACK"));
        setDialogFollowingInsert((GeneralSimpleResponseBox)getDefaultCustomization
                                         ("NOSAVE_THEN_NEXT_INSERT"));

        setButtonLabelSave((String)getDefaultCustomization("BUTTON_LABEL_SAVE"));
        setButtonLabelDelete((String)getDefaultCustomization("BUTTON_LABEL_DELETE"));
        setButtonLabelEndOfInsert((String)
                                  getDefaultCustomization("BUTTON_LABEL_END_OF_INSERT"));
        setButtonLabelNextInsert((String)
                                 getDefaultCustomization("BUTTON_LABEL_NEXT_INSERT"));

        // Starts empty; addHiddenSchemaValue grows it, and terminateSave appends it to every
        // update it sends.
        gHiddenSchemaValue = new SchemaValueSet();
    }

    public void setButtonLabelSave(String buttonLabelSave) throws FatalException
    {
        this.buttonLabelSave=buttonLabelSave;
    }

    public void setButtonLabelDelete(String buttonLabelDelete) throws
            FatalException
    {
        this.buttonLabelDelete=buttonLabelDelete;
    }

    public void setButtonLabelEndOfInsert(String buttonLabelEndOfInsert) throws
            FatalException
    {
        this.buttonLabelEndOfInsert=buttonLabelEndOfInsert;
    }

    public void setButtonLabelNextInsert(String buttonLabelNextInsert) throws
            FatalException
    {
        this.buttonLabelNextInsert=buttonLabelNextInsert;
    }

    public void setUpdDialogSaveThenComeback(UpdSimpleResponseBox dialogSaveThenComeback) throws FatalException
    {
        this.dialogSaveThenComeback=dialogSaveThenComeback;
    }

    public void setUpdDialogSaveThenFollowingInsert(UpdSimpleResponseBox dialogSaveThenInsert) throws FatalException
    {
        this.dialogSaveThenInsert=dialogSaveThenInsert;
    }

    public void setUpdDialogSaveOnClose(UpdSimpleResponseBox dialogSaveOnClose) throws FatalException
    {
        // The argument must be non-null. When it has a request, its default response is set to 2,
        // which is the code that save() treats as going on without saving.
        if(dialogSaveOnClose.isDemandeExisting())
        {
            dialogSaveOnClose.getDemande().setDefaultEtat(UpdSimpleResponseBox.STATE_NO);
        }
        this.dialogSaveOnClose=dialogSaveOnClose;
    }

    public void setUpdDialogSaveOnHide(UpdSimpleResponseBox dialogSaveOnHide) throws FatalException
    {
        this.dialogSaveOnHide=dialogSaveOnHide;
    }

    public void setDialogSaveOnChangeFilter(UpdSimpleResponseBox dialogSaveOnChangeFilter) throws FatalException
    {
        this.dialogSaveOnChangeFilter=dialogSaveOnChangeFilter;
    }

    public void setDialogSuppr(UpdSimpleResponseBox dialogSuppr) throws FatalException
    {
        this.dialogSuppr=dialogSuppr;
    }

    public void setDialogSupprAfterInsert(UpdSimpleResponseBox dialogSupprAfterInsert) throws FatalException
    {
        // Response 2 of this box is marked with setColorToSavedStatement; in specificAction,
        // response 2 after an insert is the choice that deletes and reports deleteActionDone with
        // 1.
        if(dialogSupprAfterInsert.isDemandeExisting())
        {
            dialogSupprAfterInsert.getDemande().setColorToSavedStatement(UpdSimpleResponseBox.STATE_NO);
        }
        this.dialogSupprAfterInsert=dialogSupprAfterInsert;
    }

    public void setDialogNoSaveThenComeback(GeneralSimpleResponseBox dialogNoSaveThenComeback) throws FatalException
    {
        this.dialogNoSaveThenComeback=dialogNoSaveThenComeback;
    }

    public void setDialogFollowingInsert(GeneralSimpleResponseBox dialogNoSaveThenNextInsert) throws FatalException
    {
        this.dialogNoSaveThenNextInsert=dialogNoSaveThenNextInsert;
    }

    public void setSelect(MtCardSelectQueryBuilder select)
    {
        this.select=select;
    }

    public void setUpdate(MtUpdateQueryBuilder update)
    {
        this.update=update;
    }

    public void setDelete(MtDeleteQueryBuilder delete)
    {
        this.delete=delete;
    }

    public MtCardSelectQueryBuilder getSelect()
    {
        return this.select;
    }

    public void addHiddenSchemaValue(HiddenSchemaValue sd) throws FatalException
    {
        // add returns the set to keep, so its result is stored back into gHiddenSchemaValue.
        gHiddenSchemaValue=gHiddenSchemaValue.add(sd);
    }

    /**
     * Must run after the queries are set and before active or load, since theFields stays null
     * until here. The field container declares its columns on select before select finishes its
     * own customization; update and delete are optional and are finished only when present.
     */
    public void endOfCustomization() throws FatalException
    {
        if(select == null)
        {
            throw new FatalException(this,"The 'select' query is missing");
        }
        theFields=getSource().getCardFormFieldContainer();
        getFieldContainer().declareColumnSelect(select);
        select.endOfCustomization();
        if(update!=null)
        {
            update.endOfCustomization();
        }
        if(delete!=null)
        {
            delete.endOfCustomization();
        }
    }

    /**
     * The form counts as a unique main form as soon as it can write, through either an update or a
     * delete query.
     */
    public boolean isUniqueMainForm() throws FatalException
    {
        return update!=null || delete !=null;
    }

    public IsReadyMessage prepareClose() throws FatalException
    {
        return saveOnPrepare(dialogSaveOnClose);
    }

    /**
     * Skips the save prompt exactly once after setModeSaveForNextHide(false): that call re-arms
     * the flag and answers ready. Later calls go through saveOnPrepare, and so does every call
     * after load, which sets the flag back to true.
     */
    public IsReadyMessage prepareHide() throws FatalException
    {
        if(!bModeSaveForNextHide)
        {
            bModeSaveForNextHide=true;
            return new IsReadyMessage(true);
        }
        else
        {
            return saveOnPrepare(dialogSaveOnHide);
        }
    }

    public IsReadyMessage prepareChangeFilter() throws FatalException
    {
        return saveOnPrepare(dialogSaveOnChangeFilter);
    }

    public void setModeSaveForNextHide(boolean bModeSaveForNextHide) throws FatalException
    {
        this.bModeSaveForNextHide=bModeSaveForNextHide;
    }

    /**
     * load takes locks only when an update query exists, so unlocking is guarded the same way
     * here, in desactive and in internalSetFilter.
     */
    public void hide() throws FatalException
    {
        if(update!=null)
        {
            select.unlock();
        }
    }

    public boolean isExistsDeleteQuery() throws FatalException
    {
        return delete!=null;
    }

    public boolean isExistsUpdateQuery() throws FatalException
    {
        return update!=null;
    }

    /**
     * Marks the card as reached right after an insert, which switches the save button to the
     * end-of-insert label and shows the next-insert button. The parent is told of the new filter
     * before internalActive reads the source's current filter.
     */
    public void activeAfterInsert(Filter filter) throws FatalException
    {
        bAfterInsert=true;
        getSource().setModeInsensibleToFilter(false);
        getFormParent().changeFilterScreen(getSource(),filter);
        internalActive();
    }

    public void active() throws FatalException
    {
        bAfterInsert=false;
        getSource().setModeInsensibleToFilter(false);
        internalActive();
    }

    /**
     * Buttons follow the queries: save is shown only with an update query, the specific button
     * serves as delete only with a delete query, and next insert appears only after an insert. A
     * read-only source hides all three.
     */
    private void internalActive() throws FatalException
    {
        if(getSource().isReadOnly())
        {
            getSource().setSaveButtonVisible(false);
            getSource().setSpecificButtonVisible(false);
            getSource().setFollowingInsertButtonVisible(false);
        }
        else
        {
            if(update!=null)
            {
                if(bAfterInsert)
                {
                    getSource().setSaveButtonLabel(buttonLabelEndOfInsert);
                }
                else
                {
                    getSource().setSaveButtonLabel(buttonLabelSave);
                }
                getSource().setSaveButtonUpdateDbColor(true);
                getSource().setSaveButtonVisible(true);
            }
            else
            {
                getSource().setSaveButtonVisible(false);
            }

            if(delete!=null)
            {
                getSource().setSpecificButtonLabel(buttonLabelDelete);
                getSource().setSpecificButtonUpdateDbColor(false);

                getSource().setSpecificButtonVisible(true);
            }
            else
            {
                getSource().setSpecificButtonVisible(false);
            }

            if(bAfterInsert)
            {
                getSource().setFollowingInsertButtonLabel(buttonLabelNextInsert);
                getSource().setFollowingInsertButtonUpdateDbColor(true);

                getSource().setFollowingInsertButtonVisible(true);
            }
            else
            {
                getSource().setFollowingInsertButtonVisible(false);
            }
        }
        // Activation forgets any earlier delete or save result, so isSavedState starts false and
        // saveOnPrepare may prompt again. internalSetFilter then drops the cached row and releases
        // any lock, so the next load re-reads.
        isSuppr=false;
        resultUpdate=null;
        bActif=true;
        internalSetFilter(getSource().getCurrentFilter());
    }

    public void desactive() throws FatalException
    {
        if(update!=null)
        {
            select.unlock();
        }
        getSource().setSaveButtonVisible(false);
        getSource().setSpecificButtonVisible(false);
        getSource().setFollowingInsertButtonVisible(false);
        bActif=false;
    }


    /**
     * Delegates only when an update query exists, matching where locks are taken.
     */
    public void flushLocks() throws FatalException
    {
        if(update!=null)
        {
            select.flushLocks();
        }
    }

    public void signalResetToDefaultSchemaValue() throws FatalException
    {
        // Clearing the last update result makes isSavedState false again, so close, hide or a
        // filter change will offer to save new edits.
        resultUpdate=null;
    }

    public void signalDeletedState(boolean isSuppr) throws FatalException
    {
        this.isSuppr=isSuppr;
    }

    /**
     * Reuses the cached row while it is up to date and reloads it otherwise. Example: on a first
     * load gcardVal is null, so select.load runs. If that row is marked deleted, the parent is
     * told and the lock is released; if not, its values become the field defaults. With an update
     * query, posponedLock precedes the read and the form is enabled with the value lock() returns.
     */
    public void load() throws FatalException
    {
        resultUpdate=null;
        isSuppr=false;
        if(gcardVal==null || !gcardVal.isUpToDate())
        {
            if(update!=null)
            {
                select.posponedLock();
            }
            gcardVal=select.load();
            if(gcardVal.getUniqueRow().isDeleted())
            {
                getFormParent().signalScreenDeleted(getSource());
                if(update!=null)
                {
                    select.unlock();
                }
            }
            else
            {
                getFieldContainer().setDefaultSchemaValue(gcardVal.getUniqueRow());
                if(update!=null)
                {
                    getSource().setCEnabled(select.lock());
                }
            }
        }
        else
        {
            if(update!=null)
            {
                select.posponedLock();
            }
            // The cached row is still current, so the fields reload themselves instead of querying
            // again.
            getFieldContainer().load();
            if(update!=null)
            {
                getSource().setCEnabled(select.lock());
            }
        }
        // Re-arms the save prompt for the next hide.
        bModeSaveForNextHide=true;
    }

    /**
     * Prefers the loaded row when it is fresh, otherwise falls back to the values carried by the
     * current filter, for example before the first load or after internalSetFilter cleared
     * gcardVal.
     */
    public ExtractedValueSet getExtractedValueSet() throws FatalException
    {
        if(gcardVal!=null && gcardVal.isUpToDate())
        {
            return gcardVal.getUniqueRow();
        }
        else
        {
            return getCurrentFilter().getExtractedValueSet();
        }
    }

    public void internalSetFilter(Filter filter) throws FatalException
    {
        // Dropping gcardVal forces the next load to query again under the new filter; the old lock
        // is released before the filter changes.
        gcardVal=null;
        if(update!=null)
        {
            select.unlock();
        }
        select.setFilter(filter);
    }


    /**
     * After an insert with no edits, the no-save box decides: response 3 cancels and any other
     * response reports saveActionDone with 3. Otherwise save prompts. Outside the after-insert
     * case this also runs when nothing changed, and terminateSave then reports the no-change
     * label.
     */
    public void saveThenComebackAction() throws FatalException
    {
        if(bAfterInsert && getFieldContainer().isUpdated().isEmpty())
        {
            if(dialogNoSaveThenComeback.launch()==MtSimpleResponseBox.STATE_CANCEL)
            {
                return;
            }
            getSource().saveActionDone(this,CardForm.ACTION_CLOSE);
            return;
        }
        else if(save(dialogSaveThenComeback,getFieldContainer().isUpdated()).isOk())
        {
            getSource().saveActionDone(this,CardForm.ACTION_CLOSE);
        }
    }

    /**
     * Response 1 deletes and reports deleteActionDone with 3. Response 2 deletes only after an
     * insert and reports 1; otherwise it does nothing. Response 3 returns without deleting, and
     * any other value is treated as a fatal state.
     */
    public void specificAction() throws FatalException
    {
        int res;
        if(bAfterInsert)
        {
            res=dialogSupprAfterInsert.launchDemande();
        }
        else
        {
            res=dialogSuppr.launchDemande();
        }
        switch(res)
        {
            case UpdSimpleResponseBox.STATE_YES:
                if(terminateDelete(dialogSuppr).isOk())
                {
                    getSource().deleteActionDone(this,CardForm.ACTION_CLOSE);
                }
                break;
            case UpdSimpleResponseBox.STATE_NO:
                if(bAfterInsert)
                {
                    if(terminateDelete(dialogSuppr).isOk())
                    {
                        getSource().deleteActionDone(this,CardForm.ACTION_INSERT);
                    }
                }
                break;
            case UpdSimpleResponseBox.STATE_CANCEL:
                new ReportMessage(false);
                return;
            default:
                throw new FatalException(this,"invalid state: "+String.valueOf(res));
        }
    }

    /**
     * Valid only right after an insert. Example: with unsaved edits, the save box must succeed or
     * the call returns. With no edits, response 2 of the no-save box reports saveActionDone with
     * 3, response 3 cancels, and any other response continues. Every path that reaches the end,
     * including an already saved card, reports saveActionDone with 1.
     */
    public void followingInsertAction() throws FatalException
    {
        if(!bAfterInsert)
        {
            throw new FatalException(this,"method disabled because card is not After Insert !");
        }
        if(!isSavedState())
        {
            Message msg=getFieldContainer().isUpdated();
            if(!msg.isEmpty())
            {
                if(!save(dialogSaveThenInsert,msg).isOk())
                {
                    return;
                }
            }
            else
            {
                int state=dialogNoSaveThenNextInsert.launch();
                if(state==MtSimpleResponseBox.STATE_NO)
                {
                    getSource().saveActionDone(this,CardForm.ACTION_CLOSE);
                    return;
                }
                else if(state==MtSimpleResponseBox.STATE_CANCEL)
                {
                    return;
                }
            }
        }
        getSource().saveActionDone(this,CardForm.ACTION_INSERT);
    }

    private FieldContainer getFieldContainer() throws FatalException
    {
        return theFields;
    }

    private CardForm getSource()
    {
        return source;
    }

    private FormParent getFormParent() throws FatalException
    {
        return getSource().getFormParent();
    }

    private FormToolkit getFormToolkit()
    {
        return getSource().getFormToolkit();
    }

    private Filter getCurrentFilter() throws FatalException
    {
        return getSource().getCurrentFilter();
    }

    private boolean isDeletedState() throws FatalException
    {
        return getSource().isDeletedState();
    }

    private boolean isSavedState() throws FatalException
    {
        // True only after a successful update that activation, load or
        // signalResetToDefaultSchemaValue has not reset since, and only while the source is not in
        // deleted state.
        return !isDeletedState() && resultUpdate!=null && resultUpdate.isExecutionOk();
    }

    private IsReadyMessage saveOnPrepare(UpdSimpleResponseBox dialogBox) throws FatalException
    {
        // Prompts only when the form is active, can update, has not already saved, was not deleted
        // here, and its fields report changes; every other case answers ready at once.
        if(bActif && update!=null && !isSavedState() && !isSuppr)
        {
            Message msg=getFieldContainer().isUpdated();
            if(msg.isEmpty())
            {
                return new IsReadyMessage(true);
            }
            else
            {
                return save(dialogBox,msg);
            }
        }
        else
        {
            return new IsReadyMessage(true);
        }
    }

    /**
     * The change message is shown in the box. Response 1 runs the update and wraps its report, 2
     * continues without saving and 3 answers not ready; any other code is fatal.
     */
    private IsReadyMessage save(UpdSimpleResponseBox dialogBox,Message msg) throws FatalException
    {
        int ch=dialogBox.launchDemande(msg.toString());
        switch(ch)
        {
            case UpdSimpleResponseBox.STATE_YES:
                return new IsReadyMessage(terminateSave(dialogBox,msg));
            case UpdSimpleResponseBox.STATE_NO:
                return new IsReadyMessage(true);
            case UpdSimpleResponseBox.STATE_CANCEL:
                return new IsReadyMessage(false);
            default:
                throw new FatalException(this,"invalid state "+String.valueOf(ch));
        }
    }

    /**
     * Validation comes before the query. With no changes the error text is the customized
     * no-change label; otherwise it is the field container's error message. A non-empty text is
     * shown as an error and nothing is written.
     */
    private ReportMessage terminateSave(UpdSimpleResponseBox dialogBox,Message msg ) throws FatalException
    {
        if(update==null)
        {
            throw new FatalException(this,"Cannot save because the 'update' query isn't defined");
        }
        Message message;
        if(msg.isEmpty())
        {
            message=new Message((String)getDefaultCustomization("LABEL_CANNOT_SAVE_BECAUSE_NO_CHANGE"));
        }
        else
        {
            message=getFieldContainer().getErrorMessage();
        }
        if(!message.isEmpty())
        {
            dialogBox.launchReportError(message.toString());
            return new ReportMessage(message,null ,null );
        }
        // The update targets the row the select currently points at, carrying the changed values
        // plus all hidden values.
        update.setFilter(select.getCurrentFilter());
        update.setSchemaValue(getFieldContainer().getSchemaValueSetUpdated().add(gHiddenSchemaValue));
        // Kept even when the update fails; isSavedState also checks isExecutionOk, so a failed
        // update still counts as unsaved.
        resultUpdate=update.loadUpdate();
        if(!resultUpdate.isExecutionOk())
        {
            dialogBox.launchReportError(resultUpdate.getMessageReport());
            return new ReportMessage(resultUpdate.getMessageReport(),null ,null );
        }


        dialogBox.launchReport(resultUpdate.getMessageReport());
        return new ReportMessage(null,null ,resultUpdate.getMessageReport());
    }

    private ReportMessage terminateDelete(UpdSimpleResponseBox dialogBox ) throws FatalException
    {
        if(delete==null)
        {
            throw new FatalException(this,"Cannot delete because the 'delete' query isn't defined");
        }


        // Deletes the row the select points at. Success sets isSuppr, so saveOnPrepare stops
        // offering to save, and the report is shown through dialogSuppr.
        delete.setFilter(select.getCurrentFilter());
        MtDeleteResult result=delete.loadDelete();
        if(!result.isExecutionOk())
        {
            dialogBox.launchReportError(result.getMessageReport());
            return new ReportMessage(result.getMessageReport(),null,null );
        }

        isSuppr=true;
        dialogSuppr.launchReport(result.getMessageReport());
        return new ReportMessage(null,null,result.getMessageReport() );
    }

    private CardForm source;
    private FieldContainer theFields;

    /**
     * Set by a successful delete or by signalDeletedState; cleared by activation and load.
     */
    private boolean isSuppr=false;
    /**
     * True between internalActive and desactive; saveOnPrepare prompts only while it is true.
     */
    private boolean bActif=false;

    /**
     * Chooses the after-insert labels and dialogs, and enables followingInsertAction.
     */
    private boolean bAfterInsert;
    private String buttonLabelSave;
    private String buttonLabelDelete;
    private String buttonLabelEndOfInsert;
    private String buttonLabelNextInsert;

    private MtCardSelectQueryBuilder select;
    private MtUpdateQueryBuilder update;
    private MtDeleteQueryBuilder delete;

    /**
     * Cached card row; null until the first load and after every filter change.
     */
    private MtSelectResultCard gcardVal;

    /**
     * Result of the last update; null means nothing has been saved since activation, load or
     * reset.
     */
    private MtUpdateResult resultUpdate;

    private SchemaValueSet gHiddenSchemaValue;

    private UpdSimpleResponseBox dialogSaveOnClose;
    private UpdSimpleResponseBox dialogSaveOnHide;
    private UpdSimpleResponseBox dialogSaveOnChangeFilter;
    private UpdSimpleResponseBox dialogSuppr;
    private UpdSimpleResponseBox dialogSupprAfterInsert;
    private UpdSimpleResponseBox dialogSaveThenComeback;
    private UpdSimpleResponseBox dialogSaveThenInsert;
    private MtSimpleResponseBox dialogNoSaveThenComeback;
    private MtSimpleResponseBox dialogNoSaveThenNextInsert;

    /**
     * When false, the next prepareHide skips the save prompt once.
     */
    private boolean bModeSaveForNextHide=true;

    /**
     * Keys for getDefaultCustomization; the constructor passes the same text as literals.
     */
    public final static String UPDDIALOG_SAVE_ONCLOSE="dialsavesiclose";
    public final static String UPDDIALOG_SAVE_ONHIDE="dialsavesihide";
    public final static String UPDDIALOG_SAVE_ONCHANGEFILTER="dialsavesichgfilter";
    public final static String UPDDIALOG_SAVE_THEN_COMEBACK="UPDDIALOG_SAVE_THEN_COMEBACK";
    public final static String UPDDIALOG_SAVE_THEN_INSERT="UPDDIALOG_SAVE_THEN_INSERT";
    public final static String UPDDIALOG_SUPPR="dialsuppr";
    public final static String UPDDIALOG_SUPPR_AFTER_INSERT="dialsupprafterinsert";

    public final static String NOSAVE_THEN_COMEBACK="NOSAVE_THEN_COMEBACK";
    public final static String NOSAVE_THEN_NEXT_INSERT="NOSAVE_THEN_NEXT_INSERT";

    public final static String BUTTON_LABEL_SAVE="BUTTON_LABEL_SAVE";
    public final static String BUTTON_LABEL_DELETE="BUTTON_LABEL_DELETE";
    public final static String BUTTON_LABEL_END_OF_INSERT="BUTTON_LABEL_END_OF_INSERT";
    public final static String BUTTON_LABEL_NEXT_INSERT="BUTTON_LABEL_NEXT_INSERT";

    public final static String LABEL_CANNOT_SAVE_BECAUSE_NO_CHANGE="LABEL_CANNOT_SAVE_BECAUSE_NO_CHANGE";
    
    protected Object getDefaultCustomization(String key) throws FatalException
    {
        // getClass() gives the runtime class, so a subclass looks up its parameters under its own
        // class rather than this one.
        return getSource().getDefaultCustomization().getParameter(getClass(),key);
    }
    
}
