/*
 * Runs RegisterComm's reads and writes against one SimulatedBoard, started for the whole class on
 * a free loopback port, so memory written by one test is still there in later ones. Each test
 * opens its own connection through the ConnectionManager singleton. The @After step undoes the
 * shared state a test can change: it clears the BootState flag and removes the connection's
 * setting. With BootState set, expected values take the board's framed md.l form (lower case, no
 * 0x); otherwise they take the plain himd.l form (0x and upper case).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obvelin.board.SimulatedBoard;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.api.serial.SerialConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.ConnectorSetting;
import org.obvelin.exceptions.RemoteNoResponseException;
import org.obvelin.exceptions.TimeoutException;

/** RegisterComm against the simulated board on an ephemeral loopback port. */
public class RegisterCommBoardTest {
	private static SimulatedBoard board;
	/**
	 * A fresh RegisterComm for every test, since JUnit 4 makes a new test-class instance per test
	 * method, so a timeoutMillis lowered by one test does not carry into the next.
	 */
	private final RegisterComm comm = new RegisterComm();
	private IConnection<?> connection;

	@BeforeClass
	public static void startBoard() throws Exception {
		// Port 0 lets the system choose a free port, read back with getPort. With no seed file
		// every word starts at 0, because readWord gives 0 for an address never written.
		board = new SimulatedBoard(0, null);
		board.start();
	}

	@AfterClass
	public static void stopBoard() throws Exception {
		board.close();
	}

	private IConnection<?> connect(boolean serial, int port) throws Exception {
		// The field is set before connecting, so disconnect can still remove the setting if
		// connect throws. With serial true the manager hands back a SerialConnection (the booted
		// tests cast to it), still aimed at the board's TCP port.
		connection = ConnectionManager.INSTANCE.addSetting(new ConnectorSetting("test", serial, "127.0.0.1", port));
		ConnectionManager.INSTANCE.connect(connection);
		return connection;
	}

	@After
	public void disconnect() {
		// BootState is shared by every test, so a test that set it would otherwise leave it set
		// for the next one.
		BootState.INSTANCE.setBooted(false);
		ConnectionManager.INSTANCE.removeSetting((ConnectorSetting) connection.getSetting());
	}

	@Test
	public void wordAndMemoryReads() throws Exception {
		// Written on the board directly, before any connection exists.
		board.writeWord(0x12020000L, 0x11223344);
		connect(false, board.getPort());
		assertEquals("0x11223344", comm.readWordValue(connection, "0x12020000"));
		// The board's himd.l dumps as many bytes as it is asked for, so the 64 words reflect the
		// count RegisterComm requests.
		assertEquals(64, comm.readWordValues(connection, "0x12020000").length);
		// Each board word is little-endian: the byte at 0x12020000 is the low byte 0x44, then
		// 0x33, 0x22 and 0x11. The two bytes after those belong to the next word, never written,
		// so they read 00.
		assertEquals("[44, 33, 22, 11, 00, 00]", comm.readMemory(null, connection, "0x12020000", 6).toString());
	}

	@Test
	public void himmWriteIsVerifiedAndHimcFills() throws Exception {
		connect(false, board.getPort());
		// On the board, himm writes the word and replies with the old and new values. The new
		// value has as many hex digits as were sent, so 0xABCD comes back as 0xABCD, not
		// 0x0000ABCD, exactly as the test wrote it.
		assertTrue(comm.verifyWrite(connection, "0x12030000", "0xABCD"));
		assertEquals(0xABCD, board.readWord(0x12030000L));
		// On the board, himc fills six bytes from 0x12030010 with the 16-bit pattern, two bytes at
		// a time. They cover the whole word at 0x12030010 and the low half of the word at
		// 0x12030014, whose high half stays 0, hence 0x5A5A there.
		comm.writeMemory(connection, "0x12030010", "0x6", "0x5A5A");
		assertEquals(0x5A5A5A5A, board.readWord(0x12030010L));
		assertEquals(0x5A5A, board.readWord(0x12030014L));
	}

	@Test
	public void i2cVerifiedWriteAndRead() throws Exception {
		connect(false, board.getPort());
		assertTrue(comm.verifyI2cWrite(connection, "0", "0x50", "0x10", "0x1234", "0x1", "0x2"));
		// The read names the same port, device, register and trailing two arguments as the write,
		// without the value, and expects it back as 0x1234.
		assertEquals("0x1234", comm.readI2cValue(connection, "0", "0x50", "0x10", "0x1", "0x2"));
	}

