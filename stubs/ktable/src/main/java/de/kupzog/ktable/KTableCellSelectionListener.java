// Stand-in for the KTable widget library (not served by any registry): told when a cell is selected.
package de.kupzog.ktable;

public interface KTableCellSelectionListener {

	/** A fixed cell was clicked. */
	void fixedCellSelected(int col, int row, int stateMask);

	/** A body cell was selected (by mouse or keyboard). */
	void cellSelected(int col, int row, int stateMask);
}
