/*
 * The concrete register editor: a RegisterShowControl filter bar, a bit panel and a RegisterTable
 * over a RegisterTableModel2. The registers live in a static RegisterLayout that every instance of
 * this view shares. The filter bar and the VisualModel send module and search requests back
 * through the SearchListener callbacks. These narrow or select registers in the layout, and the
 * selection drives the bit panel and the description view. reload re-filters and clears the
 * selection, and setRegisters in the base class ends in reload.
 */
package org.obvelin.tools.register.ui.views;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.preferences.Preferences;

import unnamed.AbstractConnectionAction;
import unnamed.BitsPanel;
import unnamed.SearchListener;
import unnamed.ClipboardKeyListener;
import unnamed.ExportDataAction;
import unnamed.HexUtil;
import unnamed.ImportDataAction2;
import unnamed.Messages;
import unnamed.MouseHandler;
import unnamed.Module;
import unnamed.ReadRegistersAction;
import unnamed.Register;
import unnamed.RegisterViewUtils;
import unnamed.ScheduleMonitor;
import unnamed.VisualModel;
import unnamed.RegisterLayout;
import unnamed.RegisterShowControl;
import unnamed.RegisterTable;
import unnamed.RegisterTableModel2;

/**
 * A RegisterEditorView that also receives SearchListener callbacks.
 */
public class RegisterEditorView2 extends RegisterEditorView implements SearchListener {
    /**
     * Hides the base class's viewId; the id is this class's fully qualified name.
     */
    public static String viewId = RegisterEditorView2.class.getName();

    RegisterTableModel2 tableModel;

    /**
     * A static field, created by the first instance, so every open instance shows and edits the
     * same register list.
     */
    private static RegisterLayout registerLayout;
    private RegisterTable table;

    private Menu contextMenu;
    private MenuItem copyItem;

    private MenuItem pasteItem;
    private AbstractConnectionAction writeAction;

    private MenuItem clearItem;
    private MenuItem writeItem;
    private ReadRegistersAction readAction;
    private MenuItem importItem;
    private MenuItem exportItem;
    private Composite tableComposite;

    private BitsPanel bitsPanel;

    private Action autoWriteAction;
    private RegisterShowControl showControl;
    private VisualModel filter;
    private MenuItem filterItem;
    private MenuItem showAllItem;

    KTableCellSelectionListener cellSelectionListener;
    ClipboardKeyListener clipboardKeyListener;
    MouseHandler mouseHandler;
    Clipboard clipboard;

    /**
     * The filter model is created here, because createShowControl in createPartControl needs it.
     */
    public RegisterEditorView2() {
        super();
        if (registerLayout == null) {
            registerLayout = new RegisterLayout();
        }
        initFilter();
    }

    /**
     * The order matters: the bit panel must exist before the table and model, the listeners need
     * the table, and reload needs the show control.
     */
    @Override
    public void createPartControl(Composite parent) {
        tableComposite = new Composite(parent, SWT.NONE);
        tableComposite.setLayout(new GridLayout());
        createControls();
        createListeners();
        addListeners();
        createMenu();
        reload();
    }

    /**
     * A schedule tied to this view is stopped before the view goes away.
     */
    @Override
    public void dispose() {
        removeListeners();
        if (ScheduleMonitor.INSTANCE.getViewPart() == this) {
            ScheduleMonitor.INSTANCE.stopCurrent();
        }
        if (clipboard != null) {
            clipboard.dispose();
        }
        super.dispose();
    }

    /**
     * The show control uses the filter model; the bit panel comes before setTable, because the
     * model is built over the bit panel's table.
     */
    private void createControls() {
        createShowControl();
        bitsPanel = new BitsPanel(tableComposite, SWT.NONE);
        GridData bitsData = new GridData(GridData.FILL_HORIZONTAL);
        bitsData.heightHint = 80;
        bitsPanel.setLayoutData(bitsData);
        setTable(new RegisterTable(tableComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER));
        clipboard = new Clipboard(tableComposite.getDisplay());
    }

