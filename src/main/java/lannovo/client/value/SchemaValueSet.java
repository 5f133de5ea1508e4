/*
 * Holds an ordered, immutable list of SchemaValue objects in which no value and no schema column
 * appears twice, and offers lookup, comparison and copy-on-change operations. Every constructor
 * goes through init, which replaces null with an empty list and otherwise rejects repeated values
 * and repeated columns with FatalException. Lookups by MtSchemaColumn compare references, while
 * lookups by MtColumn ask the column whether it corresponds. Both scan the list, and the getters
 * throw when nothing is found, so callers test with isExistsSchemaValue first. The add and
 * modifyWith methods build a new set and leave this one untouched, returning this when there is
 * nothing to change.
 */
package lannovo.client.value;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.value.util.MtSchemaValueModifier;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Schema Value Set
 * contract :
 * - Column object reference is unique in object
 */
public class SchemaValueSet
{
	/**
	 * constructor
	 */
	public SchemaValueSet(SchemaValue schemaValue) throws FatalException
	{
		ArrayList confidenceArrayList = new ArrayList();
		confidenceArrayList.add(schemaValue);

		// Even this one-element list passes through init, which sets lst.
		init(ConstList.createConfidence(confidenceArrayList));
	}

	/**
	 * constructor
	 * - create the empty set
	 */
	public SchemaValueSet() throws FatalException
	{
		init(null);
	}
	
	/**
	 * constructor
	 * @param set - ConstList of Schema values
	 */
	public SchemaValueSet(ConstList set) throws FatalException
	{
		init(set);
	}

	/**
	 * determine if the SchemaValue is in the set<BR>
	 * @param col - reference of schema column corresponding
	 * @return true or false in this case
	 * @exception FatalException - in case of problem
	 */
	public boolean isExistsSchemaValue(MtSchemaColumn col) throws FatalException
	{
		// Reference comparison: an equal but distinct column object is not found.
		for(int i=0; i<lst.size(); i++)
		{
			if (((SchemaValue)lst.get(i)).getSchemaColumn() == col) return true;
		}
		
		return false;
	}
		
	/**
	 * return SchemaValue with schema column<BR>
	 * @param col - reference of schemaColumn corresponding
	 * @return SchemaValue object<BR>
	 * @exception FatalException
	 * @see isExistsSchemaValue(MtSchemaColumn) method to test existant<BR>
	 */
	public SchemaValue getSchemaValue(MtSchemaColumn col) throws FatalException
	{
		SchemaValue s;
		for(int i=0; i<lst.size(); i++)
		{
			s = (SchemaValue)lst.get(i);
			if (s.getSchemaColumn() == col) return s;
		}
		
		// Reached only when no value holds this exact column reference.
		throw new FatalException(this, 
			new StringBuffer("column <").append(col)
			                            .append("> is unknown").toString());
	}

	/**
	 * determine if the SchemaValue is in the set<BR>
	 * @param col - reference of column corresponding
	 * @return true or false in this case
	 * @exception FatalException - in case of problem
	 */
	public boolean isExistsSchemaValue(MtColumn col) throws FatalException
	{
		for(int i=0; i<lst.size(); i++)
		{
			// Matching is decided by MtColumn.isCorrespondingTo against each schema column, rather
			// than by identity.
			if (col.isCorrespondingTo(((SchemaValue)lst.get(i)).getSchemaColumn())) return true;
		}
		
		return false;
	}
		
	/**
	 * return SchemaValue corresponding to the column<BR>
	 * @param col - reference of column corresponding
	 * @return SchemaValue object<BR>
	 * @exception FatalException
	 * @see isExistsSchemaValue(MtColumn) method to test existant<BR>
	 */
	public SchemaValue getSchemaValue(MtColumn col) throws FatalException
	{
		SchemaValue s;
		for(int i=0; i<lst.size(); i++)
		{
			s = (SchemaValue)lst.get(i);
			// Returns the first value, in list order, whose schema column the given column
			// corresponds to.
			if (col.isCorrespondingTo(s.getSchemaColumn())) return s;
		}
		
		throw new FatalException(this, 
			new StringBuffer("column <").append(col)
			                            .append("> is unknown").toString());
	}

