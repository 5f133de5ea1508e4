/*
 * Collects the identity columns of one schema table, in insertion order without duplicates, and
 * builds primary-key values from them. Values come from string arrays, from MpPkValue packets or
 * as all-null keys, and createMpPkValue turns a value set back into a packet. Every conversion
 * pairs values with columns by position in lstId, so the order in which addColumn is called sets
 * the order of every value and packet. The static helpers take the table, primary key and column
 * list explicitly, so other code in the package can share the same building logic.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class SchemaPrimaryKey
    implements MtSchemaPrimaryKey
{

    public SchemaPrimaryKey(MtSchemaTable table)
        throws FatalException
    {
        this.table = table;
    }

    /**
     * With the integrity check on, a column not flagged as part of the primary key is rejected.
     * Removing duplicates after each add means adding the same column twice changes nothing.
     */
    public void addColumn(SchemaColumn colonnePk)
        throws FatalException
    {
        if(isCheckIntegrityEnabled() && !colonnePk.isPartOfPrimaryKey())
        {
            throw new FatalException(this, "Error dans add, une column n'est pas une key primaire !!!\n" + String.valueOf(colonnePk));
        } else
        {
            lstId = lstId.add(colonnePk).removeDoublons();
            return;
        }
    }

    /**
     * Delegates to the static check against this table's default primary key.
     */
    public PrimaryKeySchemaValue convertToPrimaryKeySchemaValue(ForeignKeySchemaValue fkSchemaValue)
        throws FatalException
    {
        return convertToPrimaryKeySchemaValue(this, getDefaultPrimaryKey(), fkSchemaValue);
    }

    public PrimaryKeySchemaValue createPrimaryKeySchemaValue(String tabStrInternatVal[])
        throws FatalException
    {
        return createPrimaryKeySchemaValue(this, table, getDefaultPrimaryKey(), lstId, tabStrInternatVal);
    }

    /**
     * Packet sub-values pair with lstId by position. Counts must be equal, and each column must
     * match its sub-value, or a FatalException is thrown before any value is built.
     */
    public PrimaryKeySchemaValue createPrimaryKeySchemaValue(MpPkValue mpPkValue)
        throws FatalException
    {
        ConstList lstMpSubPkValue = mpPkValue.getSubPkValueList();
        if(lstId.size() != lstMpSubPkValue.size())
            throw new FatalException(this, "Dans createPrimaryKeySchemaValue: lstId.size() != lstMpSubPkValue.size() -> " + lstId.size() + " != " + lstMpSubPkValue.size());
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < lstId.size(); i++)
        {
            SchemaColumn schemaColumn = (SchemaColumn)lstId.get(i);
            MpSubPkValue mpPkValueForOneColumn = (MpSubPkValue)lstMpSubPkValue.get(i);
            if(!schemaColumn.match(mpPkValueForOneColumn))
                throw new FatalException(this, "Cannot match the MpSubPkValue '" + String.valueOf(mpPkValueForOneColumn) + "' with the schemaColumn '" + String.valueOf(schemaColumn) + "'");
            String valeur = mpPkValueForOneColumn.getValue();
            SchemaValue schemaValueTmp = new SchemaValue(schemaColumn, valeur);
            arraylist.add(schemaValueTmp);
        }

        return new PrimaryKeySchemaValue(table, getDefaultPrimaryKey(), ConstList.createConfidence(arraylist));
    }

    public PrimaryKeySchemaValue createNullSchemaValue()
        throws FatalException
    {
        return createNullSchemaValue(this, table, getDefaultPrimaryKey(), lstId);
    }

    public MtSchemaTable getSchemaTable()
        throws FatalException
    {
        return table;
    }

    public MtCastFilter getDefaultCastFilter()
        throws FatalException
    {
        return getSchemaTable().getDefaultTable().getPrimaryKeyCastFilter();
    }

    /**
     * Always emits one sub-value per identity column, in lstId order. A column present in the set
     * sends its international string, which is null when undefined. A missing column sends an
     * unknown-value marker instead, so the packet keeps its shape.
     */
    public MpPkValue createMpPkValue(SchemaValueSet schemaValueSet)
        throws FatalException
    {
        ArrayList list = new ArrayList();
        ConstList lstSchemaColumn = getListSchemaColumn();
        for(int i = 0; i < lstSchemaColumn.size(); i++)
        {
            MtSchemaColumn schemaColumn = (MtSchemaColumn)lstSchemaColumn.get(i);
            if(schemaValueSet.isExistsSchemaValue(schemaColumn))
            {
                SchemaValue schemaValue = schemaValueSet.getSchemaValue(schemaColumn);
                String strValueInternational;
                if(schemaValue.isUndefined())
                    strValueInternational = null;
                else
                    strValueInternational = schemaValue.toInternationalString();
                MpSubPkValue mpSubPkValue = new MpSubPkValue(schemaColumn.getDefaultValueFormater().getMpSelectColumnType(), schemaColumn.getDbName(), strValueInternational);
                list.add(mpSubPkValue);
                continue;
            }
            MpSubPkValue mpSubPkValue = MpSubPkValue.createUnknownValue(schemaColumn.getDefaultValueFormater().getMpSelectColumnType(), schemaColumn.getDbName());
            list.add(mpSubPkValue);
        }

        return new MpPkValue(ConstList.createConfidence(list));
    }

    public String toString()
    {
        return "Key primaire : " + lstId.toString();
    }

    public ConstList getListSchemaColumn()
        throws FatalException
    {
        return lstId;
    }

    public MtPrimaryKey getDefaultPrimaryKey()
        throws FatalException
    {
        return getSchemaTable().getDefaultTable().getPrimaryKey();
    }

    /**
     * Always true here; it is protected, so a subclass can override it to let addColumn accept
     * columns not flagged as primary key.
     */
    protected boolean isCheckIntegrityEnabled()
        throws FatalException
    {
        return true;
    }

    /**
     * Builds one null-valued entry per listed column, in list order.
     */
    static PrimaryKeySchemaValue createNullSchemaValue(Object owner, MtSchemaTable table, MtPrimaryKey primaryKey, ConstList lstColID)
        throws FatalException
    {
        ArrayList list = new ArrayList();
        for(int i = 0; i < lstColID.size(); i++)
        {
            SchemaColumn schemaColumn = (SchemaColumn)lstColID.get(i);
            list.add(new SchemaValue(schemaColumn, null));
        }

        return new PrimaryKeySchemaValue(table, primaryKey, ConstList.createConfidence(list));
    }

    /**
     * Array entry i becomes the value of column i. A length mismatch, for example two columns and
     * three strings, throws before any value is built.
     */
    static PrimaryKeySchemaValue createPrimaryKeySchemaValue(Object owner, MtSchemaTable table, MtPrimaryKey primaryKey, ConstList lstColID, String tabStrInternatVal[])
        throws FatalException
    {
        if(lstColID.size() != tabStrInternatVal.length)
            throw new FatalException(owner, "Dans createPrimaryKeySchemaValue :\nlstId.size() != tabStrInternatVal.length\n" + lstColID.size() + " != " + tabStrInternatVal.length);
        ArrayList list = new ArrayList();
        for(int i = 0; i < lstColID.size(); i++)
        {
            SchemaColumn schemaColumn = (SchemaColumn)lstColID.get(i);
            String valeurInternational = tabStrInternatVal[i];
            SchemaValue schemaValue = new SchemaValue(schemaColumn, valeurInternational);
            list.add(schemaValue);
        }

        return new PrimaryKeySchemaValue(table, primaryKey, ConstList.createConfidence(list));
    }

    /**
     * Accepts only foreign-key values whose key is a SchemaForeignKey. That key's referenced table
     * must have, by reference, the same default primary key as the one passed in. Only then is the
     * column remapping delegated to the foreign key itself.
     */
    static PrimaryKeySchemaValue convertToPrimaryKeySchemaValue(Object owner, MtPrimaryKey primaryKey, ForeignKeySchemaValue fkSchemaValue)
        throws FatalException
    {
        if(!(fkSchemaValue.getSchemaForeignKey() instanceof SchemaForeignKey))
            throw new FatalException(owner, "fkSchemaValue.getSchemaForeignKey() (" + String.valueOf(fkSchemaValue.getSchemaForeignKey()) + ") should be an instance of SchemaForeignKey");
        SchemaForeignKey schemaForeignKey = (SchemaForeignKey)fkSchemaValue.getSchemaForeignKey();
        if(schemaForeignKey.getReferencedSchemaTable().getDefaultTable().getPrimaryKey() != primaryKey)
            throw new FatalException(owner, "cannot convertToPrimaryKeySchemaValue: fkSchemaValue (" + String.valueOf(fkSchemaValue) + ") has another primary key referenced:\n" + String.valueOf(schemaForeignKey.getReferencedSchemaTable().getDefaultTable().getPrimaryKey()) + " != " + String.valueOf(primaryKey));
        return schemaForeignKey.convertToPrimaryKeySchemaValue(fkSchemaValue);
    }

    private MtSchemaTable table;
    private ConstList lstId;

    {
        // Starts empty, so a key with no added columns yields empty values and packets.
        lstId = ConstList.createEmpty();
    }
}
