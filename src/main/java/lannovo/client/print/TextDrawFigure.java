/*
 * Turns a value into printable text and lays it out inside a box of the figure's size.
 * createDrawing(Value) first passes the value through the attached texts in buildContentText. The
 * static createDrawing then splits the text into lines with createListSubString, measures them
 * with font metrics taken from a shared AWT Label, and sizes the drawing from the alignment modes.
 * The returned SingleDrawing keeps the line list and, when drawn, places each line with
 * computeXText and fills its glyph outlines until the next line would pass the bottom edge. Font,
 * wrap mode, alignment and attached texts are stored on the figure and are read each time a
 * drawing is created.
 */
package lannovo.client.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingParameters;
import lannovo.client.print.internal.SingleDrawing;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.value.Value;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * Affiche un texte dans un rectangle.
 * Le texte peut etre aligne dans le rectangle, la fonte locale modifiee,
 * le texte peut etre coupe ou passe a la ligne.
 */
public class TextDrawFigure extends SimpleDrawFigure
{
   // constantes d'alignement
   public static final int HALIGN_LEFT   = 1; //!< alignement a gauche du texte.
   public static final int HALIGN_RIGHT  = 2; //!< alignement a droite du texte.
   public static final int HALIGN_CENTER = 3; //!< alignement au centre horizontal du texte.
   /**
    * The vertical constants reuse the values 1 to 3 of the horizontal ones, so passing one family
    * where the other is expected is accepted without error.
    */
   public static final int VALIGN_TOP    = 1; //!< alignement au haut du texte.
   public static final int VALIGN_BOTTOM = 2; //!< alignement en bas du texte.
   public static final int VALIGN_MIDDLE = 3; //!< alignement au centre vertical du texte.

   /**
    * Creer une nouvelle drawFigure de type texte.
    * @param column le descripteur de colonne
    * @param size la taille de la figure
    * @param locationX la position x (depuis la gauche) de la figure
    * @param locationYToAdd la position y (depuis le haut) a ajouter
    * @exception FatalException si une erreur critique intervient
    */
   public TextDrawFigure (MtColumn column, Dimension size, int locationX, int locationYToAdd) throws FatalException
   {
      // Delegates with the ignore-if-invisible mode set to false.
      this(column, size, locationX, locationYToAdd, false);
   }

   /**
    * Creer une nouvelle drawFigure de type texte.
    * @param column le descripteur de colonne
    * @param size la taille de la figure
    * @param locationX la position x (depuis la gauche) de la figure
    * @param locationYToAdd la position y (depuis le haut) a ajouter
    * @param isModeToIgnoreIfInvisible le mode ignorer-si-invisible donne au DrawingProvider cree
    * @exception FatalException si une erreur critique intervient
    */
   public TextDrawFigure (MtColumn column, Dimension size, int locationX, int locationYToAdd, boolean isModeToIgnoreIfInvisible) throws FatalException
   {
      super(column, size, locationX, locationYToAdd, isModeToIgnoreIfInvisible);
      // Font and wrap mode start from the defaults stored under TEXT_FONT and TEXT_TRUNCATE;
      // setTextFont and setModeWordWrap can replace them later.
      this.setTextFont((Font)getDefaultCustomization(TEXT_FONT));
      // TEXT_TRUNCATE is inverted here: a default of true means no wrapping, so the whole text
      // stays on one line.
      this.setModeWordWrap( !((Boolean)getDefaultCustomization(TEXT_TRUNCATE)).booleanValue());
   }

   /**
    * Creer une nouvelle drawFigure de type texte a partir de la colonne par defaut du schemaColumn.
    * @param schemaColumn la colonne
    * @param size la taille de la figure
    * @param locationX la position x (depuis la gauche) de la figure
    * @param locationYToAdd la position y (depuis le haut) a ajouter
    * @exception FatalException si une erreur critique intervient
    */
   public TextDrawFigure (MtSchemaColumn schemaColumn, Dimension size, int locationX, int locationYToAdd) throws FatalException
   {
      this(schemaColumn, size, locationX, locationYToAdd, false);
   }

