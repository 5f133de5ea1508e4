/*
 * Groups table updates into one buffer, keeping at most one MpBufferTableUpdate per dbms, database
 * and schemaTable triple, in a list ordered by first use. Every add method looks the triple up
 * with searchBufferTableUpdate, creates the entry through addBufferUpdateTable when it is missing,
 * then delegates to the same-named method of that entry. addCopyOf merges another buffer table by
 * table in the same way, so the key filtering of MpBufferTableUpdate.addCopyOf decides what is
 * kept.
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
 * The class MpBufferUpdate represents the tag of all data that were modified in a database. 
 * It is a container of MpBufferTableUpdate, one for each dbms, database and schemaTable.
 */
public class MpBufferUpdate implements Serializable
{
/****************************************************************************************************
 * CONSTRUCTOR                                                                                      *
 ****************************************************************************************************/
	public MpBufferUpdate() throws FatalException {
	
	}
	
	/**
	 * Each add method below repeats three steps: find the entry, create it if missing, then
	 * delegate. A triple therefore gets its entry on its first call of any kind.
	 */
	public void addDeleted(String dbms, String database, String schemaTable, MpPkValue deleted) throws FatalException {
		MpBufferTableUpdate bufferTableDn = searchBufferTableUpdate(dbms, database, schemaTable);
		
		if (bufferTableDn == null) {
			bufferTableDn = addBufferUpdateTable(dbms, database, schemaTable);
		} 
		
		bufferTableDn.addDeleted(deleted);
	}

	public void addMultipleDeleted(String dbms, String database, String schemaTable) throws FatalException {
		MpBufferTableUpdate bufferTableDn = searchBufferTableUpdate(dbms, database, schemaTable);
		
		if (bufferTableDn == null) {
			bufferTableDn = addBufferUpdateTable(dbms, database, schemaTable);
		} 
		
		bufferTableDn.addMultipleDeleted();
	}
	
	public void addUpdated(String dbms, String database, String schemaTable, MpPkValue updatedPkValue, Set updatedValue) throws FatalException {
		MpBufferTableUpdate bufferTableDn = searchBufferTableUpdate(dbms, database, schemaTable);
		
		if (bufferTableDn == null) {
			bufferTableDn = addBufferUpdateTable(dbms, database, schemaTable);
		} 
		
		bufferTableDn.addUpdated(updatedPkValue, updatedValue);
	}

	public void addMultipleUpdated(String dbms, String database, String schemaTable) throws FatalException {
		MpBufferTableUpdate bufferTableDn = searchBufferTableUpdate(dbms, database, schemaTable);
		
		if (bufferTableDn == null) {
			bufferTableDn = addBufferUpdateTable(dbms, database, schemaTable);
		} 
		
		bufferTableDn.addMultipleUpdated();
	}
	
	public void addInserted(String dbms, String database, String schemaTable, MpPkValue insertedPkValue, Set insertedValue) throws FatalException {
		MpBufferTableUpdate bufferTableDn = searchBufferTableUpdate(dbms, database, schemaTable);
		
		if (bufferTableDn == null) {
			bufferTableDn = addBufferUpdateTable(dbms, database, schemaTable);
		} 

		bufferTableDn.addInserted(insertedPkValue, insertedValue);
	}

	public void addMultipleInserted(String dbms, String database, String schemaTable) throws FatalException {
		MpBufferTableUpdate bufferTableDn = searchBufferTableUpdate(dbms, database, schemaTable);
		
		if (bufferTableDn == null) {
			bufferTableDn = addBufferUpdateTable(dbms, database, schemaTable);
		} 
		
		bufferTableDn.addMultipleInserted();
	}

	/**
	 * Merge every MpBufferTableUpdate of the given buffer into the matching one of this buffer, 
	 * creating it when missing.
	 */
	public void addCopyOf(MpBufferUpdate aBufferUp) throws FatalException {
		// Entries are matched by the full triple. A table of aBufferUp with no counterpart here
		// first gets a fresh, empty entry, and then receives the copy.
		Iterator iter = aBufferUp.getBufferUpdateTableList().listIterator();
		while (iter.hasNext()) {
			MpBufferTableUpdate tableUp = (MpBufferTableUpdate) iter.next();
		
			MpBufferTableUpdate bufferTableDn = searchBufferTableUpdate(tableUp.getDbms(), tableUp.getDatabase(), tableUp.getSchemaTable());
			if (bufferTableDn == null) {
				bufferTableDn = addBufferUpdateTable(tableUp.getDbms(), tableUp.getDatabase(), tableUp.getSchemaTable());
			}
			
			// Only the precise lists arrive through this call. An entry created just for a table
			// that carries only multiple flags therefore stays with no lists.
			bufferTableDn.addCopyOf(tableUp);		
		}
	}
	
/****************************************************************************************************
 * ACCESS METHODS                                                                                   *
 ****************************************************************************************************/
	public boolean isEmpty() throws FatalException {
		// The list is created with the object and never reassigned. This is true only until some
		// add call, or an addCopyOf from a non-empty buffer, has created an entry.
		return lstBufferUpdateTable.isEmpty();
	}