	/**
	 * return the schemaValue object at index key
	 */
	public SchemaValue getSchemaValue(int key) throws FatalException
	{
		// The index follows list order, which is the order in which the values were added.
		return (SchemaValue)lst.get(key);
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
	 * return "ConstList" object with schemaValue inside<BR>
	 * @return list of objects<BR>
	 * @see ConstList<BR>
	 */
	public ConstList toConstList() { return lst; }

	/**
	 * return true if all values are undefined
	 *        else false
	 * @throws FatalException
	 */
	public boolean isUndefined() throws FatalException
	{
		// An empty set counts as undefined, because the loop finds no defined value.
		for(int i=0; i<lst.size(); i++) if (!((SchemaValue)lst.get(i)).isUndefined()) return false;

		return true;
	}

	/**
	 * return if the set is empty<BR>
	 */
	public boolean isEmpty()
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
			buf.append(((SchemaValue)lst.get(i)).toString()).append(", ");
		}

		// Every value is followed by ", ", so the last two characters are cut off; the empty case
		// returns first because the cut would otherwise use a negative index.
		if (buf.length() == 0) return "";

		return buf.toString().substring(0, buf.length()-2);
	}

	public int hashCode()
	{
		// Sums the element hashes so the result does not depend on order, in step with
		// equalsIgnoreOrder in equals; for example, values with hashes 4 and 6 add 30 in either
		// order.
		int ret = getClass().toString().hashCode() * (-1);
		int sum = 0;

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
		if (!(obj instanceof SchemaValueSet)) return false;
		SchemaValueSet svs = (SchemaValueSet)obj;

		// Compares the two lists without regard to order; a subclass instance also passes the
		// instanceof test.
		if (!lst.equalsIgnoreOrder(svs.lst)) return false;
	
		return true;
	}

	/**
	 * returns a list of schemaColumn objects<BR>
	 * @throws FatalException
	 */
	public ConstList getListSchemaColumn() throws FatalException
	{
		ArrayList confidenceArrayList = new ArrayList();	
		for(int i=0; i<lst.size(); i++)
		{
			confidenceArrayList.add(getSchemaValue(i).getSchemaColumn());
		}
		return ConstList.createConfidence(confidenceArrayList);
	}

	/**
	 * returns a value set objects<BR>
	 * @throws FatalException
	 */
	public ValueSet toValueSet() throws FatalException
	{
		ArrayList confidenceArrayList = new ArrayList();
		for(int i=0; i<lst.size(); i++)
		{
			// toValue throws for a predefined value, so a set holding one cannot be converted.
			confidenceArrayList.add( getSchemaValue(i).toValue() );
		}
		return new ValueSet(ConstList.createConfidence(confidenceArrayList));
	}

	/**
	 * compare 2 list of SchemaValue
	 * - must contains the same number of object
	 * - the schemaValue must match (disregard of the labels)
	 * - dont care about the order
	 */
	public boolean matchColumnValues(SchemaValueSet svs)
	{
		// deux cas fulgurants en amont
		if (svs == this) return true;
		// Sizes must match first; together with the removal of each matched entry, this makes the
		// comparison a one-to-one pairing.
		if (svs.lst.size() != lst.size()) return false;
		if (svs.lst == lst) return true; // si la meme liste alors bien sur !

		// Works on a mutable copy, so matched entries can be removed without touching svs.
		ArrayList lstOfSchemaValueObjectsForEquals = svs.lst.toArrayList();

		// je boucle sur tous les qualificateurs
		for(int i=0; i<lst.size(); i++)
		{
			SchemaValue el = (SchemaValue)lst.get(i);

			// je cherche le qualificateurs correspondant
			int j=0;
			// Searches the remaining entries for one that matches el, ignoring labels; j ends
			// equal to the size when none matches, which returns false. For example, {A=1,B=2}
			// against {B=2,A=1} removes A, then B, and returns true.
			for(; j<lstOfSchemaValueObjectsForEquals.size(); j++)
			{
				if (((SchemaValue)lstOfSchemaValueObjectsForEquals.get(j)).
					               matchColumnValue(el))
				{
					break;
				}
			}

			// Y a til match fructioneux?
			if (j == lstOfSchemaValueObjectsForEquals.size()) return false;

			// ok match trouve, dans ce cas, on enleve l'entree rencontree
			lstOfSchemaValueObjectsForEquals.remove(j);
		}

		// Every element found its own partner and the sizes are equal, so nothing is left over in
		// the copy.
		return true;
	}

	/**
	 * new object with new Value added in set<BR>
	 * @param schemaValue object
	 * @throws FatalException - in case of problem<BR>
	 */
	public SchemaValueSet add(SchemaValue schemaValue) throws FatalException
	{
		// Copies the list and appends to it; init in the new set rejects the value if it repeats
		// an existing value or column, and this set is unchanged.
		ArrayList arrayList = lst.toArrayList();
		arrayList.add(schemaValue);
		return new SchemaValueSet(new ConstList(arrayList));
	}

	/**
	 * new object with new Values added in set<BR>
	 * @param set - object
	 * @throws FatalException - in case of problem<BR>
	 */
	public SchemaValueSet add(SchemaValueSet set) throws FatalException
	{
		// Adding an empty set returns this rather than a copy.
		if (set.isEmpty()) return this;

		ArrayList newArrayList = lst.toArrayList();
		for(int i=0; i<set.size(); i++)
		{
			newArrayList.add(set.getSchemaValue(i));
		}
		return new SchemaValueSet(ConstList.createConfidence(newArrayList));
	}

	/**
	 * new object modified using a modifier object
	 * @param modifier - valueModifier object
	 * @return new object modified
	 * @throws FatalException - in case of problem<BR>
	 */
	public SchemaValueSet modifyWith(MtSchemaValueModifier modifier) throws FatalException
	{
		// nothing to do when no value is modified
		if (!this.isModifiedBy(modifier)) return this;

		// applyOn runs once more on every value here, after isModifiedBy has already run it up to
		// the first change.
		ArrayList confidenceArrayList = new ArrayList();
		for(int i=0; i<size(); i++)
		{
			confidenceArrayList.add(modifier.applyOn(getSchemaValue(i)));
		}

		// init checks the modified values again, so a modifier that moves two values onto the same
		// column makes this throw.
		return new SchemaValueSet(ConstList.createConfidence(confidenceArrayList));
	}

	/**
	 * determine whether the set is modified with modifier object
	 * @param modifier - object modifier
	 * @return true whether the set is modified<BR>
	 * @throws FatalException - in case of problem
	 */
	private boolean isModifiedBy(MtSchemaValueModifier modifier) throws FatalException
	{
		for(int i=0; i<size(); i++)
		{
			SchemaValue src = getSchemaValue(i);
			SchemaValue dst = modifier.applyOn(src);

			// Change is detected by reference: a modifier signals no change by returning the same
			// object, as modifyInternationalSchemaValue and updatedColumn do when nothing differs.
			if (dst != src) return true;
		}

		return false;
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
			// ArrayList.contains compares columns with MtSchemaColumn.equals, so two distinct
			// column objects that are equal count as a repeat.
			for(int i=0; i<set.size(); i++)
			{
				MtSchemaColumn col = ((SchemaValue)set.get(i)).getSchemaColumn();
				
				if (whiteConfidenceList.contains(col))
				{ throw new FatalException(this, "Dans init, doublons dans les columns de la list :\n" + set); }
				whiteConfidenceList.add(col);
			}
		}

		// The list object is stored directly, and toConstList returns this same object.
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
