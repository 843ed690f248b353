/*
 * Builds a memory viewer and editor panel with three parts: a collapsible detail panel, a row of
 * inputs, and a KTable grid of memory cells. The inputs are start address, length, columns, data
 * size and format. Each input validates its text and writes the value into the ViewerDefine of one
 * shared MemoryTableModel. Confirming an address or length schedules a read through ReadScheduler,
 * and other changes only redraw the grid. Selecting a cell passes it to showCell, which updates
 * the detail panel. Copy, paste and clear are offered both as keys and in a context menu, and they
 * share one clipboard. Paste text must first parse with the current number format and data size.
 * splitCells and buildRows slice the model's raw bytes into cells and rows.
 */
package unnamed;

import de.kupzog.ktable.KTableCellSelectionListener;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.ui.views.MemoryView;

/**
 * An editor which provides a memory read&write function.
 */
public class MemoryEditor extends Composite {

    //the upper limit of the memory length (64K).
    private static int maxLength = 1 << 16;

    /**
     * Starts empty, so the start-address combo opens with no history and buildUi leaves its text
     * blank; entered addresses are added to the combo widget's own item list, not to this array.
     */
    private static String[] addressItems = new String[0];

    /**
     * Each label is a number followed by a space; the data-size handler takes the part before the
     * first space, so choosing "2 bytes" sets a data size of 2.
     */
    private static String[] dataByteItems = { "1" + " bytes",
            "2" + " bytes", "4" + " bytes" };

    /**
     * Allowed cells per row; the columns handler reads the chosen entry with Integer.parseInt, so
     * every entry must stay a plain decimal number.
     */
    private static String[] columnItems = new String[] { "1", "2", "4",
            "8", "16" };

    /**
     * Display names of the number formats; the format handler maps a chosen name back with
     * NumberFormat.fromIdentifier, and buildUi preselects the first one.
     */
    private static String[] formatItems = NumberFormat.getNames();

    private Combo startAddressCombo;

    private Combo columnsCombo;

    private Combo dataBytesCombo;

    private Combo formatCombo;

    private Text lengthText;

    //the value table which allows us to look/edit the memory values.
    private MemoryTable table;

    /**
     * Shared model holding the ViewerDefine settings and the memory bytes; every input listener
     * writes into its ViewerDefine, the table model is built on it and showCell hands it to the
     * detail panel.
     */
    private MemoryTableModel memoryModel;

    /**
     * Installed as the KTable's model, so the copy, paste and menu-state checks that go through
     * table.getModel() read and write cell text via this object.
     */
    private DataTableModel tableModel;

    //the main panel, includes all the controls.
    private Composite mainPanel;

    /**
     * Collapsible detail panel above the grid; showCell fills it from the selected cell and
     * resizes it.
     */
    private DdrEditor dumpPanel;

    /**
     * Kept so showCell can reset the width hint after the detail panel's preferred width changes;
     * both places subtract the same 5 pixels.
     */
    private GridData dumpLayoutData;

    /**
     * the general hex pattern.
     */
    final static Pattern hexPattern = Pattern
            .compile("[0-9a-fA-F]{0,8}"); //$NON-NLS-1$

    /**
     * the memory view.
     */
    MemoryView memoryView;

    private Menu contextMenu;

    private MenuItem clearItem;

    private MenuItem copyItem;

    private MenuItem pasteItem;

    /**
     * Listener instances are kept in fields so removeListeners can detach exactly the objects that
     * addListeners attached.
     */
    KTableCellSelectionListener cellSelectionListener;

    MouseHandler mouseHandler;

    ClipboardKeyListener keyHandler;
 
    /**
     * Create a memory editor.
     * @param memoryView the memory view.
     * @param parent the parent of the editor.
     * @param style style parameters.
     */
    public MemoryEditor(MemoryView memoryView, Composite parent, int style) {
        // The style argument is not passed on; the editor composite is created with SWT.NONE.
        super(parent, SWT.NONE);  
        this.memoryView = memoryView;
        // The model must exist before buildUi, which connects it to the detail table and wraps it
        // in the grid's table model.
        memoryModel = new MemoryTableModel();
        // The clipboard field initializer has already run here, because Java runs field
        // initializers right after the super call, so listeners created in buildUi can use it.
        buildUi(this);
         setLayout(new GridLayout());
         super.setLayout(new GridLayout());
        
    }

