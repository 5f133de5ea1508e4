/*
 * Text value formater with a predefined behaviour, URL or e-mail. It can attach a popup menu
 * reacting on the link to a component, and it can run an external command on a source string,
 * returning a string.
 */
package lannovo.client.toserver.schema;

import java.awt.Component;
import java.awt.PopupMenu;

import lannovo.util.FatalException;

// accessoirement, il est en mesure d'exporter son object vers un objet texte unique dote d'un lien
public interface MtTextValueFormater
	extends MtValueFormater
{
	// types de comportement et d'export
	public static final int PREDEFINEDTYPE_URL = 1;
	/**
	 * Codes that getPredefinedFormaterType is compared against.
	 */
	public static final int PREDEFINEDTYPE_EMAIL = 2;

	// lecture du type de comportement predefini
	public int getPredefinedFormaterType() throws FatalException;

	// association d'un popup menu reagissant sur le lien
	public PopupMenu addExternalCommandPopupMenuTo(Component component) throws FatalException;

	// executaison d'une commande sur une source
	public String launchExternalCommand(String command, String source) throws FatalException;
}
