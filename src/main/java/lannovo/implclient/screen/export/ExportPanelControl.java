/*
 * Builds a Swing window where the user picks separators, a header option, a selected-rows option
 * and per-column settings, then exports a row set as text through one of several export managers.
 * The calls must come in order: the constructor loads defaults from the customization stored for
 * this class, callers then add included columns and export managers, endOfCustomization builds the
 * window once, and only then may launch be called with the rows and selection. Each export button
 * turns the current widget state into an ExportStringBuilder through configureExportStringBuilder.
 * It passes the built text and the row set title to its manager and closes the window when the
 * manager reports success. Reset restores the stored defaults after the user confirms.
 */
package lannovo.implclient.screen.export;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import lannovo.client.main.ClientToolkit;
import lannovo.client.screen.MtExportManager;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.util.HollowContainer;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.MtFilterList;
import lannovo.implclient.screen.DependentFrame;
import lannovo.util.ConstList;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

/**
 * Gère le panneau d'exportation implémentée de manière Swing
 */
public class ExportPanelControl implements MtCustomizable
{
   /**
    * Wraps every column of the list in a ColumnConfig, keeping list order, and hands them to a
    * ColumnConfigManager together with the default before and after labels. The Boolean parameters
    * must be present, because booleanValue is called on them directly.
    */
   public ExportPanelControl(ConstList /* of MtColumn */ lstColumnValuesDB)
      throws FatalException {
      toolkit = ClientToolkit.getDefault();
      
      ArrayList liste = new ArrayList();
      
      for (int i=0; i<lstColumnValuesDB.size(); i++)
      {
         final MtColumn c = (MtColumn) lstColumnValuesDB.get(i);
         liste.add(new ColumnConfig(c));
      }
      
      columnConfigManager = new ColumnConfigManager(
         ConstList.createConfidence( liste ),
         ((String) getDefaultCustomization(LABEL_BEFORE)),
         ((String) getDefaultCustomization(LABEL_AFTER))
      );
      // These four values are written into the widgets by createComponent and restored by doReset,
      // so the setters can still override them after construction.
      setDefaultColumnSeparator( (String) getDefaultCustomization(COLUMN_SEPARATOR) );
      setDefaultLineSeparator( (String) getDefaultCustomization(LINE_SEPARATOR) );
      setDefaultColumnNameAsFirstLine( ((Boolean) getDefaultCustomization(COLUMN_NAME_AS_FIRST_LINE)).booleanValue() );
      setDefaultOnlySelectedRows( ((Boolean) getDefaultCustomization(ONLY_SELECTED_ROWS)).booleanValue() );
      dialogReset = (MtSimpleResponseBox) getDefaultCustomization(DIALOG_RESET);	  
   }
   
   
   /** chaîne à utiliser entre deux colonnes
    * 
    */
   public void setDefaultColumnSeparator(String defaultColumnSeparator)
      throws FatalException {
      // Only stored here; it reaches the text field when createComponent runs, and doReset reads
      // it again, so a later call changes only what reset restores.
      this.defaultColumnSeparator = defaultColumnSeparator;
   }
  
   
   /** chaîne à rajouter en fin de ligne
    */
   public void setDefaultLineSeparator(String defaultLineSeparator)
      throws FatalException {
      this.defaultLineSeparator = defaultLineSeparator;
   }


   /** nom de la colonne dans la première ligne
    * 
    */
   public void setDefaultColumnNameAsFirstLine(boolean bDefaultColumnNameAsFirstName)
      throws FatalException {
      // Applied to the header checkbox when the component is built and again on every reset.
      this.bDefaultColumnNameAsFirstName = bDefaultColumnNameAsFirstName;
   }

   /** on n'exporte que les lignes sélectionnées
    * 
    */
   public void setDefaultOnlySelectedRows(boolean bOnlySelectedRows)
      throws FatalException {
      // Serves both as the default and as the value put back on the checkbox on each launch that
      // has a selection, so the user's previous choice is not kept between launches.
      this.bOnlySelectedRows = bOnlySelectedRows;
   }


