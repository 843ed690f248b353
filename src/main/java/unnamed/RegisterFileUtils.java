/*
 * Saves and loads register values in two key formats, both as java.util.Properties and as
 * PropertyFile, and writes and reads word dumps as text. Full keys look like
 * "(name,port,device,address,addressBytes,registerBytes)" and map to the raw register value.
 * Simple keys are "(name,address)" and map to a prefixed 32-bit value. Each writer has a matching
 * from* reader that strips the parentheses, splits on commas and rebuilds Register objects,
 * validating fields through HexPatterns. writeMemoryDump produces lines of an address followed by
 * up to four words, and readHexFileBytes turns such text back into bytes through
 * readNonCommentLines and then parseDataLines.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.obvelin.exceptions.InvalidHexStringException;

public class RegisterFileUtils {
	public static void writeProperties(File file, Properties pro,
			String comments) throws FileNotFoundException, IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// store writes escaped key=value lines under the comments header. The finally block
			// closes the stream even when storing fails; a null stream means opening the file
			// failed.
			pro.store(fos, comments);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}


	public static Properties toFullProperties(List<Register> registers)
			throws InvalidHexStringException {
		Properties pro = new Properties();
		StringBuilder sb = new StringBuilder();
		for (Register register : registers) {
			// One builder is reused, so it is cleared before each register's key.
			sb.delete(0, sb.length());
			String i2cPort;
			String name;
			String addressBytes;
			String registerBytes;
			String deviceAddress;
			name = null;
			deviceAddress = "";
			i2cPort = "";
			addressBytes = "";
			registerBytes = "";
			if (register.getContainer() != null) {
				// A register inside a container takes its name from three container levels up.
				// Otherwise it uses its own name, and a null name is written as empty.
				name = register.getContainer().getContainer().getContainer().getName();
			} else {
				name = register.getName();
			}
			if (name == null)
				name = "";
			deviceAddress = RegisterViewUtils.getDeviceAddressOf(register);
			i2cPort = RegisterViewUtils.getPortOf(register);
			addressBytes = HexUtil.formatHex(
					Integer.toHexString(register.getAddressBytes()), 4, true);
			registerBytes = HexUtil.formatHex(
					Integer.toHexString(register.getRegisterBytes()), 4, true);
			// The key's address is whatever HexUtil.resolveAddress gives for the register,
			// normalised with a prefix by formatHex32.
			String addHexString = HexUtil.resolveAddress(register);

			sb.append("(").append(name).append(",").append(i2cPort).append(",")
					.append(deviceAddress)
					.append(",")
					.append(HexUtil.formatHex32(addHexString, true))
					.append(",").append(addressBytes).append(",")
					.append(registerBytes).append(")");
			// Properties keys are unique, so registers that produce the same key keep only the
			// last value.
			pro.setProperty(sb.toString(), register.getValue());
		}
		return pro;
	}

	public static Properties toSimpleProperties(List<Register> registers)
			throws InvalidHexStringException {
		Properties pro = new Properties();
		StringBuilder sb = new StringBuilder();
		for (Register register : registers) {
			sb.delete(0, sb.length());
			String name;
			String baseAddress;
			name = "";
			if (register.getContainer() != null) {
				// The base address comes from two container levels up and the name from three. A
				// register without a container uses its own address as base and an empty name; its
				// offset is added either way.
				baseAddress = register.getContainer().getContainer().getBaseAddress();
				name = register.getContainer().getContainer().getContainer().getName();
			} else {
				baseAddress = register.getAddress();
			}
			String offset = register.getOffset();
			String addHexString = HexUtil.addHex(baseAddress, offset);
			sb.append("(").append(name).append(",")
					.append(HexUtil.formatHex32(addHexString, true))
					.append(")");
			pro.setProperty(sb.toString(),
					HexUtil.formatHex32(register.getValue(), true));
		}
		return pro;
	}
	@SuppressWarnings("unchecked")
	public static ArrayList<Register> fromFullProperties(Properties pro) throws InvalidHexStringException {
		// Properties iterate in hash order, so the order of the returned list does not follow the
		// file.
		Object[] keys = pro.keySet().toArray();
		ArrayList<Register> registers = new ArrayList<Register>();
		String address = null;
		String value = null;
		String name = null;
		String i2cPort;
		String deviceAddress;
		String registerBytes;
		String addressBytes;
		deviceAddress = i2cPort = addressBytes = registerBytes = null;
		Object object = null;
		for (int i = 0; i < keys.length; i++) {
			object = keys[i];
			if (object instanceof String) {
				String key = (String) object;
				// Entries whose key or value is not a String are skipped.
				Object valueObj = pro.get(key);
				if (valueObj instanceof String) {
					value = (String) valueObj;
					
				// A key not wrapped in parentheses ends the whole call with null, dropping
				// registers already parsed. A wrapped key with anything other than six comma
				// fields throws.
				if (key.charAt(0) == '(' && key.charAt(key.length() - 1) == ')') {
					key = key.substring(1, key.length() - 1);
					if (key.indexOf(",") != -1) {
						// split drops trailing empty fields, so "(a,0x0,0x50,0x10,0x1,)" gives
						// five fields and throws.
						String[] pairs = key.split(",");
						if (pairs.length == 6) {
							name = pairs[0];
							i2cPort = pairs[1];
							deviceAddress = pairs[2];
							address = pairs[3];
							addressBytes = pairs[4];
							registerBytes = pairs[5];
						} else {
							throw new InvalidHexStringException(
									Messages.I2CView_Invalid);
						}
					} else {
						throw new InvalidHexStringException(
								Messages.I2CView_Invalid);
					}

				} else {
					return null;
				}
				
				// Byte counts are parsed as decimal after HexUtil.stripHexPrefix. The writers
				// produce them with Integer.toHexString, whose digits match decimal for values up
				// to 9, so counts 1 to 4 read back unchanged. A non-numeric count throws
				// NumberFormatException.
				int addrBytes = Integer.parseInt(HexUtil
						.stripHexPrefix(addressBytes));
				if (addrBytes > 4) {
					throw new InvalidHexStringException(
							Messages.Invalid_AddressBytes);
				}
				int regBytes = Integer.parseInt(HexUtil
						.stripHexPrefix(registerBytes));
				if (regBytes > 4) {
					throw new InvalidHexStringException(
							Messages.Invalid_RegisterBytes);
				}

				// The checks run in order: value, port, device address, both byte counts, then
				// address. The first failure throws with that field as the message, and a Register
				// is added only when every check passes.
				if (HexPatterns.isValidForRegisterBytes(regBytes, value)) {
					if (HexPatterns.isPrefixedHexByte(i2cPort)) {
						if (HexPatterns.isPrefixedHexByte(deviceAddress)) {
							if (HexPatterns.isPrefixedHexByte(addressBytes)) {
								if (HexPatterns
										.isPrefixedHexByte(registerBytes)) {
									if (HexPatterns.isPrefixedHexValue(address)) {
										Register r = new Register();
										r.setValue(value);
										r.setAddress(address);
										r.setI2cPort(i2cPort);
										r.setName(name);
										r.setDeviceAddress(deviceAddress);
										r.setAddressBytes(addrBytes);
										r.setRegisterBytes(regBytes);
										registers.add(r);
									} else {
										throw new InvalidHexStringException(
												address);
									}
								} else {
									throw new InvalidHexStringException(
											registerBytes);
								}
							} else {
								throw new InvalidHexStringException(addressBytes);
							}
						} else {
							throw new InvalidHexStringException(deviceAddress);
						}
					} else {
						throw new InvalidHexStringException(i2cPort);
					}
				} else {
					throw new InvalidHexStringException(
							Messages.Invalid_Register_Value);
				}}

			}
		}
		return registers;
	}

	public static ArrayList<Register> fromFullMap(PropertyFile pro) throws InvalidHexStringException {
		ArrayList<Register> registers = new ArrayList<Register>();
		String address = null;
		String value = null;
		String name = null;
		String i2cPort, deviceAddress, registerBytes, addressBytes;
		deviceAddress = i2cPort = addressBytes = registerBytes = null;
		// Keys come from getKeys in list order, and values are looked up by key in getValues. The
		// rules match fromFullProperties except for the port check.
		List<String> keys = pro.getKeys();
		 Map<String,String> valueMap=pro.getValues();
		for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				value=valueMap.get(key);
				if (key.charAt(0) == '(' && key.charAt(key.length() - 1) == ')') {
					key = key.substring(1, key.length() - 1);
					if (key.indexOf(",") != -1) {
						String[] pairs = key.split(",");
						if (pairs.length == 6) {
							name = pairs[0];
							i2cPort = pairs[1];
							deviceAddress = pairs[2];
							address = pairs[3];
							addressBytes = pairs[4];
							registerBytes = pairs[5];
						} else {
							throw new InvalidHexStringException(
									Messages.I2CView_Invalid);
						}
					} else {
						throw new InvalidHexStringException(
								Messages.I2CView_Invalid);
					}
	
				} else {
					// As in fromFullProperties, one key without parentheses discards the whole
					// result and returns null.
					return null;
				}
				
				int addrBytes = Integer.parseInt(HexUtil
						.stripHexPrefix(addressBytes));
				if (addrBytes > 4) {
					throw new InvalidHexStringException(
							Messages.Invalid_AddressBytes);
				}
				int regBytes = Integer.parseInt(HexUtil
						.stripHexPrefix(registerBytes));
				if (regBytes > 4) {
					throw new InvalidHexStringException(
							Messages.Invalid_RegisterBytes);
				}

				if (HexPatterns.isValidForRegisterBytes(regBytes, value)) {
					// A chip file gives its I2C port as it is written there, such as "0".
					if (HexPatterns.ZERO_OR_PREFIXED_BYTE.matcher(i2cPort).matches()) {
						if (HexPatterns.isPrefixedHexByte(deviceAddress)) {
							if (HexPatterns.isPrefixedHexByte(addressBytes)) {
								if (HexPatterns
										.isPrefixedHexByte(registerBytes)) {
									if (HexPatterns.isPrefixedHexValue(address)) {
										Register r = new Register();
										r.setValue(value);
										r.setAddress(address);
										r.setI2cPort(i2cPort);
										r.setName(name);
										r.setDeviceAddress(deviceAddress);
										r.setAddressBytes(addrBytes);
										r.setRegisterBytes(regBytes);
										registers.add(r);
									} else {
										throw new InvalidHexStringException(
												address);
									}
								} else {
									throw new InvalidHexStringException(
											registerBytes);
								}
							} else {
								throw new InvalidHexStringException(addressBytes);
							}
						} else {
							throw new InvalidHexStringException(deviceAddress);
						}
					} else {
						throw new InvalidHexStringException(i2cPort);
					}
				} else {
					throw new InvalidHexStringException(
							Messages.Invalid_Register_Value);
				}
			}
		return registers;
	}


	public static void writeRegisterMap(File file, PropertyFile pro,
			String comments) throws IOException {
			pro.save(file, comments);
	}

	/**
	 * Without a container the name field stays empty, which fromSimpleMap reads back as no name.
	 */
	public static PropertyFile toSimpleMap(List<Register> registers)
			throws InvalidHexStringException {
		PropertyFile pro = new PropertyFile();
		StringBuilder sb = new StringBuilder();
		for (Register register : registers) {
			sb.delete(0, sb.length());
			String name;
			String baseAddress;
			name = "";
			if (register.getContainer() != null) {
				baseAddress = register.getContainer().getContainer().getBaseAddress();
				// The base comes from two levels up and the name from three; without a container,
				// the register's own address is the base.
				name = register.getContainer().getContainer().getContainer().getName();
			} else {
				baseAddress = register.getAddress();
			}
			String offset = register.getOffset();
			// The written address is the base plus the register's offset, made prefixed 32-bit by
			// formatHex32; the value is normalised the same way.
			String addHexString = HexUtil.addHex(baseAddress, offset);
			sb.append("(").append(name).append(",")
					.append(HexUtil.formatHex32(addHexString, true))
					.append(")");
			pro.put(sb.toString(),
					HexUtil.formatHex32(register.getValue(), true));
		}
		return pro;
	}

	public static PropertyFile toFullMap(List<Register> registers)
			throws InvalidHexStringException {
		PropertyFile pro = new PropertyFile();
		StringBuilder sb = new StringBuilder();
		for (Register register : registers) {
			// A register never read has no value to write (a "null" would fail the import).
			if (register.getValue() == null)
				continue;
			sb.delete(0, sb.length());
			String i2cPort;
			String name;
			String addressBytes;
			String registerBytes;
			String deviceAddress;
			name = null;
			deviceAddress = "";
			i2cPort = "";
			addressBytes = "";
			registerBytes = "";
			if (register.getContainer() != null) {
				name = register.getContainer().getContainer().getContainer().getName();
			} else {
				name = register.getName();
			}
			if (name == null)
				name = "";
			// Port and device address are derived by RegisterViewUtils, and both byte counts are
			// written as hex through formatHex.
			deviceAddress = RegisterViewUtils.getDeviceAddressOf(register);
			i2cPort = RegisterViewUtils.getPortOf(register);
			addressBytes = HexUtil.formatHex(
					Integer.toHexString(register.getAddressBytes()), 4, true);
			registerBytes = HexUtil.formatHex(
					Integer.toHexString(register.getRegisterBytes()), 4, true);
			String addHexString = HexUtil.resolveAddress(register);

			sb.append("(").append(name).append(",").append(i2cPort).append(",")
					.append(deviceAddress)
					.append(",")
					.append(HexUtil.formatHex32(addHexString, true))
					.append(",").append(addressBytes).append(",")
					.append(registerBytes).append(")");
			pro.put(sb.toString(), register.getValue());
		}
		return pro;
	}

	public static ArrayList<Register> fromSimpleMap(PropertyFile pro)
			throws InvalidHexStringException {
		// Any malformed key makes the whole call return null: no parentheses, no comma, or other
		// than two fields.
		List<String> keys = pro.getKeys();
		ArrayList<Register> registers = new ArrayList<Register>();
		String address = null;
		String value = null;
		String name = null;
		 Map<String,String> valueMap=pro.getValues();
		 for (int i = 0; i < keys.size(); i++) {
			 String  pairs[] ;
			 String key=keys.get(i);
								// The value is normalised to prefixed 32-bit form before the key
								// is checked.
								value = HexUtil.formatHex32(valueMap.get(key),true);
								if (key.charAt(0) == '(' && key.charAt(key.length() - 1) == ')') {
									key = key.substring(1, key.length() - 1);
									if (key.indexOf(",") != -1) {
										pairs = key.split(",");
										if (pairs.length == 2) {
										} else {
											return null;
										}
									} else {
										return null;
									}
				
								} else {
									return null;
								}
				
									// The address is normalised the same way, and an empty name
									// becomes a null name on the Register.
									address = HexUtil.formatHex32(pairs[1],true);
									name = pairs[0];
									Register r = new Register();
									if (name.equals("")) {
										r.setName(null);
									} else {
										r.setName(name);
									}
									r.setValue(value);
									r.setAddress(address);
									registers.add(r);
			
							}
			
		
		return registers;
	}

	public static void copyToReadData(Properties pro, AddressValueMap readData) throws InvalidHexStringException {
		// Each String key is treated as an address and its String value as a word. Both are
		// normalised to prefixed 32-bit form before being stored in readData; other entries are
		// skipped.
		Set<Object> keySet = pro.keySet();
		for (Object object : keySet) {
			if (object instanceof String) {
				String key = (String) object;
				Object valueObj = pro.get(key);
				if (valueObj instanceof String) {
					String value = (String) valueObj;
					readData.setValue(HexUtil.formatHex32(key, true), HexUtil.formatHex32(value, true));
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Register> fromSimpleProperties(Properties pro) throws InvalidHexStringException {
		// Behaves like fromSimpleMap, but entries come in Properties hash order and non-String
		// keys or values are skipped.
		Object[] keys = pro.keySet().toArray();
		ArrayList<Register> registers = new ArrayList<Register>();
		String address = null;
		String value = null;
		String name = null;
		Object object = null;
		for (int i = 0; i < keys.length; i++) {
			object = keys[i];
			if (object instanceof String) {
				String key = (String) object;
				Object valueObj = pro.get(key);
				if (valueObj instanceof String) {
					value = HexUtil.formatHex32((String) valueObj, true);
					if (key.charAt(0) == '(' && key.charAt(key.length() - 1) == ')') {
						key = key.substring(1, key.length() - 1);
						if (key.indexOf(",") != -1) {
							String[] pairs = key.split(",");
							if (pairs.length == 2) {
							} else {
								return null;
							}
						} else {
							return null;
						}
	
					} else {
						return null;
					}
	
					String[] pairs = key.split(",");
					if (pairs.length == 2) {
						address = HexUtil.formatHex32(pairs[1],true);
						name = pairs[0];
						Register r = new Register();
						if (name.equals("")) {
							r.setName(null);
						} else {
							r.setName(name);
						}
						r.setValue(value);
						r.setAddress(address);
						registers.add(r);
					} else {
						return null;
					}
				}
			}
		}
		return registers;
	}

	public static void writeMemoryDump(File file, byte[] data, int startAddress) throws InvalidHexStringException, IOException {
		FileOutputStream outputStream = null;
		String BLANK = " ";
		// Rows pair an unprefixed address with its word text, four bytes per row.
		String[][] wordMapping = HexConverter.buildWordMappings(data, startAddress, false);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < wordMapping.length; i++) {
			// Every fourth word starts a new line with its address, so the text opens with a
			// newline and each line holds up to four words. For example, 20 bytes from address 0
			// give a line at 0 with four words and a line at 0x10 with one.
			if (i % 4 == 0)
				sb.append("\n").append(wordMapping[i][0]).append(":");
			sb.append(BLANK).append(wordMapping[i][1]);
		}
		try {
			outputStream = new FileOutputStream(file);
			// The text is encoded with the platform's file.encoding, the same charset
			// readNonCommentLines reads it back with.
			outputStream.write(sb.toString().getBytes(
					System.getProperty("file.encoding")));
		} finally {
			if (outputStream != null) {
				// A failure while closing is dropped, but a write failure still propagates.
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	
	}

	public static List<String> readNonCommentLines(File file) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file),
					System.getProperty("file.encoding")));
			String readLine = null;
			// Lines are trimmed, and blank lines or lines starting with '#' are dropped. This also
			// drops the leading empty line that writeMemoryDump emits.
			while ((readLine = reader.readLine()) != null) {
				readLine = readLine.trim();
				if (readLine.length() == 0) {
					continue;
				} else if (readLine.startsWith("#")) {
					continue;
				} else {
					lines.add(readLine);
				}
			}
		} catch (FileNotFoundException e) {
			// A missing or unreadable file only prints a stack trace. The caller gets the lines
			// read so far, possibly none.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}

		}

		return lines;
	}

	public static String[][] parseDataLines(List<String> lines) {
		// Empty input and every validation failure below show an error dialog and return an empty
		// array, never null.
		if (lines.size() == 0) {
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.Error,
					Messages.RegisterComm_Invalid_Data_Format);
			return new String[0][0];
		}
		String[] split;
		String line;
		String[][] data = new String[lines.size()][];
		for (int i = 0; i < lines.size(); i++) {
			line = lines.get(i);
			// Runs of colons and whitespace separate tokens, so "00001000: aa bb" splits into
			// address "00001000" and two words.
			split = line.split("[:\\s]{1,}");
			data[i] = split;
			// The first line is accepted unchecked. Each later line must be all hex and must start
			// where the previous line ended.
			if (i != 0) {
				try {
					for (int j = 0; j < split.length; j++) {

						if (!HexUtil.isValidHex(split[j]))

						{
							MessageDialog
									.openError(
											Display.getDefault()
													.getActiveShell(),
											Messages.Error,
											Messages.ReadWriteHandler_InvalidHexString_Exception);
							return new String[0][0];
						}
					}
					// The expected address is the previous address plus 4 bytes per word on the
					// previous line: "1000" followed by four words expects "1010".
					String nextAddress = HexUtil.addHex(data[i - 1][0],
							Integer.toHexString(4 * (data[i - 1].length - 1)));
					String regularNextAddress = HexUtil.formatHex32(nextAddress, false);
					// Both addresses go through formatHex32 before comparing, so differently
					// padded forms of the same address match.
					String regularRealAddress = HexUtil.formatHex32(data[i][0], false);
					if (!regularRealAddress.equals(regularNextAddress)) {
						MessageDialog
								.openError(
										Display.getDefault().getActiveShell(),
										Messages.Error,
										Messages.ReadWriteHandler_InvalidHexString_Exception);
						return new String[0][0];
					}
				} catch (InvalidHexStringException e) {
					MessageDialog
							.openError(
									Display.getDefault().getActiveShell(),
									Messages.Error,
									Messages.ReadWriteHandler_InvalidHexString_Exception);
					return new String[0][0];
				}
			}
		}
		return data;
	}

	public static byte[] readHexFileBytes(File file) throws InvalidHexStringException {

		List<String> lines = readNonCommentLines(file);
		if (lines.size() == 0)
			return new byte[0];
		// An empty array here means parseDataLines already reported the problem to the user.
		String[][] data = parseDataLines(lines);
		// parseDataLines returns an empty array after reporting invalid data
		if (data.length == 0)
			return new byte[0];
		// Lines may hold different numbers of words (the last one often fewer).
		ByteArrayOutputStream byteData = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			// Token 0 is the address and is skipped. Each word becomes bytes through
			// HexUtil.wordToBytes and is appended in file order.
			for (int j = 1; j < data[i].length; j++) {
				byte[] wordBytes = HexUtil.wordToBytes(data[i][j]);
				byteData.write(wordBytes, 0, wordBytes.length);
			}
		}
		return byteData.toByteArray();
	}

}
