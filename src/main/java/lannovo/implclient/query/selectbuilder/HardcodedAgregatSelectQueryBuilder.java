/*
 * Builds an aggregate select result from fixed strings, with no trip to the database. Each
 * constructor fixes the displayed columns and a single row of strings. endOfCustomization adds
 * those columns to the select statement, marks the builder insensible to filter and builds a
 * SelectQuery that expects one row. load then wraps the stored row in a report and a SelectResult.
 * endOfCustomization must run before load, because query is only set there.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectResult;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.implclient.query.result.SelectResult;
import lannovo.implclient.query.select.SelectQuery;
import lannovo.implclient.query.select.SelectStatement;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Cette classe permet d'afficher un résultat simple contenant une
 * seule ligne de résultat, fournie en dur, sans interroger la base de données.
 * Les valeurs du tableau hard-coded sont utilisées dans le SelectResult.
 */
public class HardcodedAgregatSelectQueryBuilder extends AgregatSelectQueryBuilder  {

  private ConstList lstColumn;
  private String[][] tabResult;
  private MtSelectQuery query;

  public HardcodedAgregatSelectQueryBuilder(String label,
                                            MtColumn displayableColumn) throws
    FatalException {
    // No database is passed up. The column's card-form name is handed over as the second argument.
    super(null, displayableColumn.getNameInCardForm());
    lstColumn = ConstList.createWithOneObject(displayableColumn);
    // The result is one row of one cell, and the label is that cell.
    tabResult = new String[1][1];
    tabResult[0][0] = label;
  }

  public HardcodedAgregatSelectQueryBuilder(String label,
                                            MtSchemaColumn displayableColumn) throws
    FatalException {
    this(label, displayableColumn.getDefaultColumn());
  }

  public HardcodedAgregatSelectQueryBuilder(String[] displayableValues,
                                            MtSchemaForeignKey fk) throws FatalException {
    super(null, fk.getCompleteName());
    // Each value must match one schema column of the key. For example, 2 values for a 3-column key
    // fail here.
    if (displayableValues.length != fk.getListSchemaColumn().size())
      throw new FatalException(this, "displayableValues.length ("
                               + displayableValues.length +
                               ") != fk.getListSchemaColumn().size() ("
                               + fk.getListSchemaColumn().size() +
                               ")");
    // Each schema column is mapped to its default column, so lstColumn holds MtColumn objects just
    // as in the single-column constructor.
    ArrayList lstColumnDefault = new ArrayList();
    for (int i = 0; i < fk.getListSchemaColumn().size(); i++)
      lstColumnDefault.add( ( (MtSchemaColumn) fk.getListSchemaColumn().get(i)).
                      getDefaultColumn());
    lstColumn = ConstList.createConfidence(lstColumnDefault);
    // The caller's array itself becomes the only row, so later writes into that array show up in
    // the result.
    tabResult = new String[1][];
    tabResult[0] = displayableValues;
  }

  public void endOfCustomization() throws FatalException {
    // Setup is skipped when isAlreadyStuck reports true.
    if (isAlreadyStuck())
      return;
    super.setModeInsensibleToFilter(true);
    // The columns go into the select statement before the parent step runs.
    getSelectStatement().addListColumn(lstColumn);
    super.endOfCustomization();
    // No primary key is given to the column map, and the row count of 1 matches the single row in
    // tabResult.
    query = new SelectQuery(
      getDatabase(), false, getTitle(),
      SelectStatement.createManualMapColumnIndex(null, lstColumn),
      null, null, null, null, null, false, 1, false, null);
  }

  public MtSelectResult load() throws FatalException {
    // The column count comes from lstColumn, which matches the width of the single stored row.
    MpSelectQueryReport report = new MpSelectQueryReport(query.hashCode(),
      null, null, tabResult, lstColumn.size());
    return new SelectResult(report, query);
  }

}
