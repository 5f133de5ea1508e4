/*
 * Supplies search criteria and takes part in refreshes. Callers can read the built Criteria,
 * whether the criteria are in OR mode, and whether the builder is stuck.
 */
package lannovo.client.query;

import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.value.Criteria;
import lannovo.util.FatalException;

public interface MtResearchCriteriaBuilder extends MtCriteriaProvider, MtRefreshable,  MtSourceRefresh {
	
    boolean isModeOr()
    throws FatalException;

    boolean isStuck()
    throws FatalException;

    Criteria getCriteria()
    throws FatalException;

}
