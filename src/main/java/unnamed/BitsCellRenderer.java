/*
 * Paints one bit cell of a register's bit table with KTable's text renderer, taking colors from
 * the register held by the bits model rather than from the cell itself. The column index is turned
 * into a bit number, with the most significant bit in column 0. The register's writable and set
 * flags then pick the background and text colors, while focused cells use the fixed focus or
 * row-selection colors instead.
 */
package unnamed;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.renderers.TextCellRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class BitsCellRenderer extends TextCellRenderer {
	
	BitsTableModel3 bitsModel;
	
	public BitsCellRenderer(KTable table, BitsTableModel3 bitsTableModel, int style) {
		super(style);
		this.bitsModel=bitsTableModel;
	}

	 public int getPreferredHeight(){
		  return 55;
	  }
    
	 	 
    /**
     * applyFont comes first and resetFont last, so the shared GC is put back for the next cell.
     * The first matching branch wins, so a cell styled with INDICATION_FOCUS never gets the
     * row-focus look. content must not be null, since every branch calls toString on it.
     */
    public void  drawCell (GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed, boolean clicked,KTableModel model) {
    	applyFont(gc);
		 if (focus && (m_Style & INDICATION_FOCUS) != 0) {
			  rect=drawDefaultSolidCellLine (gc,rect,COLOR_LINE_LIGHTGRAY,COLOR_LINE_LIGHTGRAY);
			  drawCellContent(gc, rect, content.toString(),null, getForeground(), COLOR_BGFOCUS);
			  gc.drawFocus (rect.x, rect.y, rect.width, rect.height);
		 } else if (focus && (m_Style & INDICATION_FOCUS_ROW) != 0) {
			 rect=drawDefaultSolidCellLine (gc,rect,COLOR_BGROWFOCUS,COLOR_BGROWFOCUS);
			 drawCellContent(gc, rect, content.toString(),null, getRowFocusForeground(), getRowFocusBackground());
			 drawFocusBorder(gc,rect,col,row);
		 } else {
			rect=drawDefaultSolidCellLine (gc,rect,COLOR_LINE_DARKGRAY,COLOR_LINE_DARKGRAY);

			Register register=bitsModel.getRegister();
			drawCellContent(gc, rect, content.toString(),null, getForegroundColor(register,col), getBackgroundColor(register,col));

		 }
		 if ((m_Style & INDICATION_COMMENT) != 0) {
		     drawCommentSign(gc, rect);
		 }
		 resetFont(gc);
	 }
	    
    private void drawFocusBorder(GC gc,Rectangle rect, int col, int row) {
    	// The GC's foreground is saved and put back so that later cells are not drawn in the
    	// selection text color.
    	Color foreground=gc.getForeground();
    	gc.setForeground(getRowFocusForeground());
    	gc.drawRectangle(rect);
    	gc.setForeground(foreground);
	}
   
	public Color getBackgroundColor(Register register,int col){ 
		if(register!=null){
			// The bit number counts down from the top: a 2-byte register gives bit 15 for column 0
			// and bit 0 for column 15.
			int bit=register.getRegisterBytes()*8-1-col;
			if(register.isBitWritable(bit))
			return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			else if(register.isChanged())
				return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		}
		return super.getBackground();
		
	};
	
	
	public Color getForegroundColor(Register register,int col){
		if(register!=null&&register.isBitSet(register.getRegisterBytes()*8-1-col)){
			return Display.getDefault().getSystemColor(SWT.COLOR_RED);
		}else{
			return super.getForeground();
		}
	}
	
	public Color getRowFocusForeground(){
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}
	
	public Color getRowFocusBackground(){
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

}
