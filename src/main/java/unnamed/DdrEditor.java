/*
 * Builds a composite holding the bits table for one memory cell and wires its models:
 * BitsTableModel supplies the bytes, BitsTableDataModel lays them out, and a double click on a bit
 * toggles it. Before a bit can be edited, updateModel must hand over the cell and its
 * MemoryTableModel, and setTable must give the memory table that refreshTable redraws.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DdrEditor extends Composite {


	private MemoryTable2 bitsTable;
	private BitsTableModel bitsTableModel;
	private BitsTableDataModel bitsTableDataModel;

	/**
	 * Constructor of DdrEditor.
	 * 
	 * @param parent
	 * @param style
	 */
	public DdrEditor(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		initialize(this);
	}

	/**
	 * Initialize the bits table.
	 * 
	 * @param parent
	 */
	private void initialize(Composite parent) {
		bitsTable = new MemoryTable2(parent, 1073742135);
		bitsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		bitsTableModel = new BitsTableModel();
		bitsTableDataModel = new BitsTableDataModel(bitsTableModel, bitsTable);
		bitsTable.setModel(bitsTableDataModel);

		// Resizing the table redraws it.
		bitsTable.addControlListener(bitsTableModel);
		bitsTable.addCellDoubleClickListener(new KTableCellDoubleClickListener() {
			@Override
			public void fixedCellDoubleClicked(int col, int row, int statemask) {
			}

			public void cellDoubleClicked(int col, int row, int statemask) {
				Object content = bitsTableDataModel.getContentAt(col, row);
				// Only Integer contents are toggled; the bit-number strings of row 1 and blank
				// cells are ignored.
				if (!(content instanceof Integer)) {
					return;
				}
				int value = ((Integer) content).intValue();
				if (value == 1) {
					value = 0;
				} else {
					value = 1;
				}
				// The new bit goes in as text, the form setContentAt parses.
				bitsTableDataModel.setContentAt(col, row, "" + value);
			}

		});
	}

	public int getPreferredWidth() {
		return bitsTableDataModel.getTotalWidth() - 10;
	}

	/**
	 * Opens a test window with the editor.
	 */
	public static void main() {
		// Runs the event loop until the shell is closed, then frees the display.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("DDR");
		shell.setLayout(new GridLayout(2, false));
		DdrEditor ddrEditor = new DdrEditor(shell, SWT.NONE);
		
		ddrEditor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	public static void main(String[] args) {
		main();
	}

	public MemoryTable2 getTable() {
		return bitsTable;
	}

	public void updateModel(CellData cellData, MemoryTableModel memoryTableModel) {
		// The memory model's redraws now reach the bits table, so changes made in the memory table
		// show here too.
		memoryTableModel.setTable(bitsTable);
		bitsTableModel.setMemoryTableModel(memoryTableModel);
		bitsTableModel.setCellData(cellData);
		bitsTable.redraw();
	}

	public void setTable(KTable memoryTable) {
		this.bitsTableModel.setTable(memoryTable);
	}

}
