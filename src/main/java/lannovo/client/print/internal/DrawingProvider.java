package lannovo.client.print.internal;

import java.awt.Point;

import lannovo.util.FatalException;

/**
 * Manager les fournisseur de drawing for une dtafigure.
 */
public interface DrawingProvider
{
   /**
    * Supprime le decalage yToAdd des premiers elements.
    */
   void removeFirstYToAdd () throws FatalException;

   /**
    * Retourne the group of drawings to be displayed within the maximal height.
    * @param maxHeight la hauteur max autorise
    * Erreurs possibles : si la fragmentation ne peut s'effectue.
    * @exception FatalException si une erreur critique intervient
    */
   Drawing pickTop (int maxHeight) throws FatalException;

   /**
    * Retourne le drawing atomique a afficher.
    * Erreurs possibles : si la fragmentation ne peut s'effectue.
    * @exception FatalException si une erreur critique intervient
    */
   Drawing pickAll () throws FatalException;

   // Retourne la position du fournisseur.
   Point getLocation () throws FatalException;

   /**
    * Retourne true si la fragmentation est vide.
    */
   boolean isEmpty () throws FatalException;

   /**
    * Retourne true si la fragmentation a un saut page.
    */
   boolean containsEndOfPage () throws FatalException;

   /**
    * Retourne true si la fragmentation contient du visible.
    */
   boolean containsVisible () throws FatalException;

   /**
    * Retourne true si la drawFigure n'a pas de drawing a afficher.
    */
   boolean isToIgnore () throws FatalException;
}
