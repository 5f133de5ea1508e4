/*
 * Describes how a screen is opened: either NONFILTERED or FILTERED, as reported by getType and its
 * two boolean shortcuts. It carries the filter list and the main filter, builds over-filters for a
 * given foreign key, and says whether this is the first screen and whether a comeback mark is
 * allowed.
 */
package lannovo.client.screen.toimpl;

import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

public interface MtOpenParameters
{
	// cas possibles
	public static final int NONFILTERED = 1;
	public static final int FILTERED = 2;

	// type du cas
	public int getType() throws FatalException;
	public boolean isNonFiltered() throws FatalException;
	public boolean isFiltered() throws FatalException;

	// MtFilterList (NON HABILITE A RENDRE UNE VALEUR NULLE)
	public MtFilterList getFilteredFilterList() throws FatalException;

	// Filter (vide si NON FILTERED)
	public Filter getFilteredFilter() throws FatalException;
	public Filter getNonFilteredOverFilter(MtSchemaForeignKey sfk) throws FatalException;
	public Filter getFilteredOverFilter(MtSchemaForeignKey sfk) throws FatalException;

	// modification du Filter (suppression et cassage des clauses contextuelles) (vide si NON FILTERED)
	// changement de configuration ( condition : étre sur d'avoir a faire a une ouverture avec filtre dans le bon état)
	public MtOpenParameters setEmptyFilter() throws FatalException;
	public MtOpenParameters changeFilter(Filter newFilter) throws FatalException;
	public MtOpenParameters filterWithOverFilter() throws FatalException;

	// indicateur premier ecran
	// (possible uniquement dans les cas sans filtre specifique)
	public boolean isFirstScreen() throws FatalException;

	// indique si on peut marquer le screen pour revenir a cet endroit specifique ultérieurement
	public boolean isComebackAuthorized() throws FatalException;
}
