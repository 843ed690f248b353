/*
 * Shows a dialog that reads and writes one GPIO setting: a group id typed as text, plus a bit, a
 * direction and a level picked from read-only combos. createDialogArea builds the widgets and
 * fills them. The Read and Set buttons copy the widgets into the shared GpioConfig through
 * readWidgets and pass it to jobs from ReadScheduler.scheduler. A finished read job copies the
 * config back into the widgets with updateWidgets, and a set job that ends without an exception
 * starts a read. Job results arrive off the UI thread and are moved onto it with asyncExec before
 * any widget is touched.
 */
package unnamed;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GpioConfigDialog extends TitleAreaDialog {
	public GpioConfigDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Order matters: populateWidgets ends in updateButtonState, which enables or disables
		// readButton and setButton, so createActionArea must have built them first.
		createGroupArea(area);
		createActionArea(area);
		populateWidgets();
		
		return area;
	}
	
	private void createGroupArea(Composite area) {
		Composite contentArea = new Composite(area, SWT.NONE);
		// Four columns hold two label and field pairs per row, so the four labelled fields lay out
		// in two rows.
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 20;
		layout.marginBottom = 20;
		contentArea.setLayout(layout);
		contentArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		
		Label groupIdLabel = new Label(contentArea, SWT.NONE);
		groupIdLabel.setText("GPIO group");
		groupIdText = new Text(contentArea, SWT.BORDER);
		groupIdText.setLayoutData(createComboLayoutData());
		// Every edit of the group id rechecks it, so both buttons follow the text as it is typed.
		groupIdText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateButtonState();
			}
		});
		
		Label label = new Label(contentArea, SWT.NONE);
		label.setText(Messages.GpioConfigDialog_BIT);
		bitCombo = new Combo(contentArea, SWT.BORDER | SWT.READ_ONLY);
		bitCombo.setLayoutData(createComboLayoutData());

		label = new Label(contentArea, SWT.NONE);
		label.setText(Messages.GpioConfigDialog_DIRECTION);
		directionCombo = new Combo(contentArea, SWT.BORDER | SWT.READ_ONLY);
		directionCombo.setLayoutData(createComboLayoutData());

		label = new Label(contentArea, SWT.NONE);
		label.setText(Messages.GpioConfigDialog_LEVEL);
		levelCombo = new Combo(contentArea, SWT.BORDER | SWT.READ_ONLY);
		levelCombo.setLayoutData(createComboLayoutData());
	}
	
	private void createActionArea(Composite area) {
		Composite actionArea = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 50;
		actionArea.setLayout(layout);
		actionArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		
		readButton = new Button(actionArea, SWT.NONE);
		readButton.setLayoutData(createButtonLayoutData());
		readButton.setText(Messages.GpioConfigDialog_READ_BUTTON);
		readButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				readSettings();
			}
		});
		
		setButton = new Button(actionArea, SWT.NONE);
		setButton.setLayoutData(createButtonLayoutData());
		setButton.setText(Messages.GpioConfigDialog_SET);
		setButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				writeSettings();
			}
		});
	}

	private void writeSettings() {
		readWidgets();
		
		// The set job gets the config's four fields as separate values, while readSettings hands
		// over the config object itself.
		Job setJob = ReadScheduler.scheduler.createJob(
				Messages.GpioConfigDialog_SET_JOB,
				config.getGpioId(),
				config.getBit(),
				config.getDirection(),
				config.getLevel());
		
		// createJob may return null; then nothing is scheduled and no message is shown.
		if (setJob == null)
			return;
		
		setJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// An exception in the result's status is shown in an error dialog, and the
				// follow-up read is skipped.
				if (event.getResult().getException() != null) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(getShell(), Messages.Error, 
									event.getResult().getException().getMessage());
						}
					});
					return;
				}
				// readSettings reads the widgets, so it runs on the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						readSettings();
					}
				});
			}
		});
		// The listener comes first, so a job that ends at once still reaches done().
		setJob.schedule();
	}

	/**
	 * Reads the widgets first so the job sees the current group id and choices; on success
	 * updateWidgets copies the config's fields back into the widgets.
	 */
	private void readSettings() {
		readWidgets();
		
		Job readJob = ReadScheduler.scheduler.createJob(
				Messages.GpioConfigDialog_READ_JOB,
				config);
		
		if (readJob == null)
			return;

		readJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().getException() != null) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(getShell(),
									Messages.Error, event.getResult()
											.getException().getMessage());
						}
					});
					return;
				}
				// done runs on the job's thread, so updateWidgets is posted to the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						updateWidgets();
					}
				});
			}
		});
		readJob.schedule();
	}
	
	private void populateWidgets() {
		setTitle(title);
		
		int[] bitValues = config.bitValues;
		// Each value becomes an item named after it, for example value 3 gives "Bit3".
		for (int bitIndex = 0; bitIndex < bitValues.length; bitIndex++) {
			bitCombo.add("Bit" + bitValues[bitIndex]); 
		}
		// Preselects the first bit, the output direction and the high level.
		bitCombo.select(0);
		
		directionCombo.setItems(new String[]{inputItem, outputItem});
		directionCombo.select(1);
		
		levelCombo.setItems(new String[]{lowItem, highItem});
		levelCombo.select(1);
		
		// The group id text starts empty, so both buttons start disabled.
		updateButtonState();
	}
	
	private void readWidgets() {
		// The group id is trimmed, as updateButtonState checks it, and goes through
		// normalizeGroupId, so decimal text is rewritten before it is stored.
		config.setGpioId(normalizeGroupId(groupIdText.getText().trim()));
		// Stores the combo index, not the bitValues entry: with bitValues {4, 5}, choosing "Bit5"
		// stores 1, and updateWidgets selects by that same index.
		config.setBit(bitCombo.getSelectionIndex());
		// Any text other than the input item counts as output, and any other than the low item
		// counts as high.
		config.setDirection(directionCombo.getText().equals(inputItem) ? GpioConfig.DIRECTION_IN : GpioConfig.DIRECTION_OUT);
		config.setLevel(levelCombo.getText().equals(lowItem) ? GpioConfig.LEVEL_LOW : GpioConfig.LEVEL_HIGH);
	}
	
	private void updateWidgets() {
		// setText fires the modify listener, so the button state is rechecked against the returned
		// group id.
		groupIdText.setText(config.getGpioId());
		bitCombo.select(config.getBit());
		// Direction and level are used directly as item indexes, where input and low sit at 0 and
		// output and high at 1.
		directionCombo.select(config.getDirection());
		levelCombo.select(config.getLevel());
	}
	
	/**
	 * Enables both buttons only when the trimmed text is non-empty and wholly matches
	 * groupIdPattern: "0x1F" and "42" pass, while "0x", "abc" and "0x123456789" do not.
	 */
	private void updateButtonState() {
		boolean matches = true;
		String groupId = groupIdText.getText().trim();
		if (groupId.isEmpty()) {
			matches = false;
		} else {
			matches = groupIdPattern.matcher(groupId).matches();
		}
		
		readButton.setEnabled(matches);
		setButton.setEnabled(matches);
	}
	
	/**
	 * Hex text is returned as typed; decimal text goes through Long.parseLong and back, which
	 * drops leading zeros, so "007" becomes "7".
	 */
	private String normalizeGroupId(String groupId) {
		// Check for hex number
		if (groupId.startsWith("0x") || groupId.startsWith("0X")) {
			return groupId;
		}
		// Normalize a decimal number
		long value = Long.parseLong(groupId);
		return value + "";
	}

	/**
	 * Left empty so the button bar has no OK or Cancel; the dialog's only actions are Read and
	 * Set.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	private GridData createComboLayoutData() {
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		layoutData.widthHint = 130;
		return layoutData;
	}
	
	private GridData createButtonLayoutData() {
		GridData layoutData = new GridData();
		layoutData.widthHint = 100;
		return layoutData;
	}
	
	@Override
	protected Point getInitialSize() {
		// At least the size the contents need with this platform's fonts.
		Point size = super.getInitialSize();
		// A computed 450 by 300 becomes 500 by 300; a larger computed size is kept.
		return new Point(Math.max(500, size.x), Math.max(280, size.y));
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	private String title;
	private Text groupIdText;
	private Combo bitCombo, directionCombo, levelCombo;
	/**
	 * One config serves every read and set: readWidgets overwrites it, the read job is handed this
	 * object, and updateWidgets reads it afterwards.
	 */
	private GpioConfig config = new GpioConfig();
	private Button readButton, setButton;
	private static final String inputItem = Messages.GpioConfigDialog_INPUTITEM;
	private static final String outputItem = Messages.GpioConfigDialog_OUTPUTITEM;
	private static final String lowItem = Messages.GpioConfigDialog_LEVEL_LOWITEM;
	private static final String highItem = Messages.GpioConfigDialog_LEVEL_HIGHITEM;
	/**
	 * Accepts 0x followed by one to eight hex digits, or decimal digits; matches() tests the whole
	 * trimmed text.
	 */
	private static Pattern groupIdPattern = Pattern
			.compile("(0x[0-9a-fA-F]{1,8})||([0-9]*)");
}
