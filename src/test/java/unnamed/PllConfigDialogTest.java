/*
 * Checks PllConfigDialog without a board: a parameter search for an output frequency, the
 * frequency computed back from the parameters, and the range checks. The search runs as a Job and
 * fills the fbdiv field when it ends, so the test waits on that field. Each test gets its own
 * dialog, and the After method closes it. The second test closes the dialog while the search still
 * runs and keeps the event loop going, so the job's late UI updates must not fail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** The PLL calculator dialog, offline (run under xvfb-run). */
public class PllConfigDialogTest {
	private final PllConfigDialog dialog = new PllConfigDialog(null, Messages.PllDialogTitle);

	@After
	public void close() {
		dialog.close();
	}

	@Test
	public void findsExactDividersAndComputesTheFrequencyBack() {
		DialogTestUtil.answerMessageDialogs();
		dialog.setBlockOnOpen(false);
		dialog.open();
		// frequency, postdiv1, postdiv2, frac, refdiv, fbdiv
		final List<Text> texts = DialogTestUtil.find(dialog.getShell(), Text.class);
		Combo pin = DialogTestUtil.find(dialog.getShell(), Combo.class).get(0);
		// The dialog solves for the output chosen in the first combo.
		pin.select(pin.indexOf("FOUTPOSTDIV"));
		texts.get(0).setText("1001");
		DialogTestUtil.press(DialogTestUtil.button(dialog.getShell(), Messages.PllDialogCalculateParamButtonText));
		// 24 MHz * 1001 / 24 exactly (a divider giving 1001.14 must not be taken)
		assertTrue(DialogTestUtil.waitUntil(() -> texts.get(5).getText().equals("1001")));
		// postdiv1 1, postdiv2 1, frac 0, refdiv 24: 24 MHz times 1001 divided by 24 is exactly
		// 1001.
		assertEquals("1 1 0 24", texts.get(1).getText() + " " + texts.get(2).getText() + " " + texts.get(3).getText() + " " + texts.get(4).getText());

		// A nonzero frac puts the computed frequency a fraction above 1001.
		texts.get(3).setText("8388608");
		DialogTestUtil.press(DialogTestUtil.button(dialog.getShell(), Messages.PllDialogCalculateFrequencyButtonText));
		assertEquals("1001.0208", texts.get(0).getText());

		assertNull(dialog.getErrorMessage());
		texts.get(1).setText("8");
		// 8 is outside postdiv1's range of 1 to 7, so the error is shown and Calculate is
		// disabled.
		assertEquals(NLS.bind(Messages.PllDialogInvalidRange, "postdiv1", "1~7"), dialog.getErrorMessage());
		Button calculate = DialogTestUtil.button(dialog.getShell(), Messages.PllDialogCalculateFrequencyButtonText);
		assertFalse(calculate.isEnabled());
		// postdiv1 is made valid again, so the message shown is the frequency's, with 98281 as the
		// highest value allowed.
		texts.get(1).setText("1");
		texts.get(0).setText("98282");
		assertEquals(NLS.bind(Messages.PllDialogInvalidFrequencyRange, "0", "98281"), dialog.getErrorMessage());
	}

	@Test
	public void closingWhileTheSearchRunsLeavesItsEndAlone() {
		dialog.setBlockOnOpen(false);
		dialog.open();
		DialogTestUtil.find(dialog.getShell(), Text.class).get(0).setText("1001");
		DialogTestUtil.press(DialogTestUtil.button(dialog.getShell(), Messages.PllDialogCalculateParamButtonText));
		// Closed at once, before the search job has finished.
		dialog.close();
		// the job's start and end reach the UI thread after the dialog is gone
		assertTrue(DialogTestUtil.waitUntil(() -> Job.getJobManager().find(null).length == 0));
		// Half a second more of dispatching without sleep runs the updates the job posted to the
		// UI thread; the test passes if none of them throws.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			Display.getDefault().readAndDispatch();
		}
	}
}
