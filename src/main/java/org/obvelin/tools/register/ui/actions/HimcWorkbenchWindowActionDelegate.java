/*
 * Opens the memory-clear dialog. It runs the same checks as the other write actions: there must be
 * a connected active connection, and a running scheduled monitor is stopped only after the user
 * agrees to the takeover.
 */
package org.obvelin.tools.register.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;

import unnamed.Messages;
import unnamed.MemoryClearDialog;
import unnamed.ScheduleMonitor;

public class HimcWorkbenchWindowActionDelegate extends AbstractWriteActionDelegate {

  @Override
  public void run(IAction action) {
    IConnection<?> conn = ConnectionManager.INSTANCE.getActiveConnection();
    if ((conn == null) || (!conn.isConnected())) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning, Messages.ReadWriteHandler_No_Connection_Found);
      return;
    }
    if (ScheduleMonitor.INSTANCE.isRunning()) {
      if (!ScheduleMonitor.INSTANCE.askTakeOver()) {
        return;
      }
      ScheduleMonitor.INSTANCE.stopCurrent();
    }
    // Parents the dialog on the display's active shell rather than on the window stored by init.
    MemoryClearDialog dialog = new MemoryClearDialog(Display.getDefault().getActiveShell(), Messages.MemoryClear);
    dialog.open();
  }
}
