/*
 * Identifies the database management system behind an MtDatabase by its name.
 */
package lannovo.client.toserver.architecture;

import lannovo.util.FatalException;

public interface MtDbms
{
	// lecture du nom du gestionnaire
	public String getDbmsName() throws FatalException;
}
