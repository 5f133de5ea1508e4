/*
 * Describes one database filter condition in exactly one of four shapes. The shapes are a single
 * column compared with a value (or, when the value is null, with a direct column), an AND/OR list
 * of nested criteria, a hand-written database condition with the columns it uses, or the shared
 * empty criteria. Each shape fills only its own group of fields and leaves the others null or at
 * their defaults. The shape accessors throw a FatalException when asked about a shape that is not
 * set, so callers test the matching is...Existing() method first. checkIntegrity and getListColumn
 * walk the nested tree, and equals and hashCode cover every field.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Criteria Packet<br>
 * <br>Properties:<br>
 * <li>Undefined Field are always Database NULL
 */
public class MpCriteria implements Serializable {

////////
//  I. CONSTRUCTOR & BUILDER
////////

///
//	I.A. constants such as CompareMode
///

	// IMPORTANT: update checkCompareMode()
	public static final int COMPARE_EQUALS = 1;
	/**
	 * The modes are plain ints stored in singleCompare, which stays -1 for any criteria that is
	 * not a single comparison.
	 */
	public static final int COMPARE_UPPERTHAN = 2;
	public static final int COMPARE_UPPERTHAN_OR_EQUALS = 3;
	public static final int COMPARE_LOWERTHAN = 4;
	public static final int COMPARE_LOWERTHAN_OR_EQUALS = 5;
	// ONLY FOR TEXT:
	public static final int COMPARE_LIKE_RIGHT = 6;
	public static final int COMPARE_LIKE_LEFT = 7;
	public static final int COMPARE_LIKE = 8;
	public static final int COMPARE_NOT_EQUALS = 9;
	public static final int COMPARE_NOT_LIKE_RIGHT = 10;
	public static final int COMPARE_NOT_LIKE_LEFT = 11;
	public static final int COMPARE_NOT_LIKE = 12;

///
//	I.B. regular constructors
///

	/**
	 * create a criteria for ONE condition (2 behaviors depending singleValue):<br>
	 * 1) singleValue specified, singleColumn will be compared with singleValue, its
	 * type should be respected<br> 2) singleValue undefined, singleColumn will be
	 * compared with a new SelectColumn[Direct], its type should be respected<br>
	 * @param singleValue null is allowed
	 */
	public MpCriteria(MpSelectColumn singleColumn, String singleValue, int singleCompare, boolean bSingleCaseSensitive)
			throws FatalException {
		// Validation runs before any field is assigned, so a bad mode or a value that does not fit
		// the column type throws before anything is stored.
		checkCompareMode(singleCompare);
		// The type check is skipped for a null value, which selects the direct-column comparison.
		// It is also skipped for a null column, which leaves the criteria with no shape at all, so
		// getListColumn later throws "Impossible state".
		if (singleColumn != null && singleValue != null) { // then, checkValue
			MpSelectColumn.checkValue(singleColumn.getColumnType(), singleValue);
		}
		this.singleColumn = singleColumn;
		this.singleValue = singleValue;
		this.singleCompare = singleCompare;
		this.bSingleCaseSensitive = bSingleCaseSensitive;
	}

	/**
	 * create a criteria for a sublist of criteria. None of the sub-criteria may be
	 * empty.
	 *
	 * @param bSubCriteriaModeOr : 1) OR: the records should respect one of the
	 *                           criteria in lstSubCriteria 2) AND: the records should
	 *                           respect all of the criteria in lstSubCriteria
	 */
	public MpCriteria(ConstList lstSubCriteria, boolean bSubCriteriaModeOr) throws FatalException {
		// Every sub-criteria is checked for emptiness before the list is stored as given; bEmpty
		// stays false from its field initializer.
		MpCriteria.checkSubCriteriaList(lstSubCriteria);
		this.lstSubCriteria = lstSubCriteria;
		this.bSubCriteriaModeOr = bSubCriteriaModeOr;
	}

	/** Just if the MAGICal MpCriteria is not enough. */
	public static MpCriteria createManualCriteria(String manualDbCriteria, ConstList lstManualColumn)
			throws FatalException {
		// The private constructor marks the object empty, so bEmpty must be cleared here.
		// Otherwise the result would behave as the empty criteria: equals would reject it and
		// getListColumn would return no columns. Neither argument is validated.
		MpCriteria criteria = new MpCriteria();
		criteria.bEmpty = false;
		criteria.manualDbCriteria = manualDbCriteria;
		criteria.lstManualColumn = lstManualColumn;
		return criteria;
	}

