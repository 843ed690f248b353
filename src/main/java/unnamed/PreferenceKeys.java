/*
 * Names three preference keys as shared string constants.
 */
package unnamed;

public interface PreferenceKeys {
	public final static String TIME_INTERVAL = "timeInterval";
	public final static String RECORDING = "recording";
	public final static String RECORDING_FILE = "recording_file";
}
