/* Stand-in for the maker's platform (not to be had): a connection setting as the settings file gives it. */
package org.obvelin.connector.manager;

/** A connection setting: its name, whether it is the serial kind (else network), host and port. */
public record ConnectorSetting(String name, boolean serial, String host, int port) implements IConnectorSetting {
	public String getName() {
		return name;
	}
}
