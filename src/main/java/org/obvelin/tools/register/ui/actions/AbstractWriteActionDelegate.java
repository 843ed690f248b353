/*
 * Base class for write-style workbench actions. It passes its own class name to
 * AbstractConnectionAction, keeps the window from init, and enables the action on every selection
 * change while enabled is true.
 */
package org.obvelin.tools.register.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

import unnamed.AbstractConnectionAction;

/**
 * Abstract class for those not-read actions
 *
 */

public abstract class AbstractWriteActionDelegate extends AbstractConnectionAction implements IWorkbenchWindowActionDelegate{

    IWorkbenchWindow window;
    /**
     * Read on each selectionChanged; nothing shown here sets it false.
     */
    boolean enabled = true;

    public AbstractWriteActionDelegate() {
        super(AbstractWriteActionDelegate.class.getName());
    }

    /**
     * Does nothing here; subclasses provide the real behavior.
     */
    public void run(IAction action) {
           //NO IMPL HERE
    }

    public void selectionChanged(IAction action, ISelection selection) {
            action.setEnabled(enabled);
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

}
