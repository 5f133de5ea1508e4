/*
 * Holds the column list of a SELECT clause and maps each column to its positions in the result
 * row. An instance is either the shared empty singleton, on which nearly every accessor throws, or
 * is built from a non-empty column list plus an optional primary key whose columns are added to
 * the list. The position map is filled lazily: indicesInResult and countColumnInResult need it,
 * and it is built either by the first toMpSelectColumnList call or at creation by
 * createManualMapColumnIndex. The first call merges packet columns that several columns share into
 * one position. Later toMpSelectColumnList calls rebuild the packet columns from the list of
 * distinct columns.
 */
package lannovo.implclient.query.select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtPrimaryKey;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * <B>F</B>rançais : La classe SelectStatement représente la clause SELECT d'une requète SQL.<BR>
 * <B>E</B>nglish : The SelectStatement class represents the SELECT clause of an SQL query.
 */

public class SelectStatement {
	/**
	 * <B>F</B>rançais : Crée l'objet de 'transition' qui contiend la liste non-hiérarchique des colonnes <B>lstColumn</B> et la clef primaire <B>pk</B>.<BR>
	 * <B>E</B>nglish : Creates the 'transition' object that contains the non-hierarchical list of columns <B>lstColumn</B> and the primary key <B>pk</B>.
	 * @param pk est la clef primaire.
	 * @param lstColumn est la liste des colonnes.
	 */
	public static SelectStatement createManualMapColumnIndex(MtPrimaryKey pk, ConstList lstColumn) throws FatalException {
		// The manual map is built over lstColumn, which already includes the key columns, so each
		// column's position is its index in that list.
		SelectStatement selectStatement = new SelectStatement(pk, lstColumn);
		selectStatement.manualInitMapColumnIndex();
		return selectStatement;
	}
	/**
	 * <B>F</B>rançais : Crée l'objet SelectStatement à partir d'une liste des colonnes non-hiérarchique <B>lstExplicitColumn</B> et d'une clef primaire optionelle <B>pk</B>.<BR>
	 * <B>E</B>nglish : Create object SelectStatement from a non-hierarchical list of columns <B>lstExplicitColumn</B> and an optional primary key <B>pk</B>.
	 * @param pk est la clef primaire.
	 * @param lstExplicitColumn est la liste des colonnes.
	 */
	public SelectStatement(MtPrimaryKey pk, ConstList lstExplicitColumn) throws FatalException {
		// A non-empty list is required because emptiness is represented only by the
		// EMPTY_STATEMENT singleton.
		if (lstExplicitColumn.isEmpty()) {
			throw new FatalException(this, "lstColumn cannot be empty, please call createEmptyStatement() to do this");
		}
		// The explicit list is kept exactly as given, duplicates included, while lstColumn is the
		// de-duplicated working list.
		this.lstExplicitColumn = lstExplicitColumn;
		ConstList lstColumn = lstExplicitColumn.removeDoublons();
		// on rajout la clé primaire si besoin:
		if (pk != null) {
			// Key columns are added only if not already present. Example: explicit [a, b, a] with
			// key [id, a] gives a working list holding a, b and id, each once.
			lstColumn = lstColumn.addWithoutDoublons(pk.getListColumn());
		}
		this.lstColumn = lstColumn;
		this.pk = pk;
	}
	/**
	 * <B>F</B>rançais : Retourne un objet SelectStatement vide.<BR>
	 * <B>E</B>nglish : Returns an empty object SelectStatement.
	 */
	public static SelectStatement createEmptyStatement() throws FatalException {
		// Always the same instance, which isEmpty relies on because it tests identity.
		return EMPTY_STATEMENT;
	}
	private SelectStatement() {
	}
	/**
	 * The private constructor leaves every field null, which is why toString and hashCode check
	 * for null.
	 */
	private final static SelectStatement EMPTY_STATEMENT = new SelectStatement();
	
	
	/**
	 * <B>F</B>rançais : Retourne vrai si le statement est vide. <BR>
	 * <B>E</B>nglish : Returns true if the statement is empty.
	 */
	public boolean isEmpty() {
		// Identity test; a statement built by the public constructor is never empty, even if equal
		// in content to another statement.
		return this == EMPTY_STATEMENT;
	}
	/**
	 * <B>F</B>rançais : Décompose en une liste, représentée par un tableau, le select. <BR>
	 * <B>E</B>nglish : Decomposed into a list, represented by an array selection.
	 */
	public ConstList toMpSelectColumnList(MpSelectDataset mpDataset) throws FatalException {
		checkNoEmpty();
		// The first call builds the position map and returns the de-duplicated packet columns.
		// Later calls, including the first call after createManualMapColumnIndex, expand each
		// distinct column against the dataset given now.
		if (mapColumnIndex == null) {
			return initMapColumnIndex(mpDataset);
		} else {
			ArrayList newLstColonnes = new ArrayList();
			for (int i = 0; i < lstColumnForDistinctMpcolumn.size(); i++) {
				MtColumn mtColumn = (MtColumn)lstColumnForDistinctMpcolumn.get(i);
				newLstColonnes.addAll(mtColumn.toMpSelectColumns(mpDataset));
			}
			return ConstList.createConfidence(newLstColonnes);
		}
	}
	/**
	 * <B>F</B>rançais : Décompose en une liste, représentée par un tableau, la clé primaire. <BR>
	 * <B>E</B>nglish : Decomposed into a list, represented by an array selection, the primary key.
	 */
	public ConstList toMpSelectColumnIdList(MpSelectDataset mpDataset) throws FatalException {
		checkNoEmpty();
		// With no key, or a key without columns, the id list is empty rather than an exception.
		if (pk == null || pk.getListColumn().isEmpty()) {
			return ConstList.createEmpty();
		} else {
			ArrayList list = new ArrayList();
			// Each key column may expand to several packet columns, all of which are appended in
			// key order.
			for (int i = 0; i < pk.getListColumn().size(); i++) {
				MtColumn col = (MtColumn)pk.getListColumn().get(i);
				list.addAll(col.toMpSelectColumns(mpDataset));
			}
			return ConstList.createConfidence(list);
		}
	}
	/**
	 * <B>F</B>rançais : Retourne la liste des colonnes explicitement sélectionnées. <BR>
	 * <B>E</B>nglish : Returns the list of explicitly selected columns.
	 */
	public ConstList getListExplicitColumn() throws FatalException {
		checkNoEmpty();
		return lstExplicitColumn;
	}
	/**
	 * <B>F</B>rançais : Retourne La liste de colonnes. <BR>
	 * <B>E</B>nglish : Returns the list of columns
	 */
	public ConstList getListColumn() throws FatalException {
		checkNoEmpty();
		return lstColumn;
	}
	/**
	 * <B>F</B>rançais : Retourne vrai si une clef primaire existe. <BR>
	 * <B>E</B>nglish : Returns true if a primary key exists.
	 */
	public boolean isExistsPrimaryKey() throws FatalException {
		checkNoEmpty();
		return pk != null;
	}
	/**
	 * <B>F</B>rançais : Retourne la clé primaire s'elle existe ;sinon lance une exception. <BR>
	 * <B>E</B>nglish : Returns the primary key if it exists otherwise throws an exception.
	 */
	public MtPrimaryKey getPrimaryKey() throws FatalException {
		checkNoEmpty();
		// This check guarantees callers never receive a null key from this method.
		if (!isExistsPrimaryKey()) {
			throw new FatalException(this, "The primary key doesn't exist, please check isExistsPrimaryKey() before");
		}
		return pk;
	}
	
	
	
