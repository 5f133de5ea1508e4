/*
 * Supplies a combo box list made of an optional fixed first row followed by an array of rows, or a
 * single row that replaces everything, and it fires the list change events itself.
 */
package lannovo.implclient.screen.form.field;

import javax.swing.DefaultComboBoxModel;

class InternalComboBoxModel extends DefaultComboBoxModel {

  private String firstRow;

  private String uniqueRow;

  private String[] rows;

  private int rowsIndex;

  private int size;

  private String selectedItem;

  /**
   * rowsIndex is the offset of the array rows: 1 when a first row exists, 0 otherwise.
   */
  public InternalComboBoxModel(String firstRow) {
    if (firstRow == null) {
      rowsIndex = 0;
    } else {
      this.firstRow = firstRow;
      rowsIndex = 1;
      selectedItem = firstRow;
    }
    size = rowsIndex;
  }

  /**
   * Size becomes 1 and rows 1 through the old size minus 1 are reported as removed; getElementAt
   * then returns this row for any index.
   */
  public void setUniqueData(String value) {

    uniqueRow = value;
    selectedItem = value;

    int rangeIndexSupprime = size;
    size = 1;

    if (rangeIndexSupprime > 1) {
      fireIntervalRemoved(this, 1, rangeIndexSupprime - 1);
    }
    fireContentsChanged(this, 0, 0);
  }

  public void setListData(String[] value) {

    selectedItem = firstRow;
    boolean wasUnique = uniqueRow != null;
    uniqueRow = null;

    String[] oldRows = rows;

    int oldSize = size;

    rows = value;
    // Example with a first row: 4 old array rows (size 5) replaced by 2 gives size 3, so changes
    // 1..2 and removals 3..4 are fired.
    size = rows.length + rowsIndex;

    if (size < oldSize) {
      if (size > rowsIndex) {
        fireContentsChanged(this, rowsIndex, size - 1);
      }
      fireIntervalRemoved(this, size, oldSize - 1);
    } else if (size > oldSize) {
      if (oldSize > rowsIndex) {
        fireContentsChanged(this, rowsIndex, oldSize - 1);
      }
      fireIntervalAdded(this, oldSize, size - 1);
    } else {
      if (size > rowsIndex) {
        fireContentsChanged(this, rowsIndex, size - 1);
      }
    }
    if (wasUnique) {
      if (rowsIndex > 0) {
        fireContentsChanged(this, 0, 0);
      }
      fireContentsChanged(this, -1, -1);
    }

  }

  public Object getElementAt(int row) {
    if (uniqueRow != null) {
      return uniqueRow;
    }
    if (firstRow != null) {
      if (row==0) {
        return firstRow;
      }
      row--;
    }
    return rows[row];
  }

  public int getSize() {
    return size;
  }

  public void setSelectedItem(Object item) {
    if ((selectedItem != null && !selectedItem.equals(item)) ||
        (selectedItem == null && item != null)) {
      selectedItem = (String) item;
      // Index -1 to -1 is the Swing convention for a selection change; the cast throws for a
      // non-String item.
      fireContentsChanged(this, -1, -1);
    }
  }

  public Object getSelectedItem() {
    return selectedItem;
  }

}
