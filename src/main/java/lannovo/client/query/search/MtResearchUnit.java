/*
 * Joins criteria supply, search-value initialisation and refresh registration into one search unit
 * type.
 */
package lannovo.client.query.search;

public interface MtResearchUnit
	extends MtCriteriaProvider, MtInitResearchUnit, MtSourceRefresh
{
}
