/*
 * Base for actions that are greyed out while a periodic read is busy. Either constructor registers
 * the instance with ReadScheduler for chip changes and with ScheduleMonitor for schedule events.
 * Start and suspend disable it, while finish, resume and update enable it only if ScheduleMonitor
 * reports no schedule running. run is empty.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractConnectionAction extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener {
	private String actionId = AbstractConnectionAction.class.getName();

	public AbstractConnectionAction(String label, ImageDescriptor image) {
		super(label, image);
		setId(actionId);
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}
	
	public AbstractConnectionAction(String label) {
		super(label);
		setId(actionId);
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}
	
	public void run() {
		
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
