/*
 * Callback interface through which server code reports database operations, errors and session
 * events; every method may throw FatalException.
 */
package lannovo.server;

import lannovo.melbapacket.MpSession;
import lannovo.util.FatalException;

// Permet de suivre le deroulement d'une application server
public interface ServerLog {
	public abstract void declareInsert(String dbms) throws FatalException;
	public abstract void declareUpdate(String dbms) throws FatalException;
	public abstract void declareDelete(String dbms) throws FatalException;
	public abstract void declareSelect(String dbms) throws FatalException;
	public abstract void declareDbError(String dbms) throws FatalException;
	public abstract void declareClientError(String dbms) throws FatalException;

	public abstract void declareServerError(String dbms) throws FatalException;
	/**
	 * SessionSupervisor.closeAll passes a free-text message here through the parameter named dbms.
	 */
	public abstract void declareWorkingError(String dbms) throws FatalException;

	public abstract void declareSession(MpSession mpSession) throws FatalException;
	public abstract void declareClosingSession(MpSession mpSession) throws FatalException;
}
