/*
 * Holds the export settings of one column: whether it is included, its position, and the text put
 * before and after its value. The Swing widgets are only built once setColumnConfigManager is
 * called, so every method that touches a widget needs that call first. User edits on the widgets
 * are forwarded to the ColumnConfigManager, which checks them and writes the accepted values back
 * through setValidePosition and setValideToInclude. The checkbox and text fields show what was
 * typed, while validePosition and valideToInclude keep the last accepted state.
 */
package lannovo.implclient.screen.export;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.util.FatalException;

/**
 * Ceci n'est pas un composant graphique. La configuration pour une colonne.
 * I.e.:
 *		- est-ce que la colonne est incluse ? (Oui/Non)
 *		- quelle position aura t-elle dans l'export ? 
 *		- quel texte sera ajouté avant ?
 *		- quel texte sera ajouté après ?
 *
 */

class ColumnConfig {
	private MtColumn column  ;
	private JCheckBox chkIsToInclude ;
	private JTextField txtBefore, txtAfter ;
	JTextField txtPosition ;
	private JLabel lblTitleColumn ;
	/**
	 * Last accepted position, 1-based among the included columns, and -1 until the manager assigns
	 * one. It is kept while the column is excluded, so a re-included column can try to return to
	 * it.
	 */
	private int validePosition = -1 ;
	/**
	 * Accepted include state. While the manager is handling a checkbox change, the checkbox may
	 * already differ from this value.
	 */
	private boolean valideToInclude = true ;
	private String nameInList ;
	
	private static Font fontTitleColumn = new Font("arial", Font.PLAIN, 10 ) ;

	/**
	 * le champ this.manager ne sera défini qu'ensuite.
	 */
	private ColumnConfigManager manager ;

	public ColumnConfig(MtColumn column) throws FatalException {
		this.column = column ;
		this.nameInList = column.getNameInList() ;
	}

	/**
	 * The components are built before the field is set, and their listeners use the manager passed
	 * here rather than this field.
	 */
	public void setColumnConfigManager(ColumnConfigManager  manager) throws FatalException {
		initComponents(manager) ;
		this.manager=manager ;
	}
	public String toString(){
		return "ColumnConfig: "+nameInList ;
	}
	
	
	/** Permet d'indiquer si la colonne est à inclure ou à ne pas inclure.
	  * C'est une méthode à utiliser dans un contexte de modif. programmée. 
	 */
	public void setToInclude(boolean is) throws FatalException {
		this.chkIsToInclude.setSelected(is) ;
		// Mettre à jour le reste du composant (grisage des autres)
		manager.modifyToInclude(this) ;
	}

	
	/**
	 * Définit le texte ajouté avant la valeur de la colonne
	 */
	public void setBeforeString(String before) throws FatalException {
		checkIsToInclude() ;
		if (before == null)before = "" ;
		txtBefore.setText(ExportPanelControl.convertJavaStringToUser(before)) ;
	}
	/**
	 * Définit le texte ajouté après la valeur de la colonne
	 */
	public void setAfterString(String after) throws FatalException {
		checkIsToInclude() ;
		if (after == null)after = "" ;
		txtAfter.setText(ExportPanelControl.convertJavaStringToUser(after)) ;
	}

