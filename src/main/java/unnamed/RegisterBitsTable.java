/*
 * A KTable model that shows one register as a row of bits. Two fixed header rows sit above a row
 * of values: the first header numbers groups of four bits and the second numbers each bit, both
 * counted from the most significant end. Values come from the register held by the shared
 * BitsTableModel3. An edited bit is rebuilt into a new hex value and passed to the register
 * writer, and then the table is redrawn. Header cells use a renderer whose alignment follows the
 * shared model.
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
import org.obvelin.exceptions.InvalidHexStringException;

public class RegisterBitsTable extends KTableDefaultModel
{

	static Logger LOG = LogManager.getLogger(RegisterBitsTable.class);

	private BitsTableModel3 bitsModel;

	/**
	 * The alignment is read on each call, so setAlignment on the shared model shows on the next
	 * paint.
	 */
	private final FixedCellRenderer headerRenderer = new FixedCellRenderer(FixedCellRenderer.INDICATION_FOCUS_ROW)
	{
		public int getHeaderAlignment()
		{
			return bitsModel.getAlignment();
		}
	};

	I2cRegisterTableModel registerWriter;

	private final BitsCellRenderer cellRenderer;

	private int headerRowHeight = 22;

	private int columnWidth;

	KTable table;

	public RegisterBitsTable(BitsTableModel3 bitsTableModel, KTable table)
	{
		bitsModel = bitsTableModel;
		this.table = table;
		this.columnWidth = 27;

		if ("linux".equals(Platform.getOS()))
		{
			columnWidth = 30;
		}

		cellRenderer = new BitsCellRenderer(table, bitsTableModel, 40);

	}

	@Override
	public Point belongsToCell(int col, int row)
	{
		// In row 0, a column that is not a multiple of four is shifted one column left, so column
		// 6 becomes 5. The shifted column is then given to the base class to resolve.
		int newRow = row;
		int newCol = col;
		// the first header row groups the bits by four
		if ((row == 0) && ((newCol % 4) != 0))
		{
			newCol -= 1;
		}
		return super.doBelongsToCell(newCol, newRow);
	}

	public boolean isHeaderCell(int col, int row)
	{
		if (row < 2)
		{
			return true;
		}

		return false;
	}

	public int getFixedRowCount()
	{
		return 2;
	}

	public int getFixedColumnCount()
	{
		return 0;
	}

	public int getHeaderColumnCount()
	{
		return 0;
	}

	public int getHeaderRowCount()
	{
		return 0;
	}

	public boolean isColumnSelectable(int col)
	{
		return false;
	}

	public boolean isRowSelectable(int row)
	{
		return false;
	}

	@Override
	public Object getContentAt(int col, int row)
	{
		Register register = bitsModel.getRegister();
		if (register == null)
		{
			return "";
		}

		int bitscount = getColumnCount();
		if (row == 0)
		{
			// With 16 bits, columns 0–3 give 16/4-1-0 = 3 and columns 12–15 give 0.
			return Integer.valueOf(bitscount / 4 - 1 - col / 4);
		}
		else if (row == 1)
		{
			// With 16 bits, column 0 is labelled 15 and column 15 is labelled 0.
			return (bitscount - col - 1) + "";
		}
		else if (row == 2)
		{

			String value = register.getValue();
			if (value == null)
			{
				return "";
			}

			register.getBitValue(col, value);

			// The hex value is expanded to a binary string of bitscount digits, and the column's
			// bit is read from it. A result of -1 is shown as an empty cell.
			String binary = BinaryUtil.hexToBinary(value, bitscount);
			int bit = BinaryUtil.getBit(binary, bitscount - 1- col);

			if (bit == -1)
			{
				return "";
			}
			// Row 2 returns a boxed Integer, and setContentAt casts to that type.
			return bit;
		}
		return "";
	}

	public KTableCellEditor getCellEditorFor(int col, int row)
	{
		return null;
	}

	public boolean isCellEditable()
	{
		return true;
	}

	@Override
	public void setContentAt(int col, int row, Object value)
	{
		Object content = getContentAt(col, row);
		// The new value must be a String holding a number. This parse sits outside the try below.
		int newBit = Integer.parseInt((String) value);
		// An unchanged bit returns before any write or redraw.
		if (((Integer) content).intValue() == newBit)
		{
			return;
		}

		if (!isCellEditable())
		{
			return;
		}

		try
		{
			Register register = bitsModel.getRegister();
			String valueString = register.getValue();
			long oldValue = HexUtil.hexToLong(valueString);

			// The old value becomes a 32-digit binary string. The bit index that toBitIndex gives
			// for the column is set to the new bit, and the string is parsed back as base 2.
			String binary = BinaryUtil.toPaddedBinary(oldValue, 32);
			String newbinary = BinaryUtil.setBit(binary, bitsModel.toBitIndex(col), newBit);

			long newValue = Long.parseLong(newbinary, 2);

			// With no writer nothing is written, but the finally block still redraws.
			if (registerWriter != null)
			{
				// This index equals toBitIndex(col), so the register records which bit was edited.
				register.setBitSet(getColumnCount() - (col + 1));
				registerWriter.setRegisterValue(register, HexUtil.formatHex(Integer.toHexString((int) newValue),
						getColumnCount(), true));
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			return;
		}
		catch (InvalidHexStringException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			// Runs on every path past the two early returns, including the caught parse failures.
			table.redraw();
		}

	}

	public KTableCellRenderer getCellRenderer(int col, int row)
	{
		if (isHeaderCell(col, row))
		{
			return headerRenderer;
		}

		return cellRenderer;
	}

	public int computeRowCount()
	{
		// Two header rows plus one row of bit values.
		return 3;
	}

	public int computeColumnCount()
	{
		return bitsModel.getBitsCount();
	}

	public int getColumnWidthAt(int column)
	{
		return columnWidth;
	}

	public int getRowHeightAt(int row)
	{
		// Only the first header row is taller, at 22 pixels; every other row uses 20.
		if (row == 0)
			return headerRowHeight;

		return getDefaultRowHeight();
	}

	public int getDefaultRowHeight()
	{
		return 20;
	}

	public int getTableWidth()
	{
		// One column wider than the bits. For example, 16 bits at 27 pixels gives 27 × 17 = 459.
		return columnWidth * (computeColumnCount() + 1);
	}

	public void setRegisterWriter(I2cRegisterTableModel registerWriter)
	{
		this.registerWriter = registerWriter;
	}
}
