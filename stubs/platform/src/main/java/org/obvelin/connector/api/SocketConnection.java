/* Stand-in for the maker's platform (not to be had): a network connection to the board over TCP. */
package org.obvelin.connector.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obvelin.connector.manager.ConnectorSetting;

/**
 * A connection over a TCP socket. A reader thread hands every received byte to received(int):
 * while auto-receive is on, each attached stream gets it through write(int).
 */
public class SocketConnection implements IConnection<ConnectorSetting> {
	private final ConnectorSetting setting;
	private final List<OutputStream> streams = new CopyOnWriteArrayList<OutputStream>();
	private volatile boolean autoReceive = true;
	private volatile Socket socket;

	public SocketConnection(ConnectorSetting setting) {
		this.setting = setting;
	}

	public ConnectorSetting getSetting() {
		return setting;
	}

	/** Opens the socket and starts the reader thread. */
	public synchronized void open() throws IOException {
		if (isConnected())
			return;
		final Socket opened = new Socket(setting.host(), setting.port());
		socket = opened;
		Thread reader = new Thread(() -> {
			try {
				InputStream in = opened.getInputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					for (int i = 0; i < n; i++)
						received(buffer[i] & 0xFF);
				}
			} catch (IOException e) {
				// closed
			}
			close();
		}, "connection " + setting.getName());
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	public void send(String text) throws IOException {
		rawOutput().write(text.getBytes(StandardCharsets.ISO_8859_1));
		rawOutput().flush();
	}

	protected OutputStream rawOutput() throws IOException {
		if (!isConnected())
			throw new IOException("Connection " + setting.getName() + " is not connected");
		return socket.getOutputStream();
	}

	/** One received byte (0-255). */
	protected void received(int b) {
		if (!autoReceive)
			return;
		for (OutputStream stream : streams) {
			try {
				stream.write(b);
			} catch (IOException e) {
				streams.remove(stream);
			}
		}
	}

	protected boolean isAutoReceive() {
		return autoReceive;
	}

	public void addOutputStream(OutputStream stream) {
		streams.add(stream);
	}

	public void removeOutputStream(OutputStream stream) {
		streams.remove(stream);
	}

	public void setAutoReceive(boolean autoReceive) {
		this.autoReceive = autoReceive;
	}

	public String toString() {
		return setting.getName();
	}
}
