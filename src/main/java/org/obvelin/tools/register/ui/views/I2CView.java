/*
 * An I2C register view: the fields on top (port, device address, register address, length, address
 * bytes, register bytes) define a run of registers, and the table below shows them with a bit
 * panel for the selected one. The registers list holds every register and registerMap indexes it
 * by key. The layout holds the visible subset that applyFilter rebuilds after each change, and it
 * restores the selection through selectedKey. The workbench calls setSite, which builds the
 * actions, before createPartControl, which builds the widgets and relies on those actions. Reads
 * and writes go through ReadScheduler and the table model; field values persist in the preference
 * store.
 */
package org.obvelin.tools.register.ui.views;

import de.kupzog.ktable.KTableCellSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.ViewPart;
import org.obvelin.tools.register.preferences.Preferences;

import unnamed.AbstractConnectionAction;
import unnamed.ActionStateListener;
import unnamed.BootState;
import unnamed.ClipboardKeyListener;
import unnamed.ConfigurableAction;
import unnamed.ExportDataAction;
import unnamed.HexPatterns;
import unnamed.I2cRegisterTableModel;
import unnamed.IconCache;
import unnamed.ImportDataAction2;
import unnamed.KeyNavigableTable;
import unnamed.Messages;
import unnamed.MouseHandler;
import unnamed.ReadRegistersAction;
import unnamed.ReadScheduler;
import unnamed.Register;
import unnamed.RegisterLayout2;
import unnamed.RegisterTableComposite;
import unnamed.RegisterViewUtils;
import unnamed.ScheduleMonitor;

/**
 * Edits go to the registers in memory, and they reach the board only through the write actions or
 * the model.
 */
public class I2CView extends ViewPart {
	/**
	 * The view id is the class's fully qualified name.
	 */
	public static String viewId = I2CView.class.getName();
	I2cRegisterTableModel tableModel;

	/**
	 * Owns the list of visible registers; applyFilter clears and refills it in place, so the model
	 * and table that share it see each change.
	 */
	private RegisterLayout2 layout;
	private KeyNavigableTable table;
	private Text filterText;
	private Text addressText, lengthText, valueText;

	private Menu contextMenu;
	private MenuItem copyItem;

	private MenuItem pasteItem;
	private AbstractConnectionAction writeAction;

	private MenuItem clearItem;
	private MenuItem readItem;

	private ReadRegistersAction readAction;
	private MenuItem writeItem;
	private MenuItem importItem;
	private RegisterTableComposite bitsComposite;
	private MenuItem exportItem;
	private MenuItem refreshItem;
	/**
	 * Key of the selected register, kept apart from the table cell so the selection survives
	 * filtering and list rebuilds; null means no selection.
	 */
	String selectedKey;

	Pattern hexPattern;
	Pattern decimalPattern;
	Pattern addressPattern;
	Pattern lengthPattern;
	Pattern valuePattern;
	Pattern deviceAddressPattern;
	Pattern dataWidthPattern;
	Pattern filterPattern;
	private Text deviceAddressText;
	private Text registerBytesText;
	KTableCellSelectionListener cellSelectionListener;
	ClipboardKeyListener clipboardKeyListener;
	MouseHandler mouseHandler;
	Clipboard clipboard;
	/**
	 * Key to register map, rebuilt from registers in setRegisters; defineRegisters uses it to skip
	 * duplicates, and applyFilter uses it to find the selected register.
	 */
	private HashMap<String, Register> registerMap;
	private Text portText, addressBytesText;
	/** Every register of the view; the layout holds the visible ones. */
	private final List<Register> registers = new ArrayList<Register>();
	/**
	 * When true, applyFilter also requires register.isChanged().
	 */
	private boolean showChangedOnly;
	private ImportDataAction2 importAction;
	private ExportDataAction exportAction;
	private ConfigurableAction configAction;

