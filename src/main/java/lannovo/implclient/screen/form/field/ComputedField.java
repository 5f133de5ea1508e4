/*
 * Shows a value computed by an aggregate select query and never lets the user edit it. The
 * constructors store an optional column and the query, and endOfCustomization must run after the
 * setters. It fails when no query is set, turns editing off, registers the query and adds the text
 * field to the container. load runs the query only when the cached result card is null or not up
 * to date, and the value-setting methods clear that cache first. With a column, the displayed text
 * is converted back through it to give a schema value and error checks; without one, the field
 * reports neither.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.MtSelectResultCard;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.util.Message;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.util.FatalException;

/** Un champ dont le contenu retourné après calcul sur la base de données
 * Il n'est pas éditable.
 */
public class ComputedField extends ImplField {

  /** Constructeur externe.
   */
  public ComputedField(
    MtSchemaColumn acol,
    MtAgregatSelectQueryBuilder aselect) throws FatalException {

    // The label defaults to the column's card-form name.
    this(acol, acol.getNameInCardForm(), aselect);
  }

  /** Constructeur externe.
   *  @param aselect La query sur la base de données utilisée pour calculer la valeur
   *    à afficher dans le champ. Le select doit retourner une seule ligne.
   */
  public ComputedField(
    MtSchemaColumn acol,
    String alabel,
    MtAgregatSelectQueryBuilder aselect) throws FatalException {

    super(alabel);
    col = acol;
    setSelect(aselect);
    // Without a column the field has no schema value to report, so it is put in read-only mode;
    // with a column read-only stays false, although the text field itself is made non-editable in
    // endOfCustomization.
    if (col == null)
      setModeReadOnly(true);
    else
      setModeReadOnly(false);
  }
  
  /** Constructeur externe.
   */
  public ComputedField(
    String alabel,
    MtAgregatSelectQueryBuilder aselect) throws FatalException {
    // col stays null here, so the field returns null schema values, reports no errors and adds
    // nothing to the card select.
    super(alabel);
    setSelect(aselect);
    setModeReadOnly(true);
  }
  
  /** Constructeur externe.
   */
  public ComputedField(
    MtAgregatSelectQueryBuilder aselect) throws FatalException {
    // aselect is dereferenced for its main table's singular name before setSelect, so it must not
    // be null here.
    this(aselect.getMainTable().getSingularName(), aselect);
  }

  /** Set la query select sur la base de données utilisée pour calculer la valeur
   * à afficher dans le champ.
   */
  public void setSelect(MtAgregatSelectQueryBuilder aselect) {
    // Only the reference is stored; a null query is accepted here and rejected later by
    // endOfCustomization.
    select = aselect;
  }

  /** Champ typiquement non éditable.
   */
  public void setBackgroundColor(Color c) {
    saisie.setBackground(c);
  }

  /** Champ typiquement non éditable.
   */
  public void setForegroundColor(Color c) {
    saisie.setForeground(c);
  }
  
  /** Fin de l'initialisation du champ qui commence par les différents set.
   */
  public void endOfCustomization() throws FatalException {
    // The null check comes before the parent initialisation, so a field without a query fails
    // before any setup runs.
    if (select == null)
      throw new FatalException(this, "Select de ComputedField null !!!!");
    super.endOfCustomization();
    // Editing is turned off, disabled colours are applied and the parent enabled state is set
    // false before the query is registered and finished; the text field is added to the container
    // last.
    saisie.setEditable(false);
    setToDisabledColor();
    super.setCEnabled(false);
    addFilterableNotOuvrable(select);
    select.endOfCustomization();
    getFrameHollowContainer().add(saisie, false);
  }
  
  /** Redéfinition pour ajouter la colonne utilisée pour le calcul.
   */
  public void internalDeclareColumnSelect(MtCardSelectQueryBuilder selectQueryBuilder) throws FatalException {
    // Only the column's default column is added; with no column the card select is left unchanged.
    if (col != null)
      selectQueryBuilder.selectStatementAddColumn(col.getDefaultColumn());
  }

  /** Donne le focus au champ de saisie.
   */
  public void requestFocus() throws FatalException {
    saisie.requestFocus();
  }
  
  // banalisation de la fonction pour ce champ
  public boolean isCEnabled() { return false; }
  
  // banalisation de la fonction pour ce champ
  protected boolean internalSetCEnabled(boolean state) throws FatalException { return false; }

  // implémente getSchemaValue
  protected SchemaValueSet internalGetSchemaValue() throws FatalException {
    // A deleted state or a missing column gives null rather than a set; otherwise the displayed
    // text is converted to the column's international string form and passed through
    // SimpleColumnField.emptyToNull.
    if (isDeletedState() || (col == null))
      return null;
    String schema_string = col.convertDisplayableToInternationalString(saisie.getText());
    return new SchemaValueSet(new SchemaValue(col, SimpleColumnField.emptyToNull(schema_string)));
  }
  
  // implémente getSchemaValue
  protected SchemaValueSet internalGetNoErrorSchemaValue() throws FatalException {
    // When a column exists and the field is deleted, getErrorMessage throws, so this path does not
    // reach the null return of internalGetSchemaValue in that case.
    if (!getErrorMessage().isEmpty())
      return null;
    return internalGetSchemaValue();
  }
  
  // implémente getSchemaValue
  protected SchemaValueSet internalGetSchemaValueUpdated() throws FatalException {
    // No separate updated value exists, so this is the same set getSchemaValueSet gives.
    return getSchemaValueSet();
  }  

