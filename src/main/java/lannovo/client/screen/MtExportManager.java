/*
 * One export entry of a menu. getCaption supplies the menu text, and export runs when the entry is
 * chosen, taking the screen name and a source string and returning a boolean outcome.
 */
package lannovo.client.screen;

import lannovo.util.FatalException;

public interface MtExportManager
{
	// renvoie une description utilisable dans une boutton de menu
	public String getCaption() throws FatalException;

	// methode appelee lorsqu'on choisit cet export dans le menu
	// ont doit dont travailler en 4 temps :
	// - 1/ construction d'un objet pour acceder aux donnees intelligentes
	// - 2/ en utilisant cet objet, choisir un systeme d'export reconnu
	// - 3/ demander le dossier exacte dans lequel sera cree le fichier exporte
	// - 4/ export des donnes
	public boolean export(String mtscreenName, String source) throws FatalException;
}
