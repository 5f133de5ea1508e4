/*
 * Export manager that writes the exported text to a file the user names in a small window. export
 * stores the text and title, builds the window on its first call only, proposes a file name from
 * the title, opens the window and returns whether a save succeeded. save beeps and keeps the
 * window open when the name is empty or the write fails; on success it sets the flag and closes
 * the window.
 */
package lannovo.implclient.screen.export;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lannovo.client.main.ClientToolkit;
import lannovo.client.screen.MtExportManager;
import lannovo.implclient.screen.DependentFrame;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * enregistre les données dans un fichier
 */
public class SaveToFileExportManager implements MtExportManager
{	
   public SaveToFileExportManager()
      throws FatalException
   {
      toolkit = ClientToolkit.getDefault();
   }
   
   public String getCaption()
   throws FatalException
   {
      return (String) getDefaultCustomization(CAPTION_SAVE);
   }
   
   public boolean export(String content, String title)
   throws FatalException
   {
      // Cleared on every call, so an earlier successful save does not count for this export.
      bIsSaved = false;
      this.content=content;
      this.title=title;
      
      // The window and its text field are reused across exports, so a file name typed earlier is
      // kept.
      if (cadre==null)
      {
         cadre = new DependentFrame(
            (String) getDefaultCustomization(TITLE),
            createComponent()
         );
      }
      
      // initialise le nom de fichier par le titre de l'export
      
      if (txtFilename.getText().trim().equals(""))
         txtFilename.setText(convertToAlphaNumericName(title)+".txt");
      cadre.launch(true);
      
      // Only save sets this to true, so closing the window without saving makes the caller keep
      // its own window open.
      return bIsSaved;
   }
   
   
   /** conversion d'une chaîne en caractères alpha-numériques uniquement
    * 
    */
   public static String convertToAlphaNumericName(String s)
      throws FatalException {
      StringBuffer reponse = new StringBuffer();
      // Keeps letters and digits, Unicode ones included, and turns every other character, spaces
      // and dots too, into '_', so "a.b c" becomes "a_b_c".
      for (int i=0; i<s.length(); i++) {
         final char ch = s.charAt(i);
         if (Character.isLetterOrDigit(ch)) reponse.append(ch);
         else reponse.append('_');
      }
      return reponse.toString();
   }
   
   
   final void save()
      throws FatalException {
      String filename = txtFilename.getText().trim();
      
      // A blank name only beeps; the window stays open for another try.
      if (filename.equals("")) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      
      // enregistre le fichier
      // ------------------------------------------------------------------------------------
      
      try {
         // false means an existing file is overwritten, not appended to; a relative name is
         // resolved against the working directory, and the platform default charset is used.
         FileWriter fileWriter = new FileWriter(filename, false);
         try {
            fileWriter.write(content);
            fileWriter.flush();
         } finally {
            fileWriter.close();
         }
      }
      
      // ne peut pas ouvrir le fichier
      // ------------------------------------------------------------------------------------
      
      catch(IOException e) {
         // On an I/O error the flag stays false and the window stays open, so the user can change
         // the name and try again.
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      
      // a bien enregistré
      // ------------------------------------------------------------------------------------
      
      bIsSaved=true;
      cadre.close();
   }
   
   
   /** 
    * initialise la partie graphique
    * 
    */
   private JComponent createComponent() throws FatalException {
      // creation du composant
      // ------------------------------------------------------------------------------------
      final JPanel component = new JPanel(null);
      
      component.setBackground(Color.white);
      // The panel has no layout manager, so each widget below is placed by absolute bounds.
      component.setSize(360, 205);
      
      final JLabel lblFile=new JLabel(
         ((String) getDefaultCustomization(LABEL_FILE)) + " :"
      );
      lblFile.setBounds(50, 50, 50, 25);
      component.add(lblFile);

      txtFilename = new JTextField();
      txtFilename.setBounds(110, 50, 200, 25);
      component.add(txtFilename);
      
      final JButton butSave=new JButton((String) getDefaultCustomization(BUTTON_LABEL_SAVE));
      butSave.setBounds(120, 125, 120, 30);
      butSave.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  // FatalException cannot leave actionPerformed, so it goes to the toolkit.
                  save();
               }
               catch (FatalException ex)
               {toolkit.managementFatalException(ex);}
            }
         }
      );
      component.add(butSave);
      
      return component;
   }
   
   
   // ******************************************************
   // données membres
   
   private DependentFrame cadre;
   private boolean bIsSaved=false;
   private String content, title;
   ClientToolkit toolkit;
   private JTextField txtFilename;
   
   // *******************************************************************************************
   
   public static final String BUTTON_LABEL_SAVE = "BUTTON_LABEL_SAVE";
   public static final String CAPTION_SAVE = "CAPTION_SAVE";
   public static final String TITLE = "TITLE";
   public static final String LABEL_FILE = "LABEL_FILE";

   /**
    * Parameters are looked up under the runtime class, so a subclass reads its own parameter set.
    */
   protected Object getDefaultCustomization(String parametreName) throws FatalException {
      return getDefaultCustomization().getParameter(getClass(), parametreName);
   }
   
   protected DefaultCustomization getDefaultCustomization() throws FatalException {
      return ClientToolkit.getDefault().getDefaultCustomization();
   }
}
