/*
 * Holds the register lists and grid geometry that the register table is drawn from.
 * filterRegisters rebuilds the visible list from the full list and a module selection. getRegister
 * maps a table cell onto that visible list row by row, with columnCount registers per register row
 * and each register row taking two table rows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RegisterLayout {

	private int alignment = 55;
	
	private int rowHeight = 30;

	/**
	 * Filled only by filterRegisters; getVisibleRegisters returns this list itself, so a later
	 * filter changes the list callers already hold.
	 */
	private List<Register> visibleRegisters = new ArrayList<Register>();
	
	private List<Register> allRegisters = new ArrayList<Register>();

	private int columnCount = 8;

	public RegisterLayout() {
		
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	
	public int getDefaultSize() {
		return RegisterViewUtils.getCellWidth();
	}

	public Register getRegister(final int col, final int row) {
		// Table row 0 is the header; rows 1 and 2 form register row 0, rows 3 and 4 register row
		// 1. For col 3, row 4 with 8 columns: realRow 1, offset 1 * 8 + 3 = 11, returned only if
		// at least 12 registers are visible.
		final int realRow = (row - 1) / 2;
		final int offset = realRow * columnCount + col;
		if (offset < visibleRegisters.size()) {
			return visibleRegisters.get(offset);
		}
		return null;
	}
	
	public List<Register> getAllRegisters(){
		return allRegisters;
	}

	public List<Register> getVisibleRegisters() {
		return visibleRegisters;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int count) {
		if(count < 6)
			count = 6;
		columnCount = count;
	}
	
	
	public void filterRegisters(boolean showAll, List<Module> selection){
		// only registers of the selected modules are shown; registers without
		// a container need an UnassignedRegistersModule in the selection
		boolean containOthers = false;
		for (Module module : selection) {
			if(module instanceof UnassignedRegistersModule){
				containOthers = true;
				break;
			}
		}
		
		// Both branches rebuild the list from scratch; with showAll false, only registers marked
		// changed reach the module test.
		if(showAll){
			visibleRegisters.clear();
			for (Register register : allRegisters) {
				RegisterGroup container = register.getContainer();
				if(container == null){
					if(containOthers)
						visibleRegisters.add(register);
				}else{
					Module containerModule = container.getContainer();
					if(selection.contains(containerModule))
						visibleRegisters.add(register);
				}
			}
			
		}else{
			visibleRegisters.clear();
			for (Register register : allRegisters) {
				if(register.isChanged()){
					RegisterGroup container = register.getContainer();
					if(container == null){
						if(containOthers)
							visibleRegisters.add(register);
					}else{
						Module containerModule = container.getContainer();
						if(selection.contains(containerModule))
							visibleRegisters.add(register);
					}
				}
			}
		}
			
	}
}
