/*
 * Paints the value and name cells of the I2C register grid with KTable's text renderer, looking up
 * each cell's register through the owning I2cRegisterTableModel. Locked registers get the widget
 * background, and changed ones get a white background with red text. Cells with no register,
 * including empty slots past the last register, keep the default colors, and focused cells use the
 * focus or row-selection colors.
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

public class RegisterCellRenderer3 extends TextCellRenderer {
	
	I2cRegisterTableModel owner;
	
	public RegisterCellRenderer3(KTable table, I2cRegisterTableModel owner, int style) {
		super(style);
		this.owner=owner;
	}

	 public int getPreferredHeight(){
		  return 55;
	  }
    
	 	 
    /**
     * Only the else branch consults the register, so a focused cell shows the focus colors
     * whatever its lock or change state. content must not be null, since every branch calls
     * toString on it.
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

			Register register=owner.getRegister(col,row);
			drawCellContent(gc, rect, content.toString(),null, getForegroundColor(register,col), getBackgroundColor(register,col));

		 }
		 if ((m_Style & INDICATION_COMMENT) != 0) {
		     drawCommentSign(gc, rect);
		 }
		 resetFont(gc);
	 }
	    
    private void drawFocusBorder(GC gc,Rectangle rect, int col, int row) {
    	Color foreground=gc.getForeground();
    	gc.setForeground(getRowFocusForeground());
    	gc.drawRectangle(rect);
    	gc.setForeground(foreground);
	}
   
	public Color getBackgroundColor(Register register,int col){ 
		if(register!=null){
			// Locked is tested before changed, so a locked register that has changed still shows
			// the widget background, though its text turns red.
			if(register.isLocked())
				return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			else if(register.isChanged())
				return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		}
		return super.getBackground();
		
	};
	
	
	public Color getForegroundColor(Register register,int col){
		if(register!=null&&register.isChanged()){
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