	/** shared instance */
	public static MpCriteria createEmpty() {
		// Always the same instance; since equals returns false whenever either side is empty, it
		// equals only itself by reference.
		return EMPTY_CRITERIA;
	}

	private static final MpCriteria EMPTY_CRITERIA = new MpCriteria();

	/**
	 * Used only for the shared empty instance and as the starting point of createManualCriteria;
	 * all condition fields stay null and singleCompare stays -1.
	 */
	private MpCriteria() {
		this.bEmpty = true;
	}

///
//	I.C. advanced constructors from existing MpCriteria
///

	// NONE, ONLY A BUILDER required !

////////
//  II. PACKET INTEGRITY
////////

	/**
	 * check the packet integrity. Equivalent to constructor's checks plus those of
	 * substantiated objects.
	 */
	public void checkIntegrity(Set setAlreadyDefines) throws FatalException {

		// The set holds the criteria on the current path; each one is removed once its children
		// are walked. So meeting a criteria equal to one of its ancestors throws, which is a true
		// cycle.
		if (setAlreadyDefines.contains(this)) {
			throw new FatalException(this, "The criteria is recursive !" + setAlreadyDefines);
		}
		setAlreadyDefines.add(this);

		// 0. check substantiated objects of this packet

		if (singleColumn != null) {
			// Columns get a fresh set, so column checks are independent of the criteria path, and
			// a column used by several criteria is not reported as recursive.
			this.singleColumn.checkIntegrity(new HashSet());
		}
		if (lstSubCriteria != null) {
			for (int k = 0; k < lstSubCriteria.size(); k++) {
				MpCriteria cr = (MpCriteria) lstSubCriteria.get(k);
				// Passing the same set down is what catches a criteria nested inside itself.
				cr.checkIntegrity(setAlreadyDefines);
			}
		}
		setAlreadyDefines.remove(this);

		if (lstManualColumn != null) {
			// no checkIntegrity() of criteria must be called
			for (int k = 0; k < lstManualColumn.size(); k++) {
				// Only the manual columns are checked; the manualDbCriteria text itself is not
				// examined.
				MpSelectColumn column = (MpSelectColumn) lstManualColumn.get(k);
				column.checkIntegrity(new HashSet());
			}
		}
	}

////////
//  III. ACCESSORS
////////

	public boolean isSingleColumnExisting() throws FatalException {
		return this.singleColumn != null;
	}

	/** please check isSingleColumnExisting() before */
	public MpSelectColumn getSingleColumn() throws FatalException {
		// Every single-comparison accessor guards on singleColumn, so a list, manual or empty
		// criteria throws here instead of handing back null or the -1 default.
		if (isSingleColumnExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSingleColumnExisting() before");
		}
		return this.singleColumn;
	}

	/** please check isSingleColumnExisting() before */
	public boolean isSingleValueUndefined() throws FatalException {
		if (isSingleColumnExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSingleColumnExisting() before");
		}
		// A null value means the column is compared with a direct select column rather than with a
		// literal, as chosen in the constructor.
		return this.singleValue == null;
	}

	/** please check isSingleValueUndefined() before */
	public String getSingleValue() throws FatalException {
		if (isSingleColumnExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSingleColumnExisting() before");
		}
		if (isSingleValueUndefined() == true) {
			throw new FatalException(this,
					"Method disabled, please check that (isSingleValueDbNull() == false) before");
		}
		return this.singleValue;
	}

	/** please check isSingleColumnExisting() before */
	public int getSingleCompare() throws FatalException {
		if (isSingleColumnExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSingleColumnExisting() before");
		}
		return this.singleCompare;
	}

	/** please check isSingleColumnExisting() before */
	public boolean isSingleCaseSensitive() throws FatalException {
		if (isSingleColumnExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSingleColumnExisting() before");
		}
		return this.bSingleCaseSensitive;
	}

	/**
	 * please check isSingleColumnExisting() before
	 *
	 * @return true if the single compare is one of the LIKE or NOT LIKE modes (text only)
	 */
	public boolean isSingleCompareOnlyText() throws FatalException {
		if (isSingleColumnExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSingleColumnExisting() before");
		}
		return this.singleCompare == COMPARE_LIKE || this.singleCompare == COMPARE_LIKE_LEFT
				|| this.singleCompare == COMPARE_LIKE_RIGHT || this.singleCompare == COMPARE_NOT_LIKE
				|| this.singleCompare == COMPARE_NOT_LIKE_LEFT || this.singleCompare == COMPARE_NOT_LIKE_RIGHT;
	}

