/*
 * The dialog loads its fields from Preferences once the controls exist. On OK it runs isValid,
 * which shows a warning and keeps the dialog open on the first problem; when the input passes, it
 * writes all three values back and closes. Only the OK and Cancel buttons are created.
 */
package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.obvelin.tools.register.preferences.Preferences;

/**
 * Asks the interval of the periodic read and whether to record the values read to a file; OK
 * keeps them in the Preferences.
 */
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
	private Text intervalText;
	private Button recordButton;
	private Text fileText;

	public SettingsDialog(Shell shell) {
		super(shell);
		parentShell = shell;
	}
	
	/**
	 * Checks run in a fixed order (empty, non-digit, below the minimum, missing file), and only
	 * the first failure is shown.
	 */
	public boolean isValid(){
		// the interval is a whole number of at least Preferences.getMinInterval() ms; recording needs a file
		String message = null;
		String text = intervalText.getText().trim();
		if (text.length() == 0) {
			message = Messages.SheduleSettingDialog_PleaseInputTheTimeInterval;
		} else if (!text.matches("\\d{1,9}")) {
			message = Messages.SheduleSettingDialog_PleaseInputValidTimeIntervalSuchAs1000;
		} else if (Integer.parseInt(text) < Preferences.getMinInterval()) {
			message = Messages.SheduleSettingDialog_TimeIntervalMustBeGreaterThan200;
		} else if (recordButton.getSelection() && fileText.getText().trim().length() == 0) {
			message = Messages.SheduleSettingDialog_PleaseSelectTheFilePath;
		}
		if (message != null) {
			MessageDialog.openWarning(getShell(), Messages.Warning, message);
		}
		return message == null;
	}
	
	private void createControls(Composite area) {
		((GridLayout) area.getLayout()).numColumns = 3;
		firstLabel = new Label(area, SWT.NONE);
		firstLabel.setText(Messages.TimeInterval + ":");
		intervalText = new Text(area, SWT.BORDER);
		intervalText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		secondLabel = new Label(area, SWT.NONE);
		secondLabel.setText(Messages.Unit_ms);
		recordButton = new Button(area, SWT.CHECK);
		recordButton.setText(Messages.PreferencePage_RecordingToFile);
		// The checkbox spans the whole row.
		recordButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		new Label(area, SWT.NONE).setText(Messages.PreferencePage_RecordingFile);
		fileText = new Text(area, SWT.BORDER);
		fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browseButton = new Button(area, SWT.PUSH);
		browseButton.setText(Messages.Button_browse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterExtensions(new String[] { "*.data" });
				String path = dialog.open();
				// Cancelling the file dialog returns null and leaves the field unchanged; the path
				// can also be typed by hand.
				if (path != null) {
					fileText.setText(path);
				}
			}
		});
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ScheduleAction_ScheduleSettingDialog_Title);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter also goes through okPressed and its
		// validation.
		okButton = createButton(parent, IDialogConstants.OK_ID, Messages.OK_BUTTON, true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, Messages.CANCEL_BUTTON, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(WIDTH, HEIGHT);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		createControls(area);
		// This must come after createControls, because the fields are null until then.
		intervalText.setText(String.valueOf(Preferences.getInterval()));
		recordButton.setSelection(Preferences.isRecordingToFile());
		fileText.setText(Preferences.getRecordingFile());
		return area;
	}

	@Override
	protected void okPressed() {
		// An invalid input keeps the dialog open; isValid has already shown the warning.
		if (!isValid()) {
			return;
		}
		// The text is trimmed exactly as isValid validated it, so parsing succeeds.
		Preferences.setInterval(Integer.parseInt(intervalText.getText().trim()));
		Preferences.setRecordingToFile(recordButton.getSelection());
		Preferences.setRecordingFile(fileText.getText().trim());
		// The JFace base sets the OK return code and closes the dialog.
		super.okPressed();
	}
}
