/*
 * Pairs a schema column with either a cultural-invariant string, a predefined integer code, or
 * neither, plus a display label, as an immutable value object. The string constructors reject an
 * empty string and check a non-null string against the column's select-column type through
 * MpSelectColumn.checkValue. The int constructors check the code in the same way and leave the
 * string null. Any code other than -1 counts as predefined, and a value with a null string and the
 * -1 code is undefined. Accessors refuse the wrong kind with FatalException. The modify and update
 * methods return this when nothing changes and a new object otherwise.
 */
package lannovo.client.value;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Schema Value<BR>
 * contract<BR>
 * <ol>
 * 	<li>internationalValue and mpPredefinedValue are exclusive each-other, both may be absent (undefined value)<BR>
 *  <li>so internationalValue == null when isPredefinedValue() == true
 * </ol>
 * about this method "internationalString":
 * <ul>
 *   <li>this string is a basic string that includes no attributes<BR>
 *   <li>it's representation of the value not corresponding to cultural informations for formatting<BR>
 * </ul>
 */
public class SchemaValue
{
	/**
	 * constructor<BR>
	 * @param col - refence of schemaColumn corresponding
	 * @param internationalValue - internationalValue
	 * @exception FatalException - in case of problem
	 */
	public SchemaValue(MtSchemaColumn col, String internationalValue) throws FatalException
	{
		// The label defaults to the column's card-form name.
		this(col, internationalValue, col.getNameInCardForm());
	}

	/**
	 * constructor<BR>
	 * @param col - refence of schemaColumn corresponding
	 * @param internationalValue - internationalValue
	 * @param label   - the label in book form
	 * @exception FatalException - in case of problem
	 */
	public SchemaValue(MtSchemaColumn col, String internationalValue, String  label) throws FatalException
	{
		// Null is accepted and means undefined; only the empty string is refused, which keeps null
		// as the sole form of an absent string.
		if (internationalValue != null && internationalValue.length() == 0)
		{
			throw new FatalException(this, "internationalValue is an empty string");
		}

		// we check the cultural format compatibily with the value
		if (internationalValue != null) MpSelectColumn.
						checkValue(col.getMpSelectColumnType(), internationalValue);
		
		this.col         = col;
		this.internationalValue       = internationalValue;
		this.label       = label;
	}

	/**
	 * constructor predefined value
	 * @param col - reference of schmeColumn corresponding
	 * @param mpPredefinedValue - predefined value object
	 * @exception FatalException - in case of problem
	 */
	public SchemaValue(MtSchemaColumn col, int mpPredefinedValue) throws FatalException
	{
		this(col, mpPredefinedValue, col.getNameInCardForm());
	}

	/**
	 * constructor predefined value
	 * @param col - reference of schemaColumm corresponding
	 * @param mpPredefinedValue - predefined value object
	 * @param label - the label
	 * @exception FatalException - in case of problem
	 */
	public SchemaValue(MtSchemaColumn col, int mpPredefinedValue, String label) throws FatalException
	{
		// The string field stays null here, which keeps the two kinds of value exclusive.
		MpSelectColumn.checkValue(col.getMpSelectColumnType(), mpPredefinedValue);

		this.col           = col;
		this.mpPredefinedValue = mpPredefinedValue;
		this.label         = label;
	}

	/**
	 * return true or false whether the SchemaValue is a predefined value.<BR>
	 * @return return true whether a predefined value situation<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public boolean isPredefinedValue() throws FatalException
	{
		// -1 is the field's initial value, which every string-built value keeps, so those values
		// never count as predefined.
		return mpPredefinedValue != -1;
	}

	/**
	 * return true or false whether the SchemaValue is a undefined value.<BR>
	 * @return return true whether a undefined value situation<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public boolean isUndefined() throws FatalException
	{
		return internationalValue == null && mpPredefinedValue == -1;
	}

	/**
	 * return the internationalString value, cultural invariant<BR>
	 * @return value as free cultural Java String format<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public String toInternationalString() throws FatalException
	{
		// The order of the checks matters: a predefined value throws rather than returning its
		// null string, and an undefined value yields the empty string.
		if (isPredefinedValue())
		{
			throw new FatalException(this, "Method disabled, please check (isPredefinedValue() == false) before");
		}
		
		if (isUndefined()) return "";
		
		return internationalValue;
	}

	/**
	 * return the displayableString value, cultural dependant
	 * by default the format used is defined in the cultural<BR>
	 * sub-package.<BR>
	 * @return value as basic Java String format<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public String toDisplayableString() throws FatalException
	{
		// Called only for its check, which throws on a predefined value; the returned string is
		// discarded.
		toInternationalString();
		
		if (isUndefined()) return "";
		
		// Formatting is delegated to the schema column, and the string passed here is never null.
		return col.convertInternationalToDisplayableString(internationalValue);		
	}

	/**
	 * return predefined value<BR>
	 * @return predefined value int representation<BR>
	 * @exception FatalException - in case of problem<BR>
	 */
	public int toMpPredefinedValue() throws FatalException
	{
		if (!isPredefinedValue())
		{
			throw new FatalException(this, "Method disabled, please check isPredefinedValue() before");
		}
		
		return mpPredefinedValue;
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

	public MtSchemaColumn getSchemaColumn() throws FatalException { return col; }

	/**
	 * @inheritDoc
	 */
	public String toString()
	{
		// Predefined values print their code after PREDEF, for example (<column>= PREDEF 3); other
		// values print the string, which shows as null when the value is undefined.
		if  (mpPredefinedValue != -1)
		{
			return new StringBuffer("(").append(col)
			                            .append("= PREDEF ")
			                            .append(mpPredefinedValue)
			                            .append(")").toString();
		}
		else
		{
			return new StringBuffer("(").append(col)
			                            .append("=")
			                            .append(internationalValue)
			                            .append(")").toString();
		}
	}

	public int hashCode()
	{
		// Starts from the negated hash of the class description and then adds each non-null field
		// with weights 3, 5, 7 and 11; the -1 code adds nothing, and equals compares the same four
		// fields.
		int ret = getClass().toString().hashCode() * (-1);
		if (col != null) ret += col.hashCode() * 3;
		if (internationalValue != null) ret += internationalValue.hashCode() * 5;
		if (mpPredefinedValue != -1) ret += mpPredefinedValue * 7;
		if (label != null) ret += label.hashCode() * 11;

		return ret;
	}

	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (!(obj instanceof SchemaValue)) return false;

		SchemaValue sv = (SchemaValue)obj;
	
		// Unlike matchColumnValue, this method also compares the label.
		if (MelbaToolkit.notEquals(col, sv.col)) return false;
		if (MelbaToolkit.notEquals(internationalValue, sv.internationalValue)) return false;	

		if (mpPredefinedValue != sv.mpPredefinedValue) return false;

		if (MelbaToolkit.notEquals(label, sv.label)) return false;

		return true;
	}

