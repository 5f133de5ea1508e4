/*
 * Provides an abstract form field for a foreign key that lets the user pick one row of the
 * referenced table from a list loaded by a select query, or shows one fixed row when the screen is
 * opened over-filtered on that key. The field keeps three pieces of shared state: the loaded
 * result list, the default selection (an index plus the row's values, so it can be found again
 * after a reload), and an optional fixed value that makes most methods return early or report that
 * value. Subclasses supply the widget through setListData, setUniqueData, setIndexCurrent and
 * getIndexCurrent, which work on indices into the loaded filter list. The expected order is
 * construction, setSelect, endOfCustomization, internalOpen, then load, refresh or signalRefresh,
 * which the select can call once the field has registered as its refreshable.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Dimension;

import javax.swing.JTextField;

import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.query.MtSelectResultList;
import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.Message;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.MtFilterList;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.util.Loadable;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Almost every public method first checks constantSchemaValue; when it is set, the loaded list is
 * null and the fixed row stands in for the selection.
 */
public abstract class FkField extends ImplField implements Loadable, MtRefreshable
{
    // ================== Customization ====================

    // --------------- MSGPART_xxx

    /**
     * Utilisé lorqu'une valeur est obligatoire mais n'a pas été choisie
     */
    public static final String MSGPART_VALUE_REQUIRED = "MSGPART_VALUE_REQUIRED";

    // --------------- Autres

    /**
     * True si le champ doit être read-only au moment de la mise-à-jour lorsque surFilter est sur la foreignKey.
     * False sinon.
     */
    public static final String READONLY_WHEN_SURFILTER_FOR_UPDATE = "READONLY_WHEN_SURFILTER_FOR_UPDATE";

    // =========================
    // CONSTRUCTOR
    // =========================

    public FkField(MtSchemaForeignKey foreignKey) throws FatalException
    {
        // The field name defaults to the foreign key's name.
        this(foreignKey, foreignKey.getName());
    }

    public FkField(MtSchemaForeignKey foreignKey, String name) throws FatalException
    {
        super(name);
        // The default customization must be a Boolean; it replaces the field initializer's true
        // before the key is stored.
        setReadOnlyWhenSurFilterForUpdate(((Boolean) getDefaultCustomization(READONLY_WHEN_SURFILTER_FOR_UPDATE)).booleanValue());

        this.foreignKey = foreignKey;
        setNullLabel(foreignKey.getNullLabel());
        // Update mode stays enabled only when no column of the key belongs to the primary key.
        setModeEnabledForUpdate(!(foreignKey.containsElementOfPrimaryKey()));
    }

    public FkField(MtSchemaForeignKey foreignKey, MtListSelectQueryBuilder select) throws FatalException
    {
        this(foreignKey, foreignKey.getName());
        // The select may also be given later with setSelect, but endOfCustomization rejects a
        // field that still has none.
        setSelect(select);
    }

    public FkField(MtSchemaForeignKey foreignKey, String name, MtListSelectQueryBuilder select) throws FatalException
    {
        this(foreignKey, name);
        setSelect(select);
    }

    public void setSelect(MtListSelectQueryBuilder select) throws FatalException
    {
        this.select = select;
    }

    // =========================
    // CUSTOMIZATION
    // =========================

    public void setNullLabel(String label) throws FatalException
    {
        this.nullLabel = label;
    }

    public void setReadOnlyWhenSurFilterForUpdate(boolean b) throws FatalException
    {
        this.bReadOnlyWhenSurFilterForUpdate = b;
    }

    public void endOfCustomization() throws FatalException
    {
        // A missing select is a precondition failure; a select whose main table is unset is
        // accepted and completed below.
        if (select == null) throw new FatalException(this, "Select de FkField null !!!!");
        // la table principale du select doit être la table référencée par la clef externe
        if ((select.getMainTable() != null) && (select.getMainTable() != foreignKey.getReferencedSchemaTable().getDefaultTable()))
            throw new FatalException(this, "select.getMainTable() [" + select.getMainTable() + "] != " +
                    "foreignKey.getReferencedSchemaTable().getDefaultTable() [" + foreignKey.getReferencedSchemaTable().getDefaultTable() + "] !!!!");

        // The parent's end of customization runs only after both checks pass.
        super.endOfCustomization();

        // After this line the select's main table is always the referenced table's default table.
        if (select.getMainTable() == null) select.setMainTable(foreignKey.getReferencedSchemaTable().getDefaultTable());

        // Registering before the select ends its own customization lets the select call
        // signalRefresh on this field.
        select.addRefreshable(this);
        select.endOfCustomization();

        // gestion du surFiltre et du "non surFiltre"
        addFilterableNotOuvrable(select);
    }

