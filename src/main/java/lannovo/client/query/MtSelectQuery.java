/*
 * Describes a select over one database: its columns, primary key, filter, row cap, card-form flag
 * and the tables it depends on. It converts to an MpSelectQuery packet object. The methods
 * prefixed with select describe the layout of the result, so a reader can count the result columns
 * and find where a given column sits in each row.
 */
package lannovo.client.query;

import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.value.Filter;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public interface MtSelectQuery {

    public boolean isComplete()
    throws FatalException;

    public MpSelectQuery toMpSelectQuery()
    throws FatalException;

    public MtDatabase getDatabase()
    throws FatalException;

    public boolean equals(Object object);

    public String getTitle()
    throws FatalException;
    public String getTitle(int surroundPercentage)
    throws FatalException;

    public ConstList getListTableDependance()
    throws FatalException;

    public boolean isCardForm()
    throws FatalException;

    int getMaxRecordsToExtract()
    throws FatalException;

    Filter getFilter()
    throws FatalException;

    ConstList getListDefaultColumn()
    throws FatalException;

    ConstList selectGetListColumn()
    throws FatalException;

    ConstList selectGetListExplicitColumn()
    throws FatalException;

    boolean selectIsExistsPrimaryKey()
    throws FatalException;

    MtPrimaryKey selectGetPrimaryKey()
    throws FatalException;

    int selectCountColumnInResult()
    throws FatalException;

    /**
     * Returns an int array, so one column can map to more than one position in the result.
     */
    int[] selectIndicesInResult(MtColumn column)
    throws FatalException;

	/**
	 * Matches a schema table by its full name given as a string.
	 */
	boolean containsSchemaTable(String schemaTableFullName)
	throws FatalException;

}
