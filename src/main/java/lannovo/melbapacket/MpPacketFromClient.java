/*
 * Collects everything one client session sends to the server in a single serialisable packet: the
 * session, an optional administrative request, lists of insert, update, delete and select queries,
 * and error messages to log there. The session is given once in the constructor and can never be
 * null. Each list is created on the first add, so a null list means nothing of that kind was
 * added, and the getters throw unless the matching is...Existing test is true. Before sending,
 * checkIntegrity runs each select query's own check; the other lists are not checked there.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/** Packet send from Melba on client side to the server.
 *
 */

public class MpPacketFromClient implements Serializable {

    // Fields. A special null value is used to describe a non-setting field.

    // Mandatory. Should not be null.
    private MpSession session;
    // Set only on administrative request, else null.
    private MpAdministrativeRequest adminRequest;

    // List of queries to process. These lists are set to null when empty.
    private List lstInsertQuery;
    /**
     * Like the insert list, these stay null until the first addQuery of their type, which lets the
     * server tell an empty kind by a null test alone.
     */
    private List lstUpdateQuery;
    private List lstDeleteQuery;
    private List lstSelectQuery;

    // A simple line of text (or formatted with CRLF) to report on server side. This field is set to null when empty.
    private List lstErrorMessageToLog;

    /**
     * Unique constructeur to raise a packet.
     */
    public MpPacketFromClient(MpSession session) throws FatalException {
        // Refuses a null session here, so getSession never returns null for a packet built through
        // this constructor.
        if (session == null) throw new FatalException(this, "session is required here");
        this.session = session;
    }

    /**
     * The request may be set once; a second non-null request throws with both values in the
     * message.
     */
    public void setAdministrativeRequest(MpAdministrativeRequest adminRequest) throws FatalException {
        if (adminRequest == null) throw new FatalException(this, "adminRequest is required here");
        if (this.adminRequest != null) throw new FatalException(this, "adminRequest is already defined previous="+this.adminRequest+" new="+adminRequest);
        // A supplementary check.
        if (adminRequest != null && adminRequest.isEmpty()) adminRequest = null;
        this.adminRequest = adminRequest;
    }
    public void addQuery(MpInsertQuery insertQuery) throws FatalException {
        if (insertQuery == null) throw new FatalException(this, "insertQuery is required here");
        // The list is built on the first add only; a packet with no inserts keeps null here, which
        // isInsertQueryListExisting relies on.
        if (lstInsertQuery == null) lstInsertQuery = new ArrayList();
        lstInsertQuery.add(insertQuery);
    }
    public void addQuery(MpUpdateQuery updateQuery) throws FatalException {
        if (updateQuery == null) throw new FatalException(this, "updateQuery is required here");
        if (lstUpdateQuery == null) lstUpdateQuery = new ArrayList();
        lstUpdateQuery.add(updateQuery);
    }
    public void addQuery(MpDeleteQuery deleteQuery) throws FatalException {
        if (deleteQuery == null) throw new FatalException(this, "deleteQuery is required here");
        if (lstDeleteQuery == null) lstDeleteQuery = new ArrayList();
        lstDeleteQuery.add(deleteQuery);
    }
    public void addQuery(MpSelectQuery selectQuery) throws FatalException {
        if (selectQuery == null) throw new FatalException(this, "selectQuery is required here");
        if (lstSelectQuery == null) lstSelectQuery = new ArrayList();
        lstSelectQuery.add(selectQuery);
    }
    public void addErrorMessageToLog(String msg) throws FatalException {
        // Null messages are refused so the list holds only strings; the message order is kept as
        // added.
        if (msg == null) throw new FatalException(this, "msg is required here");
        if (lstErrorMessageToLog == null) lstErrorMessageToLog = new ArrayList();
        lstErrorMessageToLog.add(msg);
    }

    /**
     * Runs every select query's checkIntegrity in list order and stops at the first
     * FatalException; a packet with no select queries always passes.
     */
    public void checkIntegrity() throws FatalException {
        // Only the select queries are checked here.

        if (lstSelectQuery != null) {
            // The iterator walks the live list, so the queries must not be added to from another
            // thread while this runs.
            ListIterator itSelectQuery = lstSelectQuery.listIterator();
            while (itSelectQuery.hasNext()) {
                MpSelectQuery selectQuery = (MpSelectQuery) itSelectQuery.next();
                selectQuery.checkIntegrity();
            }
        }
    }

    public MpSession getSession() throws FatalException { return session; }

    public boolean isAdministrativeRequestExisting() throws FatalException { return adminRequest != null; }
    /**
     * Throws when no request was set or when the one given was empty and so stored as null.
     */
    public MpAdministrativeRequest getAdministrativeRequest() throws FatalException {
        if ( ! isAdministrativeRequestExisting()) throw new FatalException(this, "Method disabled, please check isAdministrativeRequestExisting() before");
        return adminRequest;
    }

