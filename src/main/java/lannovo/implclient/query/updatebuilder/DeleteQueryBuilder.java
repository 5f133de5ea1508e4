/*
 * Builds a single-row delete keyed by primary key for one fixed table. setFilter accepts only a
 * filter that matches the table's primary-key cast filter. loadDelete turns that filter into a
 * DeleteQuery and hands it to the database. Each successful loadDelete consumes the filter, so
 * setFilter must be called again before the next delete. createDeleteResult wraps a server report
 * and its query into a DeleteResult.
 */
package lannovo.implclient.query.updatebuilder;

import lannovo.client.query.MtDeleteQuery;
import lannovo.client.query.MtDeleteQueryBuilder;
import lannovo.client.query.MtDeleteResult;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.implclient.query.result.DeleteResult;
import lannovo.implclient.query.update.DeleteQuery;
import lannovo.melbapacket.MpDeleteQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class DeleteQueryBuilder implements MtDeleteQueryBuilder {
	
	/**
	 * The table is required and a null one throws FatalException, while the database is stored
	 * without any check.
	 */
	public DeleteQueryBuilder(MtDatabase db, MtSchemaTable T) throws FatalException {
		database = db;
		if (T==null) {
				throw new FatalException(this, "La table est null !!!");
		}
		table = T;
	}
	
	public void addTableDependente(MtSchemaTable T) throws FatalException {
		lstTableDependente = lstTableDependente.add(T);
	}

	/**
	 * Only a second call is rejected; the flag is not read anywhere else in this class.
	 */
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
	 * Cast-filter options are always refused, because a delete here is filtered on the full
	 * primary key.
	 */
	public void addIgnoreCastFilter(MtCastFilter CF) throws FatalException {
		throw new FatalException(this, "appel impossible !!!");
	}

	public void setModeInsensibleToFilter(boolean insensitive)
		throws FatalException {
		throw new FatalException(this, "appel impossible !!!");
	}

	public void setFilter(Filter F) throws FatalException {
		// A filter that does not correspond to the table's primary key is rejected, so a delete
		// targets one key only; on rejection the previous filter stays in place.
		if (!(table.getDefaultTable().getPrimaryKeyCastFilter().isCorrespondingTo(F))) {
			throw new FatalException(this, "filtrage faux pour DELETE :\n" + F + "\nne correspond pas à: \n" + table.getSchemaPrimaryKey());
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

	public MtDeleteResult loadDelete() throws FatalException {
		MtDeleteResult R;
		if (filter==null) {
			throw new FatalException(this, "filter is required here !!!");
		}
		PrimaryKeySchemaValue Key = filter.getPrimaryKeySchemaValue();
		
		// The label is "Suppression de " followed by the filter's extracted values joined with ",
		// ", and the key passed along is the one derived from the filter.
		R = getDatabase().executeDelete(this, new DeleteQuery(true, "Suppression de "+filter.getExtractedValueSet().toDisplayableDefaultString(", "), filter, 1, table, Key));
		// The filter is cleared only after executeDelete returns, so the next delete needs a fresh
		// setFilter; if the call throws, the filter stays set.
		filter = null;
		return R;
	}


	public MtDeleteResult createDeleteResult(
		MpDeleteQueryReport dqReport,
		MtDeleteQuery dq)
		throws FatalException {
		return new DeleteResult(dqReport, dq);
	}

	private ConstList lstTableDependente = ConstList.createEmpty();
	private MtSchemaTable table;
	private Filter filter;
	private boolean isAlreadyStuck = false;
	private MtDatabase database;
}
