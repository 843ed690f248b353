/*
 * Serializes all board reads and writes through one singleton. Every create method first calls
 * reserve, which sets working and the owning part and sends onStart on the UI thread; if a job
 * already holds the scheduler, the method returns null. The returned BoardJob finds its
 * connection, runs its work and reports failures, and its done listener clears working and sends
 * onFinish. Because only done releases the reservation, a non-null job must be scheduled. Periodic
 * jobs also append what they read to the recording file, and a failure stops the schedule.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.IProgressConstants;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.api.serial.SerialConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.exceptions.NullResultException;
import org.obvelin.tools.register.Activator;
import org.obvelin.tools.register.preferences.Preferences;
import org.obvelin.tools.register.ui.views.I2CView;
import org.obvelin.tools.register.ui.views.MemoryView;
import org.obvelin.tools.register.ui.views.RegisterEditorView;
import org.obvelin.tools.register.ui.views.comparation.filedevice.FileDeviceCompareView;

import com.obvelin.huawei.platform.api.chips.Chip;

/**
 * Makes the jobs that read and write the board through the active connection. One job runs at a
 * time: while one runs, a new one is refused (null).
 */
public class ReadScheduler {

	/**
	 * Told when a read or write job starts and finishes, and when the periodic read is suspended
	 * or resumed.
	 */
	public interface ChipChangeListener {
		/**
		 * onStart and onFinish are always sent on the UI thread through asyncExec. onSuspend and
		 * onResume are not called anywhere in this class.
		 */
		void onStart();

		void onFinish();

		void onSuspend();

		void onResume();
	}

	public static final ReadScheduler INSTANCE = new ReadScheduler();

	/** The same object as INSTANCE. */
	public static final ReadScheduler scheduler = INSTANCE;

	/** Bytes read with one himd or md.b command. */
	static final int BLOCK_SIZE = 256;

	/**
	 * A Vector that notifyListeners iterates through an array copy, so a listener may add or
	 * remove listeners while it is being notified.
	 */
	private final List<ChipChangeListener> listeners = new Vector<ChipChangeListener>();

	/**
	 * The part whose job holds the scheduler. reserve sets it, and it is cleared on the UI thread
	 * after onFinish, but only if no new job has reserved in the meantime.
	 */
	private volatile IWorkbenchPart runningViewPart;

	/**
	 * True from a successful reserve until the job's done listener runs. It is volatile so
	 * isWorking sees it from any thread, while the check-and-set in reserve happens under the
	 * object lock.
	 */
	private volatile boolean working;

	private ReadScheduler() {
	}

	public void addChipChangeListener(ChipChangeListener listener) {
		// Adding the same listener twice has no effect, so it is notified once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addListener(ChipChangeListener listener) {
		addChipChangeListener(listener);
	}

	public void removeChipChangeListener(ChipChangeListener listener) {
		listeners.remove(listener);
	}

	public IWorkbenchPart getRunningViewPart() {
		return runningViewPart;
	}

	public IWorkbenchPart getActiveViewPart() {
		return getRunningViewPart();
	}

	public boolean isWorking() {
		return working;
	}

	/**
	 * A job on the board. It runs on the given connection (the active one when null), shows a
	 * failure with the ReadWriteHandler messages unless its caller shows it, and frees the
	 * scheduler when done. A failed periodic read stops the schedule.
	 */
	abstract class BoardJob extends Job {
		private final IConnection<?> connection;
		private final String errorMessage;
		boolean showErrors = true;
		boolean periodic;

