/*
 * Opens one of two compare views, chosen by a flag fixed when the action is built. run passes the
 * flag to openView: true shows the comparation view, false the file-device compare view. Both
 * helpers find the active window and page and return silently if either is missing. They open the
 * view when it isn't present and otherwise activate the existing one. The no-argument constructor
 * leaves the flag false.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.obvelin.tools.register.ui.views.comparation.ComparationView;
import org.obvelin.tools.register.ui.views.comparation.filedevice.FileDeviceCompareView;

/**
 * Open Comparison view action
 * 
 */
public class OpenComparisonViewAction extends Action{

	/**
	 * Fixed at construction; selects which view run opens.
	 */
	private boolean ddrMode = false;

	/**
	 * Open comparison view action.
	 */
	public OpenComparisonViewAction() {
		super();
		setId(OpenComparisonViewAction.class.getName());
	}

	/**
	 * 
	 * @param text
	 * @param isDDR
	 * @param imageDescriptor
	 */
	public OpenComparisonViewAction(String text, boolean isDDR, ImageDescriptor imageDescriptor) {
		super();
		setId(OpenComparisonViewAction.class.getName());
		setImageDescriptor(imageDescriptor);
		setText(text);
		setToolTipText(getText());
		setId(OpenComparisonViewAction.class.getName());
		this.ddrMode = isDDR;
		
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run(){
		openView(ddrMode);
	}
	
	/**
	 * @param isDDR
	 */
	void openView(boolean isDDR) {
		// True opens the comparation view, false the file-device compare view.
		if (isDDR) {
			showComparationView();
		} else {
			showFileDeviceCompareView();
		}
	}
	
	/**
	 * Open DDR Compare view
	 */
	private void showComparationView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		final IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		IViewPart part = page.findView(ComparationView.className);
		// When the view isn't open, showView creates it; part stays null, so the activate step
		// below is skipped.
		if (part == null) {
			try {
				page.showView(ComparationView.className);
			} catch (PartInitException e) {
				// An open failure is only printed; the action then does nothing visible.
				e.printStackTrace();
			}
		}
		if (part != null) {
			page.activate(part);
		}
	}
	
	/**
	 * Open compare view
	 */
	protected void showFileDeviceCompareView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		final IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		IViewPart part = page.findView(FileDeviceCompareView.CLASS_NAME);
		// Same open-or-activate steps as the other helper, keyed by the file-device view's id.
		if (part == null) {
			try {
				page.showView(FileDeviceCompareView.CLASS_NAME);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
		if (part != null) {
			page.activate(part);
		}
	}
}
