/*
 * Column as a screen table sees it, distinct from the server-side MtSchemaColumn it may correspond
 * to. It builds MpSelectColumn packets checked against a received MpSelectDataset, exposes names
 * and display attributes, supplies value formaters and error messages, can declare the join of a
 * dependent foreign key into a select builder, and may group sub-columns under one super-column.
 */
package lannovo.client.toserver.schema;

import java.util.List;

import lannovo.client.query.MtSelectQueryBuilder;
import lannovo.client.util.Message;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * toMpSelectColumns returns a raw List of identical columns, whereas toSingleMpSelectColumn builds
 * exactly one and also needs a head dataset. isExistsDependentForeignKey is the test to make
 * before declareDependentForeignKeyJoin, and containsSubColumns before getSubColumns.
 */
public interface MtColumn
{
	// etude de l'existence d'une colonne
	// dans la description SelectDataset reque
	public boolean isContainedBy(MpSelectDataset msd) throws FatalException;

	//  creation d'une liste de MpSelectColumn identiques
	//  construites sous le controle d'une description SelectDataset reque
	public List toMpSelectColumns(MpSelectDataset msd) throws FatalException;

	// creation d'un MpSelectColumn unique
	// construit sous le controle d'une description SelectDataset reque
	public MpSelectColumn toSingleMpSelectColumn(MpSelectDataset msd, MpSelectDataset head) throws FatalException;

	// recherche des attribus abstraits
	public String getDbSchemaName() throws FatalException;
	/**
	 * Paired existence test: check isExistsDbNickname before relying on getDbNickname.
	 */
	public boolean isExistsDbNickname() throws FatalException;
	public String getDbNickname() throws FatalException;
	public String getNameInCardForm() throws FatalException;
	public String getNameInList() throws FatalException;
	public boolean isPartOfPrimaryKey() throws FatalException;
	public boolean isAgregat() throws FatalException;
	public boolean isVisible() throws FatalException;
	public boolean isAdapteNbLettersForDisplaying() throws FatalException;
	public int getNbLettersForDisplaying() throws FatalException;
	public int getDefaultOrder() throws FatalException;
	public boolean isDefaultDesc() throws FatalException;
	/**
	 * The default cast here mirrors the one exposed by MtSourceResearch.
	 */
	public MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException;

	// recherche si la colonne apparente correspond a la colonne SQL interrogee
	// dans l'ecran implementant cette recherche
	public boolean isCorrespondingTo(MtSchemaColumn columnSQL) throws FatalException;

	// resultat vrai si les MtColumn d'entree et de sortie correspondent
	// au mime object dans le mime MtTable
	public boolean extractSameData(MtColumn colonneParallele) throws FatalException;

	// recherche d'un mtValueFormater a la demande
	public MtValueFormater getSingleValueFormater() throws FatalException;
	/**
	 * getSingleValueFormater takes no argument, while getValueFormater chooses a formater by an
	 * int position.
	 */
	public MtValueFormater getValueFormater(int position) throws FatalException;

	// conversion de la chaine de caracteres
	// et recherche d'un message d'erreur associe en cas d'echec
	public Message getErrorMessage(String s) throws FatalException;

	// test de l'existence d'une foreign key dependante
	public boolean isExistsDependentForeignKey() throws FatalException;
	// declaration de la jointure de la foreign key dependante
	public void declareDependentForeignKeyJoin(MtSelectQueryBuilder smqb) throws FatalException;

	// renvoie une liste contenant la table a laquelle apparient cette collone
	public ConstList getListTable() throws FatalException;

	// test de l'existence de sous colonnes
	public boolean containsSubColumns() throws FatalException;

	// renvoie une liste contenant l'ensemble des sous colonnes de la supercolonne
	public ConstList getSubColumns() throws FatalException;

}
