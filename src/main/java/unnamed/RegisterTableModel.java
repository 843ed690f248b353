/*
 * KTable model for the register grid that also serves as the listener for double clicks on normal
 * and fixed cells. Its fields hold the shared TableLayout, the table it is attached to, and
 * separate renderers for fixed cells, headers and register cells. RegisterCellRenderer relies on
 * its getRegisterAt and getSettings.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.graphics.Point;

public class RegisterTableModel extends KTableDefaultModel implements KTableCellDoubleClickListener {

	/**
	 * Static fields, so the logger, labels and column titles are shared by every model instance.
	 */
	static Logger logger;
	
	static String headerLabel;
	
	static String rowLabel;
	static String valueLabel;
	static String addressLabel;
	static String lengthLabel;

	private static String[] columnTitles;

	private TableLayout settings;

	private KTable table;

	private FixedCellRenderer fixedRenderer;

	private HeaderRenderer headerRenderer;

	private RegisterCellRenderer cellRenderer;

	/**
	 * BitEditor passes its static TableLayout, which every editor shares, and the BitGrid this
	 * model is set on.
	 */
	public RegisterTableModel(TableLayout settings, KTable table) {
		throw new Error("Unresolved compilation problems: \n\tThe import org.example.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public Point getCellOrigin(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isCellEditable(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getFixedColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getFixedRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isColumnResizable(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isRowResizable(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getHeaderRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getColumnWidth(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRowHeight(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Object getContentAt(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * RegisterCellRenderer calls this for each unfocused cell and accepts a null result, falling
	 * back to default colors.
	 */
	public Register getRegisterAt(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void setContentAt(int col, int row, Object value) {
		throw new Error("Unresolved compilation problems: \n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}
	
	public KTableCellRenderer getCellRenderer(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getRowHeaderWidth() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getColumnHeaderHeight() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private static int getBitColumnWidth(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private boolean isCellHighlighted(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private boolean isRowSelected(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private boolean isAddressColumn(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private boolean isValueColumn(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * RegisterCellRenderer reads the bit count from the returned settings to map columns to bits.
	 */
	public TableLayout getSettings() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private int getHeaderHeight() {
		throw new Error("Unresolved compilation problem: \n");
	}

	// model events /////////////////////////////////////////////////////////////

	@Override
	public void fixedCellDoubleClicked(int col, int row, int state) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void cellDoubleClicked(int col, int row, int state) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
