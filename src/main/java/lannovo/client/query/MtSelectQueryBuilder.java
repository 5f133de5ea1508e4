/*
 * Mutable builder for a select. Callers set a main table, add joins over foreign keys, columns,
 * where criteria and cast filters, then call load to run the query and get an MtSelectResult. Cast
 * filters can come from a cast filter, a foreign key, a primary key or their schema forms, and
 * each source has both an add and a set overload. Two mode flags control filtering: one makes the
 * builder insensible to filters and the other makes a filter obligatory.
 */
package lannovo.client.query;

import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.query.toimpl.MtFilterable;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtSchemaPrimaryKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public interface MtSelectQueryBuilder extends MtFilterable, MtCustomizable {

    void setMainTable(MtTable mainTable)
    throws FatalException;

    /**
     * Joins tableUsedToJoin through the given foreign key. joinType is an int code, and
     * mtCriteriaProvider supplies the criteria for this join.
     */
    void createJoin(MtForeignKey foreignKeyUsedToJoin,
                    MtTable tableUsedToJoin,
                    int joinType,
                    MtCriteriaProvider mtCriteriaProvider)
    throws FatalException;

    /**
     * A distinct flag that isDistinctRequired reads back.
     */
    void setDistinctRequired(boolean isDistinctRequired)
    throws FatalException;

    boolean isDistinctRequired()
    throws FatalException;

    void setFilter(Filter filter)
    throws FatalException;

    /**
     * Runs the built query and returns its result with messages and rows.
     */
    MtSelectResult load()
    throws FatalException;

    boolean isStuck()
    throws FatalException;

    String getTitle()
    throws FatalException;

    MtTable getMainTable()
    throws FatalException;

    int getMaxRecordsToExtract()
    throws FatalException;

    boolean isCardForm()
    throws FatalException;

    //Conditional FILTER:
    boolean isModeInsensibleToAllFilters() throws FatalException;

    //Conditional FILTER:
    void addIgnoreCastFilter(MtCastFilter castFilter)throws FatalException;
    /**
     * Sets the insensible-to-filter mode that isModeInsensibleToAllFilters reports.
     */
    void setModeInsensibleToFilter(boolean isConditionalFilter)throws FatalException;
    void setModeObligatoryFilter(boolean isObligatoryFilter)throws FatalException;
    void addCastFilter(MtCastFilter castFilter)throws FatalException;
    void addCastFilter(MtForeignKey mtForeignKey)throws FatalException;
    void addCastFilter(MtPrimaryKey mtPrimaryKey)throws FatalException;
    /**
     * Clears every cast filter added so far.
     */
    void removeAllCastFilter()throws FatalException;
    void setCastFilter(MtPrimaryKey mtPrimaryKey)throws FatalException;
    void setCastFilter(MtForeignKey mtForeignKey)throws FatalException;
    void setCastFilter(MtCastFilter castFilter)throws FatalException;
    void addCastFilter(MtSchemaForeignKey schemaForeignKey)throws FatalException;
    void addCastFilter(MtSchemaPrimaryKey schemaPrimaryKey)throws FatalException;
    void setCastFilter(MtSchemaPrimaryKey schemaPrimaryKey)throws FatalException;
    void setCastFilter(MtSchemaForeignKey schemaForeignKey)throws FatalException;

    /**
     * Adds one column to the select list.
     */
    void selectStatementAddColumn(MtColumn column)
    throws FatalException;

    ConstList getListColumnVisible()
    throws FatalException;

    /**
     * The boolean chooses the explicit visible columns for the case where the table is a selected
     * list.
     */
    ConstList getListExplicitColumnVisible(boolean isTableASelectedList)
    throws FatalException;

  	/**
  	 * Adds the criteria from a provider to the where statement.
  	 */
  	void whereStatementAddCriteria(MtCriteriaProvider mtCriteriaProvider)
    throws FatalException;

}
