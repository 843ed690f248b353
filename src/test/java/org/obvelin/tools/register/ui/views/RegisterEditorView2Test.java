/*
 * Builds the register editor on a plain shell with three registers in two modules, and drives it
 * through key events, module filters, searches and a write with read-back against a simulated
 * board. Registers A and B sit at offsets 0x0 and 0x4 of one module, and C, with no value, is in a
 * second module. In the table, column n shows register n and row 2 holds the values. tearDown
 * clears the view's registers before the shell is disposed.
 */
package org.obvelin.tools.register.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.obvelin.board.SimulatedBoard;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.ConnectorSetting;

import unnamed.BitsPanel;
import unnamed.DialogTestUtil;
import unnamed.Module;
import unnamed.ModuleGroup;
import unnamed.ReadScheduler;
import unnamed.Register;
import unnamed.RegisterDefinition;
import unnamed.RegisterGroup;
import unnamed.RegisterGroupDefine;
import unnamed.RegisterTable;
import unnamed.TestPreferenceStore;

/**
 * The register editor built off the workbench (run under xvfb-run): the grid, the keys, the
 * filter and search, and the writes to the simulated board.
 */
public class RegisterEditorView2Test {
	private Shell shell;
	private RegisterEditorView2 view;
	private RegisterTable table;
	/**
	 * Filled by setUp in column order and passed to the view as both the full and the shown list.
	 */
	private final List<Register> registers = new ArrayList<Register>();

	@Before
	public void setUp() throws Exception {
		// Installs the in-memory preference store before the view reads any preference.
		TestPreferenceStore.install();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(900, 600);
		view = new RegisterEditorView2();
		view.createPartControl(shell);
		shell.open();
		table = DialogTestUtil.find(shell, RegisterTable.class).get(0);
		// Base addresses 0x12040000 and 0x12040008, so A is at 0x12040000, B at 0x12040004 and C
		// at 0x12040008.
		Module first = module("0x12040000"), second = module("0x12040008");
		registers.add(register("A", "0x0", "0x11", first));
		registers.add(register("B", "0x4", "0x22", first));
		registers.add(register("C", "0x0", null, second));
		view.updateRegisters(registers, registers);
		DialogTestUtil.answerMessageDialogs();
	}

	@After
	public void tearDown() {
		view.clearRegisters();
		shell.dispose();
	}

	private static Module module(String baseAddress) {
		Module module = new Module();
		module.setBaseAddress(baseAddress);
		module.setContainer(new ModuleGroup());
		module.getContainer().setName("SYS");
		return module;
	}

	private static Register register(String name, String offset, String value, Module module) {
		Register register = new Register();
		register.setName(name);
		register.setContainer(new RegisterGroup());
		// Each register gets its own group under the given module, and the address searches below
		// find it by module base plus offset.
		register.getContainer().setContainer(module);
		// one writable member
		register.getContainer().setGroupDefine(new RegisterGroupDefine());
		register.getContainer().getGroupDefine().setMembers(new RegisterDefinition[] { new RegisterDefinition() });
		register.setOffset(offset);
		register.setValue(value);
		return register;
	}

