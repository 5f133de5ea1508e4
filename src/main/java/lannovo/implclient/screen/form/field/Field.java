/*
 * Declares what every form field offers its parent screen: colours and fonts, modes set once
 * before use (marked STATIC), filter handling, the open, close, refresh and hide lifecycle, and
 * reading and writing schema values. A screen asks each field to declare its columns in the card
 * select, then pushes loaded values back through setDefaultSchemaValue or setSchemaValue. The
 * field answers through schema value sets, emptiness, error messages and isUpdated.
 * isSensibleToFilter tells whether a filter change concerns the field, and changeFilter applies a
 * new one to its query selects.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JLabel;

import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.search.MtSourceResearch;
import lannovo.client.screen.internal.Displayable;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.Message;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.SchemaValueSet;
import lannovo.client.value.util.MtSchemaValueModifier;
import lannovo.util.FatalException;

/**
 * Element de base de mise en page.
 */
public interface Field extends MtCustomizable, Displayable {
  /**
   * DYNAMIC; A METTRE A JOUR EN PERMANANCE
   */
  void setFieldParent(FieldParent aFieldParent) throws FatalException;

  /////////////////////
  // version Swing
  /////////////////////

  /**
   * setBackgroundColor.
   * STATIC
   * @param color Color
   */
  void setBackgroundColor(Color color);

  /**
   * setForegroundColor.
   * STATIC
   * @param color Color
   */
  void setForegroundColor(Color color);

  /**
   * setToDisabledColor
   * STATIC
   * @throws FatalException
   */
  void setToDisabledColor() throws FatalException;

  ////////////////////////
  // methodes diverses //
  ////////////////////////
  /**
   * setIsFocusSelect
   * STATIC
   * @param aIsFocusSelect boolean
   * @throws FatalException
   */
  void setIsFocusSelect(boolean aIsFocusSelect) throws FatalException;

  /**
   * setModeReadOnly
   * STATIC
   * @param value boolean
   * @throws FatalException
   */
  void setModeReadOnly(boolean value) throws FatalException;

  ///////////////////////
  // methode touch // semi dynamic
  ///////////////////////
  /**
   * setModeDependentOfMainSelectQueryBuilder
   * STATIC
   * @param flag boolean
   * @throws FatalException
   */
  void setModeDependentOfMainSelectQueryBuilder(boolean flag) throws
      FatalException;

  /**
   * setModeEnabledForUpdate.
   * STATIC
   * @param aModeEnabledForUpdate boolean
   * @throws FatalException
   */
  void setModeEnabledForUpdate(boolean aModeEnabledForUpdate) throws
      FatalException;

  //////////////////////
  // version Swing
  //////////////////////
  Color getDisabledFieldBackgroundColor() throws FatalException;
  /**
   * Foreground partner of the disabled background colour; the two getters below give the
   * normal-state pair.
   */
  Color getDisabledFieldForegroundColor() throws FatalException;
  Color getFieldBackgroundColor() throws FatalException;
  Color getFieldForegroundColor() throws FatalException;
  Font getFieldFont() throws FatalException;

  ///////////////////////
  // methodes de filtrage
  ///////////////////////

  /** Retour
   *  - true si le champ est impacte par un changement de ce filtre
   *  - false si il n'y a pas de rapport entre ce filtre et le champ
   */
  boolean isSensibleToFilter(Filter filtre) throws FatalException;
  /**
   * Companion to isSensibleToFilter above and changeFilter below.
   */
  Filter getCurrentFilter() throws FatalException;

  //////////////////////
  // Methodes courantes
  //////////////////////

  /** Initialisation de l'affichage de l'objet provenant d'un autre objet graphique
   *  Ouvert
   */
  HollowContainer open(MtOpenParameters params) throws FatalException;

  /** Applique un nouveau filtre aux query selects.
   */
  void changeFilter(Filter aFilter) throws FatalException;

  /** Inhibe l'ecran sans ressortir "done".
   *  Appelle de nouveau "ouvert" apres.
   */
  void close() throws FatalException;
  /**
   * ComputedField overrides this to reload its query result after the parent refresh.
   */
  void refresh() throws FatalException;

  /** Les composants sont masques mais leur etat est conserve.
   */
  void hide() throws FatalException;
  /**
   * setModeReadOnly sets this mode; ComputedField turns it on when it has no column.
   */
  boolean isReadOnly() throws FatalException;

  /**
   * isUpdated
   * DYNAMIC
   */
  Message isUpdated() throws FatalException;

  /** @return
   * - true quand une importance est donnee en cas de changement du filtre
   *   ou du select statement de l'ecran.
   * - false sinon.
   */
  boolean isModeDependentOfMainSelectQueryBuilder() throws FatalException;
  /**
   * Text of the label, and the Swing label component that shows it.
   */
  String getLabel() throws FatalException;
  JLabel getComponentLabel() throws FatalException;

  String getStrSchemaValuePourMessage() throws FatalException;
  MtSourceResearch getSourceResearch() throws FatalException;

  /**
   * Lets the field add its columns to the screen's card select; ComputedField adds only its
   * column's default column, and nothing when it has none.
   */
  void declareColumnSelect(MtCardSelectQueryBuilder sel) throws FatalException;

  /**
   * ComputedField implements both setters by clearing its cache and re-running its own query
   * rather than reading the given set.
   */
  void setDefaultSchemaValue(ExtractedValueSet valueSet) throws FatalException;
  void setSchemaValue(SchemaValueSet avalueSet, boolean no_events_thrown) throws FatalException;
  /**
   * In ComputedField only the displayed text is cleared; the cached query result is kept.
   */
  void clearContent() throws FatalException;
  boolean isExistsManualLocation() throws FatalException;
  /**
   * Positions for the input component and its label, used alongside isExistsManualLocation.
   */
  Point getFieldLocation() throws FatalException;
  Point getLabelLocation() throws FatalException;
  /**
   * In ComputedField the no-error variant returns null whenever getErrorMessage is non-empty, and
   * the updated variant is the same as getSchemaValueSet.
   */
  SchemaValueSet getNoErrorSchemaValueSet() throws FatalException;
  SchemaValueSet getSchemaValueSet() throws FatalException;
  SchemaValueSet getSchemaValueSetUpdated() throws FatalException;
  /**
   * ComputedField treats a field in the deleted state as empty.
   */
  boolean isEmpty() throws FatalException;
  /**
   * An empty Message means no error; ComputedField returns one whenever it has no column.
   */
  Message getErrorMessage() throws FatalException;

  /**
   * isSchemaPrimaryKey
   * @return boolean
   * @throws FatalException 
   */
  boolean isSchemaPrimaryKey() throws FatalException;
  
  /**
   * getSchemaValueModifier
   */
  MtSchemaValueModifier getSchemaValueModifier() throws FatalException;
}