    // =========================
    // Select
    // =========================

    public void internalDeclareColumnSelect(MtCardSelectQueryBuilder select) throws FatalException
    {
        // Each column of the foreign key is added to the card select, one default column per
        // schema column, in key order.
        ConstList listSC = foreignKey.getListSchemaColumn();
        for (int i = 0; i < listSC.size(); i++)
            select.selectStatementAddColumn(((MtSchemaColumn) listSC.get(i)).getDefaultColumn());
    }

    // =========================
    // GET / SET
    // =========================

    // ----------------- Lie a SC

    public Message getErrorMessage() throws FatalException
    {
        // si valeur fixée : pas de message d'erreur
        if (constantSchemaValue != null) return new Message();
        // incohérent
        if (isDeletedState()) throw new FatalException(this, "Method disabled because isDeletedState() == true");

        // Only an empty field on a NOT NULL key is an error; a fixed value has already returned an
        // empty message above.
        if (isEmpty() && getSchemaForeignKey().isNotNull())
            return new Message((String) getDefaultCustomization(MSGPART_VALUE_REQUIRED));
        else return new Message();
    }

    public boolean isEmpty() throws FatalException
    {
        // Empty means no fixed value and no selected row, -1 being the subclass's no-selection
        // index.
        return (constantSchemaValue == null)
                && (getIndexCurrent() == -1);
    }

    public Message isUpdated() throws FatalException
    {
        if (constantSchemaValue != null) return new Message();
        if (isDeletedState()) return new Message();

        // Any difference from the default index counts as a change; with default 3, current 3
        // gives an empty message, current 5 or -1 gives one holding toString(); a default of -2
        // never matches a real index.
        if (indexIdDefault != getIndexCurrent()) return new Message(toString());

        return new Message();
    }

    protected SchemaValueSet internalGetSchemaValue() throws FatalException
    {
        // The fixed row's primary key is converted into this foreign key's value form.
        if (constantSchemaValue != null)
            return getSchemaForeignKey().convertToForeignKeySchemaValue(constantSchemaValue.getPrimaryKeySchemaValue());

        int i = getIndexCurrent();
        // No selection yields a null-valued foreign key value rather than Java null.
        if (i == -1) return getSchemaForeignKey().createNullSchemaValue();

        Message msg = getErrorMessage();
        if (!msg.isEmpty())
            throw new FatalException(this, "getSchemaValue ne peut etre appele quand la value n'est pas valide : " + msg);

        // Java null is returned only when a row index is set but no list is loaded.
        if (getListContent() == null) return null;

        Filter filter = getListContent().getFilterList().get(i);
        // The selected row's primary key is converted into the foreign key value.
        return getSchemaForeignKey().convertToForeignKeySchemaValue(filter.getPrimaryKeySchemaValue());
    }

    public Filter getSelectedFilter() throws FatalException
    {
        if (constantSchemaValue != null)
            return new Filter(constantSchemaValue.getPrimaryKeySchemaValue());

        int i = getIndexCurrent();
        // No selection yields an empty Filter.
        if (i == -1) return new Filter();

        Message msg = getErrorMessage();
        if (!msg.isEmpty())
            throw new FatalException(this, "getSchemaValue ne peut etre appele quand la value n'est pas valide : " + msg);

        if (getListContent() == null) return null;

        return getListContent().getFilterList().get(i);
    }

    protected SchemaValueSet internalGetNoErrorSchemaValue() throws FatalException
    {
        if (constantSchemaValue != null)
            return getSchemaForeignKey().convertToForeignKeySchemaValue(constantSchemaValue.getPrimaryKeySchemaValue());

        // Unlike internalGetSchemaValue, an invalid state gives null instead of throwing.
        if (!getErrorMessage().isEmpty()) return null;

        return internalGetSchemaValue();
    }

