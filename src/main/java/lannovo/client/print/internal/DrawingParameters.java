/*
 * Holds the page index, page count and document title that are passed to every Drawing.draw call,
 * so a drawing can show page numbers or the title. The values are set once in the constructor and
 * only read afterwards.
 */
package lannovo.client.print.internal;

import lannovo.util.FatalException;

/**
 * Parameters for drawing.
 */
public class DrawingParameters
{
   /**
    * Creer les parametres.
    * @param pageIndex Index de la page du document imprime.
    * @param pageCount Nombre effectif de pages dans le document.
    * @param title Nom du document.
    */
   public DrawingParameters (int pageIndex, int pageCount, String title) throws FatalException
   {
      // Values are stored as given, with no range check on the index or the count.
      this.pageIndex = pageIndex;
      this.pageCount = pageCount;
      this.title = title;
   }

   /**
    * Retourne l'index de la page du document.
    */
   public int getPageIndex () throws FatalException
   {
      return pageIndex;
   }

   /**
    * Retourne le nombre de page effectif du document.
    */
   public int getPageCount () throws FatalException
   {
      return pageCount;
   }

   /**
    * Retourne le nom du document.
    */
   public String getTitle () throws FatalException
   {
      return title;
   }

   //////////////////////////////////////////////////
   // private
   //////////////////////////////////////////////////

   private int pageIndex;
   private int pageCount;
   private String title;
}
