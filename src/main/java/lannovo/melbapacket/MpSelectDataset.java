/*
 * Describes the FROM part of a select query as a tree. Each node is one of three shapes: a single
 * table with an optional nickname; a join of two non-empty child nodes carrying foreign-key and
 * referenced column lists, a join mode and optional criteria; or the shared empty node. Accessors
 * are guarded by the node's shape, so callers test isSingleTableExisting, isCriteriaExisting or
 * isEmpty before reading, or a FatalException is thrown. The search methods recurse left then
 * right down to the single-table leaves, and checkIntegrity walks the whole tree while recording
 * visited nodes in the caller's set.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpSelectDataset implements Serializable {

	/**
	 * The query will either have
	 * singleTable always set
	 * or LeftDataset and RightDataset set.
	 * 
	 * @param sSingleTableName The table name
	 *                         Ex: SALES
	 *                         
	 * @param sSingleTableNickname  The table nickname
	 *                              Ex: SALES nickname set to S: "...as S join TABLE on"
	 *                              
	 * @throws FatalException.
	 */
	public MpSelectDataset(String sSingleTableName, String sSingleTableNickname)
		throws FatalException {
		
		singleTableName = sSingleTableName;
		singleTableNickname = sSingleTableNickname;
	}

	/**
	 * Both children must be non-null and non-empty. The join mode is validated first, so a bad
	 * mode is reported even when the children are also invalid. The column lists and criteria are
	 * stored as given, and criteria may be null.
	 */
	public MpSelectDataset(MpSelectDataset dsLeftDataset, MpSelectDataset dsRightDataset,
			ConstList lstParamFkSimpleColumn,
			ConstList lstParamReferencedSimpleColumn, int iParamJoinMode, MpCriteria paramCriteria)
		throws FatalException {
		
		// Validate the parameters
		checkJoinMode(iParamJoinMode);
		if (dsLeftDataset.isEmpty() || dsRightDataset.isEmpty()) {
		    throw new FatalException(this, "leftDataset (" + dsLeftDataset + ") rightDataset (" + dsRightDataset + ") shouldn't be empty");
		}
		
		// Set the value
		leftDataset = dsLeftDataset;
		rightDataset = dsRightDataset;
		lstFkSimpleColumn = lstParamFkSimpleColumn;
		lstReferencedSimpleColumn = lstParamReferencedSimpleColumn;
		joinMode = iParamJoinMode;
		criteria = paramCriteria;
	}

	// -----------------
	//  STATIC BUILDERS
	// -----------------

	public static MpSelectDataset createNojoin(MpSelectDataset dsLeftDataset, MpSelectDataset dsRightDataset)
		throws FatalException {
		
		// Validate the parameters
		if (dsLeftDataset.isEmpty() || dsRightDataset.isEmpty()) {
			throw FatalException.createFromAnonymous("leftDataset (" + dsLeftDataset
					+ ") rightDataset (" + dsRightDataset + ") shouldn't be empty");
		}
		
		// A cross product is built as a join with empty column lists, NOJOIN and no criteria; the
		// constructor repeats the emptiness check.
		return new MpSelectDataset(
				dsLeftDataset, dsRightDataset, ConstList.createEmpty(),
				ConstList.createEmpty(), NOJOIN, null);
	}

	/**
	 * Always returns the same shared instance.
	 */
	public static MpSelectDataset createEmpty() throws FatalException {
		return EMPTY_QUERYDATASET; 
	}

	/**
	 * Field initializers run before this body, so bEmpty ends up true here while the public
	 * constructors leave it false. All other fields stay null, or -1 for joinMode.
	 */
	private MpSelectDataset() {
		bEmpty = true;
	}
	private static final MpSelectDataset EMPTY_QUERYDATASET
		= new MpSelectDataset();

	//  ---------------------
	//  Business
	//  ---------------------

	public void checkIntegrity(Set visitedDatasets) throws FatalException {
		
		// Membership uses equals and hashCode, so any node equal to one already visited is
		// reported as recursive. That includes the same table with the same nickname appearing on
		// both sides of a join. Each node is recorded before its children are visited.
		if (visitedDatasets.contains(this)) {
			throw new FatalException(this, "The dataset is recursive !"
				+ visitedDatasets);
		} else {
			visitedDatasets.add(this);
		}

		if (leftDataset != null) {
			leftDataset.checkIntegrity(visitedDatasets);
		}

		if (rightDataset != null) {
			rightDataset.checkIntegrity(visitedDatasets);
		}

		// Each join column gets a fresh set, so column checks never see the datasets already
		// visited.
		if (lstFkSimpleColumn != null) {
			for (int iIndex = 0; iIndex < lstFkSimpleColumn.size(); iIndex++) {
				((MpSelectColumn) lstFkSimpleColumn.get(iIndex)).checkIntegrity(new HashSet());
			}
		}

		if (lstReferencedSimpleColumn != null) {
			for (int iIndex = 0; iIndex < lstReferencedSimpleColumn.size(); iIndex++) {
				((MpSelectColumn) lstReferencedSimpleColumn.get(iIndex)).checkIntegrity(new HashSet());
			}
		}
	}

	/**
	 * Decides the node's shape: a non-null table name means a leaf. The empty node and join nodes
	 * both answer false.
	 */
	public boolean isSingleTableExisting() throws FatalException {
		return (singleTableName != null);
	}

    public String getSingleTableName() throws FatalException {
		if (! isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "isSingleTableExisting() before");
        }
        return singleTableName;
    }

	public boolean isSingleTableNicknameExisting() throws FatalException {
		if (! isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "isSingleTableExisting() before");
		}

		return (singleTableNickname != null);
	}

	public String getSingleTableNickname() throws FatalException {
		if (! isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "isSingleTableExisting() before");
		}
		if (! isSingleTableNicknameExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "isSingleTableNicknameExisting() before");
		}
		return singleTableNickname;
	}
    
	/**
	 * The join accessors refuse only leaves. On the empty node they pass the guard and return
	 * null, or -1 for getJoinMode.
	 */
	public MpSelectDataset getLeftDataset()
		throws FatalException {
		
		if (isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "that (isSingleTableExisting() == false) before");
		}

		return leftDataset;
	}

	public MpSelectDataset getRightDataset()
		throws FatalException {
		
		if (isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "that (isSingleTableExisting() == false) before");
		}

		return rightDataset;
	}

	public ConstList getFkSimpleColumnList()
		throws FatalException {
		
		if (isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "that (isSingleTableExisting() == false) before");
		}

		return lstFkSimpleColumn;
	}

	public ConstList getReferencedSimpleColumnList()
		throws FatalException {
		
		if (isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "that (isSingleTableExisting() == false) before");
		}

		return lstReferencedSimpleColumn;
	}

	public int getJoinMode() throws FatalException {
        
		if (isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "that (isSingleTableExisting() == false) before");
		}

		return joinMode;
    }

	public boolean isCriteriaExisting()
		throws FatalException {
		
		if (isSingleTableExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "(! isSingleTableExisting()) before");
		}

		return (criteria != null);
	}

	/**
	 * Also throws for a leaf, because isCriteriaExisting itself refuses leaves.
	 */
	public MpCriteria getCriteria() throws FatalException {
		if (! isCriteriaExisting()) {
			throw new FatalException(this, "Method disabled, please check "
				+ "isCriteriaExisting() before");
		}
		return criteria;
	}

	public boolean isEmpty() throws FatalException {
		return bEmpty;
	}

	/**
	 * Throws on the empty node. Matching happens only at single-table leaves, through equals, so a
	 * join node passed in is never reported as contained.
	 */
	public boolean containsDataset(MpSelectDataset dsDataset) throws FatalException {
        checkNoEmpty();

		if (singleTableName != null) {
			return equals(dsDataset);
		}

		return (leftDataset.containsDataset(dsDataset)
			|| rightDataset.containsDataset(dsDataset));
	}

	/**
	 * A leaf matches when its table name equals sTableName and its nickname matches under
	 * MelbaToolkit.equals; a join answers true if either child does.
	 */
	public boolean containsDataset(String sTableName, String sNickname)
		throws FatalException {
		
		checkNoEmpty();

		if (singleTableName != null) {
			return (singleTableName.equals(sTableName)
				&& MelbaToolkit.equals(singleTableNickname, sNickname));
		}

		return (leftDataset.containsDataset(sTableName, sNickname)
			|| rightDataset.containsDataset(sTableName, sNickname));
	}

	/**
	 * The containsDataset probe before each descent keeps the search out of a side whose leaf
	 * would throw. The left child is tried first, so when both sides hold the same table and
	 * nickname, the left one is returned.
	 */
	public MpSelectDataset findDataset(String sTableName, String sNickname)
		throws FatalException {
		
		checkNoEmpty();

		if (singleTableName != null) {
			if (singleTableName.equals(sTableName)
                && MelbaToolkit.equals(singleTableNickname, sNickname)) {
                
				return this;
            }

            throw new FatalException(this, "Cannot find the dataset ("
                    + sTableName + " as " + sNickname + ")");
		}

		if (leftDataset.containsDataset(sTableName, sNickname)) {
			return leftDataset.findDataset(sTableName, sNickname);
		}

		if (rightDataset.containsDataset(sTableName, sNickname)) {
			return rightDataset.findDataset(sTableName, sNickname);
		}
	
		throw new FatalException(this, "Cannot find the dataset ("
			+ sTableName + " as " + sNickname + ")");
	}

	/**
	 * The join mode, column lists and criteria are not printed, so two joins that differ only in
	 * those print the same.
	 */
	public String toString() {
		if (bEmpty) {
			return "EMPTY-Dataset";
		}

		if (singleTableName != null) {
			if (singleTableNickname != null) {
				return "Dataset: " + singleTableName + " (as " + singleTableNickname + ")";
			} else {
				return "Dataset: " + singleTableName;
			}
		}

		return "Dataset: (" + leftDataset + ") JOIN (" + rightDataset + ")";
	}

	/**
	 * A weighted sum of whichever fields are set, starting from the negated class-name hash. A
	 * joinMode of -1 (leaf or empty) adds nothing, and child hashes recurse through the whole
	 * tree. int overflow wraps silently.
	 */
	public int hashCode() {
		int iHashCode = this.getClass().toString().hashCode() * -1;

		if (bEmpty) {
			iHashCode += 3;
		}
		if (singleTableName != null) {
			iHashCode += singleTableName.hashCode() * 5;
		}
		if (singleTableNickname != null) {
			iHashCode += singleTableNickname.hashCode() * 7;
		}
		if (joinMode != -1) {
			iHashCode += joinMode * 11;
		}	
		if (leftDataset != null) {
			iHashCode += leftDataset.hashCode() * 13;
		}
		if (rightDataset != null) {
			iHashCode += rightDataset.hashCode() * 17;
		}
		if (lstFkSimpleColumn != null) {
			iHashCode += lstFkSimpleColumn.hashCode() * 19;
		}
		if (lstReferencedSimpleColumn != null) {
			iHashCode += lstReferencedSimpleColumn.hashCode() * 21;
		}
		if (criteria != null) {
			iHashCode += criteria.hashCode() * 23;
		}

		return iHashCode;
	}

	/**
	 * The empty node equals nothing but itself, because the identity test comes first. A leaf
	 * compared with a join fails on the table name. A join compared with a leaf fails on the join
	 * mode, because a leaf keeps -1 while a valid join holds 0 to 4.
	 */
	public boolean equals(Object oToCompare) {
		if (oToCompare == this) {
			return true;
		} else if (! (oToCompare instanceof MpSelectDataset)) {
			return false;
		}

		MpSelectDataset dsToCompare = (MpSelectDataset) oToCompare;

		if (bEmpty || dsToCompare.bEmpty) {
			return false;
		}

		if (singleTableName != null) {
			if (! singleTableName.equals(dsToCompare.singleTableName)) {
				return false;
            }
			if (MelbaToolkit.notEquals(singleTableNickname, dsToCompare.singleTableNickname)) {
				return false;
            }
        } else {
        	if (joinMode != dsToCompare.joinMode) {
        		return false;
			}
			if (! leftDataset.equals(dsToCompare.leftDataset)) {
				return false;	
			}
			if (! rightDataset.equals(dsToCompare.rightDataset)) {
				return false;	
			}
			if (! lstFkSimpleColumn.equals(dsToCompare.lstFkSimpleColumn)) {
				return false;	
			}
			if (! lstReferencedSimpleColumn.equals(dsToCompare.lstReferencedSimpleColumn)) {
				return false;	
			}
			if (MelbaToolkit.notEquals(criteria, dsToCompare.criteria)) {
				return false;
			}
		}

		return true;
	}

	// -------------------
	//  CONSTANTS
	// -------------------

	public static final int NOJOIN = 0;
	public static final int INNERJOIN = 1;
	public static final int LEFTJOIN = 2;
	public static final int RIGHTJOIN = 3;
	public static final int FULLJOIN = 4;

    /**
     * Accepts 0 to 4. It rejects -1, the value kept by leaves and the empty node, so -1 never
     * reaches a join through the constructor.
     */
    public static void checkJoinMode(int iJoinMode) throws FatalException {
		if (iJoinMode != NOJOIN
			&& iJoinMode != INNERJOIN
			&& iJoinMode != LEFTJOIN
			&& iJoinMode != RIGHTJOIN
			&& iJoinMode != FULLJOIN) {
			
			throw FatalException.createFromAnonymous("QueryDataset internal join mode "
				+ "is unknown: " + iJoinMode);
        }
    }

	// -------------------
	//  PRIVATE
	// -------------------
	private void checkNoEmpty() throws FatalException {
		// Guards the tree searches, which would otherwise dereference the null children of the
		// empty node.
		if (bEmpty) {
			throw new FatalException(this, "Action disabled when isEmpty()");
		}
	}

	/**
	 * Set to true by the private constructor used for the shared empty node.
	 */
	private boolean bEmpty = false;

	//  Simple dataset
	private String singleTableName;
	private String singleTableNickname;

	// Join dataset
	private MpSelectDataset leftDataset;
	private MpSelectDataset rightDataset;
	private ConstList lstFkSimpleColumn;
	private ConstList lstReferencedSimpleColumn;

	/**
	 * -1 marks a node that is not a join; hashCode skips it, and checkJoinMode never accepts it.
	 */
	private int joinMode = -1;

	private MpCriteria criteria;
}
