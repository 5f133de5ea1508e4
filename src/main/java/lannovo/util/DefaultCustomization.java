/*
 * Stores configuration values per class as a map from class name to a map of parameter names and
 * values, and resolves lookups through the Java type hierarchy. addRequiredParameter stores a
 * MISSING_VALUE marker that a later setParameter overwrites, and checkComplete reports every
 * parameter still holding the marker. getParameter searches the class, then its interfaces, then
 * each superclass in turn, and throws FatalException when it finds nothing. Keys come from
 * Class.getName(), so the String and Class overloads reach the same entries.
 */
package lannovo.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
	<b>Description</b><br>
	"Conception Général Melba"<p>

	When the customization is not _maitrisé_ by the
	developper, he can't choose the value for
	each object instance. He only choose the
	value for an object class.<br>

	Remark:<br>
	For some parameters it's not applicable
	to choose 1 value for all the instances of
	an object class.

	<p><b>Utilisation setParameter et getParameter</b><br>

 	-getParameter(Class, String): comprehensive way to get the parameters.
	<br>
*/


public class
	DefaultCustomization
{
	@SuppressWarnings("unchecked")
	public DefaultCustomization()
	{
		super();

		// Raw map from class name to a HashMap of parameter names and values.
		hshClass=new HashMap();
	}


	/**
	 * Declare a required parameter of a class.
	 * Its value is marked as missing until
	 * a value is set for it.
	 */
	public void
	addRequiredParameter(
		String nomClass,
		String nomParametre)
		throws FatalException
	{
		// Get informations about this class
		// or create it.

		HashMap hshParameter=(HashMap) hshClass.get(nomClass);
		// Creates the class's parameter map on first use. Declaring a parameter overwrites any
		// value already set for it, so declare required parameters before setting them.
		if (hshParameter==null)
		{
			// Creation

			hshParameter=new HashMap();

			// save it in the map.

			hshClass.put(nomClass,hshParameter);
		}

		// set the value.


		hshParameter.put(nomParametre,MISSING_VALUE);
	}


	public void
	addRequiredParameter(
		Class classTarget,
		String parameterName)
		throws FatalException
	{
		// getName() yields the same key the String overloads use, e.g. "java.lang.String".
		addRequiredParameter(
			classTarget.getName(),
			parameterName);
	}



	/**
	 * set the corresponding value for the corresponding
	 * parameter defined for the class <b>classTarget</b>.
	 *
	 * @param classTarget
	 * @param parameterName
	 * @param value
	 */
	public void
	setNewParameter(
		String classTarget,
		String parameterName,
		Object value)
		throws FatalException
	{
		// Get informations about this class
		// or create it.

		HashMap hshParameter=(HashMap) hshClass.get(classTarget);
		if (hshParameter==null)
		{
			// Creation

			hshParameter=new HashMap();

			// save it in the map.

			hshClass.put(classTarget,hshParameter);
		}

		// Replaces any earlier value or marker; a null value makes the parameter count as absent
		// in searchParameter.
		hshParameter.put(parameterName,value);
	}


	/**
	 * Same as setNewParameter().
	 */
	public void
	setParameter(
		String classTarget,
		String parameterName,
		Object value)
		throws FatalException
	{
		setNewParameter(classTarget,parameterName,value);
	}
	/**
	 * Same as setNewParameter().
	 */
	public void
	setParameter(
		Class classTarget,
		String parameterName,
		Object value)
		throws FatalException
	{
		setParameter(
			classTarget.getName(),
			parameterName,
			value);
	}


	/**
	 * Control that All the declared
	 * required parameters have a value.
	 *
	 * If there is a problem, a fatal exception
	 * is thrown, detailling all the parameters
	 * that haven't any value.
	 */
	public void
	checkComplete()
		throws FatalException
	{
		StringBuffer strBuf=new StringBuffer();

		String nomClass,nomParametre;
		HashMap hshParameter;
		Set scle;

		scle=hshClass.keySet();
		Iterator itr=scle.iterator();

		// loop to get the class names.

		while (itr.hasNext())
		{
			nomClass=(String)itr.next();
			hshParameter=(HashMap)hshClass.get(nomClass);

			Iterator itrParameter=hshParameter.keySet().iterator();

			// loop to get parameter name and value for a class.

			while (itrParameter.hasNext())
			{
				nomParametre=(String)itrParameter.next();
				Object paramValue=hshParameter.get(nomParametre);
				// Compares by identity with the marker constant.
				if (paramValue==MISSING_VALUE)
				{
					strBuf.append(
						"\n" +
						"Required value is missing for parameter '" +
						nomParametre+
						"' in class '"+
						nomClass+"'");
				}
			}
		}

		// Every missing parameter is collected first, one line each, so a single exception lists
		// them all.
		if (strBuf.length()>0)
		{
			throw new FatalException(
				this,
				"Default customization isn't complete :"+
				strBuf.toString());
		}
	}

	/**
	 * @return the corresponding parameter
	 */
	public Object
	getParameter(String classTarget, String parameterName)
		throws FatalException
	{
		// The name must load through Class.forName, otherwise getClass throws FatalException.
		return getParameter(getClass(classTarget), parameterName);
	}

	/**
	 * @return the parameter of a class
	 */
	public Object
	getParameter(Class classTarget, String parameterName)
		throws FatalException
	{
		Object objRetour=null;

		objRetour=searchParameter(
			classTarget,
			parameterName);
		// null means no type in the hierarchy holds a non-null value.
		if (objRetour==null)
		{
			throw new FatalException(
				this,
				"Class '"+
				classTarget.getName()+
				"' hasn't values for parameter '"+
				parameterName+
				"'.");
		}

		return objRetour;
	}

	/**
	 * wrapper on getParameter();
	 */
	public String getLabel(Class classTarget, String parameterName)
		throws FatalException
	{
		// Throws ClassCastException if the stored value is not a String.
		return(String) getParameter(classTarget, parameterName);
	}


	/**
	 * Depth of nested searchParameter calls. Every return decrements it, and passing 200 throws
	 * after resetting it to 0.
	 */
	private int searchParameter_recursiveCounter=0;
	/**
	 * In charge of searching a value for a parameter
	 * in a class.
	 * If no value is found for the class, a search is
	 * done in its interfaces and its Super classes too.
	 *
	 * This method is recursive.
	 */
	private Object
	searchParameter(Class classTarget, String parameterName)
		throws FatalException
	{
		Object objRetour=null;

		// >DUREE VIE
		if (searchParameter_recursiveCounter++>200)
		{
			searchParameter_recursiveCounter=0;
			throw new FatalException(this,
				"infinite recursive in searchParameter for '"+
				parameterName+
				"' class = "+classTarget);
		}

		// <DUREE VIE

		do
		{
			// At each level the search tries this type's own map, then each interface recursively
			// (with the interfaces it extends), then moves to the superclass. For C extends B
			// implements I, the maps of C, I, B, B's interfaces and java.lang.Object are tried in
			// that order.
			String nomClass=classTarget.getName();
			HashMap hshParameter=(HashMap) hshClass.get(nomClass);

			if (hshParameter!=null)
			{
				objRetour=hshParameter.get(parameterName);
				if (objRetour!=null)
				{
					searchParameter_recursiveCounter--;
					return objRetour;
				}
			}

			// we build in here the recursivity in class interface
			// can exist several interface

			Class interfaces[] = classTarget.getInterfaces();
			for (int i=0; i<interfaces.length; i++)
			{

				objRetour=searchParameter(interfaces[i],parameterName);
				if (objRetour!=null) {
					searchParameter_recursiveCounter--;
					return objRetour;
				}
			}

			// Is null for Object and for interfaces, which ends the loop.
			classTarget=classTarget.getSuperclass();
		}
		while (classTarget!=null);

		searchParameter_recursiveCounter--;
		return null;
	}




	/**
	 * encapsulation of
	 * Class.forName() with appropriated
	 * message / exception-logging
	 */
	private
	Class getClass(String className)
		throws
		FatalException
	{
		try{
			// Single-argument Class.forName also initializes the class.
			return Class.forName(className);

		}catch(ClassNotFoundException e)
		{
			throw new FatalException(
				this,
				"Cannot declare a default parameter :\n" +
				"the class <"+className+"> doesn't exist",
				e);
		}
	}



	/**
	 * Marks a declared parameter that has no value yet; checkComplete tests for it with ==.
	 */
	private static final String MISSING_VALUE="MISSING_VALUE";



	/**
	 * map of maps:<br>
	 * key is 'class to check'
	 * value is a Map of 'required parameter'
	 */
	private HashMap hshClass;
}
