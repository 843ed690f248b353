/*
 * Loads a data file into the compare table's item list and then shows the file-device compare
 * view. importFile reads the file as properties and first tries to parse it as simple register
 * data. If that throws or returns null, it rereads the file as lines of an address followed by
 * data words. Both loaders merge into the shared items list by looking up a fresh item that
 * carries only the address. The column is then sized and the list is set as the table input.
 * Scheduler callbacks enable or disable the action as in the export action.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.obvelin.tools.register.ui.views.comparation.filedevice.FileDeviceCompareView;

/**
 * Import data to compare
 */
public class ImportDataAction extends Action implements ActionStateListener, ReadScheduler.ChipChangeListener {

	/**
	 * The list given by the caller is cleared and refilled in place, then handed to the table as
	 * its input.
	 */
	private List<CompareItem2> items;

	private TableViewer tableViewer;

	private IViewPart viewPart;
	
	/**
	 * Import data to compare Table
	 */
	public ImportDataAction() {
		// The id comes from ReadTableAction's class name, not this class's.
		setId(ReadTableAction.class.getName());
		ReadScheduler.INSTANCE.addListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}

	/**
	 * Import data to compare Table
	 * @param imageDescriptor
	 */
	public ImportDataAction(String text, List<CompareItem2> items, TableViewer tableViewer, ImageDescriptor imageDescriptor, IViewPart viewPart) {
		super();
		setImageDescriptor(imageDescriptor);
		setText(text);
		setToolTipText(getText());
		setId(ReadTableAction.class.getName());
		this.items = items;
		this.tableViewer = tableViewer;
		this.viewPart = viewPart;
		ReadScheduler.INSTANCE.addListener(this);
		ScheduleMonitor.INSTANCE.addListener(this);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		importFile();
		// The refresh and the view activation run even when the user cancelled or loading failed.
		tableViewer.refresh();
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(FileDeviceCompareView.CLASS_NAME);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Import file
	 */
	private void importFile() {
		FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(),
				SWT.OPEN);
		fd.setFilterExtensions(new String[] { "*.data","*.*" });
		// A cancelled dialog returns null and leaves the current items untouched.
		String fname = fd.open();
		if (fname == null)
			return;
		else {
			File file = new File(fname);
			Properties properties = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				properties.load(fis);
				// Clearing only after properties.load succeeds means a file that can't be read
				// keeps the old items.
				items.clear();

				ArrayList<Register> registerDatas = null;
				// A failed register parse is swallowed; the resulting null selects the data-line
				// path below.
				try{
					registerDatas = RegisterFileUtils.fromSimpleProperties(properties);
				} catch (Exception ignore){
					
				}
				// Register data keeps the first column 250 pixels wide; data-line imports set it
				// to 0, hiding it.
				int width = 250;
				if(registerDatas == null){ //read DDR data
					String[][] lines = RegisterFileUtils.parseDataLines(RegisterFileUtils.readNonCommentLines(file));
					loadDdrData(lines);
					width = 0;
				} else { //read registers data
					loadRegisterData(registerDatas);
				}
				
				// Nothing loaded means no column resize and no new input.
				if (items.isEmpty()) {
					return;
				}
				TableColumn firstColumn = tableViewer.getTable().getColumn(0);
				firstColumn.setWidth(width);
				tableViewer.getTable().getParent().layout();
				
				//show CompareItemList
				tableViewer.setInput(items);
			} catch (FileNotFoundException e1) {
				// A missing file gets its own message; every other failure shares the generic load
				// error.
				MessageDialog.openError(
						Display.getDefault().getActiveShell(),
								Messages.Error,
								Messages.File_not_found);
			} catch (Exception e3) {
				MessageDialog.openError(
						Display.getDefault().getActiveShell(),
								Messages.Error,
								Messages.Failed_to_load_data);
			} finally {
				// Closed in finally so the stream is released on both success and error.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @param lines
	 * @return
	 */
	private List<CompareItem2> loadDdrData(String[][] lines) {
		// Each line is a hex start address followed by 32-bit words at 4-byte steps; for example
		// "1000 a b" gives words at 0x1000 and 0x1004.
		CompareItem2 ci = null;
		try {
		for(int i=0; i < lines.length; i++){			
			String sAddress = lines[i][0];
			long address = Long.parseLong(sAddress, 16);
			for (int j = 1; j < lines[i].length; j++) {				
				long wordAddress = address+(j-1)*4;
				ci = new CompareItem2();
				// The address is cast to int before hex formatting, so only its low 32 bits are
				// kept.
				ci.setAddress(HexUtil.formatHex32(Integer.toHexString((int)wordAddress),true));
				int index = items.indexOf(ci);
				ci.setName(HexUtil.stripHexPrefix(ci.getAddress()));
				// An address already in the list gets its value overwritten, so a later line wins
				// for a repeated address.
				if(index > -1){
					ci = items.get(index);
					ci.setValue(HexUtil.formatHex32(lines[i][j], true));
				} else {
					ci.setValue(HexUtil.formatHex32(lines[i][j], true));
					items.add(ci);
				}
			}
		}
		} catch(Throwable throwable){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					Messages.Warning,Messages.Unvalid_File_Format);
		}
		return items;
	}

	private List<CompareItem2> loadRegisterData(ArrayList<Register> registerDatas){
		CompareItem2 ci =null;
		for (Register register : registerDatas) {
			ci = new CompareItem2();
			ci.setAddress(register.getAddress());
			// Same merge as the data-line path: an existing item keeps its name and only takes the
			// new value.
			int index = items.indexOf(ci);
			String value = register.getValue();
			ci.setName(register.getName());
			if(index > -1){
				ci = items.get(index);
				ci.setValue(value);
			} else {
				ci.setValue(value);
				items.add(ci);
			}
		}
		return items;
	}
	
	/**
	 * The enable rules below match the export action: a read or schedule on this view part
	 * disables it.
	 */
	@Override
	public void onStart() {
		setEnabled(ReadScheduler.INSTANCE.getRunningViewPart() != viewPart);
	}

	@Override
	public void onFinish() {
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
		if(ScheduleMonitor.INSTANCE.isRunning()){
			setEnabled(ScheduleMonitor.INSTANCE.getViewPart() != viewPart);
		} else {
			setEnabled(true);
		}
	}
}
