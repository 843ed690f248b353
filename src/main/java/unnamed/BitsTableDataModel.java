/*
 * Supplies a KTable with a bit-by-bit view of one memory cell: row 0 numbers the nibbles, row 1
 * numbers the bits and row 2 shows each bit's value, with the most significant bit in column 0.
 * Every read goes through BitsTableModel.getBytes, which refetches the cell's bytes from memory,
 * so the view follows the memory table. A bit written through setContentAt is packed back into the
 * cell's bytes and handed to BitsTableModel.refreshTable, which stores the cell in memory and
 * redraws the memory table.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Point;

public class BitsTableDataModel extends KTableDefaultModel {
	static Logger log = LogManager.getLogger(BitsTableDataModel.class);
	private BitsTableModel bitsTableModel;
	private final FixedCellRenderer headerRenderer = new FixedCellRenderer(FixedCellRenderer.INDICATION_FOCUS_ROW) {
		public int getHeaderAlignment() {
			return bitsTableModel.getAlignment();
		}
	};
	private final DefaultCellRenderer bitRenderer;

	private int headerHeight = 22;
	/**
	 * Width of every column and the unit of getTotalWidth: 30 pixels on Linux, 27 elsewhere.
	 */
	private int columnWidth;

	KTable table;

	/**
	 * Constructor of BitsTableDataModel.
	 * 
	 * @param bitsTableModel
	 * @param table
	 */
	public BitsTableDataModel(BitsTableModel bitsTableModel, KTable table) {
		this.bitsTableModel = bitsTableModel;
		this.table = table;
		columnWidth = 27;
		if ("linux".equals(Platform.getOS())) {
			columnWidth = 30;
		}
		bitRenderer = new DefaultCellRenderer(table, 40);
	}

	public Point belongsToCell(int col, int row) {
		int newRow = row;
		int newCol = col;
		// In the nibble row, a column that is not a multiple of 4 is looked up as the column
		// before it, e.g. (6, 0) goes to the default lookup as (5, 0); other rows pass through
		// unchanged.
		if (row == 0 && newCol % 4 != 0) {
			newCol--;
		}
		return super.doBelongsToCell(newCol, newRow);
	}

	public boolean isHeaderCell(int col, int row) {
		if (row < 2) { // nibble index row & bit index row
			return true;
		} else {
			return false;
		}
	}

	public int getHeaderRowCount() {
		return 2;
	}

	public int getFrozenRowCount() {
		return 0;
	}

	public int getHeaderColumnCount() {
		return 0;
	}

	public int getFrozenColumnCount() {
		return 0;
	}

	public boolean isColumnResizable(int col) {
		return false;
	}

	public boolean isRowResizable(int row) {
		return false;
	}

	public Object getContentAt(int col, int row) {

		// Without a selected cell every cell is blank, though computeColumnCount still gives 32
		// columns.
		if (!bitsTableModel.hasCellData()) {
			return "";
		}
		byte[] data = bitsTableModel.getBytes();
		// A column one past the last bit, which getTotalWidth makes room for, shows nothing.
		if (col == data.length * 8) {
			return "";
		}
		int bitscount = data.length * 8;
		if (row == 0) {

			// Nibbles count down from the left: with 4 bytes, bitscount is 32, so column 0 gives 7
			// - 0 = 7 and column 31 gives 7 - 7 = 0. The result is an Integer, unlike the String
			// in row 1.
			return (bitscount / 4 - 1) - (col / 4);
		} else if (row == 1) { // bit index row
			// Bit numbers also count down, so column 0 of a 32-bit cell is bit 31.
			return bitscount - col - 1 + "";
		} else if (row == 2) {
			String hexString = HexUtil.bytesToHex(data);
			// Read unsigned, so an 8-byte cell with its top bit set fits as well.
			long value = Long.parseUnsignedLong(hexString, 16);
			String binary = BinaryUtil.toPaddedBinary(value, bitscount);
			// The padded binary string is read at bitscount - 1 - col, the same index getBitIndex
			// gives setContentAt; a -1 result is shown as a blank cell.
			int bit = BinaryUtil.getBit(binary, (bitscount - 1 - col));
			if (bit == -1) {
				return "";
			} else {
				return bit;
			}
		}

		return "";
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		return null;
	}

	public boolean isDataLoaded() {
		return true;
	}

	public void setContentAt(int col, int row, Object value) {
		Object currentContent = getContentAt(col, row);
		// value is the text "0" or "1"; when it equals the bit already shown, nothing is written.
		int newBit = Integer.parseInt((String) value);
		if (((Integer) currentContent).intValue() == newBit) {
			return;
		}
		if (!isDataLoaded()) {
			return;
		}

		long oldValue = HexUtil.bytesToLong(bitsTableModel.getBytes());
		int bitscount = bitsTableModel.getBytes().length * 8;
		String binary = BinaryUtil.toPaddedBinary(oldValue, bitscount);
		// getBitIndex(col) is bitCount - col - 1, the position getContentAt reads, so the clicked
		// column's bit is the one changed.
		String newbinary = BinaryUtil.setBit(binary, (bitsTableModel.getBitIndex(col)), newBit);
		long newValue = Long.parseUnsignedLong(newbinary, 2);
		byte[] newData = HexUtil.longToBytes(newValue, bitsTableModel.getBytes().length);
		// The new bytes go into the array getBytes returns; since a getBytes call may reload the
		// cell from memory, this copy comes after the reads above and before refreshTable stores
		// the cell.
		System.arraycopy(newData, 0, bitsTableModel.getBytes(), 0, newData.length);

		// Adds the cell back to the memory model and redraws the memory table. This comes before
		// the redraw, which reads the cell's bytes again from memory.
		bitsTableModel.refreshTable();
		table.redraw();
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		if (isHeaderCell(col, row))
			return headerRenderer;
		else
			return bitRenderer;
	}

	public int computeRowCount() {
		return 3;
	}

	public int computeColumnCount() {
		if (!bitsTableModel.hasCellData()) {
			return 32;
		}
		return bitsTableModel.getBitCount();
	}

	public int getColumnWidthAt(int column) {
		return columnWidth;
	}

	public int getRowHeightAt(int row) {
		if (row == 0) {

			return headerHeight;
		} else {
			return getDataRowHeight();
		}
	}

	public int getDataRowHeight() {
		return 20;
	}

	public int getTotalWidth() {
		// One column more than the bits, e.g. 27 * (32 + 1) = 891 pixels for a 4-byte cell off
		// Linux.
		return columnWidth * (computeColumnCount() + 1);
	}

}
