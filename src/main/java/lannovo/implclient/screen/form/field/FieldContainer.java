/*
 * Groups child fields into one cell and forwards most lifecycle and value calls to each child in
 * the order they were added. addField records each child in parallel lists: every field, an
 * optional aggregate select builder at the same index, the fields to save, and the fields that can
 * be loaded. endOfCustomization must run before open or default loading, because it gives each
 * child its parent, sizes the aggregate result cache and builds the label list and positioner.
 * Saved values, errors, emptiness, update state and primary-key status come only from the fields
 * to save.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.ArrayList;

import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.query.MtCardSelectQueryBuilder;
import lannovo.client.query.MtSelectQueryBuilder;
import lannovo.client.query.MtSelectResultCard;
import lannovo.client.query.search.MtInitResearchUnit;
import lannovo.client.query.search.MtSourceResearch;
import lannovo.client.screen.internal.Displayable;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.Message;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.client.value.SchemaValueSet;
import lannovo.implclient.screen.util.Loadable;
import lannovo.implclient.screen.util.MelbaTableLayout;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class FieldContainer extends ImplField implements Loadable{

	public FieldContainer(String strLabel) throws FatalException{
		super(strLabel);
		MelbaTableLayout layout = new MelbaTableLayout(2,0);
		layout.addColumn("H_FILL","V_FILL");
		layout.addColumn("H_ALIGN_LEFT","V_ALIGN_TOP");
		// Passing the layout through setLayout wraps it in a LayoutFieldsPositioner, so a
		// container built this way always has a positioner before customization.
		setLayout(layout);
	}

	public FieldContainer() throws FatalException{
		// The cast selects the label constructor; a bare null would be ambiguous with the Field
		// constructor.
		this((String)null);
	}

	public FieldContainer(Field field) throws FatalException{
		this((String)null);
		addField(field);
	}

	public void addField(Field field) throws FatalException{
		// By default a field is saved unless it reports itself read-only, and it has no aggregate
		// init query.
		addField(field,!field.isReadOnly(),null);
	}

	public void addField(Field field,boolean bASave, MtAgregatSelectQueryBuilder selectQueryBuilder) throws FatalException{
		lstField = lstField.add(field);
		// A null builder is still stored, which keeps index i of this list aligned with index i of
		// lstField. setDefaultSchemaValue and resetToDefaultSchemaValue read both lists by the
		// same index.
		lstSelectAgregatInit = lstSelectAgregatInit.add(selectQueryBuilder);
		addFilterable(field);
		if(selectQueryBuilder!=null){
			addFilterableNotOuvrable(selectQueryBuilder);
		}
		// A read-only container puts every added child into read-only mode and overrides bASave,
		// so none of its children is saved.
		if(isReadOnly()){
			field.setModeReadOnly(true);
			bASave = false;
		}
		if(bASave){
			// Reached only when the caller explicitly asked to save a field that is read-only. The
			// container's own read-only override has already run by this point.
			if(field.isReadOnly())throw new FatalException(this,"A read-only field can not be saved: "+field);
			lstFieldASave = lstFieldASave.add(field);
		}
		if(field instanceof Loadable)lstLoadable = lstLoadable.add(field);
	}

	public void setAffichageLabel(boolean bModeAffichageLabel){
		this.bModeAffichageLabel=bModeAffichageLabel;
	}

	// Surchage de la classe mère
	public void setBackgroundColor(Color color){}

	// Surchage de la classe mère
	public void setForegroundColor(Color color){}

	public void setLayout(LayoutManager layout) throws FatalException{
		// A null layout switches to positioning without a layout manager; hasLayout reports which
		// positioner is in use.
		if(layout!=null)fieldsPositioner = new LayoutFieldsPositioner(layout);
		else fieldsPositioner = new NoLayoutFieldsPositioner();
	}

	public void setFieldsPositioner(FieldsPositioner fieldsPositioner) throws FatalException{
		this.fieldsPositioner = fieldsPositioner;
	}

	// surcharge de la classe mère
	public void endOfCustomization() throws FatalException{
		// If there is at least one child and every child is read-only, the container itself
		// becomes read-only before the children are customized.
		if(isSubFieldReadOnly()) setModeReadOnly(true);
		// strLabel follows the item being processed, so any FatalException is tagged with it. The
		// value "-" marks steps that are not tied to any child.
		String strLabel = "-";
		try{
			// customisation de chaque champ
			for(int i=0;i<lstField.size();i++){
				Field field = (Field)lstField.get(i);
				strLabel = field.getLabel();
				// Every child gets its parent before any child's endOfCustomization runs, because
				// of the separate loop below.
				field.setFieldParent(getFieldParent().createParentDependent(this,field));
			}
			// surcharge de la méthode endOfCustomization pour chaque champ
			for(int i=0;i<lstField.size();i++){
				Field field = (Field)lstField.get(i);
				strLabel = field.getLabel();
				field.endOfCustomization();
			}
			// surcharge de la méthode endOfCustomization pour chaque selectQueryBuilder
			for(int i=0;i<lstSelectAgregatInit.size();i++){
				MtCustomizable custom = (MtCustomizable)lstSelectAgregatInit.get(i);
				if(custom != null) {
					strLabel = custom.toString();
					custom.endOfCustomization();					
				}
			}
			// One slot per added field, all null. internalOpen, setDefaultSchemaValue,
			// resetToDefaultSchemaValue and internalSetFilter index into this array, so this
			// method must have run first.
			tabSelectAgregatInitResult = new MtSelectResultCard[lstSelectAgregatInit.size()];
			// On initialise le gestionnaire de libellés
			ArrayList lstLabels = new ArrayList();
			for(int i = 0 ; i < lstField.size() ; i ++) {
				Field field = (Field)lstField.get(i);
				strLabel = field.getLabel();
				// Labels are collected in field order, so label i belongs to field i.
				lstLabels.add(field.getComponentLabel());
			}
			strLabel = "-";
			fieldLabelList = new FieldContainerLabelList(bModeAffichageLabel, ConstList.createConfidence(lstLabels));
			if(fieldsPositioner!=null){
				// The positioner receives the fields and the labels before its own customization
				// ends; a null positioner is reported as fatal.
				fieldsPositioner.init(lstField,fieldLabelList);
				fieldsPositioner.endOfCustomization();
			}
			else throw new FatalException(this,"fieldsPositioner == null");
		}
		catch(FatalException ex){
			throw ex.addMessageString(this,"about "+strLabel);
		}
	}

	public boolean hasLayout() throws FatalException{
		return fieldsPositioner instanceof LayoutFieldsPositioner;
	}

	public ConstList toConstList() throws FatalException{
		return lstField;
	}

	/***************************************************************************
	 * Rassembler tous les SelectColumn
	 */
	protected void internalDeclareColumnSelect(MtCardSelectQueryBuilder selectQuery) throws FatalException{
		// Every child adds its columns to the same shared select query.
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).declareColumnSelect(selectQuery);
	}

	/***************************************************************************
	 * Le SchemaValue du FieldContainer est la somme des SchemaValue des Champs a saucegarder
	 */
	protected SchemaValueSet internalGetSchemaValueUpdated() throws FatalException{
		SchemaValueSet schemaValueSet = new SchemaValueSet();
		// Only the fields to save contribute. Unlike internalGetSchemaValue, a child's result is
		// added here without a null check.
		for(int i=0;i<lstFieldASave.size();i++)schemaValueSet = schemaValueSet.add(((Field)lstFieldASave.get(i)).getSchemaValueSetUpdated());
		return schemaValueSet;
	}

	protected SchemaValueSet internalGetSchemaValue() throws FatalException{
		SchemaValueSet schemaValueSet = new SchemaValueSet();
		for(int i=0;i<lstFieldASave.size();i++){
			SchemaValueSet schemaValueSetField = ((Field)lstFieldASave.get(i)).getSchemaValueSet();
			// Children that return null are skipped, so the union holds only the sets that exist.
			if(schemaValueSetField!=null)schemaValueSet = schemaValueSet.add(schemaValueSetField);
		}
		return schemaValueSet;
	}

	protected SchemaValueSet internalGetNoErrorSchemaValue() throws FatalException{
		SchemaValueSet schemaValueSet = new SchemaValueSet();
		for(int i=0;i<lstFieldASave.size();i++){
			SchemaValueSet schemaValueSetField = ((Field)lstFieldASave.get(i)).getNoErrorSchemaValueSet();
			if(schemaValueSetField!=null)schemaValueSet = schemaValueSet.add(schemaValueSetField);
		}
		return schemaValueSet;
	}

	/***************************************************************************
	 * Le champ est vidde si tous les champs lui appartenant sont vides
	 */
	public boolean isEmpty() throws FatalException{
		boolean bEmpty = true;
		// The loop stops at the first non-empty field. A container with nothing to save counts as
		// empty.
		for(int i=0;bEmpty && i<lstFieldASave.size();i++)bEmpty = ((Field)lstFieldASave.get(i)).isEmpty();
		return bEmpty;
	}

	// surcharge de la classe mère
	public String getStrSchemaValuePourMessage() throws FatalException{
		String strResult;
		// With no field to save, the message shows a placeholder instead of an empty string.
		if(lstFieldASave.isEmpty())strResult = "- nothing to save -";
		else{
			StringBuffer buf = new StringBuffer();
			for(int i=0;i<lstFieldASave.size();i++){
				buf.append(((Field)lstFieldASave.get(i)).getStrSchemaValuePourMessage()+"\n");
			}
			strResult = buf.toString();
		}
		return strResult;
	}

	public void setDefaultSchemaValue(ExtractedValueSet valueSet) throws FatalException{
		String strLabel = "-";
		try{
			for(int i=0;i<lstField.size();i++){
				Field		field		= (Field)lstField.get(i);
				strLabel = field.getLabel();
				MtSelectQueryBuilder selectQueryAgregatInit = ((MtAgregatSelectQueryBuilder)lstSelectAgregatInit.get(i));
				// Because && binds tighter than ||, a field uses the main value set when it has no
				// aggregate builder. It also uses it when the value set is not deleted and the
				// field depends on the main select builder. Otherwise the field's own aggregate
				// builder supplies its row.
				boolean		bNormal		= selectQueryAgregatInit==null || !valueSet.isDeleted() && field.isModeDependentOfMainSelectQueryBuilder();
				if(bNormal)field.setDefaultSchemaValue(valueSet);
				else if(tabSelectAgregatInitResult[i]==null || !tabSelectAgregatInitResult[i].isUpToDate()){
					// A stuck builder is not loaded. The field receives an empty value set, and
					// the cache is cleared so the next call tries again.
					if(!selectQueryAgregatInit.isStuck()){
						tabSelectAgregatInitResult[i] = selectQueryAgregatInit.load();
						field.setDefaultSchemaValue(tabSelectAgregatInitResult[i].getUniqueRow());
					}
					else{
						tabSelectAgregatInitResult[i] = null;
						field.setDefaultSchemaValue(new ExtractedValueSet());
					}
				}
			}
		}
		catch(FatalException ex){
			throw ex.addMessageString(this,"about '"+strLabel+"'");
		}
	}

	public Message getErrorMessage() throws FatalException{
		Message msg = new Message();
		for(int i=0;i<lstFieldASave.size();i++){
			Field field = (Field)lstFieldASave.get(i);
			Message submsg = field.getErrorMessage();
			if(!submsg.isEmpty()){
				// When labels are shown, each child's errors are prefixed with the customized
				// MSGPART_ERROR_FOR text, the field label and " : ". For example, the prefix could
				// read "<error-for text> Name : ".
				if(fieldLabelList.isModeAffichageLabel())submsg = submsg.addPrefixe(((String)getDefaultCustomization(MSGPART_ERROR_FOR))+" "+field.getLabel()+" : ");
				msg = msg.add(submsg);
			}
		}
		return msg;
	}

	public void setSchemaValue(SchemaValueSet schemaValueSet, boolean bUpdate) throws FatalException{
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).setSchemaValue(schemaValueSet,bUpdate);
	}

	// surcharge de la methode de la classe Field
	public void clearContent() throws FatalException{
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).clearContent();
	}

	/***************************************************************************
	 * Le champ container est une clé primaire s'il contient au moins un champ
	 * à sauver et si tous les champs à sauver sont des clé primaires.
	 */
	public boolean isSchemaPrimaryKey() throws FatalException{
		// Starts false when nothing is saved, so an empty container is never a primary key.
		boolean bPrimaryKey = !lstFieldASave.isEmpty();
		for(int i=0;bPrimaryKey && i<lstFieldASave.size();i++)bPrimaryKey = ((Field)lstFieldASave.get(i)).isSchemaPrimaryKey();
		return bPrimaryKey;
	}

	protected void internalOpen(MtOpenParameters openParameters, HollowContainer container) throws FatalException{
		String strLabel = "-";
		try{
			// On remet tous les resultats d'initialisation a null
			for(int i=0;i<tabSelectAgregatInitResult.length;i++)tabSelectAgregatInitResult[i]=null;
			// On ouvre chaque item du containeur dans l'ordre
			ArrayList lstSquare = new ArrayList();
			for(int i=0;i<lstField.size();i++){
				Field field = (Field)lstField.get(i);
				strLabel = field.getLabel();
				// Each child is opened in list order, and its result is kept in the same order so
				// the positioner can match it with field i and label i.
				lstSquare.add(field.open(openParameters));
			}
			// On positionne les items a l'interieur de la cellule
			fieldsPositioner.position(container,ConstList.createConfidence(lstSquare));
		}
		catch(FatalException ex){
			throw ex.addMessageString(this,"about "+strLabel);
		}
	}

	public void close() throws FatalException{
		super.close();
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).close();
	}

	public void refresh() throws FatalException{
		super.refresh();
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).refresh();
	}

	public void hide() throws FatalException{
		super.hide();
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).hide();
	}

	/***************************************************************************
	 * reechargement des données par defaut
	 */
	public void resetToDefaultSchemaValue() throws FatalException{
		String strLabel = "-";
		try{
			for(int i=0;i<lstField.size();i++){
				Field field = (Field)lstField.get(i);
				strLabel = field.getLabel();
				MtSelectQueryBuilder selectQueryAgregatInit = (MtAgregatSelectQueryBuilder)lstSelectAgregatInit.get(i);
				// Unlike setDefaultSchemaValue, the main value set is not considered here. An
				// aggregate field is reloaded only when its cache is missing or stale. Every other
				// case, including a fresh cache, falls back to the child's own
				// resetToDefaultSchemaValue.
				if(selectQueryAgregatInit!=null && (tabSelectAgregatInitResult[i]==null || !tabSelectAgregatInitResult[i].isUpToDate())){
					if(!selectQueryAgregatInit.isStuck()){
						tabSelectAgregatInitResult[i] = selectQueryAgregatInit.load();
						field.setDefaultSchemaValue(tabSelectAgregatInitResult[i].getUniqueRow());
					}
					else{
						tabSelectAgregatInitResult[i] = null;
						field.setDefaultSchemaValue(new ExtractedValueSet());
					}
				}
				else field.resetToDefaultSchemaValue();
			}
		}
		catch(FatalException ex){
			throw ex.addMessageString(this,"about "+strLabel);
		}
	}

	public void requestFocus() throws FatalException{
		for(int i=0;i<lstField.size();i++){
			Field field = (Field)lstField.get(i);
			// Focus goes to the first enabled child only. If no child is enabled, nothing gets
			// focus.
			if(field.isCEnabled()){
				field.requestFocus();
				break;
			}
		}
	}

	/***************************************************************************
	 * setCEnabled -- on met tous les champs du container à l'état enabled
	 */
	protected boolean internalSetCEnabled(boolean bEnabled) throws FatalException{
		for(int i=0;i<lstField.size();i++){
			Displayable displayable = (Field)lstField.get(i);
			// Every child receives the same state, and the requested state is returned unchanged.
			displayable.setCEnabled(bEnabled);
		}
		return bEnabled;
	}

	public void setDeletedState(boolean bDeleted) throws FatalException{
		super.setDeletedState(bDeleted);
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).setDeletedState(bDeleted);
	}

	// seul le passage en lecture seule est propagé aux champs
	protected void internalSetModeReadOnly(boolean bReadOnly) throws FatalException{
		// Leaving read-only mode is not propagated, so children that were made read-only stay that
		// way.
		if(!bReadOnly)return;
		for(int i=0;i<lstField.size();i++)((Field)lstField.get(i)).setModeReadOnly(bReadOnly);
	}

	/***************************************************************************
	 * Le champ container est dans un état modifié si au moins un des champs à
	 * sauver est dans un état modifié
	 */
	public Message isUpdated() throws FatalException{
		Message msg = new Message();
		for(int i=0;i<lstFieldASave.size();i++)
		msg = msg.add(((Field)lstFieldASave.get(i)).isUpdated());
		return msg;
	}

	public void load() throws FatalException{
		// Only the children recorded as Loadable in addField are loaded.
		for(int i=0;i<lstLoadable.size();i++)((Loadable)lstLoadable.get(i)).load();
	}

	protected void internalSetFieldSize(Dimension dimension) throws FatalException{
		// The size given to the container becomes the upper bound for the positioner.
		fieldsPositioner.setMaxSize(dimension);
	}

	protected void internalSetFieldFont(Font font) throws FatalException{
	}

	protected void internalSetFilter(Filter filter) throws FatalException{
		// A new filter invalidates every cached aggregate result, so the next default loading
		// queries again.
		for(int i=0;i<tabSelectAgregatInitResult.length;i++)tabSelectAgregatInitResult[i]=null;
	}

	// méthodes privees ========================================================

	private boolean isSubFieldReadOnly() throws FatalException{
		if(lstField.isEmpty())return false;
		for(int i=0;i<lstField.size();i++){
			Field field = (Field)lstField.get(i);
			if(!field.isReadOnly())return false;
		}
		return true;
	}

	public MtSourceResearch getSourceResearch() throws FatalException{
		// This is only defined for exactly one child; any other count, including zero, throws.
		if(lstField.size()==1)return((Field)lstField.get(0)).getSourceResearch();
		else throw new FatalException(this,"method disabled in FieldContainer! Cannot get a MtSourceResearch because there are '"+lstField.size()+"' sub-fields");
	}

	public void addResearchUnit(MtInitResearchUnit researchUnit) throws FatalException{
		for(int i=0;i<lstField.size();i++){
			Field field = (Field)lstField.get(i);
			// Each child must provide a source research, and every child receives the same
			// research unit.
			field.getSourceResearch().addResearchUnit(researchUnit);
		}

	}

	public MtCastSchemaValue getDefaultCastSchemaValue() throws FatalException{
		if(lstField.size()==1)return((Field)lstField.get(0)).getSourceResearch().getDefaultCastSchemaValue();
		else throw new FatalException(this,"method disabled in FieldContainer! Cannot create a DefaultCastSchemaValue");
	}

	// liste des champs du container  ==========================================

	private ConstList				lstField		= ConstList.createEmpty();
	private ConstList				lstLoadable		= ConstList.createEmpty();
	private ConstList				lstFieldASave	= ConstList.createEmpty();
	private ConstList				lstSelectAgregatInit = ConstList.createEmpty();
	/**
	 * Cached aggregate result per field index; null means the next default loading must run the
	 * builder.
	 */
	private MtSelectResultCard[]	tabSelectAgregatInitResult;

	// variables membres =======================================================

	private FieldsPositioner		fieldsPositioner;
	private FieldContainerLabelList	fieldLabelList;
	/**
	 * Labels are shown unless setAffichageLabel is called before endOfCustomization, which copies
	 * this flag into the label list.
	 */
	private boolean					bModeAffichageLabel = true;

	// constantes string =======================================================

	public static final String	MSGPART_ERROR_FOR = "MSGPART_ERROR_FOR";
}
