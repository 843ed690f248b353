/*
 * Shows a register's description as an HTML table in an SWT Browser filling the composite.
 * setRegister rebuilds the whole page on each call from the register's group definition and its
 * bit-field members. A null register, one with no container, or a chip that fails isValidation
 * gets the placeholder message instead. The table holds a title row, a group name and description
 * row, an offset and initial value row, then a header and one row per bit field when any exist.
 * main opens the viewer empty in a standalone shell for a manual look.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** 
 * Register description viewer
 * <p>
 * 
 */
public class RegisterDescriptionViewer extends Composite {
	
	// header
	private static final Object propertyColumnTitle = Messages.RegisterDescriptionViewer_TableColumn_Property;
	private static final Object nameColumnTitle = Messages.RegisterDescriptionViewer_TableColumn_Name;
	/**
	 * Message texts are read once into static fields when the class loads.
	 */
	private static String nothingToDisplayText = Messages.RegisterDescriptionViewer_NothingToDisplay;
	private static String tableNameText = Messages.RegisterDescriptionViewer_TableName;
	private static String bitsColumnTitle = Messages.RegisterDescriptionViewer_TableColumn_Bits;
	private static String descriptionColumnTitle = Messages.RegisterDescriptionViewer_TableColumn_Description;
	
	private Browser browser;
	
	public RegisterDescriptionViewer (Composite parent, int style) {
		super(parent, SWT.NONE);
		// The style argument goes to the Browser; the composite itself is always created with
		// SWT.NONE.
		createBrowser(this, style);
		
		setLayout(new GridLayout());
		
		super.setLayout(new GridLayout());
	}
	
	protected void createBrowser(Composite parent, int style){
		browser = new Browser(parent, style);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Built with null, so the browser starts with the placeholder text.
		browser.setText(buildHtml(null));
		
	}
	
	public void setRegister(final Register register){
		// Replaces the whole page; nothing from the previous register is kept.
		browser.setText(buildHtml(register));
	}
	
	/**
	 * Output. Use HTML table
	 * @param register
	 */
	private String buildHtml(final Register register){
		RegisterGroup container = null;
		// The container is assigned inside the condition, so a register outside any group falls
		// through to the placeholder.
		if(register != null && (container=register.getContainer()) != null){
			// The chip is reached by climbing three more container levels from the register's
			// group.
			Chip2 soc = container.getContainer().getContainer().getContainer();
			if(! soc.isValidation()){
				return nothingToDisplayText;
			}
			RegisterGroupDefine registerGroupDefine = container.getGroupDefine();
			StringBuilder sb = new StringBuilder();
			sb.append("<HTML>"); //$NON-NLS-1$
			sb.append("<HEAD>"); //$NON-NLS-1$
			sb.append("</HEAD>"); //$NON-NLS-1$
			sb.append("<BODY>");
			sb.append("<TABLE  border=\"2\" width=\"100%\" height=\"100%\" bordercolorlight=\"black\">"); //$NON-NLS-1$
			sb.append("<TR>"); //$NON-NLS-1$
			sb.append("<TH colspan=\"4\">").append(tableNameText).append("</TH>");  //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("</TR>");
			sb.append("<TR>"); //$NON-NLS-1$
			
			// Null name and description print as empty cells so the row keeps its four-column
			// shape.
			sb.append("<TD style=\"color:#0000C6\">").append(registerGroupDefine.getName() ==null? "":registerGroupDefine.getName()).append("</TD>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			sb.append("<TD colspan=\"3\" align=\"left\" valign=\"center\">").append(registerGroupDefine.getDescription()==null?"":registerGroupDefine.getDescription()).append("</TD>");
			sb.append("</TR>"); //$NON-NLS-1$
			sb.append("<TR>");
			sb.append("<TD style=\"color:#00A600\">Offset Addess </TD>");
			sb.append("<TD colspan=\"1\" width=\"15%\" > ").append(register.getOffset()==null? "":register.getOffset()).append("</TD>");
			sb.append("<TD style=\"color:#00A600\" width=\"15%\">Init Value </TD>");
			// The initial value comes from the group definition, not the register, and prints "-"
			// when absent.
			sb.append("<TD colspan=\"1\" width=\"15\">").append(registerGroupDefine.getValue()==null? "-":registerGroupDefine.getValue()).append("</TD>");
			sb.append("</TR>");
			RegisterDefinition[] members = registerGroupDefine.getMembers();
			// With no members the header row is left out and the table ends after the offset row.
			if(members.length != 0){
				sb.append("<TR width=\"15%\" align=\"center\">");//$NON-NLS-1$
				sb.append("<TD><B>").append(bitsColumnTitle).append("</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<TD><B>").append(propertyColumnTitle).append("</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<TD><B>").append(nameColumnTitle).append("</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<TD width=\"55%\"><B>").append(descriptionColumnTitle).append("</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("</TR>");
			}
			for (RegisterDefinition m : members) {
				sb.append("<TR align=\"center\">");
				// Each bit field gives one row of range, property, name and description, with
				// nulls shown as empty cells.
				sb.append("<TD>").append(m.getRange()==null?"":m.getRange()).append("</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<TD>").append(m.getProperty()==null?"":m.getProperty()).append("</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<TD>").append(m.getName()==null?"":m.getName()).append("</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("<TD align=\"left\" valign=\"center\"> ").append(m.getDescription()==null?"":m.getDescription()).append("</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("</TR>"); //$NON-NLS-1$
			}
			sb.append("</TABLE>"); //$NON-NLS-1$
			sb.append("</BODY>");
			sb.append("</HTML>"); //$NON-NLS-1$
			return sb.toString();
		} else {
			return nothingToDisplayText;
		}
	}
	
	public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());

        new RegisterDescriptionViewer(shell, SWT.NONE);
        
        shell.setSize(600, 400);
        shell.open();
        // Standard SWT loop: sleep when no events are pending, until the shell is closed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

	
}
