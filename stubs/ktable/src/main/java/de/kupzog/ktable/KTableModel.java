// Stand-in for the KTable widget library (not served by any registry): the model a KTable shows.
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Point;

public interface KTableModel {

	Object getContentAt(int col, int row);

	void setContentAt(int col, int row, Object value);

	KTableCellEditor getCellEditor(int col, int row);

	KTableCellRenderer getCellRenderer(int col, int row);

	/** The cell that (col, row) is part of; the table applies it until the answer no longer changes. */
	Point belongsToCell(int col, int row);

	int getRowCount();

	int getColumnCount();

	int getFixedHeaderRowCount();

	int getFixedHeaderColumnCount();

	int getFixedSelectableRowCount();

	int getFixedSelectableColumnCount();

	boolean isFixedCell(int col, int row);

	int getColumnWidth(int col);

	int getRowHeight(int row);

	boolean isColumnResizable(int col);

	boolean isRowResizable(int row);
}
