package unnamed;

import java.util.Arrays;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.Activator;
import org.obvelin.tools.register.preferences.Preferences;

/**
 * The bytes of a memory view, cut into cells of the view's data size and laid out in its column
 * count. A cell's address is its byte offset in the data. The buffer holds the bytes as last set
 * (read from the board or imported), so a cell whose bytes differ from it is a changed cell.
 */
public class MemoryTableModel implements ControlListener {
	private int offset;
	/**
	 * Memory data.
	 */
	private byte[] bytes;
	private ViewerDefine viewerDefine;

	public static final int DEFAULT_VALUE = 0;

	private int[] columnWidths;
	private MemoryTable2 table;
	private byte[] buffer;

	private static final int MIN_WIDTH = 20;
	private static final int MIN_HEIGHT = 50;

	public MemoryTableModel() {
		viewerDefine = new ViewerDefine();
		bytes = new byte[0];
		buffer = new byte[0];
	}

	public int[] getColumnWidths() {
		return columnWidths;
	}

	public int getByteCount() {
		return bytes.length;
	}

	public void setByteCount(int byteCount) {
		// Added bytes hold DEFAULT_VALUE (0).
		bytes = Arrays.copyOf(bytes, byteCount);
		buffer = Arrays.copyOf(buffer, byteCount);
	}

	public static int getMinimumWidth() {
		return MIN_WIDTH;
	}

	public static int getMinimumHeight() {
		return MIN_HEIGHT;
	}

	@Override
	public void controlMoved(ControlEvent event) {
	}

	/**
	 * The table's columns share its new width (the address column and the data columns alike), so
	 * it is drawn again.
	 */
	@Override
	public void controlResized(ControlEvent event) {
		Control control = (Control) event.getSource();
		columnWidths = new int[viewerDefine.getColumnSize() + 1];
		Arrays.fill(columnWidths, Math.max(MIN_WIDTH, control.getSize().x / columnWidths.length));
		control.redraw();
	}

	/**
	 * Callers write into the returned array in place with System.arraycopy, so it must be the live
	 * memory buffer, not a copy.
	 */
	public byte[] getData() {
		return bytes;
	}

	/**
	 * New bytes from the board or a file: no cell counts as changed any more.
	 */
	public void setData(byte[] data) {
		bytes = data;
		buffer = data.clone();
		redrawBits();
	}

	/**
	 * Supplies column size, data size and display format for all offset and label arithmetic in
	 * DataTableModel.
	 */
	public ViewerDefine getViewerDefine() {
		return viewerDefine;
	}

	/**
	 * The bytes of the cell at offset have changed. With auto write on (and a start address set),
	 * the words holding them are written to the board.
	 */
	public void updateData(int offset, ViewerDefine viewerDefine) {
		this.offset = offset;
		this.viewerDefine = viewerDefine;
		redrawBits();
		long start = viewerDefine.getStartAddress();
		// Without the running plug-in there are no preferences and no board.
		if (start == -1 || Activator.getInstance() == null || !Preferences.isAutoWrite()) {
			return;
		}
		int from = offset / 4 * 4;
		int to = Math.min(offset + viewerDefine.getDataSize(), bytes.length);
		AddressValueMap words = new AddressValueMap();
		try {
			for (int i = from; i < to; i += 4) {
				words.setValue(HexUtil.longToHex(start + i), HexUtil.bytesToHex(Arrays.copyOfRange(bytes, i, i + 4)));
			}
		} catch (InvalidHexStringException e) {
			e.printStackTrace();
			return;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPart part = window == null ? null : window.getPartService().getActivePart();
		Job job = ReadScheduler.INSTANCE.createWriteJob(part instanceof IViewPart ? (IViewPart) part : null, words);
		if (job != null) {
			job.schedule();
		}
	}

	/**
	 * Row and column count from 0 over the data cells. Null past the data; the last cell may be
	 * shorter than the data size.
	 */
	public CellData getCell(int row, int col) {
		int columns = viewerDefine.getColumnSize();
		if (row < 0 || col < 0 || col >= columns) {
			return null;
		}
		int start = (row * columns + col) * viewerDefine.getDataSize();
		if (start >= bytes.length) {
			return null;
		}
		int end = Math.min(start + viewerDefine.getDataSize(), bytes.length);
		return new CellData(start, Arrays.copyOfRange(bytes, start, end));
	}

	/**
	 * True when the cell's bytes differ from the bytes last set, so it is drawn as changed.
	 */
	public boolean isChangedCell(int row, int col) {
		CellData cell = getCell(row, col);
		if (cell == null) {
			return false;
		}
		int start = (int) cell.getAddress();
		int end = Math.min(start + cell.getData().length, buffer.length);
		return start >= end || !Arrays.equals(cell.getData(), 0, end - start, buffer, start, end);
	}

	/**
	 * Add a cell.
	 * 
	 * @param cellData
	 */
	public void addCell(CellData cellData) {
		int start = (int) cellData.getAddress();
		// A cell from before a shorter read has no place in the data any more.
		if (start >= bytes.length) {
			return;
		}
		int length = Math.min(cellData.getData().length, bytes.length - start);
		System.arraycopy(cellData.getData(), 0, bytes, start, length);
		updateData(start, viewerDefine);
	}

	/**
	 * Delete a cell.
	 * 
	 * @param cellData
	 */
	public void removeCell(CellData cellData) {
		int start = (int) cellData.getAddress();
		Arrays.fill(bytes, start, Math.min(start + cellData.getData().length, bytes.length), (byte) DEFAULT_VALUE);
	}

	/**
	 * A last row that is only partly filled counts as a row.
	 */
	public int getRowCount() {
		int rowBytes = viewerDefine.getColumnSize() * viewerDefine.getDataSize();
		return (bytes.length + rowBytes - 1) / rowBytes;
	}

	public int getColumnCount() {
		return viewerDefine.getColumnSize();
	}

	/**
	 * DdrEditor passes its bits table here when it shows a cell.
	 */
	public void setTable(MemoryTable2 table) {
		this.table = table;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	private void redrawBits() {
		if (table != null && !table.isDisposed()) {
			table.redraw();
		}
	}

}
