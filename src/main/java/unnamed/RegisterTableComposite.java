/*
 * Fills a grid-layout composite with one RegisterTable2 that shows a single register's bits:
 * BitsTableModel3 holds the register, and RegisterBitsTable serves cells from it. setRegister and
 * clearRegister swap that register and redraw. setDetails passes the I2C model on to the table
 * model, and a double-click flips a bit cell through the table model's setContentAt.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RegisterTableComposite extends Composite {

	private RegisterTable2 table;
	
	private BitsTableModel3 bitsModel;
	private RegisterBitsTable tableModel;
	
	public RegisterTableComposite(Composite parent, int style) {
		super(parent,style);
		
		this.setLayout(new GridLayout());
		
		createTable(this);
		
	}
	
	private void createTable(Composite parent) {
		table = new RegisterTable2(parent, 1073742135);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		bitsModel = new BitsTableModel3();
		tableModel=new RegisterBitsTable(bitsModel,table);

		
		table.setModel(tableModel);
		// bitsModel receives the table's resize events, so it must implement ControlListener.
		table.addControlListener(bitsModel);
		
		table.addCellDoubleClickListener(new KTableCellDoubleClickListener(){
			
			public void fixedCellDoubleClicked(int col, int row, int statemask) {}

			// Toggles the clicked bit between 0 and 1
			public void cellDoubleClicked(int col, int row, int statemask) {
				Register register=bitsModel.getRegister();
				if(register==null)
					return;
				int bit=register.getRegisterBytes()*8-1-col;
				// Cells whose bit the register reports as writable, and cells whose content is not
				// an Integer, are left as they are.
				if(register.isBitWritable(bit))
					return; 
				Object content=tableModel.getContentAt(col, row);
				if(!(content instanceof Integer))
					return;
				int value=(Integer)content;
				value=(value==1)?0:1;
				tableModel.setContentAt(col, row, value+"");
				
			}

		});
		
	}
	

	//Returns the desired height of this composite: the height of the table's rows
	public int getDesiredHeight() {
		// Only row 0 uses its own height; e.g. a 3-row model gives row 0's height plus two default
		// heights.
		return tableModel.getRowHeightAt(0) + (tableModel.getRowCount() - 1) * tableModel.getDefaultRowHeight();
	}

	public void setRegister(Register register,KTable table){
		bitsModel.setRegister(register);
		this.table.redraw();
	}

	public RegisterTable2 getTable(){
		return table;
	}

	public void setDetails(I2cRegisterTableModel registerWriter) {
		tableModel.setRegisterWriter(registerWriter);
		
	}

	public void refresh(){
		table.redraw();
	}

	public void clearRegister() {
		bitsModel.setRegister(null);
		table.redraw();	
	}
}
