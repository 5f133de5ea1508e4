/*
 * Casts filters and schema value sets that target one PrimaryKey into value criteria on that key's
 * table. The input is first checked to refer to this key by identity of the key objects.
 * Primary-key values are used directly, while foreign-key values referencing this key are first
 * converted into primary-key values. Input that does not match raises FatalException, so callers
 * test it with isCorrespondingTo beforehand.
 */
package lannovo.implclient.toserver.schema;

import lannovo.client.util.ReportMessage;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

class PrimaryKeyCastFilter implements MtCastFilter
{
    
    public PrimaryKeyCastFilter(PrimaryKey origine)
    {
        this.origine = origine;
    }
    
    public Criteria castFilter(Filter filter) throws FatalException
    {
        // The match check must pass; calling this with a filter that has no matching primary-key
        // value is treated as a fatal error.
        if (!isCorrespondingTo(filter))
            throw new FatalException(this,"The filter <" + filter + "> must match here !!!");
        PrimaryKeySchemaValue primaryKeySchemaValue = filter.getPrimaryKeySchemaValue();
        
        return Criteria.createValueCriteria(
                PrimaryKey.toValueSet(this, (Table)origine.getTable(), primaryKeySchemaValue),
                false,
                true);
    }
    
    public boolean isCorrespondingTo(Filter filter) throws FatalException
    {
        if (!filter.isExistsPrimaryKeySchemaValue())
            return false;
        return isCorrespondingTo(filter.getPrimaryKeySchemaValue());
    }
    
    public String toString()
    {
        return "MtCastFilter de " + origine;
    }
    
    
    public int hashCode()
    {
        int result = getClass().toString().hashCode() * -1;
        if (origine!=null)
            result += (origine.hashCode() * 3);
        return result;
    }
    
    public boolean equals(Object obj)
    {
        if (obj==this)
            return true;
        if (!(obj instanceof PrimaryKeyCastFilter))
            return false;
        
        PrimaryKeyCastFilter pkcf = (PrimaryKeyCastFilter) obj;
        if (MelbaToolkit.notEquals(origine, pkcf.origine))
            return false;
        return true;
    }
    
    
    public ReportMessage getErrorMessage(SchemaValueSet valueSet) throws FatalException
    {
        // Once the value set matches, no error is ever reported: the result is always a
        // ReportMessage built with true.
        if (!isCastSchemaValueCorresponding(valueSet))
            throw new FatalException(this, "the valueSet (" + valueSet + ") must be corresponding to " + origine);
        return new ReportMessage(true);
    }

    public Criteria toCriteria(SchemaValueSet valueSet) throws FatalException
    {
        if (!isCastSchemaValueCorresponding(valueSet))
            throw new FatalException(this, "the valueSet (" + valueSet + ") must be corresponding to " + origine);

        PrimaryKeySchemaValue pksv;
        // Foreign-key values are converted through SchemaPrimaryKey, so the criteria are always
        // built from primary-key values on this key's table.
        if (valueSet instanceof ForeignKeySchemaValue)
            pksv = SchemaPrimaryKey.convertToPrimaryKeySchemaValue(this, origine, (ForeignKeySchemaValue) valueSet);
        else
            pksv = (PrimaryKeySchemaValue) valueSet;

        return Criteria.createValueCriteria(
                         PrimaryKey.toValueSet(this, (Table)origine.getTable(), pksv),
                         false, true);
    }


    private boolean isCastSchemaValueCorresponding(SchemaValueSet schemaValue) throws FatalException
    {
        if (schemaValue instanceof PrimaryKeySchemaValue)
            return isCorrespondingTo((PrimaryKeySchemaValue) schemaValue);
        
        if (schemaValue instanceof ForeignKeySchemaValue)
        {
            ForeignKeySchemaValue fksv = (ForeignKeySchemaValue) schemaValue;
            // Identity comparison: the foreign key must reference the schema table whose primary
            // key is the schema key underlying this filter's key object.
            return (fksv.getSchemaForeignKey().getReferencedSchemaTable().getSchemaPrimaryKey() == origine.getSchemaPrimaryKey());
        }

        return false;
    }


    private boolean isCorrespondingTo(PrimaryKeySchemaValue schemaValue) throws FatalException
    {
        // Matches only values whose key is, by identity, the default PrimaryKey of the underlying
        // schema key. Values created for another instance of the same schema key therefore do not
        // match.
        return (schemaValue.getPrimaryKey() == origine.getSchemaPrimaryKey().getDefaultPrimaryKey()
                  // voir SchemaPrimaryKey.getDefaultPrimaryKey
                );
    }
    
    
    private PrimaryKey origine;
}
