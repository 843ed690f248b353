/*
 * Checks the inline editing of a MemoryTable cell: a typed key opens a Text editor holding that
 * key as the table's only child. The editor refuses text that is not hex, and Enter writes the
 * value little endian into the model's bytes and removes the editor. Down then Right move the
 * focus to column 2 of row 1, which covers bytes 4 to 7.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class MemoryCellEditTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		shell.dispose();
	}

	private static void key(Control control, int keyCode, char character) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		control.notifyListeners(SWT.KeyDown, e);
	}

	/** A key typed on a focused memory cell opens its editor; Enter writes the value into the memory bytes. */
	@Test
	public void typedValueReachesTheMemory() {
		shell.setLayout(new FillLayout());
		shell.setSize(600, 300);
		MemoryTableModel memory = new MemoryTableModel();
		// 64 zero bytes, so only the edited cell can differ from zero.
		memory.setData(new byte[64]);
		MemoryTable table = new MemoryTable(shell, SWT.V_SCROLL);
		table.setModel(new DataTableModel(memory, table));
		shell.open();

		key(table, SWT.ARROW_DOWN, '\0');
		key(table, SWT.ARROW_RIGHT, '\0');
		key(table, 'a', 'a');
		// The editor is expected to be the table's first and only child.
		Text editor = (Text) table.getChildren()[0];
		assertEquals("a", editor.getText());
		// not hex: refused
		editor.setText("12xz");
		// The whole new text is refused, not only its bad characters, so "a" stays.
		assertEquals("a", editor.getText());
		editor.setText("12ab");
		Event enter = new Event();
		enter.detail = SWT.TRAVERSE_RETURN;
		// doit is set so that the Return traverse is handled as a commit.
		enter.doit = true;
		editor.notifyListeners(SWT.Traverse, enter);

		// the memory is little endian: the word 0x000012ab lies at bytes 4 to 7 as ab 12 00 00
		assertArrayEquals(new byte[] { (byte) 0xab, 0x12, 0, 0 }, memory.getCell(0, 1).getData());
		// After the commit the editor is disposed.
		assertEquals(0, table.getChildren().length);
		// The grid shows all eight digits; the case is evened out before comparing.
		assertEquals("000012AB", table.getModel().getContentAt(2, 1).toString().toUpperCase());
	}
}