	/**
	 * The manager parses the text just written. A value outside 1 to the number of included
	 * columns is replaced by the previous valid position, and nothing moves.
	 */
	public void setPosition(int newPosition) throws FatalException {
		checkIsToInclude() ;
		txtPosition.setText(String.valueOf(newPosition)) ;
		// Mettre à jour le reste du composant (grisage des autres)
		manager.modifyPosition(this) ;
	}
	
	
	/**
	 * Accesseurs
	 */
	/** return column  */
	public MtColumn getColumn() throws FatalException{
		return this.column ;
	}
	/** return valideToInclude */
	public boolean isToInclude() throws FatalException{
		return valideToInclude ;
	}
	/** return txtBefore.getText() */
	public String getBeforeString() throws FatalException{
		checkIsToInclude() ;
		return ExportPanelControl.convertUserStringToJava(txtBefore.getText()) ;
	}
	/** return txtAfter.getText() */
	public String getAfterString() throws FatalException{
		checkIsToInclude() ;
		return ExportPanelControl.convertUserStringToJava(txtAfter.getText()) ;
	}
	/**
	 * Returns the accepted position, not the text field, which may hold input that has not been
	 * checked yet. Throws for an excluded column.
	 */
	public int getPosition() throws FatalException{
		checkIsToInclude() ;
		return validePosition ;
	}

	
	/**
	 * Accesseurs (package)
	 */
	JCheckBox getChkIsToInclude(){
		return this.chkIsToInclude ;
	}
	JTextField getTxtAfter(){
		return this.txtAfter ;
	}
	JTextField getTxtBefore(){
		return this.txtBefore ;
	}
	JTextField getTxtPosition(){
		return this.txtPosition ;
	}
	JLabel getLblTitleColumn(){
		return this.lblTitleColumn ;
	}
	String getComponentPosition() {
		return txtPosition.getText() ;
	}
	/**
	 * Pass false when the text field already shows newVal, as after the user typed it, so the
	 * field is not rewritten.
	 */
	void setValidePosition(int newVal, boolean updateComponents) throws FatalException {
		if (updateComponents) {
			txtPosition.setText(String.valueOf(newVal)) ;
		}
		validePosition = newVal ;
	}
	/**
	 * Unlike getPosition, this does not require inclusion. It is used when a column is
	 * re-included, to recover the position it had before.
	 */
	int getPositionEvenIfDisabled() throws FatalException{
		return validePosition ;
	}
	boolean getComponentToInclude(){
		return this.chkIsToInclude.isSelected() ;
	}
	/**
	 * Met à jour l'état "à inclure", et la case à cocher si updateComponents vaut true.
	 */
	void setValideToInclude(boolean newVal, boolean updateComponents) throws FatalException {
		if (updateComponents) {
			chkIsToInclude.setSelected(newVal) ;
		}
		valideToInclude = newVal ;
	}
	/**
	 * Activer/Désactiver les composants
	 */
	void setConfigEnabled(boolean is) {
		// Only makes the text fields read-only. The checkbox stays usable, so the column can be
		// included again.
		txtAfter.setEditable(is) ;
		txtBefore.setEditable(is) ;
		txtPosition.setEditable(is) ;
	}
	/**
	 * Affiche la position valide dans txtPosition (vide si aucune)
	 */
	void displayValidePosition() {
		String tmpPos ;
		// Used to undo invalid input: with validePosition 3, a typed "a" is replaced by "3", and
		// with -1 the field is emptied.
		if (validePosition != -1)tmpPos= String.valueOf(validePosition) ;
		else tmpPos = "" ;
		this.txtPosition.setText(tmpPos) ;
	}
	/**
	 * Permet d'ajouter tous ces composants à un JPanel, pour configuer le nom des colonnes
	 */
	void addComponentsIn(JPanel jp) throws FatalException {
		// Only adds the widgets. Their bounds are set beforehand by
		// ColumnConfigManager.addComponentsIn, which calls this after positioning each widget.
		jp.add(chkIsToInclude) ;
		jp.add(txtPosition) ;
		jp.add(lblTitleColumn) ;
		jp.add(txtBefore) ;
		jp.add(txtAfter);
	}
	
	
	
	/*
	 * UTILITAIRES ---------------------------------------------
	 */
	private void checkIsToInclude() throws FatalException{
		// Guards the getters and setters that only make sense for an included column. isToInclude
		// reads the accepted state, not the checkbox.
		if (!isToInclude()) {
			throw new FatalException(this, "A method requires to be isToInclude(), here") ;
		}
	}
	// --------------------- Management de la modification du champ ---------------
	private void initComponents(final ColumnConfigManager manager2) throws FatalException {

		// Starts checked from valideToInclude, which is true at construction, matching the manager
		// counting every column as included.
		chkIsToInclude = new JCheckBox("", valideToInclude) ;
		chkIsToInclude.setBackground(ExportPanelControl.CHECKBOX_COLOR_BACKGROUND);
		chkIsToInclude.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The manager reads the new checkbox state itself, so the event is not inspected.
				manager2.modifyToInclude(ColumnConfig.this);
			}});
		
		txtBefore = new JTextField("", 2) ;
		txtBefore.setFont(fontTitleColumn) ;
		txtBefore.getDocument().addDocumentListener(new javax.swing.event.DocumentListener(){
			public void changedUpdate(DocumentEvent e) {manager2.modifyBefore(ColumnConfig.this);}
			public void insertUpdate(DocumentEvent e) {manager2.modifyBefore(ColumnConfig.this) ;}
			public void removeUpdate(DocumentEvent e) {manager2.modifyBefore(ColumnConfig.this) ;}
		});
		txtAfter = new JTextField("", 2) ;
		txtAfter.setFont(fontTitleColumn) ;
		txtAfter.getDocument().addDocumentListener(new javax.swing.event.DocumentListener(){
			public void changedUpdate(DocumentEvent e) {manager2.modifyAfter(ColumnConfig.this) ;}
			public void insertUpdate(DocumentEvent e) {manager2.modifyAfter(ColumnConfig.this) ;}
			public void removeUpdate(DocumentEvent e) {manager2.modifyAfter(ColumnConfig.this) ;}
		});
		
		/*
		 * txtPosition : la position saisie est validée à la perte du focus ou sur Enter.
		 */
		txtPosition = new JTextField("", 2) ;
		txtPosition.setFont(fontTitleColumn) ;

		txtPosition.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				// Selecting all the text lets a typed digit replace the current position.
				txtPosition.selectAll() ;
			}
			public void focusLost(FocusEvent e) {
				txtPosition.select(0, 0) ;
				// Checks the position on focus loss. After Enter has already applied a value, this
				// second call finds the same position and moves nothing.
				manager2.modifyPosition(ColumnConfig.this);
			}
		});
		// Validation de la position sur Enter
		txtPosition.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
		        if (e.getKeyCode() == KeyEvent.VK_ENTER){
					manager2.modifyPosition(ColumnConfig.this);
		        }
			}
		});
		// The title shows the column's name in the list, in the small shared font.
		lblTitleColumn = new JLabel(column.getNameInList()) ;
		lblTitleColumn.setFont(fontTitleColumn) ;
	}
}
