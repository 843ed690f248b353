/*
 * Console page participant that takes no action: every callback is empty, dispose only calls the
 * empty deactivated, and getAdapter offers no adapters.
 */
package unnamed;

import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.part.IPageBookViewPage;

public class ConsolePageHandler implements IConsolePageParticipant {

	public ConsolePageHandler() {

	}

	public void init(IPageBookViewPage page, IConsole console) {
	}

	public void dispose() {
		deactivated();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public void activated() {
	}

	public void deactivated() {
	}

}
