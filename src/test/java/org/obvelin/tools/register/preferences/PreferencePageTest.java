package org.obvelin.tools.register.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obvelin.tools.register.Activator;

import unnamed.DialogTestUtil;
import unnamed.Messages;

/** The preference page stores into the store Preferences reads (run under xvfb-run). */
public class PreferencePageTest {
	private static final IPreferenceStore store = new PreferenceStore();

	/** Outside the workbench the plug-in's store is a plain one, set as the running plug-in would. */
	@BeforeClass
	public static void setStore() throws Exception {
		Field instance = Activator.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		new PreferenceInitializer().initializeDefaultPreferences();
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
		dialog.setBlockOnOpen(false);
		dialog.open();
		for (String option : new String[] { Messages.PreferencePage_AutoWrite, Messages.PreferencePage_ShowUBootAgentDialog }) {
			Button box = DialogTestUtil.button(dialog.getShell(), option);
			box.setSelection(false);
			DialogTestUtil.press(box);
		}
		assertTrue(page.performOk());
		dialog.close();

		assertFalse(Preferences.isAutoWrite());
		assertFalse(Preferences.isUBootDialogShownIfSerial());
		assertTrue(Preferences.isReadAfterWrite() && Preferences.isAutoLoad());
	}
}
