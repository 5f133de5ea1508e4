/*
 * Describes an ORDER BY clause: a non-empty list of sort columns, the subset of them sorted
 * descending, and a useAllColumn flag. The getMpSelectColumnList methods translate these columns
 * into MpSelectColumns for a given dataset. When useAllColumn is false they skip columns the
 * dataset does not contain. Instances are never changed after construction; changeUseAllColumn
 * returns a new one. A shared empty singleton stands for "no order by", and every accessor except
 * isEmpty throws on it.
 */
package lannovo.implclient.query.select;

import java.util.ArrayList;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class OrderbyStatement {
    
    /**
     * Defaults useAllColumn to true, so every column is translated whatever the dataset.
     */
    public OrderbyStatement(ConstList lstColumn, ConstList lstColumnDesc) throws FatalException {
	this(lstColumn, lstColumnDesc, true);
    }
    public OrderbyStatement(ConstList lstColumn, ConstList lstColumnDesc, boolean useAllColumn) throws FatalException {
	// A missing order is the empty singleton, never a statement with zero columns, so callers only
	// need to test isEmpty.
	if (lstColumn.isEmpty()) {
	    throw new FatalException(this, "Cannot create an OrderBy statement with no columns");
	}
	this.lstColumn = lstColumn;
	this.lstColumnDesc = lstColumnDesc;
	this.useAllColumn = useAllColumn;
    }

    /**
     * The empty singleton is returned unchanged because it has no columns to carry over.
     */
    public OrderbyStatement changeUseAllColumn(boolean useAllColumn) throws FatalException {
	if (isEmpty()) {
	    return this;
	} else {
	    return new OrderbyStatement(lstColumn, lstColumnDesc, useAllColumn);
	}
    }



    // For empty orderbyStatement
    public static OrderbyStatement createEmptyStatement() throws FatalException {
	return EMPTY_STATEMENT;
    }
    private OrderbyStatement() {

    }
    private static final OrderbyStatement EMPTY_STATEMENT = new OrderbyStatement();

    public boolean isEmpty() {
	return this == EMPTY_STATEMENT;
    }

    public ConstList getListColumn() throws FatalException {
	checkNoEmpty();
	return lstColumn;
    }
    public ConstList getListColumnDesc() throws FatalException {
	checkNoEmpty();
	return lstColumnDesc;
    }

    /**
     * One MtColumn can produce several MpSelectColumns, so the result can be longer than
     * lstColumn; order follows lstColumn.
     */
    public ConstList getMpSelectColumnList(MpSelectDataset dataset) throws FatalException {
	checkNoEmpty();

	ArrayList lstMpSelectColumn = new ArrayList();
	for (int i = 0 ; i < lstColumn.size() ; i++) {
	    MtColumn column = (MtColumn) lstColumn.get(i);
	    if (useAllColumn
		|| column.isContainedBy(dataset)) {
		lstMpSelectColumn.addAll(column.toMpSelectColumns(dataset));
	    }
	}
	return ConstList.createConfidence(lstMpSelectColumn);
    }

    public ConstList getMpSelectColumnListDesc(MpSelectDataset dataset) throws FatalException {
	checkNoEmpty();

	// With no descending columns the dataset is not consulted at all.
	if (lstColumnDesc.isEmpty()) {
	    return ConstList.createEmpty();
	}
	ArrayList lstMpSelectColumn = new ArrayList();
	for (int i = 0 ; i < lstColumnDesc.size() ; i++) {
	    MtColumn column = (MtColumn) lstColumnDesc.get(i);
	    if (useAllColumn
		|| column.isContainedBy(dataset)) {
		lstMpSelectColumn.addAll(column.toMpSelectColumns(dataset));
	    }
	}
	return ConstList.createConfidence(lstMpSelectColumn);
    }


    /**
     * Labels the first nbColumn sort columns and marks descending ones. Example: columns A and B
     * with B descending and nbColumn 5; the count is cut to 2, the buffer becomes ", A, B(-)", and
     * the leading separator is stripped to give "A, B(-)". An nbColumn of zero or less leaves the
     * buffer empty and throws.
     */
    public String createTitle(int nbColumn) throws FatalException {
	checkNoEmpty();
	
	if (nbColumn > lstColumn.size()) {
	    nbColumn = lstColumn.size();
	}

	StringBuffer title = new StringBuffer();
	for (int i = 0 ; i < nbColumn ; i++) {
	    title.append(", ");
	    MtColumn column = (MtColumn)lstColumn.get(i);
	    title.append(column.getNameInList());
	    if (lstColumnDesc.contains(column)) {
		title.append("(-)");
	    }
	}
	if (title.length() > 2) {
	    return title.substring(2);
	}
	throw new FatalException(this, "Cannot create an OrderBy title with no columns");
    }

    public String toString() {
	return "Orderby  "+lstColumn;
    }

    public int hashCode() {
	int hashCode = getClass().toString().hashCode()*-1;
	if (lstColumnDesc != null) {
	    hashCode+=lstColumnDesc.hashCode()*3;
	}
	if (lstColumn != null) {
	    hashCode+=lstColumn.hashCode()*5;
	}
	if (useAllColumn) {
	    hashCode+=7;
	}
	return hashCode;
    }

    public boolean equals(Object object) {
	if (object == this) {
	    return true;
	}

	if (!(object instanceof OrderbyStatement)) {
	    return false;
	}

	// The empty singleton equals only itself, which the identity check above already handles.
	if (this == EMPTY_STATEMENT
	    || object == EMPTY_STATEMENT) {
	    return false;
	}

	OrderbyStatement orderby = (OrderbyStatement)object;
	if (MelbaToolkit.notEquals(lstColumnDesc, orderby.lstColumnDesc)) {
	    return false;
	}
	if (MelbaToolkit.notEquals(lstColumn, orderby.lstColumn)) {
	    return false;
	}
	if (useAllColumn != orderby.useAllColumn) {
	    return false;
	}
	return true;
    }

    private void checkNoEmpty() throws FatalException {
	if (isEmpty()) {
	    throw new FatalException(this, "Action disabled when isEmpty()");
	}
    }

    private ConstList lstColumn;
    private ConstList lstColumnDesc;
    /**
     * Starts true; the private constructor for the empty singleton does not change it.
     */
    private boolean useAllColumn = true;
    
}
