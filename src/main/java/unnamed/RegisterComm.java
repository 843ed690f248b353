/*
 * Sends text commands to a board over an IConnection and turns the replies into register, memory,
 * I2C and GPIO values. Every exchange follows the same order: attach responseStream so received
 * bytes land in the shared responseBuffer, clear that buffer, send the command, then poll the
 * buffer, cutting it at CRLF into lines until an end marker appears or no new bytes arrive for
 * timeoutMillis. There are two ways to send. sendCommand and sendCommandWithRetry send the command
 * themselves and wait for "[END]" or "[EOT](OK)". The md and mw paths hand the command to
 * UBootDownloader and wait for "[EOT](OK)" or a prompt. Higher-level readers repeat these
 * exchanges over an AddressValueMap or I2cRegisterCache until every address has a value.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.api.serial.SerialConnection;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.exceptions.NullResultException;
import org.obvelin.exceptions.RemoteNoResponseException;
import org.obvelin.exceptions.TimeoutException;

public class RegisterComm {
	/**
	 * Prefixes for the debug log lines that record the address, the raw reply lines and the parsed
	 * hex bytes of a read.
	 */
	private String hexAddressTag = Messages.RegisterComm_HexAddress;
	private String executeCommandTag = Messages.RegisterComm_ExecuteCommand;
	private String hexByteStringsTag = Messages.RegisterComm_HexByteStrings;

	/**
	 * Idle timeout in milliseconds. Each polling loop restarts its clock whenever the buffer
	 * grows, so a reply times out only after 4000 ms with no new bytes, not after 4000 ms in
	 * total.
	 */
	int timeoutMillis = 4000;
	/**
	 * Consecutive null block reads tolerated by readAllWordsSerial and readAllWordsWithMode. A
	 * count is incremented and compared with > 5, so the sixth null in a row throws
	 * DownloadException.
	 */
	int maxRetryCount = 5;
	static Logger logger = LogManager.getLogger(RegisterComm.class);
	/**
	 * Shared instance. Every caller that uses it shares responseBuffer, and the synchronized
	 * methods lock on this object.
	 */
	public static final RegisterComm INSTANCE = new RegisterComm();
	/**
	 * Holds everything received since the last clear. Each exchange empties it right before
	 * sending, so it holds only the reply to the current command as long as exchanges do not
	 * overlap.
	 */
	private StringBuffer responseBuffer = new StringBuffer();

	/**
	 * Sink that a connection writes received bytes into while this class waits for a reply. It is
	 * attached before each send and detached in a finally block.
	 */
	private OutputStream responseStream = new OutputStream() {

		@Override
		public void write(int b) throws IOException {
			// Each byte becomes one char of the same code with no charset decoding, so the CRLF
			// and marker searches work on ASCII replies.
			responseBuffer.append((char) b);
		}
	};

	/**
	 * Returns the first word at hexAddress. It returns null for a null connection or for a null or
	 * empty result. A booted target is read through the md path, which can return null on a failed
	 * send. Otherwise the fill-command path is used, which throws instead of returning nothing.
	 */
	public String readWordValue(IConnection<?> connection, String hexAddress) throws IOException, TimeoutException, NullResultException,
			RemoteNoResponseException, InvalidHexStringException, DownloadException {
		String[] readWordValuesAt;
		if (null == connection)
			return null;
		if (BootState.INSTANCE.isBooted())
			readWordValuesAt = readWordsByMdCommand(connection, hexAddress);
		else
			readWordValuesAt = readWordValues(connection, hexAddress);
		// Only element 0 is used, even when the fill command returns a whole block.
		if (null != readWordValuesAt && readWordValuesAt.length > 0)
			return readWordValuesAt[0];
		return null;
	}
	/**
	 * Reads length bytes from hexAddress with the himd command. The path goes through
	 * sendCommandWithRetry, so a serial timeout gets one regtool resend. An empty reply, or a
	 * reply with no hex bytes, throws NullResultException.
	 */
	public List<String> readMemory(IProgressMonitor monitor,IConnection<?> connection, String hexAddress,int length) throws IOException,
			TimeoutException, NullResultException, RemoteNoResponseException {
		logger.debug(hexAddressTag + "\t" + hexAddress);
		// The length is sent in hex, so 256 becomes "0x100".
		String command = HimdCommands.buildHimdCommand(hexAddress, "0x"+Long.toHexString(length));
		List<String> receivedLines = sendCommandWithRetry(monitor,connection, command + "\n");
		logger.debug(executeCommandTag + "\t" + receivedLines);
		// An empty list also comes back when a non-serial or disconnected link timed out, because
		// the retry path swallows that timeout.
		if (receivedLines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}

		// parseReceivedLines pulls the hex byte tokens out of the raw reply lines.
		List<String> hexByteStrings = HexUtil.parseReceivedLines(receivedLines);
		if (hexByteStrings.isEmpty()) {
			String bind = NLS.bind(Messages.RegisterComm_None_HexByteStrings_Get_From, receivedLines);
			logger.error(bind);
			throw new NullResultException(bind);
		}
		logger.debug(hexByteStringsTag + "\t" + hexByteStrings);
		return hexByteStrings;
	}

	/**
	 * Writes value over length bytes from startAddress with the himc command. Success means only
	 * that some reply lines arrived; their content is not checked.
	 */
	public void writeMemory(IConnection<?> connection, String startAddress,String length,String value) throws IOException,
			TimeoutException, NullResultException, RemoteNoResponseException {
		String himcCommand = HimdCommands.buildHimcCommand(startAddress, length, value);
		List<String> result = sendCommand(connection, himcCommand + "\n");
		try {
			logger.debug(executeCommandTag + "\t" + result);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		if (result.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
	}

	/**
	 * Reads the block at hexAddress with the fill command in one sendCommand exchange, with no
	 * retry. A normal return always has at least one entry, because an empty reply or one with no
	 * hex bytes throws NullResultException.
	 */
	public String[] readWordValues(IConnection<?> connection, String hexAddress) throws IOException, TimeoutException, NullResultException,
			RemoteNoResponseException {
		logger.debug(hexAddressTag + "\t" + hexAddress);
		String himdLCommand = HimdCommands.buildFillCommand(hexAddress);
		List<String> receivedLines = sendCommand(connection, himdLCommand + "\n");
		logger.debug(executeCommandTag + "\t" + receivedLines);
		if (receivedLines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}

		List<String> hexByteStrings = HexUtil.parseReceivedLines(receivedLines);
		if (hexByteStrings.isEmpty()) {
			String bind = NLS.bind(Messages.RegisterComm_None_HexByteStrings_Get_From, receivedLines);
			logger.error(bind);
			throw new NullResultException(bind);
		}
		logger.debug(hexByteStringsTag + "\t" + hexByteStrings);
		return hexByteStrings.toArray(new String[hexByteStrings.size()]);
	}

	/**
	 * Reads one word through UBootDownloader with an md command of count 0x1 and returns it in a
	 * one-element array. It returns null when the send fails. An idle timeout with no parsed value
	 * returns an empty array rather than throwing.
	 */
	public String[] readWordsByMdCommand(IConnection<?> connection, String hexAddress) throws IOException, TimeoutException,
			RemoteNoResponseException, NullResultException, InvalidHexStringException {
		String command = HimdCommands.buildMdLCommand(hexAddress, "0x1");
		try {
			// The stream must be attached before the send so the first reply bytes reach
			// responseBuffer. The finally block detaches it on every exit.
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);
			logger.debug("command\t" + command);
			ConsoleWriter.writeInfo("Execute command:\t" + command.substring(0, command.length()));
			// The buffer is cleared after attaching and before sending, so bytes left from an
			// earlier exchange cannot be parsed as this reply.
			responseBuffer.delete(0, responseBuffer.length());
			// Start address for parseDumpRegisters, which needs the address each line begins at.
			long currentAddress = HexUtil.hexToLong(hexAddress);
			if (!UBootDownloader.INSTANCE.sendCommand(command, timeoutMillis)) {
				return null;
			}
			// Any bytes that arrived during UBootDownloader's send are already in the buffer and
			// count as received.
			int totalLen = responseBuffer.length();
			int beforLen = 0;
			int tempFoundLen = 0;
			int tempFindLastIndex = -1;
			List<String> founditems = new ArrayList<String>();
			String tempFoundMsg = "";
			long start = System.currentTimeMillis();
			List<String> result = new ArrayList<String>();

			// The loop polls without sleeping. start is reset whenever the buffer grows, so the
			// loop ends only after timeoutMillis of silence.
			while (System.currentTimeMillis() - start < this.timeoutMillis) {
				if (responseBuffer.length() > totalLen) {
					start = System.currentTimeMillis();
					totalLen = responseBuffer.length();
				}
				if (totalLen != beforLen) {
					while (true) {
						// The line cutter searches from one past the last cut and takes the text
						// up to the next CRLF, so every piece after the first begins with the
						// previous CRLF. For "a\r\nbb\r\n" the pieces are "a" and then "\r\nbb".
						tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1);
						if (tempFindLastIndex <= -1) {
							break;
						}
						if ((tempFoundLen == tempFindLastIndex) || (tempFindLastIndex == -1)) {
							break;
						}
						tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
						tempFoundLen += tempFoundMsg.length();
						founditems.add(tempFoundMsg);
						// parseDumpRegisters appends the words it finds on the line to result and
						// returns their count. Each word is 4 bytes, so a line with 4 words moves
						// currentAddress on by 16.
						int parsed = HimdCommands.parseDumpRegisters(currentAddress, tempFoundMsg, result);
						if (parsed > 0)
							currentAddress += parsed * 4;
						// This read asks for one value, so the first parsed word ends the wait.
						if (result.size() >= 1) {
							return result.toArray(new String[result.size()]);
						}
					}
				}
			}
			// Idle timeout with nothing parsed; readWordValue turns this empty array into null.
			return new String[0];
		} finally {
			// This runs on every exit, early returns included, so the whole reply is logged and
			// echoed to the console before the stream is detached.
			logger.debug("Received\t" + responseBuffer.toString());
			ConsoleWriter.writeDefaultLine(responseBuffer.toString());
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * Reads length words from address with md and returns them once at least length values have
	 * parsed. It returns null on a failed send, a malformed reply or a cancel. After the idle
	 * timeout it throws RemoteNoResponseException if nothing arrived and TimeoutException
	 * otherwise.
	 */
	public String[] readWordsSerial(SubProgressMonitor monitor, SerialConnection connection, long address, int length) throws RemoteNoResponseException,
			IOException, TimeoutException {
		// Only the low 32 bits of address reach the command. Integer.toHexString prints the
		// unsigned form, so 0x80000000 stays "80000000".
		String command = HimdCommands.buildMdLCommand("0x" + Integer.toHexString((int) address), "0x" + Integer.toHexString(length));
		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);
			logger.debug("command\t" + command);
			ConsoleWriter.writeInfoLine("Execute command:\t" + command.substring(0, command.length()));
			responseBuffer.delete(0, responseBuffer.length());
			long currentAddress = address;
			if (!UBootDownloader.INSTANCE.sendCommand(command, timeoutMillis)) {
				return null;
			}
			int totalLen = responseBuffer.length();
			int beforLen = 0;
			int tempFoundLen = 0;
			int tempFindLastIndex = -1;
			List<String> founditems = new ArrayList<String>();
			String tempFoundMsg = "";
			long start = System.currentTimeMillis();
			List<String> result = new ArrayList<String>();
			// Within the idle timeout the loop validates and parses. Once the timeout has passed,
			// it either returns on cancel or throws, so control never falls out of the loop
			// normally.
			while (true) {
				if (System.currentTimeMillis() - start < this.timeoutMillis) {
					// Nothing is parsed until the end marker is present, so the checks below see
					// the whole reply at once.
					if (responseBuffer.indexOf("[EOT](OK)") == -1) {
						continue;
					}
					// the response has to start with a digit or a letter
					byte firstByte = (byte) responseBuffer.toString().toLowerCase().charAt(0);
					if ((firstByte < 48) || (((firstByte > 57) && (firstByte < 97)) || (firstByte > 122))) {
						ConsoleWriter.writeWarningLine("Received incorrect or unknown data.");
						return null;
					}
					// Each line must be empty, the end marker, or exactly 65 characters long. Any
					// other line rejects the whole reply with null. Splitting the whole buffer
					// gives lines without CRLF, unlike the pieces cut below.
					String[] tmpLines = responseBuffer.toString().split("\r\n");
					for (String line : tmpLines) {
						if (line.length() != 0 && !line.equals("[EOT](OK)") && line.length() != 65) {
							ConsoleWriter.writeWarningLine("Received incorrect or unknown data.");
							return null;
						}
					}
					// Only growth restarts the idle clock. Since the marker is already present,
					// later growth is rare, and the clock keeps running while too few values have
					// parsed.
					if (responseBuffer.length() > totalLen) {
						start = System.currentTimeMillis();
						totalLen = responseBuffer.length();
					}
					// A cancel returns null exactly as a malformed reply does, so callers tell the
					// two apart by asking the monitor.
					if ((monitor != null) && (monitor.isCanceled())) {
						return null;
					}
					if (totalLen == beforLen) {
						continue;
					}
					while (true) {
						tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1);
						if (tempFindLastIndex <= -1) {
							break;
						}
						if ((tempFoundLen == tempFindLastIndex) || (tempFindLastIndex == -1)) {
							break;
						}
						tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
						tempFoundLen += tempFoundMsg.length();
						founditems.add(tempFoundMsg);
						int parsed = HimdCommands.parseDumpRegisters(currentAddress, tempFoundMsg, result);
						if (parsed > 0)
							currentAddress += parsed * 4;
						if ((monitor != null) && (monitor.isCanceled())) {
							return null;
						}
						// Returns as soon as length values have parsed. Because the test is >=,
						// result can hold more than length values if one line adds past it.
						if (result.size() >= length) {
							return result.toArray(new String[result.size()]);
						}
					}
					// The marker was seen but too few values have parsed, so the loop waits for
					// more lines or for the idle timeout.
					continue;
				}
				// Even past the idle timeout, a cancel returns null before any exception is
				// thrown.
				if ((monitor != null) && (monitor.isCanceled())) {
					return null;
				}
				if (responseBuffer.length() == 0) {
					throw new RemoteNoResponseException(Messages.ChipValidation_RemoteNoResponseException);
				}
				// Reached when data arrived but no complete reply did. The message carries the
				// command and everything received.
				TimeoutException timeoutException = new TimeoutException(Messages.RegisterComm_No_end_flag_reveived_please_make_sure_the_device_works_well_with_the_latest_boot
						+ command + "\n" + Messages.RegisterComm_Received + ":\t" + responseBuffer);
				logger.debug("TimeoutException\t", timeoutException);
				throw timeoutException;
			}
		} finally {
			logger.debug("Received\t" + responseBuffer.toString());
			ConsoleWriter.writeDefaultLine(responseBuffer.toString());
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * Byte-wise counterpart of readWordsSerial: it reads length bytes with an md byte command into
	 * an array of exactly length. Reply lines must be empty, the end marker, or 77 characters
	 * long. It returns null on a failed send or a malformed reply and throws like readWordsSerial
	 * after the idle timeout. It takes no monitor, so it cannot be cancelled.
	 */
	public byte[] readBytesSerial(SerialConnection connection, long address, int length) throws RemoteNoResponseException, IOException, TimeoutException {
		String command = HimdCommands.buildMdBCommand("0x" + Integer.toHexString((int) address), "0x" + Integer.toHexString(length));
		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);
			logger.debug("command\t" + command);
			ConsoleWriter.writeInfoLine("Execute command:\t" + command.substring(0, command.length()));
			responseBuffer.delete(0, responseBuffer.length());
			long currentAddress = address;
			if (!UBootDownloader.INSTANCE.sendCommand(command, timeoutMillis)) {
				return null;
			}
			int totalLen = responseBuffer.length();
			int beforLen = 0;
			int tempFoundLen = 0;
			int tempFindLastIndex = -1;
			List<String> founditems = new ArrayList<String>();
			String tempFoundMsg = "";
			long start = System.currentTimeMillis();
			// parseDumpBytes fills this array in place starting at offset. offset is the count of
			// bytes stored so far.
			byte[] result = new byte[length];
			int offset = 0;
			while (true) {
				if (System.currentTimeMillis() - start < this.timeoutMillis) {
					if (responseBuffer.indexOf("[EOT](OK)") == -1) {
						continue;
					}
					// the response has to start with a digit or a letter
					byte firstByte = (byte) responseBuffer.toString().toLowerCase().charAt(0);
					if ((firstByte < 48) || (((firstByte > 57) && (firstByte < 97)) || (firstByte > 122))) {
						ConsoleWriter.writeWarningLine("Received incorrect or unknown data.");
						return null;
					}
					String[] tmpLines = responseBuffer.toString().split("\r\n");
					for (String line : tmpLines) {
						if (line.length() != 0 && !line.equals("[EOT](OK)") && line.length() != 77) {
							ConsoleWriter.writeWarningLine("Received incorrect or unknown data.");
							return null;
						}
					}
					if (responseBuffer.length() > totalLen) {
						start = System.currentTimeMillis();
						totalLen = responseBuffer.length();
					}
					if (totalLen == beforLen) {
						continue;
					}
					while (true) {
						tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1);
						if (tempFindLastIndex <= -1) {
							break;
						}
						if ((tempFoundLen == tempFindLastIndex) || (tempFindLastIndex == -1)) {
							break;
						}
						tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
						tempFoundLen += tempFoundMsg.length();
						founditems.add(tempFoundMsg);
						// Each parsed line stores its bytes at result[offset...] and returns how
						// many it stored. Both offset and the address move by that count, since
						// the unit here is one byte. A 16-byte line moves offset from 0 to 16.
						int parsed = HimdCommands.parseDumpBytes(currentAddress, tempFoundMsg, result, offset);
						if (parsed > 0) {
							offset += parsed;
							currentAddress += parsed;
						}
						// The array is returned only when it is full. A shorter reply keeps the
						// loop waiting until the idle timeout, which then throws.
						if (offset >= result.length) {
							return result;
						}
					}
					continue;
				}
				if (responseBuffer.length() == 0) {
					throw new RemoteNoResponseException(Messages.ChipValidation_RemoteNoResponseException);
				}
				TimeoutException timeoutException = new TimeoutException(Messages.RegisterComm_No_end_flag_reveived_please_make_sure_the_device_works_well_with_the_latest_boot
						+ command + "\n" + Messages.RegisterComm_Received + ":\t" + responseBuffer);
				logger.debug("TimeoutException\t", timeoutException);
				throw timeoutException;
			}
		} finally {
			ConsoleWriter.writeDefaultLine(responseBuffer.toString());
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * Fill-command read through sendCommandWithRetry, so a serial timeout gets one regtool resend.
	 * The monitor may be null.
	 */
	public String[] readWordsMonitored(SubProgressMonitor monitor, IConnection<?> connection, String hexAddress) throws IOException, TimeoutException, NullResultException, RemoteNoResponseException {
		logger.debug(hexAddressTag + "\t" + hexAddress);
		String command = HimdCommands.buildFillCommand(hexAddress);
		List<String> receivedLines = sendCommandWithRetry(monitor, connection, command + "\n");
		logger.debug(executeCommandTag + "\t" + receivedLines);
		if (receivedLines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			// When the link was cancelled, an empty reply returns an empty array instead of
			// throwing. readAllWordsWithMode then stores nothing and stops at its cancel check.
			if (monitor != null && monitor.isCanceled())
				return new String[0];
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		List<String> hexByteStrings = HexUtil.parseReceivedLines(receivedLines);
		if (hexByteStrings.isEmpty()) {
			String bind = NLS.bind(Messages.RegisterComm_None_HexByteStrings_Get_From, receivedLines);
			logger.error(bind);
			throw new NullResultException(bind);
		}
		logger.debug(hexByteStringsTag + "\t" + hexByteStrings);
		return hexByteStrings.toArray(new String[hexByteStrings.size()]);
	}

	/**
	 * Writes hexValue to hexAddress with himm and reports whether the device echoed the value
	 * back. An empty reply throws NullResultException, and a reply of fewer than three lines
	 * returns false.
	 */
	public synchronized boolean verifyWrite(IConnection<?> connection, String hexAddress, String hexValue) throws IOException, NullResultException,
			TimeoutException, InvalidHexStringException, RemoteNoResponseException {
		// formatHex32 normalises both strings so that the command and the echo check below use one
		// spelling of the value.
		hexAddress = HexUtil.formatHex32(hexAddress, true);
		hexValue = HexUtil.formatHex32(hexValue, true);
		String command = HimdCommands.buildHimmCommand(hexAddress, hexValue);
		List<String> receivedLines = sendCommand(connection, command + "\n");
		if (receivedLines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		logger.debug("result\t" + receivedLines);
		if (receivedLines.size() > 2) {
			// The last line is normally the one carrying the end marker, because sendCommand
			// returns on it. The echo is therefore looked for in the line before it, as a
			// case-sensitive substring match.
			String echo = receivedLines.get(receivedLines.size() - 2);
			if (echo.indexOf(hexValue) == -1) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Writes a word with the mw command through UBootDownloader and returns true once the reply
	 * ends; it never returns false. A failed send throws DownloadException. True comes from
	 * "[EOT](OK)" anywhere in the buffer, or from exactly one cut line while the buffer holds
	 * "fastboot#".
	 */
	public synchronized boolean executeUBootCommand(IConnection<?> connection, String hexAddress, String hexValue) throws IOException, NullResultException,
			TimeoutException, InvalidHexStringException, RemoteNoResponseException, DownloadException {
		hexAddress = HexUtil.formatHex32(hexAddress, true);
		hexValue = HexUtil.formatHex32(hexValue, true);
		// A null length argument selects the plain word write; executeUBootCommandWithLength
		// passes a real length instead.
		String command = HimdCommands.buildMwLCommand(hexAddress, hexValue, null);
		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);
			logger.debug("command\t" + command);
			ConsoleWriter.writeInfoLine("Execute command:\t" + command.substring(0, command.length()));
			responseBuffer.delete(0, responseBuffer.length());
			if (!UBootDownloader.INSTANCE.sendCommand(command, timeoutMillis)) {
				throw new DownloadException(Messages.UBoot_ExecuteCommandError);
			}
			int totalLen = responseBuffer.length();
			int beforLen = 0;
			int tempFoundLen = 0;
			int tempFindLastIndex = -1;
			List<String> founditems = new ArrayList<String>();
			String tempFoundMsg = "";
			long start = System.currentTimeMillis();
			while (true) {
				if (System.currentTimeMillis() - start < this.timeoutMillis) {
					if (responseBuffer.length() > totalLen) {
						start = System.currentTimeMillis();
						totalLen = responseBuffer.length();
					}
					if (totalLen != beforLen) {
						while (true) {
							tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1);
							if (tempFindLastIndex <= -1) {
								break;
							}
							if ((tempFoundLen == tempFindLastIndex) || (tempFindLastIndex == -1)) {
								break;
							}
							tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
							tempFoundLen += tempFoundMsg.length();
							founditems.add(tempFoundMsg);
							// The marker tests read the whole buffer, not only the new line. A
							// marker that arrived in several chunks is therefore found once it is
							// complete.
							if (((founditems.size() == 1) && (responseBuffer.indexOf("fastboot#") != -1))
									|| (responseBuffer.indexOf("[EOT](OK)") != -1)) {
								ConsoleWriter.writeDefaultLine(responseBuffer.toString());
								return true;
							}
						}
						// Checked again after the cutter runs out of CRLFs, because a marker or
						// prompt at the very end of the buffer, with no CRLF after it, is never
						// yielded as a line.
						if (((founditems.size() == 1) && (responseBuffer.indexOf("fastboot#") != -1))
								|| (responseBuffer.indexOf("[EOT](OK)") != -1)) {
							ConsoleWriter.writeDefaultLine(responseBuffer.toString());
							return true;
						}
					}
				} else {
					// Silence with nothing received means no response at all. Otherwise the
					// single-line "fastboot#" case still counts as success before a
					// TimeoutException is thrown.
					if (responseBuffer.length() == 0) {
						throw new RemoteNoResponseException(Messages.ChipValidation_RemoteNoResponseException);
					}
					ConsoleWriter.writeWarningLine(responseBuffer.toString());
					if ((founditems.size() == 1) && (responseBuffer.indexOf("fastboot#") != -1)) {
						return true;
					}
					throw new TimeoutException(Messages.RegisterComm_No_end_flag_reveived_please_make_sure_the_device_works_well_with_the_latest_boot + command
							+ "\n" + Messages.RegisterComm_Received + ":\t" + responseBuffer);
				}
			}
		} finally {
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * Same exchange as executeUBootCommand, but hexLength is also normalised and passed to
	 * buildMwLCommand in place of null. The success, failure and timeout rules are the same.
	 */
	public synchronized boolean executeUBootCommandWithLength(IConnection<?> connection, String hexAddress, String hexValue, String hexLength)
			throws IOException, NullResultException, TimeoutException, InvalidHexStringException, RemoteNoResponseException, DownloadException {
		hexAddress = HexUtil.formatHex32(hexAddress, true);
		hexValue = HexUtil.formatHex32(hexValue, true);
		hexLength = HexUtil.formatHex32(hexLength, true);
		String command = HimdCommands.buildMwLCommand(hexAddress, hexValue, hexLength);
		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);
			logger.debug("command\t" + command);
			ConsoleWriter.writeInfoLine("Execute command:\t" + command.substring(0, command.length()));
			responseBuffer.delete(0, responseBuffer.length());
			if (!UBootDownloader.INSTANCE.sendCommand(command, timeoutMillis)) {
				throw new DownloadException(Messages.UBoot_ExecuteCommandError);
			}
			int totalLen = responseBuffer.length();
			int beforLen = 0;
			int tempFoundLen = 0;
			int tempFindLastIndex = -1;
			List<String> founditems = new ArrayList<String>();
			String tempFoundMsg = "";
			long start = System.currentTimeMillis();
			while (true) {
				if (System.currentTimeMillis() - start < this.timeoutMillis) {
					if (responseBuffer.length() > totalLen) {
						start = System.currentTimeMillis();
						totalLen = responseBuffer.length();
					}
					if (totalLen != beforLen) {
						while (true) {
							tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1);
							if (tempFindLastIndex <= -1) {
								break;
							}
							if ((tempFoundLen == tempFindLastIndex) || (tempFindLastIndex == -1)) {
								break;
							}
							tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
							tempFoundLen += tempFoundMsg.length();
							founditems.add(tempFoundMsg);
							if (((founditems.size() == 1) && (responseBuffer.indexOf("fastboot#") != -1))
									|| (responseBuffer.indexOf("[EOT](OK)") != -1)) {
								ConsoleWriter.writeDefaultLine(responseBuffer.toString());
								return true;
							}
						}
						if (((founditems.size() == 1) && (responseBuffer.indexOf("fastboot#") != -1))
								|| (responseBuffer.indexOf("[EOT](OK)") != -1)) {
							ConsoleWriter.writeDefaultLine(responseBuffer.toString());
							return true;
						}
					}
				} else {
					if (responseBuffer.length() == 0) {
						throw new RemoteNoResponseException(Messages.ChipValidation_RemoteNoResponseException);
					}
					ConsoleWriter.writeWarningLine(responseBuffer.toString());
					if ((founditems.size() == 1) && (responseBuffer.indexOf("fastboot#") != -1)) {
						return true;
					}
					throw new TimeoutException(Messages.RegisterComm_No_end_flag_reveived_please_make_sure_the_device_works_well_with_the_latest_boot + command
							+ "\n" + Messages.RegisterComm_Received + ":\t" + responseBuffer);
				}
			}
		} finally {
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * Reads hexLength bytes over I2C with the hier command through the retry path. The address and
	 * register widths are sent in hex, so 2 becomes "0x2". The monitor must be non-null, because
	 * an empty reply asks it about a cancel.
	 */
	public synchronized String[] readI2cBytes(IProgressMonitor monitor, IConnection<?> connection, String i2cPort, String hexDevAddress,
			String hexRegisterAddress, String hexLength, int addressBytes, int registerBytes) throws IOException, TimeoutException,
			RemoteNoResponseException, NullResultException, InvalidHexStringException {
		String command = HimdCommands.buildHierCommand(i2cPort, hexDevAddress, hexRegisterAddress, hexLength, "0x" + Integer.toHexString(addressBytes), "0x"
				+ Integer.toHexString(registerBytes));
		List<String> lines = sendCommandWithRetry(monitor, connection, command + "\n");
		logger.debug(executeCommandTag + "\t" + lines);
		if (lines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			if (monitor.isCanceled())
				return new String[0];
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		// parseDumpTokens extracts the data byte tokens from the reply lines.
		List<String> hexByteStrings = HimdCommands.parseDumpTokens(lines);
		if (hexByteStrings.isEmpty()) {
			String bind = NLS.bind(Messages.RegisterComm_None_HexByteStrings_Get_From, lines);
			logger.error(bind);
			throw new NullResultException(bind);
		} else {
			// The number of parsed tokens must equal the requested length exactly. With "0x40",
			// anything other than 64 bytes throws NullResultException.
			long length = HexUtil.hexToLong(hexLength);
			if (length != hexByteStrings.size())
				throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}

		logger.debug(hexByteStringsTag + "\t" + hexByteStrings);
		return hexByteStrings.toArray(new String[hexByteStrings.size()]);
	}
	/**
	 * Reads one register of regBytes bytes. regBytes is passed both as the read length and as the
	 * register width. The bytes are joined in reverse order, so received "12" and "34" give
	 * "0x3412".
	 */
	public synchronized String readI2cValue(IConnection<?> connection, String i2cPort, String hexDevAddress, String hexRegisterAddress,String addrBytes ,String regBytes) throws IOException,
			TimeoutException, RemoteNoResponseException, NullResultException, InvalidHexStringException {
		String command = HimdCommands.buildHierCommand(i2cPort, hexDevAddress, hexRegisterAddress, regBytes, addrBytes, regBytes);
		List<String> lines = sendCommand(connection, command + "\n");
		logger.debug(executeCommandTag + "\t" + lines);
		if (lines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		List<String> hexByteStrings = HimdCommands.parseDumpTokens(lines);
		if (hexByteStrings.isEmpty()) {
			String bind = NLS.bind(Messages.RegisterComm_None_HexByteStrings_Get_From, lines);
			logger.error(bind);
			throw new NullResultException(bind);
		} else {
			// The byte count check uses regBytes as well, so regBytes must be a hex string that
			// hexToLong accepts.
			long length = HexUtil.hexToLong(regBytes);
			if (length != hexByteStrings.size())
				throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}

		logger.debug(hexByteStringsTag + "\t" + hexByteStrings);
		StringBuilder sb = new StringBuilder();
		for(String hexByte:hexByteStrings)
			sb.insert(0, hexByte);
		return "0x"+sb.toString();
	}

	/**
	 * Like readI2cBytes, but with no retry, no monitor and all widths given as strings. The number
	 * of parsed bytes must equal length.
	 */
	public synchronized String[] readI2cRegisters(IConnection<?> connection, String i2cPort, String hexDevAddress, String hexRegisterAddress, String length,
			String addrBytes ,String regBytes) throws IOException, TimeoutException, RemoteNoResponseException, NullResultException, InvalidHexStringException {
		String command = HimdCommands.buildHierCommand(i2cPort, hexDevAddress, hexRegisterAddress, length, addrBytes, regBytes);
		List<String> lines = sendCommand(connection, command + "\n");
		logger.debug(executeCommandTag + "\t" + lines);
		if (lines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		List<String> hexByteStrings = HimdCommands.parseDumpTokens(lines);
		if (hexByteStrings.isEmpty()) {
			String bind = NLS.bind(Messages.RegisterComm_None_HexByteStrings_Get_From, lines);
			logger.error(bind);
			throw new NullResultException(bind);
		} else {
			long len = HexUtil.hexToLong(length);
			if (len != hexByteStrings.size())
				throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}

		logger.debug(hexByteStringsTag + "\t" + hexByteStrings);
		return hexByteStrings.toArray(new String[hexByteStrings.size()]);
	}

	/**
	 * Writes hexValue to an I2C register with hiew and checks the echo as verifyWrite does. Here
	 * the comparison ignores case and the value is not reformatted first.
	 */
	public synchronized boolean verifyI2cWrite(IConnection<?> connection, String i2cPort, String hexDevAddress, String hexRegisterAddress, String hexValue
			,String addrBytes, String regBytes) throws IOException, TimeoutException, RemoteNoResponseException, NullResultException, InvalidHexStringException {
		String command = HimdCommands.buildHiewCommand(i2cPort, hexDevAddress, hexRegisterAddress, hexValue, addrBytes, regBytes);
		List<String> lines = sendCommand(connection, command + "\n");
		if (lines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		logger.debug("result\t" + lines);
		// Fewer than three lines cannot hold an echo before the marker line, so the result is
		// false.
		if (lines.size() > 2) {
			String echo = lines.get(lines.size() - 2).toLowerCase();
			if (echo.indexOf(hexValue.toLowerCase()) == -1) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Writes each unlocked register with hiew, one retried exchange per register. Locked registers
	 * are skipped but still count as one unit, so the monitor reaches registers.size(). The method
	 * stops quietly on a cancel, which is checked before and after each send. An empty reply
	 * throws and leaves the later registers unwritten.
	 */
	public void writeRegisters(SubProgressMonitor monitor, IConnection<?> connection, List<Register> registers) throws NullResultException, IOException,
			TimeoutException, RemoteNoResponseException, InvalidHexStringException {
		monitor.beginTask("Write", registers.size());
		String command = null;
		String value = null;
		for (Register register : registers) {
			if (register.isLocked()) {
				monitor.worked(1);
			} else {
				if (monitor.isCanceled()) {
					return;
				}

				value = register.getValue();

				// The port and device address come from RegisterViewUtils. The byte widths are
				// prefixed with "0x" exactly as the register returns them.
				command = HimdCommands.buildHiewCommand(RegisterViewUtils.getPortOf(register), RegisterViewUtils.getDeviceAddressOf(register), register.getAddress(), value, "0x"
						+ register.getAddressBytes(), "0x" + register.getRegisterBytes());

				List<String> lines = sendCommandWithRetry(monitor, connection, command + "\n");
				if (monitor.isCanceled()) {
					return;
				}
				if (lines.isEmpty()) {
					logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
					throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
				}
				logger.debug("result\t" + lines);

				monitor.worked(1);
			}
		}
	}

	/**
	 * Reads a GPIO pin with higpior and writes the parsed direction and level into config. An
	 * empty reply throws NullResultException before config is touched.
	 */
	public void readGpioInfo(IConnection<?> connection, GpioConfig config) throws IOException, TimeoutException, RemoteNoResponseException,
			NullResultException {
		logger.debug("Read gpio info");
		List<String> lines = sendCommand(connection, HimdCommands.buildHigpiorCommand(config.getGpioId(), config.getBit()) + "\n");

		logger.debug(executeCommandTag + "\t" + lines);

		if (lines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		parseGpioConfig(lines, config);
	}

	/**
	 * Scans every line for "dir:<n>;" and "level:<n>;", so a later line overrides an earlier one.
	 * Each value runs from after its tag up to the first ';' in the line. After a direction is
	 * read, the line is cut past that ';', so the level search sees only the rest.
	 * "dir:0;level:1;" gives direction 0, then level 1. A value that is not an integer is logged
	 * and the old value is kept.
	 */
	public void parseGpioConfig(List<String> lines, GpioConfig config) {
		logger.debug("Recevied:\n");
		int startIndex = -1;
		int endIndex = -1;
		String line = null;
		String read = null;
		for (int i = 0; i < lines.size(); i++) {
			line = lines.get(i);
			logger.debug(line + "\n");

			if (((startIndex = line.indexOf("dir:")) != -1) && ((endIndex = line.indexOf(";")) != -1)) {
				read = line.substring(startIndex + "dir:".length(), endIndex);
				try {
					config.setDirection(Integer.parseInt(read));
				} catch (NumberFormatException ex) {
					logger.error("Direction NumberFormatException", ex);
				}
				line = line.substring(endIndex + ";".length());
			}

			if (((startIndex = line.indexOf("level:")) != -1) && ((endIndex = line.indexOf(";")) != -1)) {
				read = line.substring(startIndex + "level:".length(), endIndex);
				try {
					config.setLevel(Integer.parseInt(read));
				} catch (NumberFormatException ex) {
					logger.error("Level NumberFormatException", ex);
				}
				line = line.substring(endIndex + ";".length());
			}
		}
	}

	public void setGpioInfo(IConnection<?> connection, String groupId, int bit, int dir, int level) throws IOException, TimeoutException,
			RemoteNoResponseException, NullResultException {
		logger.debug("Set gpio info");

		// Sets a GPIO pin with higpiow. The reply lines are only logged, and an empty reply throws
		// NullResultException.
		List<String> lines = sendCommand(connection, HimdCommands.buildHigpiowCommand(groupId, bit, dir, level) + "\n");

		logger.debug(executeCommandTag + "\t" + lines);
		if (lines.isEmpty()) {
			logger.error(Messages.RegisterComm_Invalid_Data_Format_Received);
			throw new NullResultException(Messages.RegisterComm_Invalid_Data_Format_Received);
		}
		logger.debug("Recevied:\n");
		for (String line : lines) {
			logger.debug(line + "\n");
		}
	}

	/**
	 * Fills every null value in the cache by reading 64-byte windows over I2C. Addresses are
	 * visited in sorted order, and a read starts only at an address whose value is still null. One
	 * window therefore fills the addresses that follow it, which are then skipped. A cancel
	 * returns early and leaves the later values null.
	 */
	public void readRegisterData(IProgressMonitor monitor, IConnection<?> connection, I2cRegisterCache cache) throws NullResultException, IOException,
			TimeoutException, RemoteNoResponseException, InvalidHexStringException {
		HashMap<String, HashMap<Long, String>> data = cache.getCache();
		int readCount = cache.countAllWindows();
		// One unit of work is reported per window read.
		monitor.beginTask("Read", readCount);
		Set<String> keys = cache.getKeys();
		HashMap<Long, String> registers = null;
		String[] hexBytes = null;
		String[] registerValues = null;
		long baseAddress = 0L;
		long[] baseAddresses = null;
		long realAddress = 0L;
		String[] split = null;
		String i2cPort = null;
		String devAddr = null;
		String regBytes = null;
		String addrBytes = null;
		int registerBytes = 1, addressBytes = 1;
		for (String key : keys) {
			registers = data.get(key);
			// Keys have the form port-device-addressBytes-registerBytes with the widths in
			// decimal. A key with fewer than four parts throws ArrayIndexOutOfBoundsException, and
			// a non-decimal width throws NumberFormatException.
			split = key.split("-");
			i2cPort = split[0];
			devAddr = split[1];
			addrBytes = split[2];
			regBytes = split[3];
			registerBytes = Integer.parseInt(regBytes);
			addressBytes = Integer.parseInt(addrBytes);
			Set<Long> addresses = registers.keySet();
			// A device with no addresses is skipped without any read.
			if (addresses.isEmpty()) {
				continue;
			}
			baseAddresses = cache.toSortedArray(addresses);
			for (int i = 0; i < baseAddresses.length; i++) {
				if (registers.get(baseAddresses[i]) == null) {
					baseAddress = baseAddresses[i];
					if (monitor.isCanceled()) {
						return;
					}
					// The read always asks for 0x40 bytes from baseAddress, whatever the register
					// width. readI2cBytes throws unless all 64 bytes arrive.
					hexBytes = readI2cBytes(monitor, connection, i2cPort, devAddr, "0x" + HexUtil.longToHex(baseAddress), "0x" + "40", addressBytes, registerBytes);
					// groupBytes joins the 64 bytes into values of registerBytes each, so a width
					// of 2 gives 32 values.
					registerValues = HexUtil.groupBytes(hexBytes, registerBytes);
					for (int index = 0; index < registerValues.length; index++) {
						// Value index belongs to baseAddress + index, whatever addressBytes is. For
						// base 0x10 and registerBytes 2, 64 bytes form 32 values for 0x10..0x2F.
						// Only addresses already present as keys are stored.
						realAddress = baseAddress + index;
						if (registers.keySet().contains(realAddress)) {
							if (registerValues[index] != null) {
								registers.put(realAddress, "0x" + registerValues[index].toUpperCase());
							}
						}
					}
					monitor.worked(1);
				}
			}
		}
	}

	/**
	 * Sends command and gathers the reply lines. The caller must already have attached
	 * responseStream, because this method does not. It ends on the first line containing "[END]"
	 * or "[EOT](OK)".
	 */
	private List<String> sendCommandAndReceive(IProgressMonitor monitor, IConnection<?> connection, String command) throws IOException, TimeoutException,
			RemoteNoResponseException {
		logger.debug("command\t" + command);
		ConsoleWriter.writeInfo("Execute command:\t" + command.substring(0, command.length()));
		if (monitor != null) {
			// The command is shown as the monitor's task name while the reply is awaited.
			monitor.setTaskName(NLS.bind(Messages.ReadWriteHandler_ExecuteCommand, command.substring(0, command.length())));
		}

		responseBuffer.delete(0, responseBuffer.length());
		connection.send(command);

		int totalLen = responseBuffer.length();
		int beforLen = 0;
		int tempFoundLen = 0;
		int tempFindLastIndex = -1;
		List<String> founditems = new ArrayList<String>();
		String tempFoundMsg = "";
		long start = System.currentTimeMillis();
		// Busy polling. start resets on each growth of the buffer, so this is an idle timeout.
		while (System.currentTimeMillis() - start < timeoutMillis) {
			if (responseBuffer.length() > totalLen) {
				start = System.currentTimeMillis();
				totalLen = responseBuffer.length();
			}

			if (totalLen == beforLen)
				continue;

			while ((tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1)) > -1) {

				if (tempFoundLen == tempFindLastIndex || tempFindLastIndex == -1)
					break;

				tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
				tempFoundLen += tempFoundMsg.length();
				founditems.add(tempFoundMsg);
				// The list returned includes the marker line as its last entry.
				if (tempFoundMsg.contains("[END]") || tempFoundMsg.contains("[EOT](OK)")) {
					ConsoleWriter.writeDefaultLine(responseBuffer.toString());
					return founditems;
				}
			}
		}
		// After the idle timeout, an empty buffer means the device never answered.
		if (responseBuffer.length() == 0)
			throw new RemoteNoResponseException(Messages.ChipValidation_RemoteNoResponseException);

		ConsoleWriter.writeWarningLine(responseBuffer.toString());
		// An "[END]" that was never cut into a line, for instance because no CRLF followed it,
		// still counts as a finished reply here. The lines cut so far are returned.
		if (responseBuffer.indexOf("[END]") == -1)
			throw new TimeoutException(Messages.RegisterComm_No_end_flag_reveived_please_make_sure_the_device_works_well_with_the_latest_boot + command + "\n"
					+ Messages.RegisterComm_Received + ":\t" + responseBuffer);
		return founditems;
	}

	/**
	 * Runs sendCommandAndReceive with responseStream attached. On a TimeoutException over a
	 * connected SerialConnection, it sends regtoolCommand and repeats the command once, and a
	 * second timeout propagates. On any other connection, the timeout is swallowed and an empty
	 * list comes back. Callers treat that list as an invalid reply or a cancel.
	 */
	private synchronized List<String> sendCommandWithRetry(IProgressMonitor monitor, IConnection<?> connection, String command) throws IOException,
			TimeoutException, RemoteNoResponseException {
		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);

			List<String> lines = new ArrayList<String>(0);
			try {
				lines = sendCommandAndReceive(monitor, connection, command);
			} catch (TimeoutException e1) {
				e1.printStackTrace();
				if (connection instanceof SerialConnection && connection.isConnected()) {
					// Drops the partial reply of the failed attempt before regtool is sent.
					responseBuffer.delete(0, responseBuffer.length());
	
					logger.debug("command\t" + regtoolCommand);
					ConsoleWriter.writeInfo("Execute command:\t" + regtoolCommand);
	
					try {
						// wait needs this object's monitor, which the synchronized method holds.
						// It pauses up to 200 ms and ends early if the object is notified.
						wait(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The regtool reply is not awaited. sendCommandAndReceive clears the buffer
					// again before the resend, so only late regtool output can mix into the new
					// reply.
					connection.send(regtoolCommand);
					lines = sendCommandAndReceive(monitor, connection, command);
				}
			}
			// Still the initial empty list when a timeout on a non-serial or disconnected link was
			// swallowed.
			return lines;
		} finally {
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * One exchange with no retry: attach, clear, send, then collect lines until one contains
	 * "[END]" or "[EOT](OK)". On idle timeout it throws RemoteNoResponseException if nothing
	 * arrived. If "[END]" is somewhere in the buffer it returns the lines so far. Otherwise it
	 * throws TimeoutException.
	 */
	public synchronized List<String> sendCommand(IConnection<?> connection, String command) throws IOException, TimeoutException, RemoteNoResponseException {
		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);

			logger.debug("command\t" + command);
			ConsoleWriter.writeInfo("Execute command:\t" + command.substring(0, command.length()));
			responseBuffer.delete(0, responseBuffer.length());
			connection.send(command);

			int totalLen = responseBuffer.length();
			int beforLen = 0;
			int tempFoundLen = 0;
			int tempFindLastIndex = -1;
			List<String> founditems = new ArrayList<String>();
			String tempFoundMsg = "";
			long start = System.currentTimeMillis();
			while (System.currentTimeMillis() - start < timeoutMillis) {
				if (responseBuffer.length() > totalLen) {
					start = System.currentTimeMillis();
					totalLen = responseBuffer.length();
				}

				if (totalLen == beforLen)
					continue;

				while ((tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1)) > -1) {

					if (tempFoundLen == tempFindLastIndex || tempFindLastIndex == -1)
						break;

					tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
					tempFoundLen += tempFoundMsg.length();
					founditems.add(tempFoundMsg);
					if (tempFoundMsg.contains("[END]") || tempFoundMsg.contains("[EOT](OK)")) {
						ConsoleWriter.writeDefaultLine(responseBuffer.toString());
						return founditems;
					}
				}
			}

			if (responseBuffer.length() == 0)
				throw new RemoteNoResponseException(Messages.ChipValidation_RemoteNoResponseException);

			ConsoleWriter.writeWarningLine(responseBuffer.toString());
			// Only "[END]" rescues a timed-out reply. An uncut "[EOT](OK)" does not.
			if (responseBuffer.indexOf("[END]") == -1) {
				throw new TimeoutException(Messages.RegisterComm_No_end_flag_reveived_please_make_sure_the_device_works_well_with_the_latest_boot
						+ command + "\n" + Messages.RegisterComm_Received + ":\t" + responseBuffer);
			}

			return founditems;
		} finally {
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * Fills every address in readData by repeatedly reading the fill-command block at the lowest
	 * unset address. It always returns true, and failures surface as exceptions.
	 */
	public synchronized boolean readAllWords(IConnection<?> connection, AddressValueMap readData) throws InvalidHexStringException, NullResultException,
			IOException, TimeoutException, RemoteNoResponseException {

		String minAddress = readData.getFirstUnsetAddress();
		String addHexString = null;
		while (minAddress != null) {
			String[] readWordValuesAt = readWordValues(connection, minAddress);

			// Only a 64-word reply is stored. A reply of any other size stores nothing, so the
			// same address is read again on the next pass.
			if (readWordValuesAt.length == 64) {
				for (int i = 0; i < readWordValuesAt.length; i++) {
					// Word i belongs to minAddress + 4*i. For 0x1000 and i = 3 this gives 0x100C,
					// and only addresses already in the map get a value.
					addHexString = HexUtil.addHex(minAddress, Integer.toHexString(i * 4));
					String regularHexString = HexUtil.formatHex32(addHexString, true);
					if (readData.getAddresses().contains(regularHexString)) {
						readData.setValue(regularHexString, HexUtil.formatHex32(readWordValuesAt[i], true));
					}
				}
			} else {
				logger.debug("Read words count is not 64 ");
			}
			// The next pass starts at whatever is now the lowest unset address, which skips every
			// address the block just filled.
			minAddress = readData.getFirstUnsetAddress();
		}
		return true;
	}

	/**
	 * Serial variant of readAllWords that reads 64 words at a time with readWordsSerial. It
	 * returns false on a cancel and true once no address is unset. The monitor must be non-null.
	 */
	public synchronized boolean readAllWordsSerial(SubProgressMonitor monitor, SerialConnection connection, AddressValueMap readData)
			throws InvalidHexStringException, NullResultException, IOException, TimeoutException, RemoteNoResponseException, DownloadException {

		String minAddress = readData.getFirstUnsetAddress();
		int retryCount = 0;
		while (minAddress != null) {
			String[] readWordValuesAt = readWordsSerial(monitor, connection, HexUtil.hexToLong(minAddress), 64);
			// A null without a cancel is a failed read. The count resets after each non-null
			// reply, so only consecutive failures add up to the limit.
			if (readWordValuesAt == null && !monitor.isCanceled()) {
				if (++retryCount > this.maxRetryCount) {
					throw new DownloadException(Messages.UBoot_ReadDataError);
				}
				ConsoleWriter.writeWarningLine("Read word value failed. Retry after 1 second.");
				try {
					// wait needs the monitor, which synchronized provides. continue retries the
					// same minAddress after one second.
					wait(1000L);
					continue;
				} catch (InterruptedException e) {
					throw new DownloadException(Messages.UBoot_ReadDataError);
				}
			}
			// The reply was either non-null, or null because of a cancel, which the next check
			// handles.
			retryCount = 0;
			// a null left here comes from a cancel
			if (monitor.isCanceled()) {
				return false;
			}
			if (readWordValuesAt != null) {
				if (readWordValuesAt.length == 64) {
					for (int i = 0; i < readWordValuesAt.length; i++) {
						String addHexString = HexUtil.addHex(minAddress, Integer.toHexString(i * 4));
						String regularHexString = HexUtil.formatHex32(addHexString, true);
						if (readData.getAddresses().contains(regularHexString))
							readData.setValue(regularHexString, HexUtil.formatHex32(readWordValuesAt[i], true));
					}
				} else {
					logger.debug("Read words count is not 64 ");
				}
			}
			minAddress = readData.getFirstUnsetAddress();
		}
		return true;
	}

	/**
	 * Reads every unset address in 64-word blocks. With booted set it uses readWordsSerial under
	 * the retry rules of readAllWordsSerial, and the connection must be a SerialConnection or the
	 * cast throws ClassCastException. Otherwise it uses readWordsMonitored, which throws instead
	 * of returning null. A null monitor disables cancelling.
	 */
	public synchronized boolean readAllWordsWithMode(SubProgressMonitor monitor, IConnection<?> connection, AddressValueMap readData, boolean booted)
			throws InvalidHexStringException, NullResultException, IOException, TimeoutException, RemoteNoResponseException, DownloadException {
		String minAddress = readData.getFirstUnsetAddress();
		int retryCount = 0;
		// A cancel between blocks ends this loop and returns true. Only a cancel while a block is
		// being stored returns false.
		while ((minAddress != null) && ((monitor == null) || (!monitor.isCanceled()))) {
			String[] readWordValuesAt = null;
			if (booted) {
				readWordValuesAt = readWordsSerial(monitor, (SerialConnection) connection, HexUtil.hexToLong(minAddress), 64);
				if ((readWordValuesAt == null) && ((monitor == null) || (!monitor.isCanceled()))) {
					retryCount++;
					if (retryCount > this.maxRetryCount) {
						throw new DownloadException(Messages.UBoot_ReadDataError);
					}
					ConsoleWriter.writeWarningLine("Read word value failed. Retry after 1 second.");
					try {
						wait(1000L);
					} catch (InterruptedException e) {
						throw new DownloadException(Messages.UBoot_ReadDataError);
					}
					// continue re-checks the cancel and retries the same address.
					continue;
				}
				retryCount = 0;
			} else {
				// A non-booted read gets no retry loop here. Its only retry is the single regtool
				// resend inside sendCommandWithRetry.
				readWordValuesAt = readWordsMonitored(monitor, connection, minAddress);
			}

			// A cancelled non-booted read returns an empty array, which fails this size test and
			// stores nothing.
			if ((readWordValuesAt != null) && (readWordValuesAt.length == 64)) {

				for (int i = 0; i < readWordValuesAt.length; i++) {
					if ((monitor != null) && (monitor.isCanceled())) {
						return false;
					}
					String addHexString = HexUtil.addHex(minAddress, Integer.toHexString(i * 4));
					String regularHexString = HexUtil.formatHex32(addHexString, true);
					if (readData.getAddresses().contains(regularHexString)) {
						readData.setValue(regularHexString, HexUtil.formatHex32(readWordValuesAt[i], true));
					}
				}
			} else {
				logger.debug("Read words count is not 64 ");
			}
			minAddress = readData.getFirstUnsetAddress();
		}

		return true;
	}

	/**
	 * @param monitor
	 * @param connection
	 * @param readData
	 * @return true if finished read all data. false if cancel.
	 * @throws InvalidHexStringException
	 * @throws NullResultException
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws RemoteNoResponseException
	 * @throws DownloadException
	 */
	public synchronized boolean readDataWithProgress(SubProgressMonitor monitor, IConnection<?> connection, AddressValueMap readData)
			throws InvalidHexStringException, NullResultException, IOException, TimeoutException, RemoteNoResponseException, DownloadException {

		int time = 0;
		int readCount = 0;
		int count = 0;
		// Below 15000 addresses the plain reader is used. 7 of 10 units are marked done up front;
		// readAllWordsWithMode reports no further progress. It stops on cancel, which is no finish.
		if (readData.getAddresses().size() < 15000) {
			monitor.beginTask("", 10);
			monitor.worked(7);
			return readAllWordsWithMode(monitor, connection, readData, BootState.INSTANCE.isBooted()) && !monitor.isCanceled();
		} else {
			try {
				String minAddress = readData.getFirstUnsetAddress();
				// First time estimate: one unit per thousand addresses, rounded up, and at least
				// 5. For 15500 addresses, (15500 + 999) / 1000 = 16.
				time = (readData.getAddresses().size() + 999) / 1000;
				if (time < 5) {
					time = 5;
				}
				// This estimate is shown on the wrapped monitor, before the sub-task begins.
				monitor.getWrappedProgressMonitor().setTaskName(
						NLS.bind(Messages.Evaluating_Time_For_Reading_Data_It_will_take_n_timeunit, new Object[] { Integer.valueOf(time),
								Messages.UNIT_TIME_s }));

				// A second estimate comes from countAlignedRuns, which also sets the amount of
				// work. With 250 runs, (250 + 6) / 6.5 = 39.38, which is truncated to 39.
				readCount = readData.countAlignedRuns();
				// At least one unit, so beginTask gets a positive total and the progress division
				// below never divides by zero.
				count = readCount < 1 ? 1 : readCount;
				monitor.beginTask(Messages.ReadWriteHandler_Reading_Data, count);
				time = (int) ((count + 6) / 6.5D);
				monitor.setTaskName(NLS.bind(Messages.Reading_Data_It_will_take_n_timeunit, new Object[] { Integer.valueOf(time), Messages.UNIT_TIME_s }));
				int index = 0;

				while (minAddress != null) {
					if (monitor.isCanceled()) {
						// The monitor is marked cancelled explicitly before returning false.
						monitor.setCanceled(true);
						return false;
					}

					String[] readWordValuesAt = null;

					if (BootState.INSTANCE.isBooted()) {
						// a block of 64 words, as readAllWordsWithMode reads it
						readWordValuesAt = readWordsSerial(monitor, (SerialConnection) connection, HexUtil.hexToLong(minAddress), 64);
						// null without a cancel is a failed send or a malformed reply
						if (readWordValuesAt == null && !monitor.isCanceled()) {
							// On this path a failed block read is not retried and ends the whole
							// read.
							throw new DownloadException(Messages.UBoot_ReadDataError);
						}
					} else {
						readWordValuesAt = readWordsMonitored(monitor, connection, minAddress);
					}

					// Values are stored only for a full block of 64 words. Otherwise the address
					// stays unset and is read again on the next pass (a cancel ends the loop first).
					if (readWordValuesAt != null && readWordValuesAt.length == 64) {

						for (int i = 0; i < readWordValuesAt.length; i++) {
							if (monitor.isCanceled()) {
								monitor.setCanceled(true);
								return false;
							}
							String addHexString = HexUtil.addHex(minAddress, Integer.toHexString(i * 4));
							String regularHexString = HexUtil.formatHex32(addHexString, true);
							if (readData.getAddresses().contains(regularHexString)) {
								readData.setValue(regularHexString, HexUtil.formatHex32(readWordValuesAt[i], true));
							}
						}

						index++;
						// The n-th stored block adds 2n/count, so each step is larger than the
						// last. With count 4 the steps are 0.5, 1, 1.5 and 2.
						monitor.internalWorked(index * 2.0D / count);
					} else {
						logger.debug("Read words count is not 64 ");
					}

					minAddress = readData.getFirstUnsetAddress();
				}
			} finally {
				// done runs on every exit from this path, including exceptions.
				monitor.done();
			}
		}
		return true;
	}

	/**
	 * Sent by sendRegtoolCommand, and by sendCommandWithRetry before its single resend.
	 */
	String regtoolCommand = "regtool\n";

	/**
	 * Sends regtool and waits until some cut line contains "regtool". The idle-timeout rules
	 * otherwise match sendCommand, with "regtool" taking the place of the end markers.
	 */
	public void sendRegtoolCommand(SerialConnection connection) throws RemoteNoResponseException, IOException, TimeoutException {
		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);
			logger.debug("command\t" + regtoolCommand);
			ConsoleWriter.writeInfo("Execute command:\t" + regtoolCommand.substring(0, regtoolCommand.length()));
			responseBuffer.delete(0, responseBuffer.length());
			connection.send(regtoolCommand);

			int totalLen = responseBuffer.length();
			int beforLen = 0;
			int tempFoundLen = 0;
			int tempFindLastIndex = -1;
			List<String> founditems = new ArrayList<String>();
			String tempFoundMsg = "";

			long start = System.currentTimeMillis();
			while (System.currentTimeMillis() - start < this.timeoutMillis) {
				if (responseBuffer.length() > totalLen) {
					start = System.currentTimeMillis();
					totalLen = responseBuffer.length();
				}
				if (totalLen == beforLen)
					continue;
				while ((tempFindLastIndex = responseBuffer.indexOf("\r\n", tempFoundLen + 1)) > -1) {
					if ((tempFoundLen == tempFindLastIndex) || (tempFindLastIndex == -1))
						break;
					tempFoundMsg = responseBuffer.substring(tempFoundLen, tempFindLastIndex);
					tempFoundLen += tempFoundMsg.length();
					founditems.add(tempFoundMsg);
					if (tempFoundMsg.contains("regtool")) {
						ConsoleWriter.writeDefaultLine(responseBuffer.toString());
						return;
					}
				}
			}
			if (responseBuffer.length() == 0) {
				throw new RemoteNoResponseException(Messages.ChipValidation_RemoteNoResponseException);
			}
			ConsoleWriter.writeWarningLine(responseBuffer.toString());
			// After the timeout, a "regtool" anywhere in the buffer, even uncut, is accepted and
			// the method returns without error.
			if (responseBuffer.indexOf("regtool") == -1) {
				throw new TimeoutException(Messages.RegisterComm_No_end_flag_reveived_please_make_sure_the_device_works_well_with_the_latest_boot
						+ regtoolCommand + "\n" + Messages.RegisterComm_Received + ":\t" + responseBuffer);
			}
		} finally {
			connection.removeOutputStream(responseStream);
		}
	}

	/**
	 * Sends command with no reply parsing. It keeps responseStream attached for 300 ms, then
	 * prints whatever arrived as a warning. A null command does nothing, and an interrupt cuts the
	 * wait short.
	 */
	public void sendRawCommand(SerialConnection connection, String command) throws IOException {
		if (command == null) {
			return;
		}

		try {
			connection.addOutputStream(responseStream);
			connection.setAutoReceive(true);
			logger.debug("command\t" + command);
			ConsoleWriter.writeInfo("Execute command:\t" + command);
			responseBuffer.delete(0, responseBuffer.length());
			connection.send(command);
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} finally {
			connection.removeOutputStream(responseStream);
			// The stream is detached before printing, so the printed text no longer grows.
			if (this.responseBuffer.length() > 0)
				ConsoleWriter.writeWarningLine(this.responseBuffer.toString());
		}
	}

	/**
	 * Small manual check of parseGpioConfig. The two "test" lines match neither tag, so it prints
	 * direction 1 and level 2.
	 */
	public static void main(String[] args) {
		GpioConfig gpioConfig = new GpioConfig();
		List<String> lines = new ArrayList<String>();
		lines.add("test");
		lines.add("test");
		lines.add("dir:1;");
		lines.add("level:2;");
		INSTANCE.parseGpioConfig(lines, gpioConfig);
		System.out.println("dir:" + gpioConfig.getDirection());
		System.out.println("level:" + gpioConfig.getLevel());
	}
}
