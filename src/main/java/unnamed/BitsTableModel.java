/*
 * Holds the memory cell selected for the bits view and the MemoryTableModel it came from, and
 * serves that cell's bytes to BitsTableDataModel. getBytes needs setMemoryTableModel once a cell
 * is set, and refreshTable also needs setCellData and setTable.
 */
package unnamed;

import de.kupzog.ktable.KTable;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

public class BitsTableModel implements ControlListener {

	private int alignment = 55;
	private MemoryTableModel memoryTableModel;
	// for fixed head heights and widths
	private static final int HEADER_HEIGHT = 20;
	private static final int HEADER_WIDTH = 50;
	private CellData cellData;
	
	protected KTable table;

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public static int getHeaderHeight() {
		return HEADER_HEIGHT;
	}

	public static int getHeaderWidth() {
		return HEADER_WIDTH;
	}

	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
		((KTable) e.getSource()).redraw();
	}

	public byte[] getBytes() {
		// With no cell, each call gives a fresh zeroed 4-byte array, so the view has 32 bits and
		// nothing written into it is kept.
		if (cellData == null) {
			return new byte[4];
		}
		byte[] data = memoryTableModel.getData();
		int address = (int) cellData.getAddress();
		byte[] cellDataData = cellData.getData();
		// The cell is refreshed from memory only when all of it lies inside the data; otherwise
		// its bytes stay as they were, e.g. a 4-byte cell at address 14 with 16 bytes of data.
		if (data.length >= address + cellDataData.length) {
			System.arraycopy(data, address, cellDataData, 0, cellDataData.length);
		}
		return cellData.getData();
	}

	public int getBitIndex(int i) {
		// Columns run from the top bit down: with 32 bits, column 0 is bit 31.
		return getBitCount() - i - 1;
	}

	public int getBitCount() {
		return getBytes().length * 8;
	}

	public MemoryTableModel getMemoryTableModel() {
		return memoryTableModel;
	}

	public void setMemoryTableModel(MemoryTableModel memoryTableModel) {
		this.memoryTableModel = memoryTableModel;
	}

	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}

	public boolean hasCellData() {
		if (this.cellData != null) {
			return true;
		}
		return false;
	}

	public void refreshTable() {
		// addCell copies the cell into the memory bytes and calls updateData, which redraws the
		// bits table and may schedule a write to the board.
		getMemoryTableModel().addCell(cellData);
		table.redraw();
	}
	
	public void setTable(KTable table) {
	    this.table = table;
	}

}