    public boolean isInsertQueryListExisting() throws FatalException { return lstInsertQuery != null; }
    /**
     * Returns the packet's own list, not a copy, so items the caller adds or removes change this
     * packet and its hashCode.
     */
    public List getInsertQueryList() throws FatalException {
        if ( ! isInsertQueryListExisting()) throw new FatalException(this, "Method disabled, please check isInsertQueryListExisting() before");
        return lstInsertQuery;
    }
    public boolean isUpdateQueryListExisting() throws FatalException { return lstUpdateQuery != null; }
    public List getUpdateQueryList() throws FatalException {
        if ( ! isUpdateQueryListExisting()) throw new FatalException(this, "Method disabled, please check isUpdateQueryListExisting() before");
        return lstUpdateQuery;
    }
    public boolean isDeleteQueryListExisting() throws FatalException { return lstDeleteQuery != null; }
    public List getDeleteQueryList() throws FatalException {
        if ( ! isDeleteQueryListExisting()) throw new FatalException(this, "Method disabled, please check isDeleteQueryListExisting() before");
        return lstDeleteQuery;
    }
    public boolean isSelectQueryListExisting() throws FatalException { return lstSelectQuery != null; }
    /**
     * Same rule as the other list getters: null means no select query was added, so test
     * isSelectQueryListExisting first.
     */
    public List getSelectQueryList() throws FatalException {
        if ( ! isSelectQueryListExisting()) throw new FatalException(this, "Method disabled, please check isSelectQueryListExisting() before");
        return lstSelectQuery;
    }

    public boolean isErrorMessageToLogListExisting() throws FatalException { return lstErrorMessageToLog != null; }
    public List getErrorMessageToLogList() throws FatalException {
        if ( ! isErrorMessageToLogListExisting()) throw new FatalException(this, "Method disabled, please check isErrorMessageToLogListExisting() before");
        return lstErrorMessageToLog;
    }

    // Redefinition of Object methods.

    public String toString() {
        // Each part appears only when set; a packet holding just a session prints as
        // "PacketFromClient" followed by the session.
        StringBuffer sb = new StringBuffer();
        sb.append("PacketFromClient");

        if (session != null) { sb.append(" "+session); }
        if (adminRequest != null) { sb.append(" admin:"+adminRequest); }
        if (lstInsertQuery != null) { sb.append(" insert:"+lstInsertQuery); }
        if (lstUpdateQuery != null) { sb.append(" update:"+lstUpdateQuery); }
        if (lstDeleteQuery != null) { sb.append(" delete:"+lstDeleteQuery); }
        if (lstSelectQuery != null) { sb.append(" select:"+lstSelectQuery); }
        if (lstErrorMessageToLog!= null) { sb.append(" errorToLog:"+lstErrorMessageToLog); }

        return sb.toString();
    }

    public int hashCode() {
        // Each set field adds its own hash times a separate multiplier; the list hashes depend on
        // the order of their items, so the same queries added in another order give a different
        // result.
        int hashcode = getClass().toString().hashCode() * -1;

        if (session != null) hashcode += (3 * session.hashCode());
        if (adminRequest != null) hashcode += (29 * adminRequest.hashCode());
        if (lstInsertQuery != null) hashcode += (5 * lstInsertQuery.hashCode());
        if (lstUpdateQuery != null) hashcode += (7 * lstUpdateQuery.hashCode());
        if (lstDeleteQuery != null) hashcode += (11 * lstDeleteQuery.hashCode());
        if (lstSelectQuery != null) hashcode += (13 * lstSelectQuery.hashCode());
        if (lstErrorMessageToLog != null) hashcode += (17 * lstErrorMessageToLog.hashCode());

        return hashcode;
    }
    public boolean equals(Object o) {
        if (o == this) return true;
        if ( ! (o instanceof MpPacketFromClient)) return false;
        MpPacketFromClient p = (MpPacketFromClient) o;

        // Compares each field by value through MelbaToolkit.notEquals; lists are equal only with
        // the same items in the same order.
        if (MelbaToolkit.notEquals(this.session, p.session)) return false;
        if (MelbaToolkit.notEquals(this.adminRequest, p.adminRequest)) return false;
        if (MelbaToolkit.notEquals(this.lstInsertQuery, p.lstInsertQuery)) return false;
        if (MelbaToolkit.notEquals(this.lstUpdateQuery, p.lstUpdateQuery)) return false;
        if (MelbaToolkit.notEquals(this.lstDeleteQuery, p.lstDeleteQuery)) return false;
        if (MelbaToolkit.notEquals(this.lstSelectQuery, p.lstSelectQuery)) return false;
        if (MelbaToolkit.notEquals(this.lstErrorMessageToLog, p.lstErrorMessageToLog)) return false;

        return true;
    }
}
