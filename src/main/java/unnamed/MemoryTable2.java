/*
 * A KTable that reports itself as not focusable and ignores focus requests for fixed cells, so
 * only ordinary cells of its KTableDefaultModel take the focus.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableDefaultModel;

import org.eclipse.swt.widgets.Composite;

public class MemoryTable2 extends KTable {

	public MemoryTable2(Composite parent, int style) {
		super(parent, style);
	}
	
	public boolean isFocusable(){
		return false;
	}
	
	// fixed cells never take the focus
	protected void focusCell(int col, int row, int stateMask) {
		KTableDefaultModel model = (KTableDefaultModel) m_Model;
		if (!model .isFixedCell(col, row)) {
			super.focusCell(col, row, stateMask);
		}
	}
}
