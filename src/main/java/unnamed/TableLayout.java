/*
 * Holds the sizes and bit count of the register grid, and as a control listener it resizes the
 * grid's four leading columns whenever the table changes size. Cells default to 22x20 pixels,
 * enlarged to 25x22 on Linux. Bit columns follow the four leading columns, and getBitIndex maps
 * column 4 to the top bit. The register list is static, so every instance returns the same list.
 */
package unnamed;

import de.kupzog.ktable.KTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Rectangle;

public class TableLayout implements ControlListener {
	
	
	private int rowHeaderWidth = 55;

	private int cellWidth = 22;

	private int cellHeight = 20;

	private int bitCount = 32;
	
	private int rowHeight = 20;
	
	private int headerHeight = 30;
	
	public static final int STATE_NONE = 0;
	
	public static final int STATE_SET = 1;
	public static final int STATE_READ = 2;
	public static final int STATE_WRITE = 3;
	public static final int STATE_ERROR = 4;
	
	/**
	 * Widths of the four leading columns. getColumnWidths hands out this array itself, and
	 * controlResized rewrites it in place.
	 */
	private int[] columnWidths = new int[4];
	
	private static final int DEFAULT_ROW_HEIGHT = 20;
	private static final int DEFAULT_COLUMN_WIDTH = 45;
	
	/**
	 * Static and shared by every instance; getRegisters returns this same list.
	 */
	static List<Register> registers = new ArrayList<Register>();
	
	public TableLayout() {
		if("linux".equals(Platform.getOS())) {
			cellHeight = 22;
			cellWidth = 25;
		}
	}
	
	public int[] getColumnWidths() {
		return columnWidths;
	}
	
	
	public int getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getBitCount() {
		return bitCount;
	}

	public void setBitCount(int bitCount) {
		this.bitCount = bitCount;
	}

	public int getRowHeaderWidth() {
		return rowHeaderWidth;
	}

	public void setRowHeaderWidth(int rowHeaderWidth) {
		this.rowHeaderWidth = rowHeaderWidth;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}
	
	public int getBitIndex(int col) {
		// With 32 bits, column 4 gives 31 and column 35 gives 0, while columns below 4 give
		// bitCount or more.
		return getBitCount() - (col - 4) - 1;
	}
	
	public static int getDefaultRowHeight() {
		return DEFAULT_ROW_HEIGHT ;
	}
	
	public static int getDefaultColumnWidth(int column) {
		if(column==0) {
			return DEFAULT_COLUMN_WIDTH;
		}
		return DEFAULT_COLUMN_WIDTH;
	}

	public void controlMoved(ControlEvent event) {
	}

	public void controlResized(ControlEvent event) {
		// The cast requires this listener to be attached to a KTable; any other source throws
		// ClassCastException.
		KTable control = (KTable)event.getSource();
		int[] columnWidth = getColumnWidths();
		
		int width;
		Rectangle clientArea = control.getClientArea();
		
		// The width left after the bit cells is split equally among the leading columns. For
		// example, a client width of 1000 with 32 cells of 22 leaves 296, so each column gets 74.
		// Integer division drops the remainder, and a client narrower than the bit cells yields
		// negative widths.
		width = clientArea.width - (getCellWidth() * getBitCount());
		int w = width/columnWidth.length;
		for (int i = 0; i < columnWidth.length; i++) {
			columnWidth[i] = w;
		}
	
		control.redraw();
	}
	
	public List<Register> getRegisters() {
		return registers;
	}
}
