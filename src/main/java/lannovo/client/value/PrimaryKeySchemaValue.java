/*
 * Holds the column values that identify one row, tied to a primary-key description and optionally
 * to a schema table, and turns them into packet objects for the server. The constructor hands the
 * list to SchemaValueSet, which rejects repeated values and repeated columns, and then records the
 * table and the key. The table may be null. toMpPkValue walks the values in list order and builds
 * one sub-value per column from its select-column type, database name and international string.
 * toMpLock wraps that result with the DBMS, database and table names. Callers must check
 * isSchemaTableExisting before calling getSchemaTable or toMpLock, which otherwise throw
 * FatalException.
 */
package lannovo.client.value;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.melbapacket.MpLock;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * primaryKey schemaValue set<br>
 * contract:<BR><BR>
 * 
 * no doublons in set<BR>
 */
public class PrimaryKeySchemaValue extends SchemaValueSet
{
	/**
	 * constructor<BR>
	 * @param set - SchemaValue's list
	 * @exception FatalException
	 */
	public PrimaryKeySchemaValue(MtSchemaTable schemaTable, MtPrimaryKey id, ConstList set) throws FatalException
	{
		// The parent validates the list before the fields are set, so a list with a repeated
		// value, or with two values on one schema column, fails here with FatalException.
		super(set);
		this.schemaTable = schemaTable;
		this.id = id;
	}

	/**
	 * return a MtPkValue<br>
	 */
	public MpPkValue toMpPkValue() throws FatalException
	{
		SchemaValue schemaValue;
		
		ArrayList confidenceArrayListMpSubPkValue = new ArrayList();
		for(int i=0; i<size(); i++)
		{
			// toInternationalString throws for a predefined value, so a key holding one fails the
			// whole conversion; an undefined value is sent as an empty string.
			schemaValue = getSchemaValue(i);
			// on construit l'item
			confidenceArrayListMpSubPkValue.add(
				new MpSubPkValue(schemaValue.getSchemaColumn().getDefaultValueFormater().getMpSelectColumnType(),
				                 schemaValue.getSchemaColumn().getDbName(), 
				                 schemaValue.toInternationalString()));
		}
		return new MpPkValue(ConstList.createConfidence(confidenceArrayListMpSubPkValue));
	}

	/**
	 * return if schemaTable is existing<BR>
	 */
	public boolean isSchemaTableExisting() throws FatalException
	{
		return schemaTable != null;
	}

	public MtSchemaTable getSchemaTable() throws FatalException
	{
		if (!isSchemaTableExisting())
			throw new FatalException(this, "Method disabled, please check isSchemaTableExisting() before");
		
		return schemaTable;
	}

	/**
	 * convert to MpLock object<br>
	 * @param  lockedBy - the connection client holding the lock
	 * @return MpLock object corresponding
	 * @exception FatalException - in case of problem
	 */
	public MpLock toMpLock(int lockedBy) throws FatalException
	{
		if (!isSchemaTableExisting())
			throw new FatalException(this, "Method disabled, please check isSchemaTableExisting() before");
		
		return new MpLock(lockedBy,
			schemaTable.getDatabase().getDbms().getDbmsName(), 
			schemaTable.getDatabase().getDbName(), 
			schemaTable.getDbName(),
			toMpPkValue());
	}
	
	/**
	 * @inheritDoc
	 */
	public String toString()
	{
		// A missing table prints as null followed by the dot and the values.
		return new StringBuffer().append(schemaTable)
		                         .append(".")
		                         .append(super.toString()).toString();
	}
	
	public int hashCode()
	{
		// Adds the key's hash, weighted by 3, to the set hash, which does not depend on order; a
		// null key leaves only the set part.
		int ret = super.hashCode();
		if (id != null) ret += id.hashCode() * 3;
		
		return ret;
	}
	
	/**
	 * @inheritDoc
	 */
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		
		if (!(obj instanceof PrimaryKeySchemaValue)) return false;
		PrimaryKeySchemaValue primaryKeySchemaValue = (PrimaryKeySchemaValue)obj;

		// The table takes no part in equality; only the key and the set of values, in any order,
		// are compared.
		if (MelbaToolkit.notEquals(id, primaryKeySchemaValue.id)) return false;
	
		return super.equals(primaryKeySchemaValue);
	}

	public MtPrimaryKey getPrimaryKey() { return id; }

	/**
	 * juste un petit raccourci pas joli joli
	 */
	public MtCastFilter getDefaultCastFilter() throws FatalException
	{
		// Dereferences the key directly, so it relies on a non-null key having been given at
		// construction.
		return id.getCastFilter();
	}
	
//----------------------------------------------------------------------------	
// attributes declaration
//----------------------------------------------------------------------------	

	/** primaryKey att as form */
	private MtPrimaryKey id;
	
	/**
	 * May be null; getSchemaTable and toMpLock test it through isSchemaTableExisting before use.
	 */
	private MtSchemaTable schemaTable;
}
