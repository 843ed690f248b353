/*
 * Helpers shared by the dialog tests, with static state that lasts for the whole test run.
 * answerMessageDialogs starts a timer on the display thread that reschedules itself every 50 ms,
 * closes any message dialog and appends "title: message" to messages. The timer only fires while
 * an event loop runs, such as waitUntil or the modal loop of a dialog that the test itself opened.
 * find walks the widget tree, and button and press use it to drive a dialog without real input.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * For the dialog tests (run under xvfb-run): finds and presses widgets, and answers every
 * message dialog that opens, recording its title and message.
 */
public class DialogTestUtil {
	/** "title: message" of each message dialog closed, in order. */
	public static final List<String> messages = new ArrayList<String>();
	private static final Display display = Display.getDefault();
	private static boolean answering;

	/** Closes the message dialogs from now on, also those opened from the test's own call. */
	public static void answerMessageDialogs() {
		// The timer never stops once started, so a second call returns here; two pollers would
		// record the same dialog twice.
		if (answering) {
			return;
		}
		answering = true;
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace window stores itself as its shell's data, which is how a message
					// dialog is recognised.
					if (shell.getData() instanceof MessageDialog) {
						// The text of every Label in the dialog is joined in creation order with
						// no separator.
						String message = "";
						for (Label label : find(shell, Label.class)) {
							message += label.getText();
						}
						messages.add(shell.getText() + ": " + message);
						((MessageDialog) shell.getData()).close();
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/** Runs the event loop until condition holds; false after ten seconds. */
	public static boolean waitUntil(BooleanSupplier condition) {
		// The ten-second limit is measured on the wall clock, so time spent inside dispatched
		// events counts toward it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// When no event is pending the thread sleeps until one arrives; timers such as the
			// answerer's also wake it.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return true;
	}

	/** The controls of type under root, in creation order. */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		// A depth-first walk that adds the root before its children, so tests can pick controls by
		// index in creation order.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Returns the first button whose text equals text exactly; an AssertionError makes a missing
	 * button fail the test.
	 */
	public static Button button(Control root, String text) {
		for (Button button : find(root, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void press(Button button) {
		// Calls the Selection listeners directly with an empty event, as a click would, without
		// real input.
		button.notifyListeners(SWT.Selection, new Event());
	}
}
