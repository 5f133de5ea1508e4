/*
 * Abstract base for single-value form fields. Each field's value comes from one of four sources
 * chosen by its constructor: an editable schema column (col), a plain column (instCol), the
 * default columns of a table reached through a foreign key (ref), or a separate aggregate select
 * query. Only the col source can be edited; the others set read-only mode and show a display
 * string. The class declares the columns and joins the card query needs, and turns incoming value
 * sets into either an international string or a read-only display string. It keeps a default of
 * each kind plus a baseline display string for change detection, and builds schema values back for
 * saving or searching. Subclasses supply the widget through the four abstract current-string
 * methods.
 */
package lannovo.implclient.screen.form.field;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.MtSelectResultCard;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtValueFormater;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.Message;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public abstract class SimpleColumnField extends ImplField
{
    public SimpleColumnField(MtSchemaColumn rDefaultSchemaColumn,
                              String str) throws FatalException
    {
        // Each constructor sets exactly one of col, instCol, ref and selectQuery; every later
        // branch picks its path from which one is non-null.
        super(str);
        // A primary-key column may be entered when a record is created but not changed on update.
        col = rDefaultSchemaColumn;
        // colonne automatique : inserable/modifiable !
        setModeEnabledForUpdate(!col.isPartOfPrimaryKey());
        setSchemaValueModifier(col.getDefaultSchemaValueModifier());
    }

    public SimpleColumnField(MtColumn unInst, String str) throws FatalException
    {
        super(str);
        instCol = unInst;
        // Values from a plain column, a foreign key or a query are only shown, so these fields are
        // read-only.
        setModeReadOnly(true);
    }

    public SimpleColumnField(MtSchemaForeignKey ref, int typeJoin, String str) throws FatalException
    {
        super(str);
        this.ref = ref;
        // The join type is kept for the join created in internalDeclareColumnSelect.
        refTypeJoin = typeJoin;
        setModeReadOnly(true);
    }

    public SimpleColumnField(MtAgregatSelectQueryBuilder sql, String str) throws FatalException
    {
        super(str);
        this.selectQuery = sql;
        setModeReadOnly(true);
    }

    public void endOfCustomization() throws FatalException
    {
        // Column fields take the first default as an international value, while foreign-key and
        // query fields take it as a display string.
        if (ref == null && selectQuery == null) {
            defaultInternationalValue = firstDefaultString();
        } else {
            defaultReadOnlyDisplayableValue = firstDefaultString();
        }
        // Clearing the baseline makes isUpdated report a change until a default is set, because
        // the current display string never equals null.
        initDisplayableString = null;
        // The read-only default is then set to the widget's current display string, replacing the
        // value assigned just above.
        defaultReadOnlyDisplayableValue = getCurrentDisplayableString();

        // Only a col field can be edited, so any other source must be read-only.
        if (col == null && ! isReadOnly()) {
            throw new FatalException(this, "col == null && ! isReadOnly()");
        }

        super.endOfCustomization();
        // The query is finished after the parent and registered so that filters reach it.
        if (selectQuery != null) {
            selectQuery.endOfCustomization();
            addFilterableNotOuvrable(selectQuery);
        }
    }

    // =================================================================================================================  DECLARATION du select

    public final MtSchemaColumn getSchemaColumn() throws FatalException
    {
        // Every field built without a schema column is read-only, so this throws for all of them.
        if (isReadOnly()) {
            throw new FatalException(this, "Method disabled because isReadOnly == true");
        }
        return col;
    }

    /**
     * Checks instCol, ref and col in that order. A query field adds nothing here, since its value
     * comes from its own query; with no source at all the call is fatal.
     */
    public void internalDeclareColumnSelect(MtCardSelectQueryBuilder sql) throws FatalException
    {

        if (instCol != null) {

            sql.selectStatementAddColumn(instCol);

        } else if (ref != null) {
            // iterer sur tous les champs de l'arbre

            // pour chaque colonne de la table référencée
            ConstList lst = ref.getReferencedSchemaTable().getListDefaultSchemaColumn();
            for (int i = 0; i < lst.size(); i++) {
                MtSchemaColumn rCol = (MtSchemaColumn) lst.get(i);
                sql.selectStatementAddColumn(rCol.getDefaultColumn());
            }

            // ajouter la jointure
            sql.createJoin(
                    ref.getDefaultForeignKey(),
                    ref.getReferencedSchemaTable().getDefaultTable(),
                    refTypeJoin,
                    null
            );
        } else if (col != null) {

            sql.selectStatementAddColumn(col.getDefaultColumn());

        } else if (selectQuery == null) {
            throw new FatalException(this, "instCol == null && ref == null && col == null!!!!");
        }
    }

    /**
     * Works only for query fields. A cached result is reused while it is up to date; a stale one
     * is dropped and reloaded unless the query is stuck. A stuck query with no result gives an
     * empty string.
     */
    private String createSelectedDisplayableString() throws FatalException
    {
        if (selectQueryResult != null) {
            if (! selectQueryResult.isUpToDate()) {
                selectQueryResult = null;
            }
        }
        if (selectQueryResult == null) {
            if (! selectQuery.isStuck()) {
                selectQueryResult = selectQuery.load();
            }
        }
        if (selectQueryResult != null) {
            // The single result row is joined into one display string with spaces.
            return selectQueryResult.getUniqueRow().toDisplayableCompleteString(" ");
        }
        return "";
    }

    /**
     * Joins the referenced table's default column values with two spaces and drops the final two:
     * values A and B give "A  B". A table with no default columns gives an empty string.
     */
    private static String createDefaultColumnDisplayableString(MtSchemaForeignKey ref, ExtractedValueSet val) throws FatalException
    {
        // iterer sur tous les champs de l'arbre
        StringBuffer sb = new StringBuffer();
        ConstList lst = ref.getReferencedSchemaTable().getDefaultTable().getListDefaultColumn();
        int nbCol = lst.size();
        if (nbCol == 0) {
            return "";
        }
        for (int i = 0; i < nbCol; i++) {
            MtColumn rCol = (MtColumn) lst.get(i);
            sb.append(val.getValue(rCol).toDisplayableString());
            sb.append("  ");
        }
        // effacer le dernier espace
        String res = sb.substring(0, sb.length() - 2);
        // Only a single column showing an empty string gives an empty result, which is shown as
        // the foreign key's null label; two empty columns give two spaces.
        if (res.equals("")) {
            res = ref.getNullLabel();
        }
        return res;
    }

    /**
     * Does the same from a SchemaValueSet, reading the referenced table's default schema columns
     * instead of its plain columns.
     */
    private static String createDefaultColumnDisplayableString(MtSchemaForeignKey ref, SchemaValueSet lst) throws FatalException
    {
        // iterer sur tous les champs de l'arbre
        StringBuffer sb = new StringBuffer();
        ConstList lstCT = ref.getReferencedSchemaTable().getListDefaultSchemaColumn();
        int nbCol = lstCT.size();
        if (nbCol == 0) {
            return "";
        }
        for (int i = 0; i < nbCol; i++) {
            MtSchemaColumn rCol = (MtSchemaColumn) lstCT.get(i);
            SchemaValue val = lst.getSchemaValue(rCol);
            sb.append(val.toDisplayableString());
            sb.append("  ");
        }
        // effacer le dernier espace
        String res = sb.substring(0, sb.length() - 2);
        if (res.equals("")) {
            res = ref.getNullLabel();
        }
        return res;
    }

    // =================================================================================================================  ANCIEN getSchemaValue

    /**
     * Methode get stockant les données du champ
     *
     * @return valeur du champ
     */
    protected SchemaValueSet internalGetSchemaValue() throws FatalException
    {
        // Deleted fields cannot produce values, and read-only fields produce none to save.
        if (isDeletedState()) {
            throw new FatalException(this, "Method disabled because isDeletedState() == true");
        }

        if (isReadOnly()) {
            return null;
        }

        // A valid empty entry becomes a null value, and an invalid entry also gives a null value.
        // Either way the column is still present in the set.
        if (getErrorMessage().isEmpty()) {
            // Probleme quand c'est vide !!

            // on retourne un champ avec null -> super important pour créer la clé primaire

            return new SchemaValueSet(new SchemaValue(col, emptyToNull(getCurrentInternationalString())));

        } else {
            // si erreur : retourner un champ avec une valeur nulle -> super important pour créer la clé primaire

            return new SchemaValueSet(new SchemaValue(col, null));
        }
    }

    protected SchemaValueSet internalGetNoErrorSchemaValue() throws FatalException
    {
        // Unlike internalGetSchemaValue, an invalid entry gives no set at all here.
        if (! getErrorMessage().isEmpty()) {
            return null;
        } else {
            return internalGetSchemaValue();
        }
    }

    public boolean isEmpty() throws FatalException
    {
        // Read-only and deleted fields count as empty whatever they show.
        return isReadOnly()
                || isDeletedState()
                || getCurrentInternationalString().equals("");
    }

    // =================================================================================================================  MODIFICATIONS POUR CRITERES DE RECHERCHE

    public Message isUpdated() throws FatalException
    {
        // Read-only and deleted fields never report a change.
        if (isDeletedState() || isReadOnly()) {
            // pas de message quand deleted !!
            // ie une modification dans un field en deletedState ne signifie RIEN
            return new Message(); // pas de message
        }
        // The current display text is compared with the baseline recorded when the default was
        // set; the message names only the field label.
        if (!getCurrentDisplayableString().equals(initDisplayableString)) {
            // !! on n'autorise pas les messages d'erreur sur la modification
            // peut déclencher des messages d'erreur intempestifs !!
            return new Message(getLabel());
        }
        return new Message();
    }

    public Message getErrorMessage() throws FatalException
    {
        // Read-only fields have no error; otherwise the column validates the current display text.
        if (isReadOnly()) {
            return new Message(); // pas de message d'erreur !
        }
        if (isDeletedState()) {
            throw new FatalException(this, "Method disabled because isDeletedState == true");
        }
        return col.getErrorMessage(getCurrentDisplayableString());
    }

    public void setDefaultSchemaValue(ExtractedValueSet val) throws FatalException
    {
        // Both defaults are cleared first, so exactly one kind, or none, is left after the choice
        // below.
        defaultInternationalValue = null;
        defaultReadOnlyDisplayableValue = null;
        // A live row gives an international default for column fields and a display default for
        // foreign-key and query fields; a query field ignores the row and reads its own query.
        if (!val.isDeleted()) {
            if (instCol != null) {
                defaultInternationalValue = val.getValue(instCol).toInternationalString();
            } else if (ref != null) {
                defaultReadOnlyDisplayableValue = createDefaultColumnDisplayableString(ref, val);
            } else if (col != null) {
                defaultInternationalValue = val.getValue(col).toInternationalString();
            } else if (selectQuery == null) {
                throw new FatalException(this, "instCol, ref, col are null !");
            } else {
                // selectQuery disponible -> ne pas prendre en compte la extractedValueSet !!
                defaultReadOnlyDisplayableValue = createSelectedDisplayableString();
            }
        } else {

            // A deleted row falls back to the first default string, kept in the form that matches
            // the source.
            if (ref != null) {
                defaultReadOnlyDisplayableValue = firstDefaultString();
            } else if (selectQuery != null) {
                defaultReadOnlyDisplayableValue = createSelectedDisplayableString();
            } else {
                defaultInternationalValue = firstDefaultString();
            }
        }

        // The widget is set from the new default, and its display text then becomes the baseline
        // for isUpdated.
        resetToDefaultSchemaValue();
        initDisplayableString = getCurrentDisplayableString();
    }

    public void resetToDefaultSchemaValue() throws FatalException
    {
        // The international default wins when both are set; when neither is set the widget is left
        // unchanged.
        if (defaultInternationalValue != null) {
            setCurrentInternationalString(defaultInternationalValue);
        } else if (defaultReadOnlyDisplayableValue != null) {
            setCurrentReadOnlyDisplayableString(defaultReadOnlyDisplayableValue);
        }
    }

    public void setSchemaValue(SchemaValueSet lst, boolean defaut) throws FatalException
    {
        // A null set leaves the field untouched, the baseline included.
        if (lst == null) {
            return;
        }

        if (col != null) {

            // A set without this column returns early, so even with defaut the defaults and
            // baseline stay as they were.
            if (!lst.isExistsSchemaValue(col)) {
                return;
            }

            String internationalStr = lst.getSchemaValue(col).toInternationalString();
            // When defaut is true the other kind of default is cleared, so a later reset uses this
            // value.
            if (defaut) {
                defaultInternationalValue = internationalStr;
                defaultReadOnlyDisplayableValue = null;
            }
            setCurrentInternationalString(internationalStr);

        } else if (instCol != null) {

            if (!lst.isExistsSchemaValue(instCol)) {
                return;
            }

            String internationalStr = lst.getSchemaValue(instCol).toInternationalString();
            if (defaut) {
                defaultInternationalValue = internationalStr;
                defaultReadOnlyDisplayableValue = null;
            }
            setCurrentInternationalString(internationalStr);

        } else if (ref != null) {

            // A foreign-key field builds its display text from the referenced table's columns in
            // the set.
            String displayableStr = createDefaultColumnDisplayableString(ref, lst);
            if (defaut) {
                defaultReadOnlyDisplayableValue = displayableStr;
                defaultInternationalValue = null;
            }

            setCurrentReadOnlyDisplayableString(displayableStr);

        } else if (selectQuery != null) {

            // A query field ignores the set and shows its own query's result.
            String displayableStr = createSelectedDisplayableString();

            if (defaut) {
                defaultReadOnlyDisplayableValue = displayableStr;
                defaultInternationalValue = null;
            }

            setCurrentReadOnlyDisplayableString(displayableStr);
        }

        // With defaut the current display text becomes the new baseline, so the field reads as
        // unchanged.
        if (defaut) {
            initDisplayableString = getCurrentDisplayableString();
        }
    }

    public void clearContent() throws FatalException
    {
        // Clears through the read-only setter, whatever source the field has.
        setCurrentReadOnlyDisplayableString("");
    }

    public boolean isSchemaPrimaryKey() throws FatalException
    {
        // A foreign key counts when it holds any primary-key element, while a query field never
        // does; a field with no source is fatal.
        if (col != null) {
            return col.isPartOfPrimaryKey();
        }
        if (instCol != null) {
            return instCol.isPartOfPrimaryKey();
        }
        if (ref != null) {
            return ref.containsElementOfPrimaryKey();
        }
        if (selectQuery != null) {
            // jamais !
            return false;
        }
        throw new FatalException(this, "instCol, ref, col are null!");
    }

    protected void internalSetFilter(Filter filter) throws FatalException
    {
        // Any filter change drops the cached query result, so the next display string reloads it.
        selectQueryResult = null;
    }

    protected boolean isInternalSensibleFilter(Filter filter) throws FatalException
    {
        // Only a query field can react to a filter, and its query decides whether this one
        // applies.
        if (selectQuery != null) {
            // on applique le filtre sur le selectQuery
            return selectQuery.isSensibleToFilter(filter);
        }
        // non pris en compte dans le select !
        return false;
    }

    /**
     * Cached query result, reused by createSelectedDisplayableString while it is up to date.
     */
    private MtSelectResultCard selectQueryResult;

    protected final void internalOpen(MtOpenParameters openParameters, HollowContainer rModeHollowContainer) throws FatalException
    {
        // Opening refreshes the query field's read-only default; the widget itself changes only on
        // a later reset.
        if (selectQuery != null) {
            defaultReadOnlyDisplayableValue = createSelectedDisplayableString();
        }
    }

    protected final String getDefaultInternationalValue() throws FatalException
    {
        return defaultInternationalValue;
    }

    protected final MtColumn getDefaultColumn() throws FatalException
    {
        // Only fields built from a plain column have one.
        if (instCol == null) {
            throw new FatalException(this, "Method disabled because instCol == null");
        }
        return instCol;
    }

    // =================================================================================================================  PROPRIETES ABSTRACTS QUI REMPLACENT LE MODE ET LE FILED

    protected abstract String getCurrentInternationalString() throws FatalException;

    protected abstract String getCurrentDisplayableString() throws FatalException;

    protected abstract void setCurrentInternationalString(String natifStr) throws FatalException;

    protected abstract void setCurrentReadOnlyDisplayableString(String displayableStr) throws FatalException;

    /**
     * Subclasses override this to give the string used as the initial and deleted-row default.
     */
    protected String firstDefaultString() throws FatalException
    {
        return "";
    }

    protected final MtValueFormater getValueFormater() throws FatalException
    {
        // Only column-backed fields can format values; other sources make this fatal.
        if (col != null) {
            return col.getDefaultValueFormater();
        } else if (instCol != null) {
            return instCol.getSingleValueFormater();
        } else {
            throw new FatalException(this, "method disabled when there is no schemacolumn and no column");
        }
    }

    /**
     * The two defaults and the baseline display string change as values are set; the four sources
     * below are set only by the constructors.
     */
    private String defaultInternationalValue;
    private String defaultReadOnlyDisplayableValue;
    private String initDisplayableString;
    // constantes
    private MtSchemaColumn col;
    private MtColumn instCol;
    private MtSchemaForeignKey ref;
    private int refTypeJoin;
    private MtAgregatSelectQueryBuilder selectQuery;

    protected String getCurrentInternationalStringForResearch() throws FatalException
    {
        // Invalid input searches as an empty string, which emptyToNull then turns into null.
        if (getErrorMessage().isEmpty()) {
            return getCurrentInternationalString();
        }
        return "";
    }

    protected SchemaValueSet internalGetSchemaValueResearch() throws FatalException
    {
        // Each source gives its own search value: none for a plain column, the foreign key's null
        // value, the current entry for a schema column, and an empty set for a query.
        if (instCol != null) {

            return null; // pas de critère en recherche
        }

        if (ref != null) {

            return ref.createNullSchemaValue();
        }

        if (col != null) {

            return new SchemaValueSet(new SchemaValue(col, emptyToNull(getCurrentInternationalStringForResearch())));
        }

        if (selectQuery != null) {

            return new SchemaValueSet();
        }
        throw new FatalException(this, "instCol, ref, col are null!");
    }

    public MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException
    {
        // A foreign key gives its default cast filter and a column its own cast value; a query
        // field has none, so this call is fatal for it.
        if (ref != null) {
            return ref.getDefaultCastFilter();
        }
        if (instCol != null) {
            return instCol.getDefaultCastSchemaValue();
        }
        if (col != null) {
            return col.getDefaultColumn().getDefaultCastSchemaValue();
        }
        if (selectQuery != null) {
            // pas de filtre par défaut -> renvoyer une erreur
            throw new FatalException(this, "Method is not enabled for a field with a selectQuery.");
        }

        throw new FatalException(this, "instCol, ref, col are null!");
    }

    /**
     * Maps both null and "" to null so empty entries are stored as missing values: "" gives null,
     * "a" gives "a".
     */
    public static String emptyToNull(String s) throws FatalException
    {
        if (s == null) {
            return null;
        } else if (s.length() == 0) {
            return null;
        } else {
            return s;
        }
    }
}
