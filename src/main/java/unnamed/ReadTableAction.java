/*
 * Reads the board values of a shared list of compare items in one background job and refreshes the
 * table when the job succeeds. run checks for a connected ConnectionManager connection and a
 * non-empty list before startJob asks ReadScheduler for the job. Like the other read and write
 * actions, it is disabled while any schedule starts or is suspended, and enabled again once
 * ScheduleMonitor reports none running.
 */
package unnamed;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;

public class ReadTableAction extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener {
	/**
	 * The list passed in is kept, not copied, so later changes the table makes to it are what run
	 * sees.
	 */
	private List<CompareItem2> items;
	private TableViewer tableViewer;
	private IViewPart viewPart;
	
	public ReadTableAction() {
		setId(ReadTableAction.class.getName());
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}
	
	public ReadTableAction(String text,  
			               List<CompareItem2> items, 
			               TableViewer tableViewer, 
			               ImageDescriptor imageDescriptor,
			               IViewPart viewPart) {
		setImageDescriptor(imageDescriptor);
		setText(text);
		setToolTipText(getText());
		setId(ReadTableAction.class.getName());
		this.items = items;
		this.tableViewer = tableViewer;
		this.viewPart = viewPart;
		// Register listeners.
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}
	
	@Override
	public void run() {
		IConnection<?> connection = ConnectionManager.INSTANCE.getActiveConnection();
		if (connection == null || !connection.isConnected()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					                  Messages.Warning,
					                  Messages.ReadWriteHandler_No_Connection_Found);
			return;
		}
		
		// Checked after the connection, so a missing connection is reported first.
		if (items.isEmpty()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					                  Messages.Error,
					                  Messages.ScheduleAction_Empty_Table);
			return;
		}
		
		startJob();
	}
	
	private void startJob() {
		Job job = ReadScheduler.INSTANCE.createReadJob(items, viewPart);
		if (job == null)
			return;
		
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// done runs outside the UI thread, so the status check and the refresh are posted
				// to the display.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						IStatus status = event.getResult();
						// A failed or cancelled job leaves the table as it was.
						if (status.isOK()) {
							if (tableViewer != null) {
								tableViewer.refresh();
							}
						}
					}
				});
			}
		});

		// Marked as a user job so the platform shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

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
