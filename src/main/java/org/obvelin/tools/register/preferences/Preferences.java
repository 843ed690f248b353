/*
 * Static accessors over the plug-in preference store, keyed by the string constants below. The
 * store is fetched once from the Activator when the class is first loaded. Readers apply fixed
 * fallbacks: the interval has a minimum of 200, and the recording file has a default relative
 * path. The chip folder path is fixed and not stored.
 */
package org.obvelin.tools.register.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.obvelin.tools.register.Activator;

public class Preferences {
    /**
     * Runs at class initialization, so Preferences must first be used after Activator.start, or
     * getInstance() is null and the initializer throws.
     */
    static IPreferenceStore store = Activator.getInstance().getPreferenceStore();
    public static final String INTERVAL= "interval"; //$NON-NLS-1$
    public static final String RECORDING_FILE="recording file";
    public static final String READ_AFTER_WRITE = "read after write";
    public static final String AUTO_WRITE = "autowrite";
    public static final String RECORDING_TO_FILE ="recording to file";
    public static final String AUTO_LOAD = "autoload";
    public static final String SHOW_UBOOT_DIALOG_WHEN_CONNECTED_BY_SERIAL = "show uboot dialog when connected by serial";

    public static IPreferenceStore getPreferenceStore(){
        return store;
    }

    public static int getInterval(){
        int interval = store.getInt(INTERVAL);
        // Example: a stored 100 returns 200, while the default 1000 is returned as is.
        if(interval < getMinInterval()){
            return getMinInterval();
        }
        return interval;
    }

    public static int getMinInterval(){
        return 200;
    }
    public static String getRecordingFile(){
        String path = store.getString(RECORDING_FILE);
        // an unset preference yields an empty string
        if((path != null && !path.isEmpty())){
            return path;
        }
        // Relative path, resolved against the process working directory.
        return "Resources/HiReg/recording.data";

    }

    public static void setRecordingFile(String path){
        store.setValue(RECORDING_FILE, path);
    }

    public static String getChipHome(){
        return "Resources/HiReg/ChipHome";
    }


    public static void setInterval(int interval){
        store.setValue(INTERVAL, interval);
    }

    public static boolean isAutoLoad(){
        return store.getBoolean(AUTO_LOAD);
    }



    public static boolean isReadAfterWrite(){
        return store.getBoolean(READ_AFTER_WRITE);
    }

    public static void setReadAfterWrite(boolean readAfterWrite){
        store.setValue(READ_AFTER_WRITE, readAfterWrite);
    }

    public static boolean isRecordingToFile(){
        // Returns false when the store is null instead of throwing.
        if(store == null) return false;
        return store.getBoolean(RECORDING_TO_FILE);
    }

    public static void setRecordingToFile(boolean recordingToFile){
        store.setValue(RECORDING_TO_FILE, recordingToFile);
    }

    public static boolean isAutoWrite(){
        return store.getBoolean(AUTO_WRITE);
    }

    public static void setAutoWrite(boolean autoWrite){
        store.setValue(AUTO_WRITE, autoWrite);
    }

    public static boolean isUBootDialogShownIfSerial(){
        if(store == null) return false;
        return store.getBoolean(SHOW_UBOOT_DIALOG_WHEN_CONNECTED_BY_SERIAL);
    }

    public static void setUBootDialogShownIfSerial(boolean shown){
        // Setting is skipped when the store is null.
        if(store == null) return;
        store.setValue(SHOW_UBOOT_DIALOG_WHEN_CONNECTED_BY_SERIAL, shown);
    }


}
