/*
 * Presents a MemoryTableModel as a KTable grid: column 0 holds row addresses, row 0 holds byte
 * offsets within a row, and every other cell shows one memory cell as text in the current
 * ViewerDefine format. Table coordinates map to model cells by dropping the header row and column,
 * so table (col, row) is model cell (row - 1, col - 1). Edits go through a text editor that
 * filters keystrokes by format; setContentAt then converts the text to bytes, writes them at the
 * cell's address and calls updateData, which redraws the bits view and may write to the board.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.renderers.FixedCellRenderer;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.obvelin.exceptions.InvalidHexStringException;

public class DataTableModel extends KTableDefaultModel {
	static Logger log = LogManager.getLogger(DataTableModel.class);
	private MemoryTableModel tableModel;
	private KTable table;
	private final FixedCellRenderer headerRenderer = new FixedCellRenderer(FixedCellRenderer.INDICATION_FOCUS_ROW) {
		public int getHeaderAlignment() {
			return tableModel.getByteCount();
		}
	};
	private final DetailsCellRenderer dataRenderer;

	private int headerHeight = 22;
	/**
	 * Address column width, 95 on Linux and 90 elsewhere; it is also the least width a data column
	 * gets.
	 */
	private int addressWidth;

	/**
	 * Constructor of DataTableModel.
	 * 
	 * @param tableModel
	 * @param table
	 */
	public DataTableModel(MemoryTableModel tableModel, KTable table) {
		this.tableModel = tableModel;
		this.table = table;
		addressWidth = 90;
		if ("linux".equals(Platform.getOS())) {
			addressWidth = 95;
		}
		dataRenderer = new DetailsCellRenderer(table, this, 40);
	}

	public Point belongsToCell(int col, int row) {
		return super.doBelongsToCell(col, row);
	}

	public boolean isHeaderCell(int col, int row) {
		if (row == 0 || col == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getHeaderRowCount() {
		return 1;
	}

	public int getFrozenRowCount() {
		return 0;
	}

	public int getHeaderColumnCount() {
		return 1;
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
		ViewerDefine viewerDefine = tableModel.getViewerDefine();

		if (row == 0) { // for the headerline
			if (col == 0) {
				return Messages.MemoryTableDetails_TABLE_HEAD_Address;
			}
			// Offset of the column's first byte within a row, in hex: with data size 4, column 3
			// gives (3 - 1) * 4 = 8, shown as "8".
			long n = ((col - 1) * viewerDefine.getDataSize()) + 0;
			return Long.toHexString(n);

		} else { // for the data rows
			if (col == 0) { // for the address rows
				// Address of the row's first byte: with 4 columns of 4 bytes, row 3 gives 2 * 16 =
				// 32, formatted from "20" by formatHex32; a format failure shows a blank address.
				long n = (row - 1) * viewerDefine.getColumnSize() * viewerDefine.getDataSize();
				try {
					return HexUtil.formatHex32(Long.toHexString(n), true);
				} catch (InvalidHexStringException e) {
					e.printStackTrace();
					return "";
				}
			} else {// for the data cells
				// Past the end of the data getCell returns null, so the trailing cells of a
				// partial last row are blank.
				CellData cellData = tableModel.getCell(row - 1, col - 1);
				if (cellData != null) {
					byte[] data = cellData.getData();
					return viewerDefine.getFormat().toText(data);
				} else {
					return "";
				}
			}
		}

	}

	/**
	 * Hex input allows up to 16 digits and decimal up to 30; the editor's text limit narrows this
	 * per data size.
	 */
	Pattern hexPattern = Pattern.compile("[0-9a-fA-F]{1,16}");
	Pattern decimalPattern = Pattern.compile("[0-9]{1,30}");

	public KTableCellEditor getCellEditor(int col, int row) {
		ViewerDefine viewerDefine = tableModel.getViewerDefine();
		// The header row and address column get no editor, and neither does a cell whose computed
		// offset lies past the data length.
		if (!(row > 0 && col > 0)) {
			return null; // only data rows and data columns are editable
		} else {// for the data cells
			int offset = (col + (row - 1) * viewerDefine.getColumnSize()) * viewerDefine.getDataSize();
			if (offset > tableModel.getData().length) {
				return null;
			}
		}
		return new KTableCellEditorText() {
			@Override
			protected Control createControl() {
				final Text text = (Text) super.createControl();
				text.addVerifyListener(new VerifyListener() {
					@Override
					public void verifyText(VerifyEvent e) {
						Text source = ((Text) e.getSource());
						StringBuilder sb = new StringBuilder(source.getText());
						String string = e.text;
						// Rebuilds the text as it would read after this keystroke, with the
						// selection removed and the typed text inserted at e.start, and tests the
						// whole result, so a paste is checked as well.
						sb.delete(source.getSelection().x, source.getSelectionText().length() + source.getSelection().x);
						sb.insert(e.start, string);
						if (viewerDefine.getFormat() instanceof HexFormatter) {
							// Hex allows two digits per byte, e.g. 8 for a 4-byte cell; an empty
							// field is always accepted, and formats other than hex and decimal are
							// not filtered.
							text.setTextLimit(viewerDefine.getDataSize() * 2);
							if (sb.length() > 0) {
								if (!hexPattern.matcher(sb).matches())
									e.doit = false;
							}
						} else if (viewerDefine.getFormat() instanceof DecimalFormatter) {
							// Decimal allows three digits per byte, e.g. 12 for a 4-byte cell.
							text.setTextLimit(viewerDefine.getDataSize() * 3);
							if (sb.length() > 0) {
								if (!decimalPattern.matcher(sb).matches())
									e.doit = false;
							}
						}
					}
				});
				return text;
			}
		};
	}

	public CellData getCellData(int col, int row) {
		return tableModel.getCell(row - 1, col - 1);
	}

	public void setContentAt(int col, int row, Object value) {
		ViewerDefine viewerDefine = tableModel.getViewerDefine();
		Object currentContent = getContentAt(col, row);
		// Header cells cannot be set, and text equal to what is already shown writes nothing.
		if ((row == 0) || (col == 0)) {
			return;
		}
		String newValue = (String) value;
		if (currentContent.equals(newValue)) {
			return;
		}
		int offset = ((row - 1) * viewerDefine.getColumnSize() + (col - 1)) * viewerDefine.getDataSize();
		if (offset <= tableModel.getData().length) {
			try {
				// fromText runs before anything is removed, so text it rejects leaves the data as
				// it was; any Throwable is printed and dropped.
				byte[] newBytes = viewerDefine.getFormat().fromText(newValue, viewerDefine.getDataSize());
				CellData cellData = tableModel.getCell(row - 1, col - 1);
				if (cellData != null) {
					// The cell's range is zeroed, then overwritten with the new bytes at the
					// cell's own address, which replaces the offset computed above; updateData
					// then redraws the bits view and, with auto write on, schedules the changed
					// words for the board.
					tableModel.removeCell(cellData);
					offset = (int) cellData.getAddress();
					System.arraycopy(newBytes, 0, tableModel.getData(), offset, newBytes.length);
					tableModel.updateData(offset, viewerDefine);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		if (isHeaderCell(col, row))
			return headerRenderer;
		else
			return dataRenderer;
	}

	public int computeRowCount() {
		// One header row plus one row per row of cells in the model.
		return 1 + tableModel.getRowCount();
	}

	public int computeColumnCount() {
		return tableModel.getViewerDefine().getColumnSize() + 1;
	}

	public int getColumnWidthAt(int column) {
		if (column == 0) {
			return addressWidth;
		}
		return calculateDataColumnWidth();
	}

	public int getRowHeightAt(int row) {
		if (row == 0) {
			return headerHeight;
		} else {
			return getDefaultRowHeight();
		}
	}

	int calculateDataColumnWidth() {
		// Width left after the address column and 30 more pixels, shared by the data columns but
		// never below addressWidth: a 600-pixel table with 4 columns gives (600 - 90 - 30) / 4 =
		// 120, while a 300-pixel table gives 45, raised to 90.
		int totalWidth = table.getBounds().width - addressWidth - 30;
		int size = tableModel.getViewerDefine().getColumnSize();
		int value = totalWidth / size;
		if (value < addressWidth) {
			value = addressWidth;
		}
		return value;
	}

	public int getDefaultRowHeight() {
		return 20;
	}

	public boolean isCellChanged(int realcol, int realrow) {
		// isChangedCell takes the row first, so the arguments are passed in that order.
		if (tableModel.isChangedCell(realrow, realcol)) {
			return true;
		} else {
			return false;
		}
	}

}
