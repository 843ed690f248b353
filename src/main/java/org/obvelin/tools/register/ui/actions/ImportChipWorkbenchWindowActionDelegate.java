package org.obvelin.tools.register.ui.actions;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.obvelin.tools.register.preferences.Preferences;

import unnamed.ChipXmlParser;
import unnamed.ConsoleWriter;
import unnamed.Messages;
import unnamed.RegisterViewUtils;

/**
 * Import Chip: copies a chip file the user chooses into the chip folder (Preferences.getChipHome),
 * asking before overwriting one, and shows it in the explorer's chip list.
 */
public class ImportChipWorkbenchWindowActionDelegate implements IWorkbenchWindowActionDelegate {

    /**
     * The folder of the last chosen file, where the next file dialog opens.
     */
    private static String lastFolder;

    /**
     * The chip folder, set by init.
     */
    File chipHome;

    private IWorkbenchWindow window;

    public ImportChipWorkbenchWindowActionDelegate() {
    }

    public void run(IAction action) {
        Shell shell = window.getShell();
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setFilterExtensions(new String[] { "*.xml", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
        dialog.setFilterPath(lastFolder != null ? lastFolder : new File(Preferences.getChipHome()).getAbsolutePath());
        String path = dialog.open();
        if (path == null) {
            return;
        }
        File file = new File(path);
        lastFolder = file.getParent();
        File target = new File(chipHome, file.getName());
        if (target.exists() && !MessageDialog.openQuestion(shell, Messages.Confirm,
                NLS.bind(Messages.ChipImport_File_exists_whether_to_overwrite_it, target.getName()))) {
            return;
        }
        if (loadFile(file)) {
            RegisterViewUtils.refreshExplorer();
            MessageDialog.openInformation(shell, Messages.Information, Messages.ChipImport_Finish_Import);
        } else {
            MessageDialog.openError(shell, Messages.Error, Messages.ChipImport_Failed_to_import_File);
        }
    }

    /**
     * Copies a readable chip file into the chip folder under its own name, replacing a file there.
     * A file that does not parse as a chip is not copied.
     *
     * @return true when the chip folder holds the file
     */
    boolean loadFile(File file){
        try {
            if (ChipXmlParser.parseChipFile(file) == null) {
                return false;
            }
        } catch (Exception e) {
            ConsoleWriter.writeWarningLine(e.getMessage());
            return false;
        }
        File target = new File(chipHome, file.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            // Opening the output would empty the source when both are the same file.
            if (target.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
            chipHome.mkdirs();
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            ConsoleWriter.writeWarningLine(e.getMessage());
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        this.window = window;
        this.chipHome = new File(Preferences.getChipHome());
    }

    public void closeStream(Closeable cl){
        if (cl == null) {
            return;
        }
        try {
            cl.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
