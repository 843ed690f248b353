// Stand-in for the KTable widget library (not served by any registry): draws a cell's text on a
// plain background with grid lines on its right and bottom edge.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableModel;

public class TextCellRenderer implements KTableCellRenderer {

	/** Style bits: a focused cell is highlighted; the focused cell's row is; a comment sign is drawn. */
	public static final int INDICATION_FOCUS = 0x10;
	public static final int INDICATION_FOCUS_ROW = 0x20;
	public static final int INDICATION_COMMENT = 0x80;

	public static final Color COLOR_LINE_LIGHTGRAY = new Color(220, 220, 220);
	public static final Color COLOR_LINE_DARKGRAY = new Color(160, 160, 160);
	public static final Color COLOR_BGFOCUS = new Color(200, 220, 255);
	public static final Color COLOR_BGROWFOCUS = new Color(225, 235, 255);
	private static final Color COLOR_COMMENT = new Color(255, 0, 0);

	protected int m_Style;
	protected Color m_Foreground = new Color(0, 0, 0);
	protected Color m_Background = new Color(255, 255, 255);
	private Font m_SavedFont;

	public TextCellRenderer(int style) {
		m_Style = style;
	}

	public Color getForeground() {
		return m_Foreground;
	}

	public Color getBackground() {
		return m_Background;
	}

	public int getRowHeight() {
		return 20;
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed,
			boolean clicked, KTableModel model) {
		applyFont(gc);
		Color bg = getBackground();
		if (focus && (m_Style & INDICATION_FOCUS) != 0) {
			bg = COLOR_BGFOCUS;
		} else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {
			bg = COLOR_BGROWFOCUS;
		}
		rect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
		drawCellContent(gc, rect, content == null ? "" : content.toString(), null, getForeground(), bg);
		if (focus && (m_Style & INDICATION_FOCUS) != 0) {
			gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
		}
		if ((m_Style & INDICATION_COMMENT) != 0) {
			drawCommentSign(gc, rect);
		}
		resetFont(gc);
	}

	/** Remembers the GC's font so resetFont puts it back after the cell is drawn. */
	protected void applyFont(GC gc) {
		m_SavedFont = gc.getFont();
	}

	protected void resetFont(GC gc) {
		if (m_SavedFont != null && !m_SavedFont.isDisposed()) {
			gc.setFont(m_SavedFont);
		}
	}

	/** Draws the right edge in vertical and the bottom edge in horizontal; returns the area inside them. */
	protected Rectangle drawDefaultSolidCellLine(GC gc, Rectangle rect, Color vertical, Color horizontal) {
		Color old = gc.getForeground();
		gc.setForeground(vertical);
		gc.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
		gc.setForeground(horizontal);
		gc.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + rect.height - 1);
		gc.setForeground(old);
		return new Rectangle(rect.x, rect.y, Math.max(0, rect.width - 1), Math.max(0, rect.height - 1));
	}

	/** Fills rect with bg and draws the image, then the text, left aligned and centred vertically. */
	protected void drawCellContent(GC gc, Rectangle rect, String text, Image img, Color fg, Color bg) {
		Color oldFg = gc.getForeground(), oldBg = gc.getBackground();
		Rectangle oldClip = gc.getClipping();
		gc.setClipping(rect.intersection(oldClip));
		gc.setBackground(bg);
		gc.fillRectangle(rect);
		int x = rect.x + 3;
		if (img != null) {
			Rectangle b = img.getBounds();
			gc.drawImage(img, x, rect.y + (rect.height - b.height) / 2);
			x += b.width + 3;
		}
		gc.setForeground(fg);
		gc.drawText(text, x, rect.y + (rect.height - gc.getFontMetrics().getHeight()) / 2, true);
		gc.setClipping(oldClip);
		gc.setForeground(oldFg);
		gc.setBackground(oldBg);
	}

	/** A small red triangle in the cell's top right corner. */
	protected void drawCommentSign(GC gc, Rectangle rect) {
		Color old = gc.getBackground();
		gc.setBackground(COLOR_COMMENT);
		int r = rect.x + rect.width;
		gc.fillPolygon(new int[] { r - 5, rect.y, r, rect.y, r, rect.y + 5 });
		gc.setBackground(old);
	}
}
