/*
 * Contract that turns Melba packet queries (select, insert, update, delete) into ConvertedQuery
 * objects for one DBMS. It also builds helper queries from a schema table name: an auto-increment
 * id lookup and a count of rows under a list of conditions. The getDbmsSyntax method gives callers
 * the dialect used for the conversion.
 */
package lannovo.server.dbquery;

import lannovo.melbapacket.MpDeleteQuery;
import lannovo.melbapacket.MpInsertQuery;
import lannovo.melbapacket.MpPkValue;
import lannovo.melbapacket.MpSelectQuery;
import lannovo.melbapacket.MpSubPkValue;
import lannovo.melbapacket.MpUpdateQuery;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public interface DbmsQueryConverter {
	public abstract DbmsSyntax getDbmsSyntax() throws FatalException;
	public abstract ConvertedQuery buildDbSelectQuery(MpSelectQuery mpSelectQuery) throws FatalException;
	public abstract ConvertedQuery buildDbInsertQuery(MpInsertQuery mpInsertQuery) throws FatalException;
	public abstract ConvertedQuery buildDbUpdateQuery(MpUpdateQuery mpUpdateQuery) throws FatalException;
	public abstract ConvertedQuery buildDbDeleteQuery(MpDeleteQuery mpDeleteQuery) throws FatalException;
	public abstract ConvertedQuery buildQueryAutoIncrementId(String sSchemaTable, MpSubPkValue mpSubPkValue,
		ConstList lstMpCondition) throws FatalException;
	public abstract ConvertedQuery buildQueryCountStar(String sSchemaTable, ConstList lstMpCondition) throws FatalException;
	/**
	 * Both dependent-record builders take the main table, an array of other table names and the
	 * main row's key value.
	 */
	public abstract ConvertedQuery buildQueryDependentRecordSelectCount(String sSchemaTable, String[] lstDependentSchemaTable, MpPkValue mpPkValue) throws FatalException;
	public abstract ConvertedQuery buildQueryDependentRecordDelete(String sSchemaTable, String[] lstDependentSchemaTable, MpPkValue mpPkValue) throws FatalException;
}
