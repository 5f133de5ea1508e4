/*
 * Checked exception that records the object that raised it and an optional underlying Throwable,
 * and keeps its own message text apart from the one given to Exception. Each constructor prefixes
 * the text with the source's class, or "No-source" when there is none, and addMessageString
 * appends further lines. getMessage joins the source's toString, this text and the underlying
 * exception's message. The printStackTrace overrides print the underlying trace after this one.
 */
package lannovo.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
	<b>Description</b><br>
	A _FatalException_ is thrown by an object
	'source', but isn't necessarily related to this
	object.<br>
	it can also be the result of an exception thrown by
	another object ('origine') or by its delaying of the exception.<br>

	Utilisation type
	<code>
	<table border="2" bordercolor="red">
	<tr><td><code>
	...<br>try{<br>
		&nbsp;&nbsp;&nbsp;// code <br>
	}<br>
	catch(Exception e)<br>
	{<br>
		&nbsp;&nbsp;&nbsp;throw new FatalException(this, "Non capacité action XYZ.",e);<br>
	}<br>
	</td></tr></table>
	</code>


*/
public class
	FatalException
	extends Exception
{

	/**
	 * Static Pattern method to create a FatalException outside any object
	 */
	public static FatalException createFromAnonymous(String strMessage)
	{
		// Source is null, so the message starts with "No-source".
		return new FatalException(null, strMessage);
	}
	/**
	 * Static Pattern method to create a FatalException outside any object
	 */
	public static FatalException createFromAnonymous(String strMessage,Throwable origine)
	{
		return new FatalException(null, strMessage, origine);
	}

	/**
	 * Constructor<br>
	 * Error related to an object 'source'.
	 */
	public
	FatalException(Object source, String strMessage)
	{
		// Exception gets the raw message; the prefixed form goes to strMessage, which getMessage
		// uses instead.
		super(strMessage);
		this.src=source;

		if (source!=null)
			strMessage=source.getClass().toString() +  " : "+strMessage+"\n";
		else
			strMessage="No-source : "+strMessage+"\n";

		setMessage(strMessage);
	}


	public
	FatalException(Object source, String strMessage, Throwable origineException)
	{
		super(strMessage);
		// Kept in a field instead of being passed to Exception as the cause, so the overrides
		// below print its trace themselves.
		this.origine=origineException;
		this.src=source;

		if (source!=null)
			strMessage=source.getClass().toString() +  " : "+strMessage+"\n";
		else
			strMessage="No-source : "+strMessage+"\n";

		setMessage(strMessage);
	}

	/**
	 * alternative constructor <BR>
	 * @param source
	 * @param origineException
	 */
	public
	FatalException(Object source, Throwable origineException)
	{
		// No message reaches Exception here; the text is a "-" after the prefix.
		this.origine=origineException;
		this.src=source;


		if (source!=null)
			strMessage=source.getClass().toString() +  " : "+"-"+"\n";
		else
			strMessage="No-source : "+"-"+"\n";

		setMessage(strMessage);

	}



// >MEMBRE
	private Throwable origine;

// <MEMBRE

// >ACCESSOR

	/**
	 * Appends a message related to the given source object.
	 * @param source
	 * @param strMessageError
	 */
	public FatalException addMessageString(Object source, String strMessageError)
	{
		// Appends instead of replacing. source must be non-null because getClass is called on it.
		// Returns this so calls can be chained before rethrowing.
		setMessage(getOriginalMessage()+source.getClass().toString() +  " : "+strMessageError+"\n");
		return this;
	}


// <ACCESSOR



	public Throwable
	getExceptionOrigine()
	{
		return origine;
	}



	public void
	printStackTrace(PrintStream ps)
	{
		super.printStackTrace(ps);
		// Prints the underlying trace under a separator, after this exception's own trace.
		if (origine!=null)
		{
			ps.println("\n---------- ORIGINE ---------\n");
			origine.printStackTrace(ps);
		}
	}

	public void
	printStackTrace(PrintWriter pw)
	{
		super.printStackTrace(pw);
		if (origine!=null)
		{
			pw.println("\n---------- ORIGINE ---------\n");
			origine.printStackTrace(pw);
		}
	}

	/**
	 * @return the object source where
	 * the fatal exception has been sent.
	 */
	public Object
	getSource()
	{
		return src;
	}

	/**
	 * @return the message completed by all
	 *	errors messages recursively.
	 */
	public String getMessage()
	{
		StringBuffer strFatal=new StringBuffer();
		try
		{

			if (src!=null) {
				strFatal.append("Source object -> toString() : ");
				// A toString that throws on the source is reported as text, so it cannot stop the
				// message from being built.
				try {
					strFatal.append(src.toString());
				} catch (Throwable e) {
					strFatal.append("EXCEPTION "+e.getClass() +" IN CALL toString() !!!");
				}
			}
			strFatal.append("\n - message -\n");
			strFatal.append(strMessage);
			// Includes only the underlying exception's getMessage text.
			if (origine!=null) {
				strFatal.append("\n - origine -\n");
				strFatal.append(origine.getMessage());
			}
		} catch(Throwable t) {
			// this is to be sure we don't get a catastroph
			// message
		}
		strFatal.append("\n -----------\n");
		return strFatal.toString();
	}





	// >MEMBRE
	private Object src;
	private String strMessage;

	// <MEMBRE

	protected void setMessage(String strMessage) {
		this.strMessage=strMessage;
	}

	protected String getOriginalMessage() {
		return strMessage;
	}



}
