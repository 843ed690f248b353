/*
 * Specializes KTable for the register grid, where each register fills two rows, a name row above a
 * value row. doCalculations tunes the vertical scroll bar, and handleKeyPressed replaces keyboard
 * navigation. The handler computes a candidate focus cell from the key, or opens the model's cell
 * editor for space, return, delete and typed characters. It then snaps the candidate to its group
 * origin, focuses it unless it is fixed, and scrolls it into view. Selection is turned off, so
 * only the focus cell moves.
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

public class RegisterTable extends KTable {

	public RegisterTable(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Cell selection is turned off; the key handling below moves the focus cell instead.
	 */
	@Override
	public boolean isSelectionAllowed() {
		return false;
	}

	@Override
	protected void doCalculations() {
		super.doCalculations();

		// restore new position

		ScrollBar sb = getVerticalBar();
		if (sb != null) {
			// A page step is the visible rows minus the fixed rows, and an arrow step is two rows,
			// one register. The scroll position is the top row counted from below the fixed rows.
			sb.setPageIncrement(m_RowsVisible - getFixedRowCount());
			sb.setIncrement(2);
			sb.setThumb(5);
			sb.setSelection(m_TopRow - getFixedRowCount());
		}

	}

	@Override
	protected void handleKeyPressed(final KeyEvent e) {
            boolean focusChanged = false;
            int newFocusRow = m_FocusRow;
            int newFocusCol = m_FocusCol;
            // Without a model there is nothing to navigate or edit, so every key is ignored.
            if (m_Model == null) return;

            if ((e.character == ' ') || (e.character == '\r')) {
                // space and return open the editor when using the
                // keyboard
                final KTableCellEditor ed = m_Model.getCellEditor(m_FocusCol, m_FocusRow);
                // The editor must list KEY_RETURN_AND_SPACE among its activation signals and then accept
                // that signal for this key.
                if (ed != null && (ed.getActivationSignals() & KTableCellEditor.KEY_RETURN_AND_SPACE) != 0) {
                    // check with the cell editor if it should really activate
                    // for this key signal
                    if (ed.isApplicable(KTableCellEditor.KEY_RETURN_AND_SPACE, this,
                            m_FocusCol, m_FocusRow, null, String.valueOf(e.character), e.stateMask)) {
                        // Returning here keeps the same key from also moving the focus below.
                        openEditorInFocus();
                        return;
                    }
                }
            }

            // Each navigation branch only computes newFocusCol and newFocusRow and sets
            // focusChanged; the focus is applied once, after the chain. A focus row or column of
            // -1 is treated as no focus and replaced by the first non-header cell.
            if (e.keyCode == SWT.HOME) {
                // pressing the HOME key moves to the beginning of the current row
                newFocusCol = m_Model.getFixedHeaderColumnCount();
                // HOME and END keep the current row; without a focus row they pick the first
                // non-header row.
                if (newFocusRow == -1)
                    newFocusRow = m_Model.getFixedHeaderRowCount();
                focusChanged = true;
            } else if (e.keyCode == SWT.END) {
                // pressing the END key moves to the end of the current row
                newFocusCol = m_Model.getColumnCount() - 1;
                if (newFocusRow == -1)
                    newFocusRow = m_Model.getFixedHeaderRowCount();
                focusChanged = true;
            } else if ((e.keyCode == SWT.ARROW_LEFT) || ((e.keyCode == SWT.TAB) && ((e.stateMask & SWT.SHIFT) != 0))) {
                // pressing the LEFT key moves one cell to the left
                if (!this.isRowSelectMode()) {
                    // Moves left from the origin of the group the focused cell belongs to, so a
                    // wide group is left in one step; a null from belongsToCell means the cell
                    // itself is used.
                    if (newFocusCol > m_Model.getFixedHeaderColumnCount()) {
                        Point current = m_Model.belongsToCell(m_FocusCol, m_FocusRow);
                        if (current == null)
                            current = new Point(m_FocusCol, m_FocusRow);
                        Point newPt = m_Model.belongsToCell(current.x - 1, current.y);
                        if (newPt == null)
                            newPt = new Point(current.x - 1, current.y);
                        newFocusCol = newPt.x;
                        newFocusRow = newPt.y;

                    } else if ((newFocusCol == m_Model.getFixedHeaderColumnCount()) &&
                            newFocusRow >= m_Model.getFixedHeaderRowCount() &&
                            e.keyCode == SWT.TAB){

                        // Shift+TAB at the first column wraps to the last column of the previous
                        // table row.
                        newFocusCol = m_Model.getColumnCount() - 1;
                        newFocusRow--;
                    }
                }
                focusChanged = true;
            } else if ((e.keyCode == SWT.ARROW_RIGHT) || ((e.keyCode == SWT.TAB) && ((e.stateMask & SWT.SHIFT) == 0))) {
                // pressing the RIGHT key moves one cell to the right
                if (!this.isRowSelectMode()) {
                    if (newFocusCol == -1) {
                        newFocusCol = m_Model.getFixedHeaderColumnCount();
                        newFocusRow = m_Model.getFixedHeaderRowCount();
                    } else if ((newFocusCol == m_Model.getColumnCount() - 1) &&
                            (newFocusRow == (m_Model.getRowCount() - 1))){
                    	// last cell: pass the focus to the next control in the tab order
                    	boolean newFocusSet = false;
                    	// On the last cell of the last row, focus leaves the table. The loop walks
                    	// up the parents, finds the current element in each parent's tab list and
                    	// focuses the entry after it, stopping at the first parent where such an
                    	// entry exists.
                    	Composite focusedElement = this;
                    	Composite parent;
                       	while((focusedElement.getParent() != null) &&
                    			newFocusSet == false) {
                    		parent = focusedElement.getParent();
                        	for(int i = 0; i < parent.getTabList().length; ++i) {
	                    		if(parent.getTabList()[i] == focusedElement && i < (parent.getTabList().length -1)) {
	                    			Control nextFocusedElement = parent.getTabList()[i+1];
	                    			// descend to the first control of nested composites
	                    			while(nextFocusedElement instanceof Composite &&
	                    					(((Composite) nextFocusedElement).getTabList() != null) &&
	                    					(((Composite) nextFocusedElement).getTabList().length > 0)){
	                    				// Follows first tab entries down through nested
	                    				// composites, so focus lands on the innermost first
	                    				// control rather than on a container.
	                    				nextFocusedElement = ((Composite) nextFocusedElement).getTabList()[0];
	                    			}
	                    			setSelection(new Point[0], false);
	                    			nextFocusedElement.setFocus();
	                    			newFocusSet = true;
	                    		}
	                    	}
                       		// Climbs one level so the parent itself is looked up in its own
                       		// parent's tab list.
                       		focusedElement = parent;
                    	}
					} else if(newFocusCol < (m_Model.getColumnCount() - 1)) {
	                    // oldPt is the raw focus cell, not its group origin; moving right keeps
	                    // stepping while the new cell's origin equals it.
	                    Point oldPt = new Point(m_FocusCol, m_FocusRow);
	                    newFocusCol = newFocusCol + 1;
	                    Point point = m_Model.belongsToCell(newFocusCol, newFocusRow);
	                    if (point == null)
	                        point = new Point(newFocusCol, newFocusRow);
	                    // skip the cells of the current group
	                    while( point.equals(oldPt) &&
	                            (newFocusCol  < m_Model.getColumnCount() - 1)){
	                        newFocusCol = newFocusCol + 1;
	                        point = m_Model.belongsToCell(newFocusCol, newFocusRow);
	                        if(point == null)
	                            point = new Point(newFocusCol, newFocusRow);
	                    }
	                    // The focus column becomes the origin column of the cell reached.
	                    newFocusCol = point.x;                    
					} else if (m_FocusCol == (m_Model.getColumnCount() - 1)  && m_FocusRow != (m_Model.getRowCount() - 1)){
		                    // Only TAB wraps from the last column to the first column of the next
		                    // table row; ARROW_RIGHT leaves the focus where it is.
		                    if(e.keyCode == SWT.TAB) {
		                    newFocusCol = m_Model.getFixedHeaderColumnCount();
		                    newFocusRow = newFocusRow + 1;}
		                }
				}
            
                focusChanged = true;
            } else if (e.keyCode == SWT.ARROW_UP) {
                // a register occupies two rows
                if (newFocusRow > m_Model.getFixedHeaderRowCount()) {
                    // UP moves two rows, one register, from the origin of the focused cell's
                    // group; row 4 goes to row 2. A move onto a fixed row is refused later by
                    // focusCellIfNotFixed.
                    Point current = m_Model.belongsToCell(m_FocusCol, m_FocusRow);
                    if (current == null)
                        current = new Point(m_FocusCol, m_FocusRow);
                    newFocusCol = current.x;
                    newFocusRow = current.y-2;
                }
                focusChanged = true;
            } else if (e.keyCode == SWT.ARROW_DOWN) {
                // pressing the DOWN key moves one register row down
                if (newFocusRow == -1){
                    newFocusRow = m_Model.getFixedHeaderRowCount();
                    newFocusCol = m_Model.getFixedHeaderColumnCount();
                }else if (newFocusRow < m_Model.getRowCount() - 2) {
                    // two rows down must still be a row
                    Point old = new Point(m_FocusCol, m_FocusRow);
                    // DOWN moves two rows, one register. With a row count of 5, focus on row 2
                    // goes to row 4, while row 3 fails the test and stays.
                    newFocusRow = newFocusRow+2;
                    Point newPt = m_Model.belongsToCell(newFocusCol, newFocusRow);
                    if(newPt == null)
                        newPt = new Point(newFocusCol, newFocusRow);
                    // If the row two down still belongs to the same group as the old focus cell,
                    // the loop steps one more row until that group is left.
                    while(newPt.equals(old)) {
                        newFocusRow = newFocusRow + 1;
                        newPt = m_Model.belongsToCell(newFocusCol, newFocusRow);
                        if (newPt == null)
                            newPt = new Point(newFocusCol, newFocusRow);
                    }
                }
                focusChanged = true;
            } else if (e.keyCode == SWT.PAGE_DOWN) {
                // Page keys move by table rows rather than registers: the visible row count minus
                // one, clamped to the last row. With 6 visible rows, row 2 goes to row 7.
                newFocusRow += m_RowsVisible - 1;
                if (newFocusRow >= m_Model.getRowCount())
                    newFocusRow = m_Model.getRowCount() - 1;
                if (newFocusCol == -1){
                    newFocusCol = m_Model.getFixedHeaderColumnCount();
                }
                focusChanged = true;

            }else if (e.keyCode == SWT.PAGE_UP) {
                // Clamped to the first row below the header.
                newFocusRow -= m_RowsVisible - 1;
                if (newFocusRow < m_Model.getFixedHeaderRowCount())
                    newFocusRow = m_Model.getFixedHeaderRowCount();
                if (newFocusCol == -1)
                    newFocusCol = m_Model.getFixedHeaderColumnCount();
                focusChanged = true;
            } else if (isEditOnKeyEvent()) {
                // activate editor on delete or alphanum-input.
                if ((e.keyCode == SWT.DEL) || (e.keyCode == SWT.BS)) {
                    // DEL and BS open the editor and clear it. The return follows even when no
                    // editor opens, so these keys never move the focus.
                    KTableCellEditor ed = m_Model.getCellEditor(m_FocusCol, m_FocusRow);
                    if (ed != null && (ed.getActivationSignals() & KTableCellEditor.KEY_ANY) != 0) {
                        // check with the cell editor
                        if (ed.isApplicable(KTableCellEditor.KEY_ANY, this,
                                m_FocusCol, m_FocusRow, null, String.valueOf(e.character), e.stateMask)) {
                            openEditorInFocus();
                            if (m_CellEditor != null)
                                m_CellEditor.setContent("");
                        }
                    }
                    return;
                }
                // && binds tighter than ||, so a key passes when its character is a letter or
                // digit or its key code lies in 33..253 except 127. In both cases neither CTRL nor
                // ALT may be the key or be held.
                if ((Character.isLetterOrDigit(e.character) || (e.keyCode > 32) && (e.keyCode < 254) && (e.keyCode != 127))
                        && (e.keyCode != SWT.CTRL) && (e.keyCode != SWT.ALT)
                        && ((e.stateMask & SWT.CTRL) == 0) && ((e.stateMask & SWT.ALT) == 0)){
                        KTableCellEditor ed = m_Model.getCellEditor(m_FocusCol, m_FocusRow);
                        if (ed != null && (ed.getActivationSignals() & KTableCellEditor.KEY_ANY) != 0) {
                            // check with the cell editor
                            if (ed.isApplicable(KTableCellEditor.KEY_ANY, this,
                                    m_FocusCol, m_FocusRow, null, String.valueOf(e.character), e.stateMask)) {
                                openEditorInFocus();
                                if (m_CellEditor != null){
                                    // The editor starts with the typed character, so the first
                                    // keystroke is not lost.
                                    m_CellEditor.setContent(String.valueOf(e.character));
                                }
                                return;
                            }
                        }
                    }

            }

            // find out if new focus cell is in group
            if (focusChanged) {
                // if the cell is in a group, jump to the group's origin
                Point newPt = m_Model.belongsToCell(newFocusCol, newFocusRow);
                if(newPt != null){
                    newFocusCol = newPt.x;
                    newFocusRow = newPt.y;
                }

                // restore the focus-rectangle
                focusCellIfNotFixed(newFocusCol, newFocusRow, e.stateMask);

                // Uses m_FocusCol and m_FocusRow, which hold the new cell only if
                // focusCellIfNotFixed actually changed the focus.
                if (!isCellFullyVisible(m_FocusCol, m_FocusRow))
                    scrollToFocus();

            }
	}
	protected void focusCellIfNotFixed(int col, int row, int stateMask){
        // The model must be a KTableDefaultModel; any other model makes this cast throw
        // ClassCastException.
        KTableDefaultModel model = (KTableDefaultModel)m_Model;
        // Moves onto fixed cells are dropped, and the focus stays where it was.
        if(!model.isFixedCell(col, row)){
            super.focusCell(col, row, stateMask);
        }
    }
}
