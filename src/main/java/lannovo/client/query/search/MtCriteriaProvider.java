/*
 * Reports whether the entered search criteria can be built at all and, when they can, supplies
 * them as one Criteria.
 */
package lannovo.client.query.search;

import lannovo.client.value.Criteria;
import lannovo.util.FatalException;

public interface MtCriteriaProvider
{
	// rend vrai si l'ensembe des criteres fournis est impossible a construire
	public boolean isStuck() throws FatalException;

	// rend un Criteria a partir des criteres existants
	public Criteria getCriteria() throws FatalException;
}
