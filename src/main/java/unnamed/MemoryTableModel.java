package unnamed;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

/**
 * Built with unresolved references, so every member fails at run time.
 */
public class MemoryTableModel implements ControlListener {
	private int offset;
	/**
	 * Memory data.
	 */
	private byte[] bytes;
	private MemoryViewSettings viewerDefine;

	public static final int DEFAULT_VALUE = 0;

	private int[] columnWidths;
	private MemoryTable2 table;
	private byte[] buffer;

	private static final int MIN_WIDTH = 20;
	private static final int MIN_HEIGHT = 50;

	public MemoryTableModel() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public int[] getColumnWidths() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getByteCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setByteCount(int byteCount) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static int getMinimumWidth() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static int getMinimumHeight() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void controlMoved(ControlEvent event) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void controlResized(ControlEvent event) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Callers write into the returned array in place with System.arraycopy, so it must be the live
	 * memory buffer, not a copy.
	 */
	public byte[] getData() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setData(byte[] bs) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Supplies column size, data size and display format for all offset and label arithmetic in
	 * DataTableModel.
	 */
	public MemoryViewSettings getViewerDefine() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void updateData(int offset, MemoryViewSettings viewerDefine) {
		throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
	}

	// Get a cell.
	public CellData getCell(int row, int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isValidCell(int row, int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Add a cell.
	 * 
	 * @param cellData
	 */
	public void addCell(CellData cellData) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Delete a cell.
	 * 
	 * @param cellData
	 */
	public void removeCell(CellData cellData) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * DdrEditor passes its bits table here when it shows a cell.
	 */
	public void setTable(MemoryTable2 table) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] getBuffer() {
		throw new Error("Unresolved compilation problem: \n");
	}

}
