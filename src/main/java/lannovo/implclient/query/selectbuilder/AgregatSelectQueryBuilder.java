/*
 * Builds a select query meant to return one aggregate row: the record limit is fixed at 1 and the
 * builder does not report itself as a card form. A caller may skip building by supplying a ready
 * select query, which buildSelectQuery then returns as is. When customization ends with no visible
 * column, the main table's default columns are added before the parent finishes. Each table given
 * to addCastFiltersFor puts its foreign key and primary key cast filters into the where statement.
 */
package lannovo.implclient.query.selectbuilder;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.query.MtSelectQuery;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Implementation of a SelectQueryBuilder.
 * This selectQueryBuilder return 1 record row. It has "aggregat" behaviour.
 * It allows to set a manual SelectQuery, @see setManualSelectQuery <BR>
 * Typically the programmer need to instanciate 1 implementation of his MtSelectQueryBuilder descendent.
 */
public class AgregatSelectQueryBuilder extends SelectQueryBuilder implements MtAgregatSelectQueryBuilder
{
    /*** Constructors.
     * @param database
     * @param table 
     * @param title of the selectQueryBuilder
     * @throws FatalException */    
    public AgregatSelectQueryBuilder(MtDatabase database, String title) throws FatalException { super(database); setTitle(title); }
    public AgregatSelectQueryBuilder(MtDatabase database, MtTable table) throws FatalException { super(database); setMainTable(table); }
    /**
     * The title is set before the main table so that setMainTable finds it and keeps it instead of
     * using the table's list title.
     */
    public AgregatSelectQueryBuilder(MtDatabase database,MtTable table,String title) throws FatalException { super(database); setTitle(title); setMainTable(table); }
    
    /*** Support to have a manual selectQuery, handle by the user.<BR>
     *   When we set 1 selectQuery explicitly by this method, this selectQuery will be used. 
     *   There will be the responsability of the user to build a valid selectQuery in this case. */
    public void setManualSelectQuery(MtSelectQuery dbSelectQuery) throws FatalException { dbManualSelectQuery=dbSelectQuery; }
    
    /**
     * Falls back to the table's list title only when no title exists yet; with the table-only
     * constructor this is where the title comes from.
     */
    public void setMainTable(MtTable table) throws FatalException { super.setMainTable(table); if (super.getTitle()==null) setTitle(table.getListTitle()); }
    /** Adds the default columns of the main table when no column is visible. */
    public void endOfCustomization() throws FatalException
    { 
        // A stuck query gets no default columns, and the parent's end step is skipped too.
        if (isAlreadyStuck()) return;//stuck
        // si aucun champ, sélection tout
        if (getMainTable()!=null && getSelectStatement().getListColumnVisible().size()==0) {
        	ConstList colList=getMainTable().getListDefaultColumn(); 
        	for (int i=0;i<colList.size();i++) getSelectStatement().addColumn((MtColumn)colList.get(i));
        } 
    	super.endOfCustomization(); 
    }
    
    /** Renvoie true si la form est interessée que la liste retourne 1 ou x enregistrements, false si 1 seul */
    public boolean isCardForm() throws FatalException { return false; }
    /** Special return */
    public int getMaxRecordsToExtract() throws FatalException { return 1; }
    /** Returns the manual select query if one is set, otherwise the built one. */
    public MtSelectQuery buildSelectQuery() throws FatalException
    {
        if (dbManualSelectQuery!=null) return dbManualSelectQuery;
        else return super.buildSelectQuery();
    }
    
    /**
     * Unlike the card builder, every table passed in contributes all of its foreign key cast
     * filters, followed by its primary key cast filter.
     */
    protected void addCastFiltersFor(MtTable table) throws FatalException 
    { 
        ConstList lst=table.getListForeignKeyCastFilter(); 
        for (int i=0;i<lst.size();i++) { 
            MtCastFilter cf=(MtCastFilter)lst.get(i);
            getWhereStatement().addCastFilter(cf);
        } 
        getWhereStatement().addCastFilter(table.getPrimaryKeyCastFilter()); 
    }
    
    /**
     * Null by default; passing null to setManualSelectQuery makes buildSelectQuery return the
     * parent's built query again.
     */
    private MtSelectQuery dbManualSelectQuery;
}