	/**
	 * <B>F</B>rançais : Retourne le tableau des indices de la colonne <b>column</b> dans le resultset.<BR>
	 * <B>E</B>nglish : Returns an array of indices to <b>column</b> in the resultset.
	 */
	public int[] indicesInResult(MtColumn column) throws FatalException {
		checkNoEmpty();
		// The map stays null until toMpSelectColumnList or createManualMapColumnIndex fills it.
		if (mapColumnIndex == null) {
			throw new FatalException(this, "The method toMpSelectColumnList() must be called before calling indexInResult()");
		}
		
		// A column can own several positions. Example: a column expanding to packet columns at
		// positions 3 and 4 returns {3, 4}; the map's own array is returned.
		int[] indices = (int[])mapColumnIndex.get(column);
		if (indices == null) {
			throw new FatalException(this, "Column " + column + " unknown in statement");
		}
		return indices;
	}
	/**
	 * <B>F</B>rançais : Donne le nombre de colonnes distinctes dans le resultset. <BR>
	 * <B>E</B>nglish : Gives the number of distinct columns in the resultset.
	 */
	public int countColumnInResult() throws FatalException {
		checkNoEmpty();
		if (lstColumnForDistinctMpcolumn == null) {
			throw new FatalException(this, "The method toMpSelectColumnList() must be called before calling countColumnInResult()");
		}
		// Counts positions, not columns. Example: two columns that produce the same single packet
		// column count as 1.
		return lstColumnForDistinctMpcolumn.size();
	}
	
	
	
