/*
 * Opens the GPIO configuration dialog, but only when the active connection exists and is
 * connected; otherwise it shows a warning. If a periodic schedule is running, the user must agree
 * to take over, and that schedule is stopped before the dialog opens.
 */
package org.obvelin.tools.register.ui.handles;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;

import unnamed.GpioConfigDialog;
import unnamed.Messages;
import unnamed.ScheduleMonitor;

/**
 * GPIO Configure Handler
 * 
 */
public class GpioConfigHandle extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IConnection<?> connection = ConnectionManager.INSTANCE
				.getActiveConnection();
		// A null connection and a connection that is not connected both lead to the same warning.
		if (connection != null && connection.isConnected()) {
			if (ScheduleMonitor.INSTANCE.isRunning()) {
				boolean takeOver = ScheduleMonitor.INSTANCE.askTakeOver();
				// When the user declines, the handler returns at once and the running schedule is
				// left untouched.
				if (!takeOver) {
					return null;
				}
				ScheduleMonitor.INSTANCE.stopCurrent();
			}
			GpioConfigDialog dialog = new GpioConfigDialog(Display.getDefault()
					.getActiveShell(), Messages.GpioConfigDialog_TITLE);
			dialog.open();
		} else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					Messages.Warning, Messages.ReadWriteHandler_No_Connection_Found);

		}
		// Every path returns null, which is the usual handler result when there is nothing to
		// report.
		return null;
	}

}