    // set defaultContent et defaultIndex en fonction de l'ExtractedValueSet
    public void setDefaultSchemaValue(ExtractedValueSet selfAbstractSchemaValue) throws FatalException
    {
        // A fixed value leaves both default and current selection untouched.
        if (constantSchemaValue != null) return;

        PrimaryKeySchemaValue pkFkeySC = null;

        // A deleted row has no default, and pkFkeySC stays null so the lookup below is skipped.
        if (selfAbstractSchemaValue.isDeleted())
        {
           indexIdDefault = -1;
        } else
        {
            ForeignKeySchemaValue SCfk = getSchemaForeignKey().extractForeignKeySchemaValue(selfAbstractSchemaValue);
            // pas de clef étrangère => valeur nulle
            if (SCfk == null)
                SCfk = getSchemaForeignKey().createNullSchemaValue();

            // Converting to the referenced table's primary key form lets it be matched against the
            // rows of the loaded list.
            pkFkeySC = getSchemaForeignKey().getReferencedSchemaTable().getSchemaPrimaryKey().convertToPrimaryKeySchemaValue(SCfk);
        }

        // Clearing defaultGfval before load makes load skip relocating the old default and reset
        // indexIdDefault to -1 when the list changes.
        defaultGfval = null;

        load();

        if (pkFkeySC != null && getListContent() != null)
        {
            // The default is the index of the row whose primary key matches, -1 if absent; its
            // values are kept so later reloads can find the same row again.
            indexIdDefault = getListContent().getFilterList().indexOfMatchedPrimaryKeySchemaValue(pkFkeySC);
            if (indexIdDefault != -1)
                defaultGfval = getListContent().getFilterList().get(indexIdDefault).getExtractedValueSet();
        } else indexIdDefault = -1;

        // The current selection always follows the freshly computed default here.
        setIndexCurrent(getDefaultIndex());
    }

    // set currentContent & Index en fonction de la value
    public void setSchemaValue(SchemaValueSet schemaValue, boolean bDefaultToo) throws FatalException
    {
        if (constantSchemaValue != null) return;

        // A null value changes nothing.
        if (schemaValue == null) return;

        int id;
        ForeignKeySchemaValue SCfk = getSchemaForeignKey().extractForeignKeySchemaValue(schemaValue);

        // si une clef etrangere est definie dans la value, on la positionne
        // sinon on ne change rien
        if (SCfk != null)
        {
            PrimaryKeySchemaValue pkFkey = getSchemaForeignKey().getReferencedSchemaTable().getSchemaPrimaryKey().convertToPrimaryKeySchemaValue(SCfk);

            load();

            if (getListContent() == null) id = -1;
            else id = getListContent().getFilterList().indexOfMatchedPrimaryKeySchemaValue(pkFkey);

            // --- la partie qui differe par rapport a setIdSchemaValueCurrent
            if (bDefaultToo)
            {
                // With bDefaultToo the default index moves too, so isUpdated then reports no
                // change.
                indexIdDefault = id;
                if (getListContent() != null && id != -1) defaultGfval =
                        getListContent().getFilterList().get(indexIdDefault).getExtractedValueSet();
            }

            // The current index may become -1 when the key's row is not in the loaded list.
            setIndexCurrent(id);
        }
    }

    public void clearContent() throws FatalException
    {
        // The single-value display is emptied with an empty string.
        setUniqueData("");
    }

    public void setDeletedState(boolean deletedState) throws FatalException
    {
        // The fixed-value text field, when one was built, shows the deleted-state text instead of
        // the row.
        if ((deletedState) && (getConstantSchemaValue() != null) && (constantSchemaValueLabel != null)) {
            constantSchemaValueLabel.setText((String) getDefaultCustomization("VALUE_DELETEDSTATE"));
            constantSchemaValueLabel.setCaretPosition(0);
        }

        super.setDeletedState(deletedState);
    }

    public boolean isSchemaPrimaryKey() throws FatalException
    {
        return foreignKey.containsElementOfPrimaryKey();
    }

