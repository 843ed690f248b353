/*
 * A KTable that allows no selection and ignores focus on fixed cells such as the header; its model
 * must be a KTableDefaultModel.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableDefaultModel;

import org.eclipse.swt.widgets.Composite;

public class RegisterTable2 extends KTable {

	public RegisterTable2(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public boolean isSelectionAllowed(){
		return false;
	}

	
	protected void focusCell (int col, int row, int stateMask) {
		KTableDefaultModel model=(KTableDefaultModel)m_Model;
		if(!model.isFixedCell(col, row))
			super.focusCell (col, row, stateMask);
	}
	

}
