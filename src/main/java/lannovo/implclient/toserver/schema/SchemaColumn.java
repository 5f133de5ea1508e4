/*
 * Describes one column of a schema table: its database name, its labels for card forms and lists,
 * and its flags for primary-key membership, read-only, computed and not-null. A ValueFormater
 * receives all value conversions and several defaults. A column is configured through its setters,
 * attached to exactly one SchemaTable, then finalized by endOfCustomization, which needs the table
 * and builds the qualified database name. After that it can produce select columns for request
 * packets and Column instances bound to the table's default Table. Equality is identity, so each
 * column object stands only for itself.
 */
package lannovo.implclient.toserver.schema;

import lannovo.client.main.ClientToolkit;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.toserver.schema.MtValueFormater;
import lannovo.client.util.Message;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.util.MtSchemaValueModifier;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.melbapacket.MpSimpleSelectColumn;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class SchemaColumn implements MtSchemaColumn, MtCustomizable
{

    /**
     * Constructeur de SchemaColumn
     *
     * @param dbName String
     * @param nameInCardForm String
     * @param formater ValueFormater
     * @throws FatalException
     */
    public SchemaColumn(String dbName, String nameInCardForm, ValueFormater formater) throws FatalException
    {
        // With a single label, the same text serves in card forms and in lists.
        this(dbName, nameInCardForm, nameInCardForm, formater);
    }

    public SchemaColumn(String dbName, String nameInCardForm, String nameInList, ValueFormater formater) throws FatalException
    {
        this.dbName = dbName;
        // Until endOfCustomization runs, the complete name is just the short dbName.
        this.dbCompleteName = dbName;
        this.nameInCardForm = nameInCardForm;
        this.nameInList = nameInList;
        this.valueFormater = formater;
    }


    public final void setDefaultDesc(boolean defaultDesc) throws FatalException
    {
        this.bDefaultDesc = defaultDesc;
    }

    public final void setDefaultNbLettersForDisplaying(int nbLettersDefaultForDisplaying) throws FatalException
    {
        // Passing -1 resets the width to the 100000 default used when no width is forced.
        if (nbLettersDefaultForDisplaying==-1)
            nbLettersDefaultForDisplaying = DEFAULT_NOT_FORCED_NbLettersForDisplaying;
        this.nbLettersDefaultForDisplaying = nbLettersDefaultForDisplaying;
    }


    public final void setDefaultMpCriteriaCompare(int mpCriteriaCompare)  throws FatalException
    {
        // Stored on the formater rather than on the column; getDefaultMpCriteriaCompare reads it
        // back from there.
        valueFormater.setDefaultMpCriteriaCompare(mpCriteriaCompare);
    }

    public final void setDefaultSchemaValueModifier(MtSchemaValueModifier schemaValueModifier)  throws FatalException
    {
        valueFormater.setDefaultSchemaValueModifier(schemaValueModifier);
    }


    public final void setDefaultCriteriaCaseSensitive(boolean criteriaCaseSensitive) throws FatalException
    {
        valueFormater.setDefaultCriteriaCaseSensitive(criteriaCaseSensitive);
    }

    public final void setNotNull(boolean value) throws FatalException
    {
        // The not-null constraint is kept by the formater, and isNotNull reads it back from there.
        valueFormater.setConstraintNotNull(value);
    }

    public final void setReadOnly(boolean value) throws FatalException
    {
        this.isReadOnly = value;
    }

    /**
     * setSchemaPrimaryKey
     *
     * @throws FatalException
     */
    public void setSchemaPrimaryKey() throws FatalException
    {
        isSchemaPrimaryKey = true;
        // Key columns get a default width of 0. A later setDefaultNbLettersForDisplaying call
        // overrides it, so the order of calls matters.
        nbLettersDefaultForDisplaying = 0;
    }

    /**
     * setReferencedKey
     * @param foreignKey SchemaColumn
     * @throws FatalException
     */
    public void setReferencedKey(SchemaColumn foreignKey) throws FatalException
    {
        this.referencedKey = foreignKey;
    }




    /**
     * setSchemaColumnCompute
     *
     * @param bColumnCompute boolean
     * @throws FatalException
     */
    public void setSchemaColumnCompute(boolean bColumnCompute) throws FatalException
    {
        this.bColumnCompute = bColumnCompute;
        // Turning computation on forces read-only, but turning it off leaves the read-only flag as
        // it was.
        if (bColumnCompute)
            setReadOnly(bColumnCompute);
    }


    /**
     * setSchemaTable
     *
     * @param schemaTable SchemaTable
     * @throws FatalException
     */
    public void setSchemaTable(SchemaTable schemaTable) throws FatalException
    {
        // A column can belong to only one table; a second attachment, even to the same table, is
        // fatal.
        if (this.table != null)
            throw new FatalException(this, "The column cannot be affected to 2 SchemaTables !!!\n" + this.table + " and " + schemaTable);
        this.table = schemaTable;
    }


    /**
     * endOfCustomization
     *
     * @throws FatalException
     */
    public void endOfCustomization() throws FatalException
    {
        // Must follow setSchemaTable, because the qualified name uses the table's database name.
        if (table == null)
            throw new FatalException(this, "parent base must be initialized");
        
        valueFormater.endOfCustomization();

        // Computed columns keep their bare dbName. Stored columns are qualified, so a dot in
        // dbName is rejected; for example, table "CLIENT" and dbName "NAME" give "CLIENT.NAME".
        if (!isComputed())
        {
            if (dbName.indexOf('.')!=-1)
                throw new FatalException(this, "Error dans le dbName d'une column :\nle point est interdit " + dbName);
            dbCompleteName = table.getDbName() + "." + dbName;
        }
    }

    /**
     * match
     *
     * @param subPkValue MpSubPkValue
     * @return boolean
     * @throws FatalException
     */
    public final boolean match(MpSubPkValue subPkValue) throws FatalException
    {
        // A packet value matches only when its column type equals the formater's type and its
        // column name equals the short dbName, not the qualified one.
        if (subPkValue.getColumnType()!=valueFormater.getMpSelectColumnType())
            return false;
        return subPkValue.getColumn().equals(getDbName());
    }

    /**
     * toMpSelectColumn
     *
     * @param selectDataset MpSelectDataset
     * @param complementDataset MpSelectDataset
     * @return MpSelectColumn
     * @throws FatalException
     */
    public final MpSelectColumn toMpSelectColumn(MpSelectDataset selectDataset, MpSelectDataset complementDataset) throws FatalException
    {
        MpSelectDataset dataset;
        // The table's dataset comes from selectDataset when no complement is given or when
        // selectDataset already holds it; otherwise it is looked up in complementDataset.
        if ((complementDataset==null) || (selectDataset.containsDataset(table.getDbName(), null)))
            dataset = selectDataset.findDataset(table.getDbName(), null);
        else
            dataset = complementDataset.findDataset(table.getDbName(), null);
        return new MpSimpleSelectColumn(valueFormater.getMpSelectColumnType(), null, dataset, getDbName(), -1);
    }

    /**
     * getMpSelectColumnType
     * 
     * @return int
     * @throws FatalException
     */
    public final int getMpSelectColumnType() throws FatalException
    {
        // getDefaultValueFormater returns the same object as the valueFormater field, so this is
        // the formater's own type.
        return getDefaultValueFormater().getMpSelectColumnType();
    }






    /**
     * getSchemaTable
     *
     * @return MtSchemaTable
     * @throws FatalException
     */
    public final MtSchemaTable getSchemaTable() throws FatalException
    {
        return table;
    }


    /**
     * getDbName
     *
     * @return String
     * @throws FatalException
     */
    public final String getDbName() throws FatalException
    {
        return dbName;
    }

    /**
     * getDbCompleteName
     *
     * @return String
     * @throws FatalException
     */
    public final String getDbCompleteName() throws FatalException
    {
        return dbCompleteName;
    }

    /**
     * getNameInCardForm
     *
     * @return String
     * @throws FatalException
     */
    public final String getNameInCardForm() throws FatalException
    {
        return nameInCardForm;
    }

    /**
     * getNameInList
     *
     * @return String
     * @throws FatalException
     */
    public final String getNameInList() throws FatalException
    {
        return nameInList;
    }

    /**
     * isPartOfPrimaryKey
     *
     * @return boolean
     * @throws FatalException
     */
    public final boolean isPartOfPrimaryKey() throws FatalException
    {
        return isSchemaPrimaryKey;
    }

    /**
     * isNotNull
     *
     * @return boolean
     * @throws FatalException
     */
    public final boolean isNotNull() throws FatalException
    {
        return valueFormater.isConstraintNotNull();
    }

    /**
     * isReadOnly
     *
     * @return boolean
     * @throws FatalException
     */
    public final boolean isReadOnly() throws FatalException
    {
        return isReadOnly;
    }


    /**
     * isComputed
     *
     * @return boolean
     * @throws FatalException
     */
    public final boolean isComputed() throws FatalException
    {
        return bColumnCompute;
    }

    /**
     * getDefaultValueFormater
     *
     * @return MtValueFormater
     * @throws FatalException
     */
    public final MtValueFormater getDefaultValueFormater() throws FatalException
    {
        return valueFormater;
    }


    public final MtColumn getDefaultColumn() throws FatalException
    {
        // Looked up once in the schema table's default Table and cached for later calls.
        if (defaultColumn==null)
            defaultColumn = ((Table)table.getDefaultTable()).getColumn(this);
        return defaultColumn;
    }


    public final MtSchemaValueModifier getDefaultSchemaValueModifier() throws FatalException
    {
        return valueFormater.getDefaultSchemaValueModifier();
    }
    /**
     * getErrorMessage
     *
     * @param formated String
     * @return Message
     * @throws FatalException
     */
    public final Message getErrorMessage(String formated) throws FatalException
    {
        return valueFormater.getErrorMessage(formated);
    }


    /**
     * convertInternationalStringToJavaObject
     *
     * @param string String
     * @return Object
     * @throws FatalException
     */
    public final Object convertInternationalStringToJavaObject(String string) throws FatalException
    {
        return valueFormater.convertInternationalStringToJavaObject(string);
    }


    /**
     * convertJavaObjectToInternationalString
     *
     * @param javaObject Object
     * @return String
     * @throws FatalException
     */
    public final String convertJavaObjectToInternationalString(Object javaObject) throws FatalException
    {
        return valueFormater.convertJavaObjectToInternationalString(javaObject);
    }


    /**
     * convertInternationalToDisplayableString
     *
     * @param formated String
     * @return String
     * @throws FatalException
     */
    public final String convertInternationalToDisplayableString(String formated) throws FatalException
    {
        return valueFormater.convertInternationalToDisplayableString(formated);
    }

    /**
     * convertDisplayableToInternationalString
     *
     * @param formated String
     * @return String
     * @throws FatalException
     */
    public final String convertDisplayableToInternationalString(String formated) throws FatalException
    {
        return valueFormater.convertDisplayableToInternationalString(formated);
    }


    public final String toString()
    {
        return nameInCardForm;
    }

    public final boolean equals(Object obj)
    {
        // Identity equality; hashCode is not overridden, so hashing also goes by identity,
        // consistent with equals.
        return obj==this;
    }


    public final boolean isExistsReferencedKey() throws FatalException
    {
        return referencedKey!=null;

    }

    public final MtSchemaColumn getReferencedKey() throws FatalException
    {
        // Callers test isExistsReferencedKey first, since this throws when no referenced key has
        // been set.
        if (!isExistsReferencedKey())
            throw new FatalException(this, "referenced key not defined, call getReferencedKey() before");
        return referencedKey;
    }


    /**
     * getDefaultMpCriteriaCompare
     *
     * @return int
     * @throws FatalException
     */
    public final int getDefaultMpCriteriaCompare() throws FatalException
    {
        return valueFormater.getDefaultMpCriteriaCompare();
    }





    /**
     * getDefaultNbLettersForDisplaying
     *
     * @return int
     * @throws FatalException
     */
    public final int getDefaultNbLettersForDisplaying() throws FatalException
    {
        return nbLettersDefaultForDisplaying;
    }

    /**
     * getDefaultDesc
     *
     * @return boolean
     * @throws FatalException
     */
    public final boolean getDefaultDesc() throws FatalException
    {
        return bDefaultDesc;
    }


    public final Column createSelectInstance() throws FatalException
    {
        // The overloads that omit an argument fill it in with this column's default width or sort
        // direction.
        return createSelectInstance(nbLettersDefaultForDisplaying, bDefaultDesc);
    }

    public final Column createSelectInstance(int nbLettersDefaultForDisplaying) throws FatalException
    {
        return createSelectInstance(nbLettersDefaultForDisplaying, bDefaultDesc);
    }

    public final Column createSelectInstance(boolean bDefaultDesc) throws FatalException
    {
        return createSelectInstance(nbLettersDefaultForDisplaying, bDefaultDesc);
    }

    /**
     * The parameters shadow the fields of the same names, so the new Column gets the given width
     * and direction rather than the column defaults.
     */
    public final Column createSelectInstance(int nbLettersDefaultForDisplaying, boolean bDefaultDesc) throws FatalException
    {
        // Each call builds a new Column on the schema table's default Table; unlike
        // getDefaultColumn, nothing is cached.
        Column column = new Column((Table)table.getDefaultTable(), this);
        column.setNbLettersForDisplaying(nbLettersDefaultForDisplaying);
        column.setDefaultDesc(bDefaultDesc);
        return column;
    }


    public final Column createSelectInstance(int nbLettersDefaultForDisplaying, boolean bDefaultDesc, String nameInCardForm) throws FatalException
    {
        Column column = createSelectInstance(nbLettersDefaultForDisplaying, bDefaultDesc);
        // A non-null name is applied through setNameInList as the new Column's list name; null
        // keeps the name the Column received on creation.
        if (nameInCardForm!=null)
            column.setNameInList(nameInCardForm);
        return column;
    }

    public final Column createSelectInstance(boolean bDefaultDesc, String nameInCardForm) throws FatalException
    {
        Column column = createSelectInstance(nbLettersDefaultForDisplaying, bDefaultDesc);
        if (nameInCardForm!=null)
            column.setNameInList(nameInCardForm);
        return column;
    }

    protected final MtValueFormater getValueFormater() throws FatalException
    {
        return valueFormater;
    }


    /**
     * Width used when none is forced; passing -1 to the setter maps to this value.
     */
    private static final int DEFAULT_NOT_FORCED_NbLettersForDisplaying = 100000;

    private String dbName;
    private String dbCompleteName;
    private String nameInCardForm;
    private String nameInList;


    private SchemaColumn referencedKey;
    /**
     * Set once by setSchemaTable and null until then, which endOfCustomization rejects.
     */
    private MtSchemaTable table;

    private boolean isSchemaPrimaryKey = false;
    private boolean isReadOnly = false;
    private boolean bColumnCompute = false;

    private boolean bDefaultDesc = false;
    /**
     * Starts at the not-forced default; setSchemaPrimaryKey lowers it to 0.
     */
    private int nbLettersDefaultForDisplaying = DEFAULT_NOT_FORCED_NbLettersForDisplaying;

    /**
     * Receives all value conversions and error messages, as well as the not-null constraint and
     * the criteria defaults. It is given at construction and never replaced.
     */
    private ValueFormater valueFormater;
    private MtColumn defaultColumn;
    
    /**
     * Parameters are looked up under the runtime class, so a subclass reads its own keys from the
     * client toolkit's shared default customization.
     */
    protected Object getDefaultCustomization(String key) throws FatalException { return getDefaultCustomization().getParameter(getClass(), key); }
    protected DefaultCustomization getDefaultCustomization() throws FatalException  { return ClientToolkit.getDefault().getDefaultCustomization(); }

}
