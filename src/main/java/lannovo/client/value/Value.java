/*
 * Pairs a column with a cultural-invariant string and a label, the plain counterpart of
 * SchemaValue without predefined codes. A null string means undefined, and the text accessors then
 * return an empty string. Otherwise the display and export accessors delegate to the column's
 * single-value formatter. Unlike SchemaValue, the constructors perform no checks, so an empty
 * string is stored as given and counts as defined. equals and hashCode use all three fields, label
 * included.
 */
package lannovo.client.value;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Generic Value<BR>
 * about this method "internationalString":
 * <ul>
 *   <li>this string is a basic string that includes no attributes<BR>
 *   <li>it's representation of the value not corresponding to cultural informations for formatting<BR>
 * </ul>
 */
public class Value
{
	/**
	 * protected void constructor
	 */
	protected Value()
	{
	}

	/**
	 * constructor<BR>
	 * @param column - reference of column
	 * @param internationalValue - internationalValue
	 * @exception FatalException - in case of problem
	 */
	public Value(MtColumn column, String internationalValue) throws FatalException
	{
		// The label defaults to the column's card-form name, which requires a non-null column.
		this(column, internationalValue, column.getNameInCardForm());
	}

	/**
	 * constructor
	 * @param column - refence of column corresponding
	 * @param internationalValue - internationalValue
	 * @param label   - the label associated to the column
	 * @exception FatalException - in case of problem
	 */
	public Value(MtColumn column, String internationalValue, String label) throws FatalException
	{
		// No validation is done: null or empty strings and a null column are kept as given.
		this.column         = column;
		this.internationalValue       = internationalValue;
		this.label      = label;
	}

	/**
	 * return true or false whether the Value is a undefined value.<BR>
	 * @return return true whether a undefined value situation<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public boolean isUndefined() throws FatalException
	{
		// Only a null string is undefined; "" counts as a defined value.
		return internationalValue == null;
	}

	/**
	 * return the displayableString value, cultural dependant<BR>
	 * by default the format used is defined in the cultural<BR>
	 * sub-package.<BR>
	 * @return value as basic Java String format<BR>
	 * @exception FatalException - in case of problem
	 */
	public String toDisplayableString() throws FatalException
	{
		if (isUndefined()) return "";
		
		// The column's formatter converts the invariant string for display; an undefined value
		// never reaches it.
		return column.getSingleValueFormater().
		                              convertInternationalToDisplayableString(internationalValue);		
	}

	/**
	 * return the export string value<BR>
	 * @return value as basic Java String format<BR>
	 * @exception FatalException - in case of problem
	 */
	public String toExportString() throws FatalException
	{
		if (isUndefined()) return "";
		
		// Same path as the display form, but through the formatter's export conversion.
		return column.getSingleValueFormater().
		                              convertInternationalToExportString(internationalValue);		
	}

	/**
	 * return the internationalString value, cultural invariant<BR>
	 * @return value as free cultural Java String format<BR>
	 * @exception FatalException - in case of problem
	 */
	public String toInternationalString() throws FatalException
	{
		// An undefined value returns "" instead of null, so this result cannot tell it apart from
		// a defined empty string, but isUndefined can.
		if (isUndefined()) return "";
		
		return internationalValue;
	}

	/**
	 * return the label associated to the column<BR>
	 * @return label associated to the column<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public String getLabel() throws FatalException
	{
		return label;
	}

	/**
	 * return the MtColumn object attached<BR>
	 * @return MtColumn object<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public MtColumn getColumn() throws FatalException { return column; }

	/**
	 * @inheritDoc
	 */
	public String toString()
	{
		// An undefined value prints as (<column>=null).
		return new StringBuffer("(").append(column)
 		                            .append("=")
		                            .append(internationalValue)
		                            .append(")").toString();
	}
	
	/**
	 * hashcode calculus
	 */
	public int hashCode()
	{
		// Same scheme as SchemaValue: the negated hash of the class description plus field hashes
		// weighted 3, 5 and 7, skipping null fields so that the result agrees with equals.
		int ret = getClass().toString().hashCode() * (-1);
		if (column != null) ret += column.hashCode() * 3;
		if (internationalValue != null) ret += internationalValue.hashCode() * 5;
		if (label != null) ret += label.hashCode() * 7;

		return ret;
	}

	/**
	 * equals utility
	 */
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (!(obj instanceof Value)) return false;
		Value c = (Value)obj;

		// Each field is compared with MelbaToolkit.notEquals, and the label is part of equality.
		if (MelbaToolkit.notEquals(column, c.column)) return false;
		if (MelbaToolkit.notEquals(internationalValue, c.internationalValue)) return false;	
		if (MelbaToolkit.notEquals(label, c.label)) return false;

		return true;
	}

//----------------------------------------------------------------------------	
// attributes declaration
//----------------------------------------------------------------------------	

	/** Column Object */
	private MtColumn column;
	
	/** value attribute */
	private String internationalValue;
	
	/** label associated to the column */
	private String label;

}
