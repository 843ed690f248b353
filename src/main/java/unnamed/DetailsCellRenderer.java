/*
 * Draws cells of a DataTableModel-backed table as text and marks cells that have changed. The
 * focus styles are handled as in the compare renderer, but row focus is drawn red on yellow.
 * Otherwise it asks the data model whether the cell at (col-1, row-1) changed, and draws changed
 * cells with red text on the normal background.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.renderers.TextCellRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DetailsCellRenderer extends TextCellRenderer {

	DataTableModel dataModel;

	public DetailsCellRenderer(KTable table, DataTableModel dataModel, int style) {
		super(style);
		this.dataModel = dataModel;
	}
	
	public int preferredHeight() {
		return 55;
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content,
			boolean focus, boolean fixed, boolean clicked, KTableModel model) {
		applyFont(gc);

		if (focus && (m_Style & INDICATION_FOCUS) != 0) {
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
			drawCellContent(gc, rect, content.toString(), null, getForeground(), COLOR_BGFOCUS);
			gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
		} else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
			drawCellContent(gc, rect, content.toString(), null, getRowFocusForeground(),
					getRowFocusBackground());
			drawFocusRect(gc, rect, col, row);
		} else {
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
			// Both indices are shifted by one, so table cell (1,1) queries data cell (0,0); the
			// shift matches one header row and one header column.
			boolean dirty = dataModel.isCellChanged(col - 1, row - 1);
			drawCellContent(gc, rect, content.toString(), null, getCellForeground(dirty),
					getCellBackground(dirty));
		}

		if ((m_Style & INDICATION_COMMENT) != 0)
			drawCommentSign(gc, rect);

		resetFont(gc);
	}

	private void drawFocusRect(GC gc, Rectangle rect, int col, int row) {
		// Saves and restores the GC foreground around the outline so later drawing is unaffected.
		Color foreground = gc.getForeground();
		gc.setForeground(getRowFocusForeground());
		gc.drawRectangle(rect);
		gc.setForeground(foreground);
	}

	/**
	 * Both branches return the normal background, so dirty cells differ only in text colour.
	 */
	public Color getCellBackground(boolean dirty){
		if(!dirty){
			return super.getBackground();
		}
		
		return super.getBackground();
	}
	
	public Color getCellForeground(boolean dirty){
		if(!dirty){
			return super.getForeground();
		}
		
		return Display.getDefault().getSystemColor(SWT.COLOR_RED);
	}
	
	public Color getRowFocusForeground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_RED);
	}

	public Color getRowFocusBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
	}
}
