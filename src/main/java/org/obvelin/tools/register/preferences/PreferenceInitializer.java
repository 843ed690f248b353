/*
 * Sets the default values of the plug-in preferences in the store that Preferences reads from.
 * Values that the user has not set resolve to these defaults.
 */
package org.obvelin.tools.register.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        // Preferences.store comes from the Activator when Preferences is first loaded, so the
        // plug-in must already be started.
        IPreferenceStore store = Preferences.store;
        // Preferences.getInterval raises any value below 200 to 200. This default of 1000 is
        // returned unchanged.
        store.setDefault(Preferences.INTERVAL, 1000);
        store.setDefault(Preferences.AUTO_WRITE, true);
        store.setDefault(Preferences.READ_AFTER_WRITE, true);
        store.setDefault(Preferences.AUTO_LOAD, true);
        store.setDefault(Preferences.RECORDING_TO_FILE, false);
        store.setDefault(Preferences.SHOW_UBOOT_DIALOG_WHEN_CONNECTED_BY_SERIAL, true);
    }
}