	/** Preference store keys of the fields port, device, address, length, address and register bytes. */
	static final String[] SETTING_KEYS = { "i2c port", "i2c device address", "i2c register address", "i2c length",
			"i2c address bytes", "i2c register bytes" };
	/**
	 * Default texts by the same index as SETTING_KEYS and getSettingFields; the three arrays must
	 * stay in the same order.
	 */
	static final String[] SETTING_DEFAULTS = { "0x0", "0x0", "0x0", "16", "1", "1" };

	public I2CView() {
		// The patterns accept partial input, because they check every keystroke: "0x" alone passes
		// here, and checkFields later rejects incomplete values.
		hexPattern = Pattern.compile("0|0x[0-9a-fA-F]{0,2}");
		decimalPattern = Pattern.compile("[0-9]{1,4}");
		addressPattern = Pattern.compile("0|0x[0-9a-fA-F]{0,8}");
		lengthPattern = decimalPattern;
		// The value field takes prefixed hex of up to eight digits or bare hex digits; the
		// register's own byte width is checked later in setSelectedValue.
		valuePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,8}|[0-9a-fA-F]{1,8}");
		deviceAddressPattern = hexPattern;
		dataWidthPattern = Pattern.compile("[1-4]");
		// The filter may hold any text except commas, parentheses and equals signs.
		filterPattern = Pattern.compile("[^,()=]*");
		registerMap = new HashMap<String, Register>();
	}

	/**
	 * Vetoes any edit of a Text field whose resulting text fails the pattern, checked as a full
	 * match.
	 */
	static class PatternVerifyListener implements VerifyListener {
		Pattern pattern;

		public PatternVerifyListener(Pattern pattern) {
			this.pattern = pattern;
		}

		@Override
		public void verifyText(VerifyEvent e) {
			// The text as it would be after the edit; an empty field is always let through.
			String text = ((Text) e.widget).getText();
			// Builds the text as it would be after the edit. For example, with "0x1" and "F" typed
			// at the end (start = end = 3), the result is "0x1F", which passes the 0x plus up to
			// two hex digits pattern; a further "A" gives "0x1FA", which fails.
			String result = text.substring(0, e.start) + e.text + text.substring(e.end);
			e.doit = result.length() == 0 || pattern.matcher(result).matches();
		}

	}

	/**
	 * The order matters: the controls create the table, model and bit panel that the menu and
	 * listeners attach to, settings fill fields that already have their verify listeners, and
	 * updateConnection needs the actions from setSite.
	 */
	@Override
	public void createPartControl(Composite parent) {
		clipboard = new Clipboard(parent.getDisplay());
		createControls(parent);
		createWidgets();
		addListeners();
		loadSettings();
		updateConnection();
		updateTitle();
	}

	/**
	 * Builds the table's context menu; updateMenus enables its items each time the menu shows.
	 */
	private void createWidgets() {
		// the table's context menu; its items are enabled each time it shows
		contextMenu = new Menu(table.getShell(), SWT.POP_UP);
		contextMenu.addListener(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				updateMenus();
			}
		});
		copyItem = createItem(Messages.COPY, new Runnable() {
			public void run() {
				copy();
			}
		});
		pasteItem = createItem(Messages.PASTE, new Runnable() {
			public void run() {
				paste();
			}
		});
		new MenuItem(contextMenu, SWT.SEPARATOR);
		readItem = createItem(Messages.Read, new Runnable() {
			public void run() {
				// Reads only the selected register; the item is disabled when nothing is selected.
				readRegisters(Collections.singletonList(getSelectedRegister()));
			}
		});
		writeItem = createItem(Messages.Write, new Runnable() {
			public void run() {
				writeRegisters(Collections.singletonList(getSelectedRegister()));
			}
		});
		// "Read All" reads the visible registers only, not those hidden by the filter.
		refreshItem = createItem(Messages.Read_All, new Runnable() {
			public void run() {
				readRegisters(layout.getRegisters());
			}
		});
		new MenuItem(contextMenu, SWT.SEPARATOR);
		importItem = createItem(Messages.Import_Data, new Runnable() {
			public void run() {
				importAction.run();
			}
		});
		exportItem = createItem(Messages.Export_Data, new Runnable() {
			public void run() {
				exportAction.run();
			}
		});
		new MenuItem(contextMenu, SWT.SEPARATOR);
		clearItem = createItem(Messages.CLEAR, new Runnable() {
			public void run() {
				clearRegisters();
			}
		});
		table.setMenu(contextMenu);
	}

	/**
	 * Listeners are removed only while the table is alive; the clipboard and scheduler listeners
	 * are released in every case.
	 */
	public void dispose() {
		if (table != null && !table.isDisposed()) {
			table.removeControlListener(tableModel);
			table.removeCellSelectionListener(cellSelectionListener);
			table.removeKeyListener(clipboardKeyListener);
			table.removeMouseListener(mouseHandler);
		}
		if (clipboard != null)
			clipboard.dispose();
		disconnectAll();
		super.dispose();
	}

	/**
	 * Wires selection, mouse, copy and paste on the table, and verification and Enter on the
	 * fields.
	 */
	private void addListeners() {
		table.addControlListener(tableModel);
		table.addCellSelectionListener(cellSelectionListener = new KTableCellSelectionListener() {
			public void fixedCellSelected(int col, int row, int statemask) {
			}

			public void cellSelected(int col, int row, int statemask) {
				updateSelection(new Point(col, row));
			}
		});
		table.addMouseListener(mouseHandler = new MouseHandler(table));
		// the model changed a value (an edit, a bit, a read back): the value field follows
		table.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				showRegister(getSelectedRegister());
			}
		});
		table.addKeyListener(clipboardKeyListener = new ClipboardKeyListener() {
			public void onCopy() {
				copy();
			}

			public void onPaste() {
				paste();
			}
		});

		// Enter (DefaultSelection) in any of the six definition fields acts like the Add button.
		Listener define = new Listener() {
			public void handleEvent(Event event) {
				defineRegisters();
			}
		};
		Text[] fields = { portText, deviceAddressText, addressText, lengthText, addressBytesText, registerBytesText };
		// Patterns pair with fields by index: the port reuses the byte hex pattern, and both
		// byte-count fields accept only 1 to 4.
		Pattern[] patterns = { hexPattern, deviceAddressPattern, addressPattern, lengthPattern, dataWidthPattern, dataWidthPattern };
		for (int i = 0; i < fields.length; i++) {
			fields[i].addVerifyListener(new PatternVerifyListener(patterns[i]));
			fields[i].addListener(SWT.DefaultSelection, define);
		}
		// Enter in the value field commits its text to the selected register.
		valueText.addVerifyListener(new PatternVerifyListener(valuePattern));
		valueText.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				setSelectedValue(valueText.getText());
			}
		});
		// The filter is applied on every keystroke.
		filterText.addVerifyListener(new PatternVerifyListener(filterPattern));
		filterText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				applyFilter();
			}
		});
	}

	/**
	 * The bit panel must exist before this call, because the model is built over the bit panel's
	 * table.
	 */
	private void setTable(KeyNavigableTable table) {
		this.table = table;
		layout = new RegisterLayout2();
		tableModel = new I2cRegisterTableModel(layout, table, bitsComposite.getTable());
		table.setModel(tableModel);
		bitsComposite.setDetails(tableModel);
	}

	/**
	 * Called from setSite before the widgets exist. Without a layout, "Write All" falls back to
	 * every register.
	 */
	protected void createActions() {
		readAction = new ReadRegistersAction(Messages.Read_All, IconCache.getImageDescriptor(IconCache.READ_ICON));
		writeAction = new AbstractConnectionAction(Messages.Write_All, IconCache.getImageDescriptor(IconCache.WRITE_ICON)) {
			public void run() {
				writeRegisters(layout == null ? registers : layout.getRegisters());
			}
		};
		importAction = new ImportDataAction2(this, Messages.Import_Data, true, IconCache.getImageDescriptor(IconCache.IMPORT_ICON));
		exportAction = new ExportDataAction(Messages.Export_Data, false, true, IconCache.getImageDescriptor(IconCache.EXPORT_ICON), this);
	}

	/**
	 * Validates the fields, stores them as preferences, then builds count registers and rebuilds
	 * the map and the filter.
	 */
	protected void defineRegisters() {
		// Defines the registers of the fields (length bytes from the register address, a register
		// every register-bytes bytes) and adds those the view does not hold yet.
		String error = checkFields();
		// A failed check shows the message from checkFields and defines nothing.
		if (error != null) {
			MessageDialog.openWarning(getShell(), Messages.Warning, error);
			return;
		}
		saveSettings();
		int registerBytes = Integer.parseInt(registerBytesText.getText());
		// Integer division: a length of 10 with 4 register bytes gives 2 registers, and the 2
		// leftover bytes are dropped.
		int count = Integer.parseInt(lengthText.getText()) / registerBytes;
		// checkFields has made sure the text starts with 0x, so substring(2) leaves only hex
		// digits; toHex turns a lone "0" into "0x0".
		long address = Long.parseLong(toHex(addressText.getText()).substring(2), 16);
		for (int i = 0; i < count; i++) {
			Register register = new Register();
			register.setI2cPort(toHex(portText.getText()));
			register.setDeviceAddress(toHex(deviceAddressText.getText()));
			// Addresses advance by one per register: start 0x1E with count 3 gives 0x1E, 0x1F and
			// 0x20, written in upper case.
			register.setAddress("0x" + Long.toHexString(address + i).toUpperCase());
			register.setAddressBytes(Integer.parseInt(addressBytesText.getText()));
			register.setRegisterBytes(registerBytes);
			// A register whose key is already in the map is not added again, so pressing Add twice
			// does not duplicate registers.
			if (!registerMap.containsKey(getRegisterKey(register)))
				registers.add(register);
		}
		setRegisters(registers);
	}

	/**
	 * Reacts to a cell click. A cell without a register clears selectedKey, the value field and
	 * the bit panel.
	 */
	private void updateSelection(Point newSelection) {
		Register register = tableModel.getRegister(newSelection.x, newSelection.y);
		selectedKey = register == null ? null : getRegisterKey(register);
		showRegister(register);
		updateEditState(newSelection);
	}

	/**
	 * The value field is editable only for a selected register that is not locked.
	 */
	private void updateEditState(Point point) {
		Register register = point == null ? null : tableModel.getRegister(point.x, point.y);
		valueText.setEnabled(register != null && !register.isLocked());
	}

	/**
	 * Runs as the context menu opens. Each item mirrors the check its action makes, plus the state
	 * of the matching toolbar action.
	 */
	protected void updateMenus() {
		Point[] selection = table.getCellSelection();
		Register register = getSelectedRegister();
		// Copy is enabled only when the selected cell has non-empty text.
		Object content = selection.length == 0 ? null : tableModel.getContentAt(selection[0].x, selection[0].y);
		copyItem.setEnabled(content != null && content.toString().length() > 0);
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		// Paste needs clipboard text that matches the hex pattern for the register's byte width,
		// so a value too wide for the register leaves the item disabled.
		pasteItem.setEnabled(register != null && !register.isLocked() && text != null
				&& HexPatterns.getPatternForBytes(register.getRegisterBytes()).matcher(text.trim()).matches());
		readItem.setEnabled(register != null && readAction.isEnabled());
		writeItem.setEnabled(register != null && register.getValue() != null && !register.isLocked() && writeAction.isEnabled());
		// "Read All" is disabled when the filter hides every register, even if some exist.
		refreshItem.setEnabled(!layout.getRegisters().isEmpty() && readAction.isEnabled());
		importItem.setEnabled(importAction.isEnabled());
		exportItem.setEnabled(!registers.isEmpty() && exportAction.isEnabled());
		clearItem.setEnabled(!registers.isEmpty());
	}

	/**
	 * Uses the first selected cell; null when nothing is selected or the cell holds no register.
	 */
	private Register getSelectedRegister() {
		Point[] selection = table.getCellSelection();
		if (selection.length == 0)
			return null;
		return tableModel.getRegister(selection[0].x, selection[0].y);
	}

	/**
	 * Clears the list in place and then rebuilds the map and the filter, so the table shows no
	 * registers afterwards.
	 */
	protected void clearRegisters() {
		registers.clear();
		setRegisters(registers);
	}

	protected void applyFilter() {
		// The visible registers: those whose name or address holds the filter text (in any case),
		// only the changed ones when so chosen. The selected register stays selected if shown.
		String filter = filterText.getText().toLowerCase();
		// The list comes back from the layout and is filled in place.
		List<Register> visible = layout.getRegisters();
		visible.clear();
		for (Register register : registers) {
			// A register without an address is matched by its name only; an empty filter matches
			// every register.
			String address = register.getAddress() == null ? "" : register.getAddress().toLowerCase();
			if ((I2cRegisterTableModel.getRegisterName(register).toLowerCase().contains(filter) || address.contains(filter))
					&& (!showChangedOnly || register.isChanged()))
				visible.add(register);
		}
		// The previous selection is found again by key; if the filter hides it, indexOf gives -1
		// and the selection is cleared.
		Register selected = selectedKey == null ? null : registerMap.get(selectedKey);
		int index = visible.indexOf(selected);
		if (index == -1) {
			clearSelection();
		} else {
			int columns = layout.getColumnCount();
			// Each register takes two table rows, and the rows begin at 2. With 4 columns, index 5
			// maps to column 5 % 4 = 1 and row 2 + 5 / 4 * 2 = 4.
			Point point = new Point(index % columns, 2 + index / columns * 2);
			table.setSelection(new Point[] { point }, true);
			showRegister(selected);
			updateEditState(point);
		}
		table.redraw();
		updateTitle();
	}

	/**
	 * Stores each field's text under the key with the same index.
	 */
	protected void saveSettings() {
		IPreferenceStore store = Preferences.getPreferenceStore();
		Text[] fields = getSettingFields();
		for (int i = 0; i < fields.length; i++)
			store.setValue(SETTING_KEYS[i], fields[i].getText());
	}

	protected void loadSettings() {
		IPreferenceStore store = Preferences.getPreferenceStore();
		Text[] fields = getSettingFields();
		for (int i = 0; i < fields.length; i++) {
			String value = store.getString(SETTING_KEYS[i]);
			// An empty stored string counts as unset and falls back to the default at the same
			// index.
			fields[i].setText(value.length() == 0 ? SETTING_DEFAULTS[i] : value);
		}
	}

	/**
	 * Called once after the controls exist, so the toolbar actions start with an enabled state
	 * that matches the connection.
	 */
	protected void updateConnection() {
		// the actions' state after the schedules' state
		readAction.onUpdate();
		writeAction.onUpdate();
		importAction.onUpdate();
		exportAction.onUpdate();
	}

	/**
	 * The action array can hold nulls, for example configAction before the toolbar is built, and
	 * null entries are skipped.
	 */
	protected void disconnectAll() {
		// the actions leave the schedulers' listeners with the view
		for (ActionStateListener action : new ActionStateListener[] { readAction, writeAction, importAction, exportAction,
				configAction }) {
			// Only actions that also listen for chip changes are removed from ReadScheduler.
			if (action instanceof ReadScheduler.ChipChangeListener)
				ReadScheduler.INSTANCE.removeChipChangeListener((ReadScheduler.ChipChangeListener) action);
			if (action != null)
				ScheduleMonitor.INSTANCE.removeListener(action);
		}
	}

	/**
	 * Rebuilds the map and the filter over the current list without changing it.
	 */
	public void reload() {
		setRegisters(registers);
	}

	/**
	 * A null register empties the bit panel and the value field. A null value is shown as an empty
	 * field.
	 */
	private void showRegister(Register register) {
		if (register == null) {
			bitsComposite.clearRegister();
			valueText.setText("");
			return;
		}
		bitsComposite.setRegister(register, table);
		valueText.setText(register.getValue() == null ? "" : register.getValue());
	}

	public List<Register> getRegisters() {
		return registers;
	}

	/**
	 * The table guard lets this run safely after the view has been closed, for example when a read
	 * finishes late.
	 */
	public void refreshAll() {
		// after a read: values, changed marks and the bits of the selected register
		if (table == null || table.isDisposed())
			return;
		applyFilter();
		bitsComposite.refresh();
	}

	/**
	 * Builds the definition fields, the Add button, the value and filter fields and the
	 * changed-only check box in one wrapping row, with the table and a bit panel of fixed height
	 * below.
	 */
	private void createControls(Composite parent) {
		parent.setLayout(new GridLayout());
		Composite fields = new Composite(parent, SWT.NONE);
		fields.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// the fields wrap onto more lines in a narrow view
		RowLayout rowLayout = new RowLayout();
		rowLayout.center = true;
		fields.setLayout(rowLayout);
		portText = createText(fields, Messages.I2CView_I2CPort, 40);
		deviceAddressText = createText(fields, Messages.I2CView_Device_Id, 40);
		addressText = createText(fields, Messages.I2CView_Register_Address, 90);
		lengthText = createText(fields, Messages.I2CView_Length, 40);
		addressBytesText = createText(fields, Messages.I2CView_AddressBytes, 20);
		registerBytesText = createText(fields, Messages.I2CView_RegisterBytes, 20);
		Button addButton = new Button(fields, SWT.PUSH);
		addButton.setText(Messages.Add);
		addButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				defineRegisters();
			}
		});
		valueText = createText(fields, Messages.RegisterShowControlEditor_Value, 90);
		// The value field stays disabled until a register that is not locked is selected.
		valueText.setEnabled(false);
		filterText = createText(fields, Messages.RegisterExplorer_SearchName_Text, 90);
		final Button changedButton = new Button(fields, SWT.CHECK);
		changedButton.setText(Messages.RegisterShowControlEditor_Only_Changed);
		changedButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setShowChangedOnly(changedButton.getSelection());
			}
		});

		KeyNavigableTable registerTable = new KeyNavigableTable(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		registerTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Created before setTable, which needs the bit panel's table for the model.
		bitsComposite = new RegisterTableComposite(parent, SWT.NONE);
		GridData bitsData = new GridData(GridData.FILL_HORIZONTAL);
		bitsData.heightHint = 100;
		bitsComposite.setLayoutData(bitsData);
		setTable(registerTable);
	}

	/**
	 * Stores the choice from the check box and re-filters at once.
	 */
	protected void setShowChangedOnly(boolean showChangedOnly) {
		this.showChangedOnly = showChangedOnly;
		applyFilter();
	}

	private Shell getShell() {
		return table.getShell();
	}

	/**
	 * Runs before createPartControl: it registers with ScheduleMonitor, creates the actions and
	 * fills the toolbar, so the actions exist when the widgets are built.
	 */
	@Override
	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		ScheduleMonitor.INSTANCE.register();
		createActions();
		addToolBarItems(getViewSite().getActionBars().getToolBarManager());
	}

	protected void updateTitle() {
		// The tooltip shows visible and total counts, for example "(3/10)" when the filter leaves
		// 3 of 10 registers.
		setTitleToolTip(getPartName() + " (" + layout.getRegisters().size() + "/" + registers.size() + ")");
	}

	protected void addToolBarItems(IToolBarManager toolBarManager) {
		toolBarManager.add(readAction);
		toolBarManager.add(writeAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(configAction = new ConfigurableAction(this));
		toolBarManager.add(new Separator());
		toolBarManager.add(importAction);
		toolBarManager.add(exportAction);
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	/**
	 * The key that identifies a register in registerMap and selectedKey, computed by
	 * RegisterViewUtils.
	 */
	private String getRegisterKey(Register register) {
		return RegisterViewUtils.getRegisterKey(register);
	}

	/**
	 * oldRegisters is not used; only the new list counts.
	 */
	public void updateRegisters(List<Register> oldRegisters,
			List<Register> newRegisters) {
		// RegisterViewUtils refills getRegisters() itself and passes it as both lists
		if (newRegisters != registers) {
			// The copy is skipped when both lists are the same object, because clearing first
			// would also empty the source.
			registers.clear();
			registers.addAll(newRegisters);
		}
		setRegisters(registers);
	}

	/**
	 * Clears the table selection, the bit panel, the value field and its edit state. selectedKey
	 * is left as it is.
	 */
	void clearSelection() {
		table.setSelection(new Point[0], false);
		showRegister(null);
		updateEditState(null);
	}

	/**
	 * Always rebuilds the key map before filtering, because applyFilter looks the selection up in
	 * it.
	 */
	private void setRegisters(List<Register> registers) {
		registerMap.clear();
		for (Register register : registers)
			registerMap.put(getRegisterKey(register), register);
		applyFilter();
	}

	/**
	 * Adds the register to the list when it is missing (by equals) and selects it by key.
	 */
	public void setRegister(Register register) {
		// shows the register (added to the view if it is not there yet) and selects it
		if (!registers.contains(register)) {
			registers.add(register);
		}
		// Setting the key before setRegisters makes applyFilter select and show this register if
		// the filter lets it through.
		selectedKey = getRegisterKey(register);
		setRegisters(registers);
	}

	/**
	 * Same order as SETTING_KEYS and SETTING_DEFAULTS.
	 */
	private Text[] getSettingFields() {
		return new Text[] { portText, deviceAddressText, addressText, lengthText, addressBytesText, registerBytesText };
	}

	/** A label and a field of the given width, kept together on one line. */
	private static Text createText(Composite parent, String label, int width) {
		Composite pair = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 0;
		pair.setLayout(layout);
		// Adds a colon to the label only when the label does not already end with one.
		new Label(pair, SWT.NONE).setText(label.endsWith(":") ? label : label + ":");
		Text text = new Text(pair, SWT.BORDER);
		GridData data = new GridData();
		data.widthHint = width;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Adds a push item to the context menu that runs the given code when selected.
	 */
	private MenuItem createItem(String label, final Runnable runnable) {
		MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
		item.setText(label);
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				runnable.run();
			}
		});
		return item;
	}

	/** A lone 0 typed in a hex field stands for 0x0. */
	private static String toHex(String text) {
		// Any other text, including an empty one, is returned unchanged.
		return "0".equals(text) ? "0x0" : text;
	}

	/** The I2CView_Invalid_* message of the first field that holds no valid value, or null. */
	String checkFields() {
		// Checks run in field order and the first failure wins, so the user sees one message at a
		// time.
		if (!HexPatterns.isPrefixedHexByte(toHex(portText.getText())))
			return Messages.I2CView_Invalid_I2cPort;
		if (!HexPatterns.isPrefixedHexByte(toHex(deviceAddressText.getText())))
			return Messages.I2CView_Invalid_DeviceID;
		if (!HexPatterns.isPrefixedHexValue(toHex(addressText.getText())))
			return Messages.I2CView_Invalid_Address;
		// The pattern allows one to four digits, so parseInt cannot fail here; a length of 0 is
		// rejected.
		if (!decimalPattern.matcher(lengthText.getText()).matches() || Integer.parseInt(lengthText.getText()) == 0)
			return Messages.I2CView_Invalid_Length;
		if (!dataWidthPattern.matcher(addressBytesText.getText()).matches())
			return Messages.I2CView_Invalid_AddressBytes;
		if (!dataWidthPattern.matcher(registerBytesText.getText()).matches())
			return Messages.I2CView_Invalid_RegisterBytes;
		// Length must be at least the register width, for example 2 with 4 register bytes is
		// refused, so defineRegisters always creates at least one register.
		if (Integer.parseInt(lengthText.getText()) < Integer.parseInt(registerBytesText.getText()))
			return Messages.Length_Can_Not_Small_Than_RegisterBytes;
		return null;
	}

	/** The value field's text as the selected register's value (written to the board when set so). */
	void setSelectedValue(String text) {
		// Does nothing when no register is selected or the register is locked.
		Register register = getSelectedRegister();
		if (register == null || register.isLocked())
			return;
		text = text.trim();
		// The text must match the hex pattern for the register's width, and a bare "0x" is refused
		// even if the pattern would accept it.
		if (!HexPatterns.getPatternForBytes(register.getRegisterBytes()).matcher(text).matches() || "0x".equals(text)) {
			MessageDialog.openWarning(getShell(), Messages.Warning, Messages.Invalid_Register_Value);
			return;
		}
		// The selected register is visible, so its index in the layout gives its value cell
		// through the same two-rows-per-register formula that applyFilter uses.
		int index = layout.getRegisters().indexOf(register);
		int columns = layout.getColumnCount();
		// The value goes through the model, which changes the register and may write it to the
		// board.
		tableModel.setContentAt(index % columns, 2 + index / columns * 2, text);
		showRegister(register);
	}

	/**
	 * Copies the selected cell's text as plain text; an empty cell leaves the clipboard unchanged.
	 */
	private void copy() {
		Point[] selection = table.getCellSelection();
		if (selection.length == 0)
			return;
		String text = tableModel.getContentAt(selection[0].x, selection[0].y).toString();
		if (text.length() > 0)
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
	}

	/** The clipboard text into the selected register's value, if it fits the register. */
	private void paste() {
		// The text is checked later in setSelectedValue, which warns if it does not fit.
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		if (text != null && getSelectedRegister() != null)
			setSelectedValue(text);
	}

	/** Reads the registers from the board, refused while the U-Boot agent runs. */
	private void readRegisters(List<Register> list) {
		// While the U-Boot agent is booted, a warning replaces the read.
		if (BootState.INSTANCE.isBooted()) {
			MessageDialog.openWarning(getShell(), Messages.Warning, Messages.UBoot_NoI2C);
			return;
		}
		// A null job means the scheduler declined the read, and nothing is scheduled.
		Job job = ReadScheduler.INSTANCE.createReadI2cRegisterJob(this, list, false);
		if (job != null)
			job.schedule();
	}

	/** Writes those of the registers that hold a value and are not locked. */
	void writeRegisters(List<Register> list) {
		// Null entries can appear, because the menu passes the selected register, which may be
		// null.
		List<Register> toWrite = new ArrayList<Register>();
		for (Register register : list) {
			if (register != null && register.getValue() != null && !register.isLocked())
				toWrite.add(register);
		}
		if (toWrite.isEmpty()) {
			MessageDialog.openWarning(getShell(), Messages.Warning, Messages.MemoryEditor_No_Data_To_Write);
			return;
		}
		// More than 50 registers need the user's confirmation before the write starts.
		if (toWrite.size() > 50
				&& !MessageDialog.openConfirm(getShell(), Messages.Confirm, Messages.Writing_data_may_take_a_moment_are_you_sure_going_on))
			return;
		// The model writes the registers and reads them back when the preference asks for it.
		tableModel.writeRegisters(toWrite, Preferences.isReadAfterWrite());
	}
}
