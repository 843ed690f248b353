// Stand-in for the KTable widget library (not served by any registry): edits one cell in a control
// laid over it. Enter and Tab commit through the model's setContentAt, so does losing the focus;
// Escape cancels.
package de.kupzog.ktable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public abstract class KTableCellEditor {

	/** Activation signals: a double-click, a typed key, Enter or Space. */
	public static final int DOUBLECLICK = 2;
	public static final int KEY_ANY = 8;
	public static final int KEY_RETURN_AND_SPACE = 16;

	protected KTable m_Table;
	protected KTableModel m_Model;
	protected int m_Col, m_Row;
	protected Control m_Control;

	public int getActivationSignals() {
		return DOUBLECLICK | KEY_ANY | KEY_RETURN_AND_SPACE;
	}

	public boolean isApplicable(int signal, KTable table, int col, int row, Point clickLocation, String keyInput,
			int stateMask) {
		return true;
	}

	/** Lays the editor's control over rect and fills it with the cell's content. */
	public void open(KTable table, int col, int row, Rectangle rect) {
		m_Table = table;
		m_Model = table.getModel();
		m_Col = col;
		m_Row = row;
		m_Control = createControl();
		m_Control.setBounds(rect);
		Object content = m_Model.getContentAt(col, row);
		setContent(content == null ? "" : content.toString());
		m_Control.addListener(SWT.Traverse, this::onTraverse);
		m_Control.addListener(SWT.FocusOut, e -> close(true, false));
		m_Control.setFocus();
	}

	private void onTraverse(Event e) {
		if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_TAB_NEXT
				|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS || e.detail == SWT.TRAVERSE_ESCAPE) {
			e.doit = false;
			close(e.detail != SWT.TRAVERSE_ESCAPE, true);
		}
	}

	/** Closes the editor; with save, its text goes to the model's setContentAt. */
	public void close(boolean save) {
		close(save, true);
	}

	private void close(boolean save, boolean refocus) {
		Control control = m_Control;
		if (control == null || control.isDisposed()) {
			return;
		}
		m_Control = null;
		String text = getContent();
		m_Table.editorClosed(this);
		control.dispose();
		if (save) {
			m_Model.setContentAt(m_Col, m_Row, text);
		}
		if (refocus) {
			m_Table.setFocus();
		}
		m_Table.redraw();
	}

	public abstract void setContent(String content);

	/** The text the editor holds now. */
	protected abstract String getContent();

	protected abstract Control createControl();
}