	/**
	 * <B>F</B>rançais : retourne vrai si cette liste contient la colonne <b>column</b>.
	 * @param column colonne.
	 */
	public boolean containsColumn(MtColumn column) throws FatalException {
		checkNoEmpty();
		return lstColumn.contains(column);
	}
	/**
	 * <B>F</B>rançais : retourne toujours faux, la table <b>schemaTable</b> n'est pas recherchée.
	 * @param schemaTable nom de la table.
	 */
	public boolean containsSchemaTable(String schemaTable) throws FatalException {
		// Always false; the argument is never examined.
		return false;
	}
	
	
	/**
	 * <B>F</B>rançais : Donne la cadaine représentant cette liste. <BR>
	 * <B>E</B>nglish : Returns the string representing this list.
	 */
	public String toString() {
		if (lstColumn != null) {
			return lstColumn.toString();
		}
		return "undefined-select";
	}
	/**
	 * <B>F</B>rançais : Retourne le hashCode s'occupant de la liste des colonnes <BR>
	 * <B>E</B>nglish : Returns the hashCode is responsible for the list of columns
	 */
	public int hashCode() {
		// The empty singleton's hash depends only on the class, since its list and key are null.
		int ret = getClass().toString().hashCode() * -1;
		if (lstColumn != null) {
			ret = ret + lstColumn.hashCode() * 3;
		}
		if (pk != null) {
			ret = ret + pk.hashCode() * 11;
		}
		return ret;
	}
	/**
	 * <B>F</B>rançais : Effectue une test d'égalité pour les deux objets. <BR>
	 * <B>E</B>nglish : Performs a test for equality for the two objects :code obj and this, are they equals ?
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (! (obj instanceof SelectStatement)) {
			return false;
		}
		// Together with the identity test above, this makes the empty statement equal only to
		// itself.
		if (this == EMPTY_STATEMENT || obj == EMPTY_STATEMENT) {
			return false;
		}
		SelectStatement ob = (SelectStatement)obj;
		if (MelbaToolkit.notEquals(lstColumn, ob.lstColumn)) {
			return false;
		}
		if (MelbaToolkit.notEquals(pk, ob.pk)) {
			return false;
		}
		return true;
	}
	
	
	
	private void checkNoEmpty() throws FatalException {
		if (isEmpty()) {
			throw new FatalException(this, "Action disabled when isEmpty()");
		}
	}
	private ConstList initMapColumnIndex(MpSelectDataset mpDataset) throws FatalException {
		// Both structures are replaced on every call, so a call discards previous positions.
		mapColumnIndex = new HashMap();
		lstColumnForDistinctMpcolumn = new ArrayList();
		
		// Keys are packet columns and values hold the first position given to each; its size
		// before an insert is the next free position.
		HashMap hashMapMpColonnes = new HashMap();
		ArrayList lstMpColomnes = new ArrayList();
		
		for (int i = 0; i < lstColumn.size(); i++) {
			MtColumn column = (MtColumn)lstColumn.get(i);
			ConstList lstColomnes = null;
			// Sub-columns are paired with packet columns by index: the j-th packet column belongs
			// to the j-th sub-column.
			if (column.containsSubColumns()) {
				lstColomnes = column.getSubColumns();
			}
			List mpColumns = column.toMpSelectColumns(mpDataset);
			int[] indicesInResult = new int[mpColumns.size()];
			for (int j = 0; j < mpColumns.size(); j++) {
				MpSelectColumn mpColumn = (MpSelectColumn)mpColumns.get(j);
				MtColumn col = null;
				if (lstColomnes != null) {
					col = (MtColumn)lstColomnes.get(j);
				}
				Attribute attribute = (Attribute)hashMapMpColonnes.get(mpColumn);
				int indexInResult;
				if (attribute == null) {
					// New packet columns get positions 0, 1, 2 in first-seen order. Example: A
					// gives [x, y] and B gives [y, z], so x is 0, y is 1 and z is 2. A maps to {0,
					// 1}, B to {1, 2}, and the list returned is [x, y, z].
					indexInResult = hashMapMpColonnes.size();
					hashMapMpColonnes.put(mpColumn, new Attribute(indexInResult));
					if (col != null) {
						// The sub-column, when there is one, is recorded instead of its parent, so
						// each position in the distinct list names the column that produced it.
						lstColumnForDistinctMpcolumn.add(col);
					} else {
						lstColumnForDistinctMpcolumn.add(column);
					}
					lstMpColomnes.add(mpColumn);
				} else {
					indexInResult = attribute.getIndexInResult();
				}
				indicesInResult[j] = indexInResult;
				if (col != null) {
					// Each sub-column also gets its own single-position entry, so it can be looked
					// up directly as well as through its parent.
					mapColumnIndex.put(col, new int[] { indexInResult });
				}
			}
			mapColumnIndex.put(column, indicesInResult);
		}
		return ConstList.createConfidence(lstMpColomnes);
	}
	private void manualInitMapColumnIndex() throws FatalException {
		// No packet columns are involved, so repeats are not merged and a column's only position
		// is its list index; sub-columns are rejected because they would need several positions.
		mapColumnIndex = new HashMap();
		lstColumnForDistinctMpcolumn = new ArrayList();
		for (int i = 0; i < lstColumn.size(); i++) {
			MtColumn column = (MtColumn)lstColumn.get(i);
			if (column.containsSubColumns()) {
				throw new FatalException(this, "MtColumns can not contains sub-columns for manual map index : " + column);
			}
			int indexInResult = i;
			lstColumnForDistinctMpcolumn.add(column);
			mapColumnIndex.put(column, new int[] { indexInResult });
		}
	}
	
	
	/** représente une liste des colonnes dans le select. */
	private ConstList lstColumn;
	/** représente une liste des colonnes explicites dans le select. */
	private ConstList lstExplicitColumn;
	/** représente la clé primaire de la table. */
	private MtPrimaryKey pk;
	/** Il s'agit d'un hash map le composé d'attibuts (cf. private class Attribute). */
	private HashMap mapColumnIndex;
	/** représente une collection des colonnes distinctes dans le select. */
	private ArrayList lstColumnForDistinctMpcolumn;
	
	/**
	 * Holds the result position first given to a packet column during initMapColumnIndex.
	 */
	private static class Attribute {
		public Attribute(int indexInResult) throws FatalException {
			this.indexInResult = indexInResult;
		}
		public int getIndexInResult() throws FatalException {
			return indexInResult;
		}
		
		
		public String toString() {
			return "Attribute";
		}
		
		public int hashCode() {
			int ret = getClass().toString().hashCode() * -1;
			// The default -1 is left out of the hash, so an Attribute without a position hashes by
			// class alone.
			if (indexInResult != -1) {
				ret = ret + indexInResult * 5;
			}
			return ret;
		}
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (! (obj instanceof Attribute)) {
				return false;
			}
			Attribute ob = (Attribute)obj;
			if (indexInResult!= ob.indexInResult) {
				return false;
			}
			return true;
		}  
		
		/** indice dans le resultset */
		private int indexInResult = -1;
	}
}
