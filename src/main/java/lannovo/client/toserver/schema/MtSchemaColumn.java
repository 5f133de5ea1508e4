/*
 * Server-side description of one column. It matches primary-key sub-values, builds a default
 * MpSelectColumn, and reports its table, names and constraints. It links to its default MtColumn,
 * modifier and formater, and converts values between Java objects, an international string form
 * and a displayable string form.
 */
package lannovo.client.toserver.schema;

import lannovo.client.util.Message;
import lannovo.client.value.util.MtSchemaValueModifier;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.util.FatalException;

public interface MtSchemaColumn
{
	// recherche de correspondance
	public boolean match(MpSubPkValue subKey) throws FatalException;

	// construction d'un MpSelectColumn par défaut
	//  construit sous le controle d'une description SelectDataset reque
	public MpSelectColumn toMpSelectColumn(MpSelectDataset msd, MpSelectDataset head) throws FatalException;

	// lecture de attribus abstraits
	public int getMpSelectColumnType() throws FatalException;
	public MtSchemaTable getSchemaTable() throws FatalException;
	public String getDbName() throws FatalException;
	public String getDbCompleteName() throws FatalException;
	public String getNameInCardForm() throws FatalException;
	public String getNameInList() throws FatalException;
	public boolean isPartOfPrimaryKey() throws FatalException;
	public boolean isNotNull() throws FatalException;
	public boolean isReadOnly() throws FatalException;
	public boolean isComputed() throws FatalException;
	/**
	 * Default client-side counterparts; MtColumn.isCorrespondingTo takes an MtSchemaColumn, so the
	 * two sides can be matched back.
	 */
	public MtColumn getDefaultColumn() throws FatalException;
	public MtSchemaValueModifier getDefaultSchemaValueModifier() throws FatalException;
	public MtValueFormater getDefaultValueFormater() throws FatalException;

	// lecture d'un Message d'erreur en cas d'echec de la conversion
	public Message getErrorMessage(String s) throws FatalException;

	// methodes de conversion
	public Object convertInternationalStringToJavaObject(String s) throws FatalException;
	/**
	 * The conversions run both ways: an international string to and from a Java object, and to and
	 * from a displayable string. getErrorMessage gives the reason a string failed to convert.
	 */
	public String convertJavaObjectToInternationalString(Object object) throws FatalException;
	public String convertInternationalToDisplayableString(String s) throws FatalException;
	public String convertDisplayableToInternationalString(String s) throws FatalException;
}
