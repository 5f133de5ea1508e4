/*
 * Carries one insert request: a required primary key value, the list of values to insert, the
 * target dbms, database and schema table, and an optional row limit where -1 means none. The
 * constructor rejects a null key and stores the rest unchecked. changePkValue builds a new request
 * that differs only in the key and leaves this one untouched. equals and hashCode ignore pkValue,
 * so two requests differing only in their key compare equal.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Insert Query Packet
 */
public class MpInsertQuery implements Serializable {

////////
//  I. CONSTRUCTOR & BUILDER
////////

///
//	I.B. regular constructors
///

	public MpInsertQuery(MpPkValue pkValue, ConstList lstValueToInsert,
			String dbms, String database, String schemaTable,
			int maxRecordsToInsert)
			throws FatalException {

		// pkValue is mandatory !
		if (pkValue == null) {
			// The key check runs before any field is assigned.
			throw new FatalException(this,"pkValue is required");
		}
		this.pkValue = pkValue;
		this.lstValueToInsert = lstValueToInsert;

		this.dbms = dbms;
		this.database = database;
		this.schemaTable = schemaTable;

		this.maxRecordsToInsert = maxRecordsToInsert;
	}

///
//	I.C. advanced constructors from existing MpInsertQuery
///

	public MpInsertQuery changePkValue(MpPkValue pkValue) throws FatalException {
		// Going through the public constructor gives the new key the same null check; the value
		// list reference is shared with this request.
		return new MpInsertQuery(pkValue,this.lstValueToInsert,
				this.dbms,this.database,this.schemaTable,this.maxRecordsToInsert);
	}

////////
//  III. ACCESSORS
////////

	/** mandatory, never null */
	public MpPkValue getPkValue() throws FatalException {
		return pkValue;
	}

	public ConstList getValueToInsertList() throws FatalException {
		return lstValueToInsert;
	}

	public String getDbms() throws FatalException {
		return dbms;
	}

	public String getDatabase() throws FatalException {
		return database;
	}

	public String getSchemaTable() throws FatalException {
		return schemaTable;
	}

	// check if table order used a limit for max records to insert
	public boolean isMaxRecordsToInsertExisting() throws FatalException {
		return maxRecordsToInsert != -1;
	}

	/** Please check isMaxRecordsToInsertExisting() before */
	public int getMaxRecordsToExtract() throws FatalException {
		// Returns maxRecordsToInsert; the guard keeps the -1 no-limit marker from being read as a
		// row count.
		if (isMaxRecordsToInsertExisting() == false) {
			throw new FatalException(this,"Method disabled, please check isMaxRecordsToInsertExisting() before");
		}
		return maxRecordsToInsert;
	}

////////
//  IV. ACTIONS / BEHAVIOUR
////////

	@Override
	public String toString() {

		StringBuffer buff = new StringBuffer();
		// The primary key value is not printed.
		buff.append("InsertQuery: on " + schemaTable);
		if (lstValueToInsert != null) {
			buff.append(" values = " + lstValueToInsert);
		}

		return buff.toString();
	}

///
//	object special methods
///

	@Override
	public int hashCode() {

		// pkValue takes no part, matching equals; a limit of 10 adds 7 * 10 = 70, and -1 adds
		// nothing.
		int finalCode = this.getClass().toString().hashCode() * (-1);

		if (this.lstValueToInsert != null) {
			finalCode += 3 * this.lstValueToInsert.hashCode();
		}
		if (this.dbms != null) {
			finalCode += 11 * this.dbms.hashCode();
		}
		if (this.database != null) {
			finalCode += 17 * this.database.hashCode();
		}
		if (this.schemaTable != null) {
			finalCode += 19 * this.schemaTable.hashCode();
		}
		if (this.maxRecordsToInsert != -1) {
			finalCode += 7 * maxRecordsToInsert;
		}

		return finalCode;
	}

	@Override
	public boolean equals(Object obj) {

		// 0. same reference
		if (obj == this) {
			return true;
		}
		// 1. same *defined* type => not only "MpInsertQuery" type !
		if (obj instanceof MpInsertQuery == false) {
			return false;
		}
		MpInsertQuery other = (MpInsertQuery) obj;

		// do not assume null field are excluded
		if (MelbaToolkit.notEquals(this.lstValueToInsert, other.lstValueToInsert)) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.dbms, other.dbms)) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.database, other.database)) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.schemaTable, other.schemaTable)) {
			return false;
		}
		if (this.maxRecordsToInsert != other.maxRecordsToInsert) {
			return false;
		}

		// even if their classes differ
		return true;
	}

////////
//  V. INTERNAL DATA STRUCTURE
////////

	private MpPkValue pkValue;
	private ConstList lstValueToInsert;
	private String dbms;
	private String database;
	private String schemaTable; // database.schema.table
	/**
	 * -1 when no limit is set.
	 */
	private int maxRecordsToInsert;

}
