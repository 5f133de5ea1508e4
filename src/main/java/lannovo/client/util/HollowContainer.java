/*
 * Groups Swing components and nested HollowContainer instances into a positioned tree without
 * being an AWT container, then later adds every leaf component to one flat JPanel. Components are
 * shifted by the container's location as they are added. fillParentContainer walks the tree,
 * adding each sub-container's accumulated offset to its components before placing them on the
 * panel. Bounds are recomputed on demand as the union of direct component rectangles and
 * recursively computed sub-container rectangles. Focus order is kept in a separate list in
 * insertion order and is only wired into a chain by dispatchFocus, which runs once the tree is
 * complete.
 */
package lannovo.client.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lannovo.util.FatalException;

/**
 * A Hollow hollowContainer is replacement of java.awt.Container but it does not actually
 * inherit from java.awt.Container. In a hollowContainer, a single java.awt.Component (which can
 * recursively be a java.awt.Container) can appear more than once. <br>
 * <br>
 * For example, if we want a border around three elements e1, e2 ,e3 in single column with e2 and
 * e3 as expandable elements.
 * 
 * <pre>
 *      e1        e1
 *      .         .
 *      (e2)   -->(e2)
 *      (.)       (.)
 *      (e3)      (.)
 *                (e3)
 * </pre>
 * 
 * We will realize the following hollowContainer structure: <br>
 * 
 * <pre>
 *    Frame
 *    Column
 *    e1
 *    hc1
 * 
 *    If there is no border:
 *    -----------------------
 *    e2
 *    e3
 *    
 *    If there is a border:
 *    ---------------------
 *    hc2
 *        Column
 *        Hollow row
 *        (expand glue)
 *        (expand glue)
 *        e3
 *        
 *        Hollow row
 *        (expand glue)
 *        e2
 *        (expand glue)
 *        e2
 *        
 *        Hollow row
 *        (expand glue)
 *        (expand glue)
 *        e3
 * </pre>
 * 
 * So the hollowContainers hc1, hc2 segment the screen in a way that if same of them change of
 * size e.g. before/after editing a field in it, the surrounding borders can be updated
 * consequently as well as the border of the frame.
 * 
 */
public class HollowContainer {

    /**
     * Constructs an empty hollowContainer at 0,0 position.
     */
    public HollowContainer() {
    }

    /**
     * Constructs a hollowContainer with one element.
     * 
     * @param focusable
     * @param com
     */
    public HollowContainer(JComponent com, boolean focusable) {
        // Delegates to add while location is still (0,0), so com keeps its own position.
        this();
        add(com, focusable);
    }

    /**
     * Constructs a hollowContainer with one element with associated focusable.
     */
    public HollowContainer(JComponent com, JComponent firstFocusable, JComponent lastFocusable) {
        this();
        add(com, firstFocusable, lastFocusable);
    }

    /**
     * Constructs a hollowContainer containing "hc" as its only sub-hollowContainer.
     */
    public HollowContainer(HollowContainer hc) throws FatalException {
        // The child is registered both for layout and as a single focus-chain entry, whose
        // internal order is resolved later by dispatchFocus.
        this();
        add(hc);
    }

    /**
     * Set the location of 'hc' object such that next added components are added with locations
     * relative of the new position of 'hc' object. If there are existing objects in 'hc' object,
     * they are moved too.
     */
    public void setLocation(Point point) {

        // Works with the difference from the current location so existing direct components move
        // by the same amount; for example going from (10,5) to (30,5) shifts every component right
        // by 20 and down by 0. Sub-containers are not moved here; their offset is applied through
        // location when fillParentContainer recurses.
        int xOffset = point.x - location.x;
        int yOffset = point.y - location.y;
        if (xOffset == 0 && yOffset == 0)
            return; // null displacement => nothing to do

        location = point; // save new offset

        // Modifies every existing elements in hollowContainer
        for (int i = 0; i < lstComponent.size(); i++) {
            JComponent c = (JComponent) lstComponent.get(i);
            c.setLocation(c.getLocation().x + xOffset, c.getLocation().y + yOffset);
        }

        bounds = null; // Recompute the bounds of hollowContainer as new location of element has changed
    }

