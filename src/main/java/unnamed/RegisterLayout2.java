/*
 * Holds the register list and column count that place registers in the I2C grid, row by row from
 * the top left.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RegisterLayout2 {
	
	private int alignment=55;
	private int rowHeight=30;
	private List<Register> registers=new ArrayList<Register>();
	private int columnCount=8;
	
	public RegisterLayout2(){
		
	}
	
	public int getRowHeight(){
		return rowHeight;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getDefaultSize(){
		return RegisterViewUtils.getCellWidth();
	}
	
	public Register getRegister(int col, int row){
		// Name row 2k-1 and value row 2k share register row k-1. With 8 columns, row 3 column 2
		// gives index 10, and indexes past the list give null.
		int realRow=(row-1)/2;
		int offset=(realRow*columnCount+col);
		if(offset<registers.size()){
			return registers.get(offset);
		}
		else
			return null;
	}
		
	public List<Register> getRegisters() {
		return registers;
	}

	public void setRegisters(List<Register> registers) {
		this.registers = registers;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		if(columnCount<6)
			columnCount=6;
		this.columnCount = columnCount;
	}
	
}
