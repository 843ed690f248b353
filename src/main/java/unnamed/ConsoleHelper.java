/*
 * Keeps one shared LogConsole registered with the workbench console manager and brings it into
 * view. getConsole reuses the cached static console, else adopts a LogConsole already registered
 * with the manager, else creates and registers a new one; every path then asks the open console
 * views to show it. A listener added by the constructor clears the cache when the manager removes
 * that console. clearConsoles removes every LogConsole and clears the cache, so the next
 * getConsole builds a fresh one.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.internal.console.ConsoleManager;
import org.eclipse.ui.internal.console.ConsoleView;

public class ConsoleHelper implements IConsoleFactory {

	/**
	 * Instance copy of the manager, used only to register the removal listener in the constructor.
	 */
	private IConsoleManager consoleManager = null;

	/**
	 * Shared by all instances and static methods; null means the next getConsole must look up or
	 * create a console.
	 */
	private static LogConsole console = null;

	private static void setConsole(LogConsole console) {
		ConsoleHelper.console = console;
	}

	/**
	 * Synchronized so that two callers finding a null cache do not both create and register a
	 * console.
	 */
	public synchronized static LogConsole getConsole() {
		if (console != null) {
		    refreshConsoleViews(console);
			return console;
		}

		IConsole[] allConsoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		// Takes the first LogConsole in the manager's order, so only one is reused even if several
		// are registered.
		for (IConsole c : allConsoles) {
			if (c instanceof LogConsole) {
				console = (LogConsole) c;
		        refreshConsoleViews(console);
				return console;
			}
		}

		console = createConsole();
        refreshConsoleViews(console);
		return console;
	}

	/** 
	 * While the HiReg perspective is active, asks every open console view to display the
	 * given console.  The open views are read through reflection from the console manager.
	 */
	public static void refreshConsoleViews (final IConsole console) {
        if ( RegisterViewUtils.isHiRegPerspectiveActive() == false )
            return;
	    try {
	        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
    	    Class<ConsoleManager> consoleManagerClass = ConsoleManager.class;
    	    // Reads the manager's private list of open views; if the field is missing or holds
    	    // another type, the Throwable handler below turns the whole refresh into a no-op.
    	    Field declaredField = consoleManagerClass.getDeclaredField ("fConsoleViews");
    	    declaredField.setAccessible(true);
    	    List<?> consoleViews = (List<?>) declaredField.get(consoleManager);
    	    for (int i = 0; i < consoleViews.size(); ++i) {
    	        final Object object = consoleViews.get(i);
    	        // asyncExec queues the call on the display thread and returns at once, so views
    	        // are only touched from the UI thread.
    	        Display.getDefault().asyncExec(new Runnable() {
    	            public void run() {
                        if (object instanceof ConsoleView) {
                            ConsoleView consoleView = (ConsoleView) object;
                            consoleView.display (console);
                        }
    	            }
    	        });
            }
        }
        catch (Throwable e)
        {
        }
    }

	public ConsoleHelper() {
		consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		// consolesRemoved compares by identity with the static cache, so removing any other
		// console leaves the cache untouched.
		consoleManager.addConsoleListener(new IConsoleListener() {
			public void consolesAdded(IConsole[] consolearray) {
			}

			public void consolesRemoved(IConsole[] consolearray) {
				for (int i = 0; i < consolearray.length; i++) {
					if (consolearray[i] == console)
						console = null;
				}
			}
		});
	}

	/**
	 * IConsoleFactory callback: creates and caches a console when none is cached, otherwise brings
	 * the cached one forward with activate. Unlike getConsole it neither searches for an existing
	 * LogConsole nor refreshes views.
	 */
	public void openConsole() {
		if (console == null) {
			setConsole(createConsole());
		} else {
			console.activate();
		}
	}

	/**
	 * Removes every registered LogConsole, not only the cached one; returns quietly when the
	 * plug-in or its manager is unavailable.
	 */
	public static void clearConsoles() {
    	ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
    	if (consolePlugin == null)
    	    return;
		IConsoleManager consoleManager = consolePlugin.getConsoleManager();
		if (consoleManager == null)
		    return;
		IConsole[] consoles = consoleManager.getConsoles();
		List<IConsole> logConsoles = new ArrayList<IConsole>();
		if (consoles != null) {
			for (IConsole c : consoles) {
				if (c instanceof LogConsole) {
					logConsoles.add(c);
				}
			}
			consoleManager.removeConsoles(logConsoles.toArray(new IConsole[logConsoles.size()]));
		}
		// Reset here rather than left to the removal listener, which exists only once a
		// ConsoleHelper has been constructed.
		console = null;
	}

	public static void showConsoleView(IConsole consoleToDisplay) {
		if (consoleToDisplay == null)
			return;
		IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		if (consoleManager == null)
			return;
		consoleManager.showConsoleView(consoleToDisplay);
	}

	/**
	 * Always builds and registers a new console; the cache is not updated here, callers set it
	 * themselves.
	 */
	public static LogConsole createConsole() {
		LogConsole newConsole;

		newConsole = new LogConsole();
		IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		consoleManager.addConsoles(new IConsole[] { newConsole });
		return newConsole;
	}

}