	/**
	 * equals method, but not consider label<BR>
	 */
	public boolean matchColumnValue(SchemaValue sv)
	{
		// Compares column, string and code but not the label, so two values that differ only in
		// label match; sv must be non-null because its fields are read directly.
		if (sv == this) return true;
		
		if (MelbaToolkit.notEquals(col, sv.col)) return false;
		if (MelbaToolkit.notEquals(internationalValue, sv.internationalValue)) return false;	

		if (mpPredefinedValue != sv.mpPredefinedValue) return false;

		return true;
	}

	/**
	 * return a "Value" corresponding to the default column<BR>
	 * @return value object<BR>
	 * @exception FatalException
	 */
	public Value toValue() throws FatalException
	{
		// sorry, this method is disabled for predefined value
		if (isPredefinedValue())
		{
			throw new FatalException(this, "Method disabled, please check (isPredefinedValue() == false) before");
		}
		
		// Uses the schema column's default column; an undefined value yields a Value with a null
		// string, which Value also treats as undefined.
		return new Value(getSchemaColumn().getDefaultColumn(), internationalValue, getLabel());
	}

	/**
	 * return a "Value" corresponding<BR>
	 * @param col - MtColumn object wanted
	 * @return value object<BR>
	 * @exception FatalException
	 */
	public Value toValue(MtColumn col) throws FatalException
	{
		// sorry, this method is disabled for predefined value
		if (isPredefinedValue())
		{
			throw new FatalException(this, "Method disabled, please check (isPredefinedValue() == false) before");
		}
		
		// Same as the default-column variant, but the caller chooses the target column.
		return new Value(col, internationalValue, getLabel());
	}

	/**
	 * Met a jour Schema Column avec une nouvelle colonne
	 */
	public SchemaValue updatedColumn(MtSchemaColumn newCol) throws FatalException
	{
		// Returns this when the new column equals the current one; otherwise it rebuilds through
		// the matching constructor, so the value is checked again against the new column's type
		// and may throw FatalException.
		if (newCol.equals(col)) return this;
		
		if (isPredefinedValue())
			return new SchemaValue(newCol, mpPredefinedValue, label);

		// turn otherwise
		return new SchemaValue(newCol, internationalValue, label);
	}

	/**
	 * modify the value<BR>
	 * @return new object
	 * @exception FatalException - in case of problem
	 */
	public SchemaValue modifyInternationalSchemaValue(String str) throws FatalException
	{
		// sorry, this method is disabled for predefined value
		if (isPredefinedValue())
		{
			throw new FatalException(this, "Method disabled, please check (isPredefinedValue() == false) before");
		}

		// notEquals is negated, so an equal string, including null on both sides, returns this
		// unchanged; an empty str is refused by the constructor.
		if (!MelbaToolkit.notEquals(internationalValue, str))
		{
			return this;
		}
		
		return new SchemaValue(col, str, label);
	}

//----------------------------------------------------------------------------	
// attributes declaration
//----------------------------------------------------------------------------	

	/** Schema Column Object */
	private MtSchemaColumn col;

	/**
	 * value attribute - represented in standard Java String format<BR>
	 */
	private String internationalValue;

	/**
	 * predefined value attribute<BR>
	 * not equal to -1 in predefined value schemaValue object<BR>
	 * and in this case, internationalValue is null!<BR>
	 */
	private int mpPredefinedValue = -1;

	/**
	 * label associated to the column<BR>
	 */
	private String label;

}