   /** colonnes à proposer en la personnalisation
    * 
    * @param column L'instance de la colonne à exporter
    * @param beforeString la chaîne à ajouter avant
    * @param afterString la chaîne à ajouter après
    */
   public void addIncludedColumn(MtColumn column, String beforeString, String afterString)
      throws FatalException {
      // la configuration est une colonne à inclure
      ColumnConfig columnConfig = columnConfigManager.getColumnConfig(column);
      // Only this call marks a column for export here; the manager decides the order in which
      // included columns are later returned to configureExportStringBuilder.
      columnConfig.setToInclude(true); // inclure en la sortie
      columnConfig.setAfterString(afterString);
      columnConfig.setBeforeString(beforeString);
   }

   
   /** ajoute un exportateur du contenu formaté selon l'utilisateur
    * 
    */
   public void addExportManager(MtExportManager exportManager)
      throws FatalException {
      // Managers must be added before endOfCustomization, because createComponent makes one button
      // per manager only once; a manager added later gets no button.
      lstExportManager.add(exportManager);
   }
   
   
   // termine les personnalisations
   public void endOfCustomization()
      throws FatalException {
      // A second call returns at once, so the window and widgets are built only once and later
      // customization has no effect on the widgets.
      if (bAlreadyFixed) return;
      bAlreadyFixed=true;
      
      // construit le cadre
      cadre = new DependentFrame(
         (String) getDefaultCustomization(FRAME_TITLE),
         createComponent()
      );
   }
   private boolean bAlreadyFixed=false;

   
   // lance
   public void launch(MtFilterList /* Of AbstractEntry */ rowSet, int[] selectedIndices)
      throws FatalException {
      // The checkboxes, text fields and buttons exist only after createComponent, so launching
      // earlier would have nothing to configure.
      if (!bAlreadyFixed)
         throw new FatalException(this, "You must call endOfCustomization() before");

      // A null row set is allowed; the loop below then disables every export button, and
      // doExportIn also refuses a null row set.
      this.rowSet=rowSet; // il est encore possible que cela soit null, inportant pour les boutons
      
      // With no selection, for example an array of length 0, the checkbox is cleared and disabled
      // so that doExportIn passes null and every row is exported.
      if ((selectedIndices==null) || (selectedIndices.length<=0))
      {
         this.selectedIndices=null;
         chkOnlySelectedRows.setSelected(false);
         chkOnlySelectedRows.setEnabled(false);
      }
      else
      {
         this.selectedIndices=selectedIndices;
         chkOnlySelectedRows.setSelected(bOnlySelectedRows); // reprend la valeur par défaut
         chkOnlySelectedRows.setEnabled(true);
      }
      
      // enable ou disable l'export
      for (ListIterator jt = lstButtonExportManager.listIterator(); jt.hasNext(); /**/)
      {
         JButton btnExport = (JButton) jt.next();
         // lstButtonExportManager holds only export buttons; the reset button stays enabled even
         // without rows.
         btnExport.setEnabled(rowSet!=null);
      }
      
      // produit le cadre
      cadre.launch(true);
   }
   
   
   // configure le stringBuilder selon les options
   public void configureExportStringBuilder(ExportStringBuilder stringBuilder)
      throws FatalException {
      // Reads the live widget values, not the defaults, so what the user typed is what gets
      // exported.
      stringBuilder.setColumnSeparator(getColumnSeparator());
      stringBuilder.setLineSeparator(getLineSeparator());
      stringBuilder.setColumnNameAsFirstLine(isColumnNameAsFirstLine());
      // Columns are added to the builder in the order the manager's sorted list gives, and that
      // order becomes the column order of the output.
      for (ListIterator it=columnConfigManager.getSortedListColumnToInclude().listIterator(); it.hasNext(); ) {
         final ColumnConfig columnConfig = (ColumnConfig) it.next();
         stringBuilder.includeColumn(
            columnConfig.getColumn(), columnConfig.getBeforeString(), columnConfig.getAfterString()
         );
      }
   }
   public String getColumnSeparator()
      throws FatalException {
		// The user types escape tokens such as [TAB]; they are turned into real control characters
		// here.
		return convertUserStringToJava(txtColumnSeparator.getText());
   }