    public MtSchemaForeignKey getSchemaForeignKey()
    {
        return foreignKey;
    }

    // si le pkFk n'est pas dans la liste, alors le pkFk de currentContent ne sera pas change
    public void setIdSchemaValueCurrent(ExtractedValueSet extractedValue) throws FatalException
    {
        // This method requires a field without fixed value.
        if (constantSchemaValue != null) throw new FatalException(this, "constantSchemaValue(" + constantSchemaValue + ") != null -> methode disabled");

        int id = -1;
        PrimaryKeySchemaValue pkId;

        pkId = extractedValue.getPrimaryKeySchemaValue();

        if (getListContent() != null)
            id = getListContent().getFilterList().indexOfMatchedPrimaryKeySchemaValue(pkId);

        // On ne force jamais a deselectionner via une clef primaire !!!
        if (id != -1)
            setIndexCurrent(id);
    }

    public MtFilterList getFilterList() throws FatalException
    {
        // Null both for a fixed value and for a list not yet loaded.
        if (constantSchemaValue != null) return null;

        if (getListContent() == null) return null;

        return getListContent().getFilterList();
    }

    public boolean isReadOnlyWhenSurFilterForUpdate()  throws FatalException
    {
        return bReadOnlyWhenSurFilterForUpdate;
    }


    // =========================
    // Evenements
    // =========================

    public void refresh() throws FatalException
    {
        // A fixed value has nothing to reload.
        if (constantSchemaValue != null) return;

        super.refresh();
        // load reuses the current list when the select returns the same result object.
        load();
    }

    public void resetToDefaultSchemaValue() throws FatalException
    {
        if (constantSchemaValue != null) return;

        // The reload may turn the default index into -2 when the default row is no longer in the
        // list, and that index is passed on as is.
        load();
        setIndexCurrent(getDefaultIndex());
    }

    public void close() throws FatalException
    {
        super.close();

        if (constantSchemaValue != null)
        {
            // Fixed-value state is cleared only when it was set, so a later open starts without
            // it.
            constantSchemaValue = null;
            constantSchemaValueLabel = null;
            contentList = null;
        }
    }

    protected final void internalOpen(MtOpenParameters info, HollowContainer hollowContainer) throws FatalException
    {
        // The read-only branch applies only when the option is on and the screen was opened with
        // an over-filter.
        if ((bReadOnlyWhenSurFilterForUpdate) && (info.isFiltered()))
        {
            Filter f = info.getFilteredOverFilter(getSchemaForeignKey());

            // The filter must target this field, carry a primary key and match the foreign key's
            // default cast filter.
            if ((f != null) && (isSensibleToFilter(f))
                && (f.isExistsPrimaryKeySchemaValue())
                && (getSchemaForeignKey().getDefaultCastFilter().isCorrespondingTo(f)))
            {
                // setCEnabled runs while constantSchemaValue is still null, so internalSetCEnabled
                // reaches the subclass; no text field is built and the subclass open hook still
                // runs.
                if (f.isDeleted())
                {
                    // ---------------- cas de la cle etrangere
                    setCEnabled(false);

                    constantSchemaValue = f.getExtractedValueSet();
                    contentList = null;

                    internalSchemaForeignKeyOpen(hollowContainer);

                    return;
                } else
                {
                    // The fixed row is shown in a read-only text field and the subclass open hook
                    // is not called.
                    openWithConstantSchemaValue(f.getExtractedValueSet(), hollowContainer);
                    return;
                }
            }
        }

        // A non-filtered over-filter either fixes the value or only narrows the select's rows.
        if (info.isNonFiltered())
        {
            Filter f = info.getNonFilteredOverFilter(getSchemaForeignKey());

            if (f != null)
            {
                // A filter matching the select's primary key fixes the field to that row, as in
                // the deleted case above.
                if (select.getPrimaryKeyTuple().getCastFilter().isCorrespondingTo(f))
                {
                    // ---------------- cas de la cle etrangere
                    setCEnabled(false);

                    constantSchemaValue = f.getExtractedValueSet();
                    contentList = null;

                    internalSchemaForeignKeyOpen(hollowContainer);

                    return;
                } else if (select.isSensibleToFilter(f))
                {
                    // Other filters that affect the select restrict the rows offered in the list.
                    select.setFilter(f);
                }
            }
        }

        // Every path that does not fix the value ends in the subclass open hook.
        internalSchemaForeignKeyOpen(hollowContainer);
    }