	/**
	 * Sends the key event straight to the table's listeners.
	 */
	private void key(int keyCode, int stateMask) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.stateMask = stateMask;
		table.notifyListeners(SWT.KeyDown, event);
	}

	/** Bit 0 as the bits panel shows it. */
	private Object shownBit0() {
		return DialogTestUtil.find(shell, BitsPanel.class).get(0).getTable().getModel().getContentAt(31, 2);
	}

	@Test
	public void copiesAValueToTheNextRegisterWithTheKeys() {
		view.setRegister(registers.get(0));
		// A holds 0x11, so bit 0 shows 1. After the arrow key the selection is column 1, register
		// B, whose 0x22 shows bit 0 as 0.
		assertEquals(1, shownBit0());
		key('c', SWT.CTRL);
		key(SWT.ARROW_RIGHT, 0);
		assertEquals(new Point(1, 2), table.getCellSelection()[0]);
		assertEquals(0, shownBit0());
		key('v', SWT.CTRL);
		// Paste puts the copied value into B as eight hex digits and marks it changed.
		assertEquals("0x00000011", registers.get(1).getValue());
		assertTrue(registers.get(1).isChanged());
	}

	@Test
	public void filtersByModuleAndChangeAndFindsByNameOrAddress() {
		Module second = registers.get(2).getContainer().getContainer();
		// true shows only the listed modules, here only C; false with both modules hides
		// everything.
		view.onModules(true, Arrays.asList(second));
		assertEquals(Arrays.asList(registers.get(2)), view.getVisibleRegisters());
		view.onModules(false, Arrays.asList(registers.get(0).getContainer().getContainer(), second));
		assertTrue(view.getVisibleRegisters().isEmpty());

		view.onModules(true, Arrays.asList(registers.get(0).getContainer().getContainer(), second));
		// Lower-case c finds register C, so the name search ignores case.
		view.onSearchByName("c");
		assertEquals(new Point(2, 2), table.getCellSelection()[0]);
		view.onSearchByAddress("0x12040004");
		assertEquals(new Point(1, 2), table.getCellSelection()[0]);
		int messages = DialogTestUtil.messages.size();
		// No register is at 0x1204000C, so a message is posted later and the selection stays on B.
		view.onSearchByAddress("0x1204000C");
		assertTrue(DialogTestUtil.waitUntil(() -> DialogTestUtil.messages.size() > messages));
		assertEquals(new Point(1, 2), table.getCellSelection()[0]);
	}

	@Test
	public void writesTheValuesThenReadsThemBack() throws Exception {
		SimulatedBoard board = new SimulatedBoard(0, null);
		board.start();
		IConnection<?> connection = ConnectionManager.INSTANCE.addSetting(new ConnectorSetting("editor board", false, "127.0.0.1", board.getPort()));
		ConnectionManager.INSTANCE.connect(connection);
		ConnectionManager.INSTANCE.setActiveConnection(connection);
		// Read-after-write on makes a write be followed by a read. finally resets it because the
		// store is shared.
		TestPreferenceStore.STORE.setValue("read after write", true);
		IJobChangeListener listener = null;
		try {
			// C is at 0x12040008, so the read gives it 0x1234 as eight digits.
			board.writeWord(0x12040008L, 0x1234);
			ReadScheduler.INSTANCE.readRegisters(view, false);
			assertTrue(DialogTestUtil.waitUntil(() -> "0x00001234".equals(registers.get(2).getValue()) && !ReadScheduler.INSTANCE.isWorking()));

			// A is edited to 0x11 and C to 0x77, but only A is passed to writeRegisters.
			table.getModel().setContentAt(0, 2, "0x11");
			table.getModel().setContentAt(2, 2, "0x77");
			List<String> jobsDone = new CopyOnWriteArrayList<String>();
			// Records each finished job by name; the listener is assigned inline so finally can
			// remove it.
			Job.getJobManager().addJobChangeListener(listener = new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					jobsDone.add(event.getJob().getName());
				}
			});
			view.writeRegisters(Arrays.asList(registers.get(0)));
			// the write, then the read-back of the written register alone
			assertTrue(DialogTestUtil.waitUntil(() -> jobsDone.size() == 2));
			assertEquals(0x11, board.readWord(0x12040000L));
			assertFalse(registers.get(0).isChanged());
			// C was neither written nor read back, so it keeps the edited value and its changed
			// mark.
			assertEquals("0x00000077", registers.get(2).getValue());
			assertTrue(registers.get(2).isChanged());
		} finally {
			// Undoes the listener, the preference and the connection, then closes the board, even
			// when an assertion fails.
			Job.getJobManager().removeJobChangeListener(listener);
			TestPreferenceStore.STORE.setValue("read after write", false);
			ConnectionManager.INSTANCE.setActiveConnection(null);
			ConnectionManager.INSTANCE.disconnect(connection);
			board.close();
		}
	}
}
