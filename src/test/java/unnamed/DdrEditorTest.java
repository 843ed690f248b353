/*
 * Checks that a double-click on the value row of DdrEditor's bits table toggles one bit of the
 * bound memory cell and that a second double-click clears it again. The shell is sized and opened
 * so the rows have real heights, and the click is sent straight to the table's listeners.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class DdrEditorTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** Double-clicking a bit in the value row flips it in the memory cell, and back. */
	@Test
	public void doubleClickFlipsABit() {
		shell.setLayout(new FillLayout());
		shell.setSize(600, 200);
		MemoryTableModel memory = new MemoryTableModel();
		// As a little-endian word these bytes read 0x05000000, so bit 31 is the top bit of byte 3.
		memory.setData(new byte[] { 0, 0, 0, 5, 0, 0, 0, 0 });
		DdrEditor editor = new DdrEditor(shell, 0);
		editor.setTable(new MemoryTable(shell, 0));
		editor.updateModel(memory.getCell(0, 0), memory);
		shell.open();

		// rows: nibble index 22 px, bit index 20 px, then the bits; column 0 is bit 31, the top bit
		// of the little-endian word's last byte
		Event click = new Event();
		click.x = 5;
		// The two index rows take 22 + 20 = 42 pixels, so y = 50 falls in the bit row, and x = 5
		// falls in column 0.
		click.y = 50;
		editor.getTable().notifyListeners(SWT.MouseDoubleClick, click);
		// 5 with its top bit set is 0x85; the bits model now reports 1 for that column.
		assertEquals((byte) 0x85, memory.getData()[3]);
		assertEquals(1, editor.getTable().getModel().getContentAt(0, 2));

		editor.getTable().notifyListeners(SWT.MouseDoubleClick, click);
		assertEquals(5, memory.getData()[3]);
	}
}
