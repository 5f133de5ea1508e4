/*
 * Lays out a container's visible children as a grid filled row by row, with one column per
 * addColumn call; those calls must come before any layout. Each pass starts with
 * computeTableBounder, which records the widest preferred width in each column and the tallest
 * preferred height in each row. preferredLayoutSize sums these sizes plus the gaps, while
 * layoutContainer uses the same measurements to place each cell. A cell is aligned or stretched by
 * its column's constraints, which every component in that column shares.
 */
package lannovo.implclient.screen.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

public class MelbaTableLayout implements LayoutManager {

  public MelbaTableLayout () {
    this (0, 0);
  }
  /**
   * hgap and vgap are added only between columns and between rows, never around the outer edges.
   */
  public MelbaTableLayout (int hgap, int vgap) {
    this.HGAP = hgap;
    this.VGAP = vgap;
  }

  /**
   * Each call appends one column, and components fill columns cyclically in container order. An
   * unknown constraint string throws IllegalArgumentException here, not later during layout.
   */
  public void addColumn (final String horizontalDefaultConstraint, final String verticalDefaultConstraint) {
    lstColumnConstraints.add (new ColumnConstraints (getHorizontalConstraint (horizontalDefaultConstraint), getVerticalConstraint (verticalDefaultConstraint)));
  }

  /**
   * Does nothing, because the layout keeps no list of its own and re-reads the container's
   * children on every pass.
   */
  public void addLayoutComponent (String name, Component component) {
  }

  public void removeLayoutComponent (Component component) {
  }

  public Dimension preferredLayoutSize (Container container) {
    return computeTableBounder (container).getSize();
  }

  /**
   * The minimum size always equals the preferred size.
   */
  public Dimension minimumLayoutSize (Container container) {
    return preferredLayoutSize (container);
  }

  public void layoutContainer (Container container) {
    computeTableBounder (container).doBounds (container);
  }

  /**
   * Hidden components are skipped, so they take no cell and leave no gap in the grid.
   */
  private TableBounder computeTableBounder (Container container) {
    int cm = container.getComponentCount();
    Component[] ca = new Component[cm];
    int r = 0;
    for (int i=0; i < cm; i++) {
      Component c = container.getComponent(i);
      if (c.isVisible()) {
	ca[r] = c;
	r++;
      }
    }
    if (r==0) {
      return new TableBounder (0, 0);
    }
    else {
      int columnCount = lstColumnConstraints.size();
      // Rounds up so a trailing partial row gets a row of its own; for example, 5 visible
      // components in 2 columns give 3 rows.
      int rowCount = (r + columnCount - 1) / columnCount;
      TableBounder tableBounder = new TableBounder (columnCount, rowCount);
      int column=0;
      int row=0;
      for (int i=0; i < r; i++) {
	// The i-th visible component goes to column i mod columnCount and row i / columnCount.
	// doBounds repeats this walk, so both must visit components in the same order.
	tableBounder.addCell (column, row, ca[i].getPreferredSize());
	column++;
	if (column == columnCount) {
	  column=0;
	  row++;
	}
      }
      return tableBounder;
    }
  }

  /**
   * Returns the matching constant rather than the argument, so setBounds can compare constraints
   * by reference with ==.
   */
  private static String getHorizontalConstraint (String horizontalConstraint) {
    if (horizontalConstraint.equals (H_ALIGN_RIGHT)) {
      return H_ALIGN_RIGHT;
    }
    if (horizontalConstraint.equals (H_ALIGN_LEFT)) {
      return H_ALIGN_LEFT;
    }
    if (horizontalConstraint.equals (H_FILL)) {
      return H_FILL;
    }
    throw new IllegalArgumentException ("MelbaTableLayout: wrong horizontal constraint: " + horizontalConstraint);
  }
  private static String getVerticalConstraint (String verticalConstraint) {
    if (verticalConstraint.equals (V_ALIGN_TOP)) {
      return V_ALIGN_TOP;
    }
    if (verticalConstraint.equals (V_ALIGN_BOTTOM)) {
      return V_ALIGN_BOTTOM;
    }
    if (verticalConstraint.equals (V_FILL)) {
      return V_FILL;
    }
    throw new IllegalArgumentException ("MelbaTableLayout: wrong vertical constraint: " + verticalConstraint);
  }

  //---------------------------------------------------------------------------
  
  private class ColumnConstraints {
    public ColumnConstraints (final String horizontalDefaultConstraint, final String verticalDefaultConstraint) {
      this.horizontalDefaultConstraint = horizontalDefaultConstraint;
      this.verticalDefaultConstraint = verticalDefaultConstraint;
    }
    public String getVerticalDefaultConstraint() {
      return verticalDefaultConstraint;
    }
    public String getHorizontalDefaultConstraint() {
      return horizontalDefaultConstraint;
    }
    private String verticalDefaultConstraint;
    private String horizontalDefaultConstraint;
  }

