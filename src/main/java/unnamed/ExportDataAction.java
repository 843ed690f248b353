/*
 * Gathers registers from the register editor or the I2C view, asks for a target file and writes
 * them with RegisterFileUtils. run collects the registers and stops with a warning if the list is
 * empty. It then asks before overwriting an existing file and passes the file to exportRegisters,
 * which calls doExport to build the map, tag it with the current chip name and report the outcome
 * in a dialog. Only the five-argument constructor subscribes to ReadScheduler and ScheduleMonitor,
 * whose callbacks turn the action off while a read or schedule runs for the same view part.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;

/**
 * Export all register's data to a simple text file.
 *
 */
public class ExportDataAction extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener{
	/**
	 * Every instance shares this class name as its action id.
	 */
	private String actionId = ExportDataAction.class.getName(); 
	
	static Logger logger = LogManager.getLogger(ExportDataAction.class); // Logger

	/**
	 * When true and not in I2C mode, collectRegisters keeps only registers whose isChanged is
	 * true.
	 */
	protected boolean edited = false;
	/**
	 * Selects both the register source in collectRegisters and the map format in doExport.
	 */
	protected boolean i2cMode = false;
	/**
	 * Compared by identity with the part reported by the schedulers; stays null with the shorter
	 * constructors.
	 */
	private IViewPart viewPart;

	/**
	 * Export data.
	 */
	public ExportDataAction(String text, ImageDescriptor image) {
		super(text, image);
		setId(actionId);
	}
	
	/**
	 * Export data.
	 * @param text
	 * @param isEdited
	 * @param i2c
	 * @param image
	 */
	public ExportDataAction(String text, boolean isEdited, boolean i2c, ImageDescriptor image, IViewPart part) {
		super(text, image);
		setId(actionId);
		this.edited = isEdited;
		this.i2cMode = i2c;
		this.viewPart = part;
		// Subscribing here is what makes the on* callbacks below fire for this action.
		ReadScheduler.INSTANCE.addListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}

	public ExportDataAction(String text) {
		super(text);
		setId(actionId);
	}

	/**
	 * Choose export file
	 * 
	 * @return chosen file or null, if cancelled by user
	 */
	protected File chooseExportFile() {
		FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(),
				SWT.SAVE);
		fd.setFilterExtensions(
				new String[] { "*.data" });
		// open returns null when the user cancels, which the caller treats as "do nothing".
		String fname = fd.open();
		if (fname == null)
			return null;
		return new File(fname);
	}

	public void run() {
		List<Register> registers = collectRegisters(i2cMode);
		// An empty list always ends the run; the warning text differs only by whether edited-only
		// registers were requested.
		if (!edited && registers.isEmpty()) {
			MessageDialog.openWarning(
					Display.getDefault().getActiveShell(),
					Messages.Warning,
					Messages.ExportDataAction_No_registers);
			return;
		}
		if (edited && registers.isEmpty()) {
            MessageDialog.openWarning(
					Display.getDefault().getActiveShell(),
					Messages.Warning,
					Messages.ExportDataAction_No_edited_registers_to_export);
			return;
		}
		if (i2cMode && registers.isEmpty()) {
			MessageDialog.openWarning(
					Display.getDefault().getActiveShell(),
					Messages.Warning,
					Messages.ExportDataAction_No_registers);
			return;
		}
		// choose export file;
		File exportfile = chooseExportFile();
		// A cancelled dialog yields null, so the overwrite question is skipped and exportRegisters
		// returns without writing.
		if (exportfile != null && exportfile.exists()) {
			String fname = exportfile.getName();
			boolean confirm = MessageDialog.openConfirm(
					Display.getDefault().getActiveShell(),
					Messages.Warning,
					NLS.bind(Messages.ChipImport_File_exists_whether_to_overwrite_it, fname));
			if (!confirm) {
				return;
			}
		}
		// save values
		exportRegisters(exportfile, registers);
	}

	/**
	 * Export the registers as data to a file.
	 * 
	 * @param exportFile
	 * @param registers
	 */
	protected void exportRegisters(File exportFile, List<Register> registers) {
		if (null == exportFile) {
			return;
		}
		doExport(exportFile, registers, i2cMode);
	}

	/**
	 * @param exportFile
	 * @param registers
	 */
	private void doExport(File exportFile, List<Register> registers,
			boolean i2cMode) {
		try {
			PropertyFile pf = null;
			// I2C mode writes the full map, other modes the simple map; the same writer handles
			// both.
			if (i2cMode) {
				pf = RegisterFileUtils.toFullMap(registers);
			} else {
				pf = RegisterFileUtils.toSimpleMap(registers);
			}
			Chip2 chip = RegisterViewUtils.getCurrentChip();
			// With no current chip the file is written with an empty chip name rather than
			// failing.
			String chipName = "";//$NON-NLS-1$
			if (chip != null) {
				chipName = chip.getName();
			}
			RegisterFileUtils.writeRegisterMap(exportFile, pf,
					chipName);
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					Messages.Information, Messages.Data_Export_Success);
		} catch (Exception e) {
			logger.error("Exception", e);
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.Error, Messages.Data_Export_Failure
							+ "\n(" + e.getMessage() + ")");
			return;
		}
	}

	/**
	 * Collect registers to export
	 * 
	 * @return
	 */
	protected List<Register> collectRegisters(boolean i2c) {
		List<Register> registers = new ArrayList<>();
		// Editor registers are filtered one by one; for example, with edited set and 3 of 10
		// registers changed, 3 are returned.
		if (!i2c) {
			List<Register> editorRegisters = RegisterViewUtils.getEditorRegisters();
			for (Register reg : editorRegisters) {
				if (edited) {
					if (reg.isChanged()) {
						registers.add(reg);
					}
				} else {
					registers.add(reg);

				}
			}
		} else {
			// In I2C mode the view's list is returned as-is and the edited flag is ignored.
			registers = RegisterViewUtils.getI2cViewRegisters();
		}
		return registers;
	}

	@Override
	public void onStart() {
		// Disabled only when the read that just started belongs to this view part.
		setEnabled(ReadScheduler.INSTANCE.getRunningViewPart() != viewPart);
	}

	@Override
	public void onFinish() {
		// A read on another part never disables this action; for this part it stays off while the
		// schedule monitor still runs.
		if (ReadScheduler.INSTANCE.getRunningViewPart() != viewPart) {
			setEnabled(true);
		}  else {
			setEnabled(! ScheduleMonitor.INSTANCE.isRunning());
		}
	}

	@Override
	public void onSuspend() {
		setEnabled(ReadScheduler.INSTANCE.getRunningViewPart() != viewPart);
	}

	@Override
	public void onResume() {
		if (ReadScheduler.INSTANCE.getRunningViewPart() != viewPart) {
			setEnabled(true);
		}  else {
			setEnabled(! ScheduleMonitor.INSTANCE.isRunning());
		}
	}

	@Override

	public void onUpdate() {
		// While a schedule runs, the action is off only if that schedule belongs to this view
		// part.
		if(ScheduleMonitor.INSTANCE.isRunning()){
			setEnabled(ScheduleMonitor.INSTANCE.getViewPart() != viewPart);
		} else {
			setEnabled(true);
		}
	}
}
