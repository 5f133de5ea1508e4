/*
 * Builds a select query for one record of its main table, as used by card forms, and manages the
 * database lock on that record. Setting the main table switches the where statement to
 * obligatory-filter mode and takes the card form title when none is set. Only the main table's
 * primary key cast filter is registered. The lock methods all work on the primary key value of the
 * current filter.
 */
package lannovo.implclient.query.selectbuilder;

import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.MtSelectResult;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtSchemaTable;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.Filter;
import lannovo.util.FatalException;

/**
 * Implementation of a SelectQueryBuilder.
 * This selectQueryBuilder return 1 unique record. It has "lock" behaviour.<br>
 * It could be used for card form, etc...
 * By default there observing CastFilters of primaryKey only. <br>
 * 
 * Typically the programmer need to instanciate 1 implementation of his MtCardSelectQueryBuilder descendent. */
public class CardSelectQueryBuilder extends SelectQueryBuilder implements MtCardSelectQueryBuilder
{
    /*** Constructors.
     * @param database
     * @param table 
     * @throws FatalException */    
    public CardSelectQueryBuilder(MtDatabase database, MtTable table) throws FatalException { super(database); setMainTable(table); }
    public CardSelectQueryBuilder(MtDatabase database, MtSchemaTable schemaTable) throws FatalException { super(database); setMainTable(schemaTable.getDefaultTable()); }
    
    public void setMainTable(MtTable table) throws FatalException {
        super.setMainTable(table);
        // Obligatory-filter mode is turned on each time a main table is set, including from both
        // constructors.
        getWhereStatement().setModeObligatoryFilter(true);
        if (super.getTitle()==null) setTitle(table.getCardFormTitle());         
    }
    /** Does nothing more when the query is already stuck. */
    public void endOfCustomization() throws FatalException
    {
        if (isAlreadyStuck()) return;//stuck
        super.endOfCustomization();
    }
    /** Renvoie true si la form est interessée que la liste retourne 1 ou x enregistrements, false si 1 seul */
    public boolean isCardForm() throws FatalException { return true; }
    public int getMaxRecordsToExtract() throws FatalException { return 1; }
    protected void internalSetFilter(Filter vs) throws FatalException 
    {
        super.internalSetFilter(vs);
    }
    public MtSelectResult load() throws FatalException
    {
        return super.load();
    }

    public void unlock() throws FatalException { 
    	// An unlock is requested only when a filter is current and its primary key value is locked
    	// or has a lock pending; otherwise nothing happens.
    	if (getCurrentFilter()!=null && getDatabase().isLockedDoneOrToDo(getCurrentFilter().getPrimaryKeySchemaValue())) 
    	    getDatabase().posponedUnlock(getCurrentFilter().getPrimaryKeySchemaValue());
    }
    public void posponedLock() throws FatalException { 
    	// Needs a current filter, since getCurrentFilter() is dereferenced directly here and in
    	// lock and isLockedDoneOrToDo.
    	getDatabase().posponedLock(getCurrentFilter().getPrimaryKeySchemaValue(),true); 
    }
    public boolean lock() throws FatalException { 
    	return getDatabase().lock(getCurrentFilter().getPrimaryKeySchemaValue(),true); 
    }
    public boolean isLockedDoneOrToDo() throws FatalException { 
        return getDatabase().isLockedDoneOrToDo(getCurrentFilter().getPrimaryKeySchemaValue()); 
    }
    public void flushLocks() throws FatalException { getDatabase().flushLocks(); }

    protected void addCastFiltersFor(MtTable table) throws FatalException 
    { // uniquement si c'est la table principale !
        // Cast filters of other tables are not added; the primary key filter is added only for the
        // main table, or for any table before a main table is set.
        if (getMainTable()==null || getMainTable()==table) {
            getWhereStatement().addCastFilter(table.getPrimaryKey().getCastFilter());
        }
    }
    
}
