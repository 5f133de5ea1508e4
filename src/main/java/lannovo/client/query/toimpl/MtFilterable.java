/*
 * Object whose state depends on a Filter. Callers can ask isSensibleToFilter first to decide
 * whether calling setFilter is worthwhile, and getCurrentFilter must return a non-null Filter.
 */
package lannovo.client.query.toimpl;

import lannovo.client.value.Filter;
import lannovo.util.FatalException;

public interface MtFilterable
{
	// modification du filtre
	public void setFilter(Filter f) throws FatalException;

	// demande si l'objet a interet a remettre a jour
	// son etat vis-a-vis du filtre dont il depend
	public boolean isSensibleToFilter(Filter f) throws FatalException;

	// filtre applique sur l'objet
	// NON autorise a rendre une valeur nulle
	public Filter getCurrentFilter() throws FatalException;

}
