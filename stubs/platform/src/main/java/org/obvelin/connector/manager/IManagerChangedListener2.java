/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package org.obvelin.connector.manager;

import org.obvelin.connector.api.IConnection;

/** Told of the connection manager's changes. */
public interface IManagerChangedListener2 {
	void connectionSettingAdded(IConnectorSetting setting);

	void connectionSettingRemoved(IConnectorSetting setting);

	void connected(IConnection<?> connection);

	void unconnectioning(IConnection<?> connection);

	void unconnectioned(IConnection<?> connection);

	void activeConnectionChanged();
}