	public List getBufferUpdateTableList() throws FatalException {
		// This returns the internal list itself, not a copy. Callers that change it change this
		// buffer, including its one-entry-per-triple rule.
		return lstBufferUpdateTable;
	}
	
	public boolean containsSchemaTable(String dbms, String database, String schemaTable) throws FatalException {
		// An entry exists as soon as any add or addCopyOf has touched the triple, even if that
		// entry holds only multiple flags.
		return 	searchBufferTableUpdate(dbms, database, schemaTable) != null;
	}

/****************************************************************************************************
 * TOSTRING METHOD                                                                                  *
 ****************************************************************************************************/
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MpBufferUpdate");
		
		if (lstBufferUpdateTable != null) buffer.append(" ".concat(String.valueOf(lstBufferUpdateTable)));
				
		return buffer.toString();
	}

/****************************************************************************************************
 * EQUALS METHOD                                                                                  *
 ****************************************************************************************************/
	public int hashCode() {
		// The hash is seeded by the negated class-name hash, like the other packet classes. An
		// ArrayList hash depends on element order, so the order in which triples were first
		// touched affects the result.
		int iHashCode = this.getClass().toString().hashCode() * -1;
		if (lstBufferUpdateTable != null) iHashCode += lstBufferUpdateTable.hashCode() * 3;
		return iHashCode;
	}
	
	public boolean equals(Object object) {
		if (object == this) return true;
		if (!(object instanceof MpBufferUpdate)) return false;
		MpBufferUpdate other = (MpBufferUpdate) object;
		
		if (MelbaToolkit.notEquals(lstBufferUpdateTable, other.lstBufferUpdateTable)) return false;
		
		return true;
	}	

/****************************************************************************************************
 * PRIVATE METHODS                                                                                  *
 ****************************************************************************************************/
	private MpBufferTableUpdate searchBufferTableUpdate(String dbms, String database, String schemaTable) throws FatalException {
		// This is a linear scan that calls equals on the arguments, so the arguments must be
		// non-null. Because each triple has at most one entry, the first match is the only one.
		Iterator iter = getBufferUpdateTableList().listIterator();
		while (iter.hasNext()) {
			MpBufferTableUpdate buffTableDn = (MpBufferTableUpdate) iter.next();
			
			if (	dbms.equals(buffTableDn.getDbms()) 
				&&  database.equals(buffTableDn.getDatabase())
				&&	schemaTable.equals(buffTableDn.getSchemaTable())) {
				return buffTableDn;
			}
		}
		return null;
	}
	
	private MpBufferTableUpdate addBufferUpdateTable(String dbms, String database, String schemaTable) throws FatalException {
		// Every caller in this class reaches this method only after a failed search, so the check
		// passes there. It still throws, rather than adding a second entry, if a triple is already
		// present.
		if (containsSchemaTable(dbms, database, schemaTable)) {
			throw new FatalException(this, "The schemaTable '".concat(dbms)
				.concat(".")
				.concat(database)
				.concat(".")
				.concat(schemaTable)
				.concat("' is already existing in the buffer")
			);
		}
		
		MpBufferTableUpdate bufferTableDn = new MpBufferTableUpdate(dbms, database, schemaTable);
		// New entries are appended at the end, so the list keeps the order in which triples were
		// first touched. That is the order toString, hashCode and equals see.
		lstBufferUpdateTable.add(bufferTableDn);
		
		return bufferTableDn;
	}
	
/****************************************************************************************************
 * ATTRIBUTES                                                                                        *
 ****************************************************************************************************/
	/*
	 * contains a list of MpBufferTableUpdate.
	 */
	private List lstBufferUpdateTable = new ArrayList();	
}
