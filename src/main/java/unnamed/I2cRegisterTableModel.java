package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;

import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.exceptions.NullResultException;
import org.obvelin.tools.register.Activator;
import org.obvelin.tools.register.preferences.Preferences;

/**
 * The I2C view's grid: a header row, then a name row and a value row for each row of registers.
 */
public class I2cRegisterTableModel extends KTableDefaultModel  implements  ControlListener {
	
	static Logger logger = LogManager.getLogger(I2cRegisterTableModel.class);

	private RegisterLayout2 layout;
	private KTable table;
	private KTable registerTable;
	private FixedCellRenderer fixedRenderer;
	private RegisterCellRenderer3 cellRenderer;
	
	/**
	 * RegisterCellRenderer3 takes this model as its owner and asks it for the register under each
	 * cell. RegisterTableComposite hands it to the bits table as the register writer.
	 */
	public I2cRegisterTableModel(RegisterLayout2 layout, KTable table, RegisterTable2 registerTable){
		this.layout = layout;
		this.table = table;
		this.registerTable = registerTable;
		fixedRenderer = new FixedCellRenderer(TextCellRenderer.INDICATION_FOCUS);
		cellRenderer = new RegisterCellRenderer3(table, this, TextCellRenderer.INDICATION_FOCUS);
	}

	public boolean isCellEditable(int col, int row) {
		// only the value rows (the even ones) of a register that is not locked
		Register register = getRegister(col, row);
		return register != null && row % 2 == 0 && !register.isLocked();
	}
	
	public int getColumnCount() {
		return layout.getColumnCount();
	}

	public int getRowCount() {
		// the header row, then a name row and a value row for each row of registers
		int columns = getColumnCount();
		return 1 + (layout.getRegisters().size() + columns - 1) / columns * 2;
	}

	public int getFixedColumnCount() {
		return 0;
	}

	public int getFixedRowCount() {
		return 1;
	}


	public boolean isColumnResizable(int col) {
		return false;
	}

	public boolean isRowResizable(int row) {
		return false;
	}

	public int getTotalWidth() {
		return getColumnCount() * getColumnWidth(0);
	}

	public int getColumnWidth(int col) {
		return RegisterViewUtils.getCellWidth();
	}

	public int getRowHeight(int row) {
		// value rows are higher than the header and name rows
		if (row > 0 && row % 2 == 0)
			return layout.getRowHeight();
		return getDefaultRowHeight();
	}


	public Object getContentAt(int col, int row) {
		if (row == 0)
			return String.valueOf(col);
		Register register = getRegister(col, row);
		if (register == null)
			return "";
		if (row % 2 == 1)
			return getRegisterName(register);
		return register.getValue() == null ? "" : register.getValue();
	}
	
	public KTableCellEditor getCellEditor(int col, int row) {
		if (!isCellEditable(col, row))
			return null;
		return new PatternCellEditor(getRegister(col, row).getRegisterBytes());
	}

		
	private boolean isRowVisible(int row) {
		return row >= getFixedRowCount() && row < getRowCount();
	}


	/**
	 * RegisterCellRenderer3 passes the result straight to its colour methods, and those fall back
	 * to the default colours when it is null.
	 */
	public Register getRegister(int col,int row){
		if (col < 0 || col >= getColumnCount() || !isRowVisible(row))
			return null;
		return layout.getRegister(col, row);
	}

	public void setRegisterValue(Register register,String value){
		register.setValue(value);
		if (Preferences.isAutoWrite()) {
			writeRegisters(Collections.singletonList(register), Preferences.isReadAfterWrite());
		}
		redraw();
	}
	
	public void setContentAt(int col, int row, Object content) {
		// The editor's text, bare or 0x-prefixed hex; a value too wide for the register, or the
		// value it already holds, is dropped.
		Register register = getRegister(col, row);
		if (!isCellEditable(col, row) || content == null)
			return;
		String value = content.toString().trim();
		if (!value.startsWith("0x"))
			value = "0x" + value;
		if (!HexPatterns.isValidForRegisterBytes(register.getRegisterBytes(), value))
			return;
		try {
			value = HexUtil.formatHex(value, register.getRegisterBytes() * 8, true);
		} catch (InvalidHexStringException e) {
			return;
		}
		if (!value.equals(register.getValue()))
			setRegisterValue(register, value);
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		if (isFixedCell(col, row))
			return fixedRenderer;
		return cellRenderer;
	}

	public int getHeaderRowCount() {
		return 1;
	}

	
	public int getHeaderColumnCount() {
		return 0;
	}
	
