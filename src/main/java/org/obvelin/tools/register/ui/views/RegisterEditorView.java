package org.obvelin.tools.register.ui.views;

import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.ViewPart;

import unnamed.AbstractConnectionAction;
import unnamed.BitGrid;
import unnamed.Register;
import unnamed.ReadRegistersAction;
import unnamed.RegisterTableModel;
import unnamed.TableLayout;

public class RegisterEditorView extends ViewPart {
	/**
	 * Static and not final, so it is shared by every instance and by subclasses that do not
	 * declare their own.
	 */
	public static String viewId;

	RegisterTableModel tableModel;

	/**
	 * Static, so every instance of this view shares one TableLayout.
	 */
	private static TableLayout layout;
	private BitGrid bitGrid;

	private Menu contextMenu;
	private MenuItem copyItem;

	private MenuItem pasteItem;
	private AbstractConnectionAction connectionAction;

	private MenuItem clearItem;
	private MenuItem writeItem;
	private ReadRegistersAction readAction;
	private MenuItem importItem;
	private MenuItem exportItem;

	public RegisterEditorView() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	private void setBitGrid(BitGrid bitGrid) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void createPartControl(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void createActions() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void createMenu() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void removeListeners() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void addListeners() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void updateMenuState() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void loadPreferences() {
		throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
	}

	private Register getSelectedRegister() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setFocus() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void refresh() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void updateSelection() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void addToolBarItems(IToolBarManager toolBarManager) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public List<Register> getRegisters() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void clearSelection() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void updateTitle() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void reload() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Takes both the previous and the new register lists, so callers must supply the old list
	 * along with the replacement.
	 */
	public void updateRegisters(java.util.List<Register> oldRegisters,
			java.util.List<Register> newRegisters) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void setRegisters(java.util.List<Register> registers) {
		throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
	}

	protected void clearRegisters() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void updateView() {
		throw new Error("Unresolved compilation problem: \n");
	}
}
