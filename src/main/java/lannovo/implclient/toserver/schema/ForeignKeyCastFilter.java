/*
 * Converts filters and value sets expressed on the referenced table's primary key into value
 * criteria on the columns of one ForeignKey (origine). Every conversion follows the same path. First,
 * origine's SchemaForeignKey turns a primary-key schema value into a foreign-key schema value. Then
 * origine.toValueSet maps it onto the table's columns, and Criteria.createValueCriteria builds the
 * result. Inputs are first checked for correspondence by comparing primary-key objects by
 * identity, and a mismatch raises FatalException instead of producing criteria.
 */
package lannovo.implclient.toserver.schema;

import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.util.ReportMessage;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.client.value.ValueSet;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * The ForeignKeyCastFilter transforms a Filter based on a PrimaryKey
 * of the referenced table (of the ForeignKey) to a Filter based on
 * the ForeignKey.
 **/
class ForeignKeyCastFilter implements MtCastFilter
{
    public ForeignKeyCastFilter (ForeignKey origine)
    {
        this.origine = origine;
    }
    public Criteria castFilter (Filter filter) throws FatalException
    {
        // Callers are expected to test isCorrespondingTo first; a filter without a matching
        // primary-key value is treated as a fatal error here, not a soft failure.
        if (!isCorrespondingTo(filter)) {
            throw new FatalException(this, "The filter <"+filter+"> must match here !!!");
        }
        ForeignKeySchemaValue valueFK = convertToForeignKeySchemaValue(filter.getPrimaryKeySchemaValue());
        ValueSet valueSet = origine.toValueSet(valueFK);
        return Criteria.createValueCriteria(valueSet, false, true);
    }

    public boolean isCorrespondingTo (Filter filter) throws FatalException
    {
        // A filter with no primary-key value can never be cast, so it is rejected before
        // getPrimaryKeySchemaValue is called.
        if (!filter.isExistsPrimaryKeySchemaValue()) return false;
        return isCorrespondingTo(filter.getPrimaryKeySchemaValue());
    }

    public String toString ()
    {
        return "MtCastFilter de "+origine;
    }

    /**
     * Hash and equality depend only on origine, so two cast filters for equal foreign keys are equal.
     */
    public int hashCode () {
        int h = getClass().toString().hashCode()*(-1);
        if (origine!=null) h += origine.hashCode()*3;
        return h;
    }
    public boolean equals (Object o) {
        if (o==this) return true;
        if (!(o instanceof ForeignKeyCastFilter)) return false;
        ForeignKeyCastFilter a = (ForeignKeyCastFilter)o;
        if (MelbaToolkit.notEquals(origine, a.origine)) return false;
        return true;
    }
    public ReportMessage getErrorMessage (SchemaValueSet valueSet) throws FatalException
    {
        // Only correspondence is checked: any corresponding value set yields ReportMessage(true),
        // and a non-corresponding one throws rather than returning an error message.
        if (!isCastSchemaValueCorresponding(valueSet)) {
            throw new FatalException(this, "the valueSet ("+valueSet+") must be corresponding to "+origine);
        }
        return new ReportMessage(true);
    }

    public Criteria toCriteria (SchemaValueSet valueSet) throws FatalException
    {
        if (!isCastSchemaValueCorresponding(valueSet)) {
            throw new FatalException(this, "the valueSet ("+valueSet+") must be corresponding to "+origine);
        }

        ForeignKeySchemaValue fkValueSet = null;

        // A PrimaryKeySchemaValue is converted directly. A ForeignKeySchemaValue is used as is
        // when it belongs to origine. Otherwise it is first mapped back to the referenced table's
        // primary-key value and then forward onto origine's key.
        if (valueSet instanceof PrimaryKeySchemaValue) {
            fkValueSet = convertToForeignKeySchemaValue((PrimaryKeySchemaValue)valueSet);
        } else if (valueSet instanceof ForeignKeySchemaValue) {
            fkValueSet = (ForeignKeySchemaValue)valueSet;
            // A value of another foreign key is converted through the referenced primary key
            if (fkValueSet.getSchemaForeignKey()!=origine) {
                PrimaryKeySchemaValue pkValueSet = fkValueSet.getSchemaForeignKey().getReferencedSchemaTable()
                        .getSchemaPrimaryKey().convertToPrimaryKeySchemaValue((ForeignKeySchemaValue)valueSet);

                fkValueSet = origine.getSchemaForeignKey().convertToForeignKeySchemaValue(pkValueSet);
            }
        } else {
            throw new FatalException(this, "the SchemaValueSet ("+valueSet+") must be an instance of PrimaryKeySchemaValue or ForeignKeySchemaValue");
        }

        // Whichever branch was taken, the foreign-key value is mapped onto origine's table columns in
        // the order of its schema columns.
        ValueSet columnValueSet = origine.toValueSet(fkValueSet);
        return Criteria.createValueCriteria(columnValueSet, false, true);
    }

    ////////////////////////////////////////////

    private ForeignKeySchemaValue convertToForeignKeySchemaValue (PrimaryKeySchemaValue pkSchemaValue)
            throws FatalException
    {
        return origine.getSchemaForeignKey().convertToForeignKeySchemaValue(pkSchemaValue);

    }

    private boolean isCastSchemaValueCorresponding (SchemaValueSet schemaValueSet)
            throws FatalException
    {
        if (schemaValueSet instanceof PrimaryKeySchemaValue) {
            return isCorrespondingTo((PrimaryKeySchemaValue)schemaValueSet);
        } else if (schemaValueSet instanceof ForeignKeySchemaValue) {
            // A foreign-key value corresponds when its key references a table with the same schema
            // primary-key object, compared by identity, as the table origine references; two foreign
            // keys to the same table are therefore interchangeable here.
            MtSchemaTable inSchemaTable = ((ForeignKeySchemaValue)schemaValueSet).getSchemaForeignKey().getReferencedSchemaTable();
            MtSchemaTable inRefSchemaTable = origine.getSchemaForeignKey().getReferencedSchemaTable();
            return inSchemaTable.getSchemaPrimaryKey()==inRefSchemaTable.getSchemaPrimaryKey();
        } else {
            return false;
        }
    }

    // Juste renvoie true si c'est la même PrimaryKey
    // Pas besoin de tester les PrimaryKeySchemaValue
    private boolean isCorrespondingTo (PrimaryKeySchemaValue pkSchemaValue) throws FatalException
    {
        MtSchemaTable refSchemaTable = origine.getSchemaForeignKey().getReferencedSchemaTable();
        // Compared by identity against the primary key of the referenced schema table's default
        // table, so an equal but distinct primary-key object does not match.
        return pkSchemaValue.getPrimaryKey()==refSchemaTable.getDefaultTable().getPrimaryKey();
    }

    /////////////////////////////////////////////

    private ForeignKey origine;
}