    /**
     * Creates the listeners once so removeListeners can detach the same instances.
     */
    private void createListeners() {
        cellSelectionListener = new KTableCellSelectionListener() {
            public void fixedCellSelected(int col, int row, int statemask) {
            }

            public void cellSelected(int col, int row, int statemask) {
                updateSelection();
            }
        };
        clipboardKeyListener = new ClipboardKeyListener() {
            @Override
            public void onCopy() {
                // Copies the first selected cell's text; an empty cell leaves the clipboard
                // unchanged.
                Point[] selection = table.getCellSelection();
                if (selection.length == 0) {
                    return;
                }
                String text = tableModel.getContentAt(selection[0].x, selection[0].y).toString();
                if (text.length() > 0) {
                    clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
                }
            }

            @Override
            public void onPaste() {
                // only a value cell takes the text; the model checks it
                Point[] selection = table.getCellSelection();
                String data = (String) clipboard.getContents(TextTransfer.getInstance());
                if (selection.length > 0 && data != null) {
                    tableModel.setContentAt(selection[0].x, selection[0].y, data.trim());
                }
            }
        };
        mouseHandler = new MouseHandler(table);
    }

    /**
     * ViewPart.init calls setSite, which builds the toolbar and the auto-write action, so
     * loadPreferences can set its check state right after.
     */
    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        loadPreferences();
    }

    private void setTable(KTable table) {
        this.table = (RegisterTable) table;
        // The model shares the static layout with every other instance of the view.
        tableModel = new RegisterTableModel2(registerLayout, table, bitsPanel.getTable());
        table.setModel(tableModel);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        bitsPanel.setDetails(tableModel);
    }

    /**
     * Feeds every register into the filter model, then refreshes the module list and the search
     * proposals of the show control.
     */
    protected void initShowControl() {
        filter.setRegisters(getRegisters().toArray(new Register[0]));
        showControl.updateModules();
        showControl.updateProposals();
    }

    protected void initFilter() {
        filter = new VisualModel(this);
    }

    /**
     * Copy is enabled only when a cell is selected and its text is not empty.
     */
    private void updateCopyState(Point selectedPoint) {
        copyItem.setEnabled(selectedPoint != null && tableModel.getContentAt(selectedPoint.x, selectedPoint.y).toString().length() > 0);
    }

    private void updatePasteState(Point selectedPoint) {
        String data = (String) clipboard.getContents(TextTransfer.getInstance());
        // Paste needs a register cell and clipboard text that is valid hex after trimming.
        pasteItem.setEnabled(selectedPoint != null && data != null && tableModel.isRegisterCell(selectedPoint.x, selectedPoint.y)
                && HexUtil.isValidHex(data.trim()));
    }

    /**
     * The auto-write action toggles the auto-write preference when checked or unchecked.
     */
    @Override
    protected void createActions() {
        autoWriteAction = new Action(Messages.PreferencePage_AutoWrite, IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                Preferences.setAutoWrite(isChecked());
            }
        };
    }

    /**
     * One listener serves every item and chooses what to do from the widget that fired. The items
     * are enabled each time the menu shows.
     */
    @Override
    protected void createMenu() {
        contextMenu = new Menu(table.getShell(), SWT.POP_UP);
        contextMenu.addListener(SWT.Show, new Listener() {
            public void handleEvent(Event event) {
                updateMenuState();
            }
        });
        // The import and export actions here have no icons and exist only for the menu.
        final ImportDataAction2 importAction = new ImportDataAction2(this, Messages.Import_Data, false, null);
        final ExportDataAction exportAction = new ExportDataAction(Messages.Export_Data, false, false, null, this);
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                if (event.widget == copyItem) {
                    clipboardKeyListener.onCopy();
                } else if (event.widget == pasteItem) {
                    clipboardKeyListener.onPaste();
                } else if (event.widget == writeItem) {
                    writeRegisters(Collections.singletonList(getSelectedRegister()));
                } else if (event.widget == clearItem) {
                    clearRegisters();
                } else if (event.widget == importItem) {
                    importAction.run();
                } else if (event.widget == exportItem) {
                    exportAction.run();
                }
            }
        };
        copyItem = addMenuItem(Messages.COPY, listener);
        pasteItem = addMenuItem(Messages.PASTE, listener);
        new MenuItem(contextMenu, SWT.SEPARATOR);
        writeItem = addMenuItem(Messages.Write, listener);
        clearItem = addMenuItem(Messages.CLEAR, listener);
        new MenuItem(contextMenu, SWT.SEPARATOR);
        importItem = addMenuItem(Messages.Import_Data, listener);
        exportItem = addMenuItem(Messages.Export_Data, listener);
        table.setMenu(contextMenu);
    }

    /**
     * Adds a push item to the context menu with the shared listener.
     */
    private MenuItem addMenuItem(String text, Listener listener) {
        MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, listener);
        return item;
    }

    /**
     * Updates the bit panel and, while the workbench runs, the description view; null clears both.
     */
    private void showRegister(Register register) {
        if (register == null) {
            bitsPanel.clearRegister();
        } else {
            bitsPanel.setRegister(register, table);
        }
        if (PlatformUI.isWorkbenchRunning()) {
            RegisterViewUtils.updateDescriptionView(register);
        }
    }

    private void createShowControl() {
        showControl = new RegisterShowControl(filter, tableComposite, SWT.NONE);
        showControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    protected void removeListeners() {
        if (table == null || table.isDisposed()) {
            return;
        }
        table.removeControlListener(tableModel);
        table.removeCellSelectionListener(cellSelectionListener);
        table.removeKeyListener(clipboardKeyListener);
        table.removeMouseListener(mouseHandler);
    }

    @Override
    protected void addListeners() {
        table.addControlListener(tableModel);
        table.addCellSelectionListener(cellSelectionListener);
        table.addKeyListener(clipboardKeyListener);
        table.addMouseListener(mouseHandler);
    }

    /**
     * Copy and paste depend on the cell and the clipboard, and export only on there being
     * registers.
     */
    @Override
    protected void updateMenuState() {
        Point[] selection = table.getCellSelection();
        Point point = selection.length == 0 ? null : selection[0];
        updateCopyState(point);
        updatePasteState(point);
        Register register = getSelectedRegister();
        // not while this view's periodic read runs
        boolean free = ScheduleMonitor.INSTANCE.getViewPart() != this;
        // Writing needs a register with a value that is not locked.
        writeItem.setEnabled(free && register != null && register.getValue() != null && !register.isLocked());
        clearItem.setEnabled(free && !getRegisters().isEmpty());
        importItem.setEnabled(free);
        exportItem.setEnabled(!getRegisters().isEmpty());
    }

    /**
     * Syncs the auto-write check box with the stored preference; before the action exists, it does
     * nothing.
     */
    @Override
    protected void loadPreferences() {
        if (autoWriteAction != null) {
            autoWriteAction.setChecked(Preferences.isAutoWrite());
        }
    }

    /**
     * Null when nothing is selected or the selected cell has no register.
     */
    private Register getSelectedRegister() {
        Point[] selection = table.getCellSelection();
        return selection.length == 0 ? null : tableModel.getRegisterAt(selection[0].x, selection[0].y);
    }

    @Override
    protected void refresh() {
        table.redraw();
        bitsPanel.getTable().redraw();
    }

    @Override
    public void setFocus() {
        table.setFocus();
    }

    @Override
    protected void updateSelection() {
        showRegister(getSelectedRegister());
    }

    /**
     * The auto-write action is created before the base class adds the toolbar items, then it goes
     * into the view menu, where its check state is refreshed each time the menu opens.
     */
    @Override
    protected void addToolBarItems(IToolBarManager toolBarManager) {
        createActions();
        super.addToolBarItems(toolBarManager);
        getViewSite().getActionBars().getMenuManager().add(autoWriteAction);
        getViewSite().getActionBars().getMenuManager().addMenuListener(manager -> loadPreferences());
    }

    /**
     * Returns the layout's own list, so the base class's setRegisters edits it in place.
     */
    @Override
    public List<Register> getRegisters() {
        return registerLayout.getAllRegisters();
    }

    public List<Register> getVisibleRegisters() {
        return registerLayout.getVisibleRegisters();
    }

    /**
     * Clears the table selection, the bit panel and the description view.
     */
    @Override
    public void clearSelection() {
        table.setSelection(new Point[0], false);
        showRegister(null);
    }

    /**
     * Sends every register through the filter model first, then filters the layout: all registers
     * of the selected modules, or only the changed ones.
     */
    private void updateFilter() {
        initShowControl();
        registerLayout.filterRegisters(!filter.isShowChangedOnly(), showControl.getSelectedModules());
        table.redraw();
    }

    /**
     * Every reload drops the selection, including the reload after adding a register.
     */
    @Override
    public void reload() {
        updateFilter();
        clearSelection();
    }

    /**
     * oldRegisters is not used; the new list replaces the contents.
     */
    @Override
    public void updateRegisters(List<Register> oldRegisters,
            List<Register> newRegisters) {
        setRegisters(newRegisters);
    }

    /**
     * A new empty list is never the layout's own list, so setRegisters clears the layout and
     * reloads.
     */
    @Override
    protected void clearRegisters() {
        setRegisters(new ArrayList<Register>());
    }

    /**
     * onModules, onSearchByName, onSearchByAddress and getRegisterNames are SearchListener callbacks.
     * Neither RegisterEditorView nor ViewPart declares them.
     */
    @Override
    public void onModules(boolean showAll, List<Module> modules) {
        // showAll: all registers of the modules, else only the changed ones
        registerLayout.filterRegisters(showAll, modules);
        table.redraw();
        clearSelection();
    }

    @Override
    public void onSearchByName(String name) {
        // the search by name
        for (Register register : getVisibleRegisters()) {
            // The first visible register whose name equals the trimmed text, ignoring case, is
            // selected; registers hidden by the filter are not found.
            if (name.trim().equalsIgnoreCase(RegisterTableModel2.getRegisterName(register))) {
                setRegister(register);
                return;
            }
        }
        // The user is told when no visible register has that name.
        MessageDialog.openInformation(table.getShell(), Messages.Information, Messages.RegisterEditorView2_Cannot_Find_Name);
    }

    @Override
    public void onSearchByAddress(String query) {
        // the search by address
        long address;
        try {
            // Text that is not hex gives a warning, and no search runs.
            address = HexUtil.hexToLong(query.trim());
        } catch (InvalidHexStringException | NumberFormatException e) {
            MessageDialog.openWarning(table.getShell(), Messages.Warning, Messages.RegisterEditorView2_Invalid_Address);
            return;
        }
        for (Register register : getVisibleRegisters()) {
            try {
                // The first visible register at the parsed address wins.
                if (HexUtil.resolveAddressLong(register) == address) {
                    setRegister(register);
                    return;
                }
            } catch (InvalidHexStringException e) {
                // a register without a valid address is not found
            }
        }
        MessageDialog.openInformation(table.getShell(), Messages.Information, Messages.RegisterEditorView2_Cannot_Find_Address);
    }

    /**
     * Returns the visible registers' names in display order; two registers with the same name give
     * two entries.
     */
    @Override
    public String[] getRegisterNames() {
        // the names the search by name proposes
        List<String> names = new ArrayList<String>();
        for (Register register : getVisibleRegisters()) {
            names.add(RegisterTableModel2.getRegisterName(register));
        }
        return names.toArray(new String[0]);
    }

    @Override
    public void updateView() {
        // values were read: the changed marks and, when only those are shown, the filter follow
        filter.updateChangedRegisters();
        if (filter.isShowChangedOnly()) {
            updateFilter();
        }
        refresh();
    }

    /**
     * Selects the register's value cell and shows it in the bit panel and the description view.
     */
    public void setRegister(Register register) {
        // adds the register when it is not in the editor yet, then selects its value
        if (!getRegisters().contains(register)) {
            getRegisters().add(register);
            // The list is passed as itself, so the base class skips the copy and only reloads,
            // which re-filters and clears the selection.
            setRegisters(getRegisters());
        }
        // A register hidden by the current filter gives -1 and is left unselected.
        int index = getVisibleRegisters().indexOf(register);
        if (index < 0) {
            return;
        }
        int columns = registerLayout.getColumnCount();
        // Same cell formula as the I2C view: each register takes two rows from row 2, for example
        // 8 columns and index 10 give column 2, row 4.
        table.setSelection(new Point[] { new Point(index % columns, 2 + index / columns * 2) }, true);
        updateSelection();
    }

}
