/*
 * Import dialog that adds a file row (a read-only path box with a browse button) and a
 * binary/ASCII radio group to the base MemoryImportDialog. The path box, radio buttons,
 * binaryFormat flag, browseFile and updateFormatSelection come from the base class; this class
 * only builds the controls and wires them. Validation here only needs a non-blank path.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Import parameters file.
 * 
 */
public class ImportFileDialog extends MemoryImportDialog {

	/**
	 * Create import dialog.
	 * 
	 * @param parentShell
	 * @param memoryModel
	 */
	public ImportFileDialog(Shell parentShell, MemoryTableModel memoryModel,
			String title) {
		super(parentShell, memoryModel, title);
	}

	/*
	 * (non-Javadoc) Create file name and format controls group.
	 */
	protected void createFormControls(Composite parent) {
		// file section
		Label fileLabel = new Label(parent, SWT.NONE);
		// Label, path text and browse button take the three cells of one row in the parent's
		// layout.
		fileLabel.setText(Messages.File + ":"); //$NON-NLS-1$
		// text box
		filePathText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		filePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// browse
		Button button = new Button(parent, SWT.PUSH);
		button.setText(Messages.Button_browse);
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event e) {
				browseFile();
			}
		});

		// format section
		Group group = new Group(parent, SWT.NONE);
		GridData gdata = new GridData();
		// Spans two columns so the format group sits on its own row.
		gdata.horizontalSpan = 2;
		group.setLayoutData(gdata);
		group.setLayout(new GridLayout(2, false));
		group.setText(Messages.Button_format);

		binaryButton = new Button(group, SWT.RADIO);
		binaryButton.setText(Messages.ImportOptionDialog_Binary);
		binaryButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event e) {
				// Each radio listener writes the shared binaryFormat flag, so it follows whichever
				// button was last selected.
				binaryFormat = binaryButton.getSelection();
				updateFormatSelection();
			}
		});
		asciiButton = new Button(group, SWT.RADIO);
		asciiButton.setText(Messages.ImportOptionDialog_Ascii);
		asciiButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event e) {
				binaryFormat = !asciiButton.getSelection();
				updateFormatSelection();
			}
		});
		// Run once after building so the buttons match the initial binaryFormat value.
		updateFormatSelection();
	}

	protected void validateInput() {
		boolean ok = true;
		String filePath = filePathText.getText();
		// A whitespace-only path counts as empty; any other text clears the error.
		if (filePath.trim().length() == 0) {
			setErrorMessage(Messages.ExportOptionDialog_Select_File_First);
			return;
		}
		if (ok)
			setErrorMessage(null);
	}

}
