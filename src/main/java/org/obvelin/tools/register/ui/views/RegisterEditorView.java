/*
 * The base of the register editor: it builds the shared toolbar and keeps the register list
 * through setRegisters, which refreshes the list, reloads and updates the title. It writes values
 * to the board through ReadScheduler jobs. Subclasses supply the register list, the grid and the
 * menu through the abstract methods. After a successful write, updateView runs on the UI thread,
 * followed by an optional read-back.
 */
package org.obvelin.tools.register.ui.views;

import com.obvelin.huawei.platform.api.chips.Chip;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.ViewPart;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.preferences.Preferences;

import unnamed.AbstractConnectionAction;
import unnamed.AddressValueMap;
import unnamed.BitGrid;
import unnamed.ConfigurableAction;
import unnamed.CurrentChip;
import unnamed.ExportDataAction;
import unnamed.HexUtil;
import unnamed.IconCache;
import unnamed.ImportDataAction2;
import unnamed.Messages;
import unnamed.Register;
import unnamed.ReadRegistersAction;
import unnamed.ReadScheduler;
import unnamed.RegisterTableModel;
import unnamed.ScheduleMonitor;
import unnamed.TableLayout;

/**
 * The base of the register editor (RegisterEditorView2, which builds the grid): its toolbar, its
 * register list and the writes to the board.
 */
public abstract class RegisterEditorView extends ViewPart {
	public static String viewId;

	RegisterTableModel tableModel;

	private static TableLayout layout;
	private BitGrid bitGrid;

	private Menu contextMenu;
	private MenuItem copyItem;

	private MenuItem pasteItem;
	private AbstractConnectionAction writeAction;

	private MenuItem clearItem;
	private MenuItem writeItem;
	private ReadRegistersAction readAction;
	private MenuItem importItem;
	private MenuItem exportItem;

	public RegisterEditorView() {
		super();
	}

	protected abstract void createActions();

	protected abstract void createMenu();

	protected abstract void removeListeners();

	protected abstract void addListeners();

	protected abstract void updateMenuState();

	protected abstract void loadPreferences();

	public abstract void setFocus();

	protected abstract void refresh();

	/**
	 * Registers with ScheduleMonitor and fills the toolbar as soon as the site is known, before
	 * any widget exists.
	 */
	@Override
	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		ScheduleMonitor.INSTANCE.register();
		addToolBarItems(getViewSite().getActionBars().getToolBarManager());
	}

	protected abstract void updateSelection();

	/**
	 * Subclasses may override this to add items; they call it to keep the standard toolbar.
	 */
	protected void addToolBarItems(IToolBarManager toolBarManager) {
		readAction = new ReadRegistersAction(Messages.Read_All, IconCache.getImageDescriptor(IconCache.READ_ICON));
		toolBarManager.add(readAction);
		writeAction = new AbstractConnectionAction(Messages.Write_All, IconCache.getImageDescriptor(IconCache.WRITE_ICON)) {
			@Override
			public void run() {
				// "Write All" writes only the registers marked as changed. When none are,
				// writeRegisters warns that there is nothing to write.
				List<Register> changed = new ArrayList<Register>();
				for (Register register : getRegisters()) {
					if (register.isChanged()) {
						changed.add(register);
					}
				}
				writeRegisters(changed);
			}
		};
		toolBarManager.add(writeAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(new ConfigurableAction(this));
		toolBarManager.add(new Separator());
		toolBarManager.add(new ImportDataAction2(this, Messages.Import_Data, false, IconCache.getImageDescriptor(IconCache.IMPORT_ICON)));
		toolBarManager.add(new ExportDataAction(Messages.Export_Data, false, false, IconCache.getImageDescriptor(IconCache.EXPORT_ICON), this));
		toolBarManager.add(new ExportDataAction(Messages.Export_Edited_Data, true, false, IconCache.getImageDescriptor(IconCache.EXPORT_EDITED_ICON), this));
		toolBarManager.add(new Separator());
		toolBarManager.add(new Action(Messages.CLEAR, IconCache.getImageDescriptor(IconCache.CLEAR_ALL_ICON)) {
			@Override
			public void run() {
				clearRegisters();
			}
		});
	}

	public abstract List<Register> getRegisters();

	public abstract void clearSelection();

	private void updateTitle() {
		// the chip's name and the count of registers
		Chip chip = CurrentChip.INSTANCE.getChip();
		// An empty list clears the description. Otherwise it shows the chip's name, when a chip is
		// known, and the count, for example "X (12)".
		setContentDescription(getRegisters().isEmpty() ? "" : (chip == null ? "" : chip.getName() + " ") + "(" + getRegisters().size() + ")");
	}

	public abstract void reload();

	public abstract void updateRegisters(java.util.List<Register> oldRegisters,
			java.util.List<Register> newRegisters);

	/**
	 * Replaces the contents of getRegisters() in place, then reloads and updates the title.
	 */
	protected void setRegisters(java.util.List<Register> registers) {
		List<Register> current = getRegisters();
		// When the caller passes the list itself, the copy is skipped, because clearing first
		// would empty the source.
		if (registers != current) {
			current.clear();
			current.addAll(registers);
		}
		reload();
		updateTitle();
	}

	/**
	 * Writes the values of the registers to the board; after the write they count as unchanged, and
	 * with isReadAfterWrite() the written registers are read back.
	 */
	public void writeRegisters(final List<Register> registers) {
		// Collects the values by resolved address; registers without a value add nothing.
		AddressValueMap values = new AddressValueMap();
		try {
			for (Register register : registers) {
				// One invalid address aborts the whole write with an error, and nothing is sent.
				if (register.getValue() != null) {
					values.setValue(HexUtil.resolveAddress(register), register.getValue());
				}
			}
		} catch (InvalidHexStringException e) {
			MessageDialog.openError(getSite().getShell(), Messages.Error, e.getMessage());
			return;
		}
		// If no register had a value, the user gets a warning and no job is created.
		if (values.getAddresses().isEmpty()) {
			MessageDialog.openWarning(getSite().getShell(), Messages.Warning, Messages.All_the_data_are_the_same);
			return;
		}
		// A null job means the scheduler declined the write.
		Job job = ReadScheduler.INSTANCE.createWriteJob(this, values);
		if (job == null) {
			return;
		}
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// After a failed or cancelled job, the registers keep their changed marks.
				if (!event.getResult().isOK()) {
					return;
				}
				// Resets every register that was passed in, including those skipped for having no
				// value.
				for (Register register : registers) {
					register.resetBits();
				}
				// done can run outside the UI thread, so the view update and the read-back are
				// posted to the display.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						updateView();
						if (Preferences.isReadAfterWrite()) {
							ReadScheduler.INSTANCE.readRegisters(RegisterEditorView.this, registers, false);
						}
					}
				});
			}
		});
		// The job runs in the background; this method returns before the write finishes.
		job.schedule();
	}

	protected abstract void clearRegisters();

	public abstract void updateView();
}
