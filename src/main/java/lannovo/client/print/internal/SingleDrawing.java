/*
 * Base for a single Drawing with a fixed size and color; subclasses supply draw and read the color
 * through getColor. The location has no default: it must be set with setLocation before
 * getLocation or getBounds, which throw until then.
 */
package lannovo.client.print.internal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lannovo.util.FatalException;

//*********************************************************************
//*********************************************************************
public abstract class SingleDrawing implements Drawing
{
    public SingleDrawing( Dimension tmpSize , Color tmpColor )
    {
        size = tmpSize;

        color = tmpColor;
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
        return new Rectangle( getLocation() , size );
    }

    public void setLocation( Point location ) throws FatalException
    {
        // Null is accepted, which makes getLocation throw again.
        this.location = location;
    }

    public abstract void draw( Graphics2D g , DrawingParameters drawingParameters ) throws FatalException;

    public boolean isVisible() throws FatalException
    {
        // Always visible unless a subclass overrides this.
        return true;
    }

    //*********************************************************************

    protected Color getColor() throws FatalException
    {
        return color;
    }

    //*********************************************************************

    private Point location;
    private Dimension size;
    private Color color;
}
