/*
 * Shows a foreign-key field as a single non-editable text box holding the display text of the one
 * referenced row. The key to show is kept in valId and set from value sets by
 * setIdSchemaValueCurrent, setDefaultSchemaValue or setSchemaValue. defaultValId keeps the
 * baseline that resetToDefaultSchemaValue restores and isUpdated compares against. setSelect adds
 * a criterion that limits the list query to valId, so a load yields at most one row, and
 * setListData writes it into the box. isUpToDate is cleared whenever valId changes and set again
 * when a load ends; when the field has a constant schema value, the id tracking is skipped or
 * disabled.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;

import lannovo.client.query.MtListSelectQueryBuilder;
import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.util.Message;
import lannovo.client.value.Criteria;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class ReadOnlyTextFkField extends FkField
{
    public ReadOnlyTextFkField(MtSchemaForeignKey ref) throws FatalException
    {
        super(ref);
    }

    public ReadOnlyTextFkField(MtSchemaForeignKey ref, String label) throws FatalException
    {
        super(ref, label);
    }

    public ReadOnlyTextFkField(MtSchemaForeignKey ref, MtListSelectQueryBuilder listSelect) throws FatalException
    {
        super(ref, listSelect);
    }

    public ReadOnlyTextFkField(MtSchemaForeignKey ref, String label, MtListSelectQueryBuilder listSelect) throws FatalException
    {
        super(ref, label, listSelect);
    }

    public void setSelect(MtListSelectQueryBuilder listSelect) throws FatalException
    {
        // The provider reads valId each time it is asked, so later changes of valId change the
        // query without registering the criterion again.
        listSelect.whereStatementAddCriteria(new MtCriteriaProvider() {
            public boolean isStuck() throws FatalException
            {
                // Reports stuck while there is no usable key, whether it is missing or undefined.
                return valId == null || valId.isUndefined();
            }

            public Criteria getCriteria() throws FatalException
            {
                // An empty criterion is returned for a missing key, a case isStuck already
                // reports.
                if (valId == null) {
                    return Criteria.createEmptyCriteria();
                }
                return Criteria.createSchemaValueCriteria(valId, false, true);
            }
        });
        // The criterion is added before the parent receives the builder, so it is in place
        // whenever the parent uses the query.
        super.setSelect(listSelect);
    }

    public void setBackgroundColor(Color newValue)
    {
        // Colours go to the text box, the only visible component of this field.
        saisie.setBackground(newValue);
    }

    public void setForegroundColor(Color newValue)
    {
        saisie.setForeground(newValue);
    }

    /**
     * The parent's customization runs first; then the field is disabled and the box made read-only
     * before the box is added to the frame container as a focusable component.
     */
    public void endOfCustomization() throws FatalException
    {
        super.endOfCustomization();
        super.setCEnabled(false);
        saisie.setEditable(false);
        getFrameHollowContainer().add(saisie, true);
    }

    public void requestFocus()
    {
        // Focus is taken only when a constant schema value is set; otherwise the request is
        // ignored.
        if (getConstantSchemaValue() == null) {
            // no focus without a constant value
        } else {
            saisie.requestFocus();
        }
    }

    public boolean isCEnabled()
    {
        // Always false, whatever setCEnabled was given, because internalFkFieldSetCEnabled never
        // enables.
        return false;
    }

    /**
     * Never enables the field: it stays read-only.
     *
     * @param b type boolean
     */
    protected boolean internalFkFieldSetCEnabled(boolean b) throws FatalException
    {
        return false;
    }

    public String getStrSchemaValuePourMessage() throws FatalException
    {
        // A constant value is shown as its parts joined with ", "; otherwise the message uses the
        // text currently in the box.
        if (getConstantSchemaValue() != null) {
            return getConstantSchemaValue().toDisplayableDefaultString(", ");
        } else {
            return saisie.getText();
        }
    }

    public void setIdSchemaValueCurrent(ExtractedValueSet valueSet) throws FatalException
    {
        // Only fields without a constant value follow a current id; with a constant the call is
        // fatal.
        if (getConstantSchemaValue() != null) {
            // méthode désactivée !
            throw new FatalException(this, "constantSchemaValue(" + getConstantSchemaValue() + ") != null -> methode disabled");
        }
        // A value set without a primary key clears the id, and the box then loads empty.
        if (valueSet.isExistsPrimaryKeySchemaValue()) {
            valId = valueSet.getPrimaryKeySchemaValue();
        } else {
            valId = null;
        }
        // The id changed, so the field is marked stale and reloaded at once.
        isUpToDate = false;
        load();
    }

    public void setDefaultSchemaValue(ExtractedValueSet valueSet) throws FatalException
    {
        if (getConstantSchemaValue() == null) {
            // changer l'id avec la valueSet
            ForeignKeySchemaValue valFk;
            // A deleted value set gives the foreign key's null value, which converts to the id
            // kept as valId.
            if (valueSet.isDeleted()) {
                valFk = getSchemaForeignKey().createNullSchemaValue();
            } else {
                valFk = getSchemaForeignKey().extractForeignKeySchemaValue(valueSet);
            }
            valId = getSchemaForeignKey().convertToPrimaryKeySchemaValue(valFk);

            // The same id becomes the baseline for reset and for isUpdated.
            defaultValId = valId;

            // Only marked stale here; the load itself is left to the parent call below.
            isUpToDate = false;
        }
        // charger hors transaction
        super.setDefaultSchemaValue(valueSet);
    }

    public void setSchemaValue(SchemaValueSet valueSet, boolean defaut) throws FatalException
    {
        if (getConstantSchemaValue() == null) {
            // changer l'id avec la valueSet
            if (valueSet != null) {
                ForeignKeySchemaValue valFk = getSchemaForeignKey().extractForeignKeySchemaValue(valueSet);
                if (valFk != null) {
                    valId = getSchemaForeignKey().convertToPrimaryKeySchemaValue(valFk);
                    isUpToDate = false;
                }
            }
            // When defaut is true the current id becomes the baseline, even when the set did not
            // change it.
            if (defaut) {
                defaultValId = valId;
            }
        }

        // charger hors transaction
        super.setSchemaValue(valueSet, defaut);
    }

    public void resetToDefaultSchemaValue() throws FatalException
    {
        // A constant key is never tracked, so there is nothing to restore.
        if (getConstantSchemaValue() != null) {
            // fk constant -> pas de traces
            return;
        }
        // Restores the baseline id and reloads so the box matches it.
        valId = defaultValId;
        isUpToDate = false;
        load();
    }

    /**
     * A constant value is never empty. Otherwise the field is empty with no id, no list content,
     * or a row count other than one; a load that found 0 rows counts as empty.
     */
    public boolean isEmpty() throws FatalException
    {
        // dernier cas ne rentre jamais lorsque l'on a un listFilter + liste on readMode
        return getConstantSchemaValue() == null
                && (
                valId == null
                        || getListContent() == null
                        || getListContent().getRowCount() != 1
        );
    }

    public Message isUpdated() throws FatalException
    {
        // With a constant value the parent decides. Otherwise a change is reported when the id
        // differs from a set baseline, or when there is no baseline and the id is defined; a null
        // baseline with an undefined id reports nothing.
        if (getConstantSchemaValue() != null) {
            return super.isUpdated();
        }
        if ((defaultValId != null && !defaultValId.equals(valId))
                || (
                defaultValId == null
                        && valId != null
                        && !valId.isUndefined()
        )) {
            // A change is reported as a message carrying this field's text form; an empty message
            // means unchanged.
            return new Message(toString());
        }
        return new Message();
    }

    // -------------------------------------------    REDEFINITION DES METHODES DU MODE "TEXT"

    protected void setListData(String[] lst) throws FatalException
    {
        // Two or more rows cannot be shown in one box and are fatal; zero rows clear the box.
        if (lst.length > 1) {
            throw new FatalException(this, "Cannot have more than one row (" + lst.length + ") " + ConstList.createConfidence(lst).toString(", "));
        } else if (lst.length == 1) {
            saisie.setText(lst[0]);
        } else {
            saisie.setText("");
        }
        // The research unit is updated after the box text is set.
        majResearchUnit();
    }

    protected void setUniqueData(String sw) throws FatalException
    {
        // Here the research unit is updated before the text is set, the reverse of setListData.
        majResearchUnit();
        saisie.setText(sw);
    }

    protected void addLine(String sw) throws FatalException
    {
        // Each line replaces the box text, so only the last line added stays visible.
        saisie.setText(sw);
    }

    protected void internalLoadBegin() throws FatalException
    {
        // ajout du filtre
        if (!isUpToDate || getListContent() == null || !getListContent().isUpToDate()) {
            super.setNonUpToDate();
        }
    }

    protected void internalLoadEnd(boolean withTransaction) throws FatalException
    {
        // Cleared again by any id change, which causes the next load to run fully.
        isUpToDate = true;
    }

    // -------------------------------------------    REDEFINITION DES METHODES DU MODE "TEXTFIELD" -> Abstraite de RadioList

    protected void setIndexCurrent(int ind) throws FatalException
    {
        // The index is ignored, since there is only ever one row to select.
        majResearchUnit();
    }

    protected int getIndexCurrent() throws FatalException
    {
        // Index 0 names the single loaded row; -1 means nothing is shown.
        if (isEmpty()) {
            return -1;
        } else {
            return 0;
        }
    }

    // =================================================================================================================  Element Graphique d'affichage

    protected void internalSetFieldSize(Dimension size) throws FatalException
    {
        // Sizes and fonts go straight to the text box.
        saisie.setPreferredSize(size);
    }

    protected void internalSetFieldFont(Font font) throws FatalException
    {
        saisie.setFont(font);
    }

    /**
     * Kept focusable even when read-only, so its text can be reached and selected. setEnabled is
     * turned into setEditable, so disabling only blocks typing and the box is never greyed out.
     */
    private JTextField saisie = new JTextField()
    {
        public boolean isFocusable()
        {
            return true;
        }

        public boolean isFocusTraversable()
        {
            return true;
        }

        public void setEnabled(boolean b)
        {
            setEditable(b);
        }

        public void setEditable(boolean b)
        {
            super.setEditable(b);
        }

        public void setText(String t)
        {
            super.setText(t);
            // Clears any selection and puts the caret at the start, so new text is shown from its
            // beginning.
            select(0, 0);
        }
    };
    /**
     * Primary key of the referenced row; null means none, and it feeds the query criterion.
     */
    PrimaryKeySchemaValue valId;
    /**
     * Baseline id, set by setDefaultSchemaValue or setSchemaValue with defaut.
     */
    private PrimaryKeySchemaValue defaultValId;
    /**
     * Whether the last load matches valId; it starts false, so the first load runs fully.
     */
    private boolean isUpToDate = false;

}
