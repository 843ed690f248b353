/*
 * View-bound action with no run behaviour of its own, whose enabled state follows the read of its
 * view. Start and suspend disable it when ReadScheduler's active view part is this view. Finish
 * and resume re-enable it if another view is active or no schedule runs. Update disables it only
 * while ScheduleMonitor runs a schedule for this view.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;

public class ViewAction extends Action implements ActionStateListener,
		ReadScheduler.ChipChangeListener {
	private String actionId = ViewAction.class.getName();
	private IViewPart viewPart;

	public ViewAction(String label, ImageDescriptor image, IViewPart viewPart) {
		super(label, image);
		setId(actionId);
		this.viewPart = viewPart;
		ReadScheduler.INSTANCE.addChipChangeListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}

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

	@Override
	public void onUpdate() {
		if (ScheduleMonitor.INSTANCE.isRunning()) {
			setEnabled(ScheduleMonitor.INSTANCE.getViewPart() != viewPart);
		} else {
			setEnabled(true);
		}
	}

}
