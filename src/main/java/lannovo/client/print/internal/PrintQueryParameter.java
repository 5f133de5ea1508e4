/*
 * Carries an optional filter list and an optional select query for printing. Each getter throws
 * unless the matching isExists check is true, and a shared EMPTY instance holds neither.
 */
package lannovo.client.print.internal;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

//*********************************************************************

public class PrintQueryParameter
{
    public static PrintQueryParameter getEmpty() throws FatalException
    {
        return EMPTY;
    }

    /**
     * Either argument may be null; that only changes which isExists checks return true.
     */
    public PrintQueryParameter( MtFilterList rowSet , MtSelectQuery query ) throws FatalException
    {
        this.rowSet = rowSet;

        this.query = query;
    }

    public boolean isExistsFilterList() throws FatalException
    {
        return rowSet != null;
    }

    public MtFilterList getFilterList() throws FatalException
    {
        if ( isExistsFilterList() )
            return rowSet;
        else
            throw new FatalException( this , "Method disabled when no rowSet, please check isExistsFilterList() before" );
    }

    public boolean isExistsSelectQuery() throws FatalException
    {
        return query != null;
    }

    public MtSelectQuery getSelectQuery() throws FatalException
    {
        if ( isExistsSelectQuery() )
            return query;
        else
            throw new FatalException( this , "Method disabled when no query, please check isExistsSelectQuery() before" );
    }

    private PrintQueryParameter()
    {
    }

    /**
     * Built by the private constructor, so both fields stay null and every getter on it throws.
     */
    private static final PrintQueryParameter EMPTY = new PrintQueryParameter();

    private MtFilterList rowSet;    // can be null !
    private MtSelectQuery query;    // can be null !
}

//*********************************************************************
