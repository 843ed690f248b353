package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

// Built without the Preferences class, so every member throws an Error.
public class I2cRegisterTableModel extends KTableDefaultModel  implements  ControlListener {
	
	static Logger logger;

	private RegisterLayout2 layout;
	private KTable table;
	private KTable registerTable;
	private FixedCellRenderer fixedRenderer;
	private RegisterCellRenderer3 cellRenderer;
	
	/**
	 * RegisterCellRenderer3 takes this model as its owner and asks it for the register under each
	 * cell. RegisterTableComposite hands it to the bits table as the register writer.
	 */
	public I2cRegisterTableModel(RegisterLayout2 layout, KTable table, RegisterTable2 registerTable){
		throw new Error("Unresolved compilation problems: \n\tThe import org.example.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public boolean isCellEditable(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getFixedColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getFixedRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}


	public boolean isColumnResizable(int arg0) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isRowResizable(int arg0) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getTotalWidth() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getColumnWidth(int col) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRowHeight(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}


	public Object getContentAt(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public KTableCellEditor getCellEditor(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

		
	private boolean isRowVisible(int row) {
		throw new Error("Unresolved compilation problem: \n");
	}


	/**
	 * RegisterCellRenderer3 passes the result straight to its colour methods, and those fall back
	 * to the default colours when it is null.
	 */
	public Register getRegister(int col,int row){
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRegisterValue(Register register,String value){
		throw new Error("Unresolved compilation problems: \n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}
	
	public void setContentAt(int col, int row, Object content) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getHeaderRowCount() {
		throw new Error("Unresolved compilation problem: \n");
	}

	
	public int getHeaderColumnCount() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public RegisterLayout2 getLayout(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private int getTableWidth(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * As a ControlListener this receives move and resize events from any widget it is added to.
	 */
	public void controlMoved(ControlEvent event) {
		throw new Error("Unresolved compilation problem: \n");
	}
		
	public void controlResized(ControlEvent event) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
}