	@Test
	public void gpioSetAndRead() throws Exception {
		connect(false, board.getPort());
		// The board keeps direction and level per GPIO group and bit; a pin never written reads as
		// dir 0, level 0.
		comm.setGpioInfo(connection, "5", 3, GpioConfig.DIRECTION_OUT, GpioConfig.LEVEL_HIGH);
		GpioConfig config = new GpioConfig();
		config.setGpioId("5");
		config.setBit(3);
		// readGpioInfo fills in the config it is given, looked up by the group id and bit set on
		// it.
		comm.readGpioInfo(connection, config);
		assertEquals(GpioConfig.DIRECTION_OUT, config.getDirection());
		assertEquals(GpioConfig.LEVEL_HIGH, config.getLevel());
	}

	@Test
	public void bootedReadsAndWritesGoThroughTheUBootAgent() throws Exception {
		// The test sets the booted flag itself without any boot download, so the board session
		// never enters its U-Boot mode. It still answers framed commands, which it recognizes by
		// their first byte in any mode.
		SerialConnection serial = (SerialConnection) connect(true, board.getPort());
		UBootDownloader.INSTANCE.setConnection(serial);
		BootState.INSTANCE.setBooted(true);
		// Written through the board's framed mw.l, then read back. The framed md.l dump gives
		// words as eight lower-case digits without 0x, unlike the 0x11223344 of the plain read in
		// wordAndMemoryReads.
		assertTrue(comm.executeUBootCommand(serial, "0x81000004", "0xCAFEF00D"));
		assertEquals("cafef00d", comm.readWordValue(serial, "0x81000004"));
		// 64 words from 0x81000000; index 1 is the word at 0x81000004 just written.
		String[] words = comm.readWordsSerial(null, serial, 0x81000000L, 64);
		assertEquals(64, words.length);
		assertEquals("cafef00d", words[1]);
	}

	/**
	 * The timeout fails the test rather than letting it hang if the read never ends.
	 */
	@Test(timeout = 60000)
	public void readsWithProgressByBlocksUntilCancelled() throws Exception {
		SerialConnection serial = (SerialConnection) connect(true, board.getPort());
		UBootDownloader.INSTANCE.setConnection(serial);
		BootState.INSTANCE.setBooted(true);
		board.writeWord(0x81000004L, 0x12345678);
		// 15000 addresses or more: the booted read goes by blocks of 64 words
		AddressValueMap values = new AddressValueMap();
		// 15000 word addresses, 4 bytes apart, from 0x81000000 up to 0x8100EA5C (60000 bytes); a
		// null value marks each one as not yet read.
		for (long address = 0x81000000L; address < 0x81000000L + 4 * 15000; address += 4) {
			values.setValue(Long.toHexString(address), null);
		}
		NullProgressMonitor monitor = new NullProgressMonitor();
		// The sub-monitor takes 10 ticks of the parent NullProgressMonitor. A true result means
		// the read finished.
		assertTrue(comm.readDataWithProgress(new SubProgressMonitor(monitor, 10), serial, values));
		assertEquals("0x12345678", values.getValue("0x81000004"));
		// a cancelled read of fewer addresses has not finished
		AddressValueMap few = new AddressValueMap();
		few.setValue("0x81000000", null);
		// Cancelling the parent is enough, because a SubProgressMonitor reports the cancel state
		// of the monitor it wraps.
		monitor.setCanceled(true);
		assertFalse(comm.readDataWithProgress(new SubProgressMonitor(monitor, 10), serial, few));
	}

	@Test(expected = RemoteNoResponseException.class)
	public void silenceGivesNoResponse() throws Exception {
		// A server socket that never accepts: with a backlog of 1 the connect still succeeds, but
		// no reply ever comes. Try-with-resources closes it once the expected exception leaves the
		// block.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			connect(false, silent.getLocalPort());
			// Lowered so the wait for a reply that never comes ends quickly; comm belongs to this
			// test only.
			comm.timeoutMillis = 300;
			comm.readWordValues(connection, "0x12020000");
		}
	}

	@Test(expected = TimeoutException.class)
	public void noEndMarkerGivesTimeout() throws Exception {
		SerialConnection serial = (SerialConnection) connect(true, board.getPort());
		UBootDownloader.INSTANCE.setConnection(serial);
		FileInfo file = new FileInfo();
		// 1500 zero bytes. The board takes each data frame as min(1024, bytes left), so it expects
		// one 1024-byte frame and then one of 476.
		file.setData(new int[1500]);
		file.setLength(1500);
		assertTrue(UBootDownloader.INSTANCE.sendFiles(new FileInfo[] { file }, new FrameSettings()));
		// The board sends its start marker only after an acked end frame followed by 300 ms with
		// no input. From then on it answers plain text as the U-Boot agent.
		assertTrue(UBootDownloader.INSTANCE.waitForStartMarker());
		// The U-Boot agent now on the line has no plain commands: its answer ends with no [END].
		comm.timeoutMillis = 500;
		comm.readWordValues(serial, "0x12020000");
	}
}
