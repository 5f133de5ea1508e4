/*
 * Wraps one DrawingProvider as a node of the layout built by DrawingSet: nextElement chains blocks
 * one after another, and an optional relative block waits until this block is used up and is then
 * shifted past it. Each block holds an absolute x and a y offset, and DrawingSet passes the page y
 * to pickTop or pickAll. A special end-of-page block has no provider, counts as empty from the
 * start and refuses both pick calls.
 */
package lannovo.client.print.internal;

import java.awt.Point;

import lannovo.util.FatalException;

/**
 * Element de bloc pour une data figure.
 * Cet element peut contenir un BlockElement pour de la relation a la ligne.
 */
public class BlockElement
{

   // Retourne un nouveau bloc de fin de page.
   public static BlockElement createEndOfPage () throws FatalException
   {
      // The end-of-page block carries no provider and zero offsets; toString reports it as
      // "empty-block".
      final BlockElement e = new BlockElement();
      e.isEndOfPage = true;
      e.isEmpty = true;
      e.x = 0;
      e.yToAdd = 0;
      e.origineYToAdd = 0;
      return e;
   }

   /**
    * Creer un block element.
    * @param provider le fournisseur de draw figure.
    * @param ofSetX le dditionnement en x
    * @param ofSetY le dditionnement en y
    * @exception FatalException si une erreur critique intervient
    */
   public BlockElement (DrawingProvider provider, int ofSetX, int ofSetY) throws FatalException
   {
      drawingProvider = provider;
      // Offsets are made absolute by adding the provider's own location; for a nested DrawingSet
      // this is the position it was created with.
      this.x = ofSetX + provider.getLocation().x;
      // The starting y offset is kept apart from yToAdd so that resetYToAdd(false) can return to
      // it after addYToAdd has grown it.
      origineYToAdd = ofSetY + provider.getLocation().y;
      yToAdd = origineYToAdd;
   }

   /**
    * Ajout un bloc en relatif de cet bloc.
    * @param element le bloc a ajouter en relatif.
    */
   public void setRelatifElement (BlockElement element, boolean bRelatifX, boolean bRelatifY) throws FatalException
   {
      if (isEndOfPage)
      {
         throw new FatalException(this, "setRelatifElement is not available for EndOfPage element");
      }
      // Only one relative block is kept; a second call replaces the first.
      this.relatifElement = element;
      this.bRelatifX = bRelatifX;
      this.bRelatifY = bRelatifY;
   }

   // Specifie un suivant au bloc.
   public void setNextElement (BlockElement e) throws FatalException
   {
      nextElement = e;
   }

   // Ajoute le positionement y.
   public void addYToAdd (int yConsumed) throws FatalException
   {
      // Shifts the block down; relatifElement and DrawingSet both add to this value, so it grows
      // with what is placed before the block.
      yToAdd = yToAdd + yConsumed;
   }

   /**
    * Remet a zero la valeur yToAdd ou lui rend sa valeur d'origine.
    * @param bSupprOrigineYToAdd specifie si l'on supprime ou non la valeur de orygineYToAdd.
    */
   public void resetYToAdd (boolean bSupprOrigineYToAdd) throws FatalException
   {
      // true clears the offset to 0, as DrawingSet.removeFirstYToAdd does for its chain heads;
      // false restores the offset given at construction.
      if (bSupprOrigineYToAdd)
      {
         yToAdd = 0;
      }
      else
      {
         yToAdd = origineYToAdd;
      }
   }

   /**
    * Ajout un nombre de pixel en positionem x.
    * @param ofSetX la valeur en pixel ajoute a la position x.
    */
   public void addX (int ofSetX) throws FatalException
   {
      x = x + ofSetX;
   }

   /**
    * String representing element.
    */
   public String toString ()
   {
      if (drawingProvider == null)
      {
         return "empty-block";
      }

      return drawingProvider.toString();
   }

   /////////////////////////////////////////////////////////////////////
   // Implementation : contructeur de block de fin de page.
   /////////////////////////////////////////////////////////////////////