  //---------------------------------------------------------------------------
  
  private class TableBounder {
    public TableBounder (int columnCount, int rowCount) {
      this.COLUMN_COUNT = columnCount;
      this.ROW_COUNT = rowCount;
      columnWidths = new int[columnCount];
      rowHeights = new int[rowCount];
    }

    /**
     * Grows the column's width and the row's height to fit d, so each track ends up as large as
     * its largest preferred size.
     */
    public void addCell (int column, int row, Dimension d) {
      if (columnWidths[column] < d.width) {
	columnWidths[column] = d.width;
      }
      if (rowHeights[row] < d.height) {
	rowHeights[row] = d.height;
      }
    }

    /**
     * Worked example: column widths 50 and 80 with HGAP 5 give a width of 50 + 80 + 5 = 135.
     */
    public Dimension getSize() {
      int width = 0;
      for (int i=0; i < COLUMN_COUNT; i++) {
	width += columnWidths[i];
      }
      if (COLUMN_COUNT > 1) {
	width += HGAP * (COLUMN_COUNT - 1);
      }
      int height = 0;
      for (int i=0; i < ROW_COUNT; i++) {
	height += rowHeights[i];
      }
      if (ROW_COUNT > 1) {
	height += VGAP * (ROW_COUNT - 1);
      }
      return new Dimension (width, height);
    }

    /**
     * Positions come from the stored track sizes. x advances by the width of the column just
     * filled plus HGAP, and y moves down by the row height plus VGAP each time a row completes.
     */
    public void doBounds (Container container) {
      int cm = container.getComponentCount();
      int x = 0;
      int y = 0;
      int column=0;
      int row=0;
      for (int i=0; i < cm; i++) {
	Component c = container.getComponent(i);
	if (c.isVisible()) {
	  setBounds (c, x, y, column, row);
	  column++;
	  if (column==COLUMN_COUNT) {
	    column=0;
	    x=0;
	    y += rowHeights[row] + VGAP;
	    row++;
	  }
	  else {
	    // column has already been incremented, so column-1 is the cell just placed; widths 50 and
	    // 80 with HGAP 5 put the second cell at x = 55.
	    x += columnWidths[column-1] + HGAP;
	  }
	}
      }
    }

    /**
     * LEFT and TOP keep the preferred size at the cell's origin, RIGHT and BOTTOM keep it but push
     * it to the far edge, and FILL stretches it to the full track size.
     */
    private void setBounds (Component c, final int x, final int y, final int column, final int row) {
      int xc;
      int yc;
      int w;
      int h;
      ColumnConstraints columnConstraints = (ColumnConstraints) lstColumnConstraints.get (column);
      Dimension preferredSize = c.getPreferredSize();

      if (columnConstraints.getHorizontalDefaultConstraint()==H_ALIGN_LEFT) {
	w = preferredSize.width;
	xc = x;
      }
      else if (columnConstraints.getHorizontalDefaultConstraint()==H_ALIGN_RIGHT) {
	w = preferredSize.width;
	// Worked example: a column width of 80 and a preferred width of 60 give xc = x + 20.
	xc = x + columnWidths[column] - w;
      }
      else { // H_FILL
	w = columnWidths[column];
	xc = x;
      }
      // vertical constraint
      if (columnConstraints.getVerticalDefaultConstraint()==V_ALIGN_TOP) {
	h = preferredSize.height;
	yc = y;
      }
      else if (columnConstraints.getVerticalDefaultConstraint()==V_ALIGN_BOTTOM) {
	h = preferredSize.height;
	yc = y + rowHeights[row] - h;
      }
      else { // V_FILL
	h = rowHeights[row];
	yc = y;
      }
      c.setBounds (xc, yc, w, h);

    }

    private final int COLUMN_COUNT;
    private final int ROW_COUNT;
    private int[] columnWidths;
    private int[] rowHeights;
  }

  static public final String H_ALIGN_RIGHT = "H_ALIGN_RIGHT";
  static public final String H_ALIGN_LEFT = "H_ALIGN_LEFT";
  static public final String H_FILL = "H_FILL";
  static public final String V_ALIGN_TOP = "V_ALIGN_TOP";
  static public final String V_ALIGN_BOTTOM = "V_ALIGN_BOTTOM";
  static public final String V_FILL = "V_FILL";

  /**
   * Holds ColumnConstraints in addColumn order; its size is the column count used in every
   * measurement and placement.
   */
  private List lstColumnConstraints = new ArrayList();
  private final int HGAP;
  private final int VGAP;
}
