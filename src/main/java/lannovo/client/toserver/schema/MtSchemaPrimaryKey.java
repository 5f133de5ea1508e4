/*
 * Server-side primary key of an MtSchemaTable. It creates PrimaryKeySchemaValue objects from a
 * foreign-key value, from an MpPkValue packet or as a null value, and turns a SchemaValueSet back
 * into an MpPkValue.
 */
package lannovo.client.toserver.schema;

import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.melbapacket.MpPkValue;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * createPrimaryKeySchemaValue and createMpPkValue move between the client value and the packet
 * form in opposite directions. The default cast filter is the route-following constraint, as for
 * MtSchemaForeignKey.
 */
public interface MtSchemaPrimaryKey
{
	// creation d'un PrimaryKeySchemaValue a partir d'un ForeignKeySchemaValue
	public PrimaryKeySchemaValue convertToPrimaryKeySchemaValue(ForeignKeySchemaValue fkScv) throws FatalException;

	// creation d'un PrimaryKeySchemaValue a partir d'un MpPkValue
	public PrimaryKeySchemaValue createPrimaryKeySchemaValue(MpPkValue pkValue) throws FatalException;

	// creation d'un PrimaryKeySchemaValue nul
	public PrimaryKeySchemaValue createNullSchemaValue() throws FatalException;

	// recherche de la table a laquelle elle appartient
	public MtSchemaTable getSchemaTable() throws FatalException;

	// lecture des colonnes de la clef primaire
	public ConstList getListSchemaColumn() throws FatalException;

	// lecture de la contrainte de suivi des itineraires par defaut
	public MtCastFilter getDefaultCastFilter() throws FatalException;

	// creation d'un MpPkValue a partir d'un SchemaValueSet
	public MpPkValue createMpPkValue(SchemaValueSet scv) throws FatalException;
}
