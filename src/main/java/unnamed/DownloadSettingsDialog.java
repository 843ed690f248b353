/*
 * Shows a chip name and the path of a .fsc frame-settings file in read-only fields, and lets the
 * user pick another .fsc file. setFile keeps the file and chip name in step. loadSettings copies
 * them into the fields and calls validateInput, which sets or clears the error message and
 * refreshes the browse button and the file-status line. The overridden setErrorMessage ties the OK
 * button's enabled state to whether an error is shown. A check box writes a preference that
 * decides whether the dialog appears on serial connections.
 */
package unnamed;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.obvelin.tools.register.preferences.Preferences;

/**
 * Offers the U-Boot agent on a serial connection: shows the chip and its frame-settings file
 * (UBootDownloader.SETTINGS_DIR + chip + ".fsc"). OK ("Enter U-Boot Mode") starts the download
 * with getFile(); Cancel ("Continue") goes on without it.
 */
public class DownloadSettingsDialog extends TitleAreaDialog {
	
	/**
	 * One page only; the index is kept for callers that ask for it.
	 */
	int pageIndex,totalPages;
	private String chipName;
	private Text pathText;
	private int retryCount;
	private boolean serialMode;
	Button browseButton;
	private Text nameText;
	private File file;
	private boolean enableMultiStep;
	private Label statusLabel;
	private Button okButton;

	/**
	 * The chip name is the file name with a trailing ".fsc" removed, so "dir/ABC.fsc" gives "ABC".
	 * The match is case-sensitive, so "ABC.FSC" stays "ABC.FSC".
	 */
	public DownloadSettingsDialog(Shell parent,String fileName,boolean serial) {
		super(parent);
		this.file = new File(fileName);
		this.chipName = file.getName().replaceFirst("\\.fsc$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.serialMode = serial;
		this.totalPages = 1;
	}

	public DownloadSettingsDialog(Shell parent,String chipName) {
		this(parent, UBootDownloader.SETTINGS_DIR + chipName + ".fsc", true); //$NON-NLS-1$
	}
	
	/**
	 * Opens the dialog alone, for a look at it: args[0] is the chip name.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		DownloadSettingsDialog dialog = new DownloadSettingsDialog(new Shell(display), args.length > 0 ? args[0] : "SAMPLE"); //$NON-NLS-1$
		System.out.println(dialog.open() == OK ? dialog.getFile() : null);
		display.dispose();
	}

	protected void handleShellCloseEvent() {
		// Closing the window is the same as Continue.
		setReturnCode(CANCEL);
		super.handleShellCloseEvent();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.UBoot_Dialog_Caption);
		setMessage(Messages.UBoot_Label_Tips_Default);
		Composite page = new Composite(area, SWT.NONE);
		page.setLayoutData(new GridData(GridData.FILL_BOTH));
		buildLayout(page);
		// The controls exist at this point, but the OK button is not created until the button bar
		// is built, so this first validation cannot enable or disable it yet.
		loadSettings();
		return area;
	}
	
	private void buildLayout(Composite page) {
		page.setLayout(new GridLayout(3, false));
		new Label(page, SWT.NONE).setText("Chip:"); //$NON-NLS-1$
		nameText = new Text(page, SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		nameText.setLayoutData(data);

		new Label(page, SWT.NONE).setText(Messages.File + ":"); //$NON-NLS-1$
		pathText = new Text(page, SWT.BORDER | SWT.READ_ONLY);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		browseButton = new Button(page, SWT.PUSH);
		browseButton.setText(Messages.Button_browse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The file dialog opens in SETTINGS_DIR, resolved against the working directory. A
				// cancelled dialog returns null and leaves the current file and chip name
				// unchanged.
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterPath(new File(UBootDownloader.SETTINGS_DIR).getAbsolutePath());
				dialog.setFilterExtensions(new String[] { "*.fsc" }); //$NON-NLS-1$
				String path = dialog.open();
				if (path != null) {
					setFile(new File(path));
					loadSettings();
				}
			}
		});

		final Button hideButton = new Button(page, SWT.CHECK);
		hideButton.setText(Messages.UBoot_Check_NoTipsDialogAndNoUBoot);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		hideButton.setLayoutData(data);
		hideButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The preference is the inverse of the box: ticking it stores false, so the dialog
				// is not shown on serial connections.
				Preferences.setUBootDialogShownIfSerial(!hideButton.getSelection());
			}
		});

		statusLabel = new Label(page, SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		statusLabel.setLayoutData(data);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// super.createButtonBar has now created okButton through createButtonsForButtonBar, so
		// validating again applies the error state to the OK button.
		validateInput();
		return buttonBar;
	}

	/**
	 * Only a serial connection can start the agent; a missing settings file is shown but left to
	 * UBootDownloader to report.
	 */
	protected void validateInput(){
		if (!serialMode) {
			setErrorMessage(Messages.Only_Serial_Connect_uBoot);
		} else {
			setErrorMessage(null);
		}
		updateControls();
	}
	
	@Override
	public void setErrorMessage(String newErrorMessage) {
		super.setErrorMessage(newErrorMessage);
		// okButton is null before the button bar exists and disposed after close. Otherwise OK is
		// enabled exactly when no error message is set.
		if (okButton != null && !okButton.isDisposed()) {
			okButton.setEnabled(newErrorMessage == null);
		}
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, Messages.UBoot_Button_EnterUBootMode, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.UBoot_Button_Continue, false);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.UBoot_Dialog_Caption);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// OK is ignored outside serial mode even if the button was enabled, so the dialog stays
		// open.
		if (buttonId == IDialogConstants.OK_ID && !serialMode) {
			return;
		}
		super.buttonPressed(buttonId);
	}
	
	void loadSettings() {
		// Before createDialogArea or after disposal this does nothing. A setFile made before open
		// only stores the values, and createDialogArea shows them later.
		if (nameText == null || nameText.isDisposed()) {
			return;
		}
		nameText.setText(chipName == null ? "" : chipName); //$NON-NLS-1$
		pathText.setText(file == null ? "" : file.getPath()); //$NON-NLS-1$
		validateInput();
	}

	private void updateControls() {
		if (browseButton != null && !browseButton.isDisposed()) {
			// Browsing for another settings file is allowed only in serial mode.
			browseButton.setEnabled(serialMode);
		}
		refreshStatus();
	}
	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// The computed initial size becomes the minimum, so the user cannot shrink the dialog
		// below it.
		getShell().setMinimumSize(getInitialSize());
	}
	
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		// The width is raised to at least 520 pixels and the height is kept: 430x300 becomes
		// 520x300, while 600x300 stays unchanged.
		return new Point(Math.max(size.x, 520), size.y);
	}
	
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * The frame-settings file; its name without ".fsc" is the chip name the download uses.
	 */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
		// The file must not be null, because getName is called on it. The chip name is derived as
		// in the constructor.
		this.chipName = file.getName().replaceFirst("\\.fsc$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isSerialMode() {
		return serialMode;
	}

	public void setSerialMode(boolean serialMode) {
		// This only stores the flag. The error message and button states follow on the next
		// validateInput, for example through loadSettings.
		this.serialMode = serialMode;
	}

	private void refreshStatus() {
		if (statusLabel == null || statusLabel.isDisposed()) {
			return;
		}
		// A file that is missing or is a directory gets the not-found text. A null file or a
		// regular file clears the line.
		if (file != null && !file.isFile()) {
			statusLabel.setText(NLS.bind(Messages.File_FILE_not_found, file.getPath()));
		} else {
			statusLabel.setText(""); //$NON-NLS-1$
		}
	}

}
