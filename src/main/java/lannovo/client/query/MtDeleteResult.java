/*
 * Outcome of a delete: a success flag plus ok, report and error messages.
 */
package lannovo.client.query;

import lannovo.client.util.Message;

public interface MtDeleteResult {

    Message getMessageOk();
    Message getMessageReport();
    Message getMessageError();

    boolean isExecutionOk();

}
