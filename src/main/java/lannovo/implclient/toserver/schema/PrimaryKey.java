/*
 * Binds a schema-level primary key (SchemaPrimaryKey) to one concrete Table. It exposes that
 * table's columns for the key and a cast filter that turns primary-key filters into value
 * criteria. The column list and the cast filter are built on first request and cached, while value
 * creation is delegated to the schema key. The static toValueSet maps each schema value in a set
 * to the table's matching key column, and PrimaryKeyCastFilter uses it too. Two instances are
 * equal when both their schema key and their table are equal.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.List;

import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.client.value.ValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class PrimaryKey implements MtPrimaryKey
{
    
    
    /**
     * Constructeur de PrimaryKey
     *
     * @param origine SchemaPrimaryKey
     * @param table Table
     */
    public PrimaryKey(SchemaPrimaryKey origine, Table table) throws FatalException
    {
        // A null schema key is rejected at once; the table is not checked, and hashCode and equals
        // tolerate null in both fields.
        if (origine==null)
            throw new FatalException(this, "origine should be defined");
        this.origine = origine;
        this.table = table;
    }
    
    
    public MtCastFilter getCastFilter() throws FatalException
    {
        // Created once and reused, so every caller gets the same filter instance for this key.
        if (castFilter==null)
            castFilter = new PrimaryKeyCastFilter(this);
        return castFilter;
    }
    
    
    /**
     * retourne la table a laquelle appartient cette cle primaire.
     * 
     * @return MtTable
     * @throws FatalException
     */
    public MtTable getTable() throws FatalException
    {
        return table;
    }
    
    /**
     * retourne la liste des colonnes de la cle, creee au premier appel.
     * @see Column
     */
    public ConstList getListColumn() throws FatalException
    {
        if (lstColumn==null)
            lstColumn = createListColumn();
        return lstColumn;
    }

    public PrimaryKeySchemaValue createPrimaryKeySchemaValue(String[] internationalStringValues) throws FatalException
    {
        return origine.createPrimaryKeySchemaValue(internationalStringValues);
    }
    
    
    public PrimaryKeySchemaValue createNullSchemaValue() throws FatalException
    {
        return origine.createNullSchemaValue();
    }
    

    
    /**
     * getSchemaPrimaryKey
     * retourne la cle primaire de schema a l'origine de cette cle.
     * 
     * @return SchemaPrimaryKey
     * 
     * @see SchemaPrimaryKey
     */
    SchemaPrimaryKey getSchemaPrimaryKey() throws FatalException
    {
        return origine;
    }
    
    
    public static ValueSet toValueSet(Object owner, Table table, SchemaValueSet valueSet) throws FatalException
    {
        ArrayList lst = new ArrayList();
        for (int i=0; i<valueSet.size(); i++)
        {
            SchemaValue schemaValue = valueSet.getSchemaValue(i);
            // Each value is converted against the table's own key column for its schema column, so
            // the resulting ValueSet keeps the order of valueSet.
            lst.add(schemaValue.toValue(table.getPkColumn(schemaValue.getSchemaColumn())));
        }
        return new ValueSet(ConstList.createConfidence(lst));
    }
    
    public String toString()
    {
        return "PK table=" + table + " origine=" + origine;
    }
    
    
    
    public int hashCode()
    {
        // Starts from the negated hash of the class name and adds the field hashes weighted by 3
        // and 5. The fields are the same two that equals compares, so equal keys get equal hashes.
        int result = getClass().toString().hashCode() * -1;
        if (origine!=null)
            result += (origine.hashCode() * 3);
        if (table!=null)
            result += (table.hashCode() * 5);
        return result;
    }
    
    public boolean equals(Object obj)
    {
        if (obj==this)
            return true;
        if (!(obj instanceof PrimaryKey))
            return false;
        
        PrimaryKey pk = (PrimaryKey) obj;
        if (MelbaToolkit.notEquals(origine, pk.origine))
            return false;
        if (MelbaToolkit.notEquals(table, pk.table))
            return false;
        return true;
    }
    
    
    private ConstList createListColumn() throws FatalException
    {
        ArrayList lst = new ArrayList();
        ConstList lstSchemaColumn = origine.getListSchemaColumn();
        for (int i=0; i<lstSchemaColumn.size(); i++)
        {
            // The list follows the schema key's column order, so the n-th entry is the table
            // column for the n-th schema column.
            MtSchemaColumn schemaColumn = (MtSchemaColumn) lstSchemaColumn.get(i);
            lst.add(table.getPkColumn(schemaColumn));
        }
        return ConstList.createConfidence(lst);
    }
    
    private SchemaPrimaryKey origine;
    private Table table;
    private ConstList lstColumn;
    private MtCastFilter castFilter;
}
