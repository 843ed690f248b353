package unnamed;

import java.util.regex.Pattern;

public class HexPatterns2 {
	/**
	 * All patterns are used with matches(), so the whole string must fit. Only a lowercase "0x"
	 * prefix is accepted, and extra leading zeros count against the width, so "0x00FF" fails
	 * PREFIXED_BYTE.
	 */
	public static final Pattern PREFIXED_BYTE = Pattern.compile("0x[0-9a-fA-F]{1,2}");

	public static final Pattern PREFIXED_WORD = Pattern.compile("0x[0-9a-fA-F]{1,4}");

	public static final Pattern PREFIXED_3_BYTE = Pattern.compile("0x[0-9a-fA-F]{1,6}");

	public static final Pattern PREFIXED_DWORD = Pattern.compile("0x[0-9a-fA-F]{1,8}");

	public static final Pattern BYTE = Pattern.compile("[0-9a-fA-F]{1,2}");

	public static final Pattern WORD = Pattern.compile("[0-9a-fA-F]{1,4}");

	public static final Pattern DWORD = Pattern.compile("[0-9a-fA-F]{1,8}");

	/**
	 * A bare "0" is accepted as zero without a prefix.
	 */
	public static final Pattern ZERO_OR_PREFIXED_BYTE = Pattern.compile("0|0x[0-9a-fA-F]{1,2}");

	public static final Pattern ZERO_OR_PREFIXED_DWORD = Pattern.compile("0|0x[0-9a-fA-F]{1,8}");

	public static final String END_MARKER = "[END]";

	public static final String PREFIX = "0x";

	public static final Pattern ANY_BYTE = Pattern.compile("0|0x[0-9a-fA-F]{1,2}|[0-9a-fA-F]{1,2}");

	public static final Pattern ANY_DWORD = Pattern.compile("0|0x[0-9a-fA-F]{1,8}|[0-9a-fA-F]{1,8}");

	/**
	 * Null gives false. Otherwise up to 8 hex digits are allowed.
	 */
	public static boolean isHexValue(final String hexString, final boolean prefixed) {
		if (hexString == null) {
			return false;
		}

		if (prefixed) {
			return PREFIXED_DWORD.matcher(hexString).matches();
		} else {
			return DWORD.matcher(hexString).matches();
		}
	}

	public static boolean isHexByte(final String hexString, final boolean prefixed) {
		if (hexString == null) {
			return false;
		}

		if (prefixed) {
			return PREFIXED_BYTE.matcher(hexString).matches();
		} else {
			return BYTE.matcher(hexString).matches();
		}
	}

	public static boolean isPrefixedHexValue(final String hexString) {
		return isHexValue(hexString, true);
	}

	public static boolean isPrefixedHexByte(final String hexString) {
		return isHexByte(hexString, true);
	}

	/**
	 * Sizes 1, 2 and 3 allow 2, 4 and 6 digits. Any other size, including 0 or negative, falls
	 * back to 8 digits.
	 */
	public static boolean isValidForRegisterBytes(final int registerBytes, final String value) {
		if (registerBytes == 1) {
			return isPrefixedHexByte(value);
		} else if (registerBytes == 2) {
			return PREFIXED_WORD.matcher(value).matches();
		} else if (registerBytes == 3) {
			return PREFIXED_3_BYTE.matcher(value).matches();
		} else {
			return isPrefixedHexValue(value);
		}
	}
}
