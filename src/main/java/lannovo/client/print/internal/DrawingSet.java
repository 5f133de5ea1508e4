/*
 * Lays out a group of drawing providers and is itself a DrawingProvider, so sets can nest. Each
 * add call wraps a provider in a BlockElement: addDrawingProvider starts a chain or appends to the
 * last block, the relative variants hang the block beside lastElement, and end-of-page blocks mark
 * page breaks. pickTop walks every chain head in lstFirstElement, takes from each block what fits
 * in the given height, turns released relative blocks into new heads, and keeps the unfinished
 * heads for the next call. pickAll does the same with no height limit. containsVisible and
 * bToIgnore summarize every provider added.
 */
package lannovo.client.print.internal;

import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedList;

import lannovo.util.FatalException;

////////////////////////////////////////////////////////////
// CONCEPTION : la conception du drawing set est la suivante :
//    - c'est le parent de toutes les drawFigure : BlockElement
//    - tout block element peut avoir au maximum une drawFigure en relatif de ligne
////////////////////////////////////////////////////////////
public class DrawingSet implements DrawingProvider
{

   /**
    * Creer le set de drawing for un container.
    * @param xOffset Position x du container
    * @param yOffset Position y du container
    */
   public DrawingSet (int xOffset, int yOffset) throws FatalException
   {
      // This position is what getLocation returns; when the set is added to another set, the
      // parent's BlockElement adds it to the given offsets.
      setLocation(xOffset, yOffset);
   }

   /**
    * Specifie la position du set.
    */
   public void setLocation (int xPosition, int yPosition) throws FatalException
   {
      location = new Point(xPosition, yPosition);
   }

   /**
    * Specifie la position du set.
    */
   public void setLocation (Point location) throws FatalException
   {
      this.location = location;
   }

   /**
    * Ajoute une drawFigure au drawing set.
    * @param drawProvider La drawFigure a ajouter.
    * @param ofSetX position dditionnee
    * @param ofSetY position dditionnee
    */
   public void addDrawingProvider (DrawingProvider drawProvider, int ofSetX, int ofSetY) throws FatalException
   {
      // The set becomes visible, and stops being ignorable, as soon as one added provider does;
      // neither flag is ever set back.
      if (drawProvider.containsVisible())
      {
         // La drawFigure contient une fournisseur a afficher
         containsVisible = true;
      }
      if (! drawProvider.isToIgnore())
      {
         // La drawFigure contient une fournisseur a ne pas ignorer
         bToIgnore = false;
      }

      // On cree un nouveau bloc
      BlockElement newBlock = new BlockElement(drawProvider, ofSetX, ofSetY);
      // Only the first block enters lstFirstElement; later ones hang off lastElement through
      // setNextElement, so a newly built set holds a single chain.
      if (lastElement == null)
      {
         lstFirstElement.add(newBlock);
      }
      else
      {
         // On ajoute le prochain bloc element a la suite du dernier bloc element
         lastElement.setNextElement(newBlock);
      }
      lastElement = newBlock;
   }

   /**
    * Ajoute une drawFigure en relatif de ligne de l'element courant.
    * @param drawProvider La drawFigure a ajouter.
    * @param ofSetX position dditionnee
    * @param ofSetY position dditionnee
    * @param bRollPositionX Specifie si la position x est decalee apres l'element courant.
    * @param bRollPositionY Specifie si la position y est decalee apres l'element courant.
    */
   public void addRelatifDrawingProvider (DrawingProvider drawProvider, int ofSetX, int ofSetY, boolean bRollPositionX, boolean bRollPositionY) throws FatalException
   {
      // Without a previous block, or right after a page break, there is nothing to sit beside, so
      // the provider starts a new line as a plain block.
      if (lastElement == null || lastElement.isEndOfPage())
      {
         // aucun element definit/ajoute ou c'etait un saut page => une nouvelle ligne
         addDrawingProvider(drawProvider, ofSetX, ofSetY);
         return;
      }
      if (drawProvider.containsVisible())
      {
         // La drawFigure contient une fournisseur a afficher
         containsVisible = true;
      }
      if (! drawProvider.isToIgnore())
      {
         // La drawFigure contient une fournisseur a ne pas ignorer
         bToIgnore = false;
      }
      // On cree un nouveau bloc
      BlockElement block = new BlockElement(drawProvider, ofSetX, ofSetY);

      // On ajoute le bloc en relatif du dernier bloc element
      lastElement.setRelatifElement(block, bRollPositionX, bRollPositionY);
      // L'element reste identique sur le principal
   }

