/*
 * Formats and converts the values of one column. It gives the column's packet type, its default
 * modifier, defaults for search criteria, and the not-null constraint. It converts between Java
 * objects, international strings, displayable strings and export strings.
 */
package lannovo.client.toserver.schema;

import lannovo.client.util.Message;
import lannovo.client.value.util.MtSchemaValueModifier;
import lannovo.util.FatalException;

public interface MtValueFormater
{
	// lecture de la nature de la colonne
	public int getMpSelectColumnType() throws FatalException; 

	// creation d'un modifier par défaut
	public MtSchemaValueModifier getDefaultSchemaValueModifier() throws FatalException;

	// renvoie le type de criteria par defaut (des criteres par defaut)
	// renvoie -1 dans le cas ou le formater ne renseigne pas de criteres par defaut (NE REFUSE PAS DE FAIRE UN CRITERIA)
	public int getDefaultMpCriteriaCompare() throws FatalException;

	// rend vraie si un CriteriaLike par defaut doit etre case sensitive
	public boolean isDefaultCriteriaCaseSensitive() throws FatalException;

	// contrainte de nullité d'un champ
	public boolean isConstraintNotNull() throws FatalException;

	// lecture d'un Message d'erreur en cas d'echec de la conversion
	public Message getErrorMessage(String s) throws FatalException;

	// methodes de conversion
	public Object convertInternationalStringToJavaObject(String s) throws FatalException;
	/**
	 * Only the international form has an export conversion here, and both the displayable and the
	 * export strings are derived from it, so the international string is the pivot between forms.
	 */
	public String convertJavaObjectToInternationalString(Object object) throws FatalException;
	public String convertInternationalToDisplayableString(String s) throws FatalException;
	public String convertDisplayableToInternationalString(String s) throws FatalException;
	public String convertInternationalToExportString(String s) throws FatalException;
}
