/*
 * Adapts the register layout to KTable's model interface: one header row of column numbers, then a
 * name row followed by a value row for each row of registers. Cell lookups go through
 * getRegisterAt to RegisterLayout.getRegister, and editable value cells get a HexCellEditor. Edits
 * come back through setContentAt into setRegisterValue, which parses the hex, marks changed bits,
 * redraws the grid and the overview table, and may write the register out. As a ControlListener,
 * the model also recomputes the column count when the table is resized.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.ui.IViewPart;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.preferences.Preferences;
import org.obvelin.tools.register.ui.views.RegisterEditorView;

public class RegisterTableModel2  extends KTableDefaultModel implements ControlListener {
	static Logger logger = LogManager.getLogger(RegisterTableModel2.class);
	private RegisterLayout layout;
	private KTable table;
	private KTable overviewTable;
	private FixedCellRenderer fixedRenderer;
	/**
	 * One renderer instance draws every non-header cell.
	 */
	private RegisterCellRenderer2 cellRenderer;

	public RegisterTableModel2(RegisterLayout registerLayout, KTable table,
			FocusSkippingTable overviewTable)
	{
		super();
		this.layout = registerLayout;
		this.table = table;
		this.overviewTable = overviewTable;
		fixedRenderer = new FixedCellRenderer(0);
		cellRenderer = new RegisterCellRenderer2(table, this, TextCellRenderer.INDICATION_FOCUS);
	}

	public boolean isRegisterCell(int col, int row) {
		// the value row of a register that is not read-only
		Register register = getRegisterAt(col, row);
		// With one header row, value rows are 2, 4, 6 and so on, where row minus one is odd.
		return (row - getHeaderRowCount()) % 2 == 1 && register != null && !register.isLocked();
	}

	public int getRowCount() {
		// the header row, then a name row and a value row per row of registers
		int columns = getColumnCount();
		// Ceiling division rounds a partly filled last register row up: 10 registers in 8 columns
		// give 2 register rows, so 1 + 4 = 5 rows.
		return getHeaderRowCount() + 2 * ((layout.getVisibleRegisters().size() + columns - 1) / columns);
	}

	public int getColumnCount() {
		return layout.getColumnCount();
	}

	public int getFixedColumnCount() {
		return getHeaderColumnCount();
	}

	public int getFixedRowCount() {
		return getHeaderRowCount();
	}

	public boolean isRowResizable(int row) {
		return false;
	}

	public boolean isColumnResizable(int col) {
		return false;
	}

	public int getTotalWidth() {
		// Every column has the same width, so column 0 stands for all.
		return getColumnCount() * getColumnWidth(0);
	}

	public int getRowHeight(int row) {
		return isHeaderRow(row) ? getDefaultRowHeight() : layout.getRowHeight();
	}

	public int getColumnWidth(int col) {
		return layout.getDefaultSize();
	}

	public Object getContentAt(int col, int row) {
		if (isHeaderRow(row)) {
			return String.valueOf(col);
		}
		Register register = getRegisterAt(col, row);
		if (register == null) {
			return "";
		}
		if ((row - getHeaderRowCount()) % 2 == 0) {
			return getRegisterName(register);
		}
		return register.getValue() == null ? Messages.UnknownValue : register.getValue();
	}

	/**
	 * The register's own name, else its group's, with the offset when the group holds more than
	 * one register.
	 */
	public static String getRegisterName(Register register) {
		RegisterGroup group = register.getContainer();
		// A register's own name wins; without it, and without a group or group definition, the
		// name is empty.
		if (register.getName() != null || group == null || group.getGroupDefine() == null) {
			return register.getName() == null ? "" : register.getName();
		}
		String name = group.getGroupDefine().getName();
		// For example, a group defined as CTRL that holds 4 registers names the one at offset 2
		// CTRL(2).
		return group.getRegisters().length > 1 ? name + "(" + register.getOffset() + ")" : name;
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		// A new editor is made per call. Null leaves name rows, locked registers and empty cells
		// uneditable, which RegisterTable's key handling checks before opening an editor.
		return isRegisterCell(col, row) ? new HexCellEditor() : null;
	}

	private boolean isHeaderRow(int row) {
		return row < getHeaderRowCount();
	}

	public Register getRegisterAt(int col, int row) {
		// Out-of-range columns are caught here, since RegisterLayout.getRegister bounds-checks
		// only the final offset.
		if (isHeaderRow(row) || col < 0 || col >= getColumnCount()) {
			return null;
		}
		return layout.getRegister(col, row);
	}

	public void setRegisterValue(Register register, String text) {
		// Sets the register's value: at most 32 bits of hex.
		if (register == null || register.isLocked() || text == null || text.trim().length() == 0) {
			return;
		}
		String value;
		try {
			String hex = HexUtil.stripHexPrefix(text.trim());
			if (hex.length() > 8) {
				throw new InvalidHexStringException(text);
			}
			value = HexUtil.formatHex32(hex, true);
			long newValue = HexUtil.hexToLong(value);
			if (register.getValue() != null) {
				// XOR leaves a 1 in every bit that differs. Zero means the value is unchanged, so
				// nothing is marked, redrawn or written.
				long diff = HexUtil.hexToLong(register.getValue()) ^ newValue;
				if (diff == 0) {
					return;
				}
				// the edited bits are marked
				for (int bit = 0; bit < 32; bit++) {
					// Old 0x0000000F and new 0x0000000A give diff 0x5, marking bits 0 and 2. With
					// no previous value, no bits are marked.
					if ((diff >> bit & 1) != 0) {
						register.setBitSet(bit);
					}
				}
			}
		} catch (InvalidHexStringException e) {
			// The register keeps its old value after the warning.
			MessageDialog.openWarning(table.getShell(), Messages.Warning, Messages.Invalid_Register_Value);
			return;
		}
		// Reached only with a valid value that differs from the old one, or when there was no old
		// value.
		register.setValue(value);
		register.setChanged(true);
		table.redraw();
		overviewTable.redraw();
		// With auto-write on, the register is sent through the editor view if that view is found;
		// otherwise the change stays local.
		if (Preferences.isAutoWrite()) {
			IViewPart view = RegisterViewUtils.findView(RegisterViewUtils.EDITOR_VIEW_ID);
			if (view instanceof RegisterEditorView) {
				((RegisterEditorView) view).writeRegisters(Collections.singletonList(register));
			}
		}
	}

	public void setContentAt(int col, int row, Object value) {
		// Edits on any other cell are dropped.
		if (isRegisterCell(col, row)) {
			setRegisterValue(getRegisterAt(col, row), String.valueOf(value));
		}
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		return isHeaderRow(row) ? fixedRenderer : cellRenderer;
	}

	public int getHeaderRowCount() {
		return 1;
	}

	public int getHeaderColumnCount() {
		return 0;
	}

	public RegisterLayout getLayout() {
		return layout;
	}

	private int getTableWidth() {
		return table.getClientArea().width;
	}

	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
		// as many registers a row as the width allows
		layout.setColumnCount(getTableWidth() / getColumnWidth(0));
		table.redraw();
	}
}
