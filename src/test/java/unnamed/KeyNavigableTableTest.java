/*
 * Checks KeyNavigableTable's arrow, End and Tab handling on a 9-row, 3-column model with one
 * header row and one header column, by sending KeyDown events to its listeners. focus reads the
 * first selected cell as a Point of column and row. Down and Up move two rows at a time and leave
 * the focus where it is when the target row is past the end or is the header. From no selection
 * the first Down lands on (1, 1), then 3, 5 and back to 3; from 7, the next step to 9 does not
 * exist, so the focus stays at 7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import de.kupzog.ktable.KTableDefaultModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class KeyNavigableTableTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * stateMask carries the modifier keys; every call here passes 0.
	 */
	private static void press(KeyNavigableTable table, int keyCode, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		table.notifyListeners(SWT.KeyDown, e);
	}

	private static Point focus(KeyNavigableTable table) {
		return table.getCellSelection()[0];
	}

	/** Down and up step two rows, the header row never takes the focus, Tab wraps to the next row. */
	@Test
	public void movesByTwoRowsAndSkipsFixedCells() {
		shell.setLayout(new FillLayout());
		shell.setSize(300, 300);
		KeyNavigableTable table = new KeyNavigableTable(shell, SWT.V_SCROLL);
		// Rows 0 to 8 with row 0 as the header, so rows 1 to 8 and columns 1 and 2 can take the
		// focus.
		table.setModel(new KTableDefaultModel() {
			protected int computeRowCount() {
				return 9;
			}

			protected int computeColumnCount() {
				return 3;
			}

			protected int getHeaderRowCount() {
				return 1;
			}

			protected int getHeaderColumnCount() {
				return 1;
			}
		});
		// Opening the sized shell gives the table a real area for the focus moves.
		shell.open();

		press(table, SWT.ARROW_DOWN, 0);
		assertEquals(new Point(1, 1), focus(table));
		press(table, SWT.ARROW_DOWN, 0);
		assertEquals(new Point(1, 3), focus(table));
		press(table, SWT.ARROW_DOWN, 0);
		press(table, SWT.ARROW_UP, 0);
		assertEquals(new Point(1, 3), focus(table));
		press(table, SWT.ARROW_DOWN, 0);
		press(table, SWT.ARROW_DOWN, 0);
		press(table, SWT.ARROW_DOWN, 0);
		assertEquals(new Point(1, 7), focus(table));
		// End comes first so that Tab starts from the end of row 7 and wraps to column 1 of row 8.
		press(table, SWT.END, 0);
		press(table, SWT.TAB, 0);
		assertEquals(new Point(1, 8), focus(table));
		// From row 8 Down has no row 10 and stays, and Up then goes 8, 6, 4, 2.
		press(table, SWT.ARROW_DOWN, 0);
		press(table, SWT.ARROW_UP, 0);
		press(table, SWT.ARROW_UP, 0);
		press(table, SWT.ARROW_UP, 0);
		press(table, SWT.ARROW_UP, 0);
		// from row 2, two rows up is the header row: the focus stays
		assertEquals(new Point(1, 2), focus(table));
	}
}