   private BlockElement () throws FatalException
   {
   }

   public boolean isEndOfPage () throws FatalException
   {
      return isEndOfPage;
   }

   /**
    * Retourne le drawing a afficher a la position y a partir du haut et de hauteur limitee.
    * @param y position y d'affichage.
    * @param maxHeight la hauteur max autorise
    * Erreurs possibles : si la fragmentation ne peut s'effectue.
    * @exception FatalException si une erreur critique intervient
    */
   public Drawing pickTop (int y, int maxHeight) throws FatalException
   {
      if (isEndOfPage)
      {
         throw new FatalException(this, "cannot call pickTop() in an EndOfPage element!");
      }

      // null means the provider had nothing to give within maxHeight, and the block's state is
      // left unchanged.
      Drawing draw = drawingProvider.pickTop(maxHeight);
      if (draw == null)
      {
         return null;
      }
      // The block becomes empty only when its provider has nothing left, so a partly drawn
      // provider is picked again by a later call.
      if (drawingProvider.isEmpty())
      {
         // la drawFigure est terminee
         isEmpty = true;
      }
      // decale le drawing selon le x
      draw.setLocation(new Point(x, y));
      // The size of the last drawing is kept for relatifElement, which shifts the relative block
      // by it.
      elemHeight = (int) draw.getSize().getHeight();
      elemWidth = (int) draw.getSize().getWidth();
      return draw;
   }

   /**
    * Retourne tout le drawing a afficher a la position y.
    * @param y position y d'affichage.
    * Erreurs possibles : si la fragmentation ne peut s'effectue.
    * @exception FatalException si une erreur critique intervient
    */
   public Drawing pickAll (int y)  throws FatalException
   {
      if (isEndOfPage)
      {
         throw new FatalException(this, "cannot call pickAtomicDrawing() in an EndOfPage element!");
      }

      Drawing draw = drawingProvider.pickAll();
      // pickAll takes everything, so the block is empty afterwards whatever the provider returned.
      isEmpty = true;
      draw.setLocation(new Point(x, y));
      elemHeight = (int) draw.getSize().getHeight();
      elemWidth = (int) draw.getSize().getWidth();
      return draw;
   }

   /**
    * Retourne le positionnement en y a ajouter.
    * @return le positionnement en y.
    * @exception FatalException si une erreur critique intervient
    */
   public int getYToAdd () throws FatalException
   {
      return yToAdd;
   }

   // la drawFigure de ce bloc est vide, il est inutile de l'appeler
   public boolean isEmpty () throws FatalException
   {
      return isEmpty;
   }

   public BlockElement nextElement () throws FatalException
   {
      return nextElement;
   }

   public BlockElement relatifElement () throws FatalException
   {
      // The relative block is released only once this block is empty, so it is placed after the
      // last fragment of this one.
      if (relatifElement == null || ! isEmpty)
      {
         // pas de relatif, ou la drawFigure n'est pas encore vide
         return null;
      }
      if (bRelatifX)
      {
         // Shifts the relative block's x by this block's x plus its width: with this block at x 10
         // and 50 wide, a relative block created at x 5 moves to 65. Each call that returns it
         // applies the shifts again, so callers must take it only once.
         relatifElement.addX(elemWidth + x);
      }
      if (bRelatifY)
      {
         relatifElement.addYToAdd(elemHeight);
      }
      return relatifElement;
   }

   /////////////////////////////////////////////////////////////////////
   // Implementation : classe private
   /////////////////////////////////////////////////////////////////////

   private int x;
   private int yToAdd;
   private int origineYToAdd;
   private DrawingProvider drawingProvider;
   private boolean isEndOfPage = false;
   private BlockElement nextElement;
   // fragment en bloc relatif.
   private BlockElement relatifElement;
   private boolean bRelatifX;
   private boolean bRelatifY;
   private boolean isEmpty = false;
   private int elemHeight = 0;
   private int elemWidth = 0;
}
