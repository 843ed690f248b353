package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Composite hosting the register bit table.
 */
public class BitEditor extends Composite {

	/**
	 * Static, so every BitEditor shares one layout and, through it, one register list.
	 */
	private static TableLayout settings = new TableLayout();
	
	private BitGrid bitTable;

	public BitEditor(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		createBitTable(this);
	}

	/**
	 * Create the table and attach its model and resize listener.
	 * @param parent Parent composite.
	 */
	private void createBitTable(Composite parent) {
		bitTable = new BitGrid(parent, 1073873719);
		bitTable.setModel(new RegisterTableModel(settings, bitTable));
		// The model and the resize listener hold the same TableLayout, so column widths written on
		// resize are on the object the model was given.
		bitTable.addControlListener(settings);

		bitTable.redraw();
	}

	/**
	 * Opens the editor in a standalone shell.
	 */
	public static void main(String[] args) {
		// Standalone run: pump events until the shell closes, then release the display.
		Display display = new Display();
		Shell sh = new Shell();
		sh.setLayout(new GridLayout());
		sh.setSize(400, 200);
		
		BitEditor bitEditor = new BitEditor(sh, SWT.BORDER);
		bitEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		sh.open();
		while (!sh.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	
}
