/*
 * Carries one update request. It holds the primary-key values and criteria that pick the rows, the
 * list of values to write, the target given as dbms, database and schema table, and an optional
 * row limit. The constructor stores everything as given, with no checks, and no method changes the
 * fields afterwards. A limit of -1 means none, and isMaxRecordsToUpdateExisting() must be checked
 * before reading the limit. equals and hashCode cover all seven fields, so two requests match only
 * when target, selection, values and limit all agree.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpUpdateQuery implements Serializable{


    /**
     * Every reference may be null, since nothing is checked. The two ConstList arguments are kept
     * by reference, not copied, and dbtable is stored as schemaTable.
     */
    public MpUpdateQuery(ConstList lstPkValue, MpCriteria criteria, ConstList lstValueToUpdate,
                         String dbms, String database, String dbtable,
                         int maxRecordsToUpdate) throws FatalException{
        
        this.lstPkValue = lstPkValue;
        this.criteria = criteria;
        this.lstValueToUpdate = lstValueToUpdate;
        this.dbms = dbms;
        this.database = database;
        this.schemaTable = dbtable;
        this.maxRecordsToUpdate = maxRecordsToUpdate;
    } //------------------------------------------------------------------------




    public ConstList getPkValueList() throws FatalException{
        return lstPkValue;
    } //------------------------------------------------------------------------
    public MpCriteria getCriteria() throws FatalException{
        return criteria;
    } //------------------------------------------------------------------------
    public ConstList getValueToUpdateList() throws FatalException{
        return lstValueToUpdate;
    } //------------------------------------------------------------------------
    public String getDbms() throws FatalException{
        return dbms;
    } //------------------------------------------------------------------------
    public String getDatabase() throws FatalException{
        return database;
    } //------------------------------------------------------------------------
    public String getSchemaTable() throws FatalException{
        return schemaTable;
    } //------------------------------------------------------------------------
    /**
     * -1 is the only value meaning "no limit". Any other value, including 0 or a negative number,
     * counts as a limit.
     */
    public boolean isMaxRecordsToUpdateExisting() throws FatalException{
        return (maxRecordsToUpdate != -1);
    } //------------------------------------------------------------------------
    /**
     * Guards on the -1 sentinel and then returns the update limit.
     */
    public int getMaxRecordsToExtract() throws FatalException{
        if (!isMaxRecordsToUpdateExisting())
            throw new FatalException(this, "Method disabled, please check isMaxRecordsToUpdateExisting() before");
        return maxRecordsToUpdate;
    } //------------------------------------------------------------------------

    /**
     * Shows only the table and the non-null parts among pk, criteria and values. Dbms, database
     * and the limit are left out, so two requests with different limits can print the same text.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();

        sb.append("UpdateQuery: " + "on " + schemaTable);
        if (lstPkValue != null)
            sb.append(" pk = " + lstPkValue);
        if (criteria != null)
            sb.append(" criteria = " + criteria);
        if (lstValueToUpdate != null)
            sb.append(" values = " + lstValueToUpdate);

        return sb.toString();
    } //------------------------------------------------------------------------
    /**
     * Each field gets its own multiplier (3 to 19) on top of the negated class-name hash. Null
     * fields and a -1 limit add nothing. For example, a request with only schemaTable set hashes
     * to the negated class hash plus 17 times the table name's hash.
     */
    public int hashCode(){
        int hc = getClass().toString().hashCode() * -1;
        if (lstPkValue != null)
            hc += lstPkValue.hashCode() * 3;
        if (criteria != null)
            hc += criteria.hashCode() * 5;
        if (lstValueToUpdate != null)
            hc += lstValueToUpdate.hashCode() * 7;
        if (dbms != null)
            hc += dbms.hashCode() * 11;
        if (database != null)
            hc += database.hashCode() * 13;
        if (schemaTable != null)
            hc += schemaTable.hashCode() * 17;
        if (maxRecordsToUpdate != -1)
            hc += maxRecordsToUpdate * 19;

        return hc;
    } //------------------------------------------------------------------------
    /**
     * Checks the same seven fields that hashCode uses, so equal requests always hash alike.
     */
    public boolean equals(Object o){
        if (o==this)
            return true;
        if (o instanceof MpUpdateQuery == false)
            return false;

        MpUpdateQuery muq = (MpUpdateQuery)o;
        if (MelbaToolkit.notEquals(lstPkValue, muq.lstPkValue))
            return false;
        if (MelbaToolkit.notEquals(criteria, muq.criteria))
            return false;
        if (MelbaToolkit.notEquals(lstValueToUpdate, muq.lstValueToUpdate))
            return false;
        if (MelbaToolkit.notEquals(dbms, muq.dbms))
            return false;
        if (MelbaToolkit.notEquals(database, muq.database))
            return false;
        if (MelbaToolkit.notEquals(schemaTable, muq.schemaTable))
            return false;
        if (maxRecordsToUpdate != muq.maxRecordsToUpdate)
            return false;

        return true;
    } //.........................................................................


    private ConstList lstPkValue;
    private MpCriteria criteria;
    private ConstList lstValueToUpdate;
    private String dbms;
    private String database;
    private String schemaTable;
    private int maxRecordsToUpdate;


} // MpUpdateQuery