	public boolean isSubCriteriaListExisting() throws FatalException {
		return this.lstSubCriteria != null;
	}

	/** please check isSubCriteriaListExisting() before */
	public ConstList getSubCriteriaList() throws FatalException {
		if (isSubCriteriaListExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSubCriteriaListExisting() before");
		}
		return this.lstSubCriteria;
	}

	/** please check isSubCriteriaListExisting() before */
	public boolean isSubCriteriaModeOr() throws FatalException {
		if (isSubCriteriaListExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isSubCriteriaListExisting() before");
		}
		return this.bSubCriteriaModeOr;
	}

	public boolean isManualDbCriteriaExisting() throws FatalException {
		return this.manualDbCriteria != null;
	}

	/** please check isManualDbCriteriaExisting() before */
	public String getManualDbCriteria() throws FatalException {
		if (isManualDbCriteriaExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isManualDbCriteriaExisting() before");
		}
		return this.manualDbCriteria;
	}

	/** please check isManualDbCriteriaExisting() before */
	public ConstList getManualColumnList() throws FatalException {
		// This is guarded by the manual text, not by the column list, so it returns whatever list
		// createManualCriteria received.
		if (isManualDbCriteriaExisting() == false) {
			throw new FatalException(this, "Method disabled, please check isManualDbCriteriaExisting() before");
		}
		return this.lstManualColumn;
	}

	/**
	 * If true, this is the shared empty criteria and holds no condition.
	 */
	public boolean isEmpty() throws FatalException {
		return bEmpty;
	}

////////
//  IV. ACTIONS / BEHAVIOUR
////////

	/**
	 * get all columns implied by this Criteria.
	 */
	public ConstList getListColumn() throws FatalException {

		// The empty check must come first: the empty instance has every condition field null and
		// would otherwise fall through to "Impossible state".
		if (isEmpty()) {
			return ConstList.createEmpty();
		}

		if (this.singleColumn != null) {
			return ConstList.createWithOneObject(this.singleColumn);
		} else if (this.lstSubCriteria != null) {

			ArrayList tmpColumns = new ArrayList();
			for (int k = 0; k < lstSubCriteria.size(); k++) {
				MpCriteria sub = (MpCriteria) lstSubCriteria.get(k);
				// Recursion makes nested AND/OR lists contribute the columns of every leaf. For
				// example, (A=1 OR A=2) AND B>3 gathers A, A, B, which is why removeDoublons is
				// applied to the merged list.
				ConstList lstColumns = sub.getListColumn();
				lstColumns.copyElementsTo(tmpColumns);
			}
			// Possibly duplicated element !
			return ConstList.createConfidence(tmpColumns).removeDoublons();
		} else if (this.manualDbCriteria != null) {
			// The manual column list is returned as stored.
			return this.lstManualColumn;
		} else {
			// Reached by a non-empty criteria with no column, sub-list or manual text, such as one
			// built by the single-condition constructor with a null column.
			throw new FatalException(this, "Impossible state");
		}
	}

	/**
	 * just readable form for logs
	 */
	@Override
	public String toString() {

		// Checks the shapes in the same order as getListColumn but never throws, falling back to
		// "Criteria error" for the no-shape state. The compare mode is not printed, and a null
		// value shows as "null".
		if (bEmpty) {
			return "Criteria empty";
		} else if (this.singleColumn != null) {
			return "Criteria: " + new StringBuffer().append(this.singleColumn).append("-").append(this.singleValue);
		} else if (this.lstSubCriteria != null) {
			return "Criteria: " + this.lstSubCriteria.toString();
		} else if (this.manualDbCriteria != null) {
			return "Criteria: " + this.manualDbCriteria;
		} else {
			return "Criteria error";
		}
	}

///
//	object special methods
///

