/*
 * Callback interface through which server code reports database operations, errors and session
 * events; every method may throw FatalException.
 */
package lannovo.server;

import lannovo.melbapacket.MpSession;
import lannovo.util.FatalException;

// Permet de suivre le deroulement d'une application server
public interface ServerLog {
	public abstract void declareInsert(String message) throws FatalException;
	public abstract void declareUpdate(String message) throws FatalException;
	public abstract void declareDelete(String message) throws FatalException;
	public abstract void declareSelect(String message) throws FatalException;
	public abstract void declareDbError(String message) throws FatalException;
	public abstract void declareClientError(String message) throws FatalException;

	public abstract void declareServerError(String message) throws FatalException;
	public abstract void declareWorkingError(String message) throws FatalException;

	public abstract void declareSession(MpSession mpSession) throws FatalException;
	public abstract void declareClosingSession(MpSession mpSession) throws FatalException;
}
