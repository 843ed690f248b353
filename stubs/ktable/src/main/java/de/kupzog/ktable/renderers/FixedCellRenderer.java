// Stand-in for the KTable widget library (not served by any registry): draws header (fixed) cells,
// grey with dark grid lines.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import de.kupzog.ktable.KTableModel;

public class FixedCellRenderer extends TextCellRenderer {

	public FixedCellRenderer(int style) {
		super(style);
		m_Background = new Color(230, 230, 230);
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed,
			boolean clicked, KTableModel model) {
		applyFont(gc);
		rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
		drawCellContent(gc, rect, content == null ? "" : content.toString(), null, getForeground(),
				clicked ? COLOR_LINE_LIGHTGRAY : getBackground());
		resetFont(gc);
	}
}
