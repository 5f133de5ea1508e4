/*
 * Carries one delete request. It names the target dbms, database and schema table, the rows chosen
 * by a list of primary key values and/or a criteria, and an optional cap on how many rows may be
 * removed. The constructor stores its arguments with no checks, so any reference field may be
 * null, and the accessors just read them back. A limit of -1 means no cap:
 * isMaxRecordsToDeleteExisting reports it, and getMaxRecordsToExtract refuses to return it. equals
 * and hashCode cover every field.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Delete Query Packet
 */
public class MpDeleteQuery implements Serializable {

////////
//  I. CONSTRUCTOR & BUILDER
////////

///
//	I.B. regular constructors
///

	public MpDeleteQuery(ConstList lstPkValue, MpCriteria criteria,
			String dbms, String database, String schemaTable,
			int maxRecordsToDelete)
			throws FatalException {

		// Nothing is validated here; only the value -1 has a special meaning, namely no row limit.
		this.lstPkValue = lstPkValue;
		this.criteria = criteria;

		this.dbms = dbms;
		this.database = database;
		this.schemaTable = schemaTable;

		this.maxRecordsToDelete = maxRecordsToDelete;
	}

////////
//  III. ACCESSORS
////////

	public ConstList getPkValueList() throws FatalException {
		return lstPkValue;
	}

	public MpCriteria getCriteria() throws FatalException {
		return criteria;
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

	// check if table order used a limit for max records to delete
	public boolean isMaxRecordsToDeleteExisting() throws FatalException {
		return maxRecordsToDelete != -1;
	}

	/** Please check isMaxRecordsToDeleteExisting() before */
	public int getMaxRecordsToExtract() throws FatalException {
		// Returns maxRecordsToDelete; the guard keeps the -1 no-limit marker from being read as a
		// row count.
		if (isMaxRecordsToDeleteExisting() == false) {
			throw new FatalException(this,"Method disabled, please check isMaxRecordsToDeleteExisting() before");
		}
		return maxRecordsToDelete;
	}

////////
//  IV. ACTIONS / BEHAVIOUR
////////

	@Override
	public String toString() {

		StringBuffer buff = new StringBuffer();
		// dbms, database and the limit are left out of the log text, and a null key list or
		// criteria is omitted rather than printed.
		buff.append("DeleteQuery: on " + schemaTable);
		if (lstPkValue != null) {
			buff.append(" pk = " + lstPkValue);
		}
		if (criteria != null) {
			buff.append(" criteria = " + criteria);
		}

		return buff.toString();
	}

///
//	object special methods
///

	@Override
	public int hashCode() {

		// Negated class-name hash plus a multiple of each set field; a limit of 100 adds 7 * 100 =
		// 700, while the -1 marker adds nothing.
		int finalCode = this.getClass().toString().hashCode() * (-1);

		if (this.lstPkValue != null) {
			finalCode += 3 * this.lstPkValue.hashCode();
		}
		if (this.criteria != null) {
			finalCode += 5 * this.criteria.hashCode();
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
		if (this.maxRecordsToDelete != -1) {
			finalCode += 7 * maxRecordsToDelete;
		}

		return finalCode;
	}

	@Override
	public boolean equals(Object obj) {

		// 0. same reference
		if (obj == this) {
			return true;
		}
		// 1. same *defined* type => not only "MpDeleteQuery" type !
		if (obj instanceof MpDeleteQuery == false) {
			return false;
		}
		MpDeleteQuery other = (MpDeleteQuery) obj;

		// do not assume null field are excluded
		if (MelbaToolkit.notEquals(this.lstPkValue, other.lstPkValue)) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.criteria, other.criteria)) {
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
		// Compared as raw ints, so -1 (no limit) differs from every real limit.
		if (this.maxRecordsToDelete != other.maxRecordsToDelete) {
			return false;
		}

		// even if their classes differ
		return true;
	}

////////
//  V. INTERNAL DATA STRUCTURE
////////

	private ConstList lstPkValue;
	private MpCriteria criteria; // user value in WHERE clause
	private String dbms;
	private String database;
	private String schemaTable; // database.schema.table
	/**
	 * -1 when no limit is set.
	 */
	private int maxRecordsToDelete;

}
