package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.renderers.TextCellRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Text cell renderer that draws plain cells with the renderer's colors and
 * marks cells of the focused row with a selection border.
 */
public class ValueCellRenderer extends TextCellRenderer {

	/**
	 * @param table
	 * @param style
	 */
	public ValueCellRenderer(KTable table, int style) {
		super(style);
	}


	/**
	 * Same width of 55 that RegisterCellRenderer2 returns.
	 */
	public int getDefaultWidth() {
		return 55;
	}


	/**
	 * The first matching branch wins, so INDICATION_FOCUS takes precedence over INDICATION_FOCUS_ROW. Each branch
	 * reassigns rect to the area returned after drawing the cell lines, and the comment sign is
	 * drawn into that area. content must not be null, since every branch calls toString on it.
	 */
	@Override
	public void drawCell(GC gc, Rectangle rect, int col, int row,
			Object content, boolean focus, boolean fixed, 
			boolean clicked, KTableModel model) {
		// The font is applied before any drawing and reset at the end, so later cells start from
		// the GC's own font.
		applyFont(gc);

		// cell is focused and should have a highlighted background (excel-style)
		if(focus  && (m_Style & INDICATION_FOCUS) != 0){ 
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
			drawCellContent(gc, rect, content.toString(), null, getCellForeground(), COLOR_BGFOCUS);
			// draw the focus frame
			gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
		}
		// cell is in focused row and should have a highlighted background
		else if(focus && (m_Style & INDICATION_FOCUS_ROW) != 0){ 
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
			drawCellContent(gc, rect, content.toString(), null, getSelectionBorderColor(), getRowFocusColor());
			drawSelectionBorder(gc, rect, col, row);
		}
		// no effect, just a plain cell
		else{
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
			drawCellContent(gc, rect, content.toString(), null, getCellForeground(), getCellBackground());
		}
		// draw comment sign
		if((m_Style & INDICATION_COMMENT) != 0){
			drawCommentSign(gc, rect);
		}
		resetFont(gc);
	}
	/**
	 * Saves and restores the GC foreground so drawing that follows on the shared GC keeps its
	 * color.
	 */
	private void drawSelectionBorder(GC gc, Rectangle rect,int col, int row) {
		Color bkup = gc.getForeground();
		gc.setForeground(getSelectionBorderColor());
        gc.drawRectangle(rect);
		gc.setForeground(bkup);
	}

	/**
	 * This method controls the background for the cell.
	 * The default background is the renderer's background.
	 * @return
	 */
	public Color getCellBackground(){
		return super.getBackground();
	}
	
	/**
	 * This method controls the foreground for the cell.
	 * The default foreground is the renderer's foreground.
	 * @return
	 */
	public Color getCellForeground(){
		return super.getForeground();
	}
	
	/**
	 * This method controls the selectionBorderColor for the cell.
	 * @return
	 */
	public Color getSelectionBorderColor(){
		// These two colors are used only by the row-focus branch, for the text, the border and the
		// background.
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}
	
	/**
	 * This method controls the rowFocusColor for the cell. 
	 * @return
	 */
	public Color getRowFocusColor(){
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}
}