   /**
    * Creer une nouvelle drawFigure de type texte a partir de la colonne par defaut du schemaColumn.
    * @param schemaColumn la colonne
    * @param size la taille de la figure
    * @param locationX la position x (depuis la gauche) de la figure
    * @param locationYToAdd la position y (depuis le haut) a ajouter
    * @param isModeToIgnoreIfInvisible le mode ignorer-si-invisible donne au DrawingProvider cree
    * @exception FatalException si une erreur critique intervient
    */
   public TextDrawFigure (MtSchemaColumn schemaColumn, Dimension size, int locationX, int locationYToAdd, boolean isModeToIgnoreIfInvisible) throws FatalException
   {
      // Builds the figure from the schema column's default column; size, position and mode pass
      // through unchanged.
      this(schemaColumn.getDefaultColumn(), size, locationX, locationYToAdd, isModeToIgnoreIfInvisible);
   }

   /**
    * Specifie le mode retour a la ligne.
    * @param bword Word wrap boolean flag.
    * Erreurs possibles : aucune.
    * @exception FatalException si une erreur critique intervient
    */
   public void setModeWordWrap (boolean bword) throws FatalException
   {
      // When false, createListSubString returns the text as a single line, whatever its width.
      bModeWordWrap = bword;
   }

   /**
    * Specifie la fonte locale.
    * @param font La fonte.
    * Erreurs possibles : aucune.
    * @exception FatalException si une erreur critique intervient
    */
   public void setTextFont (Font font) throws FatalException
   {
      this.textFont = font;
   }

   /**
    * Specifie l'alignement horizontal de texte du texte dans la figure par defaut.
    * @param halign l'alignement.
    * @exception FatalException si une erreur critique intervient
    */
   public void setModeHAlign (int halign) throws FatalException
   {
      // No check here: any value other than HALIGN_LEFT makes the drawing take the full box width,
      // and a value outside the three constants throws from computeXText only when the drawing is
      // painted.
      this.halign = halign;
   }

   /**
    * Specifie l'alignement vertical de texte du texte dans la figure par defaut.
    * @param valign l'alignement.
    * @exception FatalException si une erreur critique intervient
    */
   public void setModeVAlign (int valign) throws FatalException
   {
      // No check here either: a value other than the three constants throws from computeYText as
      // soon as createDrawing runs, since every non-top value goes through it.
      this.valign = valign;
   }

   // constantes des modes associes
   public static final int ATTACHEDTEXT_REPLACE = 1;
   public static final int ATTACHEDTEXT_BEFORE = 2;
   public static final int ATTACHEDTEXT_AFTER = 3;

   /**
    * The condition codes 10 and 11 lie outside the mode range 1 to 3, so swapping the mode and
    * condition arguments fails the checks in AttachedText.
    */
   public static final int CONDITION_EQUAL = 10;
   public static final int CONDITION_NOTNULL = 11;

   /**
    * Ajoute un texte accroche a la drawFigure.
    * @param mode le mode de texte accroche
    * @param textAttached le texte que l'on attache
    * @param condition la condition de recherche
    * @param internationalValue la valeur
    * Erreurs possibles : le mode ou la condition sont incorrects.
    * @exception FatalException si une erreur critique intervient
    */
   public void addAttachedText (int mode, String textAttached, int condition, String internationalValue) throws FatalException
   {
      // The AttachedText constructor rejects an unknown mode or condition before anything is
      // stored. The list returned by add is stored back and entries keep their order, so in
      // buildContentText the first matching entry wins over later ones.
      lstAttachedText = lstAttachedText.add(new AttachedText(mode, textAttached, condition, internationalValue));
   }

   /**
    * Fin de la customization. Effectue les traitements (si besoin est) suite a la customization.
    * @exception FatalException si une erreur critique intervient
    */
   public void endOfCustomization () throws FatalException
   {
      super.endOfCustomization();
   }

   /**
    * Genere/cree un container dans lequel sont effectes l'affichage graphique de la drawFigure.
    * @param contentValue La valeur a afficher dans le texte.
    * @return Un container de composants graphiques necessaires pour effectuer l'affichage de
    * la drawFigure.
    * @exception FatalException si une erreur critique intervient
    */
   protected Drawing createDrawing (Value contentValue) throws FatalException
   {
      // The figure's own size serves as the maximum box, both for line breaking and for capping
      // the drawing size.
      return createDrawing(this, buildContentText(contentValue), getSize(), getColor(), textFont, bModeWordWrap, halign, valign);
   }

