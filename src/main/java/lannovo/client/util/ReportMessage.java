/*
 * Bundles three Message lists (errors, warnings and ok reports) with an isOk flag. Only setMsgErr
 * changes the flag afterwards, and it makes the flag true exactly when the error list is empty;
 * the boolean constructor is the only way to set the flag otherwise. add builds a new report from
 * the pairwise concatenation of the three lists and leaves both operands unchanged.
 */
package lannovo.client.util;

import lannovo.util.FatalException;

/**
 * Store and combine different type of messages "OK", "WARNING" and "ERROR" using a isOk parameter.
 * This class allows to define several parts per ReportMessage instance.
 * 
 */
public class ReportMessage {

    /**
     * @param isOk: a parameter indicating that the report message is OK. (Default) If isOK is true
     *        the report message will be generated according to the previous messages. If you choose
     *        an error message, you have loose the driving of isOk. => You have constrainted to
     *        provide an error message
     */
    public ReportMessage(boolean isOk) {
        // Messages stay empty here, so new ReportMessage(false) reports failure with no error
        // text.
        this.isOk = isOk;
    }

    /**
     * A null message leaves the corresponding message empty.
     */
    public ReportMessage(Message errMessage, Message warningMessage, Message okMessage) {
        // Any non-empty error message turns isOk false; without errors isOk keeps its default
        // true.
        if (errMessage != null) {
            setMsgErr(errMessage);
        }
        if (warningMessage != null) {
            setMsgWarning(warningMessage);
        }
        if (okMessage != null) {
            setMsgOk(okMessage);
        }
    }

    public boolean isOk() throws FatalException {

        return isOk;
    }

    public boolean isWarning() throws FatalException {

        // A warning exists when the warning list has at least one line, independently of isOk.
        return !msgWarning.isEmpty();
    }

    public String getStringError() throws FatalException {

        return msgErr.toString();
    }

    public String getStringWarning() throws FatalException {

        return msgWarning.toString();
    }

    public String getStringOk() throws FatalException {

        return msgOk.toString();
    }

    public String toString() {
        if (msgErr == null && msgWarning == null && msgOk == null) {
            return null;
        }

        String str = "";
        // Each non-empty list gets its own headed section in the order error, warning, ok; a
        // report with all lists empty gives an empty string.
        if (!msgErr.isEmpty()) {
            str += "  -- Error(s) --\n" + msgErr.toString() + "\n";
        }

        if (!msgWarning.isEmpty()) {
            str += "  -- Warning(s) --\n" + msgWarning.toString() + "\n";
        }
        if (!msgOk.isEmpty()) {
            str += "  -- Compte(s)-rendu(s) --\n" + msgOk.toString() + "\n";
        }

        return str;
    }

    /**
     * Add two report message and returns the resulting messages as a new ReportMessage object. This
     * function does not modify the calling object hence the ReportMessage class is not mutable.
     * 
     * @throws FatalException
     */
    public ReportMessage add(ReportMessage rMsg) throws FatalException {

        // The true passed here does not survive, because setMsgErr recomputes isOk from the
        // combined errors; adding a report built with false but no errors therefore yields true.
        ReportMessage r = new ReportMessage(true);
        r.setMsgErr(msgErr.add(rMsg.msgErr));
        r.setMsgWarning(msgWarning.add(rMsg.msgWarning));
        r.setMsgOk(msgOk.add(rMsg.msgOk));
        return r;
    }

    private void setMsgErr(Message msgErr) {
        this.msgErr = msgErr;
        this.isOk = msgErr.isEmpty();
    }

    private void setMsgWarning(Message msgWarning) {
        this.msgWarning = msgWarning;
    }

    private void setMsgOk(Message msgOk) {
        this.msgOk = msgOk;
    }

    private Message msgErr = new Message();
    private Message msgWarning = new Message();
    private Message msgOk = new Message();
    private boolean isOk = true;
}
