/*
 * Receives the value to search for from an MtSourceResearch and is told when to refresh its search
 * target. The calling source is passed in with each call rather than being held by this interface.
 */
package lannovo.client.query.search;

import lannovo.client.util.ReportMessage;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.FatalException;

public interface MtInitResearchUnit
{
	// modification du SchemaValue a chercher
	// renvoie un message en resultat
	// - aucun message si la valeur a chercher convient
	// - un message indiquant l'ecart par rapport a la valeur modele
	public ReportMessage setResearchSchemaValue(MtSourceResearch source, SchemaValueSet scv) throws FatalException;

	// provoque un rafraichissement de la cible de recherche
	// (suite soit au controle, soit a l'intervention de l'utilisateur)
	public void signalResearchRefresh(MtSourceResearch master) throws FatalException;
}
