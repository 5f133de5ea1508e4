/*
 * Combines two SelectQuery objects into one, clause by clause, following a mode chosen separately
 * for each clause. A caller sets the modes and join or OR/AND options through the setters, which
 * are each checked by checkModeMerge, and then calls merge. These settings stay in instance fields
 * and apply to every later merge call on the same object. merge first requires both queries to
 * agree on database, filter, row limit and card/list form. It then builds a new SelectQuery from
 * the merged title, select, from, where, having and orderby clauses and a chosen main table. In
 * MODE_MERGE an empty side gives way to the other side, and the two are combined only when both
 * are non-empty.
 */
package lannovo.implclient.query.select;

import java.util.ArrayList;

import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * <B>F</B>rançais : La classe SelectQueryMerger permet de fusionner deux requètes de type {@link
 * lannovo.implclient.query.select.SelectQuery SelectQuery}. Il existe trois modes de fusion :
 * {@link #MODE_ONLY_QUERY_1 privilégier la première} ou {@link #MODE_ONLY_QUERY_2 la deuxième} requète ou enfin fusionner les deux requètes losrqu'il est possible.<BR>
 * <B>E</B>nglish : The SelectQueryMerger class allows you to merge two {@link
 * lannovo.implclient.query.select.SelectQuery SelectQuery}. There are three modes of merging :
 * {@link #MODE_ONLY_QUERY_1 only query1} or {@link #MODE_ONLY_QUERY_2 only query2} or {@link #MODE_MERGE merge query1 and query2} (if the
 * both queries are compatibles to merge).
 */

public class SelectQueryMerger implements MtCustomizable {
	/**
	 * <B>F</B>rançais : Indique la réprise de la première des deux requètes lors de la fusion. <BR>
	 * <B>E</B>nglish : Indicates that the first of the two queries is kept when merging.
	 */
	public static final int MODE_ONLY_QUERY_1 = 1;
	/**
	 * <B>F</B>rançais : Indique la réprise de la deuxième des deux requètes lors de la fusion. <BR>
	 * <B>E</B>nglish : Indicates that the second of the two queries is kept when merging.
	 */
	public static final int MODE_ONLY_QUERY_2 = 2;
	/**
	 * <B>F</B>rançais : Indique que la fusion de deux requètes doit être faite losqu'il est possible. Si cela ne
	 * fonctionne pas, une exception est lancée <BR>
	 * <B>E</B>nglish : Indicates that the merge of two requests must be done as possible. If this fails,
	 * an exception is thrown
	 */
	public static final int MODE_MERGE = 3;
	/** public constructor. */
	public SelectQueryMerger() throws FatalException {
	}
	/**
	 * <B>F</B>rançais : Indique si la requète fusionnée sera finale (complète) ou non. Une requète complète est inchangeable. <BR>
	 * <B>E</B>nglish : Indicates whether the merged query will be final (complete) or not. A complete query is unchangeable. 
	 * @param bComplete
	 * @see {@link lannovo.implclient.query.select.SelectQuery SelectQuery}
	 */
	public void setComplete(boolean bComplete) throws FatalException {
		// Passed unchanged as the completeness flag of every SelectQuery built by merge.
		this.bComplete = bComplete;
	}
	/**
	 * <B>F</B>rançais : Switch les titres. si vrai, le nouveau titre est celui de la première requète. <BR>
	 * <B>E</B>nglish : Switch the title. If true, the new title is the title of the first query. 
	 * @param switchTitleQuery1
	 * @see {@link lannovo.implclient.query.select.SelectQuery SelectQuery}
	 */
	public void switchTitle(boolean switchTitleQuery1) throws FatalException {
		// The default is true, so without a call the merged query keeps the first query's title;
		// false keeps the second query's title.
		this.switchTitleQuery1 = switchTitleQuery1;
	}
	/**
	 * <B>F</B>rançais : Indique le mode de fusion pour le statement select. <BR>
	 * <B>E</B>nglish : Indicates the merging mode for the statement select. 
	 * @param modeMergeSelect
	 * @see {@link lannovo.implclient.query.select.SelectStatement SelectStatement}
	 */
	public void setModeMergeSelect(int modeMergeSelect) throws FatalException {
		// The check runs before the assignment, so an unknown mode throws FatalException and the
		// previously set mode stays in force.
		checkModeMerge(modeMergeSelect);
			this.modeMergeSelect = modeMergeSelect;
	}
	/**
	 * <B>F</B>rançais : Indique le mode de fusion pour le statement from. <BR>
	 * <B>E</B>nglish : Indicates the merging mode for the statement from. 
	 * @param modeMergeFrom
	 * @param fromMergeFk est la clef étrangère utilisée lors de la fusion.
	 * @param fromMergeReferencedTable est la table référencée utilisée lors de la fusion.
	 * @param fromMergeJoinMode est jointure utilisée lors de la fusion.
	 * @see {@link lannovo.implclient.query.select.FromStatement FromStatement}
	 */
	public void setModeMergeFrom(int modeMergeFrom, MtForeignKey fromMergeFk, MtTable fromMergeReferencedTable,int fromMergeJoinMode) throws FatalException {
		// modeMergeFrom also decides which main table mergeMainTable returns. The foreign key and
		// referenced table are read only when both from statements are non-empty in MODE_MERGE,
		// and not at all when the join mode is 0.
		checkModeMerge(modeMergeFrom);
		this.modeMergeFrom = modeMergeFrom;
		this.fromMergeFk = fromMergeFk;
		this.fromMergeReferencedTable = fromMergeReferencedTable;
		this.fromMergeJoinMode = fromMergeJoinMode;
	}
	/**
	 * <B>F</B>rançais : Indique le mode de fusion l'option where. <BR>
	 * <B>E</B>nglish : Indicates the merging mode to where's option.  
	 * @param modeMergeWhere
	 * @param whereMergeBModeOr indique si la fusion se fait directement avec l'option OR ou AND
	 * @see {@link lannovo.client.value.Criteria Criteria}
	 */
	public void setModeMergeWhere(int modeMergeWhere, boolean whereMergeBModeOr) throws FatalException {
		// The OR flag is used only when both where criteria are non-empty in MODE_MERGE; otherwise
		// one side is returned as is and the flag has no effect.
		checkModeMerge(modeMergeWhere);
		this.modeMergeWhere = modeMergeWhere;
		this.whereMergeBModeOr = whereMergeBModeOr;
	}
	/**
	 * <B>F</B>rançais : Indique le mode de fusion pour l'option having. <BR>
	 * <B>E</B>nglish : Indicates the merging mode to having's option.  
	 * @param modeMergeHaving
	 * @param havingMergeBModeOr indique si la fusion se fait directement avec l'option OR ou AND
	 * @see {@link lannovo.client.value.Criteria Criteria}
	 */
	public void setModeMergeHaving(int modeMergeHaving, boolean havingMergeBModeOr) throws FatalException {
		// Same rules as the where setter, applied to the having criteria with their own OR flag.
		checkModeMerge(modeMergeHaving);
		this.modeMergeHaving = modeMergeHaving;
		this.havingMergeBModeOr = havingMergeBModeOr;
	}
	/**
	 * <B>F</B>rançais : Indique le mode de fusion pour l'option orderby. <BR>
	 * <B>E</B>nglish : Indicates the merging mode to orderby's option.  
	 * @param modeMergeOrderby
	 * @see {@link lannovo.implclient.query.select.OrderbyStatement OrderbyStatement}
	 */
	public void setModeMergeOrderby(int modeMergeOrderby) throws FatalException {
		// In the two ONLY modes the kept order-by is passed through changeUseAllColumn(false);
		// MODE_MERGE does not apply that call.
		checkModeMerge(modeMergeOrderby);
		this.modeMergeOrderby = modeMergeOrderby;
	}
	/**
	 * <B>F</B>rançais : Ce message est utilisée par le système afin d'indiquer que la personnalisation de l'objet est terminée.<BR>
	 * <B>E</B>nglish : This message is used by the system to indicate that the customization of the object is complete. 
	 */
	public void endOfCustomization() throws FatalException {
	}
	/**
	 * Merge la requete <b>query</b> et la requete <b>otherQuery</b>. Pour selectionner requete de fusion vous devez appelez les méthodes
	 * <ul>
	 * <li>{@link #setModeMergeSelect(int) setModeMergeSelect} <li>{@link #setModeMergeFrom(int,MtForeignKey,MtTable,int) setModeMergeFrom}
	 * <li>{@link #setModeMergeWhere(int,boolean) setModeMergeWhere} <li>{@link #setModeMergeHaving(int,boolean) setModeMergeHaving} <li>{@link #setModeMergeOrderby(int)
	 * setModeMergeOrderby}
	 * </ul>
	 * @see {@link lannovo.implclient.query.select.SelectQuery SelectQuery}
	 */
	public SelectQuery merge(SelectQuery query, SelectQuery otherQuery) throws FatalException {
		// Databases are compared by reference, so two distinct but equivalent database objects are
		// still rejected.
		MtDatabase database = query.getDatabase();
		if (database != otherQuery.getDatabase()) {
			throw new FatalException(this, "incompatible db (" + database + " != " + otherQuery.getDatabase() + ")");
		}
		// filter:
		Filter filter = query.getFilter();
		// A null filter on one side takes the other side's filter; if both are set they must be
		// the same instance. Example: null and F gives F, F and G gives an exception, null and
		// null keeps null.
		if (filter == null) {
			filter = otherQuery.getFilter();
		} else {
			if (otherQuery.getFilter() != null) {
				if (filter != otherQuery.getFilter()) {
					throw new FatalException(this, "incompatible filter (" + query.getFilter() + " != " + otherQuery.getFilter() + ")");
				}
			}
		}
		// maxRecords:
		int maxRecordsToExtract = query.getMaxRecordsToExtract();
		// Here -1 stands for "no limit" and yields to the other value. Example: -1 and 50 gives
		// 50, 50 and -1 gives 50, 50 and 100 throws, -1 and -1 stays -1.
		if (maxRecordsToExtract == -1) {
			maxRecordsToExtract = otherQuery.getMaxRecordsToExtract();
		} else {
			if (otherQuery.getMaxRecordsToExtract() != -1) {
				if (maxRecordsToExtract != otherQuery.getMaxRecordsToExtract()) {
					throw new FatalException(this, "incompatible maxRecords (" + query.getMaxRecordsToExtract() + " != " + otherQuery.getMaxRecordsToExtract() + ")");
				}
			}
		}
		// cardForm:
		if (query.isCardForm() != otherQuery.isCardForm()) {
			// Unlike filter and row limit, card form has no neutral value: it must match exactly.
			throw new FatalException(this, "incompatible query (card and list) (" + query.isCardForm() + " != " + otherQuery.isCardForm() + ")");
		}
		boolean cardForm = query.isCardForm();
		// The clause mergers run in argument order, so an exception in a later clause discards the
		// work of earlier ones. DISTINCT is required if either query requires it.
		return new SelectQuery(database, bComplete, mergeTitle(query.getTitle(), otherQuery.getTitle()), //
				mergeSelectStatement(query.getSelectStatement(), otherQuery.getSelectStatement()), //
				mergeFromStatement(query.getFromStatement(), otherQuery.getFromStatement()), //
				mergeWhereStatement(query.getWhereStatement(), otherQuery.getWhereStatement()), //
				mergeHavingStatement(query.getHavingStatement(), otherQuery.getHavingStatement()), //
				mergeOrderbyStatement(query.getOrderbyStatement(), otherQuery.getOrderbyStatement()), //
				filter, //
				cardForm, maxRecordsToExtract, //
				query.isDistinctRequired() || otherQuery.isDistinctRequired(), //
				mergeMainTable(query, otherQuery));
	}
	
	
	private void checkModeMerge(int mode) throws FatalException {
		// Only the three constants 1, 2 and 3 are accepted; any other value, such as 0, throws.
		if (mode == MODE_ONLY_QUERY_1 || mode == MODE_ONLY_QUERY_2 || mode == MODE_MERGE) {
			// tt ok
		} else {
			throw new FatalException(this, "merge mode (" + mode + ") is unknown !");
		}
	}
	private SelectStatement mergeSelectStatement(SelectStatement statement, SelectStatement otherStatement) throws FatalException {
		if (modeMergeSelect == MODE_ONLY_QUERY_1) {
			return statement;
		} else if (modeMergeSelect == MODE_ONLY_QUERY_2) {
			return otherStatement;
		} else {
			// MODE_MERGE:
			if (otherStatement.isEmpty()) {
				// Emptiness of the second statement is tested first, so when both are empty the
				// first one, the shared empty instance, is returned.
				return statement;
			} else {
				if (statement.isEmpty()) {
					return otherStatement;
				} else {
					// fusion:
					ArrayList list = new ArrayList();
					// Columns are concatenated, the first statement's then the second's. Each list
					// already holds its own primary key columns; duplicates across the two lists
					// are removed again by the SelectStatement constructor.
					statement.getListColumn().copyElementsTo(list);
					otherStatement.getListColumn().copyElementsTo(list);
					MtPrimaryKey primaryKey;
					// Primary keys: if both exist they must be the same instance, otherwise this
					// throws. If only one exists it is kept, and if neither exists the result has
					// none.
					if (statement.isExistsPrimaryKey()) {
						primaryKey = statement.getPrimaryKey();
						if(otherStatement.isExistsPrimaryKey() && statement.getPrimaryKey() != otherStatement.getPrimaryKey()){
							throw new FatalException(this, "Cannot merge select statement because there is not a common primary key ("+statement.getPrimaryKey()+" != "+otherStatement.getPrimaryKey()+")");
						}
					} else {
						if (otherStatement.isExistsPrimaryKey()) {
							primaryKey = otherStatement.getPrimaryKey();
						} else {
							primaryKey = null;
						}
					}
					// The constructor re-adds the chosen key's columns without duplicates, so key
					// columns are present even if only one side had them.
					return new SelectStatement(primaryKey, ConstList.createConfidence(list));
				}
			}
		}
	}
	private FromStatement mergeFromStatement(FromStatement statement, FromStatement otherStatement) throws FatalException {
		if (modeMergeFrom == MODE_ONLY_QUERY_1) {
			return statement;
		} else if (modeMergeFrom == MODE_ONLY_QUERY_2) {
			return otherStatement;
		} else {
			// MODE_MERGE:
			if (otherStatement.isEmpty()) {
				return statement;
			} else {
				if (statement.isEmpty()) {
					return otherStatement;
				} else {
					// fusion (mode de jointure 0 : sans jointure):
					if(fromMergeJoinMode == MpSelectDataset.NOJOIN){
						// Join mode 0 joins the two from statements without a foreign key, so the
						// stored key and referenced table are ignored.
						return FromStatement.createNojoinFromStatement(statement, otherStatement);
					}else{
						// Any non-zero join mode is passed through as is together with the stored
						// key and referenced table. Their values are not checked here, so they
						// must have been set through setModeMergeFrom.
						return new FromStatement(statement, otherStatement, fromMergeFk, fromMergeReferencedTable, fromMergeJoinMode, null);
					}
				}
			}
		}
	}
	/**
	 * When both sides are non-empty they become the two children, first query's criteria first, of
	 * one enclosing criteria. That criteria joins them with OR when whereMergeBModeOr is true and
	 * with AND otherwise.
	 */
	private Criteria mergeWhereStatement(Criteria criteria, Criteria otherCriteria) throws FatalException {
		if (modeMergeWhere == MODE_ONLY_QUERY_1) {
			return criteria;
		} else if (modeMergeWhere == MODE_ONLY_QUERY_2) {
			return otherCriteria;
		} else {
			// MODE_MERGE:
			if (otherCriteria.isEmpty()) {
				return criteria;
			} else {
				if (criteria.isEmpty()) {
					return otherCriteria;
				} else {
					// fusion:
					ArrayList list = new ArrayList();
					list.add(criteria);
					list.add(otherCriteria);
					return Criteria.createOverCriteria(ConstList.createConfidence(list), whereMergeBModeOr);
				}
			}
		}
	}
	/**
	 * Mirrors mergeWhereStatement for the having clause, using havingMergeBModeOr as the
	 * connector.
	 */
	private Criteria mergeHavingStatement(Criteria criteria, Criteria otherCriteria) throws FatalException {
		if (modeMergeHaving == MODE_ONLY_QUERY_1) {
			return criteria;
		} else if (modeMergeHaving == MODE_ONLY_QUERY_2) {
			return otherCriteria;
		} else {
			// MODE_MERGE:
			if (otherCriteria.isEmpty()) {
				return criteria;
			} else {
				if (criteria.isEmpty()) {
					return otherCriteria;
				} else {
					// fusion:
					ArrayList list = new ArrayList();
					list.add(criteria);
					list.add(otherCriteria);
					return Criteria.createOverCriteria(ConstList.createConfidence(list), havingMergeBModeOr);
				}
			}
		}
	}
	private OrderbyStatement mergeOrderbyStatement(OrderbyStatement statement, OrderbyStatement otherStatement) throws FatalException {
		if (modeMergeOrderby == MODE_ONLY_QUERY_1) {
			// Only the ONLY modes adjust the use-all-column setting; the empty-side shortcuts
			// below return a statement without this call.
			return statement.changeUseAllColumn(false);
		} else if (modeMergeOrderby == MODE_ONLY_QUERY_2) {
			return otherStatement.changeUseAllColumn(false);
		} else {
			// MODE_MERGE:
			if (otherStatement.isEmpty()) {
				return statement;
			} else {
				if (statement.isEmpty()) {
					return otherStatement;
				} else {
					// fusion:
					ArrayList list = new ArrayList();
					// The column and description lists are filled in the same order, so position i
					// of each still refers to the same sort column. Example: 2 columns plus 1
					// column gives 3 columns and 3 descriptions.
					statement.getListColumn().copyElementsTo(list);
					otherStatement.getListColumn().copyElementsTo(list);
					ArrayList descriptions = new ArrayList();
					statement.getListColumnDesc().copyElementsTo(descriptions);
					otherStatement.getListColumnDesc().copyElementsTo(descriptions);
					return new OrderbyStatement(ConstList.createConfidence(list), ConstList.createConfidence(descriptions), false);
				}
			}
		}
	}
	private String mergeTitle(String title, String otherTitle) throws FatalException {
		// The title ignores all merge modes and depends only on switchTitleQuery1.
		if (switchTitleQuery1) {
			return title;
		} else {
			return otherTitle;
		}
	}
	/**
	 * No separate mode exists for the main table; it follows modeMergeFrom.
	 */
	private MtTable mergeMainTable(SelectQuery query, SelectQuery otherQuery) throws FatalException {
		// TODO vérifier si le main table est correct suivant les filtres
		if (modeMergeFrom == MODE_ONLY_QUERY_1) {
			return query.getMainTable();
		} else if (modeMergeFrom == MODE_ONLY_QUERY_2) {
			return otherQuery.getMainTable();
		} else {
			// In MODE_MERGE a null main table on one side takes the other side's table, so null
			// results only when both are null or they differ.
			if (query.getMainTable() == null) {
				return otherQuery.getMainTable();
			} else {
				if (otherQuery.getMainTable() == null) {
					return query.getMainTable();
				} else {
					// Tables are compared by reference. Two different non-null tables give null
					// instead of an exception, unlike the other conflicts in merge.
					if (query.getMainTable() == otherQuery.getMainTable()) {
						return query.getMainTable();
					}
					// erreur: 2 tables en conflits
					return null;
				}
			}
		}
	}
	/** indique comment fussionner le statement select pour la fusion */
	private int modeMergeSelect = MODE_MERGE;
	/** indique comment fussionner le statement from pour la fusion */
	private int modeMergeFrom = MODE_MERGE;
	/** indique comment fussionner le where statement pour la fusion */
	private int modeMergeWhere = MODE_MERGE;
	/** indique comment fussionner le having statement pour la fusion */
	private int modeMergeHaving = MODE_MERGE;
	/** indique comment fussionner le orderby statement pour la fusion */
	private int modeMergeOrderby = MODE_MERGE;
	/** indique si la nouvelle requete est une requete complète (sans modification possible) pour la fusion */
	private boolean bComplete = false;
	/** indique quel titre garder */
	private boolean switchTitleQuery1 = true;
	/** utilisée lors de la fusion des statement de type from */
	private MtForeignKey fromMergeFk = null;
	/** utilisée lors de la fusion des statement de type from */
	private MtTable fromMergeReferencedTable = null;
	/** utilisée lors de la fusion des statement de type from */
	private int fromMergeJoinMode = MpSelectDataset.NOJOIN;
	/** utilisée lors de la fusion des where statements se fait directement avec l'option OR ou AND */
	private boolean whereMergeBModeOr = false;
	/** utilisée lors de la fusion des having statements se fait directement avec l'option OR ou AND */
	private boolean havingMergeBModeOr = false;
}
