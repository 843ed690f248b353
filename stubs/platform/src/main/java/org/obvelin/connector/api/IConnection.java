/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package org.obvelin.connector.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection to a board. While auto-receive is on, every byte received goes
 * to each attached stream through write(int).
 *
 * @param <T> the setting the connection was made from
 */
public interface IConnection<T> {
	T getSetting();

	boolean isConnected();

	void send(String text) throws IOException;

	void addOutputStream(OutputStream stream);

	void removeOutputStream(OutputStream stream);

	void setAutoReceive(boolean autoReceive);
}