    /**
     * Order matters: createControls assigns the combo and text fields that the setItems and
     * setText calls below rely on, and the grid is created after the detail panel so
     * dumpPanel.setTable can receive it.
     */
    protected void buildUi(Composite parent) {
        this.mainPanel = new Composite(parent, SWT.BORDER);
        mainPanel.setLayout(new GridLayout(1, false));
        mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

        Section bitssection = new Section(mainPanel, Section.NO_TITLE | Section.TWISTIE);

        dumpPanel = new DdrEditor(bitssection, SWT.BORDER);

        dumpLayoutData = new GridData();

        // The width hint is the detail panel's preferred width minus 5 pixels; showCell repeats
        // this calculation whenever the shown cell changes.
        dumpLayoutData.widthHint = dumpPanel.getPreferredWidth() - 5;
        dumpLayoutData.horizontalAlignment = GridData.CENTER;
        dumpPanel.setLayoutData(dumpLayoutData);

        bitssection.setClient(dumpPanel);
        bitssection.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL, true, false));
        bitssection.setExpanded(true);

        // The model is connected to the detail panel's table before the grid exists; createTable
        // later builds the DataTableModel on the same model.
        memoryModel.setTable(dumpPanel.getTable());

        Composite definePart = createControls(this.mainPanel);

        definePart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        table = createTable(mainPanel);

        dumpPanel.setTable(table);

        // lengthText.setText fires the length modify listener, which writes the rounded value into
        // the ViewerDefine. The read-only combos listen only for Selection, which setText does not
        // send, so their preset text does not change the ViewerDefine.
        startAddressCombo.setItems(addressItems);

        lengthText.setText(String
                .valueOf(memoryModel.getViewerDefine().getLength()));
        columnsCombo.setItems(columnItems);

        dataBytesCombo.setItems(dataByteItems);

        formatCombo.setItems(formatItems);

        // With the empty default history this branch is skipped and the start-address text stays
        // blank.
        if (addressItems.length > 0) {
            startAddressCombo.setText(addressItems[0]);
        }

        int columnSize = memoryModel.getViewerDefine().getColumnSize();
        columnsCombo.setText(String.valueOf(columnSize));
        // Preselects the "4 bytes" entry at index 2 and, below, the first format name, for display
        // only.
        dataBytesCombo.setText(dataByteItems[2]);

        formatCombo.setText(formatItems[0]);
    }

    /**
     * Called on cell selection and after column or data-size changes. The detail panel's preferred
     * width can change with the cell, so the width hint is recomputed and mainPanel.layout()
     * applies it.
     */
    protected void showCell(CellData cellData) {
        dumpPanel.updateModel(cellData, memoryModel);

        dumpLayoutData.widthHint = dumpPanel.getPreferredWidth() - 5;

        mainPanel.layout();
    }

    /**
     * Listeners and the context menu are attached here because they need the table field, which
     * this method assigns first.
     */
    private MemoryTable createTable(Composite parent) {
        table = new MemoryTable(parent, 1073742647);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        tableModel = new DataTableModel(getMemoryModel(), table);
        table.setModel(tableModel);

        addListeners();

        createMenu(table);

        return table;
    }

    /**
     * Listeners come off the table before the clipboard is disposed and before the widget tree
     * itself is disposed.
     */
    @Override
    public void dispose() {
        removeListeners();
        clipboard.dispose();
        super.dispose();
    }

    /**
     * Returns quietly when the table was never created or is already disposed, since SWT widgets
     * throw when used after disposal.
     */
    private void removeListeners() {
        if (null== table || table.isDisposed()) {
            return;
        }
        table.removeControlListener(getMemoryModel());
        table.removeCellSelectionListener(cellSelectionListener);
        table.removeKeyListener(keyHandler);
        table.removeMouseListener(mouseHandler);

    }

    /**
     * The memory model is also registered as a control listener, so resize events on the grid
     * reach it.
     */
    private void addListeners() {
        table.addControlListener(getMemoryModel());

        table
                .addCellSelectionListener(cellSelectionListener = new KTableCellSelectionListener() {
                    // Only cellSelected reacts; fixedCellSelected ignores the event.
                    public void fixedCellSelected(int col, int row, int statemask) {
                    }

                    // Both table coordinates are reduced by one before the lookup, so table cell
                    // (col 1, row 1) maps to model cell (row 0, column 0); note that getCell takes
                    // the row first.
                    public void cellSelected(int col, int row, int statemask) {
                        CellData cellData = memoryModel.getCell(row - 1,
                                col - 1);

                        showCell(cellData);
                    }
                });

        // Each listener is stored in its field as it is added, so removeListeners later removes
        // the same instance.
        table.addMouseListener(mouseHandler = new MouseHandler(table));

        // Keyboard copy and paste repeat the checks the context menu uses to enable its items,
        // then call the same copyData and pasteData methods.
        table.addKeyListener(keyHandler = new ClipboardKeyListener() {
            @Override
            public void onCopy() {
                // Only the first selected cell is used; with no selection nothing is copied.
                Point[] cellSelection = table.getCellSelection();
                if ( cellSelection.length == 0) {
                    return;
                }
                Point point = table.getCellSelection()[0];

                Object contentAt = table.getModel().getContentAt(point.x,
                        point.y);
                if (contentAt == null) {
                    return;
                }

                String textData = (String) contentAt;
                if (textData.length() < 0) {
                    return;
                }

                copyData();
            }

            @Override
            public void onPaste() {
                Point[] cellSelection = table.getCellSelection();
                if (cellSelection.length == 0) {
                    return;
                }
                Point point = table
                        .getCellSelection()[0];

                // Paste proceeds only when three conditions hold: the clipboard holds text, a
                // model cell exists at the selection, and the text parses with the current format
                // and data size. Any exception from that trial parse aborts the paste without
                // touching the cell.
                String data = (String) clipboard.getContents(TextTransfer.getInstance());
                if (data == null) {
                    return;
                }

                //check the format & data size
                CellData cellData = memoryModel.getCell(
                        point.y - 1, point.x - 1);

                if (null == cellData) {
                    return;
                }
                try {
                    ViewerDefine viewerDefine = memoryModel
                            .getViewerDefine();

                    viewerDefine.getFormat().fromText(data,
                            viewerDefine.getDataSize());

                } catch (Throwable e) {
                    return;
                }

                pasteData();
            }
        });
    }

    /**
     * Runs each time the context menu opens; with no selection all three items are disabled,
     * otherwise each item is judged against the first selected cell.
     */
    private void updateMenuState() {
        Point[] cellSelection = table.getCellSelection();
        if (cellSelection.length == 0) {
            this.copyItem.setEnabled(false);
            this.pasteItem.setEnabled(false);
            this.clearItem.setEnabled(false);
            return;
        }
        Point point = table
                .getCellSelection()[0];

        updateClearState(point);

        updateCopyState(point);

        updatePasteState(point);

    }

    /**
     * Clear is enabled only when the selected cell's displayed text is non-null and non-empty, the
     * same rule updateCopyState applies to Copy.
     */
    private void updateClearState(Point point) {
        Object contentAt = table.getModel().getContentAt(point.x, point.y);
        if (contentAt == null) {
            clearItem.setEnabled(false);
            return;
        }

        String textData = (String) contentAt;
        if (textData.length() > 0) {
            clearItem.setEnabled(true);
        } else {
            clearItem.setEnabled(false);
        }
    }

    /**
     * Test-parses the clipboard text exactly as onPaste does, so Paste is enabled only when a
     * paste would pass validation; the parsed value itself is discarded.
     */
    private void updatePasteState(Point point) {
        String data = (String) clipboard.getContents(TextTransfer.getInstance());
        if (data == null) {
            pasteItem.setEnabled(false);
            return;
        }

        //check the format & data size
        CellData cellData = memoryModel.getCell(point.y - 1,
                point.x - 1);

        if (null == cellData) {
            pasteItem.setEnabled(false);
            return;
        }

        try {
            ViewerDefine viewerDefine = memoryModel.getViewerDefine();
            viewerDefine.getFormat().fromText(data,
                    viewerDefine.getDataSize());

            pasteItem.setEnabled(true);

        } catch (Throwable e) {
            pasteItem.setEnabled(false);
        }
    }

    private void updateCopyState(Point point) {
        Object contentAt = table.getModel().getContentAt(point.x, point.y);
        if (contentAt == null) {
            copyItem.setEnabled(false);
            return;
        }

        String textData = (String) contentAt;
        if (textData.length() > 0) {
            copyItem.setEnabled(true);
        } else {
            copyItem.setEnabled(false);
        }
    }

    /**
     * The menu is built once per table and attached with setMenu; item enablement is not fixed
     * here but recomputed on every SWT.Show.
     */
    private void createMenu(MemoryTable memoryTable) {

        contextMenu = new Menu(memoryTable.getShell(), SWT.POP_UP);

        contextMenu.addListener(SWT.Show, new Listener() {

            public void handleEvent(Event event) {
                updateMenuState();

            }
        });

        copyItem = new MenuItem(contextMenu, SWT.PUSH);
        copyItem.setText(Messages.COPY);
        copyItem.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                copyData();
            }
        });

        pasteItem = new MenuItem(contextMenu, SWT.PUSH);
        pasteItem.setText(Messages.PASTE);
        pasteItem.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                pasteData();
            }
        });

        new MenuItem(contextMenu, SWT.SEPARATOR);

        clearItem = new MenuItem(contextMenu, SWT.PUSH);
        clearItem.setText(Messages.CLEAR);
        clearItem.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                clearMemory();
            }
        });

        memoryTable.setMenu(contextMenu);

    }

    /**
     * Opens the clear dialog for the absolute address of the selected cell; Clear is only enabled
     * while a selected cell has text, which getSelectedAddress relies on.
     */
    protected void clearMemory() {
        MemoryClearDialog dialog = new MemoryClearDialog(Display.getDefault()
                .getActiveShell(), Messages.MemoryClear,
                getSelectedAddress());

        dialog.open();
    }

    /**
     * Requires a current selection and a model cell behind it, as ensured by the Clear item's
     * enablement.
     */
    private String getSelectedAddress() {

        Point point = table.getCellSelection()[0];

        CellData cellData = memoryModel.getCell(point.y - 1,
                point.x - 1);

        long offset = cellData.getAddress();

        long start = getMemoryModel().getViewerDefine().getStartAddress();

        // The absolute address is the cell's own address plus the viewer start address, formatted
        // with HexUtil.longToHex.
        return HexUtil.longToHex(offset + start);

    }

    /**
     * Writes the clipboard text through the table model at the first selected cell and redraws;
     * format validation happens in the callers, onPaste and updatePasteState.
     */
    protected void pasteData() {
        Point point = table.getCellSelection()[0];

        String data = (String) clipboard.getContents(TextTransfer.getInstance());
        if (data == null) {
            return;
        }
        table.getModel().setContentAt(point.x, point.y, data);

        refresh();
    }

    /**
     * One clipboard per editor, created on the default display and released in dispose.
     */
    final Clipboard clipboard = new Clipboard(Display.getDefault());

    protected void copyData() {

        Point point = table.getCellSelection()[0];

        Object contentAt = table.getModel().getContentAt(point.x, point.y);
        if (contentAt == null) {
            return;
        }

        String textData = (String) contentAt;
        // Empty cell text is not copied, so the clipboard keeps whatever it held before.
        if (textData.length() > 0) {

            clipboard.setContents(new Object[] { textData },
                    new Transfer[] { TextTransfer.getInstance() });
        }
    }

    /**
     * Redraws the table, or stops the current schedule if the table is disposed.
     */
    public void refresh() {
        if(table.isDisposed()) {
            ScheduleMonitor.INSTANCE.stopCurrent();
            return;
        }
        table.redraw();

    }

    /**
     * Five equal-width columns: the first five children are header labels and the next five are
     * the inputs, so creation order decides which label sits above which input. The address slot
     * is a nested panel with a fixed "0x" label before the combo.
     */
    private Composite createControls(Composite parent) {
        Composite actions = new Composite(parent, SWT.BORDER);

        actions.setLayout(new GridLayout(5, true));

        Label label = new Label(actions, SWT.CENTER);
        label.setText(Messages.Memory_Start_Address);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(actions, SWT.CENTER);
        label.setText(Messages.Memory_Length);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(actions, SWT.CENTER);
        label.setText(Messages.Memory_Columns);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(actions, SWT.CENTER);
        label.setText(Messages.Memory_DataBytes);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(actions, SWT.CENTER);
        label.setText(Messages.Memory_Format);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite addressPanel = new Composite(actions, SWT.NONE);
        addressPanel.setLayout(new GridLayout(2, false));
        addressPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label = new Label(addressPanel, SWT.CENTER);
        label.setText("0x"); //$NON-NLS-1$

        startAddressCombo = new Combo(addressPanel, SWT.NONE);

        startAddressCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Rebuilds the text as it would look after the edit by deleting the replaced range and
        // inserting the new text. The edit is accepted only if the whole result is 0 to 8 hex
        // digits. For example, typing "G" after "1F" gives "1FG" and is rejected. An empty result
        // and Backspace edits skip the check and are accepted.
        startAddressCombo.addListener(SWT.Verify, new Listener() {
            public void handleEvent(Event event) {
                if (event.keyCode == SWT.BS) {
                    return;
                }

                StringBuilder sb = new StringBuilder(startAddressCombo
                        .getText());
                String string = event.text;
                sb.delete(event.start, event.end);
                sb.insert(event.start, string);

                String value = sb.toString();
                if (value.length() == 0)
                    return;
                event.doit = hexPattern.matcher(value).matches();

            }
        });

        // On every text change the field is parsed and aligned into the ViewerDefine start
        // address; -1 marks a blank or unparsable entry, which applyStartAddress checks before
        // scheduling a read.
        startAddressCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                String startAddress = startAddressCombo.getText().trim();

                if (startAddress.length() == 0) {
                    getMemoryModel().getViewerDefine().setStartAddress(-1L);
                    return;
                }

                try {
                    long startAddressLong = HexUtil
                            .hexToLong(startAddress);

                    startAddressLong = HexUtil
                            .alignAddress(startAddressLong);

                    getMemoryModel().getViewerDefine().setStartAddress(
                            startAddressLong);

                } catch (InvalidHexStringException e1) {
                    // Clearing the text fires this listener again, which takes the empty-text
                    // branch and sets -1 once more.
                    getMemoryModel().getViewerDefine().setStartAddress(-1L);
                    startAddressCombo.setText("");
                }
            }
        });

        // When focus leaves the field, the typed value is aligned, moved to the top of the history
        // list and shown in the field, and the ViewerDefine start address is set from it.
        startAddressCombo.addListener(SWT.FocusOut, new Listener() {

            public void handleEvent(Event event) {
                String startAddress = startAddressCombo.getText().trim();

                if (startAddress.length() == 0) {
                    return;
                }

                // ensure the address is aligned according to word.
                long startAddressLong = parseHexAddress(startAddress);
                startAddressLong = HexUtil
                        .alignAddress(startAddressLong);

                String alignAddressHex = HexUtil.longToHex(startAddressLong);

                // Removing an equal entry first keeps the history free of duplicates when the
                // address is re-added at index 0.
                if (Arrays.asList(startAddressCombo.getItems())
                        .contains(alignAddressHex)) {
                    startAddressCombo.remove(alignAddressHex);
                }

                try {
                    HexUtil.hexToLong(alignAddressHex);

                    startAddressCombo.add(alignAddressHex, 0);
                    startAddressCombo.setText(alignAddressHex);

                    // Trims the history to its first ten items; Combo.remove(start, end) removes
                    // nothing while there are ten or fewer items, because start then exceeds end.
                    startAddressCombo.remove(10, startAddressCombo.getItemCount()
                            - 1);

                    getMemoryModel().getViewerDefine().setStartAddress(
                            parseHexAddress(alignAddressHex));
                } catch (InvalidHexStringException e) {
                    e.printStackTrace();
                    MessageDialog.openWarning(Display.getDefault()
                            .getActiveShell(), Messages.Warning,
                            Messages.ReadWriteHandler_InvalidHexString_Exception_Occurs
                                    + e.getMessage());
                }

            }

        });

        // Picking a history entry applies it at once. The start address is parsed from the entry
        // text, the grid is redrawn, and a read is scheduled through ReadScheduler with the
        // current boot state.
        startAddressCombo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                String text = startAddressCombo.getText();

                getMemoryModel().getViewerDefine().setStartAddress(
                        parseHexAddress(text));

                table.redraw();

                ReadScheduler.INSTANCE.schedule(memoryView, false,
                        BootState.INSTANCE.isBooted());
            }
        });

        // Pressing Enter in the address field runs applyStartAddress.
        startAddressCombo.addListener(SWT.DefaultSelection, new Listener() {

            public void handleEvent(Event event) {
                applyStartAddress();
            }
        });

        lengthText = new Text(actions, SWT.BORDER);

        lengthText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Accepts an edit only if the resulting text still parses as an int, so "12a" is rejected;
        // empty text and Backspace edits pass unchecked.
        lengthText.addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent e) {
                if (e.keyCode == SWT.BS) {
                    return;
                }

                StringBuilder sb = new StringBuilder(lengthText
                        .getText());

                sb.delete(e.start, e.end);
                sb.insert(e.start, e.text);
                if (sb.length() == 0)
                    return;

                try {
                    Integer.parseInt(sb.toString());
                } catch (NumberFormatException e1) {
                    e.doit = false;
                }
            }
        });

        // Each change parses the length, rounds it up to a multiple of 4 and caps it at maxLength.
        // For example, 5 becomes 8, 8 stays 8 and 70000 becomes 65536. Text that does not parse,
        // including an empty field, sets the length to 0.
        lengthText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                try {
                    String text = lengthText.getText().trim();
                    int length = Integer.parseInt(text);

                    // round the length up to a multiple of 4.
                    length = (length + 3) >> 2 << 2;

                    if (length > maxLength) {
                        length = maxLength;
                    }

                    getMemoryModel().getViewerDefine().setLength(length);
                } catch (NumberFormatException e1) {
                    getMemoryModel().getViewerDefine().setLength(0);
                }

            }
        });

        // On Enter the normalised length is written back into the field. That fires the modify
        // listener again with an already rounded value, which leaves it unchanged. A read is then
        // scheduled.
        lengthText.addListener(SWT.DefaultSelection, new Listener() {

            public void handleEvent(Event event) {
                lengthText.setText(String.valueOf(getMemoryModel()
                        .getViewerDefine().getLength()));

                ReadScheduler.INSTANCE.schedule(memoryView, false,
                        BootState.INSTANCE.isBooted());
            }
        });

        columnsCombo = new Combo(actions, SWT.READ_ONLY);

        columnsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The new column count takes effect on redraw, and the detail panel is refreshed from the
        // cell now found at the selected table position.
        columnsCombo.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                String text = columnsCombo.getText();
                int columnSize = Integer.parseInt(text);

                getMemoryModel().getViewerDefine().setColumnSize(columnSize);
                table.redraw();

                refreshSelectedCell();
            }
        });

        dataBytesCombo = new Combo(actions, SWT.READ_ONLY);

        dataBytesCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Takes the leading number of the label as the data size in bytes, e.g. "2 bytes" gives 2,
        // then redraws and refreshes the detail panel.
        dataBytesCombo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                String text = dataBytesCombo.getText();

                String[] split = text.split(" "); //$NON-NLS-1$
                getMemoryModel().getViewerDefine().setDataSize(
                        Integer.parseInt(split[0]));

                table.redraw();

                refreshSelectedCell();
            }
        });

        formatCombo = new Combo(actions, SWT.READ_ONLY);

        formatCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Only the display format changes, so a redraw is enough; no read is scheduled and the
        // detail panel is not refreshed.
        formatCombo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                String text = formatCombo.getText();

                getMemoryModel().getViewerDefine().setFormat(
                        NumberFormat.fromIdentifier(text));

                table.redraw();
            }
        });

        return actions;
    }

    /**
     * Uses the start address already parsed and aligned by the modify listener rather than
     * reparsing the text. It warns instead of reading when the field is blank or that value is -1.
     */
    public void applyStartAddress() {
        String startAddress = startAddressCombo.getText().trim();
        long startAddressLong = getMemoryModel().getViewerDefine()
                .getStartAddress();
        if (startAddress.length() == 0
                || startAddressLong == -1) {
            MessageDialog.openWarning(getShell(), Messages.Warning,
                    Messages.MemoryEditor_Please_Input_StartAddress_Or_Select_An_Address);
            return;
        }

        // Maintains the history the same way as the focus-out handler: remove any equal entry,
        // insert at the top, show it, keep at most ten.
        String alignAddressHex = HexUtil.longToHex(startAddressLong);

        if (Arrays.asList(
                startAddressCombo.getItems()).contains(alignAddressHex)) {
            startAddressCombo.remove(alignAddressHex);
        }

        startAddressCombo.add(alignAddressHex, 0);
        startAddressCombo.setText(alignAddressHex);

        startAddressCombo.remove(10, startAddressCombo
                .getItemCount() - 1);
        ReadScheduler.INSTANCE.schedule(memoryView, false,
                BootState.INSTANCE.isBooted());
    }

    /**
     * Re-reads the model cell at the first selected table position and shows it; with no selection
     * or no cell there, the detail panel is left as is.
     */
    protected void refreshSelectedCell() {
        Point[] cellSelection = table.getCellSelection();
        if (cellSelection.length == 0) {
            return;
        }

        CellData cellData = memoryModel.getCell(cellSelection[0].y - 1,
                cellSelection[0].x - 1);

        if (cellData != null) {
            showCell(cellData);
        }

    }

    /**
     *  split the data into memory bank.
     *  size the unit is byte.
     *  startAddress the unit	is byte.
     * @param bytes the data to split.
     * @param size the size of one cell.
     * @param startAddress the address of the first byte.
     * @return the cells.
     */
    private CellData[] splitCells(byte[] bytes, int size, long startAddress) {
        //bank number
        int count = bytes.length / size + 1;

        CellData[] cellDatas = new CellData[count];
        int index = 0;
        byte[] data = null;
        // Each pass copies at most size bytes from index and tags the cell with startAddress plus
        // its byte offset. With 10 bytes and size 4, count is 10/4+1 = 3, and the cells hold 4, 4
        // and 2 bytes at offsets 0, 4 and 8.
        for (int i = 0; i < count; i++) {
            int len = bytes.length - index;

            if (len > size) {
                len = size;
            }

            data = new byte[len];
            System.arraycopy(bytes, index, data, 0, data.length);

            cellDatas[i] = new CellData(startAddress + index, data);

            index += data.length;
        }

        return cellDatas;
    }

    /**
     * Groups the cells from splitCells into rows of columnSize cells, using the model's bytes with
     * the current data size and start address.
     */
    public CellDataSet[] buildRows() {
        ViewerDefine define = getMemoryModel().getViewerDefine();

        CellData[] cellDatas = splitCells(getMemoryModel().getData(),
                define.getDataSize(), define.getStartAddress());

        // The row count is the integer quotient of cells by column size, e.g. 8 cells with 4
        // columns give 2 rows of 4 cells each.
        int count = cellDatas.length / define.getColumnSize();

        CellDataSet[] items = new CellDataSet[count];
        int index = 0;
        CellData[] cell = null;

        int columnSize = define.getColumnSize();

        for (int i = 0; i < count; i++) {
            int size = cellDatas.length - index;

            if (size > columnSize) {
                size = define.getColumnSize();
            }

            cell = new CellData[size];
            System.arraycopy(cellDatas, index, cell, 0, cell.length);
            items[i] = new CellDataSet(cell);

            index += size;
        }

        return items;
    }

    /**
     * Parses the hex text after the first x or X, or the whole string if neither occurs. For
     * example, "0x1F" and "1F" both give 31. Empty text gives 0, and non-hex text throws
     * NumberFormatException.
     */
    long parseHexAddress(String hex) {
        if (hex.length() == 0) {
            return 0;
        }
        int indexOf = hex.indexOf("x"); //$NON-NLS-1$
        if (indexOf == -1) {
            indexOf = hex.indexOf("X"); //$NON-NLS-1$
        }

        return Long.parseLong(hex.substring(indexOf + 1), 16);
    }

    public MemoryTableModel getMemoryModel() {
        return memoryModel;
    }

    /**
     * Pushes the model's length and start address back into the widgets; both setText calls fire
     * the modify listeners, which parse the values into the ViewerDefine again.
     */
    public void updateFields() {
        lengthText.setText(String.valueOf(memoryModel
                .getViewerDefine().getLength()));

        // Long.toHexString gives lowercase digits without a 0x prefix, matching the separate "0x"
        // label beside the combo.
        startAddressCombo.setText(Long.toHexString(memoryModel
                .getViewerDefine().getStartAddress()));

    }

}
