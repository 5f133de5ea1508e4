/*
 * Select query builder for lists that can also be refreshed and can serve as a refresh source. It
 * exposes the primary key tuple and lets one column be placed first in the ordering.
 */
package lannovo.client.query;

import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.util.FatalException;

public interface MtListSelectQueryBuilder extends MtSelectQueryBuilder, MtRefreshable, MtSourceRefresh {
	
  	MtPrimaryKey getPrimaryKeyTuple()
    throws FatalException;
  	
  	void setOrderbyFirst(MtColumn column)
    throws FatalException;

}
