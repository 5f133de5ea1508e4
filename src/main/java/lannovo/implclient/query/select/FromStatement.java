/*
 * Represents the FROM clause of a query as a binary tree that is turned into the wire-level
 * MpSelectDataset. A node is in one of three states: the shared empty singleton, a leaf holding
 * one table, or a join of two non-empty sub-statements with a foreign key, the table it
 * references, a join mode and an optional criteria. toMpDataset walks the tree depth first. At
 * each join it finds which side holds the foreign-key columns and which holds the referenced
 * primary key, then pairs those columns. The lookup methods recurse the same way and stop at the
 * leaves.
 */
package lannovo.implclient.query.select;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.Criteria;
import lannovo.melbapacket.MpCriteria;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class FromStatement {
    
    /**
     * Leaf node: only singleTable is set, so every recursive method stops here and never reads the
     * join fields.
     */
    public FromStatement(MtTable singleTable) throws FatalException {
	this.singleTable = singleTable;
    }

    /**
     * Join node: singleTable stays null, and that is what the recursive methods test to choose the
     * join branch. The join mode is validated first, so an invalid mode fails before any field is
     * set.
     */
    public FromStatement(FromStatement leftFromStatement, FromStatement rightFromStatement, MtForeignKey ref, MtTable referencedTable, int joinMode, Criteria criteria) throws FatalException {
	MpSelectDataset.checkJoinMode(joinMode);

	// An empty side has no tables to match key columns against, so it is rejected here rather than
	// failing later in toMpDataset.
	if (leftFromStatement.isEmpty() || rightFromStatement.isEmpty()) {
	    throw new FatalException(this, "leftFromStatement ("+leftFromStatement+") rightFromStatement ("+rightFromStatement+") shouldn't be empty");
	}

	this.leftFromStatement = leftFromStatement;
	this.rightFromStatement = rightFromStatement;
	this.ref = ref;
	this.referencedTable = referencedTable;
	this.joinMode = joinMode;
	this.criteria = criteria;
    }

    /**
     * Builds a join node with no foreign key, referenced table or criteria, and a join mode of 0.
     */
    public static FromStatement createNojoinFromStatement(FromStatement leftFromStatement, FromStatement rightFromStatement) throws FatalException {
	return new FromStatement(leftFromStatement, rightFromStatement, null, null, MpSelectDataset.NOJOIN, null);
    }


    // For empty fromStatement
    public static FromStatement createEmptyStatement() throws FatalException {
	// Always the same instance, so isEmpty and equals can use identity instead of comparing
	// fields.
	return EMPTY_STATEMENT;
    }
    private FromStatement() {

    }
    private static final FromStatement EMPTY_STATEMENT = new FromStatement();

    /**
     * Identity test: a node built by a constructor is never empty, even when all its fields are
     * null.
     */
    public boolean isEmpty() {
	return this == EMPTY_STATEMENT;
    }

    /**
     * Recursively converts the tree; the empty statement throws here, so callers must test isEmpty
     * first.
     */
    public MpSelectDataset toMpDataset() throws FatalException {
	checkNoEmpty();

	// A leaf becomes a plain dataset named by its schema name, plus the table's nickname only when
	// one exists.
	if (singleTable != null) {
	    if (singleTable.isExistsDbNickname()) {
		return new MpSelectDataset(singleTable.getDbSchemaName(), singleTable.getDbNickname());
	    } else {
		return new MpSelectDataset(singleTable.getDbSchemaName(), null);
	    }
	}

	// Both children are converted before the key lookup, so an error in a subtree is raised before
	// this node's own matching.
	MpSelectDataset leftDataset = leftFromStatement.toMpDataset();
	MpSelectDataset rightDataset = rightFromStatement.toMpDataset();

	// A no-join node has no foreign key, so no key columns are paired.
	if (ref == null) {
	    return MpSelectDataset.createNojoin(leftDataset, rightDataset);
	}

	ConstList lstColumnRef = ref.getListColumn();
	ConstList lstColumnId = referencedTable.getPrimaryKey().getListColumn();
	
	MpSelectDataset datasetRef;
	MpSelectDataset datasetId;
	// The left side is tried as the foreign-key side first. Example: left holds ORDERS with the
	// key column and right holds the referenced CUSTOMER, so datasetRef is the left dataset. In
	// the reverse layout the roles are swapped, and if neither side holds all the columns a
	// FatalException is thrown.
	if (leftFromStatement.matchAll(lstColumnRef)) {
	    if (rightFromStatement.matchAll(lstColumnId)) {
		datasetRef = leftDataset;
		datasetId = rightDataset;
	    } else {
		throw new FatalException(this, "Cannot match lstColumnId ("+lstColumnId+") with the rightFromStatement ("+rightFromStatement+") - lstColumnRef="+lstColumnRef);
	    }
	} else if (leftFromStatement.matchAll(lstColumnId)) {
	    if (rightFromStatement.matchAll(lstColumnRef)) {
		datasetRef = rightDataset;
		datasetId = leftDataset;
	    } else {
		throw new FatalException(this, "Cannot match lstColumnRef ("+lstColumnRef+") with the rightFromStatement ("+rightFromStatement+") - lstColumnId="+lstColumnId);
	    }
	} else {
	    throw new FatalException(this, "Cannot match lstColumnId ("+lstColumnId+") with the leftFromStatement ("+leftFromStatement+") - lstColumnRef="+lstColumnRef);
	}

	// The two lists are built in key order, so the i-th foreign-key column is paired with the i-th
	// primary-key column when the join is built.
	ArrayList lstColumnRefMp = new ArrayList();
	for (int i = 0 ; i < lstColumnRef.size() ; i++) {
	    MtColumn columnRef = (MtColumn) lstColumnRef.get(i);
	    lstColumnRefMp.add(columnRef.toSingleMpSelectColumn(datasetRef, null));
	}
	ArrayList lstColumnIdMp = new ArrayList();
	for (int i = 0 ; i < lstColumnId.size() ; i++) {
	    MtColumn columnId = (MtColumn) lstColumnId.get(i);
	    lstColumnIdMp.add(columnId.toSingleMpSelectColumn(datasetId, null));
	}

	MpCriteria mpCriteria = null;
	// The criteria is resolved against the children in left/right order, not in the ref/id order
	// chosen above.
	if (criteria != null) {
	    mpCriteria = criteria.toMpCriteria(leftDataset, rightDataset);
	}

	return new MpSelectDataset(leftDataset, rightDataset, ConstList.createConfidence(lstColumnRefMp), ConstList.createConfidence(lstColumnIdMp), joinMode, mpCriteria);
	
    }

    /**
     * Unlike the other lookups, this one answers false for the empty statement instead of
     * throwing.
     */
    public boolean containsSchemaTable(String schemaTableName) throws FatalException {
	if (isEmpty()) {
	    return false;
	}

	if (singleTable != null) {
	    return singleTable.isCorrespondingTo(schemaTableName);
	}

	return (leftFromStatement.containsSchemaTable(schemaTableName)
		|| rightFromStatement.containsSchemaTable(schemaTableName));
    }

    /**
     * Uses equals on the leaf tables, whereas containsSchemaTable matches by a schema-table name.
     */
    public boolean containsTable(MtTable table) throws FatalException {
	checkNoEmpty();

	if (singleTable != null) {
	    return singleTable.equals(table);
	}

	return (leftFromStatement.containsTable(table)
		|| rightFromStatement.containsTable(table));
    }

    /**
     * Lists each table once, left subtree first, with the right subtree merged in through
     * addWithoutDoublons.
     */
    public ConstList getListTable() throws FatalException {
	checkNoEmpty();

	if (singleTable != null) {
	    return ConstList.createWithOneObject(singleTable);
	}

	return leftFromStatement.getListTable().addWithoutDoublons(rightFromStatement.getListTable());
    }


    


    public String toString() {
	if (this == EMPTY_STATEMENT) {
	    return "EMPTY-FROM";
	}

	if (singleTable != null) {
	    return singleTable.toString();
	}

	return "("+leftFromStatement+") JOIN ("+rightFromStatement+")";
    }

    /**
     * Adds every non-null field with its own prime factor, so it stays consistent with equals,
     * which compares the same fields.
     */
    public int hashCode() {
	int hashCode = getClass().toString().hashCode()*-1;
	if (singleTable != null) {
	    hashCode+=singleTable.hashCode()*3;
	}
	if (leftFromStatement != null) {
	    hashCode+=leftFromStatement.hashCode()*5;
	}
	if (rightFromStatement != null) {
	    hashCode+=rightFromStatement.hashCode()*7;
	}
	if (ref != null) {
	    hashCode+=ref.hashCode()*11;
	}
	if (referencedTable != null) {
	    hashCode+=referencedTable.hashCode()*13;
	}
	// A join mode of 0, as set on leaf and no-join nodes, adds nothing to the hash.
	if (joinMode != -1) {
	    hashCode+=joinMode*17;
	}
	if (criteria != null) {
	    hashCode+=criteria.hashCode()*19;
	}
	return hashCode;
    }

    public boolean equals(Object object) {
	if (object == this) {
	    return true;
	}
	if (!(object instanceof FromStatement)) {
	    return false;
	}

	FromStatement fromStatement = (FromStatement)object;
	// The empty singleton only equals itself, which the identity check above already covers.
	if (this == EMPTY_STATEMENT
	    || fromStatement == EMPTY_STATEMENT) {
	    return false;
	}

	if (MelbaToolkit.notEquals(singleTable, fromStatement.singleTable)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(leftFromStatement, fromStatement.leftFromStatement)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(rightFromStatement, fromStatement.rightFromStatement)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(ref, fromStatement.ref)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(referencedTable, fromStatement.referencedTable)) {
	    return false;
	}
	if (joinMode != fromStatement.joinMode) {
	    return false;
	}
	if (MelbaToolkit.notEquals(criteria, fromStatement.criteria)) {
	    return false;
	}
	return true;
    }

    /**
     * An empty column list returns false, so a key with no columns can never be matched and
     * toMpDataset then throws.
     */
    private boolean matchAll(ConstList lstColumn) throws FatalException {
	if (isEmpty()) {
	    return false;
	}
	if (lstColumn.isEmpty()) {
	    return false;
	}
	for (int i = 0 ; i < lstColumn.size() ; i++) {
	    MtColumn column = (MtColumn) lstColumn.get(i);
	    if (!match(column)) {
		return false;
	    }
	}
	return true;
    }

    /**
     * A column matches if any leaf table under this node contains it.
     */
    private boolean match(MtColumn column) throws FatalException {
	if (isEmpty()) {
	    return false;
	}

	if (singleTable != null) {
	    return singleTable.contains(column);
	}
	
	return leftFromStatement.match(column)
	    || rightFromStatement.match(column);
    }

    private void checkNoEmpty() throws FatalException {
	if (isEmpty()) {
	    throw new FatalException(this, "Action disabled when isEmpty()");
	}
    }

    /**
     * Set only on leaf nodes; the six fields below are set only on join nodes.
     */
    private MtTable singleTable;
    private FromStatement leftFromStatement;
    private FromStatement rightFromStatement;
    private MtForeignKey ref;
    private MtTable referencedTable;
    private int joinMode;
    private Criteria criteria;

}
