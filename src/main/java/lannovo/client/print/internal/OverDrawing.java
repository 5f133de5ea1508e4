/*
 * Groups several Drawing objects into one Drawing that draws, moves and reports visibility for all
 * of them. Its size is computed once at construction from the children's bounds. Moving the group
 * shifts every child by the same offset, so the children keep their relative layout.
 */
package lannovo.client.print.internal;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.RectangularShape;
import java.util.Iterator;
import java.util.LinkedList;

import lannovo.util.FatalException;

//*********************************************************************
//*********************************************************************
public class OverDrawing implements Drawing
{
    public OverDrawing( LinkedList tmpLstDrawing ) throws FatalException
    {
        lstDrawing = tmpLstDrawing;

        size = computeSize( this , tmpLstDrawing );
    }

    public Point getLocation() throws FatalException
    {
        if ( location == null )
            throw new FatalException( this , "location is not defined" );

        return location;
    }

    public Dimension getSize() throws FatalException
    {
        return size;
    }

    public Rectangle getBounds() throws FatalException
    {
        return new Rectangle( getLocation() , getSize() );
    }

    public void setLocation( Point location ) throws FatalException
    {
        // The first call shifts each child by the full location, treating child positions as
        // relative to the origin. Later calls shift by the difference: moving from (5,7) to (8,7)
        // moves every child by (3,0).
        if ( this.location != null && this.location.equals( location ) )
            return;

        int xToAdd = location.x;
        int yToAdd = location.y;

        if ( this.location != null )
        {
            xToAdd -= this.location.x;
            yToAdd -= this.location.y;
        }

        this.location = location;

        // set all my lstDrawing

        for ( Drawing drawing : (LinkedList<Drawing>)lstDrawing )
            drawing.setLocation( new Point( drawing.getLocation().x+xToAdd , drawing.getLocation().y+yToAdd ) );
    }

    public void draw( Graphics2D g , DrawingParameters drawingParameters ) throws FatalException
    {
        // Children are drawn in list order, so later ones paint over earlier ones.
        for ( Iterator i=lstDrawing.iterator(); i.hasNext(); )
        {
            ( (Drawing)i.next() ).draw( g , drawingParameters );
        }
    }

    public boolean isVisible() throws FatalException
    {
        // True as soon as one child is visible; an empty list gives false.
        for ( Iterator i=lstDrawing.iterator(); i.hasNext(); )
        {
            if ( ( (Drawing)i.next() ).isVisible() )
                return true;
        }

        return false;
    }

    // return the max size of the rectangles

    private static Dimension computeSize( Object owner , LinkedList lstDrawing ) throws FatalException
    {
        // The size is the farthest right and bottom edges of the children, measured from the
        // origin rather than as the width of their union: bounds at (10,20) sized 30x40 give
        // 40x60. Fractions are truncated by the int cast, and an empty list gives 0x0.
        Iterator iter = lstDrawing.iterator();

        if ( !iter.hasNext() )
            return new Dimension( 0,0 );

        RectangularShape tmp = ( (Drawing)iter.next() ).getBounds();

        double r = tmp.getMaxX();
        double b = tmp.getMaxY();

        while ( iter.hasNext() )
        {
            tmp = ( (Drawing)iter.next() ).getBounds();

            if ( tmp.getMaxX() > r )
                r = tmp.getMaxX();

            if ( tmp.getMaxY() > b )
                b = tmp.getMaxY();
        }

        return new Dimension( (int)r , (int)b );
    }

    //*********************************************************************

    private Point location;
    private Dimension size;

    private LinkedList lstDrawing;    // of 'Drawing'
}
