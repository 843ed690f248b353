package unnamed;

public class DecimalFormatter extends NumberFormat {

	public DecimalFormatter(String name) {
		super(name);
	}

	public String toText(byte[] bytes) {
		long l = HexUtil.bytesToLong(bytes);
		return new StringBuilder(String.valueOf(l)).toString();
	}

	public byte[] fromText(String textValue, int byteCount) {
		// Takes signed decimal text. Bad text throws NumberFormatException, not
		// InvalidHexStringException.
		long l = Long.parseLong(textValue);
		return HexUtil.longToBytes(l, byteCount);
	}

}