    /**
     * Sets the location of 'hc' object such that next added components are added with locations
     * relative of the new position of 'hc' object. If there are existing objects in 'hc' object,
     * they are moved too.
     */
    public void setLocation(int x, int y) {

        setLocation(new Point(x, y));
    }

    /**
     * Add an component to the end of component set
     */
    public void add(JComponent component, boolean focusable) {

        // Register the component to the last position of component set
        component.setLocation(component.getLocation().x + location.x, component.getLocation().y
                + location.y);
        // By this point the component has been moved from coordinates relative to this container
        // into this container's parent space: a component at (2,3) added to a container at (10,5)
        // is now at (12,8).
        lstComponent.add(component);
        bounds = null;

        // Check if we have to register it as a focusable element
        if (focusable) {
            // Focusable components join lstFocusable in call order, which is the order
            // dispatchFocus later chains them.
            lstFocusable.add(component);
        }
    }

    /**
     * Add a component and specify which child is the first one that can receive focus and which
     * child is the last one that can receive focus.
     */
    public void add(JComponent component, JComponent first, JComponent last) {

        // Same relative-to-container shift as the other add method.
        component.setLocation(component.getLocation().x + location.x, component.getLocation().y
                + location.y);
        lstComponent.add(component);
        bounds = null;
        // When either end is null the component is still laid out but contributes nothing to the
        // focus chain.
        if (first != null && last != null) {
            lstFocusable.add(new FocusableBridge(first, last));
        }
    }

    /**
     * Add an absolutly independant hollowContainer (relative to this object) as a child (i.e. emulating his
     * parent)
     */
    public void add(HollowContainer hc) throws FatalException {

        // The child keeps its own coordinates; its components are offset by this container's
        // location only when fillParentContainer runs.
        lstHollowContainer.add(hc);
        bounds = null;
        // The whole child occupies one position in this container's focus order.
        lstFocusable.add(hc);
    }

    /**
     * Throws all elements of the hollowContainer to the parent container
     */
    public void fillParentContainer(JPanel parent) throws FatalException {
        fillParentContainer(parent, 0, 0);
    }

    /**
     * Recursive worker where oldXOffset and oldYOffset are the summed locations of all ancestors.
     * The difference between them and locationAdded, the offset applied at the previous fill, is
     * added to each direct component, so filling twice with the same offsets moves nothing again.
     * Example: a child at (10,5) holding a component now at (12,8), inside a parent at (100,0):
     * the parent passes (100,0), the shift is (100,0), and the component ends at (112,8).
     */
    private void fillParentContainer(JPanel parent, int oldXOffset, int oldYOffset)
            throws FatalException {

        // Set whenever the offset differs from the recorded one, which includes a first fill of a
        // nested child with a nonzero offset.
        boolean wasAlreadyFilled = false;
        int xOffset = oldXOffset - locationAdded.x;
        int yOffset = oldYOffset - locationAdded.y;

        if (xOffset != 0 || yOffset != 0) {
            wasAlreadyFilled = true;
        }

        for (int i = 0; i < lstComponent.size(); i++) {
            JComponent c = (JComponent) lstComponent.get(i);
            if (wasAlreadyFilled) {
                c.setLocation(c.getLocation().x + xOffset, c.getLocation().y + yOffset);
            }
            parent.add(c);
        }

        // Each child receives this container's offset plus its own location, so offsets accumulate
        // down the tree.
        for (int i = 0; i < lstHollowContainer.size(); i++) {
            ((HollowContainer) lstHollowContainer.get(i)).fillParentContainer(parent, oldXOffset
                    + location.x, oldYOffset + location.y);
        }

        // Recording the applied offset makes the next call compute only the remaining difference.
        locationAdded = new Point(oldXOffset, oldYOffset);
    }

