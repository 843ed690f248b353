package unnamed;

import de.kupzog.ktable.editors.KTableCellEditorText;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Custom CellEditor that only accepts hex numbers of up to eight digits.
 */
public class HexCellEditor extends KTableCellEditorText{

	/**
	 * Matches a lone 0, a 0x prefix with up to eight hex digits (0x alone passes while typing), or
	 * one to eight bare digits; e.g. 0xFF and ff pass, 123456789 fails.
	 */
	static final Pattern pattern = Pattern.compile("0|0x[0-9a-fA-F]{0,8}|[0-9a-fA-F]{1,8}");

	static class HexVerifyListener implements Listener{
	
		private HexVerifyListener() {}

		public void handleEvent(Event e) {
			String string   = e.text;
			Text tc         = (Text) e.widget;
			StringBuilder sb = new StringBuilder();
			
			// Build the text as it would be after the edit: e.text in place of the range
			// e.start..e.end, and test the whole result.
			sb.append(tc.getText());
			sb.replace(e.start, e.end, string);
			String txt = sb.toString();
			// an empty result is always accepted
			if(txt.length() == 0){
				return;
			}
		
			e.doit = pattern.matcher(txt).matches();
		}
	}
	
	@Override
	protected Control createControl(){
		Text tc = (Text) super.createControl();
		tc.addListener(SWT.Verify, new HexVerifyListener());
		return tc;
	}
}
