/*
 * Table model for a three-row, one-column-per-bit view of a 32-bit register. Row 0 numbers
 * nibbles, row 1 numbers bits, and row 2 shows each bit's value, with column 0 as the most
 * significant bit. Content is derived from the hex value of the register in the shared
 * RegisterHolder, converted to a padded binary string. setContentAt rebuilds the value with one
 * bit changed, hands it to the linked details model as hex, and redraws. The two header rows use a
 * FixedCellRenderer whose height comes from the holder; the value row uses a BitCellRenderer.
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

public class BitsTableModel2 extends KTableDefaultModel {

    static Logger logger = LogManager.getLogger(BitsTableModel2.class);
    private RegisterHolder holder;

    /**
     * Asks the holder for its height on every call, so a later setHeaderHeight takes effect
     * without rebuilding the renderer.
     */
    private final FixedCellRenderer headerRenderer =
            new FixedCellRenderer(FixedCellRenderer.INDICATION_FOCUS_ROW) {

                @Override
                public int getRowHeight() {
                    return holder.getHeaderHeight();
                }

            };
    /**
     * Null until setDetails is called. While it is null, setContentAt only redraws.
     */
    RegisterTableModel2 detailsListener;
    private final BitCellRenderer cellRenderer;
    private int headerRowHeight = 22;
    /**
     * Pixel width of every column. getTotalWidth also uses it.
     */
    private int columnWidth = 27;
    KTable table;

    
    public BitsTableModel2(RegisterHolder holder, KTable table) {
        this.holder = holder;
        this.table = table;
        
        // a bit more on linux
        if ("linux".equals(Platform.getOS())) {
            columnWidth = 30;
        }
        
        cellRenderer = new BitCellRenderer(table, holder, 40);
    }

    @Override
    public Point belongsToCell(int col, int row) {
        // in the nibble header row, columns not on a nibble boundary map to
        // the preceding column
        int newRow = row;
        int newCol = col;
        // Off-boundary columns in row 0 step back by exactly one. For example, col 5 becomes 4,
        // col 6 becomes 5, and cols 0, 4 and 8 are unchanged.
        if (row == 0 && newCol % 4 != 0) {
            newCol -= 1;
        }
        return super.doBelongsToCell(newCol, newRow);
    }


    @Override
    public boolean isFixedCell(int col, int row) {
        // Rows 0 and 1 are fixed, matching the two header rows reported below. FocusSkippingTable
        // relies on this to refuse focus there.
        if (row < 2) {
            return true;
        }

        return false;
    }

    @Override
    public int getFixedHeaderRowCount() {
        return 2;
    }

    @Override
    public int getFixedHeaderColumnCount() {
        return 0;
    }

    @Override
    public int getFixedSelectableRowCount() {
        return 0;
    }

    @Override
    public int getFixedSelectableColumnCount() {
        return 0;
    }

    @Override
    public boolean isColumnResizable(int col) {
        return false;
    }

    @Override
    public boolean isRowResizable(int row) {
        return false;
    }

    @Override
    public Object getContentAt(int col, int row) {
        Register register = holder.getRegister();
        // With no register, every cell, headers included, is an empty string.
        if (register == null) {
            return "";
        }
        int bitscount = 32;

        if (row == 0) {
            // Nibble index
            int nibbleidx = bitscount / 4 - 1 - (col / 4);
            return nibbleidx;
        } else if (row == 1) {
            // Returned as a String, while rows 0 and 2 return Integer.
            return "" + (bitscount - col - 1);
        } else if (row == 2) {
            // blank if no value is set
            String value = register.getValue();
            if (value == null) {
                return "";
            }

            // Load register
            register.getBitValue(col, value);

            // Convert hex to a 32-bit binary string
            String binary = BinaryUtil.hexToBinary(value, 32);
            // Reads bit 31 - col of the padded binary. A result of -1 is shown as an empty cell.
            int bit = BinaryUtil.getBit(binary, 31 - col);
            if (bit == -1) {
                return "";
            }

            // An Integer here is what the panel's double-click handler and setContentAt expect.
            return bit;
        }

        return "";
    }

    @Override
    public KTableCellEditor getCellEditor(int col, int row) {
        // With no editor, key presses never edit a cell; changes arrive only through setContentAt.
        return null;

    }

    @Override
    public boolean isEditable() {
        return true;
    }
    
    @Override
    public void setContentAt(int col, int row, Object value) {
        Object content = getContentAt(col, row);
        int newBit = Integer.parseInt((String) value);
        // Requires value to be a String and the current content an Integer. If the bit is
        // unchanged, the method returns without a redraw.
        if (((Integer) content).intValue() == newBit) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        try {
            Register register = holder.getRegister();

            // Load old value
            String valueString = register.getValue();
            // Hex string to long to a 32-character binary string. The bit changed is
            // holder.toBitIndex(col), which is also 31 - col.
            long oldValue = HexUtil.hexToLong(valueString);
            String binary = BinaryUtil.toPaddedBinary(oldValue, 32);

            // Set new value
            String newbinary = BinaryUtil.setBit(binary, holder.toBitIndex(col), newBit);

            // Back to long & hex
            long newValue = Long.parseLong(newbinary, 2);
            // The new value reaches the register only through the details model, so without one
            // nothing is stored.
            if (detailsListener != null) {
                // 32-(col+1) is the same index as 31 - col.
                register.setBitSet(32-(col+1));
                // newValue is narrowed to int before formatting. For example, 2147483648 becomes a
                // negative int, and Integer.toHexString still yields 80000000.
                detailsListener.setRegisterValue(register, HexUtil.formatHex32(Integer.toHexString((int) newValue),true));
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (InvalidHexStringException e) {
            e.printStackTrace();
        } finally {
            // The redraw runs both after success and after a parse failure.
            table.redraw();
        }

    }

    @Override
    public KTableCellRenderer getCellRenderer(int col, int row) {
        if (isFixedCell(col, row)) {
            return headerRenderer;
        }
        return cellRenderer;
    }

    @Override
    public int getRowCount() {
        return 3; // Nibble header row + bit index row + bit value row
    }

    @Override
    public int getColumnCount() {
        return holder.getBitCount();
    }

    @Override
    public int getColumnWidth(int col) {
        return columnWidth;
    }

    @Override
    public int getRowHeight(int row) {
        if (row == 0) {
            return headerRowHeight;
        }
        return getDefaultRowHeight();
    }

    @Override
    public int getDefaultRowHeight() {
        return 20;
    }

    /**
     * @return the width of all columns plus one extra column.
     */
    public int getTotalWidth() {
        // For example, 32 columns of 27 pixels give 27 * 33 = 891. BitsPanel reports this minus
        // 10.
        return columnWidth * (getColumnCount() + 1);
    }

    /**
     * Link to details table to update it when data changes.
     */
    public void setDetails(RegisterTableModel2 details) {
        this.detailsListener = details;
    }

}
