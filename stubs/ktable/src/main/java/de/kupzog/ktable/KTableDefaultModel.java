// Stand-in for the KTable widget library (not served by any registry): a model with plain defaults.
// The public KTableModel members reach the protected hooks below, which subclasses override.
package de.kupzog.ktable;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

public class KTableDefaultModel implements KTableModel {

	private final Map<Point, Object> m_Content = new HashMap<Point, Object>();
	private KTableCellRenderer m_TextRenderer, m_FixedRenderer;

	public KTableDefaultModel() {
	}

	protected int computeRowCount() {
		return 0;
	}

	protected int computeColumnCount() {
		return 0;
	}

	protected int getColumnWidthAt(int col) {
		return 80;
	}

	protected int getRowHeightAt(int row) {
		return getDefaultRowHeight();
	}

	protected boolean isHeaderCell(int col, int row) {
		return col < getFixedColumnCount() || row < getFixedRowCount();
	}

	protected int getHeaderRowCount() {
		return 0;
	}

	protected int getHeaderColumnCount() {
		return 0;
	}

	protected int getFrozenRowCount() {
		return 0;
	}

	protected int getFrozenColumnCount() {
		return 0;
	}

	/** Header plus frozen rows. */
	public int getFixedRowCount() {
		return getHeaderRowCount() + getFrozenRowCount();
	}

	public int getFixedColumnCount() {
		return getHeaderColumnCount() + getFrozenColumnCount();
	}

	public int getRowCount() {
		return computeRowCount();
	}

	public int getColumnCount() {
		return computeColumnCount();
	}

	public int getColumnWidth(int col) {
		return getColumnWidthAt(col);
	}

	public int getRowHeight(int row) {
		return getRowHeightAt(row);
	}

	public int getDefaultRowHeight() {
		return 20;
	}

	public int getFixedHeaderRowCount() {
		return getHeaderRowCount();
	}

	public int getFixedHeaderColumnCount() {
		return getHeaderColumnCount();
	}

	public int getFixedSelectableRowCount() {
		return getFixedRowCount() - getFixedHeaderRowCount();
	}

	public int getFixedSelectableColumnCount() {
		return getFixedColumnCount() - getFixedHeaderColumnCount();
	}

	public boolean isFixedCell(int col, int row) {
		return isHeaderCell(col, row);
	}

	public Object getContentAt(int col, int row) {
		Object content = m_Content.get(new Point(col, row));
		return content == null ? "" : content;
	}

	public void setContentAt(int col, int row, Object value) {
		m_Content.put(new Point(col, row), value);
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		return null;
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		if (isFixedCell(col, row)) {
			if (m_FixedRenderer == null) {
				m_FixedRenderer = new FixedCellRenderer(0);
			}
			return m_FixedRenderer;
		}
		if (m_TextRenderer == null) {
			m_TextRenderer = new TextCellRenderer(TextCellRenderer.INDICATION_FOCUS);
		}
		return m_TextRenderer;
	}

	public Point belongsToCell(int col, int row) {
		return doBelongsToCell(col, row);
	}

	/** Every cell stands for itself unless a subclass joins cells. */
	public Point doBelongsToCell(int col, int row) {
		return new Point(col, row);
	}

	/** The table opens no editor on a model that is not editable. */
	public boolean isEditable() {
		return true;
	}

	public boolean isColumnResizable(int col) {
		return false;
	}

	public boolean isRowResizable(int row) {
		return false;
	}
}
