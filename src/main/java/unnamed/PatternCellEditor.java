/*
 * Restricts a KTable text cell editor to input whose complete prospective text matches a pattern
 * chosen by register byte count. The constructor builds one listener, and every Text control that
 * createControl makes shares it for SWT.Verify events, vetoing any edit whose result fails the
 * pattern.
 */
package unnamed;

import de.kupzog.ktable.editors.KTableCellEditorText;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class PatternCellEditor extends KTableCellEditorText{

	private PatternVerifyListener listener;

	static class PatternVerifyListener implements Listener{
		
		private Pattern pattern;
		
		public PatternVerifyListener(Pattern pattern){
			this.pattern = pattern;
		}

		public void handleEvent(Event e) {
			String string   = e.text;
			Text tc         = (Text) e.widget;
			StringBuilder sb = new StringBuilder();
			
			// The prospective text is the current text with e.text in place of the range
			// e.start..e.end.
			sb.append(tc.getText());
			sb.replace(e.start, e.end, string);
			String txt = sb.toString();
			// an empty result is always accepted
			if(txt.length() == 0){
				return;
			}
		
			// matches() tests the whole string, and setting doit to false drops the typed or
			// pasted text, leaving the control unchanged.
			e.doit = pattern.matcher(txt).matches();
		}
	}
	
	public PatternCellEditor(int registerBytes){
		listener = new PatternVerifyListener(HexPatterns.getPatternForBytes(registerBytes));
	}
	
	@Override
	protected Control createControl(){
		Text tc = (Text) super.createControl();
		tc.addListener(SWT.Verify, listener);
		return tc;
	}
}
