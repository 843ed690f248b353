/*
 * Uses reflection to set Activator's static instance field to an anonymous Activator whose
 * preference store is the shared in-memory STORE.
 */
package unnamed;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.obvelin.tools.register.Activator;

/**
 * For tests off the workbench: gives the plug-in an instance whose preference store is in memory,
 * before anything touches org.obvelin.tools.register.preferences.Preferences.
 */
public class TestPreferenceStore {
	/**
	 * Built with no file name, so its values live only in memory, and a value set by one test
	 * stays for the rest of the run.
	 */
	public static final IPreferenceStore STORE = new PreferenceStore();

	public static void install() throws Exception {
		Field instance = Activator.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Sets the field only when nothing is there yet, so calling install in every setUp keeps
		// the first instance.
		if (instance.get(null) == null) {
			instance.set(null, new Activator() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return STORE;
				}
			});
		}
	}
}
