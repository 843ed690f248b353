/*
 * Performs a single read of whichever view is active in the workbench, choosing the read by the
 * part's type. Memory views and register editor views are read through ReadScheduler directly,
 * while I2C views get a job from ReadScheduler that is scheduled here. Any other part, or a null
 * step on the way from the workbench to the part, does nothing. Enabled only while ScheduleMonitor
 * reports no schedule running.
 */
package unnamed;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.obvelin.tools.register.ui.views.I2CView;
import org.obvelin.tools.register.ui.views.MemoryView;
import org.obvelin.tools.register.ui.views.RegisterEditorView;

public class ReadRegistersAction extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener {
	private String actionId = ReadRegistersAction.class.getName();

	public ReadRegistersAction(String label, ImageDescriptor image) {
		super(label, image);
		setId(actionId);
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}

	public void run() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		if (workbenchWindow == null) {
			return;
		}
		IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null) {
			return;
		}

		IWorkbenchPart part = page.getActivePart();
		if (part instanceof MemoryView) {
			MemoryView view = (MemoryView) part;
			// A memory read needs a start address; without one the user is asked to enter or
			// select one.
			if (view.getStartAddressHex() == null) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,
						Messages.MemoryEditor_Please_Input_StartAddress_Or_Select_An_Address);
				return;
			}

			ReadScheduler.INSTANCE.readMemory(view, false, BootState.INSTANCE.isBooted());
		} else if (part instanceof RegisterEditorView) {
			RegisterEditorView view = (RegisterEditorView) part;
			List<Register> registers = view.getRegisters();
			// A null or empty register list gives a warning instead of a read.
			if (registers == null || registers.isEmpty()) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,
						Messages.ScheduleAction_Empty_Register);
				return;
			}
			ReadScheduler.INSTANCE.readRegisters(view, false);
		} else if (part instanceof I2CView) {
			// Test if U-Boot is running.
			if (BootState.INSTANCE.isBooted()) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
						                  Messages.Warning, Messages.UBoot_NoI2C);
				return;
			}
			// I2C registers are read only when BootState reports not booted; while booted the
			// UBoot_NoI2C warning is shown instead.
			I2CView view = (I2CView) part;
			List<Register> registers = view.getRegisters();
			if (registers == null || registers.isEmpty()) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,
						Messages.ScheduleAction_Empty_Register);
				return;
			}
			
			// With a null job nothing is scheduled, and this action shows no message.
			Job job = ReadScheduler.INSTANCE.createReadI2cRegisterJob(view, registers, false);
			if (job != null) {
				job.schedule();
			}
		}
	}

	/**
	 * Disabled at start and suspend regardless of which view the schedule belongs to.
	 */
	public void onStart() {
		setEnabled(false);
	}

	public void onFinish() {
		setEnabled(!ScheduleMonitor.INSTANCE.isRunning());
	}

	public void onSuspend() {
		setEnabled(false);
	}

	public void onResume() {
		setEnabled(!ScheduleMonitor.INSTANCE.isRunning());
	}

	public void onUpdate() {
		setEnabled(!ScheduleMonitor.INSTANCE.isRunning());
	}

}
