package unnamed;

import org.obvelin.exceptions.InvalidHexStringException;

public class HexFormatter extends NumberFormat {

	public HexFormatter(String name) {
		super(name);
	}

	public String toText(byte[] bytes) {
		return HexUtil.bytesToHex(bytes);
	}

	public byte[] fromText(String textValue, int byteCount)
			throws InvalidHexStringException {
		// The text is padded to byteCount*2 hex digits before conversion, e.g. 4 digits for 2
		// bytes.
		String dataString = HexUtil.padHex(textValue, byteCount * 2);
		return HexUtil.hexToBytes(dataString);
	}

}
