/*
 * Holds at most one Drawing with a fixed location and gives it to a caller filling a page. Once
 * pickTop has given the drawing out, the provider is empty and the methods that need a drawing
 * throw.
 */
package lannovo.client.print.internal;

import java.awt.Point;

import lannovo.util.FatalException;

//*********************************************************************
//*********************************************************************

public class SimpleDrawingProvider implements DrawingProvider
{
    // ignoreIfInvisible : if true : the provider can be ignored when its drawing is not visible

    public SimpleDrawingProvider( boolean tmpIgnoreIfInvisible , int x , int y ) throws FatalException
    {
        // Without a drawing the provider starts empty, so pickTop and pickAll throw at once.
        this( tmpIgnoreIfInvisible , x , y , null );
    }

    public SimpleDrawingProvider( boolean tmpIgnoreIfInvisible , int x , int y , Drawing tmpDrawing ) throws FatalException
    {
        isModeToIgnoreIfInvisible = tmpIgnoreIfInvisible;

        drawing = tmpDrawing;

        location = new Point( x , y );
    }

    public String toString()
    {
        if ( drawing != null )
            return drawing.toString();
        else
            return "empty-drawingProvider";
    }

    public void removeFirstYToAdd() throws FatalException
    {
        // Only the y offset is dropped; x is kept.
        location = new Point( location.x , 0 );
    }

    public Point getLocation() throws FatalException
    {
        return location;
    }

    // can return null if not enough empty space.

    public Drawing pickTop( int emptySpace ) throws FatalException
    {
        if ( isEmpty() )
            throw new FatalException( this , "cannot call pickTop because isEmpty() == true" );

        // A drawing exactly as tall as the space fits: height 50 is returned for emptySpace 50 and
        // null for 49, and on null the provider keeps its drawing.
        if ( drawing.getSize().height > emptySpace )
        {
            // not enough space

            return null;
        }
        else
        {
            Drawing tmp = drawing;

            drawing = null;

            return tmp;
        }
    }

    public Drawing pickAll() throws FatalException
    {
        if ( isEmpty() )
            throw new FatalException( this , "cannot call pickAll because isEmpty() == true" );

        // Unlike pickTop, the drawing stays in the provider, so isEmpty remains false.
        return drawing;
    }

    public boolean isEmpty() throws FatalException
    {
        return drawing == null;
    }

    //*********************************************************************
    // return true if the DrawingProvider containt at least one visible element
    //*********************************************************************

    public boolean containsVisible() throws FatalException
    {
        return drawing != null && drawing.isVisible();
    }

    //*********************************************************************
    // return true if the DrawingProvider can be ignored.
    //*********************************************************************

    public boolean isToIgnore() throws FatalException
    {
        // An empty provider counts as not visible, so in ignore mode it is always to be ignored.
        return isModeToIgnoreIfInvisible && ! containsVisible();
    }

    public boolean containsEndOfPage() throws FatalException
    {
        // This provider never reports an end-of-page element.
        return false;
    }

    //*********************************************************************

    private boolean isModeToIgnoreIfInvisible;

    private Drawing drawing;

    private Point location;
}
