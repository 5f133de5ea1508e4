/*
 * Describes one row lock carried in a packet: either an action a client asks for (do-or-wait,
 * do-or-info, info, unlock) or a report that answers such an action (done, wait, info, end). An
 * action is built by the public constructor, which takes the target row as dbms, database,
 * schemaTable and pkValue. A report is built only by calling one of the createReport methods on
 * that action; it copies the row and records the action's hashCode so the answer can be matched
 * back to its action. Report-only values start as NOTUSED or null, and their getters throw unless
 * the matching isReport... test holds, so callers test first. hashCode and equals cover every
 * field, while isOnSameRow compares only the row.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpLock implements Serializable {

    // Fields.
    public static final int TYPE_ACTION_DO_OR_WAIT = 1; // First try to do this lock, then wait until finished.
    /**
     * Action types run from 1 to 4 and report types from 11 to 14; checkActionType and
     * checkReportType each accept only their own group, so one constructor cannot produce the
     * other kind.
     */
    public static final int TYPE_ACTION_DO_OR_INFO = 2; // First try to do this lock, then send, until finished, information about who makes the lock wait.
    public static final int TYPE_ACTION_INFO       = 3; // Send information about who has made this lock.
    public static final int TYPE_ACTION_UNLOCK     = 4; // Unlock.
    public static final int TYPE_REPORT_DONE       = 11; // Report when lock done, independently to an action or another lock.
    public static final int TYPE_REPORT_WAIT       = 12; // Report a lock wait.
    public static final int TYPE_REPORT_INFO       = 13; // Report a lock info.
    public static final int TYPE_REPORT_END        = 14; // Report when another lock is finally done (i.e. no more waiting).

    // The type can only noted here during writing packet fron client before sending it, i.e. this field can only be defined once.
    private int type = -1;

    // The "where" part is mandatory in every context. i.e. this field can only be defined once.
    private String dbms;
    /**
     * Together with dbms, schemaTable and pkValue this names the locked row; a report always takes
     * these four from its action, and isOnSameRow compares exactly these four.
     */
    private String database;
    private String schemaTable;
    private MpPkValue pkValue;

    // The following field is defined only when this instance is defined has a report (following a lock done action). i.e. this field can only be defined once.
    private int basedOnMpLockHashcode = -1;

    // Fields. The following fields are private, they can only be defined once.
    private static final int NOTUSED = -2; // Use this special value for non-ambigous null notation.
    // For action.
    // There is possibly here no other dedicated field for lot of action type action-wait/info... Only the context (dbms,...) is useful.
    // For report done.
    private int lockOkMaxTimeInMs = NOTUSED;
    // For report wait.
    private int lockWaitMaxTimeInMsBeforeAlert = NOTUSED; // After this delay, we should report that the lock is waiting, simply useful if lock can not be done immediately.
    /**
     * Filled only by createReportWait; it stays null on every other kind, and
     * getWaitSessionResponsible throws while it is null even on a wait report.
     */
    private MpSession lockWaitSessionResponsible; // The session that has made the lock, simply useful to easily find it.
    /**
     * A value of NOTUSED (-2) means the queue size is unknown, so isWaitSessionBeforeCountExisting
     * returns false for a wait report built with -2.
     */
    private int lockWaitSessionBeforeCount = NOTUSED; // Simple integer to decribe the size of the queue, if known of course.
    // For report info.
    private MpSession lockInfoCurrentLockSession; // The session that has made the lock.
    /**
     * Filled only by createReportInfo; it keeps NOTUSED on every other kind, so toString and
     * hashCode skip it.
     */
    private int lockInfoWaitingSessionCount = NOTUSED;
    // For report end.
    private MpSession lockEndCurrentLockSession; // The session that has made the lock, if exists.
    /**
     * Filled only by createReportEnd; the session beside it may be null when no session holds the
     * lock any more, which isEndCurrentLockSessionExisting reports.
     */
    private int lockEndWaitingSessionCount = NOTUSED;

    /**
     * Builds an action only; a report type such as TYPE_REPORT_DONE fails checkActionType with a
     * FatalException, and basedOnMpLockHashcode stays -1, so isReport() is false for the result.
     */
    public MpLock(int type,
                  String dbms, String database, String schemaTable, MpPkValue pkValue) throws FatalException {
        // Checked before any field is set, so a bad type leaves no half-built instance in the
        // caller's hands.
        checkActionType(type);
        this.type = type;
        this.dbms = dbms;
        this.database = database;
        this.schemaTable = schemaTable;
        this.pkValue = pkValue;
    }
    /**
     * Returns a new report and leaves this action unchanged; lockOkMaxTimeInMs is the only report
     * value set, all other report fields stay NOTUSED or null.
     */
    public MpLock createReportDone(int lockOkMaxTimeInMs) throws FatalException {
        MpLock l = new MpLock(TYPE_REPORT_DONE, this);
        l.lockOkMaxTimeInMs = lockOkMaxTimeInMs;
        return l;
    }
    /**
     * The three values go into the wait-only fields; passing null for the session or -2 for the
     * count means "unknown", which the is...Existing checks then report.
     */
    public MpLock createReportWait(MpSession lockWaitSessionResponsible, int lockWaitSessionBeforeCount, int lockWaitMaxTimeInMsBeforeAlert) throws FatalException {
        MpLock l = new MpLock(TYPE_REPORT_WAIT, this);
        l.lockWaitMaxTimeInMsBeforeAlert = lockWaitMaxTimeInMsBeforeAlert;
        l.lockWaitSessionBeforeCount = lockWaitSessionBeforeCount;
        l.lockWaitSessionResponsible = lockWaitSessionResponsible;
        return l;
    }
    /**
     * A null session is allowed and means no current holder is known; getInfoCurrentLockSession
     * will then throw, so check isInfoCurrentLockSessionExisting first.
     */
    public MpLock createReportInfo(MpSession lockInfoCurrentLockSession, int lockInfoWaitingSessionCount) throws FatalException {
        MpLock l = new MpLock(TYPE_REPORT_INFO, this);
        l.lockInfoWaitingSessionCount = lockInfoWaitingSessionCount;
        l.lockInfoCurrentLockSession = lockInfoCurrentLockSession;
        return l;
    }
    /**
     * Same pattern as createReportInfo, but the values go into the separate end fields, so an end
     * report never answers isReportInfo().
     */
    public MpLock createReportEnd(MpSession lockEndCurrentLockSession, int lockEndWaitingSessionCount) throws FatalException {
        MpLock l = new MpLock(TYPE_REPORT_END, this);
        l.lockEndWaitingSessionCount = lockEndWaitingSessionCount;
        l.lockEndCurrentLockSession = lockEndCurrentLockSession;
        return l;
    }
    /**
     * The report takes the row of its action and the action's hashCode at this moment; later
     * changes to the action do not reach the report.
     */
    private MpLock(int type, MpLock principalMpLock) throws FatalException {
        checkReportType(type);
        this.basedOnMpLockHashcode = principalMpLock.hashCode();
        this.type = type;
        this.dbms = principalMpLock.dbms;
        this.database = principalMpLock.database;
        this.schemaTable = principalMpLock.schemaTable;
        this.pkValue = principalMpLock.pkValue;
    }

    public boolean isActionDoOrInfo() throws FatalException { return type == TYPE_ACTION_DO_OR_INFO; }
    public boolean isActionDoOrWait() throws FatalException { return type == TYPE_ACTION_DO_OR_WAIT; }
    public boolean isActionInfo() throws FatalException { return type == TYPE_ACTION_INFO; }
    public boolean isActionUnlock() throws FatalException { return type == TYPE_ACTION_UNLOCK; }
    public int getType() throws FatalException { return this.type; }
    public String getDbms() throws FatalException { return this.dbms; }
    public String getDatabase() throws FatalException { return this.database; }
    public String getSchemaTable() throws FatalException { return this.schemaTable; }
    public MpPkValue getPkValue() throws FatalException { return this.pkValue; }

    /**
     * A report is recognised by a recorded action hashCode rather than by its type; actions always
     * keep -1 here because only the private constructor sets it.
     */
    public boolean isReport() throws FatalException { return basedOnMpLockHashcode != -1; }
    public int getBasedOnMpLockHashcode() throws FatalException {
        // Actions have no parent, so asking one for a parent hashCode fails instead of returning
        // -1.
        if ( ! isReport()) throw new FatalException(this, "Method disabled, please check isReport() before");
        return this.basedOnMpLockHashcode;
    }

    public boolean isReportInfo() throws FatalException { return type == TYPE_REPORT_INFO; }
    public int getInfoWaitingSessionCount() throws FatalException {
        // Only an info report carries this count; on any other kind the field would just read
        // NOTUSED, so the call fails instead.
        if ( ! isReportInfo()) throw new FatalException(this, "Method disabled, please check isReportInfo() before");
        return this.lockInfoWaitingSessionCount;
    }
    public boolean isInfoCurrentLockSessionExisting() throws FatalException {
        if ( ! isReportInfo()) throw new FatalException(this, "Method disabled, please check isReportInfo() before");
        return this.lockInfoCurrentLockSession != null;
    }
    public MpSession getInfoCurrentLockSession() throws FatalException {
        // The guard is two levels deep: isInfoCurrentLockSessionExisting itself throws on a
        // non-info lock, and this method throws again when the session is null.
        if ( ! isInfoCurrentLockSessionExisting()) throw new FatalException(this, "Method disabled, please check isInfoCurrentLockSessionExisting() before");
        return this.lockInfoCurrentLockSession;
    }

    public boolean isReportDone() throws FatalException { return type == TYPE_REPORT_DONE; }
    /**
     * Only a done report carries the time; any other kind would return NOTUSED (-2), so the call
     * fails instead.
     */
    public int getDoneMaxTimeInMs() throws FatalException {
        if ( ! isReportDone()) throw new FatalException(this, "Method disabled, please check isReportDone() before");
        return this.lockOkMaxTimeInMs;
    }

    public boolean isReportEnd() throws FatalException { return type == TYPE_REPORT_END; }
    public int getEndWaitingSessionCount() throws FatalException {
        // Only an end report carries this count; it is kept apart from the info count although
        // both are stored the same way.
        if ( ! isReportEnd()) throw new FatalException(this, "Method disabled, please check isReportEnd() before");
        return this.lockEndWaitingSessionCount;
    }
    public boolean isEndCurrentLockSessionExisting() throws FatalException {
        if ( ! isReportEnd()) throw new FatalException(this, "Method disabled, please check isReportEnd() before");
        return this.lockEndCurrentLockSession != null;
    }
    public MpSession getEndCurrentLockSession() throws FatalException {
        // Throws on a non-end lock through the inner check, and on an end report whose holder
        // session is null.
        if ( ! isEndCurrentLockSessionExisting()) throw new FatalException(this, "Method disabled, please check isEndCurrentLockSessionExisting() before");
        return this.lockEndCurrentLockSession;
    }

    public boolean isReportWait() throws FatalException { return type == TYPE_REPORT_WAIT; }
    public int getWaitMaxTimeInMsBeforeAlert() throws FatalException {
        // The alert delay is only present on a wait report; each wait getter below repeats this
        // same check.
        if ( ! isReportWait()) throw new FatalException(this, "Method disabled, please check isReportWait() before");
        return this.lockWaitMaxTimeInMsBeforeAlert;
    }
    public boolean isWaitSessionResponsibleExisting() throws FatalException {
        if ( ! isReportWait()) throw new FatalException(this, "Method disabled, please check isReportWait() before");
        return this.lockWaitSessionResponsible != null;
    }
    public MpSession getWaitSessionResponsible() throws FatalException {
        if ( ! isWaitSessionResponsibleExisting()) throw new FatalException(this, "Method disabled, please check isWaitSessionResponsibleExisting() before");
        return this.lockWaitSessionResponsible;
    }
    public boolean isWaitSessionBeforeCountExisting() throws FatalException {
        if ( ! isReportWait()) throw new FatalException(this, "Method disabled, please check isReportWait() before");
        return this.lockWaitSessionBeforeCount != NOTUSED;
    }
    public int getWaitSessionBeforeCount() throws FatalException {
        if ( ! isWaitSessionBeforeCountExisting()) throw new FatalException(this, "Method disabled, please check isWaitSessionBeforeCountExisting() before");
        return this.lockWaitSessionBeforeCount;
    }

    /**
     * Compares only the row, ignoring type and report values, so an action and each report built
     * from it always answer true; used to tell whether two locks target one row.
     */
    public boolean isOnSameRow(MpLock l) throws FatalException {
        if (MelbaToolkit.notEquals(this.dbms, l.dbms)) return false;
        if (MelbaToolkit.notEquals(this.database, l.database)) return false;
        if (MelbaToolkit.notEquals(this.schemaTable, l.schemaTable)) return false;
        if (MelbaToolkit.notEquals(this.pkValue, l.pkValue)) return false;
        return true;
    }

    /**
     * Each optional part is appended only when set; for example a done report with
     * lockOkMaxTimeInMs 200 ends its row part with " done for 200" and then its action hashCode.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Lock '"+type+"' of ");

        // Context.
        if (dbms != null) sb.append(" "+dbms);
        if (database != null) sb.append("."+database);
        if (schemaTable != null) sb.append("."+schemaTable);
        if (pkValue != null) sb.append("."+pkValue);

        // For report.
        if (lockOkMaxTimeInMs != NOTUSED) sb.append(" done for "+lockOkMaxTimeInMs);

        // For report wait.
        if (lockWaitSessionResponsible != null) sb.append(" wait for "+lockWaitSessionResponsible);
        if (lockWaitMaxTimeInMsBeforeAlert != NOTUSED) sb.append(", alert in "+lockWaitMaxTimeInMsBeforeAlert+" ms");
        if (lockWaitSessionBeforeCount != NOTUSED) sb.append(", sessionCount="+lockWaitSessionBeforeCount);
        // For report info.
        if (lockInfoWaitingSessionCount != NOTUSED) sb.append(" info waitingSessionCount "+lockInfoWaitingSessionCount);
        if (lockInfoCurrentLockSession != null) sb.append(" lock by "+lockInfoCurrentLockSession);
        // For report end.
        if (lockEndWaitingSessionCount != NOTUSED) sb.append(" end waitingSessionCount "+lockEndWaitingSessionCount);
        if (lockEndCurrentLockSession != null) sb.append(" lock by "+lockEndCurrentLockSession);

        // For reported lock.
        if (basedOnMpLockHashcode != -1) sb.append(" actionHashcode="+basedOnMpLockHashcode);

        return sb.toString();
    }

    // Redefinition of Object methods.

    public int hashCode() {
        // Starts from the negated hash of the class name, then adds each set field times its own
        // multiplier, so unset NOTUSED or null fields change nothing.
        int hashcode = getClass().toString().hashCode() * -1;
        // For example a TYPE_ACTION_UNLOCK adds 31 * 4 = 124, and a done report with
        // lockOkMaxTimeInMs 200 later adds 200 * 13 = 2600.
        if (type != -1) hashcode += (31 * type);

        if (dbms != null) hashcode += (dbms.hashCode() * 3);
        if (database != null) hashcode += (database.hashCode() * 5);
        if (schemaTable != null) hashcode += (schemaTable.hashCode() * 7);
        if (pkValue != null) hashcode += (pkValue.hashCode() * 11);

        // For report.
        if (lockOkMaxTimeInMs != NOTUSED) hashcode += (lockOkMaxTimeInMs * 13);
        // For report wait.
        if (lockWaitSessionResponsible != null) hashcode += (lockWaitSessionResponsible.hashCode() * 17);
        if (lockWaitMaxTimeInMsBeforeAlert != NOTUSED) hashcode += (lockWaitMaxTimeInMsBeforeAlert * 19);
        if (lockWaitSessionBeforeCount != NOTUSED) hashcode += (lockWaitSessionBeforeCount * 23);
        // For report info.
        if (lockInfoWaitingSessionCount != NOTUSED) hashcode += (lockInfoWaitingSessionCount * 29);
        if (lockInfoCurrentLockSession != null) hashcode += (lockInfoCurrentLockSession.hashCode() * 31);
        // For report end.
        if (lockEndWaitingSessionCount != NOTUSED) hashcode += (lockEndWaitingSessionCount * 29);
        if (lockEndCurrentLockSession != null) hashcode += (lockEndCurrentLockSession.hashCode() * 31);

        // For reported lock.
        if (basedOnMpLockHashcode != -1) hashcode += (basedOnMpLockHashcode * 37);

        return hashcode;
    }
    public boolean equals(Object o) {
        if (o == this) return true;
        if ( ! (o instanceof MpLock)) return false;
        MpLock l = (MpLock) o;

        // Compares every field, including the parent hashCode, so two reports are equal only if
        // their actions had equal hashCodes when the reports were built.
        if (this.type != l.type) return false;

        if (MelbaToolkit.notEquals(this.dbms, l.dbms)) return false;
        if (MelbaToolkit.notEquals(this.database, l.database)) return false;
        if (MelbaToolkit.notEquals(this.schemaTable, l.schemaTable)) return false;
        if (MelbaToolkit.notEquals(this.pkValue, l.pkValue)) return false;

        if (this.lockOkMaxTimeInMs != l.lockOkMaxTimeInMs) return false;
        if (MelbaToolkit.notEquals(this.lockWaitSessionResponsible, l.lockWaitSessionResponsible)) return false;
        if (this.lockWaitMaxTimeInMsBeforeAlert != l.lockWaitMaxTimeInMsBeforeAlert) return false;
        if (this.lockWaitSessionBeforeCount != l.lockWaitSessionBeforeCount) return false;
        if (this.lockInfoWaitingSessionCount != l.lockInfoWaitingSessionCount) return false;
        if (MelbaToolkit.notEquals(this.lockInfoCurrentLockSession, l.lockInfoCurrentLockSession)) return false;
        if (this.lockEndWaitingSessionCount != l.lockEndWaitingSessionCount) return false;
        if (MelbaToolkit.notEquals(this.lockEndCurrentLockSession, l.lockEndCurrentLockSession)) return false;

        if (this.basedOnMpLockHashcode != l.basedOnMpLockHashcode) return false;

        return true;
    }

    // Private.

    private static void checkActionType(int actionType) throws FatalException {
        // Accepts only the four action constants 1 to 4; any other value, a report type included,
        // ends in a FatalException.
        if (actionType == TYPE_ACTION_DO_OR_WAIT) return;
        if (actionType == TYPE_ACTION_DO_OR_INFO) return;
        if (actionType == TYPE_ACTION_INFO) return;
        if (actionType == TYPE_ACTION_UNLOCK) return;

        throw FatalException.createFromAnonymous("MpLock action type is unknown: "+actionType);
    }
    private static void checkReportType(int reportType) throws FatalException {
        // Accepts only the four report constants 11 to 14, so the private constructor can never
        // create an action.
        if (reportType == TYPE_REPORT_DONE) return;
        if (reportType == TYPE_REPORT_INFO) return;
        if (reportType == TYPE_REPORT_WAIT) return;
        if (reportType == TYPE_REPORT_END) return;

        throw FatalException.createFromAnonymous("MpLock report type is unknown: "+reportType);
    }

}
