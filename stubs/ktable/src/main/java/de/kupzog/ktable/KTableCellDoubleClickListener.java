// Stand-in for the KTable widget library (not served by any registry): told when a cell is double-clicked.
package de.kupzog.ktable;

public interface KTableCellDoubleClickListener {

	default void cellDoubleClicked(int col, int row, int stateMask) {
	}

	default void fixedCellDoubleClicked(int col, int row, int stateMask) {
	}
}
