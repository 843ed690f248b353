package unnamed;

public class DecimalFormatter extends NumberFormat {

	public DecimalFormatter(String name) {
		super(name);
	}

	public String toText(byte[] bytes) {
		long value = HexUtil.bytesToLong(bytes);
		return new StringBuilder(String.valueOf(value)).toString();
	}

	public byte[] fromText(String textValue, int byteCount) {
		// Takes signed decimal text. Bad text throws NumberFormatException, not
		// InvalidHexStringException.
		long value = Long.parseLong(textValue);
		return HexUtil.longToBytes(value, byteCount);
	}

}