		BoardJob(String name, IConnection<?> connection, String errorMessage) {
			super(name);
			// A null connection means the active one is looked up when run starts, not when the
			// job is made.
			this.connection = connection;
			this.errorMessage = errorMessage;
			// The failure is shown here, not a second time by the workbench.
			setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);
			// This runs on every outcome (OK, error or cancel), and it is what releases the
			// reservation taken by reserve.
			addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// working is cleared before notifying so that the queued runnable sees it
					// false and can clear runningViewPart.
					working = false;
					notifyListeners(false);
				}
			});
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IConnection<?> conn = connection != null ? connection : ConnectionManager.INSTANCE.getActiveConnection();
			// This message stays when there is no usable connection. For example, a missing or
			// disconnected connection gives an error status with
			// ReadWriteHandler_No_Connection_Found and no cause.
			String message = Messages.ReadWriteHandler_No_Connection_Found;
			Exception cause = null;
			if (conn != null && conn.isConnected()) {
				try {
					work(monitor, conn);
					// A work method that returns early on cancel also ends here; the monitor's
					// cancel flag turns it into CANCEL_STATUS, which shows no error.
					return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
				} catch (Exception e) {
					cause = e;
					// Any exception becomes an error status. For example, a failed write gives the
					// writing-error message, a newline, then the exception's own text.
					message = errorMessage + "\n" + e.getMessage();
				}
			}
			if (showErrors) {
				showError(message, periodic);
			}
			// The status carries the same message, and the original exception, when there is one,
			// is the cause of its wrapped exception.
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, message, new Exception(message, cause));
		}

		abstract void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception;
	}

	/** Takes the scheduler for a job of part, or refuses while another job holds it. */
	private synchronized boolean reserve(IWorkbenchPart part) {
		if (working) {
			return false;
		}
		working = true;
		runningViewPart = part;
		// Listeners hear onStart before the job exists. The matching onFinish comes only once the
		// job is done, so it never comes for a job that is not scheduled.
		notifyListeners(true);
		return true;
	}

	private void notifyListeners(final boolean start) {
		asyncExec(new Runnable() {
			public void run() {
				for (ChipChangeListener listener : listeners.toArray(new ChipChangeListener[0])) {
					try {
						if (start) {
							listener.onStart();
						} else {
							listener.onFinish();
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				// A job reserved between done and this runnable has already set its own part,
				// which must not be cleared.
				if (!start && !working) {
					runningViewPart = null;
				}
			}
		});
	}

	static void asyncExec(Runnable runnable) {
		Display display = Display.getDefault();
		// Once the display is disposed, the runnable is dropped, and no view update or dialog
		// happens.
		if (!display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	private static void showError(final String message, final boolean periodic) {
		asyncExec(new Runnable() {
			public void run() {
				// A failed periodic read ends the schedule through ScheduleMonitor first, and only
				// then is the error shown.
				if (periodic) {
					ScheduleMonitor.INSTANCE.stopCurrent();
				}
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error, message);
			}
		});
	}

	/** One read of the view, for the periodic schedule. */
	public Job createJob(IWorkbenchPart part) {
		// Periodic reads are made only while AutoReadJob runs. Otherwise, and for parts of other
		// types, null is returned and nothing is reserved.
		if (!AutoReadJob.INSTANCE.isRunning()) {
			return null;
		}
		boolean booted = BootState.INSTANCE.isBooted();
		if (part instanceof MemoryView) {
			return createMemoryJob((MemoryView) part, true, booted);
		} else if (part instanceof RegisterEditorView) {
			return createRegistersJob((RegisterEditorView) part, ((RegisterEditorView) part).getRegisters(), true);
		} else if (part instanceof I2CView && !booted) {
			return createReadI2cRegisterJob((I2CView) part, ((I2CView) part).getRegisters(), true);
		} else if (part instanceof FileDeviceCompareView) {
			return createItemsJob(((FileDeviceCompareView) part).getRegisters(), (IViewPart) part, true);
		}
		return null;
	}

	/** Reads a GPIO pin's direction and level into config. */
	public Job createJob(String name, final GpioConfig config) {
		// reserve(null) leaves runningViewPart null, so the GPIO jobs belong to no view.
		if (!reserve(null)) {
			return null;
		}
		BoardJob job = new BoardJob(name, null, Messages.ReadWriteHandler_Error_Occurs_While_Reading_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				RegisterComm.INSTANCE.readGpioInfo(connection, config);
			}
		};
		// GpioConfigDialog shows the failure.
		job.showErrors = false;
		return job;
	}

	/** Sets a GPIO pin's direction and level. */
	public Job createJob(String name, final String groupId, final int bit, final int dir, final int level) {
		if (!reserve(null)) {
			return null;
		}
		BoardJob job = new BoardJob(name, null, Messages.ReadWriteHandler_Error_Occurs_While_Writting_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				RegisterComm.INSTANCE.setGpioInfo(connection, groupId, bit, dir, level);
			}
		};
		// As with the GPIO read, a failure is not shown by this job.
		job.showErrors = false;
		return job;
	}

	/** Fills memory from address, length bytes, with value (himc). */
	public Job createJob(final String address, final String length, final String value) {
		if (!reserve(null)) {
			return null;
		}
		return new BoardJob(Messages.ReadWriteHandler_Writing_Data, null, Messages.ReadWriteHandler_Error_Occurs_While_Writting_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				// Boot state is read when the job runs, not when it is created.
				fillMemory(connection, address, length, value, BootState.INSTANCE.isBooted());
			}
		};
	}

	/** himc, or mw.l with a count of words when booted. */
	void fillMemory(IConnection<?> connection, String address, String length, String value, boolean booted) throws Exception {
		if (booted) {
			// The byte length is rounded up to whole words: a length of 0x6 gives (6 + 3) / 4 = 2
			// words, so up to 3 bytes past the length are also filled.
			long words = (HexUtil.hexToLong(length) + 3) / 4;
			// himc fills halfwords: each word holds the value twice.
			String word = "0x" + Long.toHexString((HexUtil.hexToLong(value) & 0xFFFF) * 0x10001L);
			RegisterComm.INSTANCE.executeUBootCommandWithLength(connection, address, word, "0x" + Long.toHexString(words));
		} else {
			RegisterComm.INSTANCE.writeMemory(connection, address, length, value);
		}
	}

	public void readMemory(MemoryView view, boolean periodic, boolean booted) {
		Job job = createMemoryJob(view, periodic, booted);
		if (job != null) {
			job.schedule();
		}
	}

	public void schedule(MemoryView view, boolean periodic, boolean booted) {
		readMemory(view, periodic, booted);
	}

	/** Reads the view's length of bytes from its start address into the view. */
	private Job createMemoryJob(final MemoryView view, final boolean periodic, final boolean booted) {
		ViewerDefine define = view.getMemoryModel().getViewerDefine();
		final long start = define.getStartAddress();
		final int length = define.getLength();
		// Because of the short-circuit, an unset start (-1) returns null before reserve is called,
		// so the scheduler is not held.
		if (start == -1 || !reserve(view)) {
			return null;
		}
		BoardJob job = new BoardJob(Messages.ReadWriteHandler_Reading_Data, null, Messages.ReadWriteHandler_Error_Occurs_While_Reading_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				final byte[] data = readBytes(monitor, connection, start, length, booted);
				if (data == null) {
					return;
				}
				// Only periodic reads are recorded. A key has an empty name and the word's
				// address, as in the "(name,address)=value" form that parseLines accepts.
				if (periodic) {
					PropertyFile values = new PropertyFile();
					for (String[] word : toWords(start, data)) {
						values.put("(," + HexUtil.formatHex32(word[0], true) + ")", word[1]);
					}
					record(values);
				}
				// The view gets the bytes on the UI thread, after any recording has been done.
				asyncExec(new Runnable() {
					public void run() {
						view.setData(data);
					}
				});
			}
		};
		job.periodic = periodic;
		return job;
	}

	/** Reads length bytes from start, a block at a time; null when cancelled. */
	byte[] readBytes(IProgressMonitor monitor, IConnection<?> connection, long start, int length, boolean booted) throws Exception {
		byte[] data = new byte[length];
		monitor.beginTask(Messages.ReadWriteHandler_Reading_Data, length);
		// Bytes are read in blocks of at most BLOCK_SIZE. A length of 600 gives blocks of 256, 256
		// and 88 bytes at offsets 0, 256 and 512.
		for (int offset = 0; offset < length; offset += BLOCK_SIZE) {
			// A cancel between blocks returns null, so the caller leaves the view unchanged, and
			// run reports CANCEL_STATUS.
			if (monitor.isCanceled()) {
				return null;
			}
			int count = Math.min(BLOCK_SIZE, length - offset);
			long address = start + offset;
			byte[] block;
			if (booted) {
				// md.b answers are taken in whole lines of 16 bytes only.
				block = RegisterComm.INSTANCE.readBytesSerial((SerialConnection) connection, address, (count + 15) / 16 * 16);
				block = block == null ? null : Arrays.copyOf(block, count);
			} else {
				block = HexUtil.hexListToBytes(RegisterComm.INSTANCE.readMemory(monitor, connection, "0x" + Long.toHexString(address), count));
			}
			// A missing or short block fails the whole read, so the view is never given partial
			// data.
			if (block == null || block.length != count) {
				throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
			}
			System.arraycopy(block, 0, data, offset, count);
			monitor.worked(count);
		}
		monitor.done();
		return data;
	}

	/** The 32-bit words of data from start as address/value pairs, the first byte least significant. */
	static List<String[]> toWords(long start, byte[] data) {
		List<String[]> words = new ArrayList<String[]>();
		// A trailing 1 to 3 bytes that do not fill a word are dropped. Ten bytes from 0x1000 give
		// words only at 0x1000 and 0x1004.
		for (int i = 0; i + 4 <= data.length; i += 4) {
			words.add(new String[] { "0x" + Long.toHexString(start + i), "0x" + HexUtil.bytesToHex(Arrays.copyOfRange(data, i, i + 4)) });
		}
		return words;
	}

	public void readRegisters(RegisterEditorView view, boolean periodic) {
		readRegisters(view, view.getRegisters(), periodic);
	}

	/** Reads the given registers of the view, leaving its other registers as they are. */
	public void readRegisters(RegisterEditorView view, List<Register> viewRegisters, boolean periodic) {
		Job job = createRegistersJob(view, viewRegisters, periodic);
		if (job != null) {
			job.schedule();
		}
	}

	private Job createRegistersJob(final RegisterEditorView view, List<Register> viewRegisters, final boolean periodic) {
		if (viewRegisters == null || viewRegisters.isEmpty() || !reserve(view)) {
			return null;
		}
		// The job reads a copy of the list, so later changes to the view's list do not affect it;
		// the Register objects themselves are shared and updated in place.
		final List<Register> registers = new ArrayList<Register>(viewRegisters);
		BoardJob job = new BoardJob(Messages.ReadWriteHandler_Reading_Data, null, Messages.ReadWriteHandler_Error_Occurs_While_Reading_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				// On cancel the view is neither recorded nor refreshed.
				if (!readRegisterValues(monitor, connection, registers)) {
					return;
				}
				if (periodic) {
					record(RegisterFileUtils.toSimpleMap(registers));
				}
				asyncExec(new Runnable() {
					public void run() {
						view.updateView();
					}
				});
			}
		};
		job.periodic = periodic;
		return job;
	}

	/** Reads each register's word; false when cancelled. */
	boolean readRegisterValues(IProgressMonitor monitor, IConnection<?> connection, List<Register> registers) throws Exception {
		AddressValueMap values = new AddressValueMap();
		for (Register register : registers) {
			// Addresses are entered with a null value to mark what to read. readValues fills them
			// in, and each register then takes the value of its resolved address.
			values.setValue(HexUtil.resolveAddress(register), null);
		}
		if (!readValues(monitor, connection, values)) {
			return false;
		}
		for (Register register : registers) {
			applyValue(register, values.getValue(HexUtil.resolveAddress(register)));
		}
		return true;
	}

	/** Reads the words of every address of values. */
	private boolean readValues(IProgressMonitor monitor, IConnection<?> connection, AddressValueMap values) throws Exception {
		// All 10 units go to the SubProgressMonitor that readDataWithProgress drives.
		monitor.beginTask(Messages.ReadWriteHandler_Reading_Data, 10);
		boolean read = RegisterComm.INSTANCE.readDataWithProgress(new SubProgressMonitor(monitor, 10), connection, values);
		// A completed read still counts as cancelled when the monitor was cancelled meanwhile.
		return read && !monitor.isCanceled();
	}

	/** A value equal to the register's clears its changed mark; another one changes it. */
	static void applyValue(Register register, String value) {
		// A null value means the address was not read, so the register keeps its value and its
		// changed mark.
		if (value == null) {
			return;
		}
		try {
			// Values are compared as numbers, so text that differs only in form, such as leading
			// zeros, counts as equal.
			if (register.getValue() != null && HexUtil.hexToLong(register.getValue()) == HexUtil.hexToLong(value)) {
				register.setChanged(false);
				return;
			}
		} catch (InvalidHexStringException e) {
			// An unreadable old value is replaced.
		}
		register.setValue(value);
	}

	public Job createReadI2cRegisterJob(final I2CView view, List<Register> registers, final boolean periodic) {
		if (registers == null || registers.isEmpty() || !reserve(view)) {
			return null;
		}
		final List<Register> list = new ArrayList<Register>(registers);
		BoardJob job = new BoardJob(Messages.ReadWriteHandler_Reading_Data, null, Messages.ReadWriteHandler_Error_Occurs_While_Reading_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				if (!readI2cValues(monitor, connection, list)) {
					return;
				}
				if (periodic) {
					record(RegisterFileUtils.toFullMap(list));
				}
				asyncExec(new Runnable() {
					public void run() {
						view.refreshAll();
					}
				});
			}
		};
		job.periodic = periodic;
		return job;
	}

	/** Reads the I2C registers through I2cRegisterCache; false when cancelled. */
	boolean readI2cValues(IProgressMonitor monitor, IConnection<?> connection, List<Register> registers) throws Exception {
		I2cRegisterCache cache = I2cRegisterCache.INSTANCE;
		// Cleared first, so values from an earlier read cannot be returned for these registers.
		cache.clear();
		for (Register register : registers) {
			// The cache key is port, device address, register address, and address and register
			// widths, and getValue below must use the same five parts.
			cache.putValue(RegisterViewUtils.getPortOf(register), RegisterViewUtils.getDeviceAddressOf(register),
					HexUtil.resolveAddress(register), register.getAddressBytes(), register.getRegisterBytes(), null);
		}
		RegisterComm.INSTANCE.readRegisterData(monitor, connection, cache);
		if (monitor.isCanceled()) {
			return false;
		}
		for (Register register : registers) {
			applyValue(register, cache.getValue(RegisterViewUtils.getPortOf(register), RegisterViewUtils.getDeviceAddressOf(register),
					HexUtil.resolveAddress(register), register.getAddressBytes(), register.getRegisterBytes()));
		}
		return true;
	}

	/** Reads the board value of each item into its temporary value. */
	public Job createReadJob(List<CompareItem2> items, IViewPart viewPart) {
		return createItemsJob(items, viewPart, false);
	}

	private Job createItemsJob(List<CompareItem2> items, final IViewPart viewPart, final boolean periodic) {
		// A null or empty list returns null before reserve is called, so the scheduler is not
		// held.
		if (items == null || items.isEmpty() || !reserve(viewPart)) {
			return null;
		}
		final List<CompareItem2> list = new ArrayList<CompareItem2>(items);
		BoardJob job = new BoardJob(Messages.ReadWriteHandler_Reading_Data, null, Messages.ReadWriteHandler_Error_Occurs_While_Reading_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				// A one-off read (createReadJob) only sets board values: it records nothing and
				// sends no view notification.
				if (!readItemValues(monitor, connection, list) || !periodic) {
					return;
				}
				PropertyFile values = new PropertyFile();
				for (CompareItem2 item : list) {
					// A null item name is written as an empty name, giving keys like "(,address)".
					values.put("(" + (item.getName() == null ? "" : item.getName()) + "," + HexUtil.formatHex32(item.getAddress(), true) + ")",
							item.getBoardValue());
				}
				record(values);
				if (viewPart instanceof FileDeviceCompareView) {
					asyncExec(new Runnable() {
						public void run() {
							((FileDeviceCompareView) viewPart).notifyValueChanged();
						}
					});
				}
			}
		};
		job.periodic = periodic;
		return job;
	}

	boolean readItemValues(IProgressMonitor monitor, IConnection<?> connection, List<CompareItem2> items) throws Exception {
		AddressValueMap values = new AddressValueMap();
		for (CompareItem2 item : items) {
			values.setValue(item.getAddress(), null);
		}
		if (!readValues(monitor, connection, values)) {
			return false;
		}
		for (CompareItem2 item : items) {
			String value = values.getValue(item.getAddress());
			if (value != null) {
				item.setBoardValue(value);
			}
		}
		return true;
	}

	/** Writes each address's value of the map (lowest address first), each write verified. */
	public Job createWriteJob(IViewPart viewPart, AddressValueMap valueMap) {
		List<String[]> writes = new ArrayList<String[]>();
		List<String> addresses = new ArrayList<String>(valueMap.getAddresses());
		// The keys are 8-digit hex, so text order is address order.
		Collections.sort(addresses);
		try {
			for (String address : addresses) {
				// Null values are skipped. An invalid hex value throws here, before reserve is
				// called, so an error leaves the scheduler free.
				if (valueMap.getValue(address) != null) {
					writes.add(new String[] { address, valueMap.getValue(address) });
				}
			}
		} catch (InvalidHexStringException e) {
			showError(Messages.ReadWriteHandler_InvalidHexString_Exception_Occurs + e.getMessage(), false);
			return null;
		}
		return createWritesJob(viewPart, null, writes);
	}

	/** Writes each address/value pair in turn on connection (the active one when null). */
	Job createWritesJob(IWorkbenchPart part, IConnection<?> connection, final List<String[]> writes) {
		// The writes list is used as given, not copied, so callers must not change it after this
		// call.
		if (!reserve(part)) {
			return null;
		}
		return new BoardJob(Messages.ReadWriteHandler_Writing_Data, connection, Messages.ReadWriteHandler_Error_Occurs_While_Writting_Data) {
			void work(IProgressMonitor monitor, IConnection<?> connection) throws Exception {
				writeWords(monitor, connection, writes, BootState.INSTANCE.isBooted());
			}
		};
	}

	/** himm (or mw.l when booted) for each pair; a write the board does not echo fails. */
	void writeWords(IProgressMonitor monitor, IConnection<?> connection, List<String[]> writes, boolean booted) throws Exception {
		monitor.beginTask(Messages.ReadWriteHandler_Writing_Data, writes.size());
		for (String[] write : writes) {
			// A cancel stops before the next pair and keeps the writes already made; run then
			// returns CANCEL_STATUS.
			if (monitor.isCanceled()) {
				return;
			}
			boolean written = booted ? RegisterComm.INSTANCE.executeUBootCommand(connection, write[0], write[1])
					: RegisterComm.INSTANCE.verifyWrite(connection, write[0], write[1]);
			if (!written) {
				// The first failed pair stops the job, and its address is named in the error;
				// later pairs are not written.
				throw new NullResultException(Messages.ReadWriteHandler_Failed_To_Write_Value_At_Adddess + write[0]);
			}
			monitor.worked(1);
		}
		monitor.done();
	}

	/** Writes the memory view's bytes at its start address. */
	public void writeMemory(MemoryView view) {
		long start = view.getMemoryModel().getViewerDefine().getStartAddress();
		if (start == -1) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,
					Messages.MemoryEditor_Please_Input_StartAddress_Or_Select_An_Address);
			return;
		}
		byte[] data = view.getData();
		// Only whole words are written: any trailing 1 to 3 bytes are dropped by toWords.
		Job job = data == null ? null : createWritesJob(view, null, toWords(start, data));
		if (job != null) {
			job.schedule();
		}
	}

	/** Appends the values of a periodic read to the recording file while recording is on. */
	private void record(PropertyFile values) {
		// The preference is checked on every periodic read, so turning recording on or off takes
		// effect on the next read.
		if (!Preferences.isRecordingToFile()) {
			return;
		}
		try {
			appendValues(new File(Preferences.getRecordingFile()), values);
		} catch (IOException e) {
			// A write failure only logs a warning and does not fail the read job.
			ConsoleWriter.writeWarningLine(e.getMessage());
		}
	}

	/** Appends a "# chip time" line and the key=value lines of values to file. */
	static void appendValues(File file, PropertyFile values) throws IOException {
		// Missing parent folders are created, so a new recording path works on its first read.
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Chip chip = CurrentChip.INSTANCE.getChip();
		// Opened in append mode, so each read adds a block below the earlier ones; the text uses
		// the platform's default file encoding.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), System.getProperty("file.encoding"));
		try {
			// The header line starts with the comment prefix, so parseLines skips it.
			writer.write(PropertyFile.COMMENT_PREFIX + " " + (chip == null ? "" : chip.getName()) + " " + new Date() + "\n");
			for (String key : values.getKeys()) {
				writer.write(key + PropertyFile.KEY_VALUE_SEPARATOR + values.getValue(key) + "\n");
			}
		} finally {
			writer.close();
		}
	}
}
