package unnamed;

import org.obvelin.exceptions.InvalidHexStringException;

public abstract class NumberFormat {
	private static final NumberFormat HEX = new HexFormatter("Hex");

	private static final NumberFormat DEC = new DecimalFormatter("Dec");

	/**
	 * The first format whose name matches exactly wins. fromIdentifier returns null for an unknown
	 * name.
	 */
	private static final NumberFormat[] ALL = new NumberFormat[] { HEX, DEC };

	public static NumberFormat fromIdentifier(String name) {
		for (NumberFormat format : ALL) {
			if (format.getName().equals(name)) {
				return format;
			}
		}
		return null;
	}

	public static String[] getNames() {
		// Returns a copy so callers cannot change the shared array.
		return names.clone();
	}

	/**
	 * Must stay below ALL. The static block reads ALL, which would still be null if it came after
	 * this.
	 */
	private static String[] names = new String[ALL.length];
	static {
		for (int i = 0; i < names.length; i++) {
			names[i] = ALL[i].name;
		}
	}

	private String name;

	public NumberFormat(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 数字到文本
	 * 
	 * @param bytes
	 *            字节数组
	 * @return 文本
	 */
	public abstract String toText(byte[] bytes);

	/**
	 * 文本到字节数组
	 * 
	 * @param textValue
	 *            文本值
	 * @param byteCount
	 *            需要的字节数
	 * @return 字节数组
	 * @throws InvalidHexStringException
	 */
	public abstract byte[] fromText(String textValue, int byteCount)
			throws InvalidHexStringException;
}
