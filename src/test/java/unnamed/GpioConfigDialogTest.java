/*
 * Sets a GPIO pin through GpioConfigDialog against the simulated board, then reads back a pin that
 * was never set. The dialog opens without blocking, and it reads the pin back after a Set. The
 * test resets the combos after pressing Set, so the wait only passes once the board's values are
 * shown again. The recorded message-dialog texts are the assertion message, so any error dialog
 * appears when a wait times out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** GpioConfigDialog's Set and Read against the simulated board (run under xvfb-run). */
public class GpioConfigDialogTest {
	/**
	 * One simulated board serves every test of the class.
	 */
	@ClassRule
	public static final TestBoard BOARD = new TestBoard(true);

	@BeforeClass
	public static void startBoard() throws Exception {
		// Any message dialog the dialog opens is closed and recorded.
		DialogTestUtil.answerMessageDialogs();
	}

	@Test
	public void setsAPinAndReadsItBack() throws Exception {
		GpioConfigDialog dialog = new GpioConfigDialog(null, Messages.GpioConfigDialog_TITLE);
		// Without blocking, open returns at once so the test can reach the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Text group = DialogTestUtil.find(dialog.getShell(), Text.class).get(0);
		// bit, direction, level
		final List<Combo> combos = DialogTestUtil.find(dialog.getShell(), Combo.class);
		// a space around the group id, as the buttons' check allows
		group.setText(" 6 ");
		// Bit index 2, with index 1 for both direction and level, which differs from index 0, what
		// an unset pin reads as.
		combos.get(0).select(2);
		combos.get(1).select(1);
		combos.get(2).select(1);
		DialogTestUtil.press(DialogTestUtil.button(dialog.getShell(), Messages.GpioConfigDialog_SET));
		// After the set the dialog reads the pin back and shows what the board holds.
		combos.get(1).select(0);
		combos.get(2).select(0);
		assertTrue(DialogTestUtil.messages.toString(), DialogTestUtil.waitUntil(() -> combos.get(1).getSelectionIndex() == 1 && combos.get(2).getSelectionIndex() == 1));

		// Bit 3 was never set: the board reads input, low.
		combos.get(0).select(3);
		DialogTestUtil.press(DialogTestUtil.button(dialog.getShell(), Messages.GpioConfigDialog_READ_BUTTON));
		assertTrue(DialogTestUtil.messages.toString(), DialogTestUtil.waitUntil(() -> combos.get(1).getSelectionIndex() == 0 && combos.get(2).getSelectionIndex() == 0));
		// The read updates direction and level but keeps the chosen bit.
		assertEquals(3, combos.get(0).getSelectionIndex());
		dialog.close();
	}
}
