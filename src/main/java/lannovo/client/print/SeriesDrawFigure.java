/*
 * Combines an ordered list of DrawFigure children into one DrawFigure, placing each child either
 * at its own coordinates or after the previous ones, per axis. Every add and every size change
 * runs testIntegrity, which refuses a child that would leave the declared maximum width or height;
 * endOfCustomization finishes the children and, if no width was set, derives one from them.
 * createDrawingProvider then builds one DrawingSet from the children's providers for a given
 * ExtractedValueSet. It returns an empty set when the chosen depend-of child shows nothing, and
 * merges everything into a single Drawing when atomic.
 */
package lannovo.client.print;

import java.awt.Dimension;

import lannovo.client.print.internal.Drawing;
import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.print.internal.DrawingSet;
import lannovo.client.print.internal.SimpleDrawingProvider;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
This class makes a figure from a given series of DrawFigures. The user provides
at least one DrawFigure through the "addDrawFigure" method. Each DrawFigure
must be defined in the order of drawing.
<P>More, the SeriesDrawFigure can group the whole provided DrawFigures into a
single Drawing (mode called "atomicly").
@see DrawFigure
@see SeriesDrawFigure#addDrawFigure
*/

public class SeriesDrawFigure implements DrawFigure {
/**
Initializing constructor of a SeriesDrawFigure having the absolute horizontal
location.
*/

public
SeriesDrawFigure(boolean bModeAbsoluteY) throws FatalException {
	// In the one-flag form x is absolute, y follows the flag, and both offsets start at 0.
	this(true, bModeAbsoluteY, 0, 0) ;
}

/**
Initializing constructor working such the method "setYToAdd" to set
the Y-coordinate to add and "setX" to set the X-coordinate.
@see SeriesDrawFigure#setYToAdd
@see SeriesDrawFigure#setX
*/

public
SeriesDrawFigure(boolean bModeAbsoluteY, int x, int yToAdd) throws FatalException {
	this(true, bModeAbsoluteY, x, yToAdd) ;
}

/**
Initializing constructor of a SeriesDrawFigure having the given location modes.
*/

public
SeriesDrawFigure(boolean bModeAbsoluteX, boolean bModeAbsoluteY) throws FatalException {
	this(bModeAbsoluteX, bModeAbsoluteY, 0, 0) ;
}

/**
Initializing constructor working such the method "setYToAdd" to set
the Y-coordinate to add and "setX" to set the X-coordinate.
@see setYToAdd
@see setX
*/

public
SeriesDrawFigure(boolean bModeAbsoluteX, boolean bModeAbsoluteY, int x, int yToAdd) throws FatalException {
	// These setters only store values, so their order here does not matter; the size checks run
	// later, when children are added.
	setX(x) ;
	setYToAdd(yToAdd) ;
	setModeAbsoluteX(bModeAbsoluteX) ;
	setModeAbsoluteY(bModeAbsoluteY) ;
}

/**
This method is the x-coordinate where to add the figure component.
@param locationX the x-coordinate in pixel to add to each component of the series.
@see DrawFigure#getX
@see this#setYToAdd
*/

public void
setX(int locationX) throws FatalException {

	this.locationX = locationX ;
}

/**
This method is the y-coordinate where to add the figure component.
@param locationYToAdd the y-coordinate in pixel to add to each component of the series
@see DrawFigure#getYToAdd
@see this#setX
*/

public void
setYToAdd(int locationYToAdd) throws FatalException {

	this.locationYToAdd = locationYToAdd ;
}

/**
This method sets the vertical location mode of the components.
@param bModeAbsoluteY an indicator if the y-location is the absolute
vertical coordinate or the location to add to the previous generated location
*/

public void
setModeAbsoluteY(boolean bModeAbsoluteY) throws FatalException {

	this.bModeAbsoluteY = bModeAbsoluteY ;
}

/**
This method sets the horizontal location mode of the components.
@param bModeAbsoluteX an indicator if the x-location is the absolute
horizontal coordinate or the location to add to the previous generated location
@see this#setX
*/

public void
setModeAbsoluteX(boolean bModeAbsoluteX) throws FatalException {

	this.bModeAbsoluteX = bModeAbsoluteX ;
}

/**
This method defines the sure maximal width (coordinate x+width) that
the figure has with the absolute x-position.
@param maxWidth the maximal width of this figure (in pixel)
@see DrawFigure#getMaxHeight
@see setMaxHeight
*/

public void
setMaxWidth(int maxWidth) throws FatalException {

	testIntegrity(this, maxWidth, maxHeight, lstDrawFigure, null, bModeAbsoluteX, bModeAbsoluteY, bCheckMaxWidth, bCheckMaxHeight) ;
	this.maxWidth = maxWidth ;
}

/**
This method defines the sure maximal height (coordinate y+height) that
the figure has with the absolute y-position.
@param maxHeight the maximal height of this figure (in pixel)
@see DrawFigure#getMaxWidth
@see setMaxWidth
*/

public void
setMaxHeight(int maxHeight) throws FatalException {

	testIntegrity(this, maxWidth, maxHeight, lstDrawFigure, null, bModeAbsoluteX, bModeAbsoluteY, bCheckMaxWidth, bCheckMaxHeight) ;
	this.maxHeight = maxHeight ;
}

/**
This method adds a DrawFigure at the end of the series, after checking
that it remains in the declared maximal size.
@param drawFigure the figure to add
*/

public void
addDrawFigure(DrawFigure drawFigure) throws FatalException {

	// The candidate is tested as if appended to the end, and the list only grows if no child, old
	// or new, leaves the declared size.
	testIntegrity(this, maxWidth, maxHeight, lstDrawFigure, drawFigure, bModeAbsoluteX, bModeAbsoluteY, bCheckMaxWidth, bCheckMaxHeight) ;
	lstDrawFigure = lstDrawFigure.add(drawFigure) ;
}

/**
This method defines the sure maximal width and height (coordinate x+width
and y+height) that the figure has.
@param bounds the maximal width and heigth of this figure (in pixel)
@see setMaxWidth
@see setMaxHeight
*/

public void
setMaxSize(Dimension bounds) throws FatalException {

	// Both new bounds are checked against all current children before either is stored, so a
	// failing size leaves the old limits in place.
	testIntegrity(this, bounds.width, bounds.height, lstDrawFigure, null, bModeAbsoluteX, bModeAbsoluteY, bCheckMaxWidth, bCheckMaxHeight) ;
	maxWidth = bounds.width ;
	maxHeight = bounds.height ;
}

/**
This method declares the DrawFigure that this object must
depend on. That is, if that figure is visible, yhen the
DrawFigure provider is visible, else that DrawFigure provider
is empty.
@param figDependOf is the figure to depend of
*/

public void
setDependOfVisible(DrawFigure figDependOf) throws FatalException {

	// The figure must already have been added, so addDrawFigure has to come before this call.
	if (!lstDrawFigure.contains(figDependOf))
	throw new FatalException(this, "a 'depend of' figure must be declared before call of this method") ;

	this.figDependOf = figDependOf ;
}

/**
This method sets the atomicity in the transformation (here
a grouping into a single Drawing) or else keeps the provided
figure components as separate drawings.
@param bAtomic the indicator of atomicity in transforming (if true, then it is atomic)
*/

public void
setAtomic(boolean bAtomic) throws FatalException {

	this.bAtomic = bAtomic ;
}

/**
This method sets the check on the declared max width defined for the
whole figure. The check assures that any components of the figure remains
in the card.
@param bCheckMaxWidth a flag to check the declared max width (by default, is true)
*/

public void
setCheckMaxWidth(boolean bCheckMaxWidth) throws FatalException {

	this.bCheckMaxWidth = bCheckMaxWidth ;
}

/**
This method sets the check on the declared max height defined for the
whole figure. The check assures that any components of the figure remains
in the card.
@param bCheckMaxHeight a flag to check the declared max height (by default, is true)
*/

public void
setCheckMaxHeight(boolean bCheckMaxHeight) throws FatalException {

	this.bCheckMaxHeight = bCheckMaxHeight ;
}

/**
All DrawFigure objects must call that method, when
all method calls on it are already done.
@see DrawFigure#endOfCustomization
*/

public void
endOfCustomization() throws FatalException {

	// Children are finished first so their own widths are settled before computeMaxWidth reads
	// them.
	for (int i = 0 ; i < lstDrawFigure.size() ; i++)
		((DrawFigure) lstDrawFigure.get(i)).endOfCustomization() ;

	// Only a missing width is derived here; a width that is still undefined afterwards stays so,
	// and the height is left untouched.
	if (maxWidth == NOT_DEFINED)
		setMaxWidth(computeMaxWidth(lstDrawFigure, bModeAbsoluteX)) ;
}

/**
Gets the x value in pixel.
@return the x value in pixel
@see setX
*/

public int
getX() throws FatalException {

	return(locationX) ;
}

/**
Gets the y value in pixel.
@return the y value in pixel
@see setYToAdd
*/

public int
getYToAdd() throws FatalException {

	return(locationYToAdd) ;
}

/**
Gets the maximal width defined for the whole figure.
@return the value of this method
@see DrawFigure#getMaxWidth
*/

public int
getMaxWidth() throws FatalException {

	return(maxWidth) ;
}

/**
Gets the maximal height defined for the whole figure.
@return the value of this method
@see DrawFigure#getMaxHeight
*/

public int
getMaxHeight() throws FatalException {

	return(maxHeight) ;
}

/**
This method makes and returns a Drawing provider, generally as a set of
Drawing. This method returns an empty DrawingSet when the "depend of"
figure contains nothing visible.
@return the Drawing provider
*/

public DrawingProvider
createDrawingProvider(ExtractedValueSet valueSet) throws FatalException {
	DrawingProvider drawingProviderDependOf = null ;

	if (figDependOf != null) {
		// The depend-of child's provider is built once here and reused in the loop below, so it is
		// not created twice for the same value set.
		drawingProviderDependOf = figDependOf.createDrawingProvider(valueSet) ;
		// If that provider shows nothing, the whole series yields an empty set at 0,0 and no other
		// child is built.
		if (!drawingProviderDependOf.containsVisible())
			return(new DrawingSet(0, 0)) ;
	}

	DrawingSet drawingSet = new DrawingSet(locationX, locationYToAdd) ;
	for (int i = 0 ; i < lstDrawFigure.size() ; i++) {
		DrawFigure drawFigure = (DrawFigure) lstDrawFigure.get(i) ;
		DrawingProvider drawingProvider ;

		if (drawFigure == figDependOf)
			drawingProvider = drawingProviderDependOf ;
		else
			drawingProvider = drawFigure.createDrawingProvider(valueSet) ;

		// Children whose provider asks to be ignored add nothing to the set.
		if (drawingProvider.isToIgnore())
			continue ;

		// Only when both axes are absolute are providers added as they are; otherwise the relative
		// call gets one flag per relative axis, so that axis is placed after the previously added
		// location.
		if (bModeAbsoluteY && bModeAbsoluteX)
			drawingSet.addDrawingProvider(drawingProvider, 0, 0) ;
		else
			drawingSet.addRelatifDrawingProviderMain(drawingProvider, 0, 0, !bModeAbsoluteX, !bModeAbsoluteY) ;
	}

	if (bAtomic) {
		// Atomic mode merges every child drawing into one Drawing, wraps it in a provider at this
		// figure's x and yToAdd, and replaces the set with a fresh one holding only that provider.
		Drawing drawing = drawingSet.pickAll() ;

		SimpleDrawingProvider drawingProvider = new SimpleDrawingProvider(true, getX(), getYToAdd(), drawing) ;
		drawingSet = new DrawingSet(locationX, locationYToAdd) ;
		drawingSet.addDrawingProvider(drawingProvider, 0, 0) ;
	}

	return(drawingSet) ;
}

/**
This auxiliary method returns the width corresponding to the increasing
rectangle composed by all component rectangles of given series.
@return that width
*/

private static int
computeMaxWidth(ConstList lstDrawFigure, boolean bModeAbsoluteX) throws FatalException {

	// With no children the width is 0; a single child without a defined width makes the whole
	// result undefined.
	if (lstDrawFigure.size() == 0)
		return(0) ;

	DrawFigure drawFigure = (DrawFigure) lstDrawFigure.get(0) ;
	if (drawFigure.getMaxWidth() == NOT_DEFINED)
		return(NOT_DEFINED) ;
	// The width is the rightmost edge, x + maxWidth, over all children: for children at x=0 with
	// width 120 and at x=130 with width 60 it is max(120, 190) = 190. In relative x mode offsets
	// and widths accumulate, as testIntegrity counts them, so the same children give 310.
	int maxWidth = drawFigure.getX() + drawFigure.getMaxWidth() ;
	int xCumul = maxWidth ;
	for (int i = 1 ; i < lstDrawFigure.size() ; i++) {
		drawFigure = (DrawFigure) lstDrawFigure.get(i) ;
		if (drawFigure.getMaxWidth() == NOT_DEFINED)
			return(NOT_DEFINED) ;
		int currentWidth = drawFigure.getX() + drawFigure.getMaxWidth() ;
		if (!bModeAbsoluteX)
			currentWidth = xCumul += currentWidth ;
		if (currentWidth > maxWidth)
			maxWidth = currentWidth ;
	}
	return(maxWidth) ;
}

/**
 * -1 marks a limit that is not set, and testIntegrity skips the matching check while it stays so.
 */
private int maxWidth = NOT_DEFINED ;
private int maxHeight = NOT_DEFINED ;

private int locationX ;
private int locationYToAdd ;
private boolean bAtomic = false ;
private boolean bModeAbsoluteY ;
private boolean bModeAbsoluteX ;
/**
 * Both size checks stay on unless turned off through their setters.
 */
private boolean bCheckMaxWidth = true ;
private boolean bCheckMaxHeight = true ;
private DrawFigure figDependOf ;

private ConstList lstDrawFigure = ConstList.createEmpty() ;

private final static int NOT_DEFINED = -1 ;

public static void
testIntegrity(Object objectToAssert, int maxWidthToAssert, int maxHeightToAssert,
		ConstList lstDrawFigure, DrawFigure drawFigureToAssert,
		final boolean bModeAbsoluteX, final boolean bModeAbsoluteY,
		boolean bCheckMaxWidth, boolean bCheckMaxHeight) throws FatalException {
	ConstList lstDrawFigureToAssert ;

	// A null list is treated as empty, and the candidate figure, if any, is checked as the last
	// element.
	if (lstDrawFigure != null)
		lstDrawFigureToAssert = lstDrawFigure ;
	else
		lstDrawFigureToAssert = ConstList.createEmpty() ;

	if (drawFigureToAssert != null)
		lstDrawFigureToAssert = lstDrawFigureToAssert.add(drawFigureToAssert) ;

	// In the width check every figure needs a defined width. In relative x mode offsets and widths
	// accumulate, so children lie side by side; in absolute mode each child's own x + width is
	// tested. Children (x=5, w=100) and (x=10, w=50) reach 105 then 165 in relative mode, but 105
	// and 60 in absolute mode.
	if (bCheckMaxWidth && maxWidthToAssert != NOT_DEFINED) {

		int xCumul = 0 ;
		for (int i = 0 ; i < lstDrawFigureToAssert.size() ; i++) {
			DrawFigure df = (DrawFigure) lstDrawFigureToAssert.get(i) ;
			if (df.getMaxWidth() == NOT_DEFINED)
				throw new FatalException(objectToAssert, "the DrawFigure <" + df + "> must have a defined width") ;
			xCumul += df.getX() ;

			int xMaxFig ;
			if (!bModeAbsoluteX)
				xMaxFig = xCumul += df.getMaxWidth() ;
			else
				xMaxFig = df.getX() + df.getMaxWidth() ;

			// The first figure whose right edge passes the limit stops the check with a
			// FatalException naming it and both numbers.
			if (xMaxFig > maxWidthToAssert)
				throw new FatalException(objectToAssert, "the DrawFigure <" + df
						+ "> leaves the card, xMaxFig=" + xMaxFig
						+ " with widthRecord=" + maxWidthToAssert) ;
		}
	}

	// In the height check the yToAdd offsets accumulate in both modes, but heights accumulate only
	// in relative y mode. Children (yToAdd=10, h=20) and (yToAdd=30, h=15) reach 30 then 55 when
	// absolute, and 30 then 75 when relative.
	if (bCheckMaxHeight && maxHeightToAssert != NOT_DEFINED) {

		int yCumul = 0 ;
		for (int i = 0 ; i < lstDrawFigureToAssert.size() ; i++) {
			DrawFigure df = (DrawFigure) lstDrawFigureToAssert.get(i) ;
			if (df.getMaxHeight() == NOT_DEFINED)
				throw new FatalException(objectToAssert, "the DrawFigure <" + df + "> must have a defined height") ;
			yCumul += df.getYToAdd() ;

			int yMaxFig ;
			if (bModeAbsoluteY)
				yMaxFig = yCumul + df.getMaxHeight() ;
			else
				yMaxFig = yCumul += df.getMaxHeight() ;

			if (yMaxFig > maxHeightToAssert)
				throw new FatalException(objectToAssert, "the DrawFigure <" + df
						+ "> leaves the card, yMaxFig=" + yMaxFig
						+ " with height=" + maxHeightToAssert) ;
		}
	}
}
}