	@Override
	public int hashCode() {

		// Starts from the negated hash of the runtime class name and adds a distinct multiplier
		// per field, skipping null fields and the -1 mode. For example, a single criteria with
		// COMPARE_LIKE adds 7 * 8 = 56 on top of its column and value terms; int overflow simply
		// wraps.
		int finalCode = this.getClass().toString().hashCode() * (-1);

		if (bEmpty) {
			finalCode += 4;
		}
		if (this.singleColumn != null) {
			finalCode += 3 * this.singleColumn.hashCode();
		}
		if (this.singleValue != null) {
			finalCode += 5 * this.singleValue.hashCode();
		}
		if (this.singleCompare != -1) {
			finalCode += 7 * this.singleCompare;
		}
		if (this.lstSubCriteria != null) {
			finalCode += 11 * this.lstSubCriteria.hashCode();
		}
		if (this.bSubCriteriaModeOr) {
			finalCode += 13;
		}
		if (this.manualDbCriteria != null) {
			finalCode += 17 * this.manualDbCriteria.hashCode();
		}
		if (this.lstManualColumn != null) {
			finalCode += 19 * this.lstManualColumn.hashCode();
		}
		if (this.bSingleCaseSensitive) {
			finalCode += 23;
		}

		return finalCode;
	}

	@Override
	public boolean equals(Object obj) {

		// 0. same reference
		if (obj == this) {
			return true;
		}
		// 1. same *defined* type and bEmpty flag => not only "MpCriteria" type !
		if (obj instanceof MpCriteria == false) {
			return false;
		}
		MpCriteria other = (MpCriteria) obj;
		// Two empty criteria are never equal here; the shared empty instance only matches itself
		// through the reference check above.
		if (this.bEmpty || other.bEmpty) {
			return false;
		}

		// do not assume null field are excluded
		if (MelbaToolkit.notEquals(this.singleColumn, other.singleColumn)) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.singleValue, other.singleValue)) {
			return false;
		}
		if (this.singleCompare != other.singleCompare) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.lstSubCriteria, other.lstSubCriteria)) {
			return false;
		}
		if (this.bSubCriteriaModeOr != other.bSubCriteriaModeOr) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.manualDbCriteria, other.manualDbCriteria)) {
			return false;
		}
		if (MelbaToolkit.notEquals(this.lstManualColumn, other.lstManualColumn)) {
			return false;
		}
		if (this.bSingleCaseSensitive != other.bSingleCaseSensitive) {
			return false;
		}

		// even if their classes differ
		return true;
	}

///
//	package tools
///

	public static void checkCompareMode(int compareMode) throws FatalException {

		// Accepts only the codes listed here; anything else, including the -1 default, throws. The
		// single-condition constructor calls it before storing any field.
		if (compareMode != COMPARE_EQUALS && compareMode != COMPARE_UPPERTHAN
				&& compareMode != COMPARE_UPPERTHAN_OR_EQUALS && compareMode != COMPARE_LOWERTHAN
				&& compareMode != COMPARE_LOWERTHAN_OR_EQUALS && compareMode != COMPARE_LIKE_RIGHT
				&& compareMode != COMPARE_LIKE_LEFT && compareMode != COMPARE_LIKE
				&& compareMode != COMPARE_NOT_EQUALS && compareMode != COMPARE_NOT_LIKE_RIGHT
				&& compareMode != COMPARE_NOT_LIKE_LEFT && compareMode != COMPARE_NOT_LIKE) {

			throw FatalException
					.createFromAnonymous("MpCriteria internal compare mode is unknown: " + (compareMode + ""));
		}
	}

	/** throws when isEmpty() */
	private void checkNoEmpty() throws FatalException {
		if (isEmpty()) {
			throw new FatalException(this, "Action disabled when isEmpty()");
		}
	}

	/**
	 * Rejects empty members only; the list's own contents are otherwise taken as given.
	 */
	private static void checkSubCriteriaList(ConstList list) throws FatalException {
		// check there is no empty sub-criteria
		for (int k = 0; k < list.size(); k++) {
			MpCriteria cr = (MpCriteria) list.get(k);
			if (cr.isEmpty()) {
				throw FatalException.createFromAnonymous("A Mp-SubCriteria is empty : " + list);
			}
		}

	}

////////
//  V. INTERNAL DATA STRUCTURE
////////

	// empty Criteria
	private boolean bEmpty = false;

	// single comparison
	private MpSelectColumn singleColumn;
	private String singleValue; // DatabaseNull allowed
	/**
	 * -1 marks "no single comparison"; hashCode skips it and equals compares it as a plain int.
	 */
	private int singleCompare = -1;
	private boolean bSingleCaseSensitive;

	// merge and/or comparison
	private ConstList lstSubCriteria;
	private boolean bSubCriteriaModeOr;

	// manual missed value
	private String manualDbCriteria;
	/**
	 * The columns the manual text refers to, returned by getListColumn and checked one by one in
	 * checkIntegrity.
	 */
	private ConstList lstManualColumn;

}
