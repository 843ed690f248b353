/*
 * A title-area dialog that collects a target file path and a binary or ASCII format, then writes
 * the memory table model's contents to that file with MemoryDataFile.exportData when the custom OK
 * button is pressed. The browse button fills the read-only path field and asks before an existing
 * file is overwritten, then calls validateInput. setErrorMessage is overridden so that every
 * message change also enables or disables OK. The field binaryFormat is the single format state
 * that the two radio listeners and updateFormatSelection read and write.
 */
package unnamed;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MemoryImportDialog extends TitleAreaDialog {
	/**
	 * A custom id rather than IDialogConstants.OK_ID, so JFace's default buttonPressed never calls
	 * okPressed for it; the dialog is closed by transferFile instead.
	 */
	int okButtonId = 1025;
	protected String dialogTitle;
	protected Text filePathText;
	/**
	 * Starts true, so the binary radio is selected when the controls are first built.
	 */
	protected boolean binaryFormat = true;
	protected Button binaryButton;
	protected Button asciiButton;
	/**
	 * May be null; setErrorMessage then keeps OK disabled whatever the path is.
	 */
	protected MemoryTableModel memoryModel;
	protected Text startAddressText;
	protected Text lengthText;

	public MemoryImportDialog(Shell parentShell, MemoryTableModel memoryTableModel, String title) {
		super(parentShell);
		this.dialogTitle = title;
		this.memoryModel = memoryTableModel;

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite control = (Composite) super.createDialogArea(parent);
		Composite area = new Composite(control, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns hold the label, the path field and the browse button; the rows below span
		// or fill these columns.
		area.setLayout(new GridLayout(3, false));
		createFormControls(area);
		setTitle(dialogTitle);
		return area;
	}

	protected void createFormControls(Composite area) {
		Label label = new Label(area, SWT.NONE);
		label.setText(Messages.File + ":");
		// Read-only, so the path can only come from browseFile.
		filePathText = new Text(area, SWT.BORDER | SWT.READ_ONLY);
		filePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browseButton = new Button(area, SWT.PUSH);
		browseButton.setText(Messages.Button_browse);
		browseButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				browseFile();
			}
		});

		Composite addressCom = new Composite(area, SWT.NONE);
		// Spans all three outer columns and lays out its own four-column row of label, address,
		// label, length.
		addressCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 3, 1));

		addressCom.setLayout(new GridLayout(4, false));
		Label addressLabel = new Label(addressCom, SWT.NONE);
		addressLabel.setText(Messages.HimcDialog_StartAddress + ":0x");
		addressLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		startAddressText = new Text(addressCom, SWT.BORDER);
		startAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		// At most 8 characters after the "0x" shown in the label.
		startAddressText.setTextLimit(8);
		Label lengthLabel = new Label(addressCom, SWT.NONE);
		lengthLabel.setText(Messages.HimcDialog_Lenght+":");
		lengthLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		lengthText = new Text(addressCom, SWT.BORDER);
		lengthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		lengthText.setTextLimit(5);

		Group group = new Group(area, SWT.NONE);
		GridData layoutData = new GridData();
		// The format group covers two of the three columns.
		layoutData.horizontalSpan = 2;
		group.setLayoutData(layoutData);
		group.setLayout(new GridLayout(2, false));
		group.setText(Messages.Button_format);

		binaryButton = new Button(group, SWT.RADIO);
		binaryButton.setText(Messages.ImportOptionDialog_Binary);
		binaryButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Radio buttons fire Selection on both select and deselect, so each listener
				// derives the flag from its own button. Clicking ASCII sets it to false from both
				// events, and updateFormatSelection rewrites both radios so they always stay
				// opposite.
				binaryFormat = binaryButton.getSelection();
				updateFormatSelection();
			}
		});

		asciiButton = new Button(group, SWT.RADIO);
		asciiButton.setText(Messages.ImportOptionDialog_Ascii);
		asciiButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				binaryFormat = !asciiButton.getSelection();
				updateFormatSelection();
			}
		});

		// Applies the initial binaryFormat of true to the radios.
		updateFormatSelection();
	}

	protected void updateFormatSelection() {
		binaryButton.setSelection(binaryFormat);
		asciiButton.setSelection(!binaryFormat);
	}

	protected void browseFile() {
		FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
		fileDialog.setFilterExtensions(new String[] { "*.data" });

		String path = fileDialog.open();
		// A null path means the user cancelled; the path field and error state are left as they
		// were.
		if (path == null) {
			return;
		}

		File file = new File(path);
		// For an existing file, declining the overwrite prompt keeps the previous path.
		if (file.exists()) {
			String name = file.getName();
			boolean openConfirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.Warning,
					NLS.bind(Messages.ChipImport_File_exists_whether_to_overwrite_it, name));
			if (!openConfirm) {
				return;
			}
		}

		filePathText.setText(path);
		validateInput();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// This must run after super has created the buttons, because setErrorMessage enables the
		// OK button through getButton. With the path still empty, the dialog opens showing the
		// select-file message and OK disabled.
		validateInput();
		return buttonBar;
	}

	protected void validateInput() {
		boolean valid = true;
		String filePath = filePathText.getText();
		// A path that is empty or only whitespace sets the message and returns; any other path
		// clears it.
		if (filePath.trim().length() == 0) {
			setErrorMessage(Messages.ExportOptionDialog_Select_File_First);
			return;
		}
		if (valid) {
			setErrorMessage(null);
		}
	}

	@Override
	public void setErrorMessage(String newErrorMessage) {
		super.setErrorMessage(newErrorMessage);
		// OK is enabled only when there is no error and a model exists.
		getButton(okButtonId).setEnabled(newErrorMessage == null && memoryModel != null);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
		// Not the default button, so pressing Enter does not trigger the export.
		createButton(parent, okButtonId, Messages.Dialog_Button_Ok, false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.Dialog_Button_Cancel, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(dialogTitle);
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Packs to the preferred size and then sets the width to 4/3 of the height; a packed
		// height of 210 gives a width of 280. This runs after the base class has applied
		// getInitialSize, so the packed size is what remains.
		getShell().pack();
		Point size = getShell().getSize();
		size.x = (int) (size.y * 4. / 3);
		getShell().setSize(size.x, size.y);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (okButtonId == buttonId) {
			// The transfer runs before super, which does nothing for this non-standard id; the
			// transfer's own close() ends the dialog.
			transferFile();
		}
		super.buttonPressed(buttonId);
	}

	protected void transferFile() {
		String filePath = filePathText.getText();
		File file = new File(filePath);
		// 1 = binary, 2 = ASCII
		int type = MemoryDataFile.STYLE_FORMATTED;
		if (binaryFormat) {
			type = MemoryDataFile.STYLE_BINARY;
		}
		// The dialog closes right after the write, whichever style was chosen.
		MemoryDataFile.exportData(file, this.memoryModel, type);
		close();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(300, 240);
	}

	public static void main(String[] args) {
		
	}
}
