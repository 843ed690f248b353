// Stand-in for the KTable widget library (not served by any registry): told when a cell is selected.
package de.kupzog.ktable;

public interface KTableCellSelectionListener {

	/** A fixed cell was clicked. */
	void a(int col, int row, int stateMask);

	/** A body cell was selected (by mouse or keyboard). */
	void b(int col, int row, int stateMask);
}
