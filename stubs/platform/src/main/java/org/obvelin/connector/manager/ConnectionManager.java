/* Stand-in for the maker's platform (not to be had): the host's connections, from a settings file. */
package org.obvelin.connector.manager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.api.SocketConnection;
import org.obvelin.connector.api.serial.SerialConnection;

/**
 * The host's connections; the active one is the one the tools talk through. The settings come
 * from the file named by the system property obvelin.connections (default connections.properties
 * in the working directory), one a line: name=kind,host,port with kind serial or network.
 * Listeners are called on the thread that made the change.
 */
public class ConnectionManager {
	public static final ConnectionManager INSTANCE = new ConnectionManager(System.getProperty("obvelin.connections", "connections.properties"));

	private final List<SocketConnection> connections = new CopyOnWriteArrayList<SocketConnection>();
	private final List<IManagerChangedListener2> listeners = new CopyOnWriteArrayList<IManagerChangedListener2>();
	private volatile IConnection<?> activeConnection;

	ConnectionManager(String settingsFile) {
		Path path = Paths.get(settingsFile).toAbsolutePath();
		if (!Files.isReadable(path)) {
			System.err.println("No connection settings at " + path);
			return;
		}
		try {
			for (String line : Files.readAllLines(path)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int equals = line.indexOf('=');
				String[] value = line.substring(equals + 1).split(",");
				String kind = value[0].trim();
				if (!kind.equals("serial") && !kind.equals("network"))
					throw new IllegalArgumentException("unknown kind " + kind);
				addSetting(new ConnectorSetting(line.substring(0, equals).trim(), kind.equals("serial"), value[1].trim(), Integer.parseInt(value[2].trim())));
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("Bad connection settings in " + path + ": " + e);
		}
	}

	public List<IConnection<?>> getConnections() {
		return new ArrayList<IConnection<?>>(connections);
	}

	public IConnection<?> addSetting(ConnectorSetting setting) {
		SocketConnection connection = setting.serial() ? new SerialConnection(setting) : new SocketConnection(setting);
		connections.add(connection);
		for (IManagerChangedListener2 listener : listeners)
			listener.connectionSettingAdded(setting);
		return connection;
	}

	public void removeSetting(IConnectorSetting setting) {
		for (SocketConnection connection : connections) {
			if (connection.getSetting() != setting)
				continue;
			disconnect(connection);
			connections.remove(connection);
			if (activeConnection == connection)
				setActiveConnection(null);
			for (IManagerChangedListener2 listener : listeners)
				listener.connectionSettingRemoved(setting);
		}
	}

	public void connect(IConnection<?> connection) throws IOException {
		if (connection.isConnected())
			return;
		((SocketConnection) connection).open();
		for (IManagerChangedListener2 listener : listeners)
			listener.connected(connection);
	}

	public void disconnect(IConnection<?> connection) {
		if (!connection.isConnected())
			return;
		for (IManagerChangedListener2 listener : listeners)
			listener.unconnectioning(connection);
		((SocketConnection) connection).close();
		for (IManagerChangedListener2 listener : listeners)
			listener.unconnectioned(connection);
	}

	public IConnection<?> getActiveConnection() {
		return activeConnection;
	}

	public void setActiveConnection(IConnection<?> connection) {
		if (connection == activeConnection)
			return;
		activeConnection = connection;
		for (IManagerChangedListener2 listener : listeners)
			listener.activeConnectionChanged();
	}

	public void addManagerChangedListener(IManagerChangedListener2 listener) {
		listeners.add(listener);
	}

	public void removeManagerChangedListener(IManagerChangedListener2 listener) {
		listeners.remove(listener);
	}
}
