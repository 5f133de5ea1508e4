/*
 * Card view of a select result, centred on one row: getUniqueRow returns its extracted values,
 * next to the messages, success flag, filter list and up-to-date flag.
 */
package lannovo.client.query;

import lannovo.client.util.Message;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

public interface MtSelectResultCard {

    Message getMessageOk();
    Message getMessageReport();
    Message getMessageError();

    boolean isExecutionOk();

    MtFilterList getFilterList()
    throws FatalException;

    boolean isUpToDate()
    throws FatalException;

    ExtractedValueSet getUniqueRow()
    throws FatalException;

}
