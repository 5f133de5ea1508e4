/*
 * Records, for one dbms, database and schemaTable triple, which rows were deleted, updated or
 * inserted. Each kind is kept as a list of MpPkValue keys created on first use, and updates and
 * inserts also keep a parallel list of value sets at the same indices. Each kind also has a
 * boolean multiple flag, set by its own method and independent of the lists. Callers feed data
 * through addDeleted, addUpdated and addInserted, and addCopyOf merges another update for the same
 * triple while skipping keys already present. Readers must check the matching isPrecis…Existing
 * method before each list getter, which throws while its list is still null.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * The class MpBufferTableUpdate represents the tag of all data that were modified on a single 
 * table. The data corresponding to this tag can be:<BR>
 * <UL>
 * 	<LI>deleted</LI>
 * 	<LI>updated</LI>
 *	<LI>inserted</LI>
 * </UL>
 * <BR>
 * <BR>
 * A MpBufferTableUpdate contains:<BR>
 * <UL>
 * 	<LI>the dbms (dbms)</LI>
 * 	<LI>the database (database)</LI>
 * 	<LI>the schema and the table that were modified (schemaTable)</LI>
 *	<LI>a flag and a list of pk values for deleted data</LI>
 * 	<LI>a flag, a list of pk values and a list of value sets for updated data</LI>
 * 	<LI>a flag, a list of pk values and a list of value sets for inserted data</LI>
 * </UL>
 */
public class MpBufferTableUpdate implements Serializable
{
/****************************************************************************************************
 * CONSTRUCTOR                                                                                      *
 ****************************************************************************************************/
	public MpBufferTableUpdate(String dbms, String database, String schemaTable) throws FatalException {
		// The triple is stored as given and never changed afterwards. addCopyOf calls equals on
		// these strings, so it needs them non-null.
		this.dbms = dbms;
		this.database = database;
		this.schemaTable = schemaTable;
	}
	
	/**
	 * Add to this BufferTableUpdate a new deleted pk value.
	 * @param deleted
	 * @throws FatalException
	 */
	public void addDeleted(MpPkValue deleted) throws FatalException {
		// The list is created on the first add, so a null list means no precise deletion was
		// recorded. Duplicates are appended here without a check; only addCopyOf filters them.
		if (lstDeletedPkValue == null) lstDeletedPkValue = new ArrayList();
		lstDeletedPkValue.add(deleted);
	}

	/**
	 * Mark this BufferTableUpdate as having multiple deleted data.
	 * @throws FatalException
	 */
	public void addMultipleDeleted() throws FatalException {
		// The flag is only ever set, never cleared, and it leaves the deleted list alone, so a
		// flag and a list can both be present.
		bMultipleDelete = true;
	}

	/**
	 * Add to this BufferTableUpdate a new updated pk value and value set.
	 * @param updatedPkValue
	 * @param updatedValue
	 * @throws FatalException
	 */
	public void addUpdated(MpPkValue updatedPkValue, Set updatedValue) throws FatalException {
		// Both lists are created together and appended together, which keeps index i of the pk
		// list paired with index i of the value set list. addCopyOf and any reader of
		// getUpdatedValueSetList rely on that pairing.
		if (lstUpdatedPkValue == null) {
			lstUpdatedPkValue = new ArrayList();
			lstUpdatedValueSet = new ArrayList();
		}
		lstUpdatedPkValue.add(updatedPkValue);
		lstUpdatedValueSet.add(updatedValue);
	}

	/**
	 * Mark this BufferTableUpdate as having multiple updated data.
	 * @throws FatalException
	 */
	public void addMultipleUpdated() throws FatalException {
		bMultipleUpdate = true;
	}
	
	/**
	 * Add to this BufferTableUpdate a new inserted pk value and value set.
	 * @param insertedPkValue
	 * @param insertedValue
	 * @throws FatalException
	 */
	public void addInserted(MpPkValue insertedPkValue, Set insertedValue) throws FatalException {
		// The same pairing rule as addUpdated applies: an inserted key and its value set always
		// share one index.
		if (lstInsertedPkValue == null) {
			lstInsertedPkValue = new ArrayList();
			lstInsertedValueSet = new ArrayList();
		}
		lstInsertedPkValue.add(insertedPkValue);
		lstInsertedValueSet.add(insertedValue);
	}	

