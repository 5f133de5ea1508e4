package lannovo.client.print.internal;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lannovo.util.FatalException;

/**
 * Public interface for printer drawings.
 */
public interface Drawing
{
   /**
    * Retourne la position du dessin dans la page.
    */
   Point getLocation () throws FatalException;

   /**
    * Retourne la taille du dessin.
    */
   Dimension getSize () throws FatalException;

   /**
    * Retourne le rectangle englobant du dessin.
    */
   Rectangle getBounds () throws FatalException;

   /**
    * Deplace le dessin.
    */
   void setLocation (Point p) throws FatalException;

   /**
    * Affiche le dessin.
    */
   void draw (Graphics2D g2, DrawingParameters param) throws FatalException;

   /**
    * Retourne true si le drawing est visible.
    */
   boolean isVisible () throws FatalException;
}
