/*
 * A KTable with selection disabled that ignores focus requests for any cell the model reports as
 * fixed, so header cells never take focus. The model must be a KTableDefaultModel, because
 * focusCell casts to it.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableDefaultModel;

import org.eclipse.swt.widgets.Composite;

/**
 * A table that skips the fixed header cells in the focus.
 * 
 */
public class FocusSkippingTable extends KTable {

    public FocusSkippingTable(Composite parent, int style) {
        super(parent, style);
    }
    
    @Override
    public boolean isSelectionAllowed() {
        return false;
    }
    
    @Override
    protected void focusCell(int col, int row, int statemask) {
        KTableDefaultModel model = (KTableDefaultModel) m_Model;
        if (!model.isFixedCell(col, row)) {
            super.focusCell(col, row, statemask);
        }    
    }

}
