/* Stand-in for the maker's platform (not to be had): the product's application. */
package org.obvelin.platform.host;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the workbench until its last window closes. Started by `java -jar org.eclipse.osgi`, the
 * framework outlives the application, so it is stopped then and the program ends.
 */
public class HostApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
			stopFramework();
		}
	}

	private void stopFramework() {
		final Bundle system = FrameworkUtil.getBundle(getClass()).getBundleContext().getBundle(0);
		new Thread(new Runnable() {
			public void run() {
				try {
					system.stop();
				} catch (BundleException e) {
					e.printStackTrace();
				}
			}
		}, "Stop framework").start();
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
