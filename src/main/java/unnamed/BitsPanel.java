/*
 * Builds a composite around one bit table: a FocusSkippingTable backed by BitsTableModel2, with a
 * RegisterHolder shared by the model and registered on the table as its resize listener. Callers
 * pick what is shown with setRegister or clearRegister; each updates the holder and then redraws.
 * setDetails passes a details model through to the table model, which sends edited values to it.
 * Double-clicking a value cell flips its 0/1 content through the model.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BitsPanel extends Composite {

    private FocusSkippingTable table;
    private RegisterHolder holder;
    private BitsTableModel2 model;

    public BitsPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout());
        initComponents(this);

    }

    /**
     * The table is created before the model because the model constructor takes it. The holder
     * must also exist first, since the model keeps that same instance.
     */
    private void initComponents(Composite parent) {

        table = new FocusSkippingTable(parent, 1073742135);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        holder = new RegisterHolder();
        model = new BitsTableModel2(holder, table);
        table.setModel(model);
        // The holder redraws the table whenever it is resized.
        table.addControlListener(holder);

        table.addCellDoubleClickListener(new KTableCellDoubleClickListener() {

            @Override
            public void fixedCellDoubleClicked(int col, int row, int statemask) {
                // NOOP
            }

            @Override
            public void cellDoubleClicked(int col, int row, int statemask) {
                Register register = holder.getRegister();
                if (register == null) {
                    return;
                }

                // Columns map to bits most significant first: column 0 is bit 31.
                if (register.isBitWritable(31 - col)) {
                    // this bit is not toggled, ignore
                    return;
                }

                Object content = model.getContentAt(col, row);
                // Header rows and blank cells hold strings, so only a value cell holding an
                // Integer reaches the toggle.
                if (!(content instanceof Integer)) {
                    return;
                }

                int value = ((Integer) content).intValue();
                if (value == 1) {
                    value = 0;
                } else  {
                    value = 1;
                }

                // Sent as a String because setContentAt parses its value with Integer.parseInt.
                model.setContentAt(col, row, value + "");

            }

        });

    }

    public int getPreferredWidth() {
        return model.getTotalWidth() - 10;
    }

    /**
     * The table parameter is ignored; the panel's own table is redrawn.
     */
    public void setRegister(Register register, KTable table) {
        this.holder.setRegister(register);
        this.table.redraw();
    }

    public FocusSkippingTable getTable() {
        return table;
    }

    public void setDetails(RegisterTableModel2 details) {
        model.setDetails(details);
    }

    public void clearRegister() {
        holder.setRegister(null);
        table.redraw();
    }
}
