/*
 * List view of a select result: rows are read by index as strings, or all at once as an array or a
 * single string. It also has messages, a filter list and an up-to-date flag that setNonUpToDate
 * clears.
 */
package lannovo.client.query;

import lannovo.client.util.Message;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

public interface MtSelectResultList {

    Message getMessageOk();
    Message getMessageReport();
    Message getMessageError();

    boolean isExecutionOk();

    MtFilterList getFilterList()
    throws FatalException;

    void setNonUpToDate()
    throws FatalException;

    boolean isUpToDate()
    throws FatalException;

    int getRowCount()
    throws FatalException;

    String getStringTuple(int rowIndex)
    throws FatalException;

    String[] getStringTupleArray()
    throws FatalException;

    String getStringComplete()
    throws FatalException;

}
