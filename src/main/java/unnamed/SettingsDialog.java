package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SettingsDialog extends Dialog{
	static final int WIDTH = 550;
	static final int HEIGHT = 250;
	Label firstLabel;
	Label secondLabel;
	Button okButton;
	Button cancelButton;
	Button applyButton;
	Shell parentShell;
	boolean changed;
	public SettingsDialog(Shell shell) {
		super(shell);
		throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}
	
	public boolean isValid(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void createControls() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected int getShellStyle() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected void configureShell(Shell shell) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected Point getInitialSize() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		throw new Error("Unresolved compilation problems: \n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}
}