   /**
    * Creer un drawing a partir d'un texte.
    * Le drawing aura les caracteristiques suivantes :<br>
    *  - largeur : celle de la plus grande chaine de la liste si le texte est aligne a gauche,
    *    sinon la largeur maximale<br>
    *  - hauteur : hauteur des lignes calculee avec la fonte si le texte est aligne en haut,
    *    sinon la hauteur maximale<br>
    * @return le drawing.
    * @exception FatalException si une erreur critique intervient
    */
   public static Drawing createDrawing (Object obj, String text, Dimension maxDim, Color color, Font textFont, boolean bModeWordWrap, int halign, int valign) throws FatalException
   {
      // 1 clacule de la liste de chaines
      final ConstList lstString = createListSubString(obj, text, maxDim.width, textFont, bModeWordWrap);

      //  2 calcul de la taille du texte nouvellement cree
      // The same metrics measure the lines here and position them in draw, so the widths used for
      // sizing and for alignment agree.
      FontMetrics metric = getFontMetrics(textFont);
      int width = 0;
      for (int i = 0; i < lstString.size() ; i++)
      {
         // The drawing width starts from the widest line, then is capped at the box width.
         final int itmp = metric.stringWidth((String)lstString.get(i));
         if (itmp > width)
         {
            width = itmp;
         }
      }
      if (width > maxDim.width)
      {
         width = maxDim.width;
      }
      // Each line counts ascent plus descent. With ascent 10, descent 3 and two lines, the text is
      // 26 high, capped at maxDim.height.
      int height = (metric.getAscent() + metric.getDescent()) * lstString.size();
      if (height > maxDim.height)
      {
         height = maxDim.height;
      }

      //  3 calcul des alignements
      int dimOrigYText = 0;
      final int yText;
      final int dimWidth;
      final int dimHeight;
      if (halign == HALIGN_LEFT)
      {
         // le texte est aligne a gauche
         dimWidth = width;
      }
      else
      {
         // le texte est aligne a droite ou au centre
         dimWidth = maxDim.width;
      }

      // Top alignment shrinks the height to the text and draws from y 0; bottom or middle keeps
      // the full box height and moves the first line down. With text 26 high in a 50 high box,
      // middle starts at (50 - 26) / 2 = 12 and bottom at 24.
      if (valign == VALIGN_TOP)
      {
         // le texte est aligne au haut
         yText = dimOrigYText;
         dimHeight = height;
      }
      else
      {
         // le texte est aligne au bas ou au milieu
         yText = dimOrigYText +computeYText(valign, height, maxDim.height);
         dimHeight = maxDim.height;
      }

      // 4 calcul des positions de chaque nouvelle chaine de texte
      return new SingleDrawing (new Dimension(dimWidth, dimHeight), color)
      {
            // An empty line list, from blank text or zero width, makes the drawing invisible.
            public boolean isVisible () throws FatalException
            {
               return !lstString.isEmpty();
            }

            public void draw (Graphics2D g2, DrawingParameters param) throws FatalException
            {
               if (lstString.isEmpty())
               {
                  return;
               }
               // The current colour is saved and put back after the loop, so painting leaves the
               // Graphics2D colour as it found it.
               final Color oldColor = g2.getColor();
               g2.setColor(getColor());
               // Lower edge of the drawing's bounds on the page; no line may reach below it.
               final int maxHeight=  (int) getBounds().getMaxY();

               final FontRenderContext context = g2.getFontRenderContext();
               // The offset from the vertical alignment is added to the drawing's current
               // location, which is set with setLocation before painting.
               int currentY = getLocation().y + yText;
               for (int i = 0 ; i < lstString.size() ; i++)
               {
                  final String currentText = (String)lstString.get(i);
                  final TextLayout dessin = new TextLayout(currentText, textFont, context);
                  final int width = metric.stringWidth(currentText);
                  // Each line is aligned separately against the drawing's width, so in centre mode
                  // lines of different lengths are each centred on their own.
                  int currentX = getLocation().x + computeXText(halign, width, getSize().width);

                  // currentY moves from the top of the line down to its baseline, where the
                  // outline is placed.
                  currentY = (int) (currentY + dessin.getAscent());
                  // A line whose descent would cross the lower edge ends the loop, so that line
                  // and every later one are dropped rather than cut. Only a first line that does
                  // not fit is reported on the error stream.
                  if (currentY + dessin.getDescent() > maxHeight)
                  {
                     // le texte ne tient pas dans la drawFigure, il n'est pas affiche
                     if (i == 0)
                     {
                        // on n'affiche rien du texte, pas m^me la première ligne
                        System.err.println("A text drawFigure isn't display : text height = "+((dessin.getAscent() + dessin.getDescent()))+ " with a drawFigure height = "+maxDim.height+ " (currentY = "+currentY+ ", maxY = "+maxHeight+ ", location.y = "+getLocation().y+")");
                     }
                     break;
                  }
                  // The text is drawn by filling its glyph outline, translated to the line's
                  // position, in the colour set above.
                  g2.fill(dessin.getOutline(AffineTransform.getTranslateInstance (currentX, currentY)));
                  // Moving down by the descent puts currentY at the top of the next line, so lines
                  // follow each other with no extra spacing.
                  currentY = (int) (currentY + dessin.getDescent());
               }
               g2.setColor(oldColor);
            }

            public String toString()
            {
               // Returns the text as it was before line breaking.
               return text;
            }
         }
      ;
   }

