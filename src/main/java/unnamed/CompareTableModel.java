/*
 * Feeds a KTable from a CompareResultList: row 0 is the header and each later row r shows the item
 * at index r-1. Cell text comes from an optional TableLabelProvider; without one every cell is
 * empty and three columns are assumed. Cells in row 0 or column 0 use a fixed-cell renderer, and
 * the rest use a ContentCellRenderer that colours rows by whether their values match.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;

public class CompareTableModel extends KTableDefaultModel {
	
	private CompareResultList compareModel;
	private KTable table;
	
	private final FixedCellRenderer headerRenderer = new FixedCellRenderer(36) {
		public int preferredHeight() {
			return 55;
		}
	};

	private final ContentCellRenderer cellRenderer;
	private int headerHeight = 30;
	private int firstColumnWidth = 100;

	private TableLabelProvider labelProvider;

	public CompareTableModel(CompareResultList compareModel, KTable table) {
		this.compareModel = compareModel;
		this.table = table;
		cellRenderer = new ContentCellRenderer(ContentCellRenderer.INDICATION_FOCUS_ROW, compareModel) {
			@Override
			public int preferredHeight() {
				return 55;
			}
		};
		
	}

	public boolean isFixedCell(int col, int row) {
		// Column 0 is drawn with the header renderer even though getFixedColumnCount reports no
		// fixed columns.
		if (row == 0 || col == 0)
			return true;
		return false;
	}

	public int getFixedRowCount() {
		return 1;
	}

	public int getFixedColumnCount() {
		return 0;
	}

	public int getHeaderRowCount() {
		return 1;
	}

	public int getHeaderColumnCount() {
		return 0;
	}

	public boolean isColumnResizable(int col) {
		return false;
	}

	public boolean isRowResizable(int row) {
		return false;
	}

	public Object getContentAt(int col, int row) {
		if (row == 0) {
			if (labelProvider != null) {
				return labelProvider.getHeaderText(col);
			}
		} else {
			CompareItem[] items = compareModel.getItems();
			// Row r maps to item r-1, so row 1 reads items[0]; rows beyond the items give an empty
			// string.
			if (row - 1 < items.length) {
				CompareItem item = items[row - 1];
				if (labelProvider != null) {
					return labelProvider.getText(item, col);
				}
			}
		}
		return "";
	}

	public KTableCellEditor getCellEditorAt(int col, int row) {
		return null;
	}

	public void setContentAt(int col, int row, Object value) {

	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		if (isFixedCell(col, row))
			return headerRenderer;
		return cellRenderer;
	}

	public int getRowCount() {
		// One extra row holds the header, so three items give four rows.
		return compareModel.getItems().length + 1;
	}

	public int getColumnCount() {
		if (labelProvider != null) {
			return labelProvider.getColumnCount();
		}
		return 3;
	}

	public int getColumnWidth(int col) {
		if (col == 0) {
			return firstColumnWidth;
		}
		return getDataColumnWidth();
	}

	public int getRowHeight(int row) {
		if (row == 0) {
			return headerHeight;
		}
		return getDefaultRowHeight();
	}
	
	
	int getDataColumnWidth(){
		// The two data columns split the width left after column 0, so a 300-pixel table gives
		// (300-100)/2 = 100 each.
		return (table.getSize().x - firstColumnWidth)/2;
	}

	public int getDefaultRowHeight() {
		return 20;
	}

	public void setLabelProvider(TableLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}
}
