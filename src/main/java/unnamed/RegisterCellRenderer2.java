/*
 * Paints the cells of the register grid, coloring unfocused cells by the state of the register
 * they show. drawCell picks one of three looks from the focus flag and the style bits. For plain
 * cells it asks the RegisterTableModel2 given at construction which register sits at the cell,
 * then turns that register's locked and changed flags into colors through getRegisterBackground
 * and getRegisterForeground.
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

public class RegisterCellRenderer2 extends TextCellRenderer {
	
	/**
	 * Used instead of drawCell's KTableModel parameter to look up registers by cell.
	 */
	RegisterTableModel2 model;
	
	public RegisterCellRenderer2(final KTable table, final RegisterTableModel2 registerModel,
			int style) {
		super(style);
		this.model = registerModel;
	}
	
	public int getDefaultWidth() {
		return 55;
	}

	@Override
	public void drawCell(final GC gc, Rectangle rect, final int col, final int row,
			final Object content, final boolean focus, final boolean fixed, 
			final boolean clicked, KTableModel model) {
		applyFont(gc);

		// cell is focused and should have a highlighted background (excel-style)
		if(focus  && (m_Style & INDICATION_FOCUS) != 0){ 
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
			drawCellContent(gc, rect, content.toString(), null, getForeground(), COLOR_BGFOCUS);
			// draw the focus frame
			gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
		}
		// cell is in focused row and should have a highlighted background
		else if(focus && (m_Style & INDICATION_FOCUS_ROW) != 0){ 
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
			drawCellContent(gc, rect, content.toString(), null, getFocusColor(), getRowFocusColor());
			drawSelectionBorder(gc, rect, col, row);
		}
		// no effect, just a plain cell
		else{
			rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
			// Null for cells past the last visible register; both color methods then fall back to
			// the renderer's own colors.
			Register register = this.model.getRegisterAt(col, row);
			drawCellContent(gc, rect, content.toString(), null, getRegisterForeground(register, col), getRegisterBackground(register, col));
		}
		// draw comment sign
		if((m_Style & INDICATION_COMMENT) != 0){
			drawCommentSign(gc, rect);
		}
		resetFont(gc);
	}
	/**
	 * Draws the rectangle in the focus color, then restores the GC's previous foreground so later
	 * drawing is unaffected.
	 */
	private void drawSelectionBorder(GC gc, Rectangle rect,int col, int row) {
		Color bkup = gc.getForeground();
		gc.setForeground(getFocusColor());
        gc.drawRectangle(rect);
		gc.setForeground(bkup);
	}

	/**
	 * Locked is checked before changed, so a locked register keeps the widget background even when
	 * changed; otherwise a changed register gets white and anything else the default background.
	 */
	public Color getRegisterBackground(Register register, int col) {
		
		if (register != null) {
			if (register.isLocked()) {
				return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			}
			
			if (register.isChanged()) {
				return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
			}
		}
		
		return super.getBackground();
	}

	/**
	 * Red text marks a changed register whether or not it is locked.
	 */
	public Color getRegisterForeground(Register register, int col) {
		
		if (register != null && register.isChanged()) {
			return Display.getDefault().getSystemColor(SWT.COLOR_RED);
		}
		
		return super.getForeground();
	}
	
public Color getFocusColor(){
	return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
}

public Color getRowFocusColor(){
	return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
}
}
