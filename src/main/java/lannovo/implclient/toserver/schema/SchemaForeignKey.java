/*
 * Models a foreign key as two parallel lists: referencing columns (lstRef) and the identity
 * columns they point to (lstId), where index i of one pairs with index i of the other. The
 * constructor fills both lists through init, which checks the columns, and verifieIntegrite, which
 * checks the tables. After that, the value methods move values between the two sides by that index
 * pairing. They build foreign-key values from extracted or schema value sets, turn a primary-key
 * value into a foreign-key value, and turn a foreign-key value back into a primary-key value on
 * the referenced table.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;

import lannovo.client.main.ClientToolkit;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.client.value.Value;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class SchemaForeignKey
    implements MtSchemaForeignKey
{

    public SchemaForeignKey(ConstList lstId, String displayableLabel)
        throws FatalException
    {
        // init must run before anything reads lstRef or tableReferenced; it relies on the instance
        // initializer having already set both lists to empty.
        init(lstId);
        this.displayableLabel = displayableLabel;
        // The null label is looked up by the key "nulllabel" in the default customization for the
        // runtime class, so a subclass reads its own parameter.
        setNullLabel((String)getDefaultCustomization("nulllabel"));
    }

    public void setNullLabel(String nullLabel)
        throws FatalException
    {
        this.nullLabel = nullLabel;
    }

    public MtSchemaTable getSchemaTable()
    {
        return table;
    }

    public MtSchemaTable getReferencedSchemaTable()
    {
        return tableReferenced;
    }

    public String getName()
    {
        return displayableLabel;
    }

    public String getCompleteName()
        throws FatalException
    {
        return displayableLabel;
    }

    /**
     * Each referencing column is resolved to its column in the schema table's default table and
     * read from the set. The result is null as soon as any column has no value, so a partial key
     * is never built.
     */
    public ForeignKeySchemaValue extractForeignKeySchemaValue(ExtractedValueSet extractedValueSet)
        throws FatalException
    {
        Table table = (Table)getSchemaTable().getDefaultTable();
        ArrayList lstSchemaValue = new ArrayList();
        for(int i = 0; i < lstRef.size(); i++)
        {
            MtSchemaColumn schemaColumn = (MtSchemaColumn)lstRef.get(i);
            if(!extractedValueSet.isValueExisting(table.getColumn(schemaColumn)))
                return null;
            Value value = extractedValueSet.getValue(table.getColumn(schemaColumn));
            SchemaValue schemaValue;
            // Undefined values keep their label but carry a null international string.
            if(value.isUndefined())
                schemaValue = new SchemaValue(schemaColumn, null, value.getLabel());
            else
                schemaValue = new SchemaValue(schemaColumn, value.toInternationalString(), value.getLabel());
            lstSchemaValue.add(schemaValue);
        }

        return new ForeignKeySchemaValue(this, ConstList.createConfidence(lstSchemaValue));
    }

    /**
     * Same all-or-nothing rule as the other overload, except that values are reused from the
     * schema value set as they are. For a two-column key with only one value present, the result
     * is null.
     */
    public ForeignKeySchemaValue extractForeignKeySchemaValue(SchemaValueSet schemaValueSet)
        throws FatalException
    {
        ArrayList lstSchemaValue = new ArrayList();
        for(int i = 0; i < lstRef.size(); i++)
        {
            MtSchemaColumn schemaColumn = (MtSchemaColumn)lstRef.get(i);
            if(!schemaValueSet.isExistsSchemaValue(schemaColumn))
                return null;
            lstSchemaValue.add(schemaValueSet.getSchemaValue(schemaColumn));
        }

        return new ForeignKeySchemaValue(this, ConstList.createConfidence(lstSchemaValue));
    }

    /**
     * Each referencing column, in lstRef order, is filled from the primary-key values through
     * extractSchemaValue. A column with no matching value adds a null entry to the list.
     */
    public ForeignKeySchemaValue convertToForeignKeySchemaValue(PrimaryKeySchemaValue pkSchemaValue)
        throws FatalException
    {
        ConstList lstSchemaValue = pkSchemaValue.toConstList();
        ArrayList listReturn = new ArrayList();
        for(int i = 0; i < lstRef.size(); i++)
        {
            SchemaValue schemaValue = extractSchemaValue(lstSchemaValue, (MtSchemaColumn)lstRef.get(i));
            listReturn.add(schemaValue);
        }

        return new ForeignKeySchemaValue(this, ConstList.createConfidence(listReturn));
    }

    /**
     * Builds one null-valued entry per referencing column, in lstRef order.
     */
    public ForeignKeySchemaValue createNullSchemaValue()
        throws FatalException
    {
        ArrayList list = new ArrayList();
        for(int i = 0; i < lstRef.size(); i++)
        {
            MtSchemaColumn schemaColumn = (MtSchemaColumn)lstRef.get(i);
            list.add(new SchemaValue(schemaColumn, null));
        }

        return new ForeignKeySchemaValue(this, ConstList.createConfidence(list));
    }

    /**
     * True if at least one referencing column is declared not-null, not only when all of them are.
     */
    public boolean isNotNull()
        throws FatalException
    {
        for(int i = 0; i < lstRef.size(); i++)
        {
            MtSchemaColumn schemaColumn = (MtSchemaColumn)lstRef.get(i);
            if(schemaColumn.isNotNull())
                return true;
        }

        return false;
    }

    public String getNullLabel()
        throws FatalException
    {
        return nullLabel;
    }

    public boolean containsElementOfPrimaryKey()
        throws FatalException
    {
        for(int i = 0; i < lstRef.size(); i++)
            if(((MtSchemaColumn)lstRef.get(i)).isPartOfPrimaryKey())
                return true;

        return false;
    }

    /**
     * Both this method and getDefaultForeignKey find this schema key's concrete foreign key in the
     * default table of the referencing schema table.
     */
    public MtCastFilter getDefaultCastFilter()
        throws FatalException
    {
        return ((Table)getSchemaTable().getDefaultTable()).getForeignKey(this).getCastFilter();
    }

    public MtForeignKey getDefaultForeignKey()
        throws FatalException
    {
        return ((Table)getSchemaTable().getDefaultTable()).getForeignKey(this);
    }

    /**
     * The value must belong to this very key instance, checked by reference. Each value's column
     * is then swapped for the identity column at the same index. With lstRef [B.aid, B.acode] and
     * lstId [A.id, A.code], a value on B.acode becomes a value on A.code, and the key is built on
     * tableReferenced.
     */
    public PrimaryKeySchemaValue convertToPrimaryKeySchemaValue(ForeignKeySchemaValue fkSchemaValue)
        throws FatalException
    {
        if(fkSchemaValue.getSchemaForeignKey() != this)
            throw new FatalException(this, "Dans convertToPrimaryKeySchemaValue, valSchemaForeignKey ne correspond pas :\n" + String.valueOf(fkSchemaValue));
        ConstList lstSchemaValue = fkSchemaValue.toConstList();
        ArrayList listSchemaValue = new ArrayList();
        for(int i = 0; i < lstSchemaValue.size(); i++)
        {
            SchemaValue schemaValue = (SchemaValue)lstSchemaValue.get(i);
            MtSchemaColumn schemaColumnIdentity = (MtSchemaColumn)lstId.get(lstRef.indexOf(schemaValue.getSchemaColumn()));
            if(schemaColumnIdentity == null)
                throw new FatalException(this, "Dans convertToPrimaryKeySchemaValue :\ncolumn " + String.valueOf(schemaValue.getSchemaColumn()) + " de \n" + String.valueOf(schemaValue) + " inconnue");
            listSchemaValue.add(schemaValue.updatedColumn(schemaColumnIdentity));
        }

        return new PrimaryKeySchemaValue(tableReferenced, tableReferenced.getDefaultTable().getPrimaryKey(), ConstList.createConfidence(listSchemaValue));
    }

    public ConstList getListSchemaColumn()
        throws FatalException
    {
        return lstRef;
    }

    public String toString()
    {
        return String.valueOf(displayableLabel) + " : " + lstRef.toString();
    }

    // Maps a referenced identity column to the referencing column of this key
    private MtSchemaColumn searchReferenceTo(MtSchemaColumn schemaColumnMainTable)
    {
        if(lstRef.contains(schemaColumnMainTable))
            return schemaColumnMainTable;
        if(lstId.indexOf(schemaColumnMainTable) == -1)
            return null;
        else
            return (MtSchemaColumn)lstRef.get(lstId.indexOf(schemaColumnMainTable));
    }

    /**
     * Scans the primary-key values for the one whose column maps, through searchReferenceTo, to
     * the requested referencing column, and returns a copy re-targeted to that column. Returns
     * null when none maps.
     */
    private SchemaValue extractSchemaValue(ConstList lstSchemaValue, MtSchemaColumn schemaColumnIdentity)
        throws FatalException
    {
        for(int i = 0; i < lstSchemaValue.size(); i++)
        {
            SchemaValue schemaValue = (SchemaValue)lstSchemaValue.get(i);
            MtSchemaColumn column = searchReferenceTo(schemaValue.getSchemaColumn());
            if(column == schemaColumnIdentity)
                return schemaValue.updatedColumn(column);
        }

        return null;
    }

    private void init(ConstList lstCol)
        throws FatalException
    {
        if(lstCol == null || lstCol.size() == 0)
            throw new FatalException(this, "List des columns fausse : " + String.valueOf(lstCol));
        // The table is read from the first column before duplicates are removed; that first column
        // is kept by the removal either way.
        table = ((MtSchemaColumn)lstCol.get(0)).getSchemaTable();
        lstCol = lstCol.removeDoublons();
        for(int i = 0; i < lstCol.size(); i++)
        {
            SchemaColumn col = (SchemaColumn)lstCol.get(i);
            // Every column must carry a referenced key, and no identity may be targeted twice.
            // Adding to lstId and lstRef together keeps both lists the same length and aligned by
            // index.
            if(!col.isExistsReferencedKey())
                throw new FatalException(this, "Tentative d'insert d'une column qui n'est pas une key etranmanage : " + String.valueOf(col));
            MtSchemaColumn colId = col.getReferencedKey();
            if(lstId.indexOf(colId) != -1)
                throw new FatalException(this, "Un identity ne peut etre reference 2 fois par une meme key etranmanage : " + String.valueOf(colId));
            lstId = lstId.add(colId);
            lstRef = lstRef.add(col);
        }

        verifieIntegrite();
    }

    /**
     * Rejects empty or unequal lists. It sets tableReferenced from the first identity, then
     * requires every referencing column to share one table and every identity to share
     * tableReferenced.
     */
    private void verifieIntegrite()
        throws FatalException
    {
        if(lstRef.size() == 0 || lstRef.size() != lstId.size())
            throw new FatalException(this, "List des Id et Ref fausses :\n" + String.valueOf(lstRef) + "\n" + String.valueOf(lstId));
        tableReferenced = ((MtSchemaColumn)lstId.get(0)).getSchemaTable();
        MtSchemaTable mainTable = ((MtSchemaColumn)lstRef.get(0)).getSchemaTable();
        for(int i = 1; i < lstRef.size(); i++)
            if(((MtSchemaColumn)lstRef.get(i)).getSchemaTable() != mainTable)
                throw new FatalException(this, "Les composantes d'une key etranmanage n'ont pas toutes\nla meme table :\n" + String.valueOf(((MtSchemaColumn)lstRef.get(i)).getSchemaTable()) + " != " + String.valueOf(mainTable));

        for(int i = 1; i < lstId.size(); i++)
            if(((MtSchemaColumn)lstId.get(i)).getSchemaTable() != tableReferenced)
                throw new FatalException(this, "Les identitys references par une key etranmanage n'ont pas tous\nla meme table :\n" + String.valueOf(((MtSchemaColumn)lstId.get(i)).getSchemaTable()) + " != " + String.valueOf(tableReferenced));

    }

    private ConstList lstId;
    private ConstList lstRef;
    private MtSchemaTable tableReferenced;
    private MtSchemaTable table;
    private String displayableLabel;
    private String nullLabel;
    public static final String NULL_LABEL = "nulllabel";

    {
        lstId = ConstList.createEmpty();
        lstRef = ConstList.createEmpty();
    }

    protected Object getDefaultCustomization(String key)
        throws FatalException
    {
        return getDefaultCustomization().getParameter(getClass(), key);
    }

    protected DefaultCustomization getDefaultCustomization()
        throws FatalException
    {
        return ClientToolkit.getDefault().getDefaultCustomization();
    }
}