  /** Aucune factorisation.
   */
  public boolean isEmpty() throws FatalException {
    // A deleted field counts as empty even though its text field holds the deleted-state text.
    if (isDeletedState())
      return true;
    return saisie.getText().equals("");
  }
  
  /** Jamais de mise à jour possible sur ce champ.
   */
  public Message isUpdated() throws FatalException {
    // Always a newly built Message, so the field never reports a pending change.
    return new Message();
  }

  /** Aucune factorisation.
   */
  public Message getErrorMessage() throws FatalException {
    // Without a column nothing is validated; with one, the deleted state is fatal here and
    // otherwise the column checks the displayed text.
    if (col == null)
      return new Message();
    if (isDeletedState())
      throw new FatalException(this, "appel impossible quand Etat-supprim\ufffd");
    return col.getErrorMessage(saisie.getText());
  }

  /** Charge les données du select, il est déjà supposé prêt based on the main select.
   */
  public void setDefaultSchemaValue(ExtractedValueSet aExtractedValueSet)
    throws FatalException {
      // Clearing contentAgregat makes the following load always run the query instead of reusing
      // the cached card.
      setDeletedState(false);
      contentAgregat = null;
      load();
  }

  /**
   * setSchemaValue
   * charge les données du select, il est déjà supposé prêt based on the main select
   * @param aSchemaValueSet SchemaValueSet
   * @param no_events_thrown boolean
   * @throws FatalException
   */
  public void setSchemaValue(SchemaValueSet aSchemaValueSet,
                             boolean no_events_thrown) throws FatalException {
    // Same steps as setDefaultSchemaValue: leave the deleted state, drop the cache, then re-query.
    setDeletedState(false);
    contentAgregat = null;
    load();
  }

  /** Vide le texte du champ de saisie.
   */
  public void clearContent() throws FatalException {
    // Only the text is cleared; the cached card is kept, so a later load with an up-to-date card
    // will not bring the text back.
    saisie.setText("");
  }

  /** Redéfinition pour set le texte utilisé en mode supprimé.
   */
  public void setDeletedState(boolean flag) throws FatalException {
    // The deleted-state text comes from the VALUE_DELETEDSTATE customization; leaving the deleted
    // state does not restore text, which is why the setters call load afterwards.
    if (flag)
      saisie.setText((String)getDefaultCustomization("VALUE_DELETEDSTATE"));
    super.setDeletedState(flag);
  }

  /** Redéfinition car le champ est basé sur un select.
   * Appelle super.refresh() puis load().
   */
  public void refresh() throws FatalException {
    // load only re-queries if the cached card is missing or reports it is not up to date.
    super.refresh();
    load();
  }

  /** Recharge le contenu via load().
   */
  public void resetToDefaultSchemaValue() throws FatalException {
    // The cache is not cleared here, so an up-to-date card leaves the text as it is.
    load();
  }

  /** Effectue la query sur la base de données uniquement si la variable
   * contentAgregat est nulle ou not up to date.
   * Conséquence : si le main select est modifié, il faut toujours mettre
   * contentAgregat = null, sinon cette méthode n'a aucun effet.
   */
  public void load() throws FatalException {
    // Example: the first call finds contentAgregat null and runs the query; a second call whose
    // card reports isUpToDate true does nothing, even if clearContent emptied the text in between.
    if (contentAgregat == null || !contentAgregat.isUpToDate()) {
      contentAgregat = select.load();
      // The query must yield exactly one row: a deleted row shows empty text, otherwise the row's
      // values are joined with ", ".
      if (contentAgregat.getUniqueRow().isDeleted())
        saisie.setText("");
      else
        saisie.setText(contentAgregat.getUniqueRow().toDisplayableDefaultString(", "));
    }
  }

  /** @return Le contenu de la méthode colonne.isPartOfPrimaryKey() ou
   * false si la colonne est inconnue.
   */
  public boolean isSchemaPrimaryKey() throws FatalException {
    // The short circuit keeps a missing column from being dereferenced.
    return (col != null) && col.isPartOfPrimaryKey();
  }

  /**
   * Fatal in the deleted state or without a column; otherwise the field supplies no search value.
   */
  protected SchemaValueSet internalGetSchemaValueResearch() throws FatalException {
	  if (isDeletedState() || (col == null))
		  throw new FatalException(this, "method disabled when isDeletedState() || col == null");
	  // aucune valeur de recherche fournie par ce champ
	  return null;
  }

  /**
   * The cast comes from the column's default column, so a field without a column cannot provide
   * one.
   */
  public MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException {
	  if (col != null)
		  return col.getDefaultColumn().getDefaultCastSchemaValue();
	  else
		  throw new FatalException(this, "method disabled when col == null");
  }
  
  /**
   * Size and font apply to the inner text field only.
   */
  protected void internalSetFieldSize(Dimension dim) throws FatalException {
    saisie.setPreferredSize(dim);
  }
  
  protected void internalSetFieldFont(Font aFont) throws FatalException {
    saisie.setFont(aFont);
  }
  
  /** Champ de saisie.
   * Garanti de type String.
   */
  private JTextField saisie = new ComputedFieldTextField(this);
  
  /** Colonne set by constructeur correspondant au contenu du champ.
   */
  private MtSchemaColumn col;

  /** Query select utilisée pour calculer le contenu du champ.
   */
  private MtAgregatSelectQueryBuilder select;
  
  /** Résultat de la dernière query Select chargée par load(),
   * ou null si elle doit être rechargée.
   */
  private MtSelectResultCard contentAgregat;
}
