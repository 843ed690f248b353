/*
 * Tests ReadScheduler.INSTANCE against the simulated board: register, memory and I2C reads, word
 * writes, GPIO set and read, fills, script writes and recorded values. Some tests call the
 * scheduler directly with a NullProgressMonitor. Others take a Job from a create method and run it
 * with run, which schedules it, joins it and returns its status. The scheduler counts as working
 * from the moment a job is created until it ends, and while it works it returns null for another
 * job. BOARD.board's readWord and writeWord set up and check memory outside the scheduler.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.ClassRule;
import org.junit.Test;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.api.serial.SerialConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.ConnectorSetting;

/**
 * The read and write jobs against the simulated board on a loopback port. Needs a display (run
 * under xvfb-run): the jobs tell their listeners on the UI thread.
 */
public class ReadSchedulerTest {
	@ClassRule
	public static final TestBoard BOARD = new TestBoard(true);
	private final ReadScheduler scheduler = ReadScheduler.INSTANCE;

	/**
	 * Asserts that the job exists first, since a busy scheduler returns null instead of a job.
	 */
	private static IStatus run(Job job) throws InterruptedException {
		assertNotNull(job);
		job.schedule();
		job.join();
		return job.getResult();
	}

	private static Register register(String address, String offset) {
		Register register = new Register();
		register.setAddress(address);
		register.setOffset(offset);
		return register;
	}

	@Test
	public void readsRegistersIntoTheirValues() throws Exception {
		BOARD.board.writeWord(0x12020000L, 0x1234);
		BOARD.board.writeWord(0x12020204L, 0xDEADBEEF);
		// The address read is the address plus the offset: 0x12020200 + 0x4 = 0x12020204, where
		// 0xDEADBEEF was written.
		Register first = register("0x12020000", "0x0");
		Register second = register("0x12020200", "0x4");
		// A previous value that differs from the one read is what marks second as changed.
		second.setValue("0x00000001");

		assertTrue(scheduler.readRegisterValues(new NullProgressMonitor(), BOARD.connection, Arrays.asList(first, second)));

		// A read value is shown as 0x and eight upper-case hex digits.
		assertEquals("0x00001234", first.getValue());
		assertEquals("0xDEADBEEF", second.getValue());
		assertTrue(second.isChanged());
	}

	@Test
	public void aValueReadAgainClearsTheChangedMark() {
		Register register = register("0x0", "0x0");
		register.setValue("0x5");
		register.setValue("0x6");
		// 0x00000006 equals the current 0x6 as a number, so the mark is cleared and the shorter
		// text is kept.
		ReadScheduler.applyValue(register, "0x00000006");
		assertFalse(register.isChanged());
		assertEquals("0x6", register.getValue());
	}

	@Test
	public void writesAMapAndVerifiesIt() throws Exception {
		AddressValueMap map = new AddressValueMap();
		map.setValue("0x12030004", "0xCAFE");
		map.setValue("0x12030000", "0x1");
		// An entry with a null value must not make the write job fail.
		map.setValue("0x12030008", null);

		assertTrue(run(scheduler.createWriteJob(null, map)).isOK());

		assertEquals(0xCAFE, BOARD.board.readWord(0x12030004L));
		assertEquals(1, BOARD.board.readWord(0x12030000L));
	}

	@Test
	public void aJobWithoutConnectionFails() throws Exception {
		// Without an active connection the job ends with an ERROR status; finally restores the
		// board's connection for the other tests.
		ConnectionManager.INSTANCE.setActiveConnection(null);
		try {
			IStatus status = run(scheduler.createJob("0x0", "0x4", "0x1"));
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals(Messages.ReadWriteHandler_No_Connection_Found, status.getMessage());
		} finally {
			ConnectionManager.INSTANCE.setActiveConnection(BOARD.connection);
		}
	}

