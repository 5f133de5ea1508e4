/*
 * Implements MtFilterList with no entries: count is 0, get throws for every index, navigation and
 * getListFilter return null, a search finds -1, and no select query exists. The primary key is
 * optional, and getPrimaryKey throws when none was given.
 */
package lannovo.client.print.internal.util;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.client.value.PrimaryKeySchemaValue;
import lannovo.util.FatalException;

//*********************************************************************

public class EmptyFilterList implements MtFilterList
{
    public int count() throws FatalException
    {
        return 0;
    }

    public Filter get( int index ) throws FatalException
    {
        // Any index is out of range, since count() is always 0.
        throw new FatalException( this , "index wrong! "+index+" with count()="+count() );
    }

    public Filter getPrevious( Filter filter ) throws FatalException
    {
        return null;
    }

    public Filter getNext( Filter filter ) throws FatalException
    {
        return null;
    }

    public Filter getFirst() throws FatalException
    {
        return null;
    }

    public Filter getLast() throws FatalException
    {
        return null;
    }

    public EmptyFilterList() throws FatalException
    {
        // Leaves the primary key null, so getPrimaryKey throws on such a list.
        this( null );
    }

    public EmptyFilterList( MtPrimaryKey primaryKeyTuple ) throws FatalException
    {
        this.primaryKeyTuple = primaryKeyTuple;
    }

    public MtPrimaryKey getPrimaryKey() throws FatalException
    {
        if ( primaryKeyTuple == null )
            throw new FatalException( this , "getPrimaryKey() is disabled because primaryKeyTuple is null" );
        else
            return primaryKeyTuple;
    }

    public Filter getListFilter() throws FatalException
    {
        return null;
    }

    public String getTitle() throws FatalException
    {
        return "-nothing-";
    }

    public int indexOfMatchedPrimaryKeySchemaValue( PrimaryKeySchemaValue psv ) throws FatalException
    {
        // Checks the argument before answering, so a null key fails even though the list has
        // nothing to search; any other key gives -1.
        if ( psv == null )
            throw new FatalException( this , "cannot search valId: valId is null!" );
        else
            return -1;
    }

    //*********************************************************************

    public boolean isExistsSelectQuery() throws FatalException
    {
        return false;
    }

    public MtSelectQuery getSelectQuery() throws FatalException
    {
        // Callers must check isExistsSelectQuery first, which always returns false here.
        throw new FatalException( this , "query is null, please check isExistsSelectQuery() before" );
    }

    //*********************************************************************

    private MtPrimaryKey primaryKeyTuple;
}

//*********************************************************************
