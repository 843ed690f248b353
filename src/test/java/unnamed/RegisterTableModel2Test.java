/*
 * Builds RegisterTableModel2 in a real SWT shell, over a RegisterLayout of six columns holding
 * seven registers, only the last of which has a value. It checks the grid's cell contents and how
 * values are edited. setUp installs the in-memory preference store before any widget or model
 * exists. It also arranges for message dialogs to be answered, with their texts collected in
 * DialogTestUtil.messages, so that a warning does not block the test thread. Each test gets a new
 * shell, and disposing it afterwards also disposes the tables built on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The register editor's grid model (run under xvfb-run): a header row, then a name row and a
 * value row for each row of registers; values are edited in hex of at most 32 bits.
 */
public class RegisterTableModel2Test {
	private Shell shell;
	private RegisterLayout layout;
	private RegisterTableModel2 model;

	@Before
	public void setUp() throws Exception {
		// Done before any widget or model is built.
		TestPreferenceStore.install();
		shell = new Shell(Display.getDefault());
		layout = new RegisterLayout();
		layout.setColumnCount(6);
		model = new RegisterTableModel2(layout, new RegisterTable(shell, SWT.NONE), new FocusSkippingTable(shell, SWT.NONE));
		for (int i = 0; i < 7; i++) {
			Register register = new Register();
			register.setName("R" + i);
			register.setAddress("0x1000000" + i * 4);
			layout.getAllRegisters().add(register);
			layout.getVisibleRegisters().add(register);
		}
		// Only R6 gets a value; the other six registers stay unread.
		layout.getVisibleRegisters().get(6).setValue("0x00000005");
		DialogTestUtil.answerMessageDialogs();
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void showsNameAndValueRowsOfAsManyRegistersAsColumns() {
		// 6 columns: 7 registers take two register rows
		assertEquals(6, model.getColumnCount());
		// One header row plus a name row and a value row for each of the two register rows: 1 + 2
		// × 2 = 5. R0 to R5 fill columns 0 to 5 of grid rows 1 and 2, and R6 sits alone in column
		// 0 of rows 3 and 4.
		assertEquals(5, model.getRowCount());
		assertEquals("R1", model.getContentAt(1, 1));
		// R1 has never been given a value, so its value cell shows Messages.UnknownValue.
		assertEquals(Messages.UnknownValue, model.getContentAt(1, 2));
		assertEquals("R6", model.getContentAt(0, 3));
		assertEquals("0x00000005", model.getContentAt(0, 4));
		// Column 1 of the last register row has no register behind it, so its text is empty.
		assertEquals("", model.getContentAt(1, 4));
		// Row 0 is the header row, with no register behind it.
		assertNull(model.getRegisterAt(0, 0));
		// Only a value cell that holds a register counts: R6's value cell does, but its name cell
		// and the empty value cell beside it do not.
		assertTrue(model.isRegisterCell(0, 4));
		assertFalse(model.isRegisterCell(0, 3));
		assertFalse(model.isRegisterCell(1, 4));
	}

	@Test
	public void anEditedValueIsCheckedMarkedAndItsBitsFlagged() {
		Register register = layout.getVisibleRegisters().get(6);
		// The edit is normalised to eight upper-case digits. Bit 0 is set in 0x1F yet not flagged,
		// which fits flags on the bits that changed from the old 0x00000005: 0x05 XOR 0x1F = 0x1A,
		// so bit 1 is flagged and bit 0 is not.
		model.setContentAt(0, 4, "0x1f");
		assertEquals("0x0000001F", register.getValue());
		assertTrue(register.isChanged());
		assertTrue(register.isBitSet(1));
		assertFalse(register.isBitSet(0));

		// nine digits are wider than the register
		int warnings = DialogTestUtil.messages.size();
		// 123456789 needs nine hex digits, more than the 32 bits of a register, so a warning is
		// shown and the value stays 0x0000001F.
		model.setContentAt(0, 4, "123456789");
		// The warning arrives later, so the test waits for the message count to grow past the
		// count taken before the edit.
		DialogTestUtil.waitUntil(() -> DialogTestUtil.messages.size() > warnings);
		assertTrue(DialogTestUtil.messages.get(warnings).startsWith(Messages.Warning));
		assertEquals("0x0000001F", register.getValue());

		// the value cell's editor takes hex digits only
		RegisterTable table = new RegisterTable(shell, SWT.NONE);
		table.setModel(model);
		// The cell editor is opened on a second RegisterTable, where its Text becomes the table's
		// first child.
		model.getCellEditor(0, 4).open(table, 0, 4, new Rectangle(0, 0, 80, 20));
		Text editor = (Text) table.getChildren()[0];
		// Text with non-hex characters is refused as a whole rather than filtered, so the editor
		// keeps the current value instead of becoming 12.
		editor.setText("12xz");
		assertEquals("0x0000001F", editor.getText());
		editor.dispose();

		// a register never read is marked changed too
		model.setContentAt(0, 2, "7");
		assertEquals("0x00000007", layout.getVisibleRegisters().get(0).getValue());
		assertTrue(layout.getVisibleRegisters().get(0).isChanged());
	}
}
