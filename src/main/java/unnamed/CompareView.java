/*
 * A composite holding one KTable backed by a CompareTableModel over its own CompareResultList.
 * setItems replaces the list's array and redraws the table. setLabelProvider passes through to the
 * model, which the constructor builds. main opens a demo shell with ten sample rows.
 */
package unnamed;

import de.kupzog.ktable.KTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CompareView extends Composite {
	private KTable table;
	private CompareTableModel model;
	private CompareResultList compareModel = new CompareResultList();

	public CompareView(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		createContents(this);
	}

	private void createContents(Composite parent) {
		createTable(parent);
	}

	private void createTable(Composite parent) {
		table = new KTable(parent, 1073873463);
		
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The model gets the table so it can size the data columns from the table's current width.
		model = new CompareTableModel(compareModel, table);
		
		table.setModel(model);
	}

	/**
	 * Addresses step by 4 in hex, and leftValue always equals rightValue, so every row draws as same. For
	 * i=3 this gives "0xc", "3", "3".
	 */
	private CompareItem[] createSampleItems() {
		CompareItem[] items = new CompareItem[10];
		for (int i = 0; i < items.length; i++) {
			items[i] = new CompareItem();
			items[i].setAddress("0x" + Integer.toHexString(i * 4).toLowerCase());
			items[i].setLeftValue(Integer.toHexString(i).toLowerCase());
			items[i].setRightValue(Integer.toHexString(i).toLowerCase());
		}
		return items;
	}
	
	public void setLabelProvider(TableLabelProvider provider){
		model.setLabelProvider(provider);
	}
	
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell();
		shell.setLayout(new GridLayout());
		shell.setSize(400, 200);
		CompareView view = new CompareView(shell, SWT.BORDER);
		view.setLayoutData(new GridData(GridData.FILL_BOTH));
		view.setItems(view.createSampleItems());
		shell.open();

		// Runs the SWT event loop until the shell is closed, then disposes the display.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Dispose the display
		display.dispose();
	}

	public void refresh() {
		// A repaint is enough: the model reads the list's array on each call, so a new array shows
		// without any other notification.
		table.redraw();
	}

	public void setItems(CompareItem[] items) {
		compareModel.setItems(items);
		refresh();
	}
	
	public CompareResultList getCompareModel(){
		return compareModel;
	}
}
