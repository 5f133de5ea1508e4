/*
 * Outcome of an insert: a success flag, ok, report and error messages, and a primary key schema
 * value.
 */
package lannovo.client.query;

import lannovo.client.util.Message;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.util.FatalException;

public interface MtInsertResult {

    Message getMessageOk();
    Message getMessageReport();
    Message getMessageError();

    boolean isExecutionOk();

    PrimaryKeySchemaValue getPrimaryKeySchemaValue()
    throws FatalException;

}
