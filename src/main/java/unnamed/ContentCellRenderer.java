/*
 * Draws compare-table cells as text and picks colours by focus and by whether the row's item
 * matches. With cell-focus style the cell gets a focus background and outline. With row-focus
 * style it gets a filled border and a rectangle in the focus foreground. Otherwise it asks the
 * CompareResultProvider and paints differing rows red on yellow.
 */
package unnamed;

import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.renderers.TextCellRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ContentCellRenderer extends TextCellRenderer {
	
	CompareResultProvider	provider;
	public ContentCellRenderer(int style, CompareResultProvider provider) {
		super(style);
		this.provider = provider;
	}

	public int preferredHeight() {
		return 55;
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content,
			boolean focus, boolean fixed, boolean clicked, KTableModel model) {
		applyFont(gc);

		if (focus && (m_Style & INDICATION_FOCUS) != 0) {
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
			drawCellContent(gc, rect, content.toString(), null, getNormalForeground(), COLOR_BGFOCUS);
			gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
		} else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
			drawCellContent(gc, rect, content.toString(), null, getFocusForeground(), getFocusBackground());
			drawFocusRect(gc, rect, col, row);
		} else {
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
			boolean same = true;
			// Table row r holds item r-1 because row 0 is the header; row 0 itself is always drawn
			// as same.
			if(row!=0){
				same = provider.isSameAt(row - 1); 
			}
			
			if(same){
				drawCellContent(gc, rect, content.toString(), null, getNormalForeground(),
						getNormalBackground());
			}else{
				drawCellContent(gc, rect, content.toString(), null, getDiffForeground(),
						getDiffBackground());
			}
			
		}

		if ((m_Style & INDICATION_COMMENT) != 0)
			drawCommentSign(gc, rect);

		resetFont(gc);
	}
	
	private Color getDiffBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
	}
	
	private Color getDiffForeground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_RED);
	}
	
	private void drawFocusRect(GC gc, Rectangle rect, int col, int row) {
		// The GC's foreground is restored afterwards, so later drawing on the same GC keeps its
		// colour.
		Color foreground = gc.getForeground();
		gc.setForeground(getFocusForeground());
		gc.drawRectangle(rect);
		gc.setForeground(foreground);
	}
	
	public Color getNormalBackground(){
		return super.getBackground();
	}
	
	public Color getNormalForeground(){
		return super.getForeground();
	}
	
	/**
	 * The focus colours are the plain foreground and background, so a focused row stands out only
	 * by its border and rectangle.
	 */
	public Color getFocusForeground(){
		return super.getForeground();
	}
	
	public Color getFocusBackground(){
		return super.getBackground();
	}
}
