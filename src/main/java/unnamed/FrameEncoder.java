/*
 * A utility class that cannot be instantiated and holds only static helpers.
 */
package unnamed;

/**
 * Turns the frames that ProtocolUtil builds as int values into the bytes sent on the wire.
 */
public class FrameEncoder {

	private FrameEncoder() {
	}

	/**
	 * @param values frame values, one byte each
	 * @return each value masked to a byte
	 */
	public static byte[] toBytes(int[] values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// Only the low 8 bits are kept: 0x1A5 becomes 0xA5, and -1 becomes the byte 0xFF.
			bytes[i] = (byte) (values[i] & 0xFF);
		}
		return bytes;
	}
}