   /**
    * Ajoute une drawFigure en relatif de ligne de l'element courant, qui devient l'element principal.
    * @param drawProvider La drawFigure a ajouter.
    * @param ofSetX position dditionnee
    * @param ofSetY position dditionnee
    * @param bRollPositionX Specifie si la position x est decalee apres l'element courant.
    * @param bRollPositionY Specifie si la position y est decalee apres l'element courant.
    */
   public void addRelatifDrawingProviderMain (DrawingProvider drawProvider, int ofSetX, int ofSetY, boolean bRollPositionX, boolean bRollPositionY) throws FatalException
   {
      // Unlike addRelatifDrawingProvider, the new relative block becomes lastElement, so the next
      // addDrawingProvider chains after it and a further relative block hangs off it rather than
      // off the original block. With the other variant, a second relative block replaces the
      // first.
      if (lastElement == null || lastElement.isEndOfPage())
      {
         // aucun element definit/ajoute ou c'etait un saut page => une nouvelle ligne
         addDrawingProvider(drawProvider, ofSetX, ofSetY);
         return;
      }
      if (drawProvider.containsVisible())
      {
         // La drawFigure contient une fournisseur a afficher
         containsVisible = true;
      }
      if (! drawProvider.isToIgnore())
      {
         // La drawFigure contient une fournisseur a ne pas ignorer
         bToIgnore = false;
      }
      // On cree un nouveau bloc
      BlockElement block = new BlockElement(drawProvider, ofSetX, ofSetY);

      // On ajoute le bloc en relatif du dernier bloc element
      lastElement.setRelatifElement(block, bRollPositionX, bRollPositionY);
      // Le nouvel element devient le dernier element
      lastElement = block;
   }

   // Ajoute un saut page.
   public void addEndOfPage () throws FatalException
   {
      // La drawFigure contient une fournisseur a afficher
      containsVisible = true;
      // La drawFigure contient une fournisseur a ne pas ignorer
      bToIgnore = false;

      // Dans le cas d'un endOfPage, on ajoute un element de type end of page
      BlockElement block = BlockElement.createEndOfPage();
      // A page break is appended like any other block, and containsSautDePage tells the owner that
      // this set holds one.
      if (lastElement == null)
      {
         lstFirstElement.add(block);
      }
      else
      {
         lastElement.setNextElement(block);
      }
      lastElement = block;

      // On signale la presence d'un saut de page
      containsSautDePage = true;
   }

   /**
    * Ajoute un saut page en relatif de ligne de l'element courant.
    */
   public void addRelatifEndOfPageMain () throws FatalException
   {
      // A relative page break rolls only in y, so it follows the bottom of the current block; it
      // then becomes lastElement, as a Main relative block does.
      if (lastElement == null || lastElement.isEndOfPage())
      {
         // aucun element definit/ajoute ou c'etait un saut page => une nouvelle ligne
         addEndOfPage();
         return;
      }
      // La drawFigure contient une fournisseur a afficher
      containsVisible = true;
      // La drawFigure contient une fournisseur a ne pas ignorer
      bToIgnore = false;

      // Dans le cas d'un endOfPage, on ajoute un element de type end of page
      BlockElement block = BlockElement.createEndOfPage();

      // On ajoute le bloc en relatif du dernier bloc element
      lastElement.setRelatifElement(block, false, true);

      // Le nouvel element devient le dernier element
      lastElement = block;
   }

   /**
    * Remet a zero la valeur yToAdd des premiers elements.
    */
   public void removeFirstYToAdd () throws FatalException
   {
      // Clears the y offset of the current chain heads only; blocks further down a chain keep
      // theirs.
      for (int i = 0 ; i < lstFirstElement.size() ; i++)
      {
         ((BlockElement)lstFirstElement.get(i)).resetYToAdd(true);
      }
   }

   // Retourne la position du fournisseur.
   public Point getLocation () throws FatalException
   {
      return location;
   }

