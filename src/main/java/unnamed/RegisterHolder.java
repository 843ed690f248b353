package unnamed;

import de.kupzog.ktable.KTable;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

/**
 * Shared state for the bit table: the selected register, where null means none, and the header
 * height the header renderer reads.
 */
public class RegisterHolder implements ControlListener {

    private int headerHeight = 55;
    private final static int rowHeight = 20;
    private final static int spacing = 50;

    private Register register;

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public static int getRowHeight() {
        return rowHeight;
    }

    public static int getSpacing() {
        return spacing;
    }

    @Override
    public void controlMoved(ControlEvent e) {
    }

    // Repaint the table when it is resized
    @Override
    public void controlResized(ControlEvent e) {
        // The cast requires this listener to be added only to KTable instances.
        KTable control = (KTable) e.getSource();
        control.redraw();
    }

    /**
     * Maps a table column to its bit index, most significant bit first.
     */
    public int toBitIndex(int col) {
        // Example with 32 bits: col 0 gives 31 and col 31 gives 0.
        return getBitCount() - col - 1;
    }

    /**
     * Amount of underlying data bits.
     */
    public int getBitCount() {
        return 32;
    }

    /**
     * @return the Register which is selected for showing which bits of it are set.
     */
    public Register getRegister() {
        return register;
    }

    /**
     * Select register to show
     */
    public void setRegister(Register register) {
        this.register = register;
    }

}