   // Retourne la position x afin d'afficher le texte, suite a l'alignement.
   static int computeXText (int halign, int widthText, int widthAll) throws FatalException
   {
      switch(halign)
      {
      case HALIGN_LEFT :
         return 0;
      case HALIGN_RIGHT :
         int val = widthAll - widthText;
         if (val < 0)
         {
            val = 0;
         }
         return val;
      case HALIGN_CENTER :
         val = (widthAll - widthText) / 2;
         if (val < 0)
         {
            val = 0;
         }
         return val;
      default :
         throw FatalException.createFromAnonymous("h-align is unknown : "+halign);
      }
   }

   // Retourne la position y afin d'afficher le texte, suite a l'alignement.
   static int computeYText (int valign, int heightText, int maxHeight) throws FatalException
   {
      // Same rule vertically: bottom puts the text at maxHeight minus its height and middle at
      // half that, while text taller than the box starts at 0. An unknown value throws.
      switch(valign)
      {
      case VALIGN_TOP :
         return 0;
      case VALIGN_BOTTOM :
         int val = maxHeight - heightText;
         if (val < 0)
         {
            val = 0;
         }
         return val;
      case VALIGN_MIDDLE :
         val = (maxHeight - heightText) / 2;
         if (val < 0)
         {
            val = 0;
         }
         return val;
      default :
         throw FatalException.createFromAnonymous("v-align is unknown : "+valign);
      }
   }

