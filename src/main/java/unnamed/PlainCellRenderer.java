/*
 * Paints text cells in plain theme colours. A focused cell gets either a light border, the focus
 * background and a system focus outline, or, in row-focus style, red text on yellow framed in red.
 * An unfocused cell uses the inherited foreground and background. drawCell applies the font first
 * and resets it last, so each branch must fall through to the reset. All colours come from public
 * getters that a subclass can override to restyle the cell without touching the drawing code.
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

public class PlainCellRenderer extends TextCellRenderer {

    /**
     * Constructor for CellRenderer.
     */
    public PlainCellRenderer(KTable table, int style) {
        // The table argument is not kept or used.
        super(style);
    }

    @Override
    public int getRowHeight() {
        // A constant 55-pixel height, whatever the table or content.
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

        // The branches exclude each other. When a cell has focus, INDICATION_FOCUS is checked before
        // INDICATION_FOCUS_ROW, so it wins when both are set. Cells without focus always take the last branch.
        if (focus && (m_Style & INDICATION_FOCUS) != 0) {

            // The rectangle returned by the line helper replaces rect, so the content and both
            // outlines are drawn inside the area it hands back.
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
                getForegroundColor(),
                COLOR_BGFOCUS);

            gc.drawFocus(rect.x, rect.y, rect.width, rect.height);

        } else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {

            rect= drawDefaultSolidCellLine(
                gc,
                rect,
                COLOR_BGROWFOCUS,
                COLOR_BGROWFOCUS);

            // The red focus-line colour is used as the text colour here, drawn on the yellow focus
            // background.
            drawCellContent(
                gc,
                rect,
                content.toString(),
                null,
                getFocusLineColor(),
                getFocusBackgroundColor());

            // Frames the same adjusted rectangle in red after the content, so the frame stays on
            // top of the fill.
            drawFocusRectangle(gc, rect, col, row);

        } else {
            rect= drawDefaultSolidCellLine(
                   gc,
                   rect,
                   COLOR_LINE_DARKGRAY,
                   COLOR_LINE_DARKGRAY);

            drawCellContent(
                gc,
                rect,
                content.toString(),
                null,
                getForegroundColor(),
                getBackgroundColor());
        }

        // Drawn after any branch, using whatever rectangle that branch left.
        if ((m_Style & INDICATION_COMMENT) != 0) {
            drawCommentSign(gc, rect);
        }

        resetFont(gc);
    }

    /**
     * Draws the frame and then restores the previous GC foreground, so later text drawn with the
     * same GC is not red. The col and row parameters are not used.
     */
    private void drawFocusRectangle(GC gc, Rectangle rect, int col, int row) {
        // Set foreground
        Color fg = gc.getForeground();
        gc.setForeground(getFocusLineColor());

        gc.drawRectangle(rect);

        // Reset to previous values
        gc.setForeground(fg);
    }

    public Color getBackgroundColor() {
        // Delegates to the inherited background so that a subclass can override just this colour.
        return super.getBackground();
    }
    public Color getForegroundColor() {
        return super.getForeground();
    }
    public Color getFocusLineColor() {
        return Display.getDefault().getSystemColor(SWT.COLOR_RED);
    }
    public Color getFocusBackgroundColor() {
        return Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
    }

}
