/*
 * Checks the input rules of MemoryClearDialog, a fill of memory on the simulated board, and the
 * history the dialog keeps. Execute is enabled only when the start address, length and value are
 * all valid, and an error message names the failing input. After a successful fill a message
 * dialog reports success, and the address and length are kept in a private static RecentHistory
 * read here by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Memory fill (himc) through MemoryClearDialog against the simulated board (run under xvfb-run). */
public class MemoryClearDialogTest {
	@ClassRule
	public static final TestBoard BOARD = new TestBoard(true);

	@BeforeClass
	public static void startBoard() throws Exception {
		DialogTestUtil.answerMessageDialogs();
	}

	@Test
	public void checksTheInputsFillsTheRangeAndRemembersIt() throws Exception {
		MemoryClearDialog dialog = new MemoryClearDialog(null, Messages.MemoryClear);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// start address, length, value
		List<Text> texts = DialogTestUtil.find(dialog.getShell(), Text.class);
		Button execute = DialogTestUtil.button(dialog.getShell(), Messages.Dialog_Button_Execute);
		texts.get(1).setText("8");
		texts.get(2).setText("5A5A");
		// The address is still empty, so Execute stays off even with a valid length and value.
		assertFalse(execute.isEnabled());
		// The address typed last is checked as well.
		texts.get(0).setText("12050000");
		// Once the address is typed all three inputs pass, with no error shown.
		assertNull(dialog.getErrorMessage());
		assertTrue(execute.isEnabled());
		texts.get(1).setText("7");
		// An odd length is refused.
		assertEquals(Messages.HimcDialog_Length_is_invalid_it_must_be_times_of_2, dialog.getErrorMessage());
		assertFalse(execute.isEnabled());
		// Six bytes: the first word becomes 5A5A5A5A, and of the second word only the two low
		// bytes are filled, giving 0x00005A5A.
		texts.get(1).setText("6");

		DialogTestUtil.press(execute);
		// Built the same way DialogTestUtil records a closed message dialog.
		String success = Messages.Information + ": " + Messages.HimcDialog_Execute_Successfully;
		assertTrue(DialogTestUtil.messages.toString(), DialogTestUtil.waitUntil(() -> DialogTestUtil.messages.contains(success)));
		assertEquals(0x5A5A5A5A, BOARD.board.readWord(0x12050000L));
		assertEquals(0x5A5A, BOARD.board.readWord(0x12050004L));
		// history is private and static, so it is read by reflection with a null instance.
		Field params = MemoryClearDialog.class.getDeclaredField("history");
		params.setAccessible(true);
		RecentHistory history = (RecentHistory) params.get(null);
		assertArrayEquals(new String[] { "12050000" }, history.getAddresses());
		assertArrayEquals(new String[] { "6" }, history.getLengths());
		dialog.close();
	}
}