	/**
	 * Mark this BufferTableUpdate as having multiple inserted data.
	 * @throws FatalException
	 */
	public void addMultipleInserted() throws FatalException {
		bMultipleInsert = true;
	}
	
	/**
	 * Add the precise deleted, updated and inserted pk values of the given update that are not 
	 * already contained. The given update must concern the same schemaTable.
	 */
	public void addCopyOf(MpBufferTableUpdate toAdd) throws FatalException {
		// The whole triple must match, not only schemaTable. A mismatch throws before anything is
		// merged, so this object is left unchanged.
		if (! dbms.equals(toAdd.getDbms())
		|| ! database.equals(toAdd.getDatabase())
		|| ! schemaTable.equals(toAdd.getSchemaTable())) {
			throw new FatalException(this, new StringBuffer("toAdd.schemaTable (")
				.append(toAdd.getDbms())
				.append(".")
				.append(toAdd.getDatabase())
				.append(".")
				.append(toAdd.getSchemaTable())
				.append(")")
				.append(" should be equals to this.schemaTable (")
				.append(dbms)
				.append(".")
				.append(database)
				.append(".")
				.append(schemaTable)
				.append(")")
				.toString()
			);
		}
	
		// Deletions merge one key at a time. Each key added becomes part of lstDeletedPkValue, so
		// a key repeated inside toAdd is also kept once. For example, merging deleted [B, B] into
		// an update holding [A] yields [A, B].
		if (toAdd.isPrecisDeletedExisting()) {
			Iterator iter = toAdd.getDeletedPkValueList().listIterator();
			while (iter.hasNext()) {
				MpPkValue pkToAdd = (MpPkValue) iter.next();
				// contains relies on MpPkValue.equals and scans the list linearly, so merge cost
				// grows with the product of both list sizes.
				if (lstDeletedPkValue != null
				&& lstDeletedPkValue.contains(pkToAdd)) {
					// do not update with existing values
				} else {
					addDeleted(pkToAdd);
				}
			}
		}
		
		// Updates are read by index from both of toAdd's parallel lists. When a key is already
		// present, the value set held here is kept and toAdd's value set for that key is dropped.
		// For example, with this holding (K, {x}) and toAdd holding (K, {y}), the result still
		// pairs K with {x}.
		if (toAdd.isPrecisUpdatedExisting()) {
			for (int i=0; i<toAdd.getUpdatedPkValueList().size(); i++) {
				MpPkValue pkToAdd = (MpPkValue) toAdd.getUpdatedPkValueList().get(i);
				Set setValueToAdd = (Set) toAdd.getUpdatedValueSetList().get(i);
				if (lstUpdatedPkValue != null
				&& lstUpdatedPkValue.contains(pkToAdd)) {
					// do not update with existing values
				} else {
					addUpdated(pkToAdd, setValueToAdd);
				}
			}
		}

		// Inserts follow the same rule as updates. The multiple flags of toAdd are never read in
		// this method, so only the precise lists merge.
		if (toAdd.isPrecisInsertedExisting()) {
			for (int i=0; i<toAdd.getInsertedPkValueList().size(); i++) {
				MpPkValue pkToAdd = (MpPkValue) toAdd.getInsertedPkValueList().get(i);
				Set setValueToAdd = (Set) toAdd.getInsertedValueSetList().get(i);
				if (lstInsertedPkValue != null
				&& lstInsertedPkValue.contains(pkToAdd)) {
					// do not update with existing values
				} else {
					addInserted(pkToAdd, setValueToAdd);
				}
			}
		}
	}

/****************************************************************************************************
 * ACCESS METHODS                                                                                   *
 ****************************************************************************************************/
	public String getDbms() throws FatalException {
		return dbms;
	}

	public String getDatabase() throws FatalException {
		return database;
	}

	public String getSchemaTable() throws FatalException {
		return schemaTable;
	}
	
	/**
	 * Return true if multiple deleted data were marked.
	 * Otherwise, return false.
	 * @return
	 * @throws FatalException
	 */
	public boolean isMultipleDeleted() throws FatalException {
		return bMultipleDelete;
	}

	/**
	 * Return true if precis deleted pk values exist. Otherwise, return false.
	 * @return
	 * @throws FatalException
	 */
	public boolean isPrecisDeletedExisting() throws FatalException {
		// A null list is the only state meaning no precise deletions. This class never clears or
		// resets the list, so once addDeleted has run, this stays true.
		return lstDeletedPkValue != null;
	}
		
