/*
 * Server-side foreign key linking a carrying MtSchemaTable to a referenced one. It builds
 * ForeignKeySchemaValue objects from extracted or schema value sets, converts them to and from
 * primary-key values, and creates null values, whose display text comes from getNullLabel. It also
 * supplies a default MtForeignKey and a default cast filter for the client side.
 */
package lannovo.client.toserver.schema;

import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.ForeignKeySchemaValue;
import lannovo.client.value.MtCastFilter;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * convertToForeignKeySchemaValue and convertToPrimaryKeySchemaValue go in opposite directions, and
 * MtSchemaPrimaryKey offers the same foreign-to-primary conversion from its side.
 * extractForeignKeySchemaValue is overloaded on ExtractedValueSet and SchemaValueSet, so the
 * declared type of the argument at compile time picks the variant. containsElementOfPrimaryKey
 * shows whether the link overlaps the carrying table's own key.
 */
public interface MtSchemaForeignKey
{
	// lecture de la table de destination du lien
	public MtSchemaTable getReferencedSchemaTable() throws FatalException;

	// lecture de la table portant le lien
	public MtSchemaTable getSchemaTable() throws FatalException;

	// lecture du nom sur le serveur
	public String getName() throws FatalException;

	// recherche de la description complete
	public String getCompleteName() throws FatalException;

	// creation d'un ForeignKeySchemaValue a partir d'un ExtractedValueSet
	public ForeignKeySchemaValue extractForeignKeySchemaValue(ExtractedValueSet scv) throws FatalException;

	// creation d'un ForeignKeySchemaValue a partir d'un autre SchemaValueSet
	public ForeignKeySchemaValue extractForeignKeySchemaValue(SchemaValueSet scv) throws FatalException;

	// conversion d'un PrimaryKeySchemaValue en un ForeignKeySchemaValue
	public ForeignKeySchemaValue convertToForeignKeySchemaValue(PrimaryKeySchemaValue pkScv) throws FatalException;

	// conversion d'un ForeignKeySchemaValue en un PrimaryKeySchemaValue
	public PrimaryKeySchemaValue convertToPrimaryKeySchemaValue(ForeignKeySchemaValue fkScv) throws FatalException;

	// creation d'un ForeignKeySchemaValue nul
	public ForeignKeySchemaValue createNullSchemaValue() throws FatalException;

	// indicateur de la nullité possible des colonnes
	public boolean isNotNull() throws FatalException;

	// indicateur de la chaine de caracteres correspondant a l'absence du lien
	public String getNullLabel() throws FatalException;

	// indique si la clef etrangere contient un element de la clef primaire
	public boolean containsElementOfPrimaryKey() throws FatalException;

	// recherche des colonnes de la clef etrangere
	public ConstList getListSchemaColumn() throws FatalException;

	// lecture de la contrainte de suivi des itineraires par defaut
	public MtCastFilter getDefaultCastFilter() throws FatalException;

	// lecture de la foreignKey par defaut
	public MtForeignKey getDefaultForeignKey() throws FatalException;
}