    /**
     * Generate the set of focusables. This can't be done within add() because we could add at a
     * time a new hollowContainer containing focusables before connecting it to the final JDialog
     */
    public JComponent dispatchFocus(JComponent lastFocusable) throws FatalException {

        // Walks lstFocusable in insertion order, linking the incoming lastFocusable to each entry
        // and returning the final one so a caller can chain further containers after it.
        // lastFocusable must be non-null whenever a component or bridge entry is reached. Example:
        // from s with entries a, a sub-container holding b then c, and a bridge (d, e): s goes to
        // a, a to b, b to c, c to d, and e is returned.
        ListIterator it = lstFocusable.listIterator();
        Object o;
        while (it.hasNext()) {
            o = it.next();

            // Some bindings and related checking
            // A focusable component.
            if (o instanceof JComponent) {
                lastFocusable.setNextFocusableComponent((JComponent) o);
                lastFocusable = (JComponent) o;
            }
            // A sub-hollowContainer.
            else if (o instanceof HollowContainer) {
                // Recursion threads the chain through the child's own entries and carries on from
                // its last one.
                lastFocusable = ((HollowContainer) o).dispatchFocus(lastFocusable);
            }
            // A component with its first and last focusable children.
            else if (o instanceof FocusableBridge) {
                FocusableBridge bridge = (FocusableBridge) o;
                lastFocusable.setNextFocusableComponent(bridge.firstFocusable);
                // Only the ends are linked here; the chain from first to last inside the component
                // is left as it is.
                lastFocusable = bridge.lastFocusable;
            }
            // Unknown element => error
            else {
                // Entries only come from the add methods, so any other type ends the traversal
                // with a FatalException.
                throw new FatalException(this, "Unknown type of sub-hollowContainer: " + o);
            }

        }

        return lastFocusable;
    }

    /**
     * Marks a composite component in the focus list by its entry and exit points, so dispatchFocus
     * can jump in at firstFocusable and continue after lastFocusable.
     */
    private class FocusableBridge {

        FocusableBridge(JComponent firstFocusableParam, JComponent lastFocusableParam) {

            firstFocusable = firstFocusableParam;
            lastFocusable = lastFocusableParam;
        }

        JComponent firstFocusable;
        JComponent lastFocusable;
    }

    /**
     * Return true if the hollowContainer contains only one java.awt.Component, false otherwise.
     */
    public boolean containsUniqueComponent() {

        // Single element <=> an element which is the only top level to contain at least
        // one component (java.awt.Component object)
        int nbSubTree = 0;
        // Only non-empty children count, so empty sub-containers anywhere in the tree do not
        // prevent a unique result; subHC keeps the last non-empty child, which is the only one
        // when nbSubTree is 1.
        HollowContainer subHC = null;
        ListIterator it = lstHollowContainer.listIterator();

        while (it.hasNext()) {
            HollowContainer hc = (HollowContainer) it.next();
            if (hc.isEmpty() == false) {
                nbSubTree++;
                subHC = hc;
            }
        }

        // Check if only one top element contains one single java.awt.Component object
        if (lstComponent.size() == 1 && nbSubTree == 0) { // no sub subtree but one component
            // on this level
            return true;
        }
        else if (lstComponent.isEmpty() && nbSubTree == 1
                && subHC.containsUniqueComponent()) { // no component but one subtree
            // which contains only one component
            return true;
        }
        // Example: one direct component plus an empty child gives true; two direct components, or
        // one direct component and a non-empty child, give false.
        return false;
    }

    /**
     * Return the java.awt.Component object if and only if there is only one which is contained in
     * the ContainerHollow. Otherwise an exception is thrown.
     */
    public JComponent getUniqueComponent() throws FatalException {

        // Throws unless containsUniqueComponent holds, so the searches below can assume exactly
        // one leaf in the tree.
        if (containsUniqueComponent() == false) {
            throw new FatalException(this,
                    "Method disabled, please check containsUniqueComponent() before");
        }

        // With a unique leaf, a non-empty lstComponent holds exactly that one component.
        if (lstComponent.isEmpty() == false) {
            return (JComponent) lstComponent.get(0);
        }

        // The unique component lies in the only non-empty sub-hollowContainer
        for (int i = 0; i < lstHollowContainer.size(); i++) {
            HollowContainer hc = (HollowContainer) lstHollowContainer.get(i);
            // Empty children are skipped; the first non-empty child is the one holding the leaf.
            if (hc.isEmpty() == false) {
                return hc.getUniqueComponent();
            }
        }

        return ((HollowContainer) lstHollowContainer.get(0)).getUniqueComponent();
    }