   /**
    * Retourne the group of drawings to be displayed within the maximal height.
    * @param maxHeight la hauteur max autorise
    * Erreurs possibles : si la fragmentation ne peut s'effectue.
    * @exception FatalException si une erreur critique intervient
    */
   public Drawing pickTop (int maxHeight) throws FatalException
   {
      LinkedList lst = new LinkedList();
      ArrayList newLst = new ArrayList();
      // lstFirstElement.size() is read on every turn, so relative blocks appended below are
      // handled in this same call, after the existing heads.
      for (int i = 0 ; i < lstFirstElement.size() ; i++)
      {
         // on boucle sur chaque element
         BlockElement block = (BlockElement)lstFirstElement.get(i);
         // ManageElement, given this head and the height limit, supplies the blocks to pick and
         // the y at which each one goes.
         ManageElement manage = new ManageElement(block, maxHeight);
         while (manage.hasNextElement())
         {
            // on recupere une element => elle peut aussi provenir d'un relatif de ligne
            BlockElement block2 = manage.nextElement();
            // l'element est prit en compte
            int yToAdd = manage.getCurrentAbsoluteY();
            // Each block gets the height left below its y; a block that returns no drawing adds
            // nothing to the result.
            Drawing fig = block2.pickTop(yToAdd, maxHeight - yToAdd);
            if (fig != null)
            {
               lst.add(fig);
            }
            BlockElement relatifElement = block2.relatifElement();
            if (relatifElement != null)
            {
               // reprise a la suite de l'element
               // l'elelment aura le yToAdd avec la hauteur de l'element en relatif
               relatifElement.addYToAdd(yToAdd);
               // A released relative block already holds its own offset plus the shift from
               // relatifElement; adding the current y places it on the page, and it becomes a new
               // head.
               lstFirstElement.add(relatifElement);

            }
            if (block2.isEmpty())
            {
               // les bocks sont termine
               manage.endOfCurrentElement();
            }
         }
         // Heads that ManageElement reports as unfinished are kept for the next pickTop; all
         // others are dropped when lstFirstElement is replaced below.
         if (manage.hasNextFirstElement())
         {
            newLst.add(manage.nextFirstElement());
         }
      }
      lstFirstElement = newLst;
      // on retourne l'ensemble des drawing
      return new OverDrawing(lst);
   }

   /**
    * Retourne le drawing atomique a afficher.
    * Erreurs possibles : si la fragmentation ne peut s'effectue.
    * @exception FatalException si une erreur critique intervient
    */
   public Drawing pickAll () throws FatalException
   {

      LinkedList lst = new LinkedList();
      for (int i = 0 ; i < lstFirstElement.size() ; i++)
      {
         BlockElement block = (BlockElement)lstFirstElement.get(i);
         // No height limit here: every block gives everything it has and is ended right after
         // being picked.
         ManageElement manage = new ManageElement(block);
         while (manage.hasNextElement())
         {
            BlockElement block2 = manage.nextElement();
            int yToAdd = manage.getCurrentAbsoluteY();
            lst.add(block2.pickAll(yToAdd));
            BlockElement relatifElement = block2.relatifElement();
            if (relatifElement != null)
            {
               // reprise a la suite de l'element
               // l'elelment aura le yToAdd avec la hauteur de l'element en relatif
               relatifElement.addYToAdd(yToAdd);
               lstFirstElement.add(relatifElement);
            }
            manage.endOfCurrentElement();
         }
      }
      // After pickAll no head is left, so isEmpty returns true.
      lstFirstElement.clear();

      // on retourne l'ensemble des drawing
      return new OverDrawing(lst);
   }

   /**
    * Retourne true si la fragmentation est vide.
    */
   public boolean isEmpty () throws FatalException
   {
      // Empty means no chain head is left; heads are dropped as pickTop and pickAll finish them.
      return lstFirstElement.isEmpty();
   }

   /**
    * Retourne true si la fragmentation a une end page.
    */
   public boolean containsEndOfPage () throws FatalException
   {
      return containsSautDePage;
   }

   /**
    * Retourne true si la fragmentation contient du visible.
    */
   public boolean containsVisible () throws FatalException
   {
      return containsVisible;
   }

   /**
    * Retourne true si la drawFigure n'a pas de drawing a afficher.
    */
   public boolean isToIgnore () throws FatalException
   {
      // A set is ignorable only if no added provider was non-ignorable and nothing in it is
      // visible, so a set with nothing added is ignorable.
      if (bToIgnore && ! containsVisible())
      {
         return true;
      }
      return false;
   }

   //////////////////////////////////////////////////
   // private
   //////////////////////////////////////////////////

   private boolean containsSautDePage = false;
   private boolean containsVisible = false;
   // drawFigure ne contient pas des elements visibles
   private boolean bToIgnore = true;
   private Point location;
   private ArrayList lstFirstElement = new ArrayList();
   private BlockElement lastElement;
}
