/*
 * Acts as a JUnit rule that starts a SimulatedBoard on a free loopback port, then registers and
 * connects a network connection to it through the ConnectionManager singleton. That connection
 * becomes the active one when the rule is built with true. after() works in reverse: it removes
 * the setting first, then closes the board.
 */
package unnamed;

import org.junit.rules.ExternalResource;
import org.obvelin.board.SimulatedBoard;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.ConnectorSetting;

/**
 * For tests, as a class rule: the simulated board on an ephemeral loopback port, with a connected
 * network connection to it, the active one when asked.
 */
public class TestBoard extends ExternalResource {
	public SimulatedBoard board;
	public IConnection<?> connection;
	private final boolean active;

	public TestBoard(boolean active) {
		this.active = active;
	}

	@Override
	protected void before() throws Throwable {
		board = new SimulatedBoard(0, null);
		board.start();
		// The false is the serial flag, as in RegisterCommBoardTest's connect, so this is a
		// network connection.
		connection = ConnectionManager.INSTANCE.addSetting(new ConnectorSetting("test board", false, "127.0.0.1", board.getPort()));
		ConnectionManager.INSTANCE.connect(connection);
		if (active) {
			ConnectionManager.INSTANCE.setActiveConnection(connection);
		}
	}

	@Override
	protected void after() {
		ConnectionManager.INSTANCE.removeSetting((ConnectorSetting) connection.getSetting());
		try {
			board.close();
		} catch (Exception e) {
			// ExternalResource.after cannot throw checked exceptions, so a failed close is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