	public RegisterLayout2 getLayout(){
		return layout;
	}
	
	private int getTableWidth(){
		return table.getClientArea().width;
	}
	
	/**
	 * The register group's name for a chip register, else the register's own; without a name, its
	 * address in address-bytes digits.
	 */
	public static String getRegisterName(Register register) {
		String name = register.getName();
		if (register.getContainer() != null && register.getContainer().getGroupDefine() != null)
			name = register.getContainer().getGroupDefine().getName();
		if (name == null || name.length() == 0) {
			try {
				name = HexUtil.formatHex(Long.toHexString(HexUtil.resolveAddressLong(register)), register.getAddressBytes() * 8, true);
			} catch (InvalidHexStringException e) {
				name = "";
			}
		}
		return name;
	}

	/** One write job runs at a time, so later edits reach the board after earlier ones. */
	private static final ISchedulingRule WRITE_RULE = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	/**
	 * Writes the registers' values (as they are now) on the active connection in a job, refused
	 * while the U-Boot agent runs; with readBack each value is read again and taken on the UI
	 * thread, unless the register was edited meanwhile. Returns the job, or null when refused.
	 */
	public Job writeRegisters(final List<Register> registers, final boolean readBack) {
		final IConnection<?> connection = ConnectionManager.INSTANCE.getActiveConnection();
		if (connection == null || !connection.isConnected()) {
			MessageDialog.openWarning(table.getShell(), Messages.Warning, Messages.ReadWriteHandler_No_Connection_Found);
			return null;
		}
		if (BootState.INSTANCE.isBooted()) {
			MessageDialog.openWarning(table.getShell(), Messages.Warning, Messages.UBoot_NoI2C);
			return null;
		}
		final String[] values = new String[registers.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = registers.get(i).getValue();
		final String[] readValues = new String[values.length];
		Job job = new Job(Messages.ReadWriteHandler_Writing_Data) {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.ReadWriteHandler_Writing_Data, values.length);
				try {
					for (int i = 0; i < values.length; i++) {
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;
						readValues[i] = writeRegister(connection, registers.get(i), values[i], readBack);
						monitor.worked(1);
					}
					return Status.OK_STATUS;
				} catch (Exception e) {
					logger.error("Exception", e);
					final String message = Messages.ReadWriteHandler_Error_Occurs_While_Writting_Data + "\n" + e.getMessage();
					ReadScheduler.asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error, message);
						}
					});
					return new Status(IStatus.ERROR, Activator.PLUGIN_ID, message, e);
				} finally {
					monitor.done();
					ReadScheduler.asyncExec(new Runnable() {
						public void run() {
							for (int i = 0; i < values.length; i++) {
								if (readValues[i] != null && values[i].equals(registers.get(i).getValue()))
									ReadScheduler.applyValue(registers.get(i), readValues[i]);
							}
							if (!table.isDisposed())
								redraw();
						}
					});
				}
			}
		};
		job.setRule(WRITE_RULE);
		job.schedule();
		return job;
	}

	/**
	 * hiew, checked against the board's echo; with readBack, hier reads the value again and it is
	 * returned (else null).
	 */
	static String writeRegister(IConnection<?> connection, Register register, String value, boolean readBack) throws Exception {
		String port = RegisterViewUtils.getPortOf(register);
		String device = RegisterViewUtils.getDeviceAddressOf(register);
		String address = HexUtil.resolveAddress(register);
		String addressBytes = "0x" + register.getAddressBytes();
		String registerBytes = "0x" + register.getRegisterBytes();
		if (!RegisterComm.INSTANCE.verifyI2cWrite(connection, port, device, address, value, addressBytes, registerBytes))
			throw new NullResultException(Messages.ReadWriteHandler_Failed_To_Write_Value_At_Adddess + address);
		if (!readBack)
			return null;
		return RegisterComm.INSTANCE.readI2cValue(connection, port, device, address, addressBytes, registerBytes);
	}

	/** Redraws both tables and tells the table's Modify listeners that values changed. */
	private void redraw() {
		table.redraw();
		registerTable.redraw();
		table.notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * As a ControlListener this receives move and resize events from any widget it is added to.
	 */
	public void controlMoved(ControlEvent event) {
	}
		
	public void controlResized(ControlEvent event) {
		// as many columns as the width allows (the layout keeps at least 6)
		layout.setColumnCount(getTableWidth() / getColumnWidth(0));
		table.redraw();
	}
	
}
