/*
 * A KTable with selection disabled and its own keyboard handling. The arrow keys, Tab, Home/End
 * and the page keys move the focus cell. Enter, Space and typing open the model's cell editor. Tab
 * past the last cell moves keyboard focus to the next control in the enclosing tab lists. Each
 * movement branch only computes a candidate column and row; the shared tail snaps it through
 * belongsToCell, calls focusCell (which refuses fixed cells), and scrolls if needed. Vertical
 * arrow moves step two rows at a time, and the vertical scroll bar is retuned after every layout
 * calculation.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableDefaultModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

public class KeyNavigableTable extends KTable {

    public KeyNavigableTable(Composite parent, int style) {
        super(parent, style);
    }
    
    @Override
    public boolean isSelectionAllowed() {
        return false;
    }

    @Override
    protected void doCalculations() {
        // Runs the base calculations first, then overwrites the bar settings in scrollable-row
        // units. For example, 10 visible rows with 2 fixed give a page step of 8, and a top row of
        // 5 puts the thumb at 3.
        super.doCalculations();

        final ScrollBar sb = getVerticalBar();
        if (sb != null) {
            sb.setPageIncrement(m_RowsVisible - getFixedRowCount());
            sb.setIncrement(2);
            sb.setThumb(5);
            sb.setSelection(m_TopRow - getFixedRowCount());
        }
    }

    @Override
    protected void handleKeyPressed(KeyEvent e) {
        // Set by every navigation branch. When it is set, the common tail at the end moves the
        // focus.
        boolean focusChanged = false;
        // Movement starts from the current focus. A value of -1 means no cell is focused yet,
        // which several branches check for.
        int newFocusRow = m_FocusRow;
        int newFocusCol = m_FocusCol;

        // no key progressing for empty model
        if (m_Model == null) {
            // With no model, the key is ignored.
            return;
        }
        // Make sure the ENTER and SPACE keys are forwarded to
        // the model and do not first change the focus so that the cell
        // below (if existent) is entered, if ENTER is pressed.
        if (e.character == ' ' || e.character == '\r') {
            final KTableCellEditor editor =
                m_Model.getCellEditor(m_FocusCol, m_FocusRow);
            // The editor opens only if it sets activation bit KEY_RETURN_AND_SPACE and accepts it for this
            // key. Otherwise the key falls through to the handling below.
            if (editor != null
                    && (editor.getActivationSignals()
                            & KTableCellEditor.KEY_RETURN_AND_SPACE) != 0
                    && editor.isApplicable(
                        KTableCellEditor.KEY_RETURN_AND_SPACE,
                        this,
                        m_FocusCol,
                        m_FocusRow,
                        null,
                        e.character + "",
                        e.stateMask)) {
                // Returning here keeps the key from also moving the focus.
                openEditorInFocus();    
                return;
            }
        }

        // Handle the keys
        if (e.keyCode == SWT.HOME) {
            // Home goes to the first non-header column. If no row is focused yet, it also picks
            // the first non-header row.
            newFocusCol = m_Model.getFixedHeaderColumnCount();
            if (newFocusRow == -1){
                newFocusRow = m_Model.getFixedHeaderRowCount();
            }
            focusChanged = true;
        } else if (e.keyCode == SWT.END) {
            newFocusCol = m_Model.getColumnCount() - 1;
            if (newFocusRow == -1){
                newFocusRow = m_Model.getFixedHeaderRowCount();
            }
            focusChanged = true;
        } else if (
                e.keyCode == SWT.ARROW_LEFT
                || (e.keyCode == SWT.TAB && (e.stateMask & SWT.SHIFT) != 0)) {
            // In row-select mode the position is left as is, but focusChanged is still set, so the
            // tail refocuses the current cell.
            if (!isRowSelectMode()) {
                // Move left if possible
                if (newFocusCol > m_Model.getFixedHeaderColumnCount()) {
                    // belongsToCell maps a spanned cell to the cell that owns it, and a null
                    // result is treated as the cell itself. The move therefore lands left of the
                    // span's owner rather than inside the span.
                    Point current =
                        m_Model.belongsToCell(m_FocusCol, m_FocusRow);
                    if (current == null) {
                        current = new Point(m_FocusCol, m_FocusRow);
                    }
                    Point newPt =
                        m_Model.belongsToCell(current.x - 1, current.y);
                    if (newPt == null) {
                        newPt = new Point(current.x - 1, current.y);
                    }
                    newFocusCol = newPt.x;
                    newFocusRow = newPt.y;
                } else if (
                    newFocusCol == m_Model.getFixedHeaderColumnCount()
                        && newFocusRow >= m_Model.getFixedHeaderRowCount()
                        && e.keyCode == SWT.TAB) {
                    // focus is on the first (fixed) column. move to the
                    // last column of the row above
                    newFocusCol = m_Model.getColumnCount() - 1;
                    newFocusRow--;
                }
            }
            focusChanged = true;

        } else if (
                e.keyCode == SWT.ARROW_RIGHT
                || (e.keyCode == SWT.TAB && (e.stateMask & SWT.SHIFT) == 0)) {
            // Go to the next cell and, at the end, out of the table
            if (!isRowSelectMode()) {
                // With no focus yet, Tab or Right goes to the first scrollable cell.
                if (newFocusCol == -1) {
                    newFocusCol = m_Model.getFixedHeaderColumnCount();
                    newFocusRow = m_Model.getFixedHeaderRowCount();
                } else if (newFocusCol == m_Model.getColumnCount() - 1
                        && newFocusRow == m_Model.getRowCount() - 1) {
                    // we are on the last cell of the grid, advance focus
                    boolean newFocusSet = false;
                    // Climbs the parent chain. At each level it finds this composite in the
                    // parent's tab list and focuses the entry after it. If the composite is last,
                    // it tries one level higher. If nothing follows at any level, the focus stays
                    // where it is.
                    Composite lastParent = this;
                    while (lastParent.getParent() != null && !newFocusSet) {
                        Composite parent = lastParent.getParent();
                        // so there is a parent. Search the list for the current composite...
                        for (int i = 0; i < parent.getTabList().length; i++) {
                            if (parent.getTabList()[i] == lastParent) {
                                // has the composite a next neighbour? then set the focus to this one
                                if (i < parent.getTabList().length - 1) {
                                    Control newFocus = parent.getTabList()[i + 1];
                                    // Descends through nested composites to the first leaf of
                                    // their tab lists, because focusing a composite itself would
                                    // not land on a control.
                                    while (newFocus instanceof Composite && ((Composite)newFocus).getTabList() != null && ((Composite)newFocus).getTabList().length > 0) {
                                        newFocus = ((Composite)newFocus).getTabList()[0];
                                    }
                                    // Clears the selection before leaving so that no highlighted
                                    // cells remain in the table.
                                    setSelection(new Point[0], // deselect table
                                            false);
                                    newFocus.setFocus();
                                    newFocusSet = true;
                                }
                            }
                        }
                        lastParent = parent;
                    }

                } else if (newFocusCol < m_Model.getColumnCount() - 1) {
                    // Steps right until belongsToCell gives a cell different from the current one,
                    // skipping the columns a span covers. It never passes the last column.
                    Point old = new Point(m_FocusCol, m_FocusRow);
                    newFocusCol += 1;
                    Point next = m_Model.belongsToCell(newFocusCol, newFocusRow);
                    if (next == null) {
                        next = new Point(newFocusCol, newFocusRow);
                    }
                    while (next.equals(old) && newFocusCol < m_Model.getColumnCount() - 1) {
                        newFocusCol += 1;
                        next = m_Model.belongsToCell(newFocusCol,
                                newFocusRow);
                        if (next == null) {
                            next = new Point(newFocusCol, newFocusRow);
                        }
                    }
                    // Only the column is taken from the result; the row stays as it was.
                    newFocusCol = next.x;

                } else if (m_FocusCol == m_Model.getColumnCount() - 1
                        && m_FocusRow != m_Model.getRowCount() - 1
                        && e.keyCode == SWT.TAB) {
                    // focus moves from the last cell in the row
                    // to the first cell in the following row
                    newFocusCol = m_Model.getFixedHeaderColumnCount();
                    // Tab at the end of a non-last row wraps to the first non-header column of the
                    // next row.
                    newFocusRow++;
                }
            }
            focusChanged = true;
        } else if (e.keyCode == SWT.ARROW_DOWN) {
            // With no focus yet, Down goes to the first scrollable cell.
            if (newFocusRow == -1) {
                newFocusRow = m_Model.getFixedHeaderRowCount();
                newFocusCol = m_Model.getFixedHeaderColumnCount();
            }
            // Move down if possible: two rows down must still be a row
            else if (newFocusRow < m_Model.getRowCount() - 2) {
                // For example, with 5 rows the focus moves from row 1 to 3 and from 2 to 4. Row 3
                // stays put because 3 is not less than 3.
                Point old = new Point(m_FocusCol, m_FocusRow);
                newFocusRow += 2;
                Point next = m_Model.belongsToCell(newFocusCol, newFocusRow);
                if (next == null) {
                    next = new Point(newFocusCol, newFocusRow);
                }
                while (next.equals(old)) {
                    newFocusRow++;
                    next = m_Model.belongsToCell(newFocusCol, newFocusRow);
                    if (next == null) {
                        next = new Point(newFocusCol, newFocusRow);
                    }
                }
            }
            focusChanged = true;
        } else if (e.keyCode == SWT.ARROW_UP) {
            // Moves to the row two above the owner of the current cell. For example, with one
            // fixed row, row 2 gives row 0, which focusCell refuses.
            if (newFocusRow > m_Model.getFixedHeaderRowCount()) {
                Point current = m_Model.belongsToCell(m_FocusCol, m_FocusRow);
                if (current == null) {
                    current = new Point(m_FocusCol, m_FocusRow);
                }
                newFocusCol = current.x;
                newFocusRow = current.y - 2;
            }
            focusChanged = true;
        } else if (e.keyCode == SWT.PAGE_DOWN) {
            // Moves down by one less than the number of visible rows, clamped to the last row. For
            // example, 10 visible rows from row 3 go to row 12.
            newFocusRow += m_RowsVisible - 1;
            if (newFocusRow >= m_Model.getRowCount()) {
                newFocusRow = m_Model.getRowCount() - 1;
            }
            if (newFocusCol == -1) {
                newFocusCol = m_Model.getFixedHeaderColumnCount();
            }
            focusChanged = true;
        } else if (e.keyCode == SWT.PAGE_UP) {
            // Moves up by the same amount, clamped to the first row below the headers.
            newFocusRow -= m_RowsVisible - 1;
            if (newFocusRow < m_Model.getFixedHeaderRowCount()) {
                newFocusRow = m_Model.getFixedHeaderRowCount();
            }
            if (newFocusCol == -1) {
                newFocusCol = m_Model.getFixedHeaderColumnCount();
            }
            focusChanged = true;
        } else if (isEditOnKeyEvent()) {
            // initiate editing mode by key press
            if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
                final KTableCellEditor editor =
                    m_Model.getCellEditor(m_FocusCol, m_FocusRow);
                if (editor != null
                        && (editor.getActivationSignals()
                                & KTableCellEditor.KEY_ANY) != 0
                        && editor.isApplicable(
                            KTableCellEditor.KEY_ANY,
                            this,
                            m_FocusCol,
                            m_FocusRow,
                            null,
                            e.character + "",
                            e.stateMask)) {
                    openEditorInFocus();
                    // remove the old content
                    if (m_CellEditor != null) {
                        m_CellEditor.setContent("");
                    }
                }
                return;
            } else if (
                (Character.isLetterOrDigit(e.character)
                    || (e.keyCode > 0x20 && e.keyCode < 0xfe
                    && e.keyCode != SWT.DEL))
                    && e.keyCode != SWT.CTRL
                    && e.keyCode != SWT.ALT
                    && (e.stateMask & SWT.CTRL) == 0
                    && (e.stateMask & SWT.ALT) == 0) {
                final KTableCellEditor editor =
                    m_Model.getCellEditor(m_FocusCol, m_FocusRow);
                if (editor != null
                        && (editor.getActivationSignals()
                                & KTableCellEditor.KEY_ANY) != 0
                        && editor.isApplicable(
                            KTableCellEditor.KEY_ANY,
                            this,
                            m_FocusCol,
                            m_FocusRow,
                            null,
                            e.character + "",
                            e.stateMask)) {
                    openEditorInFocus();
                    // add the character
                    if (m_CellEditor != null) {
                        m_CellEditor.setContent(e.character + "");
                    }
                    return;
                }
            }
        }

        // Change focus?
        if (focusChanged) {
            // The candidate is snapped to the owner of its span before focusing. A null result
            // keeps the candidate unchanged.
            Point valid = m_Model.belongsToCell(newFocusCol, newFocusRow);
            if (valid != null) {
                newFocusCol = valid.x;
                newFocusRow = valid.y;
            }
            focusCell(newFocusCol, newFocusRow, e.stateMask);
            // Scrolls only when the newly focused cell is not fully visible, which avoids moving
            // the view on every key.
            if (!isCellFullyVisible(m_FocusCol, m_FocusRow)) {
                scrollToFocus();
            }
        }
    }
    
    @Override
    protected void focusCell(int col, int row, int statemask) {
        // The cast requires the model to be a KTableDefaultModel. Fixed cells are never focused,
        // so movements that land on a header leave the focus unchanged.
        KTableDefaultModel model = (KTableDefaultModel) m_Model;
        if (!model.isFixedCell(col, row)) {
            super.focusCell(col, row, statemask);
        }    
    }

}
