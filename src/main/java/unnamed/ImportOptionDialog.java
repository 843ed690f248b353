package unnamed;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The memory import option dialog, used to choose import file path, format and
 * range.
 */
public class ImportOptionDialog extends MemoryImportDialog {

	MemoryEditor memoryEditor;

	/**
	 * Create import options dialog.
	 * 
	 * @param parentShell
	 * @param memoryEditor
	 * @param title
	 */
	public ImportOptionDialog(Shell parentShell, MemoryEditor memoryEditor,
			String title) {
		// The model comes from the editor, and the editor is kept for the import call in
		// transferFile.
		super(parentShell, memoryEditor.getMemoryModel(), title);
		this.memoryEditor = memoryEditor;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		Control ctrl = super.createDialogArea(parent);
		// init with current address
		long startAddress = memoryModel.getViewerDefine().getStartAddress();
		// A start address of -1 leaves the field empty. The text is set before the listeners are
		// added, so filling it in here runs no validation.
		if (startAddress == -1)
			startAddressText.setText("");
		else
			startAddressText.setText(Long.toHexString(startAddress));
		startAddressText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				validateInput();
			}
		});
		// This rebuilds the text as it would read after the edit, with event.start..event.end
		// replaced by event.text, and vetoes the edit unless the result is up to 8 hex digits. An
		// empty result is allowed so the field can be cleared. validateInput then reports it as
		// missing.
		startAddressText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				final StringBuilder sb = new StringBuilder(startAddressText
						.getText());
				final String string = event.text;
				sb.delete(event.start, event.end);
				sb.insert(event.start, string);
				String text = sb.toString();
				if (text.length() == 0)
					return; // let it pass
				event.doit = HEX_ADDRESS_PATTERN.matcher(text).matches();
			}
		});
		// init with bytes length
		int length = memoryModel.getViewerDefine().getLength();
		// A zero or negative length leaves the field empty.
		if (length <= 0)
			lengthText.setText("");
		else
			lengthText.setText(length + "");
		lengthText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				validateInput();
			}
		});
		// Only up to 5 decimal digits are allowed. The largest value, 99999, fits in an int, so
		// Integer.parseInt in validateInput cannot overflow.
		lengthText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				final StringBuilder sb = new StringBuilder(lengthText.getText());
				final String string = event.text;
				sb.delete(event.start, event.end);
				sb.insert(event.start, string);
				String text = sb.toString();
				if (text.length() == 0)
					return; // let it pass
				event.doit = DECIMAL_LENGTH_PATTERN.matcher(text).matches();
			}
		});
		return ctrl;
	}

	protected void browseFile() {
		FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(),
				SWT.OPEN);
		fd.setFilterExtensions(new String[] { "*.data" });
		String fname = fd.open();
		if (fname == null)
			return;
		filePathText.setText(fname);
		validateInput();
	}

	protected void validateInput() {
		boolean ok = true;
		String filePath = filePathText.getText();
		if (filePath.trim().length() == 0) {
			setErrorMessage(Messages.ExportOptionDialog_Select_File_First);
			return;
		}
		if (startAddressText.getText().trim().length() == 0) {
			setErrorMessage(Messages.ImportOptionDialog_StartAddress_Cannot_Be_Null);
			return;
		}
		if (lengthText.getText().trim().length() == 0) {
			setErrorMessage(Messages.ImportOptionDialog_Lenght_Cannot_Be_Null);
			return;
		}
		// The checks run in order and the first failure sets the message. The length must be at
		// most 65536 (64*1024), a multiple of 4 and nonzero. For example, 6 fails the
		// multiple-of-4 check. 0 passes that check, since 0 % 4 == 0, and is caught by the zero
		// check.
		if (Integer.parseInt(lengthText.getText()) > 64*1024) {
			setErrorMessage(Messages.ImportOptionDialog_Lenght_Cannot_Too_Larger);
			return;
		}
		if (Integer.parseInt(lengthText.getText()) % 4 != 0) {
			setErrorMessage(Messages.ImportOptionDialog_Lenght_Value_Is_Wrong);
			return;
		}
		if (Integer.parseInt(lengthText.getText()) == 0) {
			setErrorMessage(Messages.ImportOptionDialog_Lenght_Cannot_Be_Zero);
			return;
		}
		if (ok)
			setErrorMessage(null);
	}

	public void setErrorMessage(String newErrorMessage) {
		super.setErrorMessage(newErrorMessage);
		// OK is enabled only when there is no error and a memory model is present.
		getButton(okButtonId).setEnabled(
				newErrorMessage == null && memoryModel != null);
	}

	protected void transferFile() {
		String path = filePathText.getText();
		File file = new File(path);
		// 1 for binary data, 2 otherwise
		int fileStyle = MemoryDataFile.STYLE_FORMATTED;
		if (binaryFormat)
			fileStyle = MemoryDataFile.STYLE_BINARY;
		// The address is parsed in base 16 as a long because 8 hex digits reach ffffffff =
		// 4294967295, which is above the int range. The dialog stays open when importData returns
		// false.
		boolean imported = MemoryDataFile.importData(file, memoryEditor, fileStyle,
				Long.parseLong(startAddressText.getText(), 16),
				Integer.parseInt(lengthText.getText()));
		if (imported)
			close();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(300, 240);
	}


	public static void main2(String args[]) {
	}

	/**
	 * Both patterns match the empty string because of {0,n}.
	 */
	static final Pattern HEX_ADDRESS_PATTERN = Pattern
			.compile("[0-9a-fA-F]{0,8}");
	static final Pattern DECIMAL_LENGTH_PATTERN = Pattern.compile("[0-9]{0,5}");
}
