/*
 * Prepares a single-row update of non-key columns, with the row chosen by a filter on the table's
 * primary key. setSchemaValue and setFilter each validate their input before storing it.
 * loadUpdate needs both, builds an UpdateQuery from the filter, the key derived from it and the
 * new values, and executes it through the database. It then clears both, so every update starts
 * from scratch. The cast-filter and insensitivity setters always throw, and createUpdateResult
 * wraps a server report and its query into an UpdateResult.
 */
package lannovo.implclient.query.updatebuilder;

import lannovo.client.query.MtUpdateQuery;
import lannovo.client.query.MtUpdateQueryBuilder;
import lannovo.client.query.MtUpdateResult;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.query.result.UpdateResult;
import lannovo.implclient.query.update.UpdateQuery;
import lannovo.melbapacket.MpUpdateQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class UpdateQueryBuilder implements MtUpdateQueryBuilder {
	public UpdateQueryBuilder(MtDatabase db, MtSchemaTable T) throws FatalException {
		database = db;
		if (T==null) {
				throw new FatalException(this, "La table est null !!!");
		}
		table = T;
	}
	
	public void endOfCustomization() throws FatalException {
		if (isAlreadyStuck) {
			throw new FatalException(this, "is already fixed!");
		}
		isAlreadyStuck = true;
	}	

	public final MtDatabase getDatabase() throws FatalException {
		return database;
	}
	
	/**
	 * Each value must name a column of this table and must not touch a primary-key column, since
	 * the key only selects the row through the filter. A NOT NULL column also cannot get an
	 * undefined value. The first failure throws and keeps the previous set.
	 */
	public void setSchemaValue(SchemaValueSet vset) throws FatalException {
		
		// verification des colonnes par rapport a la table
		ConstList lst = vset.toConstList();
		for (int i=0; i<lst.size(); i++) {
			SchemaValue value = (SchemaValue)lst.get(i);
			MtSchemaColumn sc = value.getSchemaColumn();
			if (!table.getListSchemaColumn().contains(sc)) {
    				throw new FatalException(this, "La value "+value+" ne correspond pas a la table "+table+" de la query update");			
			}
			
			if (sc.isPartOfPrimaryKey()) {
				throw new FatalException(this, "Tentative de UPDATE de la key primaire : "+sc+" avec :\n"+value);
			}
			if (sc.isNotNull() && value.isUndefined()) {
				throw new FatalException(this, "La value "+sc+" ne peut etre null"+" avec :\n"+value);
			}

		}
		
		valueSet = vset;
	}

	public void addIgnoreCastFilter(MtCastFilter CF) throws FatalException {
		throw new FatalException(this, "appel impossible !!!");
	}

	public void setModeInsensibleToFilter(boolean insensitive) throws FatalException {
		throw new FatalException(this, "appel impossible !!!");
	}
	
	/**
	 * Same rule as for deletes: only a filter corresponding to the primary-key cast filter is
	 * accepted, so an update reaches one key only.
	 */
	public void setFilter(Filter F) throws FatalException {
		if (!(table.getDefaultTable().getPrimaryKeyCastFilter().isCorrespondingTo(F))) {
			throw new FatalException(this, "filtrage faux pour UPDATE :\n" + F + "\nne correspond pas à: \n" + table.getSchemaPrimaryKey());
		}
		filter = F;
	}

	/**
	 * Returns true for any argument, null included.
	 */
	public boolean isSensibleToFilter(Filter filter) throws FatalException {
		return true;
	}

	public Filter getCurrentFilter() throws FatalException {
		return filter;
	}

	public MtUpdateResult loadUpdate()
		throws FatalException {
		MtUpdateResult R;
		
		// Values are checked before the filter, so when neither is set the error names the missing
		// valueSet.
		if (valueSet==null) {
			throw new FatalException(this, "valueSet is null !!!");
					
			}
		if (filter==null) {
			throw new FatalException(this, "filter is required here !!!");
		}
		PrimaryKeySchemaValue Key = filter.getPrimaryKeySchemaValue();
		
		// The label is "Modification de " followed by the filter's extracted values joined with ",
		// "; the key comes from the filter, not from the value set.
		R = getDatabase().executeUpdate(this, new UpdateQuery(true, "Modification de "+filter.getExtractedValueSet().toDisplayableDefaultString(", "), filter, 1, table, Key, valueSet));
		// Both are cleared only after executeUpdate returns; if it throws, the filter and values
		// remain set.
		filter = null;
		valueSet = null;
		return R;
	}

	public MtUpdateResult createUpdateResult(MpUpdateQueryReport updateReport, MtUpdateQuery uq)
		throws FatalException {
		return new UpdateResult (updateReport, uq);
	}

	
	private Filter filter;
	private MtSchemaTable table;
	private SchemaValueSet valueSet;

	private boolean isAlreadyStuck = false;
	private MtDatabase database;
}
