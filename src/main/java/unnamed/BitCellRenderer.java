/*
 * Paints the bit-value cells of the register bit table, picking text and fill colours from the
 * register held in the shared RegisterHolder. drawCell takes one of three paths depending on focus
 * and the style flags. Only the unfocused path asks getBitForegroundColor and
 * getBitBackgroundColor, which map a column to bit index 31 minus the column. The font is applied
 * at the start of drawCell and reset at its end, so every path has to reach resetFont.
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

public class BitCellRenderer extends TextCellRenderer {

    /**
     * Shared with the table model. Its register can be replaced through setRegister, so it is read
     * afresh on every unfocused paint rather than cached here.
     */
    RegisterHolder holder;

    public BitCellRenderer(KTable table, RegisterHolder holder, int style) {
        super(style);
        this.holder = holder;
    }

    @Override
    public int getRowHeight() {
        // A constant 55 pixels, the same figure RegisterHolder starts with as its header height.
        return 55;
    }

    @Override
    public void drawCell(
            GC gc,
            Rectangle rect,
            int col,
            int row,
            Object content,
            boolean focus,
            boolean fixed,
            boolean clicked,
            KTableModel model) {

        applyFont(gc);

        // The branches exclude each other. A focused cell uses INDICATION_FOCUS if that flag is
        // set, and INDICATION_FOCUS_ROW only otherwise. Unfocused cells always get the register
        // colours.
        if (focus && (m_Style & INDICATION_FOCUS) != 0) {

            // The rectangle returned by the line helper replaces rect, so the content, the focus
            // outline and the comment sign all use the area it hands back.
            rect= drawDefaultSolidCellLine(
                gc,
                rect,
                COLOR_LINE_LIGHTGRAY,
                COLOR_LINE_LIGHTGRAY);

            drawCellContent(
                gc,
                rect,
                content.toString(),
                null,
                getForeground(),
                COLOR_BGFOCUS);

            gc.drawFocus(rect.x, rect.y, rect.width, rect.height);

        } else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {

            rect= drawDefaultSolidCellLine(
                gc,
                rect,
                COLOR_BGROWFOCUS,
                COLOR_BGROWFOCUS);

            // The getters are passed in foreground-then-background order, so the text takes the
            // COLOR_LIST_SELECTION_TEXT colour and the fill takes COLOR_LIST_SELECTION.
            drawCellContent(
                gc,
                rect,
                content.toString(),
                null,
                getHighlightBackgroundColor(),
                getHighlightForegroundColor());

            drawFocusRectangle(gc, rect, col, row);

        } else {
            rect= drawDefaultSolidCellLine(
                   gc,
                   rect,
                   COLOR_LINE_DARKGRAY,
                   COLOR_LINE_DARKGRAY);

            // Read only in this branch, so a focused cell never shows its bit colours.
            Register register = holder.getRegister();
            
            drawCellContent(
                gc,
                rect,
                content.toString(),
                null,
                getBitForegroundColor(register, col),
                getBitBackgroundColor(register, col));
        }

        // Drawn after whichever branch ran, using the rectangle that branch left behind.
        if ((m_Style & INDICATION_COMMENT) != 0) {
            drawCommentSign(gc, rect);
        }

        resetFont(gc);
    }

    /**
     * Outlines the cell and then restores the GC foreground, so later drawing with the same GC
     * keeps its colour. The col and row parameters are not used.
     */
    private void drawFocusRectangle(GC gc, Rectangle rect, int col, int row) {
        // Set foreground
        Color fg = gc.getForeground();
        gc.setForeground(getHighlightBackgroundColor());

        gc.drawRectangle(rect);

        // Reset to previous values
        gc.setForeground(fg);
    }

    /**
     * A writable bit gets the widget background whether or not the register changed. A read-only
     * bit of a changed register is white. Otherwise, or when there is no register, the inherited
     * background is used. For example, col 0 checks bit 31 and col 31 checks bit 0.
     */
    public Color getBitBackgroundColor(Register register, int col) {
        if (register != null) {
            if (register.isBitWritable(31 - col)) {
                return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
            } else if (register.isChanged()) {
                return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
            }
        }
        return super.getBackground();
    }
    
    public Color getBitForegroundColor(Register register, int col) {
        // A set bit is drawn in red. For example, col 28 tests bit 3. With no register every cell
        // uses the inherited foreground.
        if (register != null && register.isBitSet(31 - col)) {
            return Display.getDefault().getSystemColor(SWT.COLOR_RED);
        } else {
            return super.getForeground();
        }
    }
    
    public Color getHighlightBackgroundColor() {
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
    }
    public Color getHighlightForegroundColor() {
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
    }

}
