package unnamed;

import de.kupzog.ktable.editors.KTableCellEditorText;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class BinaryDigitCellEditor extends KTableCellEditorText{

	/**
	 * Creates a text control that accepts a single binary digit.
	 */
	@Override
	protected Control createControl(){
		// The text limit keeps the cell to one character, and the verify listener below filters
		// which character that can be.
		Text tc = (Text) super.createControl();
		tc.setTextLimit(1);
		// we have to strictly verify the new text
		tc.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				// Backspace and '\0' must pass, or deleting and changes without a typed key would
				// be rejected along with every other character.
				if (event.character!= '1' && event.character!= '0' && 
						event.character != '\b' && event.character != '\0')
					event.doit = false;
			}
		});		
		return tc;
	}
}
