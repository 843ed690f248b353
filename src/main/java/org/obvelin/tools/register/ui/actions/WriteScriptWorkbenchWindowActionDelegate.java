/*
 * Writes a script file to the device. run checks that there is a connected active connection,
 * stops a running scheduled monitor only after the user agrees, and lets the user pick a .data
 * file. writeScript reads the whole file into a list of lines and passes the list to
 * ApplicationContext.scriptWriter, warning the user when the file is empty and showing an error
 * when reading fails.
 */
package org.obvelin.tools.register.ui.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;

import unnamed.ApplicationContext;
import unnamed.Messages;
import unnamed.ScheduleMonitor;

public class WriteScriptWorkbenchWindowActionDelegate extends
    AbstractWriteActionDelegate {
    @Override
    public void run(IAction action) {
        IConnection<?> conn = ConnectionManager.INSTANCE.getActiveConnection();
        if ((conn == null) || (!conn.isConnected())) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        Messages.Warning, Messages.ReadWriteHandler_No_Connection_Found);
            return;
        }
        if (ScheduleMonitor.INSTANCE.isRunning()) {
            if (!ScheduleMonitor.INSTANCE.askTakeOver()) {
                return;
            }
            ScheduleMonitor.INSTANCE.stopCurrent();
        }
        FileDialog dialog = new FileDialog(Display.getDefault()
                    .getActiveShell(), SWT.OPEN);
        dialog.setFilterExtensions(new String[] { "*.data" , "*.*"});
        String fileName = dialog.open();
        // A cancelled file dialog returns null and ends the action.
        if (fileName == null)
            return;
        writeScript(conn, new File(fileName));
    }

    /**
     * Returns every line of the file in order, without line terminators. An empty file yields an
     * empty list.
     */
    public static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader br = null;
        try {
            // Decoded with the charset named by the file.encoding system property.
            br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), System
                            .getProperty("file.encoding")));

            String line = null;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } finally {
            // The reader is closed even when reading throws, and the IOException still propagates.
            if (br != null) {
                br.close();
            }
        }
    }

    public static void writeScript(final IConnection<?> conn, final File file) {
        try {
            final List<String> lines = readLines(file);
            // An empty file shows a warning, and nothing is sent to the device.
            if (lines.isEmpty()) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        Messages.Warning, Messages.FileContentIsEmpty);
                return;
            }
            ApplicationContext.scriptWriter.writeLines(conn, lines);
        } catch (IOException e) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                        Messages.Error, Messages.LoadFileError);
        }
    }
}
