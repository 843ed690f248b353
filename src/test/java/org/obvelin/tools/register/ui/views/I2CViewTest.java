/*
 * Exercises the I2C view on a bare shell with an in-memory preference store and the simulated
 * board. The six definition fields and Add build registers. The value cell and the bits table
 * write to the board with auto-write on. A read job marks changed values for the changed-only
 * filter, and register lists go out to the I2C file format and back. Text fields are addressed by
 * their order in the shell: indexes 0–5 are the definition fields, 6 shows the selected register's
 * value and 7 is a text that narrows the table.
 */
package org.obvelin.tools.register.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.obvelin.tools.register.Activator;
import org.obvelin.tools.register.preferences.Preferences;

import unnamed.TestBoard;
import unnamed.BootState;
import unnamed.DialogTestUtil;
import unnamed.KeyNavigableTable;
import unnamed.Messages;
import unnamed.PropertyFile;
import unnamed.ReadScheduler;
import unnamed.Register;
import unnamed.RegisterComm;
import unnamed.RegisterFileUtils;
import unnamed.RegisterTable2;

/** The I2C view on a shell (run under xvfb-run) against the simulated board's I2C registers. */
public class I2CViewTest {
	/**
	 * One store shared by all tests of the class; the device setting saved by Add is read back
	 * from it.
	 */
	private static final PreferenceStore store = new PreferenceStore();
	@ClassRule
	public static final TestBoard BOARD = new TestBoard(true);
	private Shell shell;
	private I2CView view;
	private List<Text> fields;

	@BeforeClass
	public static void startBoard() throws Exception {
		// Preferences reads the running plug-in's store: one in memory stands in for it.
		Method setInstance = Activator.class.getDeclaredMethod("setInstance", Activator.class);
		// setAccessible lets the call through whatever the method's access, and the null target
		// makes it a static call.
		setInstance.setAccessible(true);
		setInstance.invoke(null, new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		// From here on, message dialogs are answered automatically and recorded, for every test.
		DialogTestUtil.answerMessageDialogs();
	}

	@Before
	public void openView() {
		// Both flags on: an edited value is written at once and then read back, which the
		// bit-toggle test needs to clear the changed mark.
		Preferences.setAutoWrite(true);
		Preferences.setReadAfterWrite(true);
		shell = new Shell();
		shell.setSize(1000, 500);
		view = new I2CView();
		view.createActions();
		view.createPartControl(shell);
		shell.open();
		// Text fields in creation order, which define and the assertions index into.
		fields = DialogTestUtil.find(shell, Text.class);
	}

	@After
	public void closeView() {
		view.dispose();
		shell.dispose();
	}

	/** Port, device, register address, length, address bytes, register bytes, then Add. */
	private void define(String... values) {
		// Only as many fields as values are filled, and the rest keep their current text.
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		DialogTestUtil.press(DialogTestUtil.button(shell, Messages.Add));
	}

	/**
	 * Sends a synthetic left-button event of the given type at a point relative to the control,
	 * with no real mouse.
	 */
	private static void click(Control table, int type, int x, int y) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = 1;
		table.notifyListeners(type, e);
	}

	@Test
	public void editedValueAndToggledBitAreWrittenAndReadBack() throws Exception {
		// Length 4 over 2 register bytes gives two registers, the second at address 0x11.
		define("0x1", "0x50", "0x10", "4", "1", "2");
		List<Register> registers = view.getRegisters();
		assertEquals(2, registers.size());
		assertEquals("0x11", registers.get(1).getAddress());

		// the value cell's editor takes hex digits only
		KeyNavigableTable table = DialogTestUtil.find(shell, KeyNavigableTable.class).get(0);
		// Opens the editor of row 0, column 2 over a fixed rectangle; the Text it creates is the
		// table's first child.
		view.tableModel.getCellEditor(0, 2).open(table, 0, 2, new Rectangle(0, 0, 80, 20));
		Text editor = (Text) table.getChildren()[0];
		// A mixed input is refused whole, leaving the editor empty rather than keeping the 12.
		editor.setText("12xz");
		assertEquals("", editor.getText());
		editor.dispose();

		// Setting the content starts the auto-write, so the board is polled until the value
		// arrives.
		view.tableModel.setContentAt(0, 2, "1234");
		assertTrue(DialogTestUtil.waitUntil(() -> isOnBoard("0x1234")));

		// the value row of the first register, then bit 0 (the last of 16 columns) in the bits table
		click(DialogTestUtil.find(shell, KeyNavigableTable.class).get(0), SWT.MouseDown, 5, 45);
		assertEquals("0x1234", fields.get(6).getText());
		RegisterTable2 bits = DialogTestUtil.find(shell, RegisterTable2.class).get(0);
		// Fifteen column widths plus 5 lands in the 16th column, and a double click toggles that
		// bit, turning 0x1234 into 0x1235.
		click(bits, SWT.MouseDoubleClick, 15 * bits.getModel().getColumnWidth(0) + 5, 50);
		// written, then read back: the same value clears the changed mark
		assertTrue(DialogTestUtil.waitUntil(() -> isOnBoard("0x1235") && !registers.get(0).isChanged()));
		assertEquals("0x1235", registers.get(0).getValue());
		assertEquals("0x1235", fields.get(6).getText());
	}