   public String getLineSeparator()
      throws FatalException {
		return convertUserStringToJava(txtLineSeparator.getText());
   }
   
   public boolean isColumnNameAsFirstLine()
      throws FatalException {
		return chkColumnNameAsFirstLine.isSelected();
   }

   public boolean isOnlySelectedRows()
      throws FatalException {
      // This reflects the checkbox, which launch disables and clears when there is no selection.
      return chkOnlySelectedRows.isSelected();
   }
    
   /**
    * Turns the bracket tokens typed by the user into control characters, for example ";[CRLF]"
    * becomes ";\r\n" and "[TAB]" becomes a tab character. Any other text is left as it is.
    */
   public static String convertUserStringToJava(String s)
      throws FatalException {
      String r = MelbaToolkit.replaceAll(s, "[TAB]", "\t", false);
      r = MelbaToolkit.replaceAll(r, "[CRLF]", "\r\n", false);
      r = MelbaToolkit.replaceAll(r, "[LF]", "\n", false);
      r = MelbaToolkit.replaceAll(r, "[CR]", "\r", false);
      return r;
   }

   /**
    * Does the reverse for display. "\r\n" must be replaced before "\n" and "\r"; otherwise a CRLF
    * pair would show as "[CR][LF]" instead of "[CRLF]".
    */
   public static String convertJavaStringToUser(String s)
      throws FatalException {
      String r = MelbaToolkit.replaceAll(s, "\t", "[TAB]", false);
      r = MelbaToolkit.replaceAll(r, "\r\n", "[CRLF]", false);
      r = MelbaToolkit.replaceAll(r, "\n", "[LF]", false);
      r = MelbaToolkit.replaceAll(r, "\r", "[CR]", false);
      return r;
   }

   // *******************************************************************************************
   
   
   /** 
    *  construit le panneau de configuration de l'export
    */
   private JComponent createComponent() throws FatalException {
      // The panel has no layout manager, so every widget is placed by absolute bounds, starting
      // from x=10 and y=10.
      final JPanel cadre  = new JPanel(null);
      cadre.setBackground(new Color(255,252,242));
      
      int y =10;
      int x =10;
      
      // n'exporter que les lignes sélectionnées
      chkOnlySelectedRows = new JCheckBox(
         (String) getDefaultCustomization(LABEL_ONLY_SELECTED_ROWS),
         true
      );
      chkOnlySelectedRows.setBackground(CHECKBOX_COLOR_BACKGROUND);
      chkOnlySelectedRows.setBounds(x, y, 238, 25);
      cadre.add(chkOnlySelectedRows);
      y+=25;
      
      chkColumnNameAsFirstLine = new JCheckBox(
         (String) getDefaultCustomization(LABEL_COLUMN_NAME_AS_FIRST_ROW),
         true
      );
      chkColumnNameAsFirstLine.setBackground(CHECKBOX_COLOR_BACKGROUND);
      chkColumnNameAsFirstLine.setBounds(x, y, 238, 25);
      cadre.add(chkColumnNameAsFirstLine);
      // Moves back to the first row so that the separator fields sit to the right of the two
      // checkboxes: the checkboxes are at y=10 and y=35, and the label and field pairs also at
      // y=10 and y=35.
      y-=25;
      
      // séparateurs placés à droite des cases à cocher
      final JLabel lblColumnSeparator = new JLabel(
         (String) getDefaultCustomization(LABEL_COLUMNSEPARATOR)
      );
      lblColumnSeparator.setBounds(x+250, y, 136, 25);
      cadre.add(lblColumnSeparator);
      txtColumnSeparator = new JTextField("", 10);
      // The field's right edge is at x+396+150 = 556; the reset button is right-aligned to this
      // edge further down.
      txtColumnSeparator.setBounds(x+396, y, 150, 25);
      cadre.add(txtColumnSeparator);
      y+=25;

      final JLabel lblLineSeparator = new JLabel(
         (String) getDefaultCustomization(LABEL_ROWSEPARATOR)
      );
      lblLineSeparator.setBounds(x+250, y, 136, 25);
      cadre.add(lblLineSeparator);
      txtLineSeparator = new JTextField("", 10);
      txtLineSeparator.setBounds(x+396, y, 150, 25);
      cadre.add(txtLineSeparator);
      // After the second separator row y is 85, which is where the column configuration widgets
      // start.
      y+=50;

      columnConfigManager.addComponentsIn(cadre, x, y);
      // The buttons row is placed 60 pixels below the column widgets, using the height the manager
      // reports after placing them.
      y+=columnConfigManager.getHeight()+60;
      
      // ajoute les boutons
      // certains sont en abs (voir ci-dessous)
      int xCourant=x;
      // One button per manager, each 100 wide on a 114 pixel step, so with x=10 the buttons start
      // at 10, 124, 238 and so on; xCourant ends just past the last one.
      for (ListIterator it = lstExportManager.listIterator(); it.hasNext(); /**/)
      {
         final MtExportManager exportManager = (MtExportManager) it.next();
         final JButton btnExport = new JButton(exportManager.getCaption());
         btnExport.setMargin(new Insets(2,2,2,2));
         btnExport.setBackground(CHECKBOX_COLOR_BACKGROUND);
         btnExport.setBounds(xCourant, y, 100, 25);
         btnExport.addActionListener(
            new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  // Each listener captures its own final manager, so each button exports through
                  // the manager it was made for.
                  doExportIn(exportManager);
               }
            }
         );
         cadre.add(btnExport);
         
