/*
 * Builds the file/board comparison view off the workbench, giving it a site made of proxies that
 * answer only the toolbar manager and the shell. It then drives the toolbar actions, the context
 * menu and the change notice against the simulated board. Each test starts with two rows as an
 * opened file leaves them: A, whose file value equals its board word, and B, whose file value
 * differs. closeView stops any schedule and waits for the read scheduler to go idle before
 * disposing the shell, so no job is left running against disposed widgets.
 */
package org.obvelin.tools.register.ui.views.comparation.filedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.obvelin.tools.register.preferences.Preferences;

import unnamed.TestBoard;
import unnamed.CompareItem2;
import unnamed.DialogTestUtil;
import unnamed.Messages;
import unnamed.ReadScheduler;
import unnamed.ScheduleMonitor;
import unnamed.TestPreferenceStore;

/**
 * The file/board comparison view against the simulated board (run under xvfb-run): its toolbar
 * actions, its context menu and its change notice.
 */
public class FileDeviceCompareViewTest {
	/**
	 * Started once for the class, so board words persist between tests and openView rewrites the
	 * two it uses.
	 */
	@ClassRule
	public static final TestBoard BOARD = new TestBoard(true);
	private final Display display = Display.getDefault();
	private Shell shell;
	private ToolBarManager toolBar;
	private FileDeviceCompareView view;

	@Before
	public void openView() throws Exception {
		TestPreferenceStore.install();
		DialogTestUtil.answerMessageDialogs();
		shell = new Shell(display);
		toolBar = new ToolBarManager();
		// Every other IActionBars call returns null, so init and createPartControl can use only
		// the toolbar manager from it.
		final IActionBars bars = (IActionBars) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IActionBars.class },
				(proxy, method, args) -> method.getName().equals("getToolBarManager") ? toolBar : null);
		IViewSite site = (IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewSite.class },
				(proxy, method, args) -> method.getName().equals("getActionBars") ? bars
						: method.getName().equals("getShell") ? shell : null);
		view = new FileDeviceCompareView();
		view.init(site);
		view.createPartControl(shell);
		// as an opened file leaves them: name, address and file value
		BOARD.board.writeWord(0x12020000L, 0x11);
		BOARD.board.writeWord(0x12020004L, 0x22);
		view.getRegisters().add(item("A", "0x12020000", "0x00000011"));
		view.getRegisters().add(item("B", "0x12020004", "0x00000099"));
		// Table rows 0 and 1 are A and B, in that order.
		view.getTableViewer().setInput(view.getRegisters());
	}

	@After
	public void closeView() {
		ScheduleMonitor.INSTANCE.stopCurrent();
		DialogTestUtil.waitUntil(() -> !ReadScheduler.INSTANCE.isWorking());
		shell.dispose();
	}

	private static CompareItem2 item(String name, String address, String value) {
		CompareItem2 item = new CompareItem2();
		item.setName(name);
		item.setAddress(address);
		item.setValue(value);
		return item;
	}

	/**
	 * Finds the toolbar action by its label, runs it and waits for the scheduler to go idle. An
	 * unknown label fails the test.
	 */
	private void runToolBarAction(String text) {
		for (IContributionItem contribution : toolBar.getItems()) {
			if (contribution instanceof ActionContributionItem) {
				IAction action = ((ActionContributionItem) contribution).getAction();
				if (text.equals(action.getText())) {
					action.run();
					assertTrue(DialogTestUtil.waitUntil(() -> !ReadScheduler.INSTANCE.isWorking()));
					return;
				}
			}
		}
		throw new AssertionError("no action " + text);
	}

	private String boardColumn(int row) {
		// Column 3 shows the board value without the 0x prefix.
		return view.getTableViewer().getTable().getItem(row).getText(3);
	}

	@Test
	public void readAllShowsBoardValuesThenWriteAllWritesTheDifferingOnes() throws Exception {
		runToolBarAction(Messages.Read_All);
		assertTrue(DialogTestUtil.waitUntil(() -> "00000022".equals(boardColumn(1))));
		// Lower-cased so the case of the hex letters does not matter.
		assertEquals("0x00000011", view.getRegisters().get(0).getBoardValue().toLowerCase());

		runToolBarAction(Messages.Write_All);
		// Write All writes only B's differing file value, 0x99, and B's board column then shows
		// it.
		assertEquals(0x99L, BOARD.board.readWord(0x12020004L));
		assertTrue(DialogTestUtil.waitUntil(() -> "00000099".equals(boardColumn(1))));

		runToolBarAction(Messages.Remove_All);
		assertEquals(0, view.getTableViewer().getTable().getItemCount());
	}

	@Test
	public void contextMenuWritesTheSelectedRowAndReadsItBack() throws Exception {
		// Read-after-write makes the menu's write also refresh B's board value.
		Preferences.setReadAfterWrite(true);
		view.getTableViewer().setSelection(new StructuredSelection(view.getRegisters().get(1)));
		// The first menu item is fired with only B selected.
		view.getTableViewer().getTable().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());

		assertTrue(DialogTestUtil.waitUntil(() -> "0x00000099".equalsIgnoreCase(view.getRegisters().get(1).getBoardValue())));
		assertEquals(0x99L, BOARD.board.readWord(0x12020004L));
		// A's word is left as it was.
		assertEquals(0x11L, BOARD.board.readWord(0x12020000L));
	}

	@Test
	public void aChangedBoardValueIsToldOnceAndStopsTheViewsSchedule() {
		ScheduleMonitor.INSTANCE.setViewPart(view);
		ScheduleMonitor.INSTANCE.setRunning(true);
		// The monitor runs a schedule for this view, and A's board value 0x12 now differs from its
		// file value 0x11.
		view.getRegisters().get(0).setBoardValue("0x00000012");
		int before = DialogTestUtil.messages.size();

		view.notifyValueChanged();

		// Exactly one message is posted, ending in the value-changed text, and the view's schedule
		// is stopped.
		assertEquals(before + 1, DialogTestUtil.messages.size());
		assertTrue(DialogTestUtil.messages.get(before).endsWith(Messages.FileDeviceCompareView_Value_Changed));
		assertTrue(DialogTestUtil.waitUntil(() -> !ScheduleMonitor.INSTANCE.isRunning()));
		assertNotNull(view.getTableViewer());
		assertFalse(ScheduleMonitor.INSTANCE.isRunning());
	}
}
