package org.obvelin.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/** The board's framing: CRC-16/XMODEM, a bad frame refused with 0x55, a good one acked and run. */
public class SimulatedBoardTest {

	private static byte[] withCrc(int... bytes) {
		int[] frame = java.util.Arrays.copyOf(bytes, bytes.length + 2);
		int crc = SimulatedBoard.crc16(bytes, bytes.length);
		frame[bytes.length] = crc >> 8;
		frame[bytes.length + 1] = crc & 0xFF;
		byte[] out = new byte[frame.length];
		for (int i = 0; i < frame.length; i++)
			out[i] = (byte) frame[i];
		return out;
	}

	@Test
	public void framesAreCheckedAckedAndAnswered() throws Exception {
		assertEquals(0x31C3, SimulatedBoard.crc16("123456789".chars().toArray(), 9));
		SimulatedBoard board = new SimulatedBoard(0, null);
		board.start();
		board.writeWord(0x81000000L, 0x12345678);
		String command = "md.l 0x81000000 0x1";
		try (Socket socket = new Socket("127.0.0.1", board.getPort())) {
			socket.setSoTimeout(2000);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			byte[] header = withCrc(0xAB, 0, command.length());
			header[4] ^= 1;
			out.write(header);
			assertEquals(0x55, in.read());
			out.write(withCrc(0xAB, 0, command.length()));
			assertEquals(0xAA, in.read());
			out.write(withCrc(("\u00CD" + command).chars().toArray()));
			assertEquals(0xAA, in.read());
			StringBuilder reply = new StringBuilder();
			while (reply.indexOf("[EOT](OK)\r\n") == -1)
				reply.append((char) in.read());
			assertTrue(reply.toString(), reply.toString().startsWith("81000000: 12345678      "));
		} finally {
			board.close();
		}
	}
}
