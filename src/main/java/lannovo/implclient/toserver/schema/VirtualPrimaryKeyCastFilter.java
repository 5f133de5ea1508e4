/*
 * Converts filters and value sets that refer to one VirtualPrimaryKey into Criteria.
 * Correspondence is checked by reference identity. A primary-key value matches when its key is the
 * very origine object, and a foreign-key value matches when its referenced schema table's primary
 * key is origine. castFilter, toCriteria and getErrorMessage throw FatalException on a mismatch,
 * so callers are expected to test correspondence first.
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

/**
 * Description of a PrimaryKeyCastFilter
 */
class VirtualPrimaryKeyCastFilter implements MtCastFilter {

	public VirtualPrimaryKeyCastFilter(VirtualPrimaryKey origine) {
		this.origine=origine;
	}
	public Criteria castFilter(Filter filter) throws FatalException {
        if (!isCorrespondingTo(filter) ) {
			// Precondition: isCorrespondingTo(filter) must hold.
			throw new FatalException(this,"The filter <"+filter+"> must match here !!!");
        }
        PrimaryKeySchemaValue sv=filter.getPrimaryKeySchemaValue();

        return Criteria.createSchemaValueCriteria(sv,false,true);
    }

    public boolean isCorrespondingTo(Filter f) throws  FatalException {
    	// A filter without a primary-key value never corresponds.
    	if (!f.isExistsPrimaryKeySchemaValue()) {
    		return false; //TODO Filter should be re designed
    	} else {
    		return isCorrespondingTo(f.getPrimaryKeySchemaValue());
    	}
    }

	public String toString() {
		return "CastFilter of "+origine;
	}

//AVANCED implEMENTATION------------------------------------------------------------------------
	public ReportMessage getErrorMessage(SchemaValueSet vs) throws FatalException {
		//TODO After construction I should always control !!!
		if (! isCastSchemaValueCorresponding(vs) ) {
			throw new FatalException(this,"the valueSet ("+vs+") must be corresponding to "+origine);
		} else {
			// A corresponding value set is always reported with ReportMessage(true); no per-value
			// check is made here.
			return new ReportMessage(true);
		}
	}
	public Criteria toCriteria(SchemaValueSet vs) throws FatalException {
		//TODO After construction I should always control !!!
		if (! isCastSchemaValueCorresponding(vs) ) {
			throw new FatalException(this,"the valueSet ("+vs+") must be corresponding to "+origine);
		} else {
			SchemaValueSet  finalValues;
			// Foreign-key values go through SchemaPrimaryKey.convertToPrimaryKeySchemaValue
			// against origine. Any other value is cast to PrimaryKeySchemaValue, which the
			// correspondence check above guarantees.
			if (vs instanceof ForeignKeySchemaValue ) {
				ForeignKeySchemaValue fkSchemaValue =(ForeignKeySchemaValue)vs;
				//Translation if this cane be
				finalValues=SchemaPrimaryKey.convertToPrimaryKeySchemaValue(this, origine, fkSchemaValue);
			} else {
				finalValues= (PrimaryKeySchemaValue) vs;
			}
			// the criteria is built on the translated value set
			return Criteria.createSchemaValueCriteria(finalValues,false,true);
		}
	}

//-----------------------------------------------------------------------------------
//PRIVATE
//-----------------------------------------------------------------------------------
	private VirtualPrimaryKey origine;


	private boolean isCastSchemaValueCorresponding(SchemaValueSet vs) throws FatalException {
		if ( vs instanceof PrimaryKeySchemaValue ) {
			return isCorrespondingTo((PrimaryKeySchemaValue)vs);
		} else if ( vs instanceof ForeignKeySchemaValue ) {
			//ForeigKey will be translated to their equivalent primaryKey
			ForeignKeySchemaValue fkSV=(ForeignKeySchemaValue) vs;
			// Identity comparison: the foreign key must reference exactly this key object.
			return fkSV.getSchemaForeignKey().getReferencedSchemaTable().getSchemaPrimaryKey()==origine;
		} else  {
			// other cases are impossible
			return false;
		}
	}

	private boolean isCorrespondingTo(PrimaryKeySchemaValue sv) throws FatalException {
		//TODO BECAUSE  I CREATE SchemaObject, THIS TEST COULD BE WRONG !!!
		return sv.getPrimaryKey()==origine;
	}

}
