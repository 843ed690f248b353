package org.obvelin.tools.register.ui.views;

import de.kupzog.ktable.KTableCellSelectionListener;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.ViewPart;

import unnamed.AbstractConnectionAction;
import unnamed.ClipboardKeyListener;
import unnamed.I2cRegisterTableModel;
import unnamed.KeyNavigableTable;
import unnamed.MouseHandler;
import unnamed.ReadRegistersAction;
import unnamed.Register;
import unnamed.RegisterLayout2;
import unnamed.RegisterTableComposite;

public class I2CView extends ViewPart {
	/**
	 * Static and not final, so one value is shared by every instance and any code in the package
	 * can reassign it.
	 */
	public static String viewId = I2CView.class.getName();
	I2cRegisterTableModel tableModel;

	private RegisterLayout2 layout;
	private KeyNavigableTable table;
	private Text filterText;
	private Text addressText, lengthText, valueText;

	private Menu contextMenu;
	private MenuItem copyItem;

	private MenuItem pasteItem;
	private AbstractConnectionAction connectionAction;

	private MenuItem clearItem;
	private MenuItem readItem;

	private ReadRegistersAction readAction;
	private MenuItem writeItem;
	private MenuItem importItem;
	private RegisterTableComposite bitsComposite;
	private MenuItem exportItem;
	private MenuItem refreshItem;
	String selectedName;

	/**
	 * These patterns are instance fields, so each open view keeps its own set rather than sharing
	 * them.
	 */
	Pattern hexPattern;
	Pattern decimalPattern;
	Pattern addressPattern;
	Pattern lengthPattern;
	Pattern valuePattern;
	Pattern deviceAddressPattern;
	Pattern dataWidthPattern;
	Pattern filterPattern;
	private Text deviceAddressText;
	private Text dataWidthText;
	KTableCellSelectionListener cellSelectionListener;
	ClipboardKeyListener clipboardKeyListener;
	MouseHandler mouseHandler;
	/**
	 * Instance field, so each view keeps its own clipboard reference.
	 */
	Clipboard clipboard;
	private HashMap<String, Register> registerMap;

	public I2CView() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	/**
	 * Static nested class, so it holds no reference to an enclosing view and can be created
	 * without one. Each listener keeps exactly one Pattern.
	 */
	static class PatternVerifyListener implements VerifyListener {
		Pattern pattern;

		public PatternVerifyListener(Pattern pattern) {
			throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
		}

		@Override
		public void verifyText(VerifyEvent e) {
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	@Override
	public void createPartControl(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void createWidgets() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void dispose() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void addListeners() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void setTable(KeyNavigableTable table) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void createActions() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void refreshTable() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void updateSelection(Point newSelection) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void updateEditState(Point point) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void updateMenus() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private Register getSelectedRegister() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void clearRegisters() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void applyFilter() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void saveSettings() {
		throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
	}

	protected void loadSettings() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void updateConnection() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void disconnectAll() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void reload() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void showRegister(Register register) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public List<Register> getRegisters() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void refreshAll() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void createControls(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void setShowChangedOnly(boolean showChangedOnly) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private Shell getShell() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void updateTitle() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void addToolBarItems(IToolBarManager toolBarManager) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void setFocus() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private String getRegisterKey(Register register) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void updateRegisters(List<Register> oldRegisters,
			List<Register> newRegisters) {
		throw new Error("Unresolved compilation problem: \n");
	}

	void clearSelection() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void setRegisters(List<Register> registers) {
		throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
	}

	public void setRegister(Register register) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
