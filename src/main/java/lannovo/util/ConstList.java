/*
 * Immutable list built on an ArrayList. Every operation that changes the contents copies the
 * backing list, changes the copy and wraps it with createConfidence, which hands the new ArrayList
 * over without cloning it again. An instance never changes its backing list after construction, so
 * results may share state: clone() returns this, several operations return this or an argument
 * unchanged, and createEmpty() always returns one shared instance. Duplicates are allowed. The
 * doublon helpers find or drop them with linear scans based on equals, so their cost grows
 * quadratically with size.
 */
package lannovo.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
	<b>Description</b><br>
	The class "ConstList" represents an immuable list. You can create list
	without any doublons. Its key feature is that all operations
	which ought to modify the list return a new list objet.
	This constraint results in a major drawback: performance decreases
	of the linear factor <b>N</b> (where N is the elements number in the list).<br>
	Indeed, operation like "add(x)" or "remove(x)" use commonly the method
	toArrayList (which uses the array's clone algorithm)
	<br><br>
 	Note :
	a huge size list ConstList is NOT RECOMMENDED.
	The maximum size is about 1000 elements.
	<br><br>
 	The class include utility methods that manage doublons,
	as for example the method <code>removeDoublons</code>.<br>
	The constraint about size of 1000 elements is still in force !
*/

public class
	ConstList
	implements
		Serializable
{
	/**
	 * Used only for the shared empty instance; it stays empty because no method changes lst after
	 * construction.
	 */
	private ConstList()
	{
		lst=new ArrayList();
	}

	/**
	 * Returned by createEmpty(); it can be shared only because instances are never changed.
	 */
	private static final ConstList EMPTY_CONSTLIST=new ConstList();
	/**
	 * Raw ArrayList, so elements are untyped and may be null; it is not modified after the
	 * constructor returns.
	 */
	private ArrayList lst;

	/**
	 * OBSOLETE - VERY SLOW - CONSTRUCTOR
	 *	NEED TO BE AVOID LIKE YOU CAN !!
	 * @param lst
	 */
	public ConstList(ArrayList lst)
	{
		// The copy keeps later changes the caller makes to its own ArrayList out of this instance.
		this.lst=(ArrayList)lst.clone();
	}

	/**
	 * Private constructor which can create a ConstList
	 *	without using the clone method.
	 *	- useful for performance
	 *  - Warning, when useSpecificArrayList is true the original
	 *	list is used directly by the created ConstList !
	 * @param lst
	 * @param useSpecificArrayList
	 */
	private ConstList(ArrayList lst,boolean useSpecificArrayList)
	{
		// With true, the caller gives up ownership of lst: if it keeps a reference and changes the
		// list, this ConstList changes too.
		if (useSpecificArrayList)
			this.lst=lst;
		else
			this.lst=(ArrayList)lst.clone();
	}

	public Object get(int index)
	{
		return lst.get(index);
	}

	public int size() {
		return lst.size();
	}

	public int indexOf(Object obj)
	{
		return lst.indexOf(obj);
	}

	/**
	 * Delegates to indexOf, so matching uses equals and a null argument matches a null element.
	 */
	public boolean contains(Object obj)
	{
		int i=lst.indexOf(obj);

		if (i!=-1)
			return true;

		return false;
	}

	public boolean isEmpty() {
		return lst.isEmpty();
	}

	/**
	 * The copy may be changed freely without affecting this list; it is the usual start for
	 * building a modified version.
	 */
	public ArrayList toArrayList()
	{
		return (ArrayList) lst.clone();
	}

	/**
	 * Returning this instead of a copy is enough because the contents never change.
	 */
	public Object clone() {
		return this;
	}

	/**
	 * Uses the backing list's hash, which agrees with equals because equals compares the backing
	 * lists in order.
	 */
	public int hashCode() {
		return lst.hashCode();
	}

	/**
	 *  default toString with default separator
	 *	which is the string [, ] .
	 * @return
	 */
	public String toString()
	{
		return new StringBuffer()
				.append("{")
				.append(toString(", "))
				.append("}")
				.toString();
	}

	public String toString(String separator)
	{
		StringBuffer strBuf=new StringBuffer();

		// Every element, the last included, is followed by the separator, and the trailing one is
		// cut afterwards. With [1, 2] and ", " the buffer is "1, 2, " (length 6), index is 4, and
		// deleting from 4 leaves "1, 2".
		for (int i=0;i<lst.size();i++)
		{
			strBuf.append(lst.get(i));
			strBuf.append(separator);
		}
		// Delete the corresponding separator mark.

		int index=strBuf.length()-separator.length();

		// For an empty list the index is negative, so nothing is deleted and the result is empty.
		if (index>=0)
			strBuf.delete(index,strBuf.length());

		return strBuf.toString();
	}

	/**
	 * @param obj
	 * @return true if the 2 Objects are exactily the same.
	 */
	public boolean equals(Object obj)
	{

		if (obj==this) return true;
		if (!(obj instanceof ConstList)) return false;

		// Order matters here: [a, b] and [b, a] are not equal.
		return lst.equals(((ConstList) obj).lst);
	}

	public boolean equalsIgnoreOrder(ConstList cnsLst)
	{
		if (cnsLst==this) return true;
		if (cnsLst.size()!=this.size()) return false;

		if (cnsLst==this) return true;

		// Works on a copy so that each matched element can be removed, which makes duplicate
		// counts matter. [a, a, b] against [a, b, b]: the first a removes the only a, the second a
		// finds none left, and the method returns false.
		ArrayList tmpLst=cnsLst.toArrayList();
		int position;

		for (int i=0;i<lst.size();i++)
		{
			position=tmpLst.indexOf(lst.get(i));

			if (position==-1) return false;
			else
				tmpLst.remove(position);
		}

		return true;
	}

	/**
	 * @return true if some doublons are contained in this constList
	 */
	public boolean containsDoublons()
	{
		// Elements seen so far; contains scans this list linearly on each step.
		ArrayList newLst=new ArrayList();

		// build the list of the elements already seen.

		for (int i=0;i<lst.size();i++)
		{
			if (newLst.contains(lst.get(i)))
			{
				return true;
			}
			newLst.add(lst.get(i));
		}
		return false;
	}


	/**
	 * @param m
	 */
	public void copyElementsTo(List m)
	{
		// Appends in order to m without clearing it, so m must accept add.
		for(int i=0;i<lst.size();i++)
			m.add(lst.get(i));
	}

	/**
	 * @return a HashSet of the elements, or null
	 *	if this ConstList contains doublons.
	 */
	public HashSet convertToHashSet()
	{
		// Returns null as soon as an element repeats, so null means duplicates, while an empty
		// list gives an empty set.
		HashSet hlst=new HashSet();

		for(int i=0;i<lst.size();i++)
		{
			if(hlst.contains(lst.get(i)))
				return null;

			hlst.add(lst.get(i));
		}
		return hlst;
	}

	/**
	 * add a new element to a new ConstList, without
	 * pre-verify if the element is already inside the ConstList
	 *	Warning this conception can easily create doublons.
	 */
	public ConstList
	add(Object o)
	{
		ArrayList newLst=(ArrayList) lst.clone();

		newLst.add(o); // o can be null.

		// The clone belongs only to the result, so handing it over without another copy leaves
		// this list unchanged.
		return createConfidence(newLst);
	}

	/**
	 * add a new ConstList to a new same ConstList, without
	 * pre-verify if the element are already inside the ConstList.<br>
	 *	Warning this conception can easily create doublons.
	 */
	public ConstList
	add(ConstList c)
	{
		// A null argument appends a single null element; it is not treated as an empty list.
		if (c==null)
			return add((Object) null);
		// When either side is empty, an existing instance is returned instead of a copy, which
		// works because instances never change.
		if (c.size()==0)
			return this;
		if (this.size()==0)
			return c;

		ArrayList newLst=(ArrayList) lst.clone();
		for(int i=0;i<c.size();i++)
			newLst.add(c.get(i));
		return createConfidence(newLst);
	}

	/**
	 * same method as the default add() method, but only adds
	 * the objects of the given ConstList c which are not
	 * already in this ConstList.<br>
	 */
	public ConstList
	addWithoutDoublons(ConstList c)
	{
		if (c==null)
			return add((Object) null);
		if (c.size()==0)
			return this;
		// When this list is empty, the result is c with its own duplicates removed.
		if (this.size()==0)
			return c.removeDoublons();

		ArrayList newLst=(ArrayList) lst.clone();
		Object obj;
		for(int i=0;i<c.size();i++)
		{
			obj=c.get(i);
			if (!newLst.contains(obj))
				newLst.add(obj);
		}
		return createConfidence(newLst);
	}

	public ConstList
	remove(Object t)
	{
		ArrayList list=(ArrayList) lst.clone();
		// ArrayList.remove(Object) drops only the first equal element. If there is no match, the
		// result is an equal copy.
		list.remove(t);
		return createConfidence(list);
	}

	/**
	 * Remove from this ConstList all the elements that
	 * are also present in c
	 */
	public ConstList
	remove(ConstList c)
	{
		ArrayList list=(ArrayList) lst.clone();

		// Removes one occurrence for each element of c: [a, a, b] minus [a] gives [a, b].
		for(int i=0;i<c.size();i++)
			list.remove(c.get(i));

		return createConfidence(list);
	}

	/**
	 * @return a new ConstList with the same element
	 *	as the current ConstList, except that doublons
	 *	are deleted.
	 */
	public ConstList removeDoublons()
	{
		// Keeps the first occurrence of each element in its original order: [b, a, b] gives [b,
		// a].
		ArrayList newLst=new ArrayList();
		Object obj;

		for (int i=0;i<lst.size();i++)
		{
			obj=lst.get(i);
			if (!newLst.contains(obj))
				newLst.add(obj);
		}
		// quick test.
		if (newLst.size()==lst.size())
			return this; // no doublons.

		// Reached only when at least one element was dropped.
		return createConfidence(newLst);
	}

	public ConstList subConstList(int fromIndex, int toIndex)
	{
		// same list
		if ((fromIndex==0)&&(toIndex==lst.size()))
			return this;

		// toIndex is clamped to the size, but fromIndex is not checked. fromIndex >= toIndex gives
		// an empty list, and a negative fromIndex makes get throw.
		if (toIndex>lst.size())
			toIndex=lst.size();

		// newList
		ArrayList newLst=new ArrayList();

		for(int i=fromIndex;i<toIndex;i++)
			newLst.add(lst.get(i));

		return createConfidence(newLst);
	}


	/**
	 * No clone operation on the list of components is
	 * done.
	 *
	 * @param list
	 * @return
	 */
	public static ConstList createConfidence (ArrayList list)
	{
		// The result takes ownership of the given ArrayList, so the caller must not change that
		// list afterwards.
		return new ConstList(list,true); // use the confident constructor
	}


	/**
	 * Create a ConstList wich contains
	 * an object (or null).
	 * @param object
	 * @return
	 */
	public static ConstList
	createWithOneObject(Object object)
	{
		// The new list reaches only the result, so no copy is needed.
		ArrayList uniqueList=new ArrayList();
		uniqueList.add(object);

		return createConfidence(uniqueList);
	}



	/**
	 * Do not verify if objects are unique
	 * into the given array.
	 * The array can also contain
	 * <b>null</b> value.
	 *
	 * @param componentsInit
	 * @return
	 */
	public static ConstList createConfidence(Object[] componentsInit)
	{
		// Elements are copied into a fresh ArrayList, so the array is not shared and the caller
		// may reuse it.
		ArrayList list=new ArrayList();

		for(int i=0;i<componentsInit.length;i++)
			list.add(componentsInit[i]);

		return new ConstList(list,true); //constructor optimisé
	}

	/**
	 * @return a reference to the only one
	 * empty instance of the ConstList class.
	 */
	public static ConstList createEmpty()
	{
		// Always the same instance; empty lists produced by other operations, such as remove, are
		// different instances.
		return EMPTY_CONSTLIST;
	}

}
