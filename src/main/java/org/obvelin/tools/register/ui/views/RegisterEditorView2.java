package org.obvelin.tools.register.ui.views;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionListener;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

import unnamed.AbstractConnectionAction;
import unnamed.BitsPanel;
import unnamed.SearchListener;
import unnamed.ClipboardKeyListener;
import unnamed.MouseHandler;
import unnamed.Module;
import unnamed.ReadRegistersAction;
import unnamed.Register;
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
     * Hides RegisterEditorView.viewId. The two are separate static fields and can hold different
     * values.
     */
    public static String viewId = RegisterEditorView2.class.getName();

    /**
     * Hides the tableModel of RegisterEditorView. Methods declared in the superclass read their
     * own field, not this one.
     */
    RegisterTableModel2 tableModel;

    /**
     * Static, so every instance of this view shares one RegisterLayout.
     */
    private static RegisterLayout registerLayout;
    private RegisterTable table;

    /**
     * These private fields repeat names from RegisterEditorView, but they are separate fields.
     * Code in the superclass never sees these values.
     */
    private Menu contextMenu;
    private MenuItem copyItem;

    private MenuItem pasteItem;
    private AbstractConnectionAction connectionAction;

    private MenuItem clearItem;
    private MenuItem writeItem;
    private ReadRegistersAction readAction;
    private MenuItem importItem;
    private MenuItem exportItem;
    private Composite tableComposite;

    private BitsPanel bitsPanel;

    private Action toggleAction;
    private RegisterShowControl showControl;
    private VisualModel filter;
    private MenuItem filterItem;
    private MenuItem showAllItem;

    KTableCellSelectionListener cellSelectionListener;
    ClipboardKeyListener clipboardKeyListener;
    MouseHandler mouseHandler;
    Clipboard clipboard;

    public RegisterEditorView2() {
        throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n");
    }

    @Override
    public void createPartControl(Composite parent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void dispose() {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void createControls() {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void createListeners() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The workbench calls init before createPartControl, so nothing built in createPartControl
     * exists yet here.
     */
    @Override
    public void init(IViewSite site) throws PartInitException {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void setTable(KTable table) {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected void initShowControl() {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected void initFilter() {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void updateCopyState(Point selectedPoint) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void updatePasteState(Point selectedPoint) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void createActions() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void createMenu() {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void showRegister(Register register) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void createShowControl() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void removeListeners() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void addListeners() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void updateMenuState() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void loadPreferences() {
        throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
    }

    private Register getSelectedRegister() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void refresh() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void setFocus() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void updateSelection() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void addToolBarItems(IToolBarManager toolBarManager) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public List<Register> getRegisters() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public List<Register> getVisibleRegisters() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void clearSelection() {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void updateFilter() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void reload() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void updateRegisters(List<Register> oldRegisters,
            List<Register> newRegisters) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    protected void clearRegisters() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * onModules, onAddress, onStorage and getDeviceNames are SearchListener callbacks.
     * Neither RegisterEditorView nor ViewPart declares them.
     */
    @Override
    public void onModules(boolean changes, List<Module> modules) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void onAddress(String string) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void onStorage(String query) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public String[] getDeviceNames() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Overrides updateView from RegisterEditorView, so callers holding the superclass type reach
     * this version.
     */
    @Override
    public void updateView() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setRegister(Register register) {
        throw new Error("Unresolved compilation problem: \n");
    }

}
