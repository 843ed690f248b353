/*
 * Runs the schedule action for two proxy views whose only answer is a shell, answering the
 * settings dialog from a timer. It checks that an interval below the minimum draws a warning, a
 * valid one starts the monitor for that view, a second view takes over after a confirmation, and
 * running the owner again stops it. tearDown stops any schedule so none outlives the shell.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.After;
import org.junit.Test;
import org.obvelin.tools.register.preferences.Preferences;

/**
 * The schedule action (run under xvfb-run): SettingsDialog asks the interval, at least 200 ms,
 * then the periodic read of the view runs until the action is run again.
 */
public class ConfigurableActionTest {
	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		ScheduleMonitor.INSTANCE.stopCurrent();
		shell.dispose();
	}

	private IViewPart view() {
		// Only getSite and then getShell answer; every other call returns null.
		final IWorkbenchPartSite site = (IWorkbenchPartSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPartSite.class }, (proxy, method, args) -> method.getName().equals("getShell") ? shell : null);
		return (IViewPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewPart.class },
				(proxy, method, args) -> method.getName().equals("getSite") ? site : null);
	}

	/** Answers the settings dialog with each interval in turn, pressing OK after each. */
	private void answerSettings(final String... intervals) {
		// Polls every 100 ms for a visible SettingsDialog shell and answers it with the next
		// interval. The timer re-arms itself each time, and once the intervals run out it only
		// looks.
		display.timerExec(100, new Runnable() {
			int next = 0;

			public void run() {
				for (Shell dialog : display.getShells()) {
					if (dialog.getData() instanceof SettingsDialog && dialog.isVisible() && next < intervals.length) {
						DialogTestUtil.find(dialog, Text.class).get(0).setText(intervals[next++]);
						DialogTestUtil.press(DialogTestUtil.button(dialog, Messages.OK_BUTTON));
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	@Test
	public void startsAfterAValidIntervalAndStopsOnTheNextRun() throws Exception {
		TestPreferenceStore.install();
		DialogTestUtil.answerMessageDialogs();
		IViewPart view = view(), other = view();
		ConfigurableAction action = new ConfigurableAction(view);
		int messages = DialogTestUtil.messages.size();
		// 100 is under the minimum and draws a warning; 300 is then taken and stored as the
		// interval.
		answerSettings("100", "300", "400");

		action.run();

		assertTrue(DialogTestUtil.messages.get(messages).startsWith(Messages.Warning));
		assertEquals(300, Preferences.getInterval());
		assertTrue(ScheduleMonitor.INSTANCE.isRunning());
		assertSame(view, ScheduleMonitor.INSTANCE.getViewPart());
		// The selected state is updated later, so the test waits for it.
		assertTrue(DialogTestUtil.waitUntil(() -> action.isSelected()));

		// another view's action asks first (the answer closing the question is yes), then takes over
		ConfigurableAction otherAction = new ConfigurableAction(other);
		// The message dialogs are answered yes, so the confirmation lets the other view take the
		// schedule.
		otherAction.run();
		assertTrue(DialogTestUtil.messages.get(messages + 1).startsWith(Messages.Confirm));
		assertSame(other, ScheduleMonitor.INSTANCE.getViewPart());
		assertTrue(DialogTestUtil.waitUntil(() -> otherAction.isSelected() && !action.isSelected()));

		// Running the owning action again stops the schedule and clears its selection.
		otherAction.run();
		assertFalse(ScheduleMonitor.INSTANCE.isRunning());
		assertTrue(DialogTestUtil.waitUntil(() -> !otherAction.isSelected()));
	}
}