    /**
     * Hook for subclasses to build their widget; it does nothing by default.
     */
    protected void internalSchemaForeignKeyOpen(HollowContainer hollowContainer) throws FatalException {}

    protected final boolean internalSetCEnabled(boolean b) throws FatalException
    {
        // With a fixed value, enabling is refused and the subclass is never asked.
        if (getConstantSchemaValue() != null) return false;

        return internalFkFieldSetCEnabled(b);
    }
    
    protected abstract boolean internalFkFieldSetCEnabled(boolean value) throws FatalException;
    
    // ============================================
    // methodes prives
    // ============================================

    private void openWithConstantSchemaValue(final ExtractedValueSet constantSchemaValue, HollowContainer hollowContainer) throws FatalException
    {
        // ---------------- cas de la cle etrangere
        this.constantSchemaValue = constantSchemaValue;
        contentList = null;

        // The fixed value is set before this call, so internalSetCEnabled returns false without
        // reaching the subclass.
        setCEnabled(false);

        // The fixed row is displayed with its values joined by ", ".
        constantSchemaValueLabel = new JTextField(constantSchemaValue.toDisplayableDefaultString(", "))
        {
            // le texte n'est jamais laissé sélectionné après un setText
            public void setText(String t)
            {
                super.setText(t);
                // select(0,0) clears any selection the new text would otherwise leave.
                select(0,0);
            }
        };

        constantSchemaValueLabel.setCaretPosition(0);
        constantSchemaValueLabel.setEditable(false);
        // The width follows getMaxSize while the height is fixed at 20.
        constantSchemaValueLabel.setPreferredSize(
            new Dimension(getMaxSize().width, 20)
        );
        constantSchemaValueLabel.setBackground(getDisabledFieldBackgroundColor());
        constantSchemaValueLabel.setForeground(getDisabledFieldForegroundColor());
        constantSchemaValueLabel.setFont(getFieldFont());
        hollowContainer.add(constantSchemaValueLabel, false);
    }

    // ================== Interface avec la sous-classe ====================

    protected void setNonUpToDate()
    {
        // With the list null, the next load cannot treat the select's result as unchanged and
        // rebuilds the list.
        contentList = null; // force à faire le reload
    }

    protected int getDefaultIndex()
    {
        return indexIdDefault;
    }

    final ExtractedValueSet getConstantSchemaValue()
    {
        return constantSchemaValue;
    }

    final MtSelectResultList getListContent()
    {
        return contentList;
    }

    abstract void setIndexCurrent(int value) throws FatalException;

    protected abstract int getIndexCurrent() throws FatalException;

    public abstract String getStrSchemaValuePourMessage() throws FatalException;

    /**
     * Returns the selected row's values, or null when no list is loaded, the state is invalid or
     * nothing is selected.
     */
    protected ExtractedValueSet getTupleCurrent() throws FatalException
    {
        if (constantSchemaValue != null) throw new FatalException(this, "constantSchemaValue must be null, sub-class shouldn't be called!");

        if (getListContent() == null) return null;

        Message msg = getErrorMessage();
        if (!msg.isEmpty()) return null;

        int i = getIndexCurrent();

        if (i == -1) return null;
        else return getListContent().getFilterList().get(i).getExtractedValueSet();
    }

    protected String getNullLabel() throws FatalException
    {
        return nullLabel;
    }

    // =========================
    // REFRESH
    // =========================

    protected void internalSetFilter(Filter filter) throws FatalException
    {
        // Only filters this field is sensitive to discard the list.
        if (isSensibleToFilter(filter))
        {
            contentList = null; // force à faire le reload
        }
    }

