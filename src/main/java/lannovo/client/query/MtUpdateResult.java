/*
 * Outcome of an update: a success flag plus ok, report and error messages.
 */
package lannovo.client.query;

import lannovo.client.util.Message;

public interface MtUpdateResult {

    Message getMessageOk();
    Message getMessageReport();
    Message getMessageError();

    boolean isExecutionOk();

}
