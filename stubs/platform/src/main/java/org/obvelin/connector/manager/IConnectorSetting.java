/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package org.obvelin.connector.manager;

/** One connection setting: its name, kind (serial or network), host and port. */
public interface IConnectorSetting {
	String getName();
}
