/*
 * Holds an ordered, immutable list of Value objects in which no value and no column occurs twice,
 * mirroring SchemaValueSet for plain values. All constructors go through init, which turns null
 * into an empty list and throws FatalException on a repeated value or a repeated column. Lookup by
 * column compares references and returns null when nothing matches, whereas SchemaValueSet throws
 * in that case. The add methods return new sets, which init checks again, and leave this one
 * unchanged.
 */
package lannovo.client.value;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Value Set
 * contract :
 * - Column object reference is unique in object
 */
public class ValueSet
{
	/**
	 * constructor
	 */
	public ValueSet(Value value) throws FatalException
	{
		init(ConstList.createWithOneObject(value));
	}

	/**
	 * constructor
	 * - create the empty set
	 */
	public ValueSet() throws FatalException
	{
		init(null);
	}
	
	/**
	 * constructor<BR>
	 * @param set - ConstList of values<BR>
	 */
	public ValueSet(ConstList set) throws FatalException
	{
		init(set);
	}

	/**
	 * return Value with the column<BR>
	 * @param column - reference of column corresponding
	 * @return Value object, or null if none<BR>
	 * @exception FatalException
	 */
	public Value getValue(MtColumn column) throws FatalException
	{
		Value v;
		for(int i=0; i<lst.size(); i++)
		{
			v = (Value)lst.get(i);
			// Reference comparison only: an equal but distinct column object is not found, and the
			// first match wins.
			if (v.getColumn() == column) return v;
		}
		
		// Callers must handle null here, because no existence test is offered.
		return null;
	}

	/**
	 * return the value object at index key
	 */
	public Value getValue(int key) throws FatalException
	{
		return (Value)lst.get(key);
	}
	
	/**
	 * return the size of the set<BR>
	 * @return size value<BR>
	 */
	public int size()
	{
		return lst.size();
	}

	/**
	 * return the index of an object in the set<BR>
	 * @return index value<BR>
	 */
	public int indexOf(Object obj)
	{
		return lst.indexOf(obj);
	}

	/**
	 * return if the set contains an object<BR>
	 * @return true or false<BR>
	 */
	public boolean contains(Object obj)
	{
		return lst.contains(obj);
	}

	/**
	 * return "ConstList" object with value inside<BR>
	 * @return list of objects<BR>
	 * @see ConstList<BR>
	 */
	public ConstList toConstList() { return lst; }

	/**
	 * return true if all values are null
	 *        else false
	 * @throws FatalException
	 */
	public boolean isUndefined() throws FatalException
	{
		// An empty set counts as undefined; a set with any non-null string, even an empty one,
		// does not.
		for(int i=0; i<lst.size(); i++) if (!((Value)lst.get(i)).isUndefined()) return false;

		return true;
	}

	/**
	 * return if the set is empty<BR>
	 * @throws FatalException
	 */
	public boolean isEmpty() throws FatalException
	{
		return lst.size() == 0;
	}

	/**
	 * @inheritDoc
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<lst.size(); i++)
		{
			buf.append(((Value)lst.get(i)).toString()).append(", ");
		}

		if (buf.length() == 0) return "";

		// Trims the trailing ", " left by the loop; the empty case returns before the cut, which
		// would otherwise use a negative index.
		return buf.toString().substring(0, buf.length()-2);
	}

	public int hashCode()
	{
		int ret = getClass().toString().hashCode() * (-1);
		int sum = 0;
		// Summing makes the hash independent of order, in step with equalsIgnoreOrder in equals.
		for (int i=0; i<lst.size(); i++) sum += lst.get(i).hashCode();

		ret += sum * 3;

		return ret;
	}

	/**
	 * equals methods<BR>
	 */
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (!(obj instanceof ValueSet)) return false;
		ValueSet svs = (ValueSet)obj;

		if (!lst.equalsIgnoreOrder(svs.lst)) return false;

		return true;
	}

	/**
	 * returns a list of column objects<BR>
	 * @throws FatalException
	 */
	public ConstList getListColumns() throws FatalException
	{
		ArrayList arrayList = new ArrayList();
		for(int i=0; i<lst.size(); i++)
		{
			arrayList.add(getValue(i).getColumn());
		}

		return ConstList.createConfidence(arrayList);
	}

	public ValueSet add(Value value) throws FatalException
	{
		ArrayList newArrayList = lst.toArrayList();
		// The new list goes through init, so a value on a column already present makes this throw.
		newArrayList.add(value);
		return new ValueSet(new ConstList(newArrayList));
	}

	public ValueSet add(ValueSet valueSet) throws FatalException
	{
		// An empty argument returns this unchanged instead of a copy.
		if (valueSet.isEmpty()) return this;
		
		ArrayList newArrayList = lst.toArrayList();
		for(int i=0; i<valueSet.size(); i++)
		{
			newArrayList.add(valueSet.getValue(i));
		}

		return new ValueSet(ConstList.createConfidence(newArrayList));
	}

	/**
	 * private init method
	 */
	private void init(ConstList set) throws FatalException
	{
		if (set == null)
		{
			set = ConstList.createEmpty();
		}
		else
		{
			// check doublons
			if (set.containsDoublons()) throw new FatalException(this, "Dans init, doublons dans la list :\n" + set);

			// check more -- pas de colonnes de diff object ref mais meme dbname
			ArrayList whiteConfidenceList = new ArrayList();
			for(int i=0; i<set.size(); i++)
			{
				MtColumn col = ((Value)set.get(i)).getColumn();
				
				// contains uses MtColumn.equals, so distinct but equal column objects are rejected
				// as a repeat, while getValue tells such objects apart by reference.
				if (whiteConfidenceList.contains(col))
				{ throw new FatalException(this, "Dans init, doublons dans les columns de la list :\n" + set); }
				whiteConfidenceList.add(col);
			}
		}

		// Stored as given, and toConstList hands out this same list.
		this.lst = set;
	}

//----------------------------------------------------------------------------	
// attributes declaration
//----------------------------------------------------------------------------	

	/**
	 * Liste of object in the mode confidence.
	 */
	private ConstList lst;
}
