/*
 * A callback with no arguments, so a listener must reread any state it needs itself.
 */
package unnamed;

/**
 * Told by ScheduleMonitor when the periodic schedule starts or stops, so an
 * action can update its enabled state.
 */
public interface ActionStateListener {
	void onUpdate();
}
