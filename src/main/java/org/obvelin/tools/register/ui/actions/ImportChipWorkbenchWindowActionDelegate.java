package org.obvelin.tools.register.ui.actions;

import java.io.Closeable;
import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImportChipWorkbenchWindowActionDelegate implements IWorkbenchWindowActionDelegate {

    private static String pendingPath;

    public ImportChipWorkbenchWindowActionDelegate() {
        throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n");
    }

    public void run(IAction action) {
        throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
    }

    private void loadFile(File path){
        throw new Error("Unresolved compilation problem: \n");
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void closeStream(Closeable cl){
        throw new Error("Unresolved compilation problem: \n");
    }
}
