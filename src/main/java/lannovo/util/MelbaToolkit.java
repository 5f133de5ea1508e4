/*
 * Static helpers: null-safe equality tests, a literal search-and-replace on strings that can
 * ignore case, and a close that ignores errors.
 */
package lannovo.util;

import java.io.IOException;
import java.io.Writer;

public class MelbaToolkit
{
	private MelbaToolkit()
	{
		// not instantiable
	}



	/**
	 * True when exactly one argument is null or obj1.equals(obj2) is false; two nulls or the same
	 * reference give false.
	 */
	public static boolean notEquals(Object obj1, Object obj2)
	{
		// verify if obj1 == obj2, return false in that situation.
		// (case 1))
		if (obj1==obj2)
			return false;

		// because obj1 and obj2 should nt be the same
		// as the case (obj1 = null && obj2 = null)
		// is already handle in the previous case 1)

		if (obj1==null)
			return true;

		if (obj1.equals(obj2))
			return false;

		return true;
	}

	public static boolean equals(Object obj1, Object obj2)
	{
		// verify if obj1 == obj2, return true in that situation.
		// (case 1))
		if (obj1==obj2)
			return true;

		// Two nulls are caught by the identity test above; a null obj1 alone gives false.
		if (obj1!=null && obj1.equals(obj2))
			return true;

		return false;
	}
	
	/**
	 * Global method.
	 * Inputs:
	 * - All the occurences of <i>strReplace</i> (that means many times)
	 * are replaced by the <i>strNewValue</i> (that means 0, 1, or many times), inside the strInput.
	 * - true if the search is case sensible.
	 * 
	 * Note: 
	 * if <i>strReplace</i> is empty, this method doesn't fall into an
	 * infinite loop, and return the strInput variable.
	 * if <i>strNewValue</i> is empty, then the occurence is suppressed.
	 */
	public static String replaceAll(String strInput, String strReplace, String strNewValue, boolean sensibleCase)
	{
		int positionOccurence;
		// An empty pattern would match at every position, so the input is returned unchanged.
		// strInput and strReplace must be non-null.
		if (strReplace.length()==0)
		{
			return strInput;
		}
		
		// BUFFER de sortie
		StringBuffer strBuf=new StringBuffer();
		positionOccurence=0;

		int sizeCliche_ATraiter=strReplace.length();
		int sizeEcart=strInput.length()-sizeCliche_ATraiter;

		boolean equals=false;
		// Tests every start index where the whole pattern still fits. "abcab" with "ab" replaced
		// by "X": matches at 0 and 3 give "XcX".
		while (positionOccurence<=sizeEcart)
		{
			String strOccurence=strInput.substring(positionOccurence,positionOccurence+sizeCliche_ATraiter);

			if (sensibleCase)
				equals=strReplace.equals(strOccurence);
			else
				equals=strReplace.equalsIgnoreCase(strOccurence);

			// On a match the position jumps to the last character of the match, and the increment
			// below moves past it, so matches never overlap.
			if (equals)
			{
				// decaller la copie
				positionOccurence+=sizeCliche_ATraiter-1;
				
				strBuf.append(strNewValue);
			}
			else
			{
				strBuf.append(strInput.charAt(positionOccurence));
			}
			positionOccurence++;
		}
		// Copies the final characters that are too few to hold the pattern. If the input is
		// shorter than the pattern, the loop never runs and the whole input is copied here.
		if (positionOccurence<strInput.length())
		{
			// on a un petit reste non copie a faire !!
			strBuf.append(strInput.substring(positionOccurence));
		}


		return strBuf.toString();
	}



	/**
	 * Closes a writer, ignoring errors; a null writer is skipped.
	 */
	public static void closeQuietly(Writer writer)
	{
		if (writer == null)
			return;
		try
		{
			writer.close();
		}
		catch (IOException ignored)
		{
		}
	}
}
