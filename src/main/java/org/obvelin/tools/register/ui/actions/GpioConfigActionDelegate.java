/*
 * Opens the GPIO configuration dialog for the active connection. It first requires a connected
 * connection, warning the user otherwise. A running scheduled monitor must give way after the user
 * agrees, and it is stopped before the dialog opens.
 */
package org.obvelin.tools.register.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;

import unnamed.GpioConfigDialog;
import unnamed.Messages;
import unnamed.ScheduleMonitor;

public class GpioConfigActionDelegate implements IWorkbenchWindowActionDelegate {

  public void run(IAction action) {
    IConnection<?> conn = ConnectionManager.INSTANCE.getActiveConnection();
    // A null connection and a disconnected connection both produce the same warning.
    if ((conn == null) || (!conn.isConnected())) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning, Messages.ReadWriteHandler_No_Connection_Found);
      return;
    }
    if (ScheduleMonitor.INSTANCE.isRunning()) {
      // If the user declines the takeover, the monitor keeps running and no dialog opens.
      if (!ScheduleMonitor.INSTANCE.askTakeOver()) {
        return;
      }
      ScheduleMonitor.INSTANCE.stopCurrent();
    }
    // Uses the window stored by init, so run requires init to have been called first.
    GpioConfigDialog dialog = new GpioConfigDialog(this.window.getShell(), Messages.GpioConfigDialog_TITLE);
    dialog.open();
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }

  public void dispose()
  {
  }

  IWorkbenchWindow window;
  public void init(IWorkbenchWindow window)
  {
    this.window = window;
  }
}
