/*
 * Checks that the preference page writes unticked boxes into the store that Preferences reads.
 * setStore installs the test store, runs the initializer and resets the four options to their
 * defaults. The test asserts all four start true, opens a dialog holding only the page, unticks
 * the auto-write and U-Boot dialog boxes, and calls performOk. Afterwards the two unticked options
 * must read false while the other two stay true, which shows the page stores each box separately.
 */
package org.obvelin.tools.register.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Button;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DialogTestUtil;
import unnamed.Messages;
import unnamed.TestPreferenceStore;

/** The preference page stores into the store Preferences reads (run under xvfb-run). */
public class PreferencePageTest {
	private static final String[] OPTIONS = { Preferences.AUTO_WRITE, Preferences.READ_AFTER_WRITE, Preferences.AUTO_LOAD,
			Preferences.SHOW_UBOOT_DIALOG_WHEN_CONNECTED_BY_SERIAL };

	@BeforeClass
	public static void setStore() throws Exception {
		TestPreferenceStore.install();
		new PreferenceInitializer().initializeDefaultPreferences();
		// The options are reset to their defaults so values left in the store by an earlier run
		// cannot change the starting state.
		for (String option : OPTIONS) {
			Preferences.getPreferenceStore().setToDefault(option);
		}
	}

	@Test
	public void storesTheUncheckedOptions() {
		assertTrue(Preferences.isAutoWrite() && Preferences.isReadAfterWrite() && Preferences.isAutoLoad()
				&& Preferences.isUBootDialogShownIfSerial());
		PreferencePage page = new PreferencePage();
		page.init(null);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("hireg", page));
		PreferenceDialog dialog = new PreferenceDialog(null, manager);
		// Without this, open() would run the event loop until the dialog closed and the test would
		// never go on.
		dialog.setBlockOnOpen(false);
		dialog.open();
		for (String option : new String[] { Messages.PreferencePage_AutoWrite, Messages.PreferencePage_ShowUBootAgentDialog }) {
			Button box = DialogTestUtil.button(dialog.getShell(), option);
			// setSelection sends no selection event in SWT, so press follows to let the page see
			// the change.
			box.setSelection(false);
			DialogTestUtil.press(box);
		}
		// performOk must return true, so the dialog would close normally and the values are stored
		// before the checks below.
		assertTrue(page.performOk());
		dialog.close();

		assertFalse(Preferences.isAutoWrite());
		assertFalse(Preferences.isUBootDialogShownIfSerial());
		assertTrue(Preferences.isReadAfterWrite() && Preferences.isAutoLoad());
	}
}
