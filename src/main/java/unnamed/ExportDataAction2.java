/*
 * Exports the data of the memory view that is active in the workbench when run, and keeps itself
 * enabled except while its own view is being read. run walks from the workbench down to the active
 * part, stopping silently at any null step, and opens a file dialog on that view's memory model.
 * The ReadScheduler and ScheduleMonitor callbacks compare the active or scheduled view part to the
 * one given at construction.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.obvelin.tools.register.ui.views.MemoryView;

public class ExportDataAction2 extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener {
	private String actionId = ExportDataAction2.class.getName();
	private IViewPart viewPart;

	public ExportDataAction2(String label, ImageDescriptor imageDescriptor, IViewPart viewPart) {
		super(label, imageDescriptor);
		setId(actionId);
		this.viewPart = viewPart;
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}

	/**
	 * Acts on the active workbench part rather than the view given at construction, and does
	 * nothing when that part is not a MemoryView.
	 */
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
			byte[] data = view.getMemoryModel().getData();
			// A null or empty buffer gives a warning instead of a dialog with nothing to write.
			if (data == null || data.length == 0) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,
						Messages.MemoryEditor_No_data_to_export);
				return;
			}

			new ImportFileDialog(Display.getDefault().getActiveShell(), view.getMemoryModel(), 
					   Messages.Export_Data).open();
		}
	}
	
	/**
	 * Start and suspend disable the action only when the scheduler's active view is this one; in
	 * that case finish and resume enable it again once no schedule runs.
	 */
	public void onStart() {
		setEnabled(ReadScheduler.INSTANCE.getActiveViewPart() != viewPart);
	}

	public void onFinish() {
		if (ReadScheduler.INSTANCE.getActiveViewPart() != viewPart) {
			setEnabled(true);
		} else {
			setEnabled(!ScheduleMonitor.INSTANCE.isRunning());
		}
	}

	public void onSuspend() {
		setEnabled(ReadScheduler.INSTANCE.getActiveViewPart() != viewPart);
	}

	public void onResume() {
		if (ReadScheduler.INSTANCE.getActiveViewPart() != viewPart) {
			setEnabled(true);
		} else {
			setEnabled(!ScheduleMonitor.INSTANCE.isRunning());
		}
	}

	public void onUpdate() {
		if (ScheduleMonitor.INSTANCE.isRunning()) {
			setEnabled(ScheduleMonitor.INSTANCE.getViewPart() != viewPart);
		} else {
			setEnabled(true);
		}
	}

}
