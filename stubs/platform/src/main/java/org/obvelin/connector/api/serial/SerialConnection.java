/* Stand-in for the maker's platform (not to be had): a serial connection, simulated over TCP to the board. */
package org.obvelin.connector.api.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.obvelin.connector.api.SocketConnection;
import org.obvelin.connector.manager.ConnectorSetting;

/**
 * A serial connection: also gives the raw streams for the U-Boot agent's frames. Each frame
 * written to the remote output stream is owed one ack: a single 0xAA or 0x55 that comes back
 * while acks are owed goes to the remote input stream, never to the attached streams. While
 * auto-receive is off every received byte goes to the remote input stream.
 */
public class SerialConnection extends SocketConnection {
	private final LinkedBlockingQueue<Integer> remoteBytes = new LinkedBlockingQueue<Integer>();
	private final AtomicInteger acksOwed = new AtomicInteger();

	/** Reads wait at most 100 ms for a first byte and then give 0 (-1 once closed). */
	private final InputStream remoteInput = new InputStream() {
		@Override
		public int available() {
			return remoteBytes.size();
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			if (length == 0)
				return 0;
			Integer b;
			try {
				b = remoteBytes.poll(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 0;
			}
			if (b == null)
				return isConnected() ? 0 : -1;
			int n = 0;
			do {
				buffer[offset + n++] = (byte) b.intValue();
			} while (n < length && (b = remoteBytes.poll()) != null);
			return n;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			int n;
			while ((n = read(one, 0, 1)) == 0)
				;
			return n < 0 ? -1 : one[0] & 0xFF;
		}
	};

	/** Each write is one frame; unread input is dropped before it goes out. */
	private final OutputStream remoteOutput = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			remoteBytes.clear();
			acksOwed.incrementAndGet();
			rawOutput().write(buffer, offset, length);
		}

		@Override
		public void flush() throws IOException {
			rawOutput().flush();
		}
	};

	public SerialConnection(ConnectorSetting setting) {
		super(setting);
	}

	public InputStream getRemoteInputStream() {
		return remoteInput;
	}

	public OutputStream getRemoteOutputStream() {
		return remoteOutput;
	}

	@Override
	public void send(String text) throws IOException {
		acksOwed.set(0);
		super.send(text);
	}

	@Override
	protected void received(int b) {
		if ((b == 0xAA || b == 0x55) && acksOwed.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0)
			remoteBytes.add(b);
		else if (isAutoReceive())
			super.received(b);
		else
			remoteBytes.add(b);
	}
}
