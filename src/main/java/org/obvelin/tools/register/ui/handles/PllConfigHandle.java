/*
 * Command handler for the PLL calculator: each execution builds a new PllConfigDialog on the
 * currently active shell, with the PLL title message, and opens it. The handler keeps no state
 * between runs.
 */
package org.obvelin.tools.register.ui.handles;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

import unnamed.Messages;
import unnamed.PllConfigDialog;

/**
 * PLL Calculator Handler
 * 
 */
public class PllConfigHandle extends AbstractHandler {

	/**
	 * Opens the PLL calculator. It computes offline, so no connection is needed. It always
	 * returns null.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PllConfigDialog dialog = new PllConfigDialog(Display.getDefault()
				.getActiveShell(), Messages.PllDialogTitle);
		dialog.open();
		return null;
	}

}
