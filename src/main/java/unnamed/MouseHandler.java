/*
 * On a press of any mouse button over a non-fixed cell, this listener makes that cell the whole
 * selection, unless it is already the first selected cell. A right-click menu then acts on the
 * pressed cell. Presses on header cells or outside all cells change nothing.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import de.kupzog.ktable.KTable;

/**
 * Selects the cell under the pointer on a press (the table itself focuses cells on a left press
 * only), so that the table's context menu acts on getCellSelection()[0].
 */
public class MouseHandler extends MouseAdapter {

	private final KTable table;

	public MouseHandler(KTable table) {
		this.table = table;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		Point cell = table.getCellForCoordinates(e.x, e.y);
		if (cell == null || table.getModel().isFixedCell(cell.x, cell.y)) {
			return;
		}
		Point[] selection = table.getCellSelection();
		// When the pressed cell is already first, a multi-cell selection is kept rather than
		// reduced to one cell.
		if (selection.length == 0 || !selection[0].equals(cell)) {
			table.setSelection(new Point[] { cell }, false);
		}
	}
}
