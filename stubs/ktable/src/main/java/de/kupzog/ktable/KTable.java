// Stand-in for the KTable widget library (not served by any registry): a custom-drawn table. Every
// visible cell is painted by the model's renderer with the model's column widths and row heights,
// asked again on each paint. Fixed rows and columns stay on screen; the body scrolls by rows (and by
// pixels sideways). Cells joined by the model's belongsToCell are drawn and focused as one.
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class KTable extends Canvas {

	protected KTableModel m_Model;
	protected KTableCellEditor m_CellEditor;
	protected int m_FocusCol = -1, m_FocusRow = -1;
	/** The first body row shown below the fixed rows. */
	protected int m_TopRow;
	/** The rows (fixed ones included) that fit fully in the window. */
	protected int m_RowsVisible;

	private final int m_Style;
	private int m_LeftX;
	private final List<Point> m_Selection = new ArrayList<Point>();
	private final List<KTableCellSelectionListener> m_SelectionListeners = new ArrayList<KTableCellSelectionListener>();
	private final List<KTableCellDoubleClickListener> m_DoubleClickListeners = new ArrayList<KTableCellDoubleClickListener>();

	public KTable(Composite parent, int style) {
		super(parent, style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		m_Style = style;
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.MouseDoubleClick, this::onMouseDoubleClick);
		addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS || e.detail == SWT.TRAVERSE_RETURN
					|| e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS
					|| e.detail == SWT.TRAVERSE_PAGE_NEXT || e.detail == SWT.TRAVERSE_PAGE_PREVIOUS) {
				e.doit = false;
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				handleKeyPressed(e);
			}
		});
		if (getVerticalBar() != null) {
			getVerticalBar().addListener(SWT.Selection, e -> {
				closeEditor();
				m_TopRow = getFixedRowCount() + getVerticalBar().getSelection();
				redraw();
			});
		}
		if (getHorizontalBar() != null) {
			getHorizontalBar().addListener(SWT.Selection, e -> {
				closeEditor();
				m_LeftX = getHorizontalBar().getSelection();
				redraw();
			});
		}
	}

	public void setModel(KTableModel model) {
		if (m_CellEditor != null) {
			m_CellEditor.close(false);
		}
		m_Model = model;
		m_FocusCol = m_FocusRow = -1;
		m_Selection.clear();
		m_TopRow = getFixedRowCount();
		m_LeftX = 0;
		redraw();
	}

	public KTableModel getModel() {
		return m_Model;
	}

	/** Re-runs the calculations (the project changes its models, then only redraws). */
	public void redraw() {
		if (!isDisposed()) {
			doCalculations();
			super.redraw();
		}
	}

	public int getFixedRowCount() {
		return m_Model == null ? 0 : m_Model.getFixedHeaderRowCount() + m_Model.getFixedSelectableRowCount();
	}

	private int getFixedColumnCount() {
		return m_Model == null ? 0 : m_Model.getFixedHeaderColumnCount() + m_Model.getFixedSelectableColumnCount();
	}

	/** With selection allowed, Ctrl+click adds cells to the selection; otherwise it is the focused cell. */
	public boolean isSelectionAllowed() {
		return true;
	}

	public boolean isRowSelectMode() {
		return (m_Style & SWT.FULL_SELECTION) != 0;
	}

	/**
	 * Always true in this stub, whereas KTable gives true only for a table made with the
	 * SWTX.EDIT_ON_KEY style.
	 */
	public boolean isEditOnKeyEvent() {
		return true;
	}

	public Point[] getCellSelection() {
		return m_Selection.toArray(new Point[0]);
	}

	/** Selects the cells; the first one takes the focus. An empty array clears selection and focus. */
	public void setSelection(Point[] cells, boolean scroll) {
		m_Selection.clear();
		for (Point p : cells) {
			m_Selection.add(new Point(p.x, p.y));
		}
		m_FocusCol = cells.length > 0 ? cells[0].x : -1;
		m_FocusRow = cells.length > 0 ? cells[0].y : -1;
		if (scroll && cells.length > 0) {
			scrollToFocus();
		} else {
			redraw();
		}
	}

	public void addCellSelectionListener(KTableCellSelectionListener listener) {
		m_SelectionListeners.add(listener);
	}

	public void removeCellSelectionListener(KTableCellSelectionListener listener) {
		m_SelectionListeners.remove(listener);
	}

	public void addCellDoubleClickListener(KTableCellDoubleClickListener listener) {
		m_DoubleClickListeners.add(listener);
	}

	/** The cell (col, row) is part of: belongsToCell applied until the answer no longer changes. */
	private Point owner(int col, int row) {
		Point p = new Point(col, row);
		for (int i = 0; i < 100; i++) {
			Point q = m_Model.belongsToCell(p.x, p.y);
			if (q == null || q.equals(p)) {
				break;
			}
			p = q;
		}
		return p;
	}

	private int fixedWidth() {
		int w = 0;
		for (int c = 0; c < Math.min(getFixedColumnCount(), m_Model.getColumnCount()); c++) {
			w += m_Model.getColumnWidth(c);
		}
		return w;
	}

	private int fixedHeight() {
		int h = 0;
		for (int r = 0; r < Math.min(getFixedRowCount(), m_Model.getRowCount()); r++) {
			h += m_Model.getRowHeight(r);
		}
		return h;
	}

	/** Left edge of a column on screen. */
	private int colX(int col) {
		int fc = getFixedColumnCount(), x = col < fc ? 0 : fixedWidth() - m_LeftX;
		for (int c = col < fc ? 0 : fc; c < col; c++) {
			x += m_Model.getColumnWidth(c);
		}
		return x;
	}

	/** Top edge of a row on screen (rows above m_TopRow lie above the window). */
	private int rowY(int row) {
		int fr = getFixedRowCount();
		if (row < fr) {
			int y = 0;
			for (int r = 0; r < row; r++) {
				y += m_Model.getRowHeight(r);
			}
			return y;
		}
		int y = fixedHeight();
		for (int r = m_TopRow; r < row; r++) {
			y += m_Model.getRowHeight(r);
		}
		for (int r = row; r < m_TopRow; r++) {
			y -= m_Model.getRowHeight(r);
		}
		return y;
	}

	/** Clamps the scroll position to the model and sets m_RowsVisible and the scroll bars. */
	protected void doCalculations() {
		if (m_Model == null) {
			m_RowsVisible = 0;
			return;
		}
		Rectangle area = getClientArea();
		int rows = m_Model.getRowCount(), fr = Math.min(getFixedRowCount(), rows);
		int bodyHeight = area.height - fixedHeight();
		int lastTop = rows, h = 0;
		while (lastTop > fr && h + m_Model.getRowHeight(lastTop - 1) <= bodyHeight) {
			h += m_Model.getRowHeight(--lastTop);
		}
		if (lastTop == rows) {
			lastTop = Math.max(fr, rows - 1);
		}
		m_TopRow = Math.max(fr, Math.min(m_TopRow, lastTop));
		m_RowsVisible = fr;
		h = 0;
		for (int r = m_TopRow; r < rows && (h += m_Model.getRowHeight(r)) <= bodyHeight; r++) {
			m_RowsVisible++;
		}
		ScrollBar vb = getVerticalBar();
		if (vb != null) {
			int page = Math.max(1, m_RowsVisible - fr);
			vb.setValues(m_TopRow - fr, 0, Math.max(1, rows - fr), page, 1, page);
		}
		int total = 0, avail = Math.max(1, area.width - fixedWidth());
		for (int c = getFixedColumnCount(); c < m_Model.getColumnCount(); c++) {
			total += m_Model.getColumnWidth(c);
		}
		m_LeftX = Math.max(0, Math.min(m_LeftX, total - avail));
		ScrollBar hb = getHorizontalBar();
		if (hb != null) {
			hb.setValues(m_LeftX, 0, Math.max(1, total), Math.min(avail, Math.max(1, total)), 10, avail);
		}
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		if (m_Model == null) {
			return;
		}
		int rows = m_Model.getRowCount(), cols = m_Model.getColumnCount();
		int fr = Math.min(getFixedRowCount(), rows), fc = Math.min(getFixedColumnCount(), cols);
		int fw = fixedWidth(), fh = fixedHeight();
		// each cell's visible part joins the area of the cell it belongs to
		Map<Point, Rectangle> cells = new LinkedHashMap<Point, Rectangle>();
		for (int row = firstRow(), y = 0; row < rows && y < area.height; row = nextRow(row)) {
			int rh = m_Model.getRowHeight(row);
			for (int col = 0, x = 0; col < cols && x < area.width; col++) {
				if (col == fc) {
					x = fw - m_LeftX;
				}
				int cw = m_Model.getColumnWidth(col);
				if (col < fc || x + cw > fw) {
					Rectangle r = new Rectangle(x, y, cw, rh);
					Point p = owner(col, row);
					Rectangle joined = cells.get(p);
					cells.put(p, joined == null ? r : joined.union(r));
				}
				x += cw;
			}
			y += rh;
		}
		for (Map.Entry<Point, Rectangle> cell : cells.entrySet()) {
			Point p = cell.getKey();
			KTableCellRenderer renderer = m_Model.getCellRenderer(p.x, p.y);
			if (renderer == null) {
				continue;
			}
			int cx = p.x < fc ? 0 : fw, cy = p.y < fr ? 0 : fh;
			gc.setClipping(cx, cy, area.width - cx, area.height - cy);
			Object content = m_Model.getContentAt(p.x, p.y);
			boolean focus = m_Selection.contains(p) || (isRowSelectMode() && p.y == m_FocusRow);
			renderer.drawCell(gc, cell.getValue(), p.x, p.y, content == null ? "" : content, focus,
					m_Model.isFixedCell(p.x, p.y), false, m_Model);
		}
		gc.setClipping((Rectangle) null);
	}

	/** Rows on screen, top down: the fixed rows, then the body rows from m_TopRow. */
	private int firstRow() {
		return getFixedRowCount() > 0 ? 0 : m_TopRow;
	}

	private int nextRow(int row) {
		return row + 1 == getFixedRowCount() ? Math.max(row + 1, m_TopRow) : row + 1;
	}

	/** The cell under a point of the window, or null. */
	public Point getCellForCoordinates(int x, int y) {
		return m_Model == null ? null : cellAt(x, y);
	}

	private Point cellAt(int x, int y) {
		int rows = m_Model.getRowCount(), cols = m_Model.getColumnCount();
		int row = -1, col = -1;
		for (int r = firstRow(); r < rows && row < 0; r = nextRow(r)) {
			int top = rowY(r);
			if (y >= top && y < top + m_Model.getRowHeight(r)) {
				row = r;
			}
		}
		for (int c = 0; c < cols && col < 0; c++) {
			int left = colX(c);
			if (x >= left && x < left + m_Model.getColumnWidth(c) && (c < getFixedColumnCount() || x >= fixedWidth())) {
				col = c;
			}
		}
		return row < 0 || col < 0 ? null : owner(col, row);
	}

	/** A left press focuses the cell under the pointer; other buttons leave that to the table's mouse listeners. */
	private void onMouseDown(Event e) {
		closeEditor();
		Point p = m_Model == null || e.button != 1 ? null : cellAt(e.x, e.y);
		if (p == null) {
			return;
		}
		setFocus();
		if (m_Model.isFixedCell(p.x, p.y)) {
			for (KTableCellSelectionListener l : new ArrayList<KTableCellSelectionListener>(m_SelectionListeners)) {
				l.fixedCellSelected(p.x, p.y, e.stateMask);
			}
		} else {
			focusCell(p.x, p.y, e.stateMask);
		}
	}

	private void onMouseDoubleClick(Event e) {
		Point p = m_Model == null ? null : cellAt(e.x, e.y);
		if (p == null) {
			return;
		}
		boolean fixed = m_Model.isFixedCell(p.x, p.y);
		for (KTableCellDoubleClickListener l : new ArrayList<KTableCellDoubleClickListener>(m_DoubleClickListeners)) {
			if (fixed) {
				l.fixedCellDoubleClicked(p.x, p.y, e.stateMask);
			} else {
				l.cellDoubleClicked(p.x, p.y, e.stateMask);
			}
		}
		if (!fixed && p.x == m_FocusCol && p.y == m_FocusRow) {
			KTableCellEditor editor = m_Model.getCellEditor(p.x, p.y);
			if (editor != null && (editor.getActivationSignals() & KTableCellEditor.DOUBLECLICK) != 0
					&& editor.isApplicable(KTableCellEditor.DOUBLECLICK, this, p.x, p.y, new Point(e.x, e.y), null,
							e.stateMask)) {
				openEditor(editor);
			}
		}
	}

	/** Moves focus and selection to a cell and tells the selection listeners. */
	protected void focusCell(int col, int row, int stateMask) {
		if (m_Model == null || col < 0 || row < 0 || col >= m_Model.getColumnCount() || row >= m_Model.getRowCount()) {
			return;
		}
		Point p = owner(col, row);
		m_FocusCol = p.x;
		m_FocusRow = p.y;
		if (!isSelectionAllowed() || (stateMask & SWT.MOD1) == 0) {
			m_Selection.clear();
		}
		if (!m_Selection.contains(p)) {
			m_Selection.add(p);
		}
		redraw();
		boolean fixed = m_Model.isFixedCell(p.x, p.y);
		for (KTableCellSelectionListener l : new ArrayList<KTableCellSelectionListener>(m_SelectionListeners)) {
			if (fixed) {
				l.fixedCellSelected(p.x, p.y, stateMask);
			} else {
				l.cellSelected(p.x, p.y, stateMask);
			}
		}
	}

	public boolean isCellFullyVisible(int col, int row) {
		if (m_Model == null || col < 0 || row < 0) {
			return false;
		}
		Rectangle area = getClientArea();
		int x = colX(col), y = rowY(row);
		return (row < getFixedRowCount() || (row >= m_TopRow && y + m_Model.getRowHeight(row) <= area.height))
				&& (col < getFixedColumnCount() || (x >= fixedWidth() && x + m_Model.getColumnWidth(col) <= area.width));
	}

	/** Scrolls so that the focused cell is on screen. */
	public void scrollToFocus() {
		if (m_Model == null || m_FocusCol < 0 || m_FocusRow < 0) {
			return;
		}
		Rectangle area = getClientArea();
		if (m_FocusRow >= getFixedRowCount()) {
			if (m_FocusRow < m_TopRow) {
				m_TopRow = m_FocusRow;
			}
			while (m_TopRow < m_FocusRow && rowY(m_FocusRow) + m_Model.getRowHeight(m_FocusRow) > area.height) {
				m_TopRow++;
			}
		}
		if (m_FocusCol >= getFixedColumnCount()) {
			int x = colX(m_FocusCol), fw = fixedWidth();
			if (x < fw) {
				m_LeftX -= fw - x;
			} else if (x + m_Model.getColumnWidth(m_FocusCol) > area.width) {
				m_LeftX += Math.min(x + m_Model.getColumnWidth(m_FocusCol) - area.width, x - fw);
			}
		}
		redraw();
	}

	/** Opens the model's editor for the focused cell. */
	public void openEditorInFocus() {
		if (m_Model != null && m_FocusCol >= 0 && m_FocusRow >= 0) {
			openEditor(m_Model.getCellEditor(m_FocusCol, m_FocusRow));
		}
	}

	private void openEditor(KTableCellEditor editor) {
		if (editor == null || (m_Model instanceof KTableDefaultModel && !((KTableDefaultModel) m_Model).isEditable())) {
			return;
		}
		closeEditor();
		if (!isCellFullyVisible(m_FocusCol, m_FocusRow)) {
			scrollToFocus();
		}
		m_CellEditor = editor;
		editor.open(this, m_FocusCol, m_FocusRow, new Rectangle(colX(m_FocusCol), rowY(m_FocusRow),
				m_Model.getColumnWidth(m_FocusCol) - 1, m_Model.getRowHeight(m_FocusRow) - 1));
	}

	private void closeEditor() {
		if (m_CellEditor != null) {
			m_CellEditor.close(true);
		}
	}

	void editorClosed(KTableCellEditor editor) {
		if (m_CellEditor == editor) {
			m_CellEditor = null;
		}
	}

	private boolean openEditorFor(int signal, KeyEvent e) {
		KTableCellEditor editor = m_FocusCol < 0 || m_FocusRow < 0 ? null : m_Model.getCellEditor(m_FocusCol, m_FocusRow);
		if (editor == null || (editor.getActivationSignals() & signal) == 0
				|| !editor.isApplicable(signal, this, m_FocusCol, m_FocusRow, null, String.valueOf(e.character), e.stateMask)) {
			return false;
		}
		openEditor(editor);
		return m_CellEditor != null;
	}

	/**
	 * Arrows, Tab and Shift+Tab move one cell (Tab wraps to the next row), Home and End go to the
	 * row's first and last body cell, Page Up and Page Down by a window of rows. Enter or Space opens
	 * the focused cell's editor; a typed character opens it holding that character.
	 */
	protected void handleKeyPressed(KeyEvent e) {
		if (m_Model == null) {
			return;
		}
		if ((e.character == ' ' || e.character == '\r') && openEditorFor(KTableCellEditor.KEY_RETURN_AND_SPACE, e)) {
			return;
		}
		int rows = m_Model.getRowCount(), cols = m_Model.getColumnCount();
		int fr = getFixedRowCount(), fc = getFixedColumnCount();
		int col = m_FocusCol < 0 ? fc : m_FocusCol, row = m_FocusRow < 0 ? fr : m_FocusRow, dc = 0, dr = 0;
		int page = Math.max(1, m_RowsVisible - fr - 1);
		boolean shift = (e.stateMask & SWT.SHIFT) != 0;
		switch (e.keyCode) {
		case SWT.ARROW_LEFT: dc = -1; break;
		case SWT.ARROW_RIGHT: dc = 1; break;
		case SWT.ARROW_UP: dr = -1; break;
		case SWT.ARROW_DOWN: dr = 1; break;
		case SWT.TAB: dc = shift ? -1 : 1; break;
		case SWT.HOME: col = fc; break;
		case SWT.END: col = cols - 1; break;
		case SWT.PAGE_UP: row -= page; break;
		case SWT.PAGE_DOWN: row += page; break;
		default:
			if (isEditOnKeyEvent() && e.character >= ' ' && e.character != 127 && (e.stateMask & (SWT.CTRL | SWT.ALT)) == 0
					&& openEditorFor(KTableCellEditor.KEY_ANY, e)) {
				m_CellEditor.setContent(String.valueOf(e.character));
			}
			return;
		}
		if (m_FocusCol >= 0 && m_FocusRow >= 0 && (dc != 0 || dr != 0)) {
			Point current = owner(m_FocusCol, m_FocusRow);
			do {
				col += dc;
				row += dr;
				if (e.keyCode == SWT.TAB && col >= cols) {
					col = fc;
					row++;
				} else if (e.keyCode == SWT.TAB && col < fc) {
					col = cols - 1;
					row--;
				}
			} while (col >= fc && col < cols && row >= fr && row < rows && owner(col, row).equals(current));
		}
		col = Math.max(fc, Math.min(col, cols - 1));
		row = Math.max(fr, Math.min(row, rows - 1));
		Point p = owner(col, row);
		focusCell(p.x, p.y, e.stateMask);
		if (!isCellFullyVisible(m_FocusCol, m_FocusRow)) {
			scrollToFocus();
		}
	}
}