	@Test
	public void readsMemoryBytesOverSeveralBlocks() throws Exception {
		// The board stores words little endian, so 0x04030201 is read as bytes 1, 2, 3, 4.
		BOARD.board.writeWord(0x20000000L, 0x04030201);
		BOARD.board.writeWord(0x2000011CL, 0x0D0C0B0A);

		// 0x120 is 288 bytes, with the last word at 0x11C to 0x11F, read in several blocks.
		byte[] data = scheduler.readBytes(new NullProgressMonitor(), BOARD.connection, 0x20000000L, 0x120, false);

		assertEquals(0x120, data.length);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Arrays.copyOfRange(data, 0, 4));
		assertArrayEquals(new byte[] { 0xA, 0xB, 0xC, 0xD }, Arrays.copyOfRange(data, 0x11C, 0x120));
	}

	@Test
	public void writesMemoryBytesAtTheirAddresses() throws Exception {
		byte[] bytes = { 0x11, 0x22, 0x33, 0x44, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD };

		// toWords packs the bytes into little-endian words from the start address, so 11 22 33 44
		// becomes 0x44332211.
		scheduler.writeWords(new NullProgressMonitor(), BOARD.connection, ReadScheduler.toWords(0x21000000L, bytes), false);

		assertEquals(0x44332211, BOARD.board.readWord(0x21000000L));
		assertArrayEquals(bytes, scheduler.readBytes(new NullProgressMonitor(), BOARD.connection, 0x21000000L, 8, false));
	}

	@Test
	public void writesAndReadsMemoryWhenBooted() throws Exception {
		// A second connection to the board's own port, handed to UBootDownloader; finally undoes
		// both steps.
		IConnection<?> serial = ConnectionManager.INSTANCE.addSetting(new ConnectorSetting("test serial", true, "127.0.0.1", BOARD.board.getPort()));
		ConnectionManager.INSTANCE.connect(serial);
		UBootDownloader.INSTANCE.setConnection((SerialConnection) serial);
		byte[] bytes = { 1, 2, 3, 4, 5, 6, 7, 8 };
		try {
			scheduler.writeWords(new NullProgressMonitor(), serial, ReadScheduler.toWords(0x81000000L, bytes), true);

			// The second word holds bytes 5 to 8, which is 0x08070605.
			assertEquals(0x08070605, BOARD.board.readWord(0x81000004L));
			assertArrayEquals(bytes, scheduler.readBytes(new NullProgressMonitor(), serial, 0x81000000L, 8, true));
		} finally {
			UBootDownloader.INSTANCE.setConnection(null);
			ConnectionManager.INSTANCE.disconnect(serial);
		}
	}

	@Test
	public void readsI2cRegisters() throws Exception {
		// Stores the values that the reads below expect: 0x5A, 0x5B and 0x5C on device 0x50, and
		// 0x1234 on device 0x60.
		RegisterComm.INSTANCE.verifyI2cWrite(BOARD.connection, "0x1", "0x50", "0x10", "0x5A", "0x2", "0x1");
		RegisterComm.INSTANCE.verifyI2cWrite(BOARD.connection, "0x1", "0x50", "0x11", "0x5B", "0x2", "0x1");
		RegisterComm.INSTANCE.verifyI2cWrite(BOARD.connection, "0x1", "0x50", "0x12", "0x5C", "0x2", "0x1");
		RegisterComm.INSTANCE.verifyI2cWrite(BOARD.connection, "0x1", "0x60", "0x2", "0x1234", "0x1", "0x2");
		// 2-byte addresses: the registers of one window still step by one
		Register byteRegister = register("0x10", "0x0"), nextRegister = register("0x12", "0x0");
		for (Register register : Arrays.asList(byteRegister, nextRegister)) {
			register.setI2cPort("0x1");
			register.setDeviceAddress("0x50");
			register.setAddressBytes(2);
		}
		Register wordRegister = register("0x2", "0x0");
		wordRegister.setI2cPort("0x1");
		wordRegister.setDeviceAddress("0x60");
		// Two register bytes, so this register reads the 16-bit 0x1234.
		wordRegister.setRegisterBytes(2);

		// One call reads registers on two devices, and each value is written back into its
		// Register.
		assertTrue(scheduler.readI2cValues(new NullProgressMonitor(), BOARD.connection, Arrays.asList(byteRegister, nextRegister, wordRegister)));

		assertEquals("0x5A", byteRegister.getValue());
		assertEquals("0x5C", nextRegister.getValue());
		assertEquals("0x1234", wordRegister.getValue());
	}

	@Test
	public void setsAGpioPinThenReadsIt() throws Exception {
		// The "set" job sets bit 5 of group 3 as output and high; the "read" job then fills the
		// same config from the board.
		assertTrue(run(scheduler.createJob("set", "3", 5, GpioConfig.DIRECTION_OUT, GpioConfig.LEVEL_HIGH)).isOK());
		GpioConfig config = new GpioConfig();
		config.setGpioId("3");
		config.setBit(5);

		assertTrue(run(scheduler.createJob("read", config)).isOK());

		assertEquals(GpioConfig.DIRECTION_OUT, config.getDirection());
		assertEquals(GpioConfig.LEVEL_HIGH, config.getLevel());
	}

	@Test
	public void fillsMemoryWithHimc() throws Exception {
		// A 0x10-byte fill covers the four words 0x22000000 to 0x2200000C, with 0xABCD repeated in
		// each word; the word after the range stays 0.
		assertTrue(run(scheduler.createJob("0x22000000", "0x10", "0xABCD")).isOK());

		assertEquals(0xABCDABCD, BOARD.board.readWord(0x22000000L));
		assertEquals(0xABCDABCD, BOARD.board.readWord(0x2200000CL));
		assertEquals(0, BOARD.board.readWord(0x22000010L));
	}

	@Test
	public void writesAScript() throws Exception {
		// Comment and blank lines are passed over, and both a plain address and the (SYS,address)
		// form are accepted.
		ApplicationContext.scriptWriter.writeLines(BOARD.connection,
				Arrays.asList("# a script", "0x23000000=0x12", "", "(SYS,0x23000004) = 0x00000034"));
		long end = System.currentTimeMillis() + 10000;
		// The writer runs in the background, so the test polls isWorking for up to ten seconds
		// before it checks the board.
		while (scheduler.isWorking() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}

		assertEquals(0x12, BOARD.board.readWord(0x23000000L));
		assertEquals(0x34, BOARD.board.readWord(0x23000004L));
	}

	@Test
	public void refusesABadScriptLine() {
		List<String[]> writes = new ArrayList<String[]>();
		ApplicationContext.ScriptWriter writer = ApplicationContext.scriptWriter;

		// parseLines returns the first error as text, counting lines from 1; writes gathers the
		// parsed writes and is reused here.
		assertEquals("Invalid line 2: no \"=\" found.", writer.parseLines(Arrays.asList("0x1=0x2", "0x4 0x5"), writes));
		assertEquals("Invalid address at line 1: 0xZZ", writer.parseLines(Arrays.asList("0xZZ=0x1"), writes));
		assertEquals("Invalid line 1.", writer.parseLines(Arrays.asList("(a,b,0x4)=0x1"), writes));
	}

	@Test
	public void refusesASecondJobWhileOneRuns() throws Exception {
		// Creating the job is enough to make the scheduler busy, before the job is scheduled.
		Job first = scheduler.createJob("0x24000000", "0x4", "0x1");
		assertTrue(scheduler.isWorking());
		// While it is busy a second job is refused with null.
		assertNull(scheduler.createReadJob(Arrays.asList(new CompareItem2()), null));

		assertTrue(run(first).isOK());

		assertFalse(scheduler.isWorking());
		// Once the first job has ended, a new job is accepted.
		assertTrue(run(scheduler.createJob("0x24000000", "0x4", "0x2")).isOK());
	}

	@Test
	public void appendsRecordedValues() throws Exception {
		File file = File.createTempFile("recording", ".data");
		file.deleteOnExit();
		PropertyFile values = new PropertyFile();
		values.put("(SYS,0x12020000)", "0x00000001");

		// Each append adds a line starting with "# " and then the pairs as key=value, so the
		// second append starts at line index 2.
		ReadScheduler.appendValues(file, values);
		ReadScheduler.appendValues(file, values);

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(4, lines.size());
		assertTrue(lines.get(2).startsWith("# "));
		assertEquals("(SYS,0x12020000)=0x00000001", lines.get(3));
	}
}
