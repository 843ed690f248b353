package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;

/**
 * Every member throws Error, so construction always fails. No instance exists and no listener is
 * registered.
 */
public class ConfigurableAction extends Action implements ActionStateListener {
	private String preferenceKey;

	protected ImageDescriptor enabledImage, disabledImage;

	private boolean checked;
	private IViewPart viewPart;

	public ConfigurableAction(IViewPart viewPart) {
		super();
		// Throws before any field is set or any listener is added.
		throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public void run() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void readPreference() {
		throw new Error("Unresolved compilation problems: \n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public boolean isSelected() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void updateImage() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSelected(boolean selected) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void onUpdate() {
		throw new Error("Unresolved compilation problem: \n");
	}

}
