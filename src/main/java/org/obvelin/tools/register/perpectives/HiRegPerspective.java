/*
 * Builds the initial workbench layout by hiding the editor area and arranging folders of views
 * around it: a left folder with the register explorer, a right folder with the register editor,
 * memory and I2C views, and a bottom folder with the description, comparison, console and
 * file-device compare views. createInitialLayout stores the editor area id in a field that
 * addViews uses as the anchor for the left and right folders, so it must be set before addViews
 * runs.
 */
package org.obvelin.tools.register.perpectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.obvelin.tools.register.ui.views.I2CView;
import org.obvelin.tools.register.ui.views.MemoryView;
import org.obvelin.tools.register.ui.views.RegisterDescriptionView;
import org.obvelin.tools.register.ui.views.RegisterEditorView2;
import org.obvelin.tools.register.ui.views.RegisterExplorer;
import org.obvelin.tools.register.ui.views.comparation.ComparationView;
import org.obvelin.tools.register.ui.views.comparation.filedevice.FileDeviceCompareView;

public class HiRegPerspective implements IPerspectiveFactory{

    public static final String ID = HiRegPerspective.class.getName();

	String leftFolderId = "leftFolder";

	String rightFolderId ="rightFolder";

	String comparationFolderId="comparationFolder";

	String editorArea;



	@Override
	public void createInitialLayout(IPageLayout layout) {
		// get the ID of the editor area
		editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		addViews(layout);
	}


	private void addViews(IPageLayout baseLayout){
	    IFolderLayout leftFolder = baseLayout.createFolder(leftFolderId, IPageLayout.LEFT, 0.2f, editorArea);
        leftFolder.addView(RegisterExplorer.ID);
	    IFolderLayout rightFolder = baseLayout.createFolder(rightFolderId, IPageLayout.RIGHT, 0.3f, editorArea);
	    rightFolder.addView(RegisterEditorView2.viewId);
	    // The ":*" wildcard lets MemoryView instances with any secondary id open in this folder.
	    rightFolder.addPlaceholder(MemoryView.VIEW_ID+":*");
	    rightFolder.addView(MemoryView.VIEW_ID);
	    rightFolder.addView(I2CView.viewId);
	    // Split from the right folder rather than the editor area, so these views sit below the
	    // register editor.
	    IFolderLayout bottomFolder= baseLayout.createFolder("bottomFolder", IPageLayout.BOTTOM, 0.7f, rightFolderId);
	    bottomFolder.addView(RegisterDescriptionView.VIEW_ID);
        bottomFolder.addView(ComparationView.className);
        bottomFolder.addView("org.eclipse.ui.console.ConsoleView");
        bottomFolder.addView(FileDeviceCompareView.CLASS_NAME);

	    // These three views cannot be closed, so they remain in the perspective.
	    baseLayout.getViewLayout(RegisterDescriptionView.VIEW_ID).setCloseable(false);
        baseLayout.getViewLayout(RegisterExplorer.ID).setCloseable(false);
        baseLayout.getViewLayout(RegisterEditorView2.viewId).setCloseable(false);

	}
}