	/**
	 * Reads register 0x10 of device 0x50 on port 0x1 with one address byte and two register bytes.
	 * Any failure counts as not there yet, so waitUntil keeps polling.
	 */
	private static boolean isOnBoard(String value) {
		try {
			return value.equals(RegisterComm.INSTANCE.readI2cValue(BOARD.connection, "0x1", "0x50", "0x10", "0x1", "0x2"));
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void readMarksChangedValuesForTheChangedOnlyFilter() throws Exception {
		// Puts 0x7F at register 0x3 of device 0x20 on port 0x2, so the board differs from the
		// value given to index 3 below.
		assertTrue(RegisterComm.INSTANCE.verifyI2cWrite(BOARD.connection, "0x2", "0x20", "0x3", "0x7F", "0x1", "0x1"));
		define("0x2", "0x20", "0x0", "4", "1", "1");
		List<Register> registers = view.getRegisters();
		registers.get(3).setValue("0x01");
		// Index 2 is given 0x00, and the test expects the read to leave it unmarked, so only index
		// 3 ends up marked.
		registers.get(2).setValue("0x00");

		ReadScheduler.INSTANCE.createReadI2cRegisterJob(view, registers, false).schedule();
		assertTrue(DialogTestUtil.waitUntil(() -> "0x7F".equals(registers.get(3).getValue())));
		assertTrue(registers.get(3).isChanged());
		assertFalse(registers.get(2).isChanged());

		// With changed-only on, only the marked register stays in the layout. Once it is off, the
		// text in field 7 alone narrows the table to one row.
		view.setShowChangedOnly(true);
		assertEquals(1, view.tableModel.getLayout().getRegisters().size());
		view.setShowChangedOnly(false);
		fields.get(7).setText("0x1");
		assertEquals(1, view.tableModel.getLayout().getRegisters().size());
	}

	@Test
	public void fieldsTakeOnlyTheirPatternAndInvalidDefinitionsAreRefused() {
		// Each field keeps its last valid text: an entry outside its pattern is dropped, not cut
		// short.
		fields.get(1).setText("0x5");
		fields.get(1).setText("0x5G");
		assertEquals("0x5", fields.get(1).getText());
		fields.get(4).setText("1");
		fields.get(4).setText("7");
		assertEquals("1", fields.get(4).getText());

		// A refused definition makes checkFields return its message and adds no register.
		define("0x0", "0x", "0x0", "4", "1", "1");
		assertEquals(Messages.I2CView_Invalid_DeviceID, view.checkFields());
		define("0x0", "0x50", "0x0", "1", "1", "2");
		assertEquals(Messages.Length_Can_Not_Small_Than_RegisterBytes, view.checkFields());
		assertTrue(view.getRegisters().isEmpty());

		define("0x0", "0x50", "0x0", "2", "1", "1");
		// A valid Add saves the field values in the store under SETTING_KEYS.
		assertEquals("0x50", store.getString(I2CView.SETTING_KEYS[1]));
		assertEquals(2, view.getRegisters().size());

		// no write while the U-Boot agent runs
		BootState.INSTANCE.setBooted(true);
		try {
			int warnings = DialogTestUtil.messages.size();
			view.getRegisters().get(0).setValue("0x1");
			// While booted, writeRegisters returns null and posts exactly one message; finally
			// resets the shared state so other tests can write.
			assertNull(view.tableModel.writeRegisters(view.getRegisters().subList(0, 1), false));
			assertEquals(warnings + 1, DialogTestUtil.messages.size());
		} finally {
			BootState.INSTANCE.setBooted(false);
		}
	}

	@Test
	public void registersRoundTripThroughTheI2cFileFormat() throws Exception {
		// Length 2 with one register byte gives two registers, and only the second gets a value.
		define("0x3", "0x1A", "0xF0", "2", "2", "1");
		view.getRegisters().get(1).setValue("0x5A");
		File file = File.createTempFile("i2c", ".data");
		file.deleteOnExit();
		RegisterFileUtils.writeRegisterMap(file, RegisterFileUtils.toFullMap(view.getRegisters()), "chip");

		PropertyFile read = new PropertyFile();
		read.load(file);
		List<Register> imported = RegisterFileUtils.fromFullMap(read);
		view.clearRegisters();
		view.updateRegisters(imported, imported);

		// the register never read is left out of the file
		assertEquals(1, view.getRegisters().size());
		Register register = view.getRegisters().get(0);
		assertEquals("0x5A", register.getValue());
		assertEquals(2, register.getAddressBytes());
		// Column 1 shows address 0xF1 padded to the two address bytes.
		assertEquals("0x00F1", view.tableModel.getContentAt(0, 1));
	}
}
