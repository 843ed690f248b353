/* Stand-in for the maker's platform (not to be had): the workbench's advisors. */
package org.obvelin.platform.host;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/** Opens one window with menu bar, tool bar and status line in the register tool's perspective. */
public class HostWorkbenchAdvisor extends WorkbenchAdvisor {
	public static final String PERSPECTIVE_ID = "org.obvelin.tools.register.perpectives.HiRegPerspective";

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
				return new HostActionBarAdvisor(actionBarConfigurer);
			}

			@Override
			public void preWindowOpen() {
				IWorkbenchWindowConfigurer window = getWindowConfigurer();
				window.setInitialSize(new Point(1280, 800));
				window.setShowMenuBar(true);
				window.setShowCoolBar(true);
				window.setShowStatusLine(true);
				window.setShowPerspectiveBar(true);
				window.setTitle("HiReg");
			}
		};
	}
}
