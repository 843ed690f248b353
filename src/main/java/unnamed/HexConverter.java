/*
 * Converts between hex text and byte arrays in a little-endian word layout, and pulls word tokens
 * out of device dump text. hexToBytesOfLength reads hex digit pairs from the right, so index 0
 * holds the rightmost pair, while bytesToHex prepends each byte, so each undoes the other:
 * "00112233" becomes {0x33,0x22,0x11,0x00} and back again. buildWordMappings and the HexUtil
 * helpers rely on this layout, and extractWords picks one of two line parsers from the first line
 * alone.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.obvelin.exceptions.InvalidHexStringException;

public class HexConverter {
	public static String[][] buildWordMappings(byte[] data, int startAddress, boolean withPrefix)
			throws InvalidHexStringException {
		// Integer division drops any trailing one to three bytes, so 10 bytes give two rows.
		int len = data.length / 4;
		String[][] mappings = new String[len][2];
		byte[] word = new byte[4];
		for (int i = 0; i < mappings.length; i++) {
			System.arraycopy(data, i * 4, word, 0, word.length);
			// Column 0 is the word's address, startAddress plus 4 per word: a start of 0x100 gives
			// 100, 104, 108. Only this column takes the prefix flag.
			mappings[i][0] = HexUtil.formatHex32(Integer.toHexString(startAddress + i * 4), withPrefix);
			System.arraycopy(data, i * 4, word, 0, word.length);
			// bytesToHex reverses the word, so bytes 78 56 34 12 show as 12345678.
			mappings[i][1] = HexUtil.formatHex32(HexUtil.bytesToHex(word),false);
		}
		return mappings;

	}

	public static byte[] hexStringsToBytes(List<String> hexStringsBytes) {
		// The first string's decoded length sets the stride for every string, so all strings must
		// decode to that length. An empty list fails at get(0).
		String str = hexStringsBytes.get(0);
		byte[] temp = hexStringToBytes(str);
		int tempLen = temp.length;
		byte[] bytes = new byte[hexStringsBytes.size() * tempLen];
		for (int i = 0; i < hexStringsBytes.size(); i++) {
			str = hexStringsBytes.get(i);
			temp = hexStringToBytes(str);
			System.arraycopy(temp, 0, bytes, i * tempLen, tempLen);
		}
		return bytes;
	}

	public static byte[] hexStringToBytes(String hexStrings) {
		// An odd length makes byteCount*2 differ from the length, so "abc" yields null instead of
		// bytes.
		return hexToBytesOfLength(hexStrings, hexStrings.length() / 2);
	}

	private static List<String> extractDumpWords(List<String> receivedLines) {
		List<String> list = new ArrayList<String>();
		boolean start = false;
		int indexOf;
		for (String readLine : receivedLines) {
			indexOf = readLine.indexOf("00000:");
			if (indexOf != -1 && !start)
				start = true;
			// Words follow the first "0:" on the line, as in "00001000: ...". Lines without it are
			// skipped.
			indexOf = readLine.indexOf("0:");
			if (indexOf == -1) {
				continue;
			}
			readLine = readLine.substring(indexOf + 2);
			String[] split = readLine.trim().split(" ");
			// The final token of each line is dropped here. The loop below also leaves out the
			// last remaining token and stops at the first empty token, which two adjacent spaces
			// produce.
			split = Arrays.copyOf(split, split.length - 1);
			for (int i = 0; i < split.length - 1; i++) {
				if (split[i].length() != 0)
					list.add(split[i]);
				else {
					break;
				}
			}
		}
		((ArrayList<String>) list).trimToSize();
		return list;
	}

	public static List<String> extractWords(List<String> receivedLines) {
		// Only the first line decides the format, and an empty list throws from get(0).
		if (receivedLines.get(0).indexOf("himd.l") > -1) {
			return extractHimdWords(receivedLines);
		} else {
			return extractDumpWords(receivedLines);
		}
	}

	private static List<String> extractHimdWords(List<String> receivedLines) {
		List<String> list = new ArrayList<String>();
		boolean start = false;
		int indexOf;
		for (String readLine : receivedLines) {
			indexOf = readLine.indexOf("0000:");
			if (indexOf != -1 && !start)
				start = true;
			indexOf = readLine.indexOf("0:");
			if (indexOf == -1) {
				continue;
			}
			readLine = readLine.substring(indexOf + 2);
			String[] split = readLine.trim().split(" ");
			// Unlike the dump parser, every token after "0:" is kept, including empty ones.
			for (int i = 0; i < split.length; i++) {
				list.add(split[i]);
			}
		}
		((ArrayList<String>) list).trimToSize();
		return list;
	}

	public static byte parseHexByte(String hexByte) {
		// Parsing to int and casting keeps the low byte, so "ff" becomes -1.
		return (byte) Integer.parseInt(hexByte, 16);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Prepending puts the last array byte first, which is the reverse of
			// hexToBytesOfLength.
			sb.insert(0, byteToHex(b));
		}
		return sb.toString();
	}

	private static byte[] hexToBytesOfLength(String hexWordString, int byteCount) {
		// A null string or one of the wrong length gives null rather than an exception.
		if (hexWordString != null && hexWordString.length() == byteCount * 2) {
			int length = hexWordString.length();
			byte[] data = new byte[byteCount];
			for (int i = 0; i < data.length; i++) {
				// Pair i is taken from the right end: for "11223344", i=0 reads "44" at positions
				// 6 to 8.
				int start = length - (i + 1) * 2;
				int end = start + 2;
				String hexByte = hexWordString.substring(start, end);
				data[i] = parseHexByte(hexByte);
			}
			return data;
		} else {
			return null;
		}
	}

	public static byte[] hexWordToBytes(String hexWordString) {
		return hexToBytesOfLength(hexWordString, 4);
	}

	public static String addHexAddresses(String base, String offset) {
		long baseValue = Long.parseLong(base, 16);
		long offsetValue = Long.parseLong(offset, 16);
		String hexString = Long.toHexString(baseValue + offsetValue);
		// Padding never shortens, so the result can be longer than base: "00fc" plus "4" gives
		// "100", padded to "0100", while "ff" plus "1" stays "100".
		return HexConverter.padWithZeros(hexString, base.length());
	}

	public static String withHexPrefix(String hexString) {
		if (!hexString.startsWith("0x")) {
			return "0x" + hexString;
		}
		return hexString;
	}

	public static String padWithZeros(String hex, int len) {

		if (hex.length() == len)
			return hex;
		StringBuilder sb = new StringBuilder(hex);
		while (sb.length() < len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	public static String decimalListToHex(String dec, int len) {
		int[] decint = new int[len];
		String[] decString = dec.split("-");
		StringBuffer sb = new StringBuffer();
		// Parts are taken from last to first, each as at least two hex digits: "10-2" gives "02"
		// then "0a", so "020a". len must be at least the number of parts, or the array index
		// overflows.
		for (int i = decString.length - 1; i >=0; i--) {
			decint[i] = Integer.parseInt(decString[i]);
			String hex = Integer.toHexString(decint[i]);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			sb = sb.append(hex);
			}

		return sb.toString();
	}

	
	public static String byteToHex(byte byteValue) {
		// Masking with 0xFF stops sign extension, so -1 prints as "ff" instead of "ffffffff".
		return padWithZeros(Integer.toHexString(byteValue & 0xFF), 2);
	}

	public static void demo(String[] args) {
		List<String> list = new ArrayList<String>();
		list.add("00112233");
		list.add("44556677");
		// Prints 00112233 and then 44556677, because decoding and bytesToHex reverse each other.
		byte[] bytes = HexConverter.hexStringsToBytes(list);
		String hexWordString = HexConverter.bytesToHex(Arrays.copyOfRange(
				bytes, 0, 4));
		System.out.println(hexWordString);
		System.out.println(HexConverter.bytesToHex(Arrays.copyOfRange(bytes, 4,
				8)));
	}
}
