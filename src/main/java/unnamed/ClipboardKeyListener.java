/*
 * Watches key presses for Ctrl+C and Ctrl+V and passes each to onCopy or onPaste.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class ClipboardKeyListener extends KeyAdapter
{


	
	public void keyPressed(KeyEvent e)
	{

		// An exact match means Ctrl alone, so Ctrl+Shift+C is ignored.
		if (e.stateMask == SWT.CTRL)
		{
			// 67/99 and 86/118 are the upper- and lower-case codes of C and V.
			if (e.keyCode == 67 || e.keyCode == 99)
			{
				onCopy();
			}
			else if (e.keyCode == 86 || e.keyCode == 118)
			{
				onPaste();
			}
		}
	}

	public void onPaste()
	{
		
	}

	public void onCopy()
	{
		
	}

	
}
