/*
 * Collects the values of one row and inserts them into a fixed table. setSchemaValue validates
 * every value against the table's columns and NOT NULL rules before storing the set. loadInsert
 * requires that set, sends it as an InsertQuery through the database, then clears it, so each
 * insert needs new values. createInsertResult wraps a server report and its query into an
 * InsertResult.
 */
package lannovo.implclient.query.updatebuilder;

import lannovo.client.query.MtInsertQuery;
import lannovo.client.query.MtInsertQueryBuilder;
import lannovo.client.query.MtInsertResult;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.query.result.InsertResult;
import lannovo.implclient.query.update.InsertQuery;
import lannovo.melbapacket.MpInsertQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class InsertQueryBuilder implements MtInsertQueryBuilder {
	
	public InsertQueryBuilder(MtDatabase db, MtSchemaTable T) throws FatalException {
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
	 * Each value's column must belong to this table, and a NOT NULL column cannot carry an
	 * undefined value. The first bad value throws and leaves any earlier set unchanged. An empty
	 * set passes the loop and is stored, and table columns absent from the set are not checked
	 * here.
	 */
	public void setSchemaValue(SchemaValueSet vset) throws FatalException {
		
		// verification des colonnes par rapport a la table
		ConstList lst = vset.toConstList();
		for (int i=0; i<lst.size(); i++) {
			SchemaValue value = (SchemaValue)lst.get(i);
			MtSchemaColumn sc = value.getSchemaColumn();
			if (!table.getListSchemaColumn().contains(sc)) {
    				throw new FatalException(this, "La value "+value+" ne correspond pas a la table "+table+" de la query insert");			
			}
			if (sc.isNotNull() && value.isUndefined()) {
				throw new FatalException(this, "La value "+sc+" ne peut etre null"+" avec :\n"+value);
			}
		}
		
		valueSet = vset;
	}
	
	public MtSchemaTable getSchemaTable() {
		return table;
	}
	
	
	/**
	 * Requires a prior successful setSchemaValue; the query label is "Ajout de " followed by the
	 * set's string form.
	 */
	public MtInsertResult loadInsert()
		throws FatalException {

		MtInsertResult R;
		
		if (valueSet==null) {
			throw new FatalException(this, "valueSet is null !!!");
		}
		
		R = getDatabase().executeInsert(this, new InsertQuery(
			true, "Ajout de "+valueSet.toString(), 1, table, valueSet));
		// The set is cleared only after executeInsert returns, so if that call throws the values
		// are still set.
		valueSet = null;
		return R;
	}


	public MtInsertResult createInsertResult(
		MpInsertQueryReport iqReport,
		MtInsertQuery iq)
		throws FatalException {
		return new InsertResult(iqReport, iq);
			}

	private MtSchemaTable table;
	private PrimaryKeySchemaValue pkSchemaValue;
	private SchemaValueSet valueSet;

	private boolean isAlreadyStuck = false;
	private MtDatabase database;
	
}
