/*
 * Collects rows of strings supplied by the caller and turns them into a SelectResult in client
 * memory, with no database query. addTuple checks each row's width against nbColumns before
 * storing it. endOfCustomization builds a SelectQuery sized to the current row count and copies
 * the rows into tabResult. load must come after endOfCustomization, since both query and tabResult
 * are set there. Filters passed to setFilter are dropped.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import lannovo.client.query.MtSelectQuery;
import lannovo.client.query.MtSelectResult;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.query.result.SelectResult;
import lannovo.implclient.query.select.SelectQuery;
import lannovo.implclient.query.select.SelectStatement;
import lannovo.melbapacket.MpSelectQueryReport;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * this class is able to carry manual list of String arraies and
 * to create a SelectResult in client memory from this data.
 *
 */
public class HardcodedListSelectQueryBuilder extends ListSelectQueryBuilder {

  /**
   * The value -1 disables the width check in addTuple; both constructors replace it with a real
   * width.
   */
  private int nbColumns = -1;

  private ConstList lstColumn;

  private MtPrimaryKey pk = null;

  private List lstResult = new ArrayList();

  private String[][] tabResult;

  private MtSelectQuery query;

  /**
   * une seule colonne, une ligne par élément
   * @param element String[]
   * @param column MtColumn
   * @throws FatalException
   */
  public HardcodedListSelectQueryBuilder(String[] element, MtColumn column) throws
    FatalException {
    super(null, "no-title");
    lstColumn = ConstList.createWithOneObject(column);
    // The width is set before the loop, so every element is checked as a one-cell row.
    nbColumns = 1;
    for (int i = 0; i < element.length; i++)
      addTuple(new String[]{element[i]});
  }

  /**
   * @param title String
   * @param t MtPrimaryKey
   * @param c MtColumn[]
   * @throws FatalException
   */
  public HardcodedListSelectQueryBuilder(String title,
                                  MtPrimaryKey t,
                                  MtColumn[] c) throws FatalException {
    super(null, title);
    pk = t;
    lstColumn = ConstList.createConfidence(c);
    // The width counts visible columns plus key columns. For example, 2 columns and a 1-column key
    // give rows of 3 strings.
    nbColumns = lstColumn.size() + pk.getListColumn().size();
  }

  /**
  * ajoute un tuple afin de pouvoir l'afficher
  * @param toAdd String[]
  */
  public void addTuple(String[] toAdd) throws FatalException {
    // A wrong width fails at once. While nbColumns is still -1, any width is accepted.
    if (nbColumns == -1 || nbColumns == toAdd.length)
      lstResult.add(toAdd);
    else
      throw new FatalException(this, "le nombre de columns ne correspond pas !!!"
                               + " anc = " + nbColumns);
  }

  public void endOfCustomization() throws FatalException {
    if (isAlreadyStuck())
      return;
    super.setModeInsensibleToFilter(true);
    super.endOfCustomization();
    // The row count is taken at this moment; tuples added after this call are in neither the query
    // size nor tabResult.
    query = new SelectQuery(getDatabase(), false, getTitle(),
      SelectStatement.createManualMapColumnIndex(pk, lstColumn),
      null, null, null, null, null, false, lstResult.size(), false, null);
    // conversion des tuples ajoutés en tableau de résultat
    tabResult = convertToStringArray(lstResult);
  }

  public void setFilter(SchemaValueSet filter) throws FatalException {
    // filtre ignoré
  }

  public MtSelectResult load() throws FatalException {
    // nbColumns rather than lstColumn.size() gives the width, so key columns are counted too.
    MpSelectQueryReport report = new MpSelectQueryReport(query.hashCode(),
      null, null, tabResult, nbColumns);
    return new SelectResult(report, query);
  }

  private static String[][] convertToStringArray(List list) throws
    FatalException {
    // An empty list gives a 0 by 0 array.
    if (list.isEmpty())
      return new String[0][0];
    // The first row fixes the width for every row.
    String[][] res = new String[list.size()][((Object[])list.get(0)).length];
    int i = 0;
    for (ListIterator it = list.listIterator(); it.hasNext(); ) {
      String[] sub = (String[])it.next();
      // Every row must have the same width as the first row.
      if (sub.length != res[0].length)
        throw FatalException.createFromAnonymous("A subArray hasn't the same number of columns ("
                                   + res[0].length + ") : " + sub);
      for (int j = 0; j < sub.length; j++) {
        res[i][j] = sub[j];
      }
      i++;
    }
    return res;
  }

}