	/**
	 * Returns the list of precis deleted pk value. The returned value is never null. 
	 * If the list does not exist, throw an exception. 
	 * isPrecisDeletedExisting should be tested before.
	 * @return
	 * @throws FatalException
	 */
	public List getDeletedPkValueList() throws FatalException {
		// The list returned is the live field, so a caller that appends to it bypasses addDeleted
		// and the pairing rules.
		if (isPrecisDeletedExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isDeletedExisting() before");
		}
		return lstDeletedPkValue;
	}

	/**
	 * Return true if multiple updated data were marked.
	 * Otherwise, return false.
	 * @return
	 * @throws FatalException
	 */
	public boolean isMultipleUpdated() throws FatalException {
		return bMultipleUpdate;
	}

	/**
	 * Return true if precis updated pk values exist. Otherwise, return false.
	 * @return
	 * @throws FatalException
	 */
	public boolean isPrecisUpdatedExisting() throws FatalException {
		return lstUpdatedPkValue != null;
	}
		
	/**
	 * Returns the list of precis updated pk value. The returned value is never null. 
	 * If the list does not exist, throw an exception. 
	 * isPrecisUpdatedExisting should be tested before.
	 * @return
	 * @throws FatalException
	 */
	public List getUpdatedPkValueList() throws FatalException {
		if (isPrecisUpdatedExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isUpdatedExisting() before");
		}
		return lstUpdatedPkValue;
	}

	/**
	 * Returns the list of precis updated value set. The returned value is never null. 
	 * If the list does not exist, throw an exception. 
	 * isPrecisUpdatedExisting should be tested before.
	 * @return
	 * @throws FatalException
	 */
	public List getUpdatedValueSetList() throws FatalException {
		// The check uses the updated pk list. That suffices because addUpdated creates both lists
		// at the same time, so one is null exactly when the other is.
		if (isPrecisUpdatedExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isUpdatedExisting() before");
		}
		return lstUpdatedValueSet;
	}

	/**
	 * Return true if multiple inserted data were marked.
	 * Otherwise, return false.
	 * @return
	 * @throws FatalException
	 */
	public boolean isMultipleInserted() throws FatalException {
		return bMultipleInsert;
	}

	/**
	 * Return true if precis inserted pk values exist. Otherwise, return false.
	 * @return
	 * @throws FatalException
	 */
	public boolean isPrecisInsertedExisting() throws FatalException {
		return lstInsertedPkValue != null;
	}
		
	/**
	 * Returns the list of precis inserted pk value. The returned value is never null. 
	 * If the list does not exist, throw an exception. 
	 * isPrecisInsertedExisting should be tested before.
	 * @return
	 * @throws FatalException
	 */
	public List getInsertedPkValueList() throws FatalException {
		if (isPrecisInsertedExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isInsertedExisting() before");
		}
		return lstInsertedPkValue;
	}

	/**
	 * Returns the list of precis inserted value set. The returned value is never null. 
	 * If the list does not exist, throw an exception. 
	 * isPrecisInsertedExisting should be tested before.
	 * @return
	 * @throws FatalException
	 */
	public List getInsertedValueSetList() throws FatalException {
		if (isPrecisInsertedExisting() == false) {
			// As with updates, this is guarded by the pk list, which is always created alongside
			// the inserted value set list.
			throw new FatalException(this, "Method disabled, please check isInsertedExisting() before");
		}
		return lstInsertedValueSet;
	}
	
/****************************************************************************************************
 * TOSTRING METHOD                                                                                  *
 ****************************************************************************************************/
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// The output reads like "MpBufferTableUpdate d.b.s.t deleted-pk:[...]", with each list
		// section present only when that list exists. The multiple flags are not printed.
		buffer.append("MpBufferTableUpdate");
		
		if (dbms != null) 			buffer.append(" ".concat(String.valueOf(dbms)));
		if (database != null) 		buffer.append(".".concat(String.valueOf(database)));
		if (schemaTable != null) 	buffer.append(".".concat(String.valueOf(schemaTable)));

