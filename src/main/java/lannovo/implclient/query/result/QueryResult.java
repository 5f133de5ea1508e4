/*
 * Turns a query report's database error text and success text into messages, plus a combined
 * report for display. Execution counts as successful exactly when no error text came back.
 * Subclasses call this constructor and add their own data.
 */
package lannovo.implclient.query.result;

import lannovo.client.main.ClientToolkit;
import lannovo.client.util.Message;
import lannovo.melbapacket.MpQueryReport;
import lannovo.util.FatalException;

public class QueryResult
{
	public QueryResult(){
	}

	public QueryResult(MpQueryReport report) throws FatalException
	{
		if (report.isDbErrorMessageExisting()){
			msgError = new Message(report.getDbErrorMessage());
		}
		if (report.isDbOkMessageExisting()){
			msgOk = new Message(report.getDbOkMessage());
		}


		// The report lists the error title, the error text and a blank line, followed by the done
		// title and the success text. Titles are looked up in the default customization under the
		// runtime class, so each subclass can have its own.
		msgReport = new Message();
		if (!msgError.isEmpty()){
			msgReport = msgReport.add(new Message((String)getDefaultCustomization(TITLEMESSAGE_ERROR)));
			msgReport = msgReport.add(msgError);
			msgReport = msgReport.add(new Message(""));
		}

		if (!msgOk.isEmpty()){
			msgReport = msgReport.add(new Message((String)getDefaultCustomization(TITLEMESSAGE_DONE)));
			msgReport = msgReport.add(msgOk);
		}
	}


	public Message getMessageOk(){
		return msgOk;
	}

	public Message getMessageReport(){
		return msgReport;
	}

	public Message getMessageError(){
		return msgError;
	}

	public boolean isExecutionOk(){
		return msgError.isEmpty();
	}

	private Message msgOk 		= new Message();
	private Message msgError 	= new Message();
	private Message msgReport 	= new Message();



	private Object getDefaultCustomization(String parameterName) throws FatalException{
		return ClientToolkit.getDefault().getDefaultCustomization().getParameter(getClass(),parameterName);
	}


	// ===================================================

	public static final String TITLEMESSAGE_DONE		= "TITLEMESSAGE_DONE";
	public static final String TITLEMESSAGE_ERROR		= "TITLEMESSAGE_ERROR";
}