   // Retourne la liste des sous-chaines du stringperception en fonction de la longueur.
   static ConstList createListSubString (Object obj, String stringPerception, int maxWidth, Font font, boolean bModeWordWrap) throws FatalException
   {
      // A width of -1 means no width was given and is rejected; a width of 0 instead yields no
      // lines at all.
      if (maxWidth == -1)
      {
         throw new FatalException (obj, "maxWidth == -1 but maxWidth must be defined");
      }

      // Blank text, including text made only of spaces, gives an empty list and therefore an
      // invisible drawing.
      if (stringPerception.trim().equals("") || maxWidth == 0)
      {
         return ConstList.createEmpty();
      }

      // Without wrapping the text becomes one line, kept exactly as it is, including any line
      // break characters inside it.
      if (! bModeWordWrap)
      {
         // le texte n'est pas coupe
         return ConstList.createWithOneObject(stringPerception);
      }

      // on decoupe le texte ligne par ligne
      FontMetrics metric = getFontMetrics(font);
      // Text whose whole width already fits is kept as a single line.
      if (metric.stringWidth(stringPerception) <= maxWidth)
      {
         // le texte tient le coup , il est unique =>
         // nouvelle liste avec le texte courant
         return ConstList.createWithOneObject(stringPerception);
      }

      // decoupage du texte par sous-mot
      final ArrayList lst = new ArrayList();
      // cutIndex holds the position of the last separator met in the current line, or -1.
      // index scans the remaining text and is reset to -1 after every cut, so the scan restarts at
      // 0.
      int cutIndex = -1;
      int index = -1;
      char carCompare = '*' ;
      // vrai si une ligne vient d'etre ajoutee et qu'aucun caractere n'a ete lu depuis
      boolean newMark = false;
      while (stringPerception.length() > 0)
      {
         index ++;
         final char currentCar;
         // One step past the end, a line break is simulated, so the last piece is emitted through
         // the same path as the other lines and the remaining text becomes empty.
         if (index == stringPerception.length())
         {
            currentCar = '\n';
         }
         else
         {
            currentCar = stringPerception.charAt(index);
         }
         // A separator records its own position, so a later cut falls on it and the separator
         // begins the remaining text, where trim removes it.
         if (isStringSeparator(currentCar))
         {
            cutIndex = index;
         }

         // capture d'un sous-mot
         final String subString = stringPerception.substring(0, index);
         final boolean endOfLine = (currentCar == '\n' || currentCar == '\r');
         // The width test measures only the characters before index; the character at index is not
         // yet included.
         final boolean lineTooWide = ((metric.stringWidth(subString) > maxWidth));
         if ( endOfLine || lineTooWide)
         {
            // une paire \n\r ou \r\n ne produit qu'une seule ligne
            boolean bAdd = true;
            // newMark is true only when a line was just cut and no character has been read since;
            // a second break character of the other kind at that point does not make an empty
            // line.
            if (newMark && ( (carCompare == '\n' && currentCar == '\r') || (carCompare == '\r' && currentCar == '\n')))
            {
               bAdd = false;
            }
            if (bAdd)
            {
               // ajout dans la liste de la sous-chaine selectionnee
               if (cutIndex == -1)
               {
                  // aucun separateur : on coupe avant le caractere courant, en gardant au moins un caractere
                  cutIndex = Math.max(index - 1, 1);
               }
               // The line ends before the last separator. Example with 10 px characters and
               // maxWidth 60 on "hello world": the space at 5 is recorded, the prefix "hello w" at
               // index 7 measures 70, so "hello" is added and "world" remains. With no separator,
               // the cut comes one character earlier than the prefix that overflowed, which gives
               // the last prefix that fit.
               lst.add(stringPerception.substring(0, cutIndex));
               newMark = true;
               carCompare = currentCar;
            }

            // nouveau stringPerception, reprise de la recherche au debut
            stringPerception = stringPerception.substring(cutIndex);
            // trim drops the separator and any other leading or trailing whitespace, line breaks
            // included, so no line starts with a space.
            stringPerception = stringPerception.trim();

            cutIndex = -1;
            // Both indexes are reset so the scan of the shortened text starts from its first
            // character with no separator recorded.
            index = -1;
         }
         else
         {
            newMark = false;
         }
      }

      return ConstList.createConfidence(lst);
   }

   /**
    * Retourne la metric associe a la fonte.
    * @param font La fonte.
    * @return la metric de cette fonte
    * Erreurs possibles : aucune.
    * @exception FatalException si une erreur critique intervient
    */
   static FontMetrics getFontMetrics (Font font) throws FatalException
   {
      // Pas d'autre solution que de connaitre une instance de java.awt.Component
      // pour recuperer la metrique de la fonte !
      return LABEL_METRIC.getFontMetrics(font);
   }

   /////////////////////////////////////////////////////////////////////
   // Implementation : classe privee
   /////////////////////////////////////////////////////////////////////
   private static final Label LABEL_METRIC = new Label("coucou");

   // la fonte utilisee
   private Font textFont;

   // mode retour a la ligne;
   private boolean bModeWordWrap;

   /**
    * Only space, tab and the two line break characters are places where a wrapped line may end.
    */
   private static boolean isStringSeparator (char c) throws FatalException
   {
      return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
   }

   /////////////////////////////////////////////////////////////////////
   // Implementation : texte accroche
   /////////////////////////////////////////////////////////////////////

   /**
    * Retourne le texte qui sera affiche pour la valeur internationale donnee.
    * @param contentValue La valeur a afficher.
    * @return Le texte a afficher.
    * Erreurs possibles : aucune.
    * @exception FatalException si une erreur critique intervient
    */
   private String buildContentText (Value contentValue) throws FatalException
   {
      // Attached texts are tried in the order they were added; the first whose condition holds
      // shapes the text, and the rest are ignored.
      for (int i = 0 ; i < lstAttachedText.size() ; i++)
      {
         final AttachedText at = (AttachedText)lstAttachedText.get(i);
         // The condition looks at the international form of the value, while the text that is
         // shown, prefixed or replaced is the displayable form. Example: an entry with
         // CONDITION_EQUAL on "Y" and mode ATTACHEDTEXT_AFTER with " (yes)" turns a value whose
         // international string is "Y" into its displayable string followed by " (yes)".
         if (at.isActiveFor(contentValue.toInternationalString()))
         {
            return at.doAttachText(contentValue.toDisplayableString());
         }
      }
      return contentValue.toDisplayableString();
   }

