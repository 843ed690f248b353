/*
 * KTable subclass that blocks focus on fixed cells, lets other cells take focus normally, and
 * reports cells as not selectable; its model must be a KTableDefaultModel.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableDefaultModel;

import org.eclipse.swt.widgets.Composite;

public class MemoryTable  extends KTable {

	public MemoryTable(Composite parent, int style) {
		super(parent, style);
		
	}

	public boolean isCellSelectable() {
		return false;
	}

	@Override
	protected void focusCell(int col, int row, int stateMask) {

		KTableDefaultModel model = (KTableDefaultModel) m_Model;

		if (!model.isFixedCell(col, row)) {
			super.focusCell(col, row, stateMask);
		}

	}
	

}
