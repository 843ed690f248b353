/*
 * Imports register values from a file the user picks and merges them into either the I2C registers
 * or the register editor, as chosen by the useI2c flag given at construction. run passes the
 * chosen file to importFile, which ignores a cancelled dialog and dispatches to one of two
 * loaders. Each loader fills a PropertyFile, converts it through RegisterFileUtils, merges the
 * result through RegisterViewUtils and tells the user how it went. The state callbacks disable the
 * action only while its own view is being read.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;
import org.obvelin.exceptions.InvalidHexStringException;

public class ImportDataAction2 extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener {
	private String actionId = ImportDataAction2.class.getName();
	static Logger logger = LogManager.getLogger(ImportDataAction2.class);
	private boolean useI2c = false;
	private IViewPart viewPart;

	public ImportDataAction2(IViewPart viewPart, String label, boolean useI2c, ImageDescriptor imageDescriptor) {
		super(label, imageDescriptor);
		this.viewPart = viewPart;
		setId(actionId);
		this.useI2c = useI2c;
		ScheduleMonitor.INSTANCE.addListener(this);
		ReadScheduler.INSTANCE.addChipChangeListener(this);
	}

	/**
	 * Offers *.data files first, with all files as a second filter; a cancelled dialog gives null.
	 */
	protected File chooseFile() {
		FileDialog fileDlg = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
		fileDlg.setFilterExtensions(new String[] { "*.data", "*.*" });
		String result = fileDlg.open();
		return (result == null) ? null : new File(result);
	}

	public void run() {
		try {
			importFile(chooseFile(), useI2c);
		} catch (InvalidHexStringException e) {
			e.printStackTrace();
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),Messages.Warning,
					Messages.RegisterComm_Invalid_Data_Format);
		}
	}

	protected void importFile(File file, boolean useI2c) throws InvalidHexStringException {
		if (file != null) {
			if (useI2c)
				importI2cFile(file);
			else
				importRegisterFile(file);
		}
	}

	/**
	 * Returns true only after a merge. A null or empty register list returns false with no
	 * message. Any exception during load, conversion or merge shows an error dialog and returns
	 * false.
	 */
	protected boolean importI2cFile(File file) throws InvalidHexStringException {
		boolean succeeded = false;
		PropertyFile pfile = new PropertyFile();
		try {
			pfile.load(file);
			ArrayList<Register> registers = RegisterFileUtils.fromFullMap(pfile);
			if ((registers == null) || (registers.size() == 0)) {
				return false;
			}
			RegisterViewUtils.mergeI2CRegisters(registers);
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.Information, Messages.Data_Import_Success);
			succeeded = true;
		} catch (Exception e) {
			logger.error("Exception", e);
			// The error text is the failure message, then "!", then the exception message in
			// parentheses on a new line.
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error, new StringBuilder(
					String.valueOf(Messages.Data_Import_Failure)).append("!\n(").append(e.getMessage()).append(")").toString());
		}
		return succeeded;
	}

	protected void importRegisterFile(File file) {
		PropertyFile pfile = new PropertyFile();
		try {
			pfile.load(file);
			ArrayList<Register> registers = RegisterFileUtils.fromSimpleMap(pfile);
			// Unlike the I2C path, only null is refused here; an empty list is still merged and
			// reported as a success.
			if (registers == null) {
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error, Messages.Data_Import_Failure);
				return;
			}
			RegisterViewUtils.mergeEditorRegisters(registers);
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.Information, Messages.Data_Import_Success);
		} catch (Exception e) {
			logger.error("Exception", e);
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error, new StringBuilder(
					String.valueOf(Messages.Data_Import_Failure)).append("!\n(").append(e.getMessage()).append(")").toString());
		}
	}
	
	/**
	 * Disabled only when ReadScheduler's active view part is this action's view.
	 */
	public void onStart() {
		setEnabled(ReadScheduler.INSTANCE.getActiveViewPart() != viewPart);
	}

	public void onFinish() {
		if (ReadScheduler.INSTANCE.getActiveViewPart() != viewPart) {
			setEnabled(true);
		} else {
			setEnabled(!ScheduleMonitor.INSTANCE.isRunning());
		}
	}

	public void onSuspend() {
		setEnabled(ReadScheduler.INSTANCE.getActiveViewPart() != viewPart);
	}

	public void onResume() {
		if (ReadScheduler.INSTANCE.getActiveViewPart() != viewPart) {
			setEnabled(true);
		} else {
			setEnabled(!ScheduleMonitor.INSTANCE.isRunning());
		}
	}

	/**
	 * While a schedule runs, the action is enabled only when that schedule belongs to another
	 * view; with none running, it is always enabled.
	 */
	public void onUpdate() {
		if (ScheduleMonitor.INSTANCE.isRunning()) {
			setEnabled(ScheduleMonitor.INSTANCE.getViewPart() != viewPart);
		} else {
			setEnabled(true);
		}
	}

}