    public final void load() throws FatalException
    {
        // internalLoadBegin runs first on every load; internalLoadEnd receives false only when the
        // result is unchanged.
        internalLoadBegin();

        if (getConstantSchemaValue() != null)
        {
            // A fixed value is shown as one text item instead of a list.
            setUniqueData(getConstantSchemaValue().toDisplayableDefaultString(", "));

            internalLoadEnd(true);
            return;
        }

        MtSelectResultList newMtSelectResult = select.load();
        // The same result object means nothing changed, so the current and default selections are
        // kept.
        if ((newMtSelectResult != null) && (newMtSelectResult == getListContent()))
        {
            // résultat inchangé
            internalLoadEnd(false);
            return;
        }

        // The previous row is read before contentList is replaced, since getTupleCurrent reads the
        // old list.
        ExtractedValueSet old = getTupleCurrent();

        // A failed query empties the list and drops the default.
        if ((newMtSelectResult != null) && (!newMtSelectResult.isExecutionOk()))
        {
            setListData(new String[0]);
            contentList = null;
            indexIdDefault = -1;
            internalLoadEnd(true);
            return;
        }

        contentList = newMtSelectResult;

        // recherche de l'index par défaut dans la nouvelle liste
        if (indexIdDefault != -1 && getListContent() != null && defaultGfval != null)
        {
            indexIdDefault = getListContent().getFilterList().indexOfMatchedPrimaryKeySchemaValue(
            defaultGfval.getPrimaryKeySchemaValue());
            if (indexIdDefault == -1) indexIdDefault = -2;
        } else indexIdDefault = -1;

        if (getListContent() == null)
        {
            setListData(new String[0]);
            internalLoadEnd(true);
            return;
        }
        else
        {
            // The displayed strings are in the same order as the filter list, so widget indices
            // and filter indices agree.
            setListData(getListContent().getStringTupleArray());

            // resélectionne le tuple courant précédent
            if (old != null)
                setIndexCurrent(getListContent().getFilterList().indexOfMatchedPrimaryKeySchemaValue(old.getPrimaryKeySchemaValue()));
            else setIndexCurrent(-1);
        }

        internalLoadEnd(true);
    }

    protected abstract void setListData(String[] items) throws FatalException;

    protected abstract void setUniqueData(String item) throws FatalException;

    protected void internalLoadBegin() throws FatalException {}

    protected void internalLoadEnd(boolean bLoadOk) throws FatalException {}

    protected SchemaValueSet internalGetSchemaValueResearch() throws FatalException
    {
        // Only a field with neither fixed value nor selected row contributes a null-valued key to
        // the search.
        if ((constantSchemaValue != null) || (getIndexCurrent() != -1))
            return null; // ==> filtre ignoré dans la requete de recherche
        else return foreignKey.createNullSchemaValue();
    }

    // ============================================
    // MANAGING REFRESH
    // ============================================

    public void signalRefresh(MtSourceRefresh source) throws FatalException
    {
        // Dropping the list forces load to rebuild even if the select hands back the same result
        // object.
        contentList = null;
        load();
    }

    public MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException
    {
        // The cast is taken from the foreign key's default cast filter.
        return foreignKey.getDefaultCastFilter();
    }

    // =========================
    // ATTRIBUTES
    // =========================

    private MtSchemaForeignKey foreignKey;

    /**
     * This initial true is always overwritten by the constructor's customization default.
     */
    private boolean bReadOnlyWhenSurFilterForUpdate = true;

    /** Contient le select du dialog associe */
    private MtListSelectQueryBuilder select;

    /**
     * Contient le label du element null
     */
    private String nullLabel;

    /**
     * Contient la liste des elements du foreignKey
     */
    private MtSelectResultList contentList;

    /**
     * A -2 default keeps defaultGfval, so load keeps trying to find that row in later lists.
     */
    private int indexIdDefault = -1; // -1 : s'il n'y a pas de valeur par défaut.
                                    // -2 : valeur qui n'est pas dans la liste
    private ExtractedValueSet defaultGfval; // L'ExtractedValueSet de defaultIndex.

    /**
     * When non-null, the field is fixed to this row: the list stays null and the setters return
     * early.
     */
    private ExtractedValueSet constantSchemaValue;
    /**
     * Built only when the fixed value is shown through openWithConstantSchemaValue.
     */
    private JTextField constantSchemaValueLabel;

}
