/* Stand-in for a board (the device the tool reads and writes), which is not here: a simulated board
 * that answers the tool's commands from its own state over a loopback TCP port. */
package org.obvelin.board;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A board with 32-bit word memory, I2C device registers and GPIO pins. Every client is one line
 * into the board, served by its own thread. Plain text commands (himd.l, himd, himm, himc, hier,
 * hiew, higpior, higpiow, regtool) are echoed and answered, ending with [END]. Frames of the
 * U-Boot protocol (header 0xAB, command 0xCD, boot or file header 0xFE, data 0xDA, end 0xED) are
 * checked with CRC-16/XMODEM and acked with 0xAA, or 0x55 when bad; md.l, md.b and mw.l end with
 * [EOT](OK). After a boot download the line talks to the U-Boot agent, which has no plain command
 * and so never answers [END].
 *
 * Usage: java -cp stubs/board/target/classes org.obvelin.board.SimulatedBoard [port] [seedFile]
 * (port 0 takes a free one); the seed file holds lines 0xADDR=0xVALUE.
 */
public class SimulatedBoard {
	public static final int DEFAULT_PORT = 7788;
	static final int ACK = 0xAA;
	static final int NAK = 0x55;
	static final String END = "[END]";
	static final String EOT_OK = "[EOT](OK)";
	static final String START_MARKER = "start download process.";
	/** Quiet time after an end frame before the U-Boot agent starts and says so. */
	static final int START_DELAY_MILLIS = 300;
	private static final int IDLE = -2;

	private final Map<Long, Integer> memory = new ConcurrentHashMap<Long, Integer>();
	private final Map<String, Long> i2c = new ConcurrentHashMap<String, Long>();
	private final Map<String, int[]> gpio = new ConcurrentHashMap<String, int[]>();
	private final ServerSocket server;