    /**
     * Returns the dimension of the smallest rectangle that encompass this Hollow hollowContainer.
     */
    public Dimension getSize() {
        // Size comes from a fresh bounds computation, so it reflects component sizes at call time;
        // components that were never sized add only their corner point.
        return getBounds().getSize();
    }

    /**
     * Returns the location of the hollowContainer as set by setLocation()
     */
    public Point getLocation() {
        // Returns the stored Point object, which setLocation replaces rather than mutates.
        return location;
    }

    /**
     * Computes and returns the position of the hollowContainer (actual position of components added)
     */
    public Point getComputedLocation() {
        // Unlike getLocation, this is the top-left corner of the union of contents, which differs
        // when the contents do not start at location.
        return getBounds().getLocation();
    }

    /**
     * Returns the computed rectangle dimension of the hollowContainer
     */
    public Rectangle getBounds() {

        // Bounds are recomputed on every call and stored in bounds.
        bounds = computeBounds();
        return bounds;
    }

    /**
     * Returns true if hollowContainer does not contain any element, false otherwise.
     */
    public boolean isEmpty() {

        // Emptiness is recursive: a tree made only of empty sub-containers counts as empty.
        if (lstComponent.isEmpty() == false) {
            return false;
        }
        ListIterator it = lstHollowContainer.listIterator();
        while (it.hasNext()) {
            if (((HollowContainer) it.next()).isEmpty() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set the enabled capability to all java.awt.Component object that can be contained directly by
     * a java.awt.Container.
     */
    public void setEnabled(boolean state) {
        // Applied to direct components, then recursively to every sub-container, so the whole tree
        // changes state together.
        for (int i = 0; i < lstComponent.size(); i++) {
            JComponent c = (JComponent) lstComponent.get(i);
            if (c instanceof JTextField) {
                // Text fields are made read-only instead of disabled
                ((JTextField) c).setEditable(state);
            }
            else {
                c.setEnabled(state);
            }
        }
        for (int i = 0; i < lstHollowContainer.size(); i++) {
            ((HollowContainer) lstHollowContainer.get(i)).setEnabled(state);
        }
    }

    /**
     * Set the size of each element to its preferred size. (somewhat like a minimal alignment
     * horizontal and vertical at the same time)
     */
    public void setSizesToPreferredSizes() throws FatalException {
        // Sizes matter because computeBounds reads each component's bounds; calling this before
        // getSize or getBounds makes them reflect preferred sizes.
        for (int i = 0; i < lstComponent.size(); i++) {
            JComponent c = (JComponent) lstComponent.get(i);
            c.setSize(c.getPreferredSize());
        }
        for (int i = 0; i < lstHollowContainer.size(); i++) {
            ((HollowContainer) lstHollowContainer.get(i)).setSizesToPreferredSizes();
        }
    }

    /**
     * Lists print through their own toString, so sub-containers appear nested in this same format.
     */
    public String toString() {
        StringBuffer stuff = new StringBuffer();
        stuff.append("HollowContainer {");
        if (lstComponent.isEmpty() == false) {
            stuff.append("Components: " + lstComponent + "  ");
        }
        if (lstHollowContainer.isEmpty() == false) {
            stuff.append("Sub HollowContainers: " + lstHollowContainer);
        }
        return stuff.toString() + "}";
    }

    /**
     * Compute and return the smallest rectangle that overlap all components in hollowContainer
     */
    private Rectangle computeBounds() {

        // An empty container is a zero-size rectangle at location, so it still contributes its
        // position to a parent's union.
        if (lstComponent.isEmpty() && lstHollowContainer.isEmpty()) {
            return new Rectangle(location.x, location.y, 0, 0);
        }

        // The first element seeds the extremes so the loops below only widen them; index 0 is
        // visited again without effect.
        Rectangle firstBounds;
        if (lstComponent.isEmpty() == false) {
            firstBounds = ((JComponent) lstComponent.get(0)).getBounds();
            // Component.getBounds returns a new Rectangle, so translating it does not move the
            // component; direct components are shifted back by locationAdded, removing the offset
            // applied by fillParentContainer.
            firstBounds.translate(-locationAdded.x, -locationAdded.y);
        }
        else {
            firstBounds = (((HollowContainer) lstHollowContainer.get(0))).getBounds();
            // Child bounds are shifted by this container's location, matching the offset
            // fillParentContainer passes down.
            firstBounds.translate(location.x, location.y);
        }

        double right = firstBounds.getMaxX();
        double bottom = firstBounds.getMaxY();
        double left = firstBounds.getMinX();
        double top = firstBounds.getMinY();

        for (int i = 0; i < lstComponent.size(); i++) {
            Rectangle r = ((JComponent) lstComponent.get(i)).getBounds();
            r.translate(-locationAdded.x, -locationAdded.y);

            if (r.getMaxX() > right) {
                right = r.getMaxX();
            }
            if (r.getMaxY() > bottom) {
                bottom = r.getMaxY();
            }
            if (r.getMinX() < left) {
                left = r.getMinX();
            }
            if (r.getMinY() < top) {
                top = r.getMinY();
            }
        }

        for (int i = 0; i < lstHollowContainer.size(); i++) {
            Rectangle r = ((HollowContainer) lstHollowContainer.get(i)).getBounds();
            r.translate(location.x, location.y);

            if (r.getMaxX() > right) {
                right = r.getMaxX();
            }
            if (r.getMaxY() > bottom) {
                bottom = r.getMaxY();
            }
            if (r.getMinX() < left) {
                left = r.getMinX();
            }
            if (r.getMinY() < top) {
                top = r.getMinY();
            }
        }

        // Example: rectangles (0,0,10,10) and (5,20,10,5) give left 0, top 0, right 15, bottom 25,
        // so the result is (0,0,15,25).
        return new Rectangle((int) left, (int) top, (int) (right - left), (int) ((bottom - top)));
    }

    /**
     * Compute and return the smallest rectangle that overlap all components in the container
     */
    public static Rectangle computeBounds(Container c) {

        // Works in the container's own coordinate space as reported by its children's bounds; with
        // no children it returns a zero-size rectangle at the container's location.
        if (c.getComponentCount() == 0) {
            return new Rectangle(c.getLocation().x, c.getLocation().y, 0, 0);
        }

        Rectangle r = c.getComponent(0).getBounds();
        double right = r.getMaxX();
        double bottom = r.getMaxY();
        double left = r.getMinX();
        double top = r.getMinY();

        for (int i = 0; i < c.getComponentCount(); i++) {
            r = c.getComponent(i).getBounds();

            if (r.getMaxX() > right) {
                right = r.getMaxX();
            }
            if (r.getMaxY() > bottom) {
                bottom = r.getMaxY();
            }
            if (r.getMinX() < left) {
                left = r.getMinX();
            }
            if (r.getMinY() < top) {
                top = r.getMinY();
            }
        }

        return new Rectangle((int) left, (int) top, (int) (right - left), (int) ((bottom - top)));
    }

    // -----------
    // ATTRIBUTS
    // -----------

    // position of this hollowContainer. As default, location is at the origine.
    private Point location = new Point(0, 0);

    // position of the previous parent container in which this hollowContainer was added.
    private Point locationAdded = new Point(0, 0);

    /**
     * Direct components, already shifted by this container's location when added.
     */
    private ArrayList lstComponent = new ArrayList();
    /**
     * Child containers, each keeping its own location relative to this one.
     */
    private ArrayList lstHollowContainer = new ArrayList();
    /**
     * Mixed JComponent, FocusableBridge and HollowContainer entries in the order they were added;
     * dispatchFocus rejects any other type.
     */
    private ArrayList lstFocusable = new ArrayList();

    /**
     * Last result of getBounds; set to null when contents or location change.
     */
    private Rectangle bounds;

    private static final Point ORIGINE_POINT = new Point(0, 0);
}
