/*
 * Binds a schema-level foreign key (origine) to one concrete Table, so that its columns and values
 * can be resolved against that table. The referenced schema table is read from origine once, at
 * construction. The column list and the cast filter are built lazily on first request and then
 * kept for the object's lifetime. Column resolution and value conversion both walk origine's
 * schema columns in order and look each one up with table.getColumn, so positions in getListColumn
 * and in toValueSet results line up. ForeignKeyCastFilter calls back into toValueSet and
 * getSchemaForeignKey to turn primary-key filters into criteria on this key.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.SchemaValueSet;
import lannovo.client.value.ValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * The ForeignKey is refered to a {@link Table} and a referenced {@link SchemaTable}.
 * The origine of a ForeignKey is a {@link SchemaForeignKey}.
 *
 * The ForeignKey hashcode method is implemented (must be used only that is
 * final class).
 **/
public class ForeignKey implements MtForeignKey
{
    public ForeignKey (SchemaForeignKey _origine,
                       Table _table,
                       String _name,
                       String _completeName)
        throws FatalException
    {
        // Only origine is checked; table, name and completeName are stored as given, and the cast
        // below assumes origine's referenced table is a SchemaTable.
        if (_origine == null) throw new FatalException(this, "origine should be defined");
        this.origine = _origine;
        this.table = _table;
        // Cached here, so later changes to what origine references are not seen by
        // getReferencedSchemaTable, acceptReferencedTable, toString or equals.
        referencedSchemaTable = (SchemaTable)origine.getReferencedSchemaTable();
        name = _name;
        completeName = _completeName;
    }


    public ForeignKey (SchemaForeignKey _origine,
                       Table _table)
        throws FatalException
    {
        // Reuses origine's own name and complete name for callers that do not give the key a
        // per-table name.
        this (_origine, _table, _origine.getName(), _origine.getCompleteName());
    }

    /**
     * The CastFilter is use to convert the Filter for last Table.
     * If there is more than one table beetween the selected table and
     * the filtered table, the next table provide a CastFilter which convert
     * the current Filter to the Filter of the next table (cast the filter).
     *
     * @exception FatalException is thrown in case of malfunction...
     **/
    public MtCastFilter getCastFilter () throws FatalException
    {
        // Created on first call and reused afterwards, so repeated calls return the same instance;
        // no locking guards this lazy step.
        if (castFilter == null) castFilter = new ForeignKeyCastFilter(this);
        return castFilter;
    }
    /**
     * Return the Referenced SchemaTable.
     *
     * @return the Referenced SchemaTable
     * @exception FatalException is thrown in case of malfunction...
     **/
    public MtSchemaTable getReferencedSchemaTable ()
        throws FatalException
    {
        // Get the ReferencedSchemaTable (of the SchemaForeignKey)
        return referencedSchemaTable;
    }

    /**
     * Get the current table.
     *
     * @return a Table instance
     **/
    public MtTable getTable ()
        throws FatalException
    {
        return table;
    }

    /**
     * Tell if all columns have to be not null...
     **/
    public boolean isColumnsNotNull () throws FatalException
    {
        return getSchemaForeignKey().isNotNull();
    }

    /**
     * Get the ForeignKey name without any table name.
     *
     * @return a String text
     **/
    public String getName ()
        throws FatalException
    {
        return name;
    }

    /**
     * Get the complete name of this ForeignKey
     *
     * @return a String text
     **/
    public String getCompleteName ()
        throws FatalException
    {
        return completeName;
    }

    /**
     * Tell if the referencedTable is referenced by this ForeignKey...
     *
     * @return true if {@link referencedTable} is referenced by this ForeignKey
     * @exception FatalException is thrown in case of malfunction...
     **/
    public boolean acceptReferencedTable (MtTable referencedTable) throws FatalException
    {
        // The decision is left to the given table, which is asked whether it corresponds to the
        // cached referenced schema table.
        return referencedTable.isCorrespondingTo(referencedSchemaTable);
    }

    /**
     * Get the list of all {@link Column}
     * The returned Collection must be 'confident' !!!
     *
     * @return ConstList instance (confident)
     **/
    public ConstList getListColumn () throws FatalException
    {
        // Built once from origine and table and then reused; a later change to the table's columns
        // is not reflected in the cached list.
        if (lstColumn == null) lstColumn = createListColumn();
        return lstColumn;
    }

    public String toString ()
    {
        return "FK "+table+" -> "+referencedSchemaTable;
    }
    public int hashCode () {
        // Weighted sum of the negated class-name hash and each non-null field's hash times a
        // distinct odd multiplier (3, 5, 7, 11, 13); int overflow simply wraps.
        int h = getClass().toString().hashCode()*(-1);
        if (origine!=null) h += origine.hashCode()*3;
        if (table!=null) h += table.hashCode()*5;
        if (referencedSchemaTable!=null) h += referencedSchemaTable.hashCode()*7;
        if (name!=null) h += name.hashCode()*11;
        if (completeName!=null) h += completeName.hashCode()*13;
        return h;
    }
    public boolean equals (Object o) {
        if (o==this) return true;
        if (!(o instanceof ForeignKey)) return false;
        ForeignKey a = (ForeignKey)o;
        // Fields are compared pairwise through MelbaToolkit.notEquals; origine, table, referenced
        // schema table, name and complete name take part.
        if (MelbaToolkit.notEquals(origine, a.origine)) return false;
        if (MelbaToolkit.notEquals(table, a.table)) return false;
        if (MelbaToolkit.notEquals(referencedSchemaTable, a.referencedSchemaTable)) return false;
        if (MelbaToolkit.notEquals(name, a.name)) return false;
        if (MelbaToolkit.notEquals(completeName, a.completeName)) return false;
        return true;
    }

    /**
     * Package-level helper used by ForeignKeyCastFilter: turns a schema-level value set into a
     * ValueSet bound to this key's table columns.
     */
    ValueSet toValueSet (SchemaValueSet valueSet)
        throws FatalException
    {
        ArrayList lst = new ArrayList();

        ConstList listSchemaColumn = origine.getListSchemaColumn();
        for (int i=0; i<listSchemaColumn.size(); i++) {
            MtSchemaColumn schemaColumn = (MtSchemaColumn)listSchemaColumn.get(i);
            MtColumn column = table.getColumn(schemaColumn);
            // Each schema value is converted against the matching table column, so the output
            // keeps the order of origine's schema columns; a two-column key yields two values in
            // that same order.
            lst.add (valueSet.getSchemaValue(schemaColumn).toValue(column));
        }
        return new ValueSet(ConstList.createConfidence(lst));
    }

    SchemaForeignKey getSchemaForeignKey () throws FatalException {return origine;}


    ////////////////////////////////////////////

    private ConstList createListColumn () throws FatalException
    {
        ArrayList lst = new ArrayList();
        ConstList listSchemaColumn = origine.getListSchemaColumn();
        for (int i=0; i<listSchemaColumn.size(); i++) {
            MtSchemaColumn schemaColumn = (MtSchemaColumn)listSchemaColumn.get(i);
            // Each entry is the table's column for the schema column at the same position, so the
            // list has exactly as many entries as origine has schema columns.
            lst.add(table.getColumn(schemaColumn));
        }
        return ConstList.createConfidence(lst);
    }

    private SchemaForeignKey origine;
    private Table table;
    private SchemaTable referencedSchemaTable;
    private String name, completeName;
    /**
     * Lazily filled caches; null means not built yet.
     */
    private ConstList lstColumn;
    private MtCastFilter castFilter;
}