	public SimulatedBoard(int port, String seedFile) throws IOException {
		if (seedFile != null) {
			for (String line : Files.readAllLines(Paths.get(seedFile))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] pair = line.split("=");
				if (pair.length != 2)
					throw new IOException("Bad seed line: " + line);
				writeWord(number(pair[0]), (int) number(pair[1]));
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		SimulatedBoard board = new SimulatedBoard(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : null);
		System.out.println("Simulated board listening on 127.0.0.1:" + board.getPort());
		board.serve();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves clients on a thread of its own. */
	public void start() {
		Thread acceptor = new Thread(this::serve, "board");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try {
				Thread session = new Thread(new Session(server.accept()), "board session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public int readWord(long address) {
		Integer value = memory.get(address & 0xFFFFFFFCL);
		return value == null ? 0 : value;
	}

	public void writeWord(long address, int value) {
		memory.put(address & 0xFFFFFFFCL, value);
	}

	int readByte(long address) {
		return readWord(address) >>> (8 * (int) (address & 3)) & 0xFF;
	}

	synchronized void writeByte(long address, int value) {
		int shift = 8 * (int) (address & 3);
		writeWord(address, readWord(address) & ~(0xFF << shift) | (value & 0xFF) << shift);
	}

	/** "0x"-prefixed hex, else decimal. */
	static long number(String text) {
		text = text.trim();
		if (text.startsWith("0x") || text.startsWith("0X"))
			return Long.parseLong(text.substring(2), 16);
		return Long.parseLong(text);
	}

	/** The value in the form it was sent in (as many hex digits), so that the tool finds it. */
	static String like(String sent, long value) {
		int digits = sent.length() - (sent.startsWith("0x") || sent.startsWith("0X") ? 2 : 0);
		return String.format("0x%0" + Math.max(digits, 1) + "X", value);
	}

	/** CRC-16/XMODEM of the first length bytes. */
	static int crc16(int[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	int[] bytes(long address, long length) {
		int[] bytes = new int[(int) length];
		for (int i = 0; i < length; i++)
			bytes[i] = readByte(address + i);
		return bytes;
	}

	/**
	 * Lines of 16 bytes: the label (labelFormat of labelBase plus the line's offset), the values of
	 * unit bytes each (least significant first) and, if text, four spaces and the bytes as text.
	 */
	static String dump(int[] bytes, int unit, String labelFormat, long labelBase, String valueFormat, boolean text) {
		StringBuilder out = new StringBuilder();
		for (int line = 0; line < bytes.length; line += 16) {
			int end = Math.min(line + 16, bytes.length);
			out.append(String.format(labelFormat, labelBase + line));
			for (int i = line; i < line + 16; i += unit) {
				if (i < end) {
					long value = 0;
					for (int k = unit - 1; k >= 0; k--)
						value = value << 8 | bytes[i + k];
					out.append(' ').append(String.format(valueFormat, value));
				} else if (text) {
					out.append(" ".repeat(1 + 2 * unit));
				}
			}
			if (text) {
				out.append("    ");
				for (int i = line; i < end; i++)
					out.append(bytes[i] > 0x20 && bytes[i] < 0x7F ? (char) bytes[i] : '.');
			}
			out.append("\r\n");
		}
		return out.toString();
	}

	private String i2cKey(String port, String device, long register) {
		return number(port) + ":" + number(device) + ":" + register;
	}

	private String gpioLine(String group, String bit, int[] set) {
		String key = group + ":" + number(bit);
		if (set != null)
			gpio.put(key, set);
		int[] pin = gpio.getOrDefault(key, new int[2]);
		return "dir:" + pin[0] + ";level:" + pin[1] + ";\r\n";
	}

	/** The result lines of a plain command. */
	String plain(String[] args) {
		switch (args[0]) {
		case "himd.l":
			return dump(bytes(number(args[1]), (number(args[2]) + 3) / 4 * 4), 4, "%04x:", 0, "0x%08X", false);
		case "himd":
			return dump(bytes(number(args[1]), number(args[2])), 1, "%05x:", 0, "%02x", true);
		case "himm": {
			long address = number(args[1]);
			int old = readWord(address);
			writeWord(address, (int) number(args[2]));
			return String.format("0x%08X: 0x%08X --> %s\r\n", address, old, like(args[2], readWord(address) & 0xFFFFFFFFL));
		}
		case "himc": {
			long start = number(args[1]), end = start + number(args[2]), value = number(args[3]);
			for (long address = start; address < end; address += 2) {
				writeByte(address, (int) value);
				writeByte(address + 1, (int) (value >> 8));
			}
			return "";
		}
		case "hier": {
			long register = number(args[3]);
			int regBytes = (int) number(args[6]);
			int[] bytes = new int[(int) number(args[4])];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (int) (i2c.getOrDefault(i2cKey(args[1], args[2], register + i / regBytes), 0L) >> 8 * (i % regBytes) & 0xFF);
			return dump(bytes, 1, "%05x:", 0, "%02x", false);
		}
		case "hiew": {
			String key = i2cKey(args[1], args[2], number(args[3]));
			int regBytes = (int) number(args[6]);
			long old = i2c.getOrDefault(key, 0L);
			i2c.put(key, number(args[4]) & (regBytes >= 8 ? -1L : (1L << 8 * regBytes) - 1));
			return args[3] + ": " + like(args[4], old) + " --> " + like(args[4], i2c.get(key)) + "\r\n";
		}
		case "higpior":
			return gpioLine(args[1], args[2], null);
		case "higpiow":
			return gpioLine(args[1], args[2], new int[] { (int) number(args[3]), (int) number(args[4]) });
		case "regtool":
			return "";
		default:
			return "error: unknown command: " + args[0] + "\r\n";
		}
	}

	/** The reply of the U-Boot agent to a framed command. */
	String uboot(String[] args) {
		switch (args[0]) {
		case "md.l":
			return dump(bytes(number(args[1]), number(args[2]) * 4), 4, "%08x:", number(args[1]), "%08x", true) + EOT_OK + "\r\n";
		case "md.b":
			return dump(bytes(number(args[1]), number(args[2])), 1, "%08x:", number(args[1]), "%02x", true) + EOT_OK + "\r\n";
		case "mw.l":
			for (long i = 0, count = args.length > 3 ? number(args[3]) : 1; i < count; i++)
				writeWord(number(args[1]) + 4 * i, (int) number(args[2]));
			return EOT_OK + "\r\n";
		default:
			return "Unknown command '" + args[0] + "' - try 'help'\r\n";
		}
	}

	/** One client's line into the board. */
	private class Session implements Runnable {
		private final Socket socket;
		private InputStream in;
		private OutputStream out;
		/** Length of the command frame that the last header frame announced, -1 if none. */
		private int commandLength = -1;
		/** Bytes of the current file still to come in data frames. */
		private long fileLeft;
		private int lastSeq = -1;
		private int lastLength;
		private boolean downloadEnded;
		private boolean uboot;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			StringBuilder line = new StringBuilder();
			try (Socket s = socket) {
				s.setSoTimeout(START_DELAY_MILLIS);
				in = new BufferedInputStream(s.getInputStream());
				out = new BufferedOutputStream(s.getOutputStream());
				int b;
				while ((b = next(true)) != -1) {
					if (b == IDLE) {
						if (downloadEnded) {
							downloadEnded = false;
							uboot = true;
							reply(START_MARKER + "\r\n");
						}
					} else if (b == 0xAB || b == 0xCD || b == 0xFE || b == 0xDA || b == 0xED) {
						line.setLength(0);
						frame(b);
					} else if (b == '\n') {
						text(line.toString().trim());
						line.setLength(0);
					} else if (b != '\r') {
						line.append((char) b);
					}
				}
			} catch (IOException e) {
				// the client has gone
			}
		}

		/** The next byte, -1 at the end; while idle is asked for, IDLE after a quiet time. */
		private int next(boolean idle) throws IOException {
			while (true) {
				try {
					return in.read();
				} catch (SocketTimeoutException e) {
					if (idle)
						return IDLE;
				}
			}
		}

		private int[] read(int[] frame, int from) throws IOException {
			for (int i = from; i < frame.length; i++) {
				if ((frame[i] = next(false)) == -1)
					throw new EOFException();
			}
			return frame;
		}

		private int[] read(int mark, int length) throws IOException {
			int[] frame = new int[length];
			frame[0] = mark;
			return read(frame, 1);
		}

		/** Acks a frame ending with its CRC, or refuses it; true if acked. */
		private boolean ack(int[] frame, boolean valid) throws IOException {
			int n = frame.length;
			boolean ok = valid && crc16(frame, n - 2) == (frame[n - 2] << 8 | frame[n - 1]);
			out.write(ok ? ACK : NAK);
			out.flush();
			return ok;
		}

		private void frame(int mark) throws IOException {
			downloadEnded = false;
			int[] frame;
			switch (mark) {
			case 0xAB: // AB lenHi lenLo crc
				frame = read(mark, 5);
				if (ack(frame, true))
					commandLength = frame[1] << 8 | frame[2];
				break;
			case 0xCD: // CD command crc
				if (commandLength < 0) {
					out.write(NAK);
					out.flush();
					break;
				}
				frame = read(mark, commandLength + 3);
				if (ack(frame, true)) {
					commandLength = -1;
					StringBuilder command = new StringBuilder();
					for (int i = 1; i < frame.length - 2; i++)
						command.append((char) frame[i]);
					try {
						reply(uboot(command.toString().trim().split("\\s+")));
					} catch (RuntimeException e) {
						reply("Usage error: " + command + "\r\n");
					}
				}
				break;
			case 0xFE: // FE 00 FF 01 length address crc: the boot header, then one per file
				frame = read(mark, 14);
				if (ack(frame, true)) {
					fileLeft = (long) frame[4] << 24 | frame[5] << 16 | frame[6] << 8 | frame[7];
					lastSeq = -1;
				}
				break;
			case 0xDA: // DA seq ~seq data crc; the data is what is left of the file, 1024 at most
				int seq = next(false);
				int notSeq = next(false);
				int length = seq == lastSeq ? lastLength : (int) Math.min(1024, fileLeft);
				frame = new int[length + 5];
				frame[0] = mark;
				frame[1] = seq;
				frame[2] = notSeq;
				if (ack(read(frame, 3), (seq ^ notSeq) == 0xFF) && seq != lastSeq) {
					fileLeft -= length;
					lastSeq = seq;
					lastLength = length;
				}
				break;
			default: // ED seq ~seq crc
				frame = read(mark, 5);
				downloadEnded = ack(frame, (frame[1] ^ frame[2]) == 0xFF);
			}
		}

		private void text(String command) throws IOException {
			if (command.isEmpty())
				return;
			String[] args = command.split("\\s+");
			if (uboot) {
				reply(command + "\r\nUnknown command '" + args[0] + "' - try 'help'\r\n");
				return;
			}
			String result;
			try {
				result = plain(args);
			} catch (RuntimeException e) {
				result = "error: bad arguments: " + command + "\r\n";
			}
			reply(command + "\r\n" + result + END + "\r\n");
		}

		private void reply(String text) throws IOException {
			out.write(text.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
	}
}