         // remember
         lstButtonExportManager.add(btnExport);
         
         xCourant+=114;
      }
      
      // le bouton permet de réinitialiser la configuration		
      btnReset = new JButton(
         (String) getDefaultCustomization(BUTTONLABEL_RESET)
      );
      btnReset.setMargin(new Insets(2,2,2,2));
      btnReset.setBackground(CHECKBOX_COLOR_BACKGROUND);

      // place en position abs
      int xBtnReset=x+546-100;
      if (xBtnReset < xCourant) xBtnReset = xCourant;
      btnReset.setBounds(xBtnReset, y, 100, 25);
      btnReset.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               doReset();
            }
         }
      );
      cadre.add(btnReset);


      // produit	
      final RectangularShape bounds = HollowContainer.computeBounds(cadre);
      cadre.setPreferredSize(
         new Dimension((int) bounds.getMaxX(), (int) bounds.getMaxY())
      );
      JScrollPane scrollPane = new JScrollPane(cadre);
      scrollPane.setSize((int) bounds.getMaxX() +20, (int) bounds.getMaxY()+20);


      // valeurs par défaut
      txtColumnSeparator.setText(convertJavaStringToUser(defaultColumnSeparator));
      txtLineSeparator.setText(convertJavaStringToUser(defaultLineSeparator));
      chkColumnNameAsFirstLine.setSelected(bDefaultColumnNameAsFirstName);
      chkOnlySelectedRows.setSelected(bOnlySelectedRows);

      return scrollPane;
   }
   
   
   /**
    * Exporte les données via le gestionnaire d'export donné
    */
   final void doExportIn(MtExportManager exportManager)
   {
      // Any FatalException, including the null row set case, goes to the toolkit instead of
      // escaping the button listener.
      try
      {
         // construit la chaîne suivant la disposition des données
         if (rowSet==null)
            throw new FatalException(this, "rowSet is null, cannot do export");
         
         int[] listLigneEnOeuvre=null;
         // When the checkbox is off, the selection is ignored and null makes the builder take all
         // rows.
         if (isOnlySelectedRows()) listLigneEnOeuvre=selectedIndices;
         
         // construit l'objet qui fait tout le boulot
         final ExportStringBuilder stringBuilder = new ExportStringBuilder(rowSet, listLigneEnOeuvre);
         configureExportStringBuilder(stringBuilder);
         // The window closes only when the manager returns true; otherwise it stays open so the
         // user can try another export.
         if (exportManager.export(stringBuilder.build(), rowSet.getTitle()))
         {	
            // on fermer, on a terminé
            cadre.close();
         }		
      }
      catch(FatalException e) { toolkit.managementFatalException(e); }		
   }
   
   
   /**
    * Demande la pertinence de réinitialisation
    */
   final void doReset()
   {
      // Errors raised by the dialog or the reset go to the toolkit rather than out of the
      // listener.
      try
      {		
         // 1 : réinitialisation confirmée
         if (dialogReset.launch()!=MtSimpleResponseBox.STATE_YES) return;
         
         txtColumnSeparator.setText(convertJavaStringToUser(defaultColumnSeparator));
         txtLineSeparator.setText(convertJavaStringToUser(defaultLineSeparator));
         chkColumnNameAsFirstLine.setSelected(bDefaultColumnNameAsFirstName);
         chkOnlySelectedRows.setSelected(bOnlySelectedRows);
         
         // The column settings are reset by their manager, after the four general options.
         columnConfigManager.doReset();
      }
      catch(FatalException e) { toolkit.managementFatalException(e); }		
   }

   
   /** couleur de fond des cases à cocher et des boutons
    */
   static Color CHECKBOX_COLOR_BACKGROUND = new Color(255,240,254);
   
   // ****************************************************************
  
   private Object getDefaultCustomization(String p)
      throws FatalException {
      // Parameters are looked up under the runtime class, so a subclass reads its own parameter
      // set.
      return toolkit.getDefaultCustomization().getParameter(getClass(), p);		
   }
   
   // ****************************************************************
   
   private String defaultColumnSeparator, defaultLineSeparator;
   private boolean bDefaultColumnNameAsFirstName;
   private boolean bOnlySelectedRows;
   
   private ClientToolkit toolkit;
   
   /**
    * Filled by addExportManager; createComponent adds one button per entry to
    * lstButtonExportManager, in the same order.
    */
   private List lstExportManager=new ArrayList();
   private List lstButtonExportManager=new ArrayList();
   private ColumnConfigManager columnConfigManager;
   
   private DependentFrame cadre;
   private JCheckBox chkColumnNameAsFirstLine, chkOnlySelectedRows;
   private JTextField txtColumnSeparator, txtLineSeparator;
   private JButton btnReset;
   private MtSimpleResponseBox dialogReset;
   
   /**
    * Both are set by launch and read when an export button is pressed.
    */
   private MtFilterList rowSet;
   private int[] selectedIndices;
   
   // *******************************************************************************************
   
	public static final String FRAME_TITLE = "FRAME_TITLE";
	public static final String LABEL_COLUMN_NAME_AS_FIRST_ROW = "LABEL_COLUMN_NAME_AS_FIRST_ROW";
	public static final String LABEL_ONLY_SELECTED_ROWS = "LABEL_ONLY_SELECTED_ROWS";
	public static final String LABEL_COLUMNSEPARATOR = "LABEL_COLUMNSEPARATOR";
	public static final String LABEL_ROWSEPARATOR = "LABEL_ROWSEPARATOR";
	public static final String LABEL_BEFORE = "LABEL_BEFORE";
	public static final String LABEL_AFTER = "LABEL_AFTER";
	public static final String BUTTONLABEL_RESET = "BUTTONLABEL_RESET";
	public static final String DIALOG_RESET = "DIALOG_RESET";
	public static final String COLUMN_SEPARATOR = "COLUMN_SEPARATOR";
	public static final String LINE_SEPARATOR = "LINE_SEPARATOR";
	public static final String COLUMN_NAME_AS_FIRST_LINE = "COLUMN_NAME_AS_FIRST_LINE";
	public static final String ONLY_SELECTED_ROWS = "ONLY_SELECTED_ROWS";
   
}
