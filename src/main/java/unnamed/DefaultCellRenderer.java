/*
 * KTable text cell renderer that picks grid and cell colors from the focus state and its style
 * flags, applying the font before painting and resetting it afterwards. A focused cell in
 * cell-focus mode gets a light grid, the focus background and a focus rectangle. In row-focus mode
 * it gets red text on yellow inside a red border. Every other cell uses the renderer's normal
 * colors on a dark grid.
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

public class DefaultCellRenderer  extends TextCellRenderer {
  
  /**
   * The table argument is not stored; only the style reaches the superclass.
   */
  public DefaultCellRenderer(KTable table, int style) {
    super(style);
  }

  /**
   * Fixed width hint of 55 pixels, the same value RegisterCellRenderer uses.
   */
  public int getPreferredWidth() {
    return 55;
  }
  
  @Override
  public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed, boolean clicked, KTableModel model) {
    applyFont(gc);
    // Cell focus is checked before row focus, so a style carrying both flags draws the single-cell
    // form.
    if (focus && (m_Style & INDICATION_FOCUS) != 0) {
      rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
      // content must not be null, since every branch calls toString on it.
      drawCellContent(gc, rect, content.toString(), null, getNormalForeground(), COLOR_BGFOCUS);
      gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
    } else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {
      rect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
      drawCellContent(gc, rect, content.toString(), null, getFocusForeground(), getFocusBackground());
      drawRowBorder(gc, rect, col, row);
    } else {
      rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
      drawCellContent(gc, rect, content.toString(), null, getNormalForeground(), getNormalBackground());
    }
    // The comment sign is drawn on top of whichever branch ran, whenever its style flag is set.
    if ((m_Style & INDICATION_COMMENT) != 0) {
      drawCommentSign(gc, rect);
    }
    resetFont(gc);
  }
  
  /**
   * Restores the previous GC foreground so the border color does not carry over into later
   * drawing.
   */
  private void drawRowBorder(GC gc, Rectangle rect, int col, int row) {
    Color foreground = gc.getForeground();
    gc.setForeground(getFocusForeground());

    gc.drawRectangle(rect);
    
    gc.setForeground(foreground);
  }
  
  public Color getNormalBackground() {
    return super.getBackground();
  }
  
  public Color getNormalForeground() {
    return super.getForeground();

  }
  
  /**
   * System colors belong to the display and are not disposed by this renderer.
   */
  public Color getFocusForeground() {
    return Display.getDefault().getSystemColor(SWT.COLOR_RED);
  }

  public Color getFocusBackground() {
    return Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
  }

  
}
