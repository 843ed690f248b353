/*
 * Static helpers for a framed byte protocol. computeCrc16 checksums int arrays that hold one byte
 * value per element. buildHeaderFrame and buildCommandFrame encode a command string and end each
 * frame with the two CRC bytes of everything before them. decrypt reverses AES encryption with a
 * key derived by deriveAesKey from a fixed seed. The class also holds shared frame marks, mode
 * values, buffer size, timeouts and the retry count.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class ProtocolUtil {

	// 协议帧头标志

	static final int BYTE_FE_A = 0xFE;

	static final int BYTE_FE_B = 0xFE;

	static final int BYTE_DA = 0xDA;

	static final int BYTE_ED = 0xED;

	public static final int HEADER_MARK = 0xAB;

	// 命令头标志
	static final int COMMAND_MARK = 0xCD;

	// 响应的标志
	public static final int BYTE_AA = 0xAA;

	protected static final int BYTE_55 = 0x55;

	// 命令帧和命令帧响应工作模式
	static final int MODE_ONE = 0x01;

	static final int MODE_TWO = 0x02;

	static final int MODE_THREE = 0x03;

	// 缓冲区的大小定义
	static final int BUFFER_SIZE = 1024;

	public static final int TIMEOUT_SHORT = 30;

	protected static final int TIMEOUT_MEDIUM = 150;
	// 重试次数
	protected static final int RETRY_COUNT = 30;
	protected static final int TIMEOUT_MS = 5000;
	// 更长的超时时间10秒
	public static final int LONG_TIMEOUT_MS = 10000;

	// AES加密密钥
	private static String AES_KEY_SEED = "<AES_KEY_SEED>";
	/**
	 * A 256-entry lookup table indexed by the high byte of the running CRC; computeCrc16 masks the
	 * index to 0..255.
	 */
	static final int[] CRC16_TABLE = new int[] { 0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a,
			0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef, 0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6, 0x9339, 0x8318, 0xb37b,
			0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de, 0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4, 0x5485, 0xa56a, 0xb54b, 0x8528,
			0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d, 0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6, 0x5695, 0x46b4, 0xb75b, 0xa77a, 0x9719,
			0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc, 0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823, 0xc9cc, 0xd9ed, 0xe98e,
			0xf9af, 0x8948, 0x9969, 0xa90a, 0xb92b, 0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12, 0xdbfd, 0xcbdc, 0xfbbf,
			0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a, 0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41, 0xedae, 0xfd8f, 0xcdec,
			0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49, 0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32, 0x1e51, 0x0e70, 0xff9f, 0xefbe, 0xdfdd,
			0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78, 0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f, 0x1080, 0x00a1, 0x30c2,
			0x20e3, 0x5004, 0x4025, 0x7046, 0x6067, 0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e, 0x02b1, 0x1290, 0x22f3,
			0x32d2, 0x4235, 0x5214, 0x6277, 0x7256, 0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d, 0x34e2, 0x24c3, 0x14a0,
			0x0481, 0x7466, 0x6447, 0x5424, 0x4405, 0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e, 0xc71d, 0xd73c, 0x26d3, 0x36f2, 0x0691,
			0x16b0, 0x6657, 0x7676, 0x4615, 0x5634, 0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab, 0x5844, 0x4865, 0x7806,
			0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3, 0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a, 0x4a75, 0x5a54, 0x6a37,
			0x7a16, 0x0af1, 0x1ad0, 0x2ab3, 0x3a92, 0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9, 0x7c26, 0x6c07, 0x5c64,
			0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1, 0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9, 0x9ff8, 0x6e17, 0x7e36, 0x4e55,
			0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0 };

	/**
	 * For each element, the algorithm shifts the running value left 8 bits, ORs in the element and
	 * XORs the table entry for the old high byte. Elements must be 0..255, because larger values
	 * would spill into the bits used as the next index. length must not exceed packet.length.
	 */
	public static int computeCrc16(int[] packet, int length, int calc_mode) { // pack is byte

		int crc16 = 0;
		for (int i = 0; i < length; i++) {
			crc16 = (crc16 << 8 | packet[i]) ^ CRC16_TABLE[(crc16 >>> 8) & 0x00FF];
		}
		// calc_mode is not used; two zero bytes are always appended
		for (int i = 0; i < 2; i++) {
			crc16 = (crc16 << 8) ^ CRC16_TABLE[(crc16 >>> 8) & 0x00FF];
		}

		// Bits above 16 build up in the int during the loop; only the low 16 are returned.
		return crc16 & 0xFFFF;
	}

	/**
	 * create data block by number N
	 * 
	 * @param length
	 */
	public static FileInfo[] createDataBlocks(int length) {
		// Every slot holds a new FileInfo, so none is null; a length of 0 gives an empty array.
		FileInfo[] files = new FileInfo[length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new FileInfo();
		}
		return files;
	}

	public static int[] buildHeaderFrame(String command) {

		int[] frame = new int[5];
		int length;
		try {
			// The length counts bytes in the platform encoding, not characters; "AB" in an
			// ASCII-compatible encoding gives 2, so frame[1]=0 and frame[2]=2.
			length = command.getBytes(System.getProperty("file.encoding")).length;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Returns null when the platform encoding name is unsupported, so callers must check
			// for it.
			return null;
		}
		int crc = 0;
		frame[0] = HEADER_MARK;
		frame[1] = length >> 8;
		frame[2] = length & 0xFF;
		// The CRC covers only the mark and the two length bytes, indexes 0..2.
		crc = ProtocolUtil.computeCrc16(frame, frame.length - 2, MODE_ONE);
		frame[3] = crc >> 8;
		frame[4] = crc & 0xFF;

		return frame;
	}

	public static int[] buildCommandFrame(String command) {
		byte[] bytes;

		try {
			bytes = command.getBytes(System.getProperty("file.encoding"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		// The frame holds the mark, then the command bytes, then two CRC bytes; "AB" gives 5
		// elements with the CRC over indexes 0..2.
		int[] commandFrame = new int[bytes.length + 3];
		commandFrame[0] = ProtocolUtil.COMMAND_MARK;
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns signed bytes into 0..255, which computeCrc16 requires.
			commandFrame[i + 1] = bytes[i] & 0xff;
		}

		int crc = ProtocolUtil.computeCrc16(commandFrame, commandFrame.length - 2, ProtocolUtil.MODE_ONE);
		commandFrame[bytes.length + 1] = crc >> 8;
		commandFrame[bytes.length + 2] = crc & 0xff;
		return commandFrame;
	}

	/**
	 * 清空指定的字符串缓冲区
	 * 
	 * @param buffer
	 */
	public static void clearBuffer(StringBuffer buffer) {
		// A null or already empty buffer is left untouched.
		if (buffer == null) {
			return;
		}
		int length = buffer.length();
		if (length > 0) {
			buffer.delete(0, length);
		}
	}

	public static byte[] decrypt(byte[] content) {
		try {
			// The key is derived again on every call.
			byte[] enCodeFormat = deriveAesKey(AES_KEY_SEED);

			SecretKeySpec skeySpec = new SecretKeySpec(enCodeFormat, "AES");
			// "AES" alone leaves the mode and padding to the provider's default.
			Cipher cipher = Cipher.getInstance("AES");

			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] original = cipher.doFinal(content);

			return original;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		// Bad input length, bad padding or a missing algorithm is caught, printed and turned into
		// a null result.
		return null;

	}

	private static byte[] deriveAesKey(String b) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");

			md.update(b.getBytes("UTF-8"));
			// The 16-byte MD5 digest is the AES-128 key length.
			byte[] digest = md.digest(); // 128 bits (16 bytes)
			return digest;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

}
