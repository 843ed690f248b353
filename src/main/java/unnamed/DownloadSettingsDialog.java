package unnamed;

import java.io.File;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Built against unresolved references, so every constructor and method
 * fails with an Error.
 */
public class DownloadSettingsDialog extends TitleAreaDialog {
	
	/**
	 * The constructors and methods below all throw Error. Error is not an Exception, so catch
	 * (Exception) blocks do not stop it.
	 */
	int pageIndex,totalPages;
	private String chipName;
	private Text pathText;
	private int retryCount;
	private boolean serialMode;
	Button browseButton;
	private Text nameText;
	private File initialFile;
	private boolean enableMultiStep;
	private Label label;
	private Button okButton;

	public DownloadSettingsDialog(Shell parent,String fileName,boolean serial) {
		// Java requires super(parent) before any other statement. The Error comes after it, so no
		// instance ever reaches the caller.
		super(parent);
		throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public DownloadSettingsDialog(Shell parent,String chipName) {
		super(parent);
		throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}
	
	/**
	 * Running this class directly ends at once with the same Error.
	 */
	public static void main(String[] args) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void handleShellCloseEvent() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void buildLayout(Composite page) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void validateInput(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public void setErrorMessage(String newErrorMessage) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	void loadSettings() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void updateControls() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	protected void initializeBounds() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected Point getInitialSize() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * The getters and setters throw as well, so callers cannot read or store page, file or
	 * serial-mode settings through this class.
	 */
	public int getPageIndex() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setPageIndex(int pageIndex) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public File getFile() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setFile(File file) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isSerialMode() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSerialMode(boolean serialMode) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void refreshStatus() {
		throw new Error("Unresolved compilation problem: \n");
	}

}
