/*
 * Full select result that joins the card and list views. It offers messages and a success flag,
 * rows by index or as one string, the unique row, the source query and its packet report, and an
 * up-to-date flag that setNonUpToDate clears. isCorrespondingTo checks whether this result belongs
 * to a given query.
 */
package lannovo.client.query;

import lannovo.client.util.Message;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.MtFilterList;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.FatalException;

public interface MtSelectResult extends MtSelectResultCard, MtSelectResultList {

    Message getMessageOk();
    Message getMessageReport();
    Message getMessageError();

    boolean isExecutionOk();

    MtFilterList getFilterList()
    throws FatalException;

    boolean isUpToDate()
    throws FatalException;

    void setNonUpToDate()
    throws FatalException;

    boolean isCorrespondingTo(MtSelectQuery selectQuery)
    throws FatalException;

    MpSelectQueryReport getMpSelectQueryReport()
    throws FatalException;

    MtSelectQuery getSelectQuery()
    throws FatalException;

    int getRowCount()
    throws FatalException;

    String getStringTuple(int rowIndex)
    throws FatalException;

    String getStringComplete()
    throws FatalException;

    ExtractedValueSet getUniqueRow()
    throws FatalException;

}
