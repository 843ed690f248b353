/*
 * KTable text renderer for register cells that colors each unfocused cell from the Register it
 * shows, found through the RegisterTableModel passed in. Focused cells follow the style flags and
 * use list-selection system colors. Other cells take their background from the register's locked
 * or changed state, and their text color from its bits and changed state. Columns from 4 onward
 * are bit columns, with column 4 holding the highest bit.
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

public class RegisterCellRenderer extends TextCellRenderer {

  /**
   * Kept apart from drawCell's own model parameter, which shadows it; drawCell uses this.model to
   * reach getRegisterAt.
   */
  RegisterTableModel model;

  public RegisterCellRenderer(KTable table, RegisterTableModel model, int style) {
    super(style);
    this.model = model;
  }

  /**
   * Fixed width hint of 55 pixels.
   */
  public int getPreferredWidth() {
    return 55;
  }
  
  @Override
  public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed, boolean clicked, KTableModel model) {
    applyFont(gc);
    if (focus && (m_Style & INDICATION_FOCUS) != 0) {
      rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
      drawCellContent(gc, rect, content.toString(), null, getForeground(), COLOR_BGFOCUS);
      gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
    } else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {
      rect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
      drawCellContent(gc, rect, content.toString(), null, getRowFocusForeground(), getFocusBackground());
      drawRowFocusBorder(gc, rect, col, row);
    } else {
      rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
      // A null register is allowed; both color getters then fall back to the inherited colors.
      Register register = this.model.getRegisterAt(col, row);
      drawCellContent(gc, rect, content.toString(), null, getCellForeground(register, col), getCellBackground(register, col));
    }
    if ((m_Style & INDICATION_COMMENT) != 0) {
      drawCommentSign(gc, rect);
    }
    resetFont(gc);
  }
  
  /**
   * Restores the previous GC foreground so the border color does not carry over into later
   * drawing.
   */
  private void drawRowFocusBorder(GC gc, Rectangle rect, int col, int row) {
    Color foreground = gc.getForeground();
    gc.setForeground(getRowFocusForeground());

    gc.drawRectangle(rect);
    
    gc.setForeground(foreground);
  }
  
  public Color getCellBackground(Register register, int col) {

    if (register != null) {
      // Locked takes precedence over changed, so a locked register that also changed shows the
      // widget background rather than white.
      if (register.isLocked()) {
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
      } else  if (register.isChanged()) {
        return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
      }
    }
    
    return super.getBackground();
  }
  
  public Color getCellForeground(Register register, int col) {

    if (register != null) {
      TableLayout settings = model.getSettings();
      // Bit column c tests bit bitCount - (c - 3), the same mapping as TableLayout.getBitIndex.
      // With 32 bits, column 4 tests bit 31 and column 35 tests bit 0, and set bits are drawn red.
      if (col >= 4 && register.isBitSet(settings.getBitCount() - (col - 4 + 1))) {
        return Display.getDefault().getSystemColor(SWT.COLOR_RED);
      } else if (register.isChanged() && col == 3) {
        return Display.getDefault().getSystemColor(SWT.COLOR_RED);
      }
    }
    
    return super.getForeground();

  }
  
  public Color getRowFocusForeground() {
    return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
  }

  public Color getFocusBackground() {
    return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
  }
  
}
