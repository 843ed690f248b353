package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

/**
 * Table model over a RegisterLayout. As a ControlListener it is notified when the control it is
 * registered on is moved or resized.
 */
public class RegisterTableModel2  extends KTableDefaultModel implements ControlListener {
	static Logger logger;
	private RegisterLayout layout;
	private KTable table;
	private KTable overviewTable;
	private FixedCellRenderer fixedRenderer;
	/**
	 * RegisterCellRenderer2 reads registers back through this model's getRegisterAt.
	 */
	private RegisterCellRenderer2 cellRenderer;

	/**
	 * The overview table arrives as a FocusSkippingTable but is kept only as a plain KTable.
	 */
	public RegisterTableModel2(RegisterLayout registerLayout, KTable table,
			FocusSkippingTable overviewTable)
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import org.example.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public boolean isRegisterCell(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRegisterRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRegisterColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getBitColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getHeaderRowTotal() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isRowVisible(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isColumnVisible(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRegisterRowLimit() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRowHeightFor(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getColumnWidthFor(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Object getCellContentAt(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public KTableCellEditor getCellEditorAt(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private boolean isHeaderRow(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * RegisterCellRenderer2 calls this for every plain cell it draws, so it is asked about any col
	 * and row and may return null for cells without a register.
	 */
	public Register getRegisterAt(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRegisterName(Register register, String newName) {
		throw new Error("Unresolved compilation problems: \n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public void setCellContentAt(int col, int row, Object value) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public KTableCellRenderer getCellRendererAt(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getVisibleRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getVisibleColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public RegisterLayout getLayout() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private int getRowOffset() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void controlMoved(ControlEvent e) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void controlResized(ControlEvent e) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
