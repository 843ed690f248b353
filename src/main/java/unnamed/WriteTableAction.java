/*
 * Writes the edited values of a shared list of compare items to the board in one job, then reads
 * the written addresses back and stores the results as board values. run checks the connection and
 * the list. startWriteJob collects only changed values into an AddressValueMap, confirms large
 * writes and asks ReadScheduler for the job. The job listener then reuses the same map for the
 * read-back and refreshes the table. Enabling follows ScheduleMonitor: off while a schedule starts
 * or is suspended, on again once none runs.
 */
package unnamed;

import java.util.List;
import java.util.Set;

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
import org.obvelin.exceptions.InvalidHexStringException;

public class WriteTableAction extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener {
	private List<CompareItem2> items;
	private TableViewer tableViewer;
	private IViewPart viewPart;
	
	public WriteTableAction() {
		setId(WriteTableAction.class.getName());
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}
	
	public WriteTableAction(String text,  
			                List<CompareItem2> items, 
			                TableViewer tableViewer, 
			                ImageDescriptor imageDescriptor,
			                IViewPart viewPart) {
		setImageDescriptor(imageDescriptor);
		setText(text);
		setToolTipText(getText());
		setId(WriteTableAction.class.getName());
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
		
		if (items.isEmpty()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					                  Messages.Warning,
					                  Messages.ScheduleAction_Empty_Table);
			return;
		}
		
		// An invalid hex value stops the write before any job, and the user is told.
		try {
			startWriteJob();
		} catch (InvalidHexStringException e) {
			e.printStackTrace();
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error,
					Messages.ReadWriteHandler_InvalidHexString_Exception);
		}
	}
	
	private void startWriteJob() throws InvalidHexStringException {
		// The map holds the values to write and, after the job, is reused for the read-back of the
		// same addresses.
		final AddressValueMap valueMap = new AddressValueMap();
		// Only items with a non-null value that differs from getBoardValue are written. For
		// example, value "0x10" with board value "0x10" is skipped.
		for (CompareItem2 item : items) {
			String value = item.getValue();
			if (value != null && !value.equals(item.getBoardValue())) {
				valueMap.setValue(item.getAddress(), item.getValue());
			}
		}
		
		// Zero changed values means there is nothing to write, and the user is told all the data
		// are the same.
		int size = valueMap.getAddresses().size();
		if (size == 0) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					                  Messages.Warning,
					                  Messages.All_the_data_are_the_same);
			return;
		}
		
		// More than 50 addresses, for example 51, needs the user's confirmation; exactly 50 is
		// written without asking.
		if (size > 50) {
			boolean confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
					                                    Messages.Confirm,
					                                    Messages.Writing_data_may_take_a_moment_are_you_sure_going_on);
			if (!confirm) {
				return;
			}
		}
		
		Job job = ReadScheduler.INSTANCE.createWriteJob(viewPart, valueMap);
		if (job == null)
			return;
		
		job.addJobChangeListener(new JobChangeAdapter() {
			// Runs on the job's thread once the write ends; a failed status skips the read-back.
			public void done(IJobChangeEvent event) {
				IStatus status = event.getResult();
				if (status.isOK()) {
					// The connection is fetched and checked again, because it may have dropped
					// during the write.
					final IConnection<?> connection = ConnectionManager.INSTANCE.getActiveConnection();
					if (connection != null && connection.isConnected()) {
						Set<String> addressSet = valueMap.getAddresses();
						// Each written address is reset to null before readAllWords, so a non-null
						// value found afterwards comes from that read and not from the value
						// written.
						for (String address : addressSet) {
							try {
								valueMap.setValue(address, null);
							} catch (InvalidHexStringException e) {
								e.printStackTrace();
							}
						}
						
						try {
							RegisterComm.INSTANCE.readAllWords(connection, valueMap);
							for (CompareItem2 item : items) {
								// Items are matched by their address formatted with formatHex32;
								// an item with no value in the map keeps its old board value.
								String hex = valueMap.getValue(HexUtil.formatHex32(item.getAddress(), true));
								if (hex != null) {
									item.setBoardValue(hex);
								}
							}
							
							// The refresh is posted to the UI thread without waiting, as this
							// listener runs on the job's thread.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									tableViewer.refresh();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openError(Display.getDefault().getActiveShell(),
											                Messages.Error,
											                Messages.ReadWriteHandler_Error_Occurs_While_Reading_Data);
								}
							});
							return;
						}
					} else {
						// syncExec blocks the job thread until the error dialog closes.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(Display.getDefault().getActiveShell(),
										                Messages.Error,
										                Messages.ReadWriteHandler_No_Connection_Found);
							}
						});
					}
				} else {
					return;
				}
			}
		});

		job.schedule();
	}

	/**
	 * Disabled at start and suspend regardless of which view owns the schedule.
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
