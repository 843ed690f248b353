/*
 * Checks that DataTableModel shows a MemoryTableModel's bytes in a MemoryTable grid and writes
 * edits back into them. Row 0 is the header, column 0 holds the row addresses, and getContentAt
 * and setContentAt take the column first, then the row. Each test gets a new shell, model, table
 * and grid from the field initialisers. The layout is changed through the model's ViewerDefine,
 * and tearDown disposes the shell, which owns the table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class DataTableModelTest {

	private final Shell shell = new Shell(Display.getDefault());
	private final MemoryTableModel memory = new MemoryTableModel();
	private final MemoryTable table = new MemoryTable(shell, 0);
	private final DataTableModel grid = new DataTableModel(memory, table);

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * Builds bytes 0, 1, ..., length - 1, so the text of a cell shows which byte offsets it
	 * covers.
	 */
	private static byte[] counting(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) i;
		}
		return bytes;
	}

	/** Columns, bytes per cell and hex/decimal change what the grid shows; the bytes stay. */
	@Test
	public void showsTheBytesInTheChosenLayout() {
		memory.setData(counting(40));
		ViewerDefine define = memory.getViewerDefine();
		// 4 columns of 4 bytes: 40 bytes give 3 rows (the last one half full) under the header
		assertEquals(4, grid.getRowCount());
		// byte 0 is the least significant one of a cell
		assertEquals("03020100", grid.getContentAt(1, 1));
		// Row 2 starts 16 bytes in (4 columns times 4 bytes), and its address is shown with eight
		// hex digits.
		assertEquals("0x00000010", grid.getContentAt(0, 2));
		// Column 2 of row 3 covers offsets 32 + 4 to 39, which hold 0x24 to 0x27, shown highest
		// byte first.
		assertEquals("27262524", grid.getContentAt(2, 3));
		// Column 3 of row 3 would cover offsets 40 to 43, which lie past the 40 bytes, so the cell
		// is blank.
		assertEquals("", grid.getContentAt(3, 3));

		// With 8 columns of 2 bytes a row still holds 16 bytes, so the row count stays at 3 data
		// rows plus the header.
		define.setColumnSize(8);
		define.setDataSize(2);
		define.setFormat(NumberFormat.fromIdentifier("Dec"));
		assertEquals(4, grid.getRowCount());
		// Header column 8 covers byte 14 of each row, and its label "e" is 14 in lower-case hex
		// even under the decimal format.
		assertEquals("e", grid.getContentAt(8, 0));
		// bytes 0x12 0x13 of row 1, column 2
		assertEquals("4882", grid.getContentAt(2, 2));
	}

	/** A typed value lands in the model's bytes and only that cell counts as changed. */
	@Test
	public void anEditedCellReachesTheBytes() {
		memory.setData(counting(32));
		// Column 2 of row 1 covers bytes 4 to 7, so the value is stored little endian as EF BE AD
		// DE, and the copied range shows that bytes 3 and 8 are untouched.
		grid.setContentAt(2, 1, "deadbeef");
		assertArrayEquals(new byte[] { 3, (byte) 0xEF, (byte) 0xBE, (byte) 0xAD, (byte) 0xDE, 8 },
				java.util.Arrays.copyOfRange(memory.getData(), 3, 9));
		// isCellChanged counts without the header row and the address column, so grid cell (2, 1)
		// is data cell (1, 0).
		assertTrue(grid.isCellChanged(1, 0));
		assertFalse(grid.isCellChanged(0, 0));
		assertFalse(grid.isCellChanged(2, 0));
		// Loading new data clears the changed marks.
		memory.setData(counting(32));
		assertFalse(grid.isCellChanged(1, 0));
	}

	/** Flipping bit 0 of a cell in the bits table changes the byte in memory. */
	@Test
	public void aFlippedBitReachesTheBytes() {
		memory.setData(counting(16));
		// The editor reuses the grid's table, and updateModel binds it to the cell of bytes 4 to 7
		// and gives it the BitsTableDataModel read back below.
		DdrEditor bits = new DdrEditor(shell, 0);
		bits.setTable(table);
		bits.updateModel(memory.getCell(0, 1), memory);
		BitsTableDataModel model = (BitsTableDataModel) bits.getTable().getModel();
		// Column 31 is bit 0, and row 2 holds the bit values; byte 4 is 4, which is even, so bit 0
		// starts clear.
		assertEquals(0, model.getContentAt(31, 2));
		model.setContentAt(31, 2, "1");
		// Setting bit 0 of the little-endian word turns byte 4 from 4 into 5.
		assertEquals(5, memory.getData()[4]);
		assertEquals(1, model.getContentAt(31, 2));
	}
}
