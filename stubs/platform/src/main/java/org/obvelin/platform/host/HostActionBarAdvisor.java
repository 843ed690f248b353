/* Stand-in for the maker's platform (not to be had): the host's menus. */
package org.obvelin.platform.host;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * File (Exit), Device (one radio entry a device: choosing one makes it current), the plug-ins'
 * additions, and Window (Show View, Preferences).
 */
public class HostActionBarAdvisor extends ActionBarAdvisor {
	private IAction exitAction;
	private IAction preferencesAction;
	private IAction resetPerspectiveAction;

	public HostActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		exitAction = ActionFactory.QUIT.create(window);
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
		register(exitAction);
		register(preferencesAction);
		register(resetPerspectiveAction);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(exitAction);
		menuBar.add(fileMenu);

		MenuManager deviceMenu = new MenuManager("&Device", "com.obvelin.huawei.platform.device");
		final DeviceManager devices = HostActivator.getDeviceManager();
		for (final String name : devices.getDeviceNames()) {
			Action action = new Action(name, IAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					if (isChecked()) {
						devices.setCurrentDevice(name);
					}
				}
			};
			action.setChecked(name.equals(devices.getCurrentDevice()));
			deviceMenu.add(action);
		}
		menuBar.add(deviceMenu);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		MenuManager viewMenu = new MenuManager("Show &View");
		viewMenu.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
		windowMenu.add(viewMenu);
		windowMenu.add(resetPerspectiveAction);
		windowMenu.add(preferencesAction);
		menuBar.add(windowMenu);
	}
}