		if (lstDeletedPkValue != null) 		buffer.append(" deleted-pk:".concat(String.valueOf(lstDeletedPkValue)));
		if (lstUpdatedPkValue != null) 		buffer.append(" updated-pk:".concat(String.valueOf(lstUpdatedPkValue)));
		if (lstInsertedPkValue != null) 	buffer.append(" inserted-pk:".concat(String.valueOf(lstInsertedPkValue)));
		if (lstUpdatedValueSet != null) 		buffer.append(" updated:".concat(String.valueOf(lstUpdatedValueSet)));
		if (lstInsertedValueSet != null) 	buffer.append(" inserted:".concat(String.valueOf(lstInsertedValueSet)));
		
		return buffer.toString();
	}

/****************************************************************************************************
 * EQUALS METHOD                                                                                  *
 ****************************************************************************************************/
	public int hashCode() {
		// Each non-null field adds its hash times a distinct factor, with int wrap-around on
		// overflow. The three multiple flags are not included.
		int iHashCode = this.getClass().toString().hashCode() * -1;
		if (dbms != null) iHashCode += dbms.hashCode() * 19;
		if (database != null) iHashCode += database.hashCode() * 23;
		if (schemaTable != null) iHashCode += schemaTable.hashCode() * 3;
		if (lstDeletedPkValue != null) iHashCode += lstDeletedPkValue.hashCode() * 5;
		if (lstUpdatedPkValue != null) iHashCode += lstUpdatedPkValue.hashCode() * 7;
		if (lstInsertedPkValue != null) iHashCode += lstInsertedPkValue.hashCode() * 11;
		if (lstUpdatedValueSet != null) iHashCode += lstUpdatedValueSet.hashCode() * 13;
		if (lstInsertedValueSet != null) iHashCode += lstInsertedValueSet.hashCode() * 17;
		return iHashCode;
	}
	
	public boolean equals(Object object) {
		if (object == this) return true;
		if (!(object instanceof MpBufferTableUpdate)) return false;
		MpBufferTableUpdate other = (MpBufferTableUpdate) object;
		
		// Equality compares the triple and the five lists through MelbaToolkit.notEquals and
		// ignores the multiple flags, which matches hashCode.
		if (MelbaToolkit.notEquals(dbms, other.dbms)) return false;
		if (MelbaToolkit.notEquals(database, other.database)) return false;
		if (MelbaToolkit.notEquals(schemaTable, other.schemaTable)) return false;
		if (MelbaToolkit.notEquals(lstDeletedPkValue, other.lstDeletedPkValue)) return false;
		if (MelbaToolkit.notEquals(lstUpdatedPkValue, other.lstUpdatedPkValue)) return false;
		if (MelbaToolkit.notEquals(lstInsertedPkValue, other.lstInsertedPkValue)) return false;
		if (MelbaToolkit.notEquals(lstUpdatedValueSet, other.lstUpdatedValueSet)) return false;
		if (MelbaToolkit.notEquals(lstInsertedValueSet, other.lstInsertedValueSet)) return false;
		
		return true;
	}	

/****************************************************************************************************
 * ATTRIBUTES                                                                                        *
 ****************************************************************************************************/
	private String dbms;

	private String database;

	/**
	 * Together with dbms and database, this string is the key by which MpBufferUpdate finds this
	 * entry, so it is fixed after construction.
	 */
	private String schemaTable;
	
	/*
	 * true if multiple deleted data were marked.
	 */
	private boolean bMultipleDelete = false;
	
	/*
	 * The pk values of deleted rows, null until one is added.
	 */
	private List lstDeletedPkValue;

	/*
	 * true if multiple updated data were marked.
	 */
	private boolean bMultipleUpdate = false;
	
	/*
	 * The pk values of updated rows, null until one is added.
	 */
	private List lstUpdatedPkValue;

	/*
	 * The value sets of updated rows, in the same order as lstUpdatedPkValue. 
	 * Exists only if lstUpdatedPkValue is not null.
	 */
	private List lstUpdatedValueSet;

	/*
	 * true if multiple inserted data were marked.
	 */
	private boolean bMultipleInsert = false;

	/*
	 * The pk values of inserted rows, null until one is added.
	 */
	private List lstInsertedPkValue;
		
	/*
	 * The value sets of inserted rows, in the same order as lstInsertedPkValue. 
	 * Exists only if lstInsertedPkValue is not null.
	 */
	private List lstInsertedValueSet;
}