   // alignement horizontal de texte du texte dans la figure par defaut
   private int halign = HALIGN_LEFT;

   // alignement vertical de texte du texte dans la figure par defaut
   private int valign = VALIGN_TOP;

   // liste de texte accroche
   private ConstList lstAttachedText = ConstList.createEmpty();

   class AttachedText
   {
      public AttachedText (int attachedTextMode, String attachedText, int attachedTextCondition, String attachedTextInternationalValue) throws FatalException
      {
         // Mode and condition are checked before any field is set, so no AttachedText holding an
         // unknown code can be built.
         checkAttachedTextMode(attachedTextMode);
         checkAttachedTextCondition(attachedTextCondition);

         this.attachedTextMode = attachedTextMode;
         // Null texts become empty strings, so later concatenation and equals calls need no null
         // checks.
         if (attachedText == null)
         {
            attachedText = "";
         }
         this.attachedText = attachedText;
         this.attachedTextCondition = attachedTextCondition;
         if (attachedTextInternationalValue == null)
         {
            attachedTextInternationalValue = "";
         }
         this.attachedTextInternationalValue = attachedTextInternationalValue;
      }

      private void checkAttachedTextMode (int attachedTextMode) throws FatalException
      {
         if (attachedTextMode != ATTACHEDTEXT_REPLACE &&
             attachedTextMode != ATTACHEDTEXT_BEFORE &&
             attachedTextMode != ATTACHEDTEXT_AFTER)
         {
            throw new FatalException(this, "attached text mode is unknown: "+attachedTextMode);
         }
      }

      private void checkAttachedTextCondition (int attachedTextCondition) throws FatalException
      {
         if (attachedTextCondition != CONDITION_EQUAL &&
             attachedTextCondition != CONDITION_NOTNULL)
         {
            throw new FatalException(this, "attached text condition is unknown: "+attachedTextCondition);
         }
      }

      // retourne l'etat du texte concernant la activation du texte
      public boolean isActiveFor (String contentValue) throws FatalException
      {
         // retourne "true" si le texte a afficher est active
         // pour la valeur contentValue
         if (contentValue == null)
         {
            contentValue = "";
         }

         // CONDITION_EQUAL needs an exact, case-sensitive match. Since null values became empty
         // strings, an entry built with a null or empty value matches null or empty content.
         if (attachedTextCondition == CONDITION_EQUAL && attachedTextInternationalValue.equals(contentValue))
         {
            return true;
         }
         // CONDITION_NOTNULL holds for any non-empty content; null content was turned into an
         // empty string above and does not match.
         if (attachedTextCondition == CONDITION_NOTNULL  && ! contentValue.equals(""))
         {
            return true;
         }
         return false;
      }

      // retourne le texte   accroche
      public String doAttachText (String currentText) throws FatalException
      {
         // REPLACE drops the value's text, while BEFORE and AFTER join the attached text to it
         // with no separator added.
         switch (attachedTextMode)
         {
         case ATTACHEDTEXT_REPLACE :
            return attachedText;
         case ATTACHEDTEXT_BEFORE :
            return attachedText + currentText;
         case ATTACHEDTEXT_AFTER :
            return currentText + attachedText;
         default :
            throw new FatalException(this, "attached text mode is unknown: "+attachedTextMode);
         }
      }

      /////////////////////////////////////////////////////////////////////
      // Implementation : classe privee
      /////////////////////////////////////////////////////////////////////

      // le mode
      private int attachedTextMode = -1;

      // le controle du texte
      private int attachedTextCondition = -1;

      // le texte a afficher
      private String attachedText;

      // la valeur internationale
      private String attachedTextInternationalValue;
   }

   //////////////////////////////////////
   // GESTION DE LA CUSTOMIZATION STATIC
   //////////////////////////////////////
   public static final String TEXT_FONT = "textfont";
   /**
    * Customization key read in the constructor; its Boolean is inverted into the wrap flag, so
    * true keeps the text on a single line.
    */
   public static final String TEXT_TRUNCATE = "texttrunc";
}
