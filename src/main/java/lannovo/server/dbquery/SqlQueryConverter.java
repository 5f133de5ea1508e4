/*
 * Translates the server's query packets (select, insert, update, delete, plus helper queries for
 * key generation, counting and dependent rows) into SQL text, appended piece by piece to a
 * SqlConvertedQuery. Every DBMS-specific detail (quoting of tables and columns, how a value is
 * written, function wrapping, join support) is delegated to the syntax object given at
 * construction. Each public builder writes its clauses in a fixed order and calls endOfWrite on
 * the query before returning it. Select building is recursive over nested datasets and criteria,
 * and per-instance counters cap that recursion at RECURSIVE_COUNTER_MAX levels. Because those
 * counters are instance fields, every call made on one converter shares them.
 */
package lannovo.server.dbquery;

import java.util.HashSet;

import lannovo.melbapacket.MpCriteria;
import lannovo.melbapacket.MpDeleteQuery;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSimpleSelectColumn;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.melbapacket.MpTransformerSelectColumn;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.melbapacket.MpValueToSave;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class SqlQueryConverter implements DbmsQueryConverter
{

    /**
     * Keeps the syntax object for the converter's whole life; getDbmsSyntax hands back this same
     * object, and every encoding call below goes through it.
     */
    public SqlQueryConverter(SqlSyntax syntax) throws FatalException
    {
        this.syntax = syntax;
    }

    public DbmsSyntax getDbmsSyntax() throws FatalException
    {
        return syntax;
    }

    public ConvertedQuery buildDbSelectQuery(MpSelectQuery mpSelectQuery) throws FatalException
    {
        // The clauses are appended in standard SQL order (SELECT, FROM, WHERE, GROUP BY, HAVING,
        // ORDER BY). Each helper returns without writing anything when its part is absent, so the
        // order of these calls must not change.
        SqlConvertedQuery query = new SqlConvertedQuery();
        
        appendSelectStatement(query, mpSelectQuery);
        appendFromStatement(query, mpSelectQuery);
        appendWhereStatement(query, mpSelectQuery);
        appendGroupbyStatement(query, mpSelectQuery);
        appendHavingStatement(query, mpSelectQuery);
        appendOrderbyStatement(query, mpSelectQuery);
        
        query.endOfWrite();

        return query;
    }

    public ConvertedQuery buildDbInsertQuery(MpInsertQuery mpInsertQuery) throws FatalException
    {
        // The key must be complete before it can be written as literal column values; an
        // incomplete key aborts the whole build with a FatalException.
        if (!mpInsertQuery.getPkValue().isComplete())
        {
            throw new FatalException(this, "Cannot build an Insert query with a pkValue not complete (" + mpInsertQuery.getPkValue() + ").");
        }
        ConstList subPkValueList = mpInsertQuery.getPkValue().getSubPkValueList();
        // An empty key list is rejected, so the column list always starts with at least one key
        // column.
        if (subPkValueList.isEmpty())
        {
            throw new FatalException(this, "Cannot build an Insert query with an empty list of sub-PkValues.");
        }
        // Non-key values come after the key columns. An empty list here is allowed, giving an
        // insert of key columns only.
        ConstList columnList = mpInsertQuery.getValueToInsertList();

        SqlConvertedQuery query = new SqlConvertedQuery();
        query.appendJdbcSql("INSERT INTO " + syntax.encodeTable(mpInsertQuery.getSchemaTable()));
        // The one counter spans both loops, so the comma goes before every column except the very
        // first, whether that column is a key or a value.
        int columnNb = 0;
        query.appendJdbcSql("(");
        // Key columns are listed first, then value columns. The VALUES loops below walk the same
        // two lists in the same order, so the nth column always matches the nth value.
        for (int i = 0; i < subPkValueList.size(); i++)
        {
            MpSubPkValue col = (MpSubPkValue) subPkValueList.get(i);
            if (columnNb > 0)
            {
                query.appendJdbcSql(", ");
            }
            query.appendJdbcSql(syntax.encodeColumn(col.getColumn()));
            columnNb++;
        }
        for (int i = 0; i < columnList.size(); i++)
        {
            MpValueToSave param = (MpValueToSave) columnList.get(i);
            if (columnNb > 0)
            {
                query.appendJdbcSql(", ");
            }
            query.appendJdbcSql(syntax.encodeColumn(param.getColumn()));
            columnNb++;
        }
        // Reset so the comma logic starts again for the VALUES list. For example, key ID and value
        // NAME give "INSERT INTO T(ID, NAME) VALUES (idValue, nameValue)", with names and values
        // encoded by the syntax.
        columnNb = 0;
        query.appendJdbcSql(") VALUES (");
        for (int i = 0; i < subPkValueList.size(); i++)
        {
            MpSubPkValue col = (MpSubPkValue) subPkValueList.get(i);
            if (columnNb > 0)
            {
                query.appendJdbcSql(", ");
            }
            // Key values are written from their column type and raw value, while the non-key
            // values below are passed whole to appendValueToSave.
            syntax.appendDbExpressionToSave(query, col.getColumnType(), col.getValue());
            columnNb++;
        }
        for (int i = 0; i < columnList.size(); i++)
        {
            MpValueToSave param = (MpValueToSave) columnList.get(i);
            if (columnNb > 0)
            {
                query.appendJdbcSql(", ");
            }
            syntax.appendValueToSave(query, param);
            columnNb++;
        }
        query.appendJdbcSql(")");

        query.endOfWrite();

        return query;
    }

    public ConvertedQuery buildDbUpdateQuery(MpUpdateQuery mpUpdateQuery) throws FatalException
    {
        ConstList columnList = mpUpdateQuery.getValueToUpdateList();
        // An empty list would leave "SET" with nothing after it, so it is refused up front.
        if (columnList.isEmpty())
        {
            throw new FatalException(this, "Cannot build an Update query with an empty list of values.");
        }

        SqlConvertedQuery query = new SqlConvertedQuery();
        query.appendJdbcSql("UPDATE " + syntax.encodeTable(mpUpdateQuery.getSchemaTable()));
        query.appendJdbcSql(" SET ");

        // Produces "col1 = v1, col2 = v2" in list order; the comma is keyed on the loop index
        // because the list is known to be non-empty.
        for (int i = 0; i < columnList.size(); i++)
        {
            MpValueToSave param = (MpValueToSave) columnList.get(i);
            if (i > 0)
            {
                query.appendJdbcSql(", ");
            }
            query.appendJdbcSql(syntax.encodeColumn(param.getColumn()));
            query.appendJdbcSql(" = ");
            syntax.appendValueToSave(query, param);
        }

        // The WHERE is written before its content is known; appendPkValueCriteria always writes at
        // least one condition or throws, so a bare WHERE is never returned.
        query.appendJdbcSql(" WHERE ");
        appendPkValueCriteria(query, mpUpdateQuery.getPkValueList());

        query.endOfWrite();

        return query;
    }

    public ConvertedQuery buildDbDeleteQuery(MpDeleteQuery mpDeleteQuery) throws FatalException
    {
        SqlConvertedQuery query = new SqlConvertedQuery();
        // Rows to delete are picked only by primary key. The empty-list check inside
        // appendPkValueCriteria prevents a DELETE without criteria.
        query.appendJdbcSql("DELETE FROM " + syntax.encodeTable(mpDeleteQuery.getSchemaTable()));
        query.appendJdbcSql(" WHERE ");
        appendPkValueCriteria(query, mpDeleteQuery.getPkValueList());
        
        query.endOfWrite();

        return query;
    }

    public ConvertedQuery buildQueryAutoIncrementId(String schemaTable, MpSubPkValue mpSubPkValue, ConstList subPkValueList) throws FatalException
    {
        SqlConvertedQuery query = new SqlConvertedQuery();
        
        // Reads the largest existing value of the key column plus one. Under standard SQL, MAX
        // over no rows is NULL, so on an empty match the result row holds NULL, not 1.
        String rawId = syntax.encodeColumn(mpSubPkValue.getColumn());
        query.appendJdbcSql("SELECT MAX(" + rawId + ")" + " + 1");
        query.appendJdbcSql(" FROM " + syntax.encodeTable(schemaTable));
        // The other key parts, if any, narrow the MAX to rows that share them. For example, key
        // (ORDER_ID, LINE_NO) with ORDER_ID = 7 gives "SELECT MAX(LINE_NO) + 1 FROM T WHERE
        // ORDER_ID = 7". An empty list takes the MAX over the whole table.
        if (!subPkValueList.isEmpty())
        {
            query.appendJdbcSql(" WHERE ");
            for (int i = 0; i < subPkValueList.size(); i++)
            {
                MpSubPkValue subPkValue = (MpSubPkValue) subPkValueList.get(i);
                if (i > 0)
                {
                    query.appendJdbcSql(" AND ");
                }
                // Conditions are joined with AND, so every given key part must match.
                query.appendJdbcSql(syntax.encodeColumn(subPkValue.getColumn()));
                query.appendJdbcSql(" = ");
                syntax.appendDbExpressionToSave(query, subPkValue.getColumnType(), subPkValue.getValue());
            }
        }

        query.endOfWrite();

        return query;
    }

    public ConvertedQuery buildQueryCountStar(String tabName, ConstList subPkValueList) throws FatalException
    {
        SqlConvertedQuery query = new SqlConvertedQuery();
        
        query.appendJdbcSql("SELECT COUNT(*)");
        query.appendJdbcSql(" FROM " + syntax.encodeTable(tabName));
        // With an empty list no WHERE is written, and the count covers the whole table.
        if (!subPkValueList.isEmpty())
        {
            query.appendJdbcSql(" WHERE ");
            for (int i = 0; i < subPkValueList.size(); i++)
            {
                MpSubPkValue subPkValue = (MpSubPkValue) subPkValueList.get(i);
                if (i > 0)
                {
                    query.appendJdbcSql(" AND ");
                }
                query.appendJdbcSql(syntax.encodeColumn(subPkValue.getColumn()));
                query.appendJdbcSql(" = ");
                syntax.appendDbExpressionToSave(query, subPkValue.getColumnType(), subPkValue.getValue());
            }
        }

        query.endOfWrite();

        return query;
    }

    public ConvertedQuery buildQueryDependentRecordSelectCount(String tabName, String[] tabFkColumn, MpPkValue depPkValue)
            throws FatalException
    {
        // Counts the rows of another table whose foreign key columns point at the given key. The
        // column names come from tabFkColumn, while the values and their types come from the key's
        // sub-values.
        ConstList subPkValueList = depPkValue.getSubPkValueList();
        if (!depPkValue.isComplete())
        {
            throw new FatalException(this, "pkValue should be defined here - " + depPkValue);
        }
        // Names and values are paired by position, so the two lengths must be equal;
        // tabFkColumn[i] is compared with sub-value i.
        if (tabFkColumn.length != subPkValueList.size())
        {
            throw new FatalException(this, "tabFkColumn.length (" + tabFkColumn.length + ") != lstSubPkValue.size() ("
                            + subPkValueList.size() + ") - " + depPkValue);
        }

        SqlConvertedQuery query = new SqlConvertedQuery();
        
        query.appendJdbcSql("SELECT COUNT(*)");
        query.appendJdbcSql(" FROM " + syntax.encodeTable(tabName));
        if (!subPkValueList.isEmpty())
        {
            query.appendJdbcSql(" WHERE ");
            for (int i = 0; i < subPkValueList.size(); i++)
            {
                MpSubPkValue subPkValue = (MpSubPkValue) subPkValueList.get(i);
                if (i > 0)
                {
                    query.appendJdbcSql(" AND ");
                }
                // The foreign key column name from the caller replaces the key's own column name,
                // but the value keeps the key column's type.
                query.appendJdbcSql(syntax.encodeColumn(tabFkColumn[i]));
                query.appendJdbcSql(" = ");
                syntax.appendDbExpressionToSave(query, subPkValue.getColumnType(), subPkValue.getValue());
            }
        }

        query.endOfWrite();

        return query;
    }

    public ConvertedQuery buildQueryDependentRecordDelete(String tabName, String[] tabFkColumn, MpPkValue depPkValue)
            throws FatalException
    {
        // Same pairing and checks as the count builder above, but it writes a DELETE of the
        // dependent rows.
        ConstList subPkValueList = depPkValue.getSubPkValueList();
        if (!depPkValue.isComplete())
        {
            throw new FatalException(this, "pkValue should be defined here - " + depPkValue);
        }
        if (tabFkColumn.length != subPkValueList.size())
        {
            throw new FatalException(this, "tabFkColumn.length (" + tabFkColumn.length + ") != lstSubPkValue.size() ("
                    + subPkValueList.size() + ") - " + depPkValue);
        }


        SqlConvertedQuery query = new SqlConvertedQuery();
        
        query.appendJdbcSql("DELETE");
        query.appendJdbcSql(" FROM " + syntax.encodeTable(tabName));
        String subSql = "";
        // Unlike the count builder, an empty sub-value list is an error here, so this method never
        // produces a DELETE without a WHERE.
        if (!subPkValueList.isEmpty())
        {
            query.appendJdbcSql(" WHERE ");
            for (int i = 0; i < subPkValueList.size(); i++)
            {
                MpSubPkValue subPkValue = (MpSubPkValue) subPkValueList.get(i);
                if (i > 0)
                {
                    query.appendJdbcSql(" AND ");
                }
                query.appendJdbcSql(syntax.encodeColumn(tabFkColumn[i]));
                query.appendJdbcSql(" = ");
                syntax.appendDbExpressionToSave(query, subPkValue.getColumnType(), subPkValue.getValue());
            }
        }
        else
        {
            throw new FatalException(this, "Sub-pkValues are missing in the pkValue " + depPkValue);
        }

        query.endOfWrite();

        return query;
    }

    //--------------------------------------------------------------------------
//  CRITERIA CONVERSION PART
    //--------------------------------------------------------------------------

    private void appendPkValueCriteria(SqlConvertedQuery query, MpPkValue mpPkValue) throws FatalException
    {
        // Writes "c1 = v1 AND c2 = v2 ..." for one full key, with no surrounding parentheses;
        // callers that combine several keys add those themselves.
        if (!mpPkValue.isComplete())
        {
            throw new FatalException(this, "PkValue should be complete: " + mpPkValue);
        }
        ConstList subPkValueList = mpPkValue.getSubPkValueList();
        // A complete key with no parts would write nothing after the WHERE a caller has already
        // appended, so it is refused.
        if (subPkValueList.isEmpty())
        {
            throw new FatalException(this, "Cannot build a Pk-Value criteria with an empty list of SubPkValues.");
        }

        for (int i = 0; i < subPkValueList.size(); i++)
        {
            MpSubPkValue subPkValue = (MpSubPkValue) subPkValueList.get(i);
            if (i > 0)
            {
                query.appendJdbcSql(" AND ");
            }
            // Each part is matched by its own column name and written using its own column type.
            query.appendJdbcSql(syntax.encodeColumn(subPkValue.getColumn()));
            query.appendJdbcSql(" = ");
            syntax.appendDbExpressionToSave(query, subPkValue.getColumnType(), subPkValue.getValue());
        }
    }

    private void appendPkValueCriteria(SqlConvertedQuery query, ConstList pkValueList) throws FatalException
    {
        // Combines several keys into one condition. One key goes straight to the single-key form,
        // a one-column key becomes an IN list, and a multi-column key becomes an OR of
        // parenthesized AND groups.
        if (pkValueList.isEmpty())
        {
            throw new FatalException(this, "Cannot build a query with an empty list of PkValues.");
        }
        if (pkValueList.size() == 1)
        {
            appendPkValueCriteria(query, (MpPkValue) pkValueList.get(0));
        }
        else
        {
            // The first key sets the number of parts; every other key must have the same number or
            // the build aborts.
            MpPkValue pkValue0 = (MpPkValue) pkValueList.get(0);
            if (!pkValue0.isComplete())
            {
                throw new FatalException(this, "Cannot build a query because the PkValue isn't complete: " + pkValue0);
            }
            int nbSubValues = pkValue0.getSubPkValueList().size();

            // Special case a query over a key which is composed by one column

            if (nbSubValues == 1)
            {
                // that's weird to do a criteria on more than one record !
                MpSubPkValue subPkValue0 = (MpSubPkValue) pkValue0.getSubPkValueList().get(0);
                // The IN list uses the first key's column and type for every value, so the other
                // keys' own column names are not read. For example, values 1, 2 and 3 give "ID IN
                // (1, 2, 3)".
                int valueType = subPkValue0.getColumnType();
                query.appendJdbcSql(syntax.encodeColumn(subPkValue0.getColumn()) + " IN (");
                for (int i = 0; i < pkValueList.size(); i++)
                {
                    MpPkValue pkValue = (MpPkValue) pkValueList.get(i);
                    if (!pkValue.isComplete())
                    {
                        throw new FatalException(this, "Cannot build a query because the PkValue isn't complete: "
                                        + pkValue);
                    }
                    ConstList subPkValueList = pkValue.getSubPkValueList();
                    // A later key with more or fewer parts than the first cannot go into the IN
                    // list, so it is refused.
                    if (subPkValueList.size() != 1)
                    {
                        throw new FatalException(this,
                                        "Cannot build a query because the list of PkValues haven't the same number of sub-values: "
                                                        + pkValueList);
                    }
                    MpSubPkValue spv = (MpSubPkValue) subPkValueList.get(0);
                    if (i > 0)
                    {
                        query.appendJdbcSql(", ");
                    }
                    syntax.appendDbExpressionToSave(query, valueType, spv.getValue());
                }
                query.appendJdbcSql(")");
            }
            else
            // Normal case OR( AND(a,b,c) , AND(a, b, c) , ... )
            {
                // For example, two keys (A=1, B=2) and (A=3, B=4) give "(A = 1 AND B = 2) OR (A =
                // 3 AND B = 4)".
                for (int i = 0; i < pkValueList.size(); i++)
                {
                    MpPkValue pkValue = (MpPkValue) pkValueList.get(i);
                    if (!pkValue.isComplete())
                    {
                        throw new FatalException(this,
                                        "Cannot build a query because a PkValue isn't complete: " + pkValue);
                    }
                    if (pkValue.getSubPkValueList().size() != nbSubValues)
                    {
                        throw new FatalException(
                                        this,
                                        "Cannot build a query because the list of PkValues haven't the same number of sub-values: "
                                                        + pkValueList);
                    }
                    if (i > 0)
                    {
                        query.appendJdbcSql(" OR (");
                    }
                    else
                    {
                        query.appendJdbcSql("(");
                    }
                    // Each key is re-checked inside this call, so a key that fails there throws
                    // after part of the condition is already written; the query is then not
                    // returned.
                    appendPkValueCriteria(query, pkValue);
                    query.appendJdbcSql(")");
                }
            }
        }
    }
    
    //--------------------------------------------------------------------------
//  SQL SELECT PART
    //--------------------------------------------------------------------------

    private void appendSelectStatement(SqlConvertedQuery query, MpSelectQuery mpSelectQuery) throws FatalException
    {
        // With no columns to extract nothing is appended, not even SELECT.
        ConstList mpColumnList = mpSelectQuery.getColumnToExtractList();
        if (mpColumnList.isEmpty())
        {
            return;
        }

        StringBuffer select = new StringBuffer();
        for (int i = 0; i < mpColumnList.size(); i++)
        {
            // Each column is prefixed with ", " and the first two characters are cut off below,
            // which avoids a first-item test.
            select.append(", ");
            MpSelectColumn column = (MpSelectColumn) mpColumnList.get(i);
            // The column's SQL text is built by getColumnCompleteDbName and then passed to the
            // syntax, with its type, to be written as a value to extract.
            select.append(syntax.encodeDbExpressionToExtract(column.getColumnType(), getColumnCompleteDbName(column)));
            
            // The alias is appended as given, without going through the syntax's encoding.
            if (column.isNicknameExisting())
            {
                select.append(" AS ");
                select.append(column.getNickname());
            }
        }
        // TODO manage DISTINCT for agreagted columns and for other AGREG function
        //      like AVEARAGE, STD_DEV
        String columns = select.substring(2);
        // An aggregate query that needs no GROUP BY (no aggregate column and no aggregate
        // criteria) is turned into SELECT DISTINCT. For example, columns A and B become "SELECT
        // DISTINCT A, B".
        if (mpSelectQuery.isAgregate() && !isGroupByStatementRequired(mpSelectQuery))
            columns = "DISTINCT " + columns; // true DISTINCT for agregated query

        String selectStatement;

        // Without a FROM the syntax picks the form for selecting constant or system values, since
        // some DBMSs need a special form for that.
        if (!containsFromStatement(mpSelectQuery))
        {
            selectStatement = syntax.selectSystemValues(columns);
        }
        else
        {
            selectStatement = "SELECT " + columns;
        }
        query.appendJdbcSql(selectStatement);
    }

    private boolean containsFromStatement(MpSelectQuery mpSelectQuery) throws FatalException
    {
        // A FROM is written only when a dataset exists and is not empty. appendSelectStatement
        // uses this same test to choose between a plain SELECT and selectSystemValues.
        return mpSelectQuery.isDatasetExisting() && !mpSelectQuery.getDataset().isEmpty();
    }
    
    private void appendFromStatement(SqlConvertedQuery query, MpSelectQuery mpSelectQuery) throws FatalException
    {
        if (!containsFromStatement(mpSelectQuery))
            return;

        query.appendJdbcSql(" FROM ");
        // The top-level dataset is not wrapped in parentheses.
        appendFromStatementContent(query, mpSelectQuery.getDataset(), false);
    }

    // Should be always 0 before and after the method execution
    private int r_appendFromStatementContent = 0;
    
    /**
     * Writes one dataset of the FROM clause: a single table, optionally followed by its encoded
     * alias, or a join that recurses back here for each side.
     */
    private void appendFromStatementContent(SqlConvertedQuery query, MpSelectDataset dataset, boolean bAddParenthesis) throws FatalException
    {
        try
        {
            // The counter is incremented before the check, so the 101st nested level throws. It is
            // decremented only on normal exit.
            checkRecursiveCounter(++r_appendFromStatementContent, "building From Statement");

            // A join whose side is empty could not be written, so empty datasets are refused at
            // every level, not only at the top.
            if (dataset.isEmpty())
                throw FatalException.createFromAnonymous("Dataset cannot be empty here");

            if (dataset.isSingleTableExisting())
            {
                String tableName = syntax.encodeTable(dataset.getSingleTableName());
                if (dataset.isSingleTableNicknameExisting())
                {
                    tableName += " " + syntax.encodeTable(dataset.getSingleTableNickname());                    
                }
                query.appendJdbcSql(tableName);
            }
            else
            {
                appendFromStatementJoin(query, dataset, bAddParenthesis);
            }
            
            r_appendFromStatementContent--;
        }
        catch(Exception e)
        {
            // Any failure resets the counter to zero, so a half-finished build does not leave it
            // raised for the next query built by this instance.
            r_appendFromStatementContent = 0;
            if (e instanceof FatalException)
                throw (FatalException) e;
            else
                throw new FatalException(this, e);
        }
    }
    
    /**
     * Depth counter for appendFromStatementJoin, handled like r_appendFromStatementContent: raised
     * on entry, lowered on normal exit, zeroed on failure.
     */
    private int r_appendFromStatementJoin = 0;

    /**
     * Writes "left JOIN right ON criteria", turning an unsupported outer join into the supported
     * one by swapping sides when it can.
     */
    private void appendFromStatementJoin(SqlConvertedQuery query, MpSelectDataset dataset,  boolean bAddParenthesis) throws FatalException
    {
        try
        {
            checkRecursiveCounter(++r_appendFromStatementJoin, "building From Statement");

            if (bAddParenthesis)
            {
                query.appendJdbcSql("(");
            }
            MpSelectDataset leftDataset = dataset.getLeftDataset();
            MpSelectDataset rightDataset = dataset.getRightDataset();
            
            // A local copy of the mode, so the swap below does not change the dataset itself.
            int joinMode = dataset.getJoinMode();
            
            // see if it's necessary to swap datasets to use a valid join mode
            // (2 = left join, 3 = right join)
            if (joinMode == MpSelectDataset.RIGHTJOIN && !syntax.isRightJoinAvailable())
            {
                // A RIGHT JOIN with no RIGHT JOIN support becomes a LEFT JOIN with the sides
                // swapped: "A RIGHT JOIN B" is written as "B LEFT JOIN A", which keeps the same
                // rows. With neither join available, the build fails.
                if (!syntax.isLeftJoinAvailable())
                {
                    throw new FatalException(this, "The Dbms doesn't support RIGHT JOIN...");
                }
                joinMode = MpSelectDataset.LEFTJOIN;
                // swap
                MpSelectDataset temp = leftDataset;
                leftDataset = rightDataset;
                rightDataset = temp;
            }
            else if (joinMode == MpSelectDataset.LEFTJOIN && !syntax.isLeftJoinAvailable())
            {
                // The mirror case: a LEFT JOIN on a DBMS without it becomes a RIGHT JOIN with the
                // sides swapped.
                if (!syntax.isRightJoinAvailable())
                {
                    throw new FatalException(this, "The Dbms doesn't support LEFT JOIN...");
                }
                joinMode = MpSelectDataset.RIGHTJOIN;
                // swap
                MpSelectDataset temp = leftDataset;
                leftDataset = rightDataset;
                rightDataset = temp;
            }

            // The left side is parenthesized only when the syntax asks for the order of joins to
            // be made explicit, while the right side is always wrapped. A nested join on the right
            // therefore stays grouped on every DBMS.
            appendFromStatementContent(query, leftDataset, syntax.needToClarifyOrderOfJoin());

            switch(joinMode)
            {
            case MpSelectDataset.NOJOIN:
                query.appendJdbcSql(", ");
                break;
            case MpSelectDataset.INNERJOIN:
                query.appendJdbcSql(" INNER JOIN ");
                break;
            case MpSelectDataset.LEFTJOIN:
                query.appendJdbcSql(" LEFT JOIN ");
                break;
            case MpSelectDataset.RIGHTJOIN:
                query.appendJdbcSql(" RIGHT JOIN ");
                break;
            case MpSelectDataset.FULLJOIN:
                query.appendJdbcSql(" FULL JOIN ");
                break;
            default:
                throw FatalException.createFromAnonymous("joinMode (" + joinMode + ") is unknown");
            }

            // For a single table the true flag has no effect, because only the join branch uses
            // it.
            appendFromStatementContent(query, rightDataset, true);
            
            // A cross product (NOJOIN, written as a comma) has no join criteria.
            if (joinMode != MpSelectDataset.NOJOIN)
            {
                // The ON criteria come from the dataset itself, not from the swapped locals.
                // Equality conditions read the same either way round, so a swap does not affect
                // them.
                query.appendJdbcSql(" ON ");
                appendJoinCriteria(query, dataset);
            }
            if (bAddParenthesis)
            {
                query.appendJdbcSql(")");
            }

            r_appendFromStatementJoin--;
        }
        catch(Exception e)
        {
            r_appendFromStatementJoin = 0;
            if (e instanceof FatalException)
                throw (FatalException) e;
            else
                throw new FatalException(this, e);
        }
    }
    
    /**
     * Builds the ON condition by pairing foreign key column i with referenced column i, adding the
     * dataset's own extra criteria if it has any.
     */
    private void appendJoinCriteria(SqlConvertedQuery query, MpSelectDataset dataset) throws FatalException
    {
        ConstList tabFkColumn = dataset.getFkSimpleColumnList();
        ConstList tabReferencedColumn = dataset.getReferencedSimpleColumnList();
        // An ON with no condition is invalid, and the two lists must line up one to one.
        if (tabFkColumn.isEmpty())
        {
            throw FatalException.createFromAnonymous("lstFkColumn shouldn't be empty for building join criteria");
        }
        else if (tabFkColumn.size() != tabReferencedColumn.size())
        {
            throw FatalException.createFromAnonymous("lstFkColumn.size(" + tabFkColumn.size()
                            + ") != lstReferencedColumn.size(" + tabReferencedColumn.size()
                            + ") when building join criteria");
        }
        
        StringBuffer dbJoinCriteria = new StringBuffer();
        // Every element of both lists is cast to MpSimpleSelectColumn, so any other column kind
        // fails with a ClassCastException, which the calling join method wraps in a
        // FatalException.
        for (int i = 0; i < tabFkColumn.size(); i++)
        {
            // TODO implement criteria for SimpleMpSelectColumn !
            MpSimpleSelectColumn mpFkColumn = (MpSimpleSelectColumn) tabFkColumn.get(i);
            MpSimpleSelectColumn mpReferencedColumn = (MpSimpleSelectColumn) tabReferencedColumn.get(i);
            // Each pair is prefixed with " AND " and the first five characters are cut off below.
            // For example, two pairs give "T1.A = T2.A AND T1.B = T2.B".
            dbJoinCriteria.append(" AND ");
            dbJoinCriteria.append(getColumnCompleteDbName(mpFkColumn));
            dbJoinCriteria.append(" = ");
            dbJoinCriteria.append(getColumnCompleteDbName(mpReferencedColumn));
        }

        query.appendJdbcSql(dbJoinCriteria.substring(5));


        if (dataset.isCriteriaExisting())
        {
            query.appendJdbcSql(" AND ");
            // Extra criteria are passed with the parenthesis flag set, so an OR group inside them
            // cannot bind across the AND before it.
            appendCriteriaStatementContent(query, dataset.getCriteria(), true);
        }
    }

    private boolean containsWhereStatement(MpSelectQuery mpSelectQuery) throws FatalException
    {
        return mpSelectQuery.isCriteriaExisting() && !mpSelectQuery.getCriteria().isEmpty();
    }
    
    /**
     * Writes " WHERE" and the query's criteria when present. Any failure is wrapped with the
     * criteria's text to help trace the bad input.
     */
    private void appendWhereStatement(SqlConvertedQuery query, MpSelectQuery mpSelectQuery)
                    throws FatalException
    {
        if (!containsWhereStatement(mpSelectQuery))
            return;

        try
        {
            query.appendJdbcSql(" WHERE ");
            // The top level gets no outer parentheses; nested groups add their own.
            appendCriteriaStatementContent(query, mpSelectQuery.getCriteria(), false);
        }
        catch(Exception e)
        {
            throw new FatalException(this, 
                            "Error when building criteria: " + mpSelectQuery.getCriteria(),
                            e);
        }
    }

    private boolean containsHavingStatement(MpSelectQuery mpSelectQuery) throws FatalException
    {
        return (mpSelectQuery.isAgregateCriteriaExisting()) && !mpSelectQuery.getAgregateCriteria().isEmpty();
    }

    /**
     * Writes the HAVING clause from the aggregate criteria, the same way as WHERE; its position
     * after GROUP BY is fixed by the order of calls in buildDbSelectQuery.
     */
    private void appendHavingStatement(SqlConvertedQuery query, MpSelectQuery mpSelectQuery)
                    throws FatalException
    {
        if (!containsHavingStatement(mpSelectQuery))
            return;

        try
        {
            query.appendJdbcSql(" HAVING ");
            appendCriteriaStatementContent(query, mpSelectQuery.getAgregateCriteria(), false);
        }
        catch(Exception e)
        {
            throw new FatalException(this, 
                            "Error when building criteria: " + mpSelectQuery.getAgregateCriteria(),
                            e);
        }
    }

    // Should be always 0 before and after the method execution
    private int r_appendCriteriaStatementContent = 0;
    
    /**
     * Writes a criteria tree recursively. A leaf is a single comparison, a node is an AND or OR
     * list of sub-criteria, and a third form is raw SQL text. Exactly one form is expected, tested
     * in that order.
     */
    private void appendCriteriaStatementContent(SqlConvertedQuery query, MpCriteria criteria, boolean bAddParenthesis)
                    throws FatalException
    {
        try
        {
            checkRecursiveCounter(++r_appendCriteriaStatementContent, "building Criteria Statement");
            
            if (criteria.isEmpty())
                throw FatalException.createFromAnonymous("Criteria cannot be empty here");
            

            if (criteria.isSingleColumnExisting())
            {
                // A single comparison is never wrapped, even when parentheses are asked for.
                appendSingleCriteria(query, criteria);
            }
            else if (criteria.isSubCriteriaListExisting())
            {
                String joinTxt;
                // Any mode other than OR is treated as AND.
                if (criteria.isSubCriteriaModeOr()) 
                    joinTxt = " OR ";
                else
                    joinTxt = " AND ";
                
                ConstList subCriteriaList =  criteria.getSubCriteriaList();

                int count = subCriteriaList.size();

                // Only a group of two or more is wrapped; a one-item group writes its child
                // directly. For example, OR(a, AND(b, c)) at top level gives "a OR (b AND c)".
                if (bAddParenthesis && count > 1)
                {
                    query.appendJdbcSql("(");
                }
                for (int i = 0; i < count; i++)
                {
                    MpCriteria subCriteria = (MpCriteria) subCriteriaList.get(i);
                    if (i > 0)
                    {
                        query.appendJdbcSql(joinTxt);
                    }

                    // Children are always written with parentheses asked for, so a nested group
                    // keeps its meaning inside the outer AND or OR.
                    appendCriteriaStatementContent(query, subCriteria, true);
                }
                if (bAddParenthesis && count > 1)
                {
                    query.appendJdbcSql(")");
                }
            }
            else if (criteria.isManualDbCriteriaExisting())
            {
                // Raw SQL text is wrapped whenever parentheses are asked for, whatever its
                // content, because its inner operators are not known here.
                if (bAddParenthesis)
                {
                    query.appendJdbcSql("(");
                }
                // The manual criteria text is appended as is, without encoding.
                query.appendJdbcSql(criteria.getManualDbCriteria());
                
                if (bAddParenthesis)
                {
                    query.appendJdbcSql(")");
                }
            }
            else
            {
                throw FatalException.createFromAnonymous("Unknown criteria: " + criteria);
            }
            
            r_appendCriteriaStatementContent--;
        }
        catch(Exception e)
        {
            // Same reset-on-failure rule as the FROM counters, so one bad criteria tree does not
            // affect later builds.
            r_appendCriteriaStatementContent = 0;
            if (e instanceof FatalException)
                throw (FatalException) e;
            else
                throw new FatalException(this, e);
        }
    } 

    private void appendSingleCriteria(SqlConvertedQuery query, MpCriteria criteria) throws FatalException
    {
        // Writes "column operator value". An undefined value becomes an IS NULL or IS NOT NULL
        // test instead.
        MpSelectColumn mpSelectColumn = criteria.getSingleColumn();
        int sqlCompare = criteria.getSingleCompare();
        
        // No value means a null test. Equals and the LIKE kinds give "is null", and not-equals and
        // the NOT LIKE kinds give "is not null"; other operators throw in getDbNullValue.
        if (criteria.isSingleValueUndefined())
        {
            query.appendJdbcSql(   getColumnCompleteDbName(mpSelectColumn)
                            + " " + getDbNullValue(sqlCompare));
        }
        else
        {
            // The value is typed by the column it is compared with, not by the criteria.
            int valueType = mpSelectColumn.getColumnType();
            String value = criteria.getSingleValue();
            String column = getColumnCompleteDbName(mpSelectColumn);
            
            // Case-insensitive matching lower-cases both sides: the value in Java and the column
            // through the syntax's LOWER wrapper. For example, "Ab" against NAME becomes the
            // LOWER-wrapped NAME compared with "ab".
            if (!criteria.isSingleCaseSensitive())
            {
                value = value.toLowerCase();
                // compare the lower-cased column with the lower-cased value
                column = syntax.putInUnaryFunction(column, MpSelectColumn.FUNCTION_LOWER);
            }
            // Text-only comparisons have their value turned into a LIKE pattern by
            // appendValueLike. Other comparisons write the value directly from the column type.
            if (criteria.isSingleCompareOnlyText())
            {
                
                query.appendJdbcSql(   column
                                + " " + getDbCompare(sqlCompare)
                                + " " );
                appendValueLike(query, value, sqlCompare);
            }
            else
            {
                query.appendJdbcSql(   column
                                + " " + getDbCompare(sqlCompare)
                                + " ");
                syntax.appendDbExpressionToSave(query, valueType, value);
            }
        }
    }

    private String getDbCompare(int criteriaCompare) throws FatalException
    {
        // Maps each comparison code to its SQL operator. The three LIKE kinds all map to LIKE and
        // the three NOT LIKE kinds to NOT LIKE; left, right or both-sided matching is set only by
        // where appendValueLike puts the % sign.
        switch(criteriaCompare)
        {
            case MpCriteria.COMPARE_EQUALS:
                return "=";
            case MpCriteria.COMPARE_UPPERTHAN:
                return ">";
            case MpCriteria.COMPARE_UPPERTHAN_OR_EQUALS:
                return ">=";
            case MpCriteria.COMPARE_LOWERTHAN:
                return "<";
            case MpCriteria.COMPARE_LOWERTHAN_OR_EQUALS:
                return "<=";
            case MpCriteria.COMPARE_LIKE_RIGHT:
                return "LIKE";
            case MpCriteria.COMPARE_LIKE_LEFT:
                return "LIKE";
            case MpCriteria.COMPARE_LIKE:
                return "LIKE";
            case MpCriteria.COMPARE_NOT_EQUALS:
                return "<>";
            case MpCriteria.COMPARE_NOT_LIKE_RIGHT:
                return "NOT LIKE";
            case MpCriteria.COMPARE_NOT_LIKE_LEFT:
                return "NOT LIKE";
            case MpCriteria.COMPARE_NOT_LIKE:
                return "NOT LIKE";
            default:
                throw FatalException.createFromAnonymous("criteriaCompare is unknown: " + criteriaCompare);
        }
    }

    //--------------------------------------------------------------------------
    //  SQL GROUP BY PART
    //--------------------------------------------------------------------------

    private boolean isGroupByStatementRequired(MpSelectQuery mpSelectQuery) 
        throws FatalException
    {
        // A GROUP BY is needed whenever there is aggregate criteria or at least one aggregate
        // column. appendSelectStatement uses the negation of this test to decide on DISTINCT.
        return mpSelectQuery.isAgregateCriteriaExisting() || mpSelectQuery.containsAgregateColumn();
    }

    private void appendGroupbyStatement(SqlConvertedQuery query, MpSelectQuery mpSelectQuery)
                    throws FatalException
    {
        // Groups by every non-aggregate column of the select list, then by any non-aggregate sort
        // column not already listed.
        if (!isGroupByStatementRequired(mpSelectQuery))
            return;

        StringBuffer select = new StringBuffer();
        // Duplicates are skipped through the HashSet, which relies on the column class's equals
        // and hashCode.
        HashSet processedColumns = new HashSet();

        ConstList mpColumnList = mpSelectQuery.getColumnToExtractList();
        for (int i = 0; i < mpColumnList.size(); i++)
        {
            MpSelectColumn mpColumn = (MpSelectColumn) mpColumnList.get(i);
            if (!mpColumn.containsAgregate() && !processedColumns.contains(mpColumn))
            {
                processedColumns.add(mpColumn);
                select.append(", ");
                select.append(getColumnCompleteDbName(mpColumn));
            }
        }

        // Sort columns are added because the database may reject ORDER BY on a column that is
        // neither grouped nor aggregated.
        if (mpSelectQuery.isColumnToSortByListExisting())
        {
            mpColumnList = mpSelectQuery.getColumnToSortByList();
            for (int i = 0; i < mpColumnList.size(); i++)
            {
                MpSelectColumn mpColumn = (MpSelectColumn) mpColumnList.get(i);
                if (!mpColumn.containsAgregate() && !processedColumns.contains(mpColumn))
                {
                    processedColumns.add(mpColumn);
                    select.append(", ");
                    select.append(getColumnCompleteDbName(mpColumn));
                }
            }
        }

        // If every column is aggregate, nothing was collected and no GROUP BY is written. The
        // length test is 2 because each entry starts with ", ".
        if (select.length() > 2)
        {
            query.appendJdbcSql(" GROUP BY " + select.substring(2));
        }
    }

    //--------------------------------------------------------------------------
    //  SQL ORDER BY PART
    //--------------------------------------------------------------------------

    private void appendOrderbyStatement(SqlConvertedQuery query, MpSelectQuery mpSelectQuery)
                    throws FatalException
    {
        // No sort list, or an empty one, means no ORDER BY.
        if (!mpSelectQuery.isColumnToSortByListExisting()) return;
        ConstList mpColumnList = mpSelectQuery.getColumnToSortByList();
        if (mpColumnList.isEmpty())
        {
            return;
        }
        ConstList mpColumnToExtractList = mpSelectQuery.getColumnToExtractList();

        StringBuffer select = new StringBuffer();
        for (int i = 0; i < mpColumnList.size(); i++)
        {
            select.append(", ");
            MpSelectColumn column = (MpSelectColumn) mpColumnList.get(i);
            
            // A sort column that is also in the select list is written as its 1-based position,
            // found through equals; others are written by full name. For example, sorting by the
            // third selected column writes "3".
            int indexInSelect = mpColumnToExtractList.indexOf(column);
            if (indexInSelect != -1)
                select.append(indexInSelect + 1);
            else
                select.append(getColumnCompleteDbName(column));
            
            // Direction is asked of the query for each column; DESC is written only when set,
            // because ascending is the SQL default.
            if (mpSelectQuery.isToSortDesc(column))
                select.append(" DESC");
        }
        query.appendJdbcSql(" ORDER BY " + select.substring(2));
    }

    //--------------------------------------------------------------------------
    //  SQL VALUE PART
    //--------------------------------------------------------------------------

    private String getDbNullValue(int criteriaCompare) throws FatalException
    {
        // Only equals, not-equals and the LIKE and NOT LIKE kinds have a null form; ordering
        // comparisons against null are refused.
        switch(criteriaCompare)
        {
            case MpCriteria.COMPARE_EQUALS:
                return "is null";
            case MpCriteria.COMPARE_LIKE_RIGHT:
                return "is null";
            case MpCriteria.COMPARE_LIKE_LEFT:
                return "is null";
            case MpCriteria.COMPARE_LIKE:
                return "is null";
            case MpCriteria.COMPARE_NOT_EQUALS:
                return "is not null";
            case MpCriteria.COMPARE_NOT_LIKE_RIGHT:
                return "is not null";
            case MpCriteria.COMPARE_NOT_LIKE_LEFT:
                return "is not null";
            case MpCriteria.COMPARE_NOT_LIKE:
                return "is not null";
            default:
                // The error message calls getDbCompare to name the operator; for a code it does
                // not know, that call throws first with its own message.
                throw FatalException.createFromAnonymous("criteriaCompare '" + getDbCompare(criteriaCompare)
                                + "' is invalid for a null value"
                );
        }
    }

    private void appendValueLike(SqlConvertedQuery query, String value, int likeCompare) throws FatalException
    {
        // An empty value would give a pattern of only % signs that matches every non-null row, so
        // it is refused.
        if (value.length() == 0)
        {
            throw FatalException.createFromAnonymous("Cannot encode a LIKE value with an empty String");
        }

        // NOT variants share the LIKE patterns because the NOT comes from getDbCompare. For
        // example, "ab" gives "ab%" for the right kind, "%ab" for the left kind and "%ab%" for
        // plain LIKE.
        switch(likeCompare)
        {
            case MpCriteria.COMPARE_NOT_LIKE_RIGHT:
            case MpCriteria.COMPARE_LIKE_RIGHT:   
                // The pattern is always written as text, whatever the column type, and % or _
                // already in the value are not escaped.
                syntax.appendDbExpressionToSave(query, MpSelectColumn.TYPE_TEXT, value + "%");
                break;
            case MpCriteria.COMPARE_NOT_LIKE_LEFT:
            case MpCriteria.COMPARE_LIKE_LEFT:     
                syntax.appendDbExpressionToSave(query, MpSelectColumn.TYPE_TEXT, "%" + value);
                break;
            case MpCriteria.COMPARE_NOT_LIKE:
            case MpCriteria.COMPARE_LIKE:      
                syntax.appendDbExpressionToSave(query, MpSelectColumn.TYPE_TEXT, "%" + value + "%");
                break;
            default:
                throw FatalException.createFromAnonymous("likeCompare is unknown: " + likeCompare);
        }
    }

    //--------------------------------------------------------------------------
    //  SQL COLUMNS PART
    //--------------------------------------------------------------------------

    private String getColumnCompleteDbName(MpSelectColumn column) throws FatalException
    {
        // Dispatches on the column's runtime class. Only the simple and transformer kinds are
        // handled, and any other kind throws.
        if (column instanceof MpSimpleSelectColumn)
            return getColumnCompleteDbName((MpSimpleSelectColumn) column);
        if (column instanceof MpTransformerSelectColumn)
            return getColumnCompleteDbName((MpTransformerSelectColumn) column);
        else
            throw new FatalException(this, "MpSelectColumn class is unknown: " + column.getClass()
                            + " for column=" + column);
    }
    
    private String getColumnCompleteDbName(MpSimpleSelectColumn mpColumn) throws FatalException
    {
        String dbColumn;

        // Determine the SQL column name
        if (mpColumn.isSchemaColumnExisting())
        {
            // A schema column is qualified by its dataset's alias when it has one, or else by its
            // table name, both encoded. For example, table ORDERS with alias O gives O.ID.
            dbColumn = getTableDbName(mpColumn.getDataset()) + "."
                            + syntax.encodeColumn(mpColumn.getSchemaColumn());
        }
        else if (mpColumn.isPredefinedColumnExisting())
        {
            // A predefined column is turned into the DBMS's own expression by the syntax.
            dbColumn = syntax.getDbPredefinedValue(
                            mpColumn.getPredefinedColumn());
        }
        else
        {
            // A manual expression is used as given, without encoding.
            dbColumn = mpColumn.getManualExpression();
        }
        
        // Surround with unary function
        if (mpColumn.isUnaryFunctionExisting())
        {
            // The unary function wraps whichever of the three forms was chosen above.
            dbColumn = syntax.putInUnaryFunction(dbColumn, mpColumn.getUnaryFunction());
        }
        
        return dbColumn;
    }

    private String getColumnCompleteDbName(MpTransformerSelectColumn mpColumn) throws FatalException
    {
        String result;

        // Unary function mode is the only transformer mode handled; it recurses on the inner
        // column, so transformers can be nested.
        if (mpColumn.isModeUnaryFunction())
        {
            result = syntax.putInUnaryFunction(
                            getColumnCompleteDbName(mpColumn.getUnaryColumn()),
                            mpColumn.getUnaryFunction());
        }
        else
        {
            throw new FatalException(this, "MpTransformerColumn mode is unknown, transformer = " + mpColumn);
        }

        return result;
    }

    private String getTableDbName(MpSelectDataset mpDataset) throws FatalException
    {
        String result;
        
        // The alias wins over the table name, which matches the alias written after the table in
        // the FROM clause.
        if (mpDataset.isSingleTableNicknameExisting())
        {
            result = syntax.encodeTable(mpDataset.getSingleTableNickname());
        }
        else
        {
            result = syntax.encodeTable(mpDataset.getSingleTableName());
        }
        return result;
    }

    //--------------------------------------------------------------------------
    //  PRIVATE DATA
    //--------------------------------------------------------------------------

    private static void checkRecursiveCounter(int recursiveCounter,
                    String message) throws FatalException
    {
        // The value is already incremented by the caller, so levels up to RECURSIVE_COUNTER_MAX
        // pass and the next one throws.
        if (recursiveCounter > RECURSIVE_COUNTER_MAX)
        {
            throw FatalException.createFromAnonymous("INFINITE RECURSIVE PROBLEM ! RecursiveCounter is too big: "
                            + recursiveCounter
                            + " when " + message);
        }
    }
    
    /**
     * Highest nesting depth allowed for each recursive FROM and criteria method before the build
     * is aborted.
     */
    private static final int RECURSIVE_COUNTER_MAX = 100;

    /**
     * Declared as DbmsSyntax although the constructor takes a SqlSyntax; every table and column
     * name and every value written by this class passes through it.
     */
    private DbmsSyntax syntax; 
}
