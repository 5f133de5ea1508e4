/*
 * Loads filter lists from select queries: from a given query, with a given filter, or from the
 * loader's own query, whose presence hasQuery reports. getMaxRecordCount gives the cap on loaded
 * records.
 */
package lannovo.client.query;

import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

public interface MtSelectQueryLoader extends MtCustomizable {

    public int getMaxRecordCount()
    throws FatalException;

    public MtFilterList loadFrom(MtSelectQuery selectQuery)
    throws FatalException;

    public MtFilterList loadWithFilter(Filter filter)
    throws FatalException;

    public MtFilterList load()
    throws FatalException;

    boolean hasQuery()
    throws FatalException;

}
