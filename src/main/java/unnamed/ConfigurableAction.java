/*
 * Toggles the periodic read of its own view and shows by its image whether that read runs. run
 * stops the schedule when its view already owns it. Otherwise it checks that the view has
 * something to read, asks before taking over another view's schedule, opens SettingsDialog and
 * starts ScheduleMonitor with the interval from Preferences. onUpdate is called by ScheduleMonitor
 * and once from the constructor, and keeps the selected flag and image in step with the monitor.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.obvelin.tools.register.preferences.Preferences;
import org.obvelin.tools.register.ui.views.I2CView;
import org.obvelin.tools.register.ui.views.MemoryView;
import org.obvelin.tools.register.ui.views.RegisterEditorView;

/**
 * Starts and stops the periodic read of its view (ScheduleMonitor); SettingsDialog asks the
 * interval first. Its image shows whether the read of its view runs.
 */
public class ConfigurableAction extends Action implements ActionStateListener {
	private String preferenceKey;

	protected ImageDescriptor enabledImage, disabledImage;

	/**
	 * Kept apart from Action's own checked state; setSelected is the one place that changes it,
	 * and it changes the image at the same time.
	 */
	private boolean checked;
	private IViewPart viewPart;

	public ConfigurableAction(IViewPart viewPart) {
		super();
		this.viewPart = viewPart;
		setId(ConfigurableAction.class.getName());
		enabledImage = IconCache.getImageDescriptor(IconCache.SCHEDULE_RUNNING_ICON);
		disabledImage = IconCache.getImageDescriptor(IconCache.SCHEDULE_STOP_ICON);
		// Tooltip and image are set before the listener is added, so a new action already matches
		// a schedule that is running.
		readPreference();
		onUpdate();
		ScheduleMonitor.INSTANCE.addListener(this);
	}

	public void run() {
		ScheduleMonitor monitor = ScheduleMonitor.INSTANCE;
		if (monitor.isRunning() && monitor.getViewPart() == viewPart) {
			monitor.stop(viewPart);
			return;
		}
		Shell shell = viewPart.getSite().getShell();
		String warning = null;
		// A memory view needs a start address, and the two register views need at least one
		// register; otherwise a warning is shown instead of starting.
		if (viewPart instanceof MemoryView && ((MemoryView) viewPart).getStartAddressHex() == null) {
			warning = Messages.ScheduleAction_Please_Input_StartAddress_First;
		} else if (viewPart instanceof RegisterEditorView && ((RegisterEditorView) viewPart).getRegisters().isEmpty()
				|| viewPart instanceof I2CView && ((I2CView) viewPart).getRegisters().isEmpty()) {
			warning = Messages.ScheduleAction_Empty_Register;
		}
		if (warning != null) {
			MessageDialog.openWarning(shell, Messages.Warning, warning);
			return;
		}
		// a schedule of another view is taken over only if the user agrees
		if (monitor.isRunning()) {
			if (!monitor.askTakeOver()) {
				return;
			}
			monitor.stopCurrent();
		}
		// Cancelling here leaves nothing running, even when a schedule of another view was just
		// stopped above.
		if (new SettingsDialog(shell).open() != Window.OK) {
			return;
		}
		// The tooltip is rebuilt after the dialog so it shows the interval that start receives.
		readPreference();
		monitor.start(Preferences.getInterval(), viewPart);
	}

	private void readPreference() {
		// the tooltip tells the interval and the recording file
		setToolTipText(Messages.ScheduleAction_ToolTip + " (" + Preferences.getInterval() + " " + Messages.Unit_ms
				+ (Preferences.isRecordingToFile() ? ", " + Preferences.getRecordingFile() : "") + ")");
	}

	public boolean isSelected() {
		return checked;
	}

	private void updateImage() {
		setImageDescriptor(checked ? enabledImage : disabledImage);
	}

	public void setSelected(boolean selected) {
		checked = selected;
		updateImage();
	}

	@Override
	public void onUpdate() {
		// selected while the periodic read of this view runs
		setSelected(ScheduleMonitor.INSTANCE.isRunning() && ScheduleMonitor.INSTANCE.getViewPart() == viewPart);
	}

}
