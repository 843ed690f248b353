/*
 * Regular expressions and checks for hex strings sized in bytes, with or without a 0x prefix.
 * getPatternForBytes returns patterns that accept a lone 0, 0x followed by up to two digits per
 * byte, or one to two digits per byte unprefixed. isValidForRegisterBytes always requires the
 * prefix and chooses the width from the register's byte count. Every check uses matches(), so the
 * whole string must fit, not just a part of it.
 */
package unnamed;

import java.util.regex.Pattern;

public class HexPatterns {

    /**
     * For one byte, "0", "0x", "0xF", "0x1f", "7" and "ff" match, while "0x123" and "100" do not.
     */
    static final Pattern singleBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,2}|[0-9a-fA-F]{1,2}");
    static final Pattern twoBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,4}|[0-9a-fA-F]{1,4}");
    static final Pattern threeBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,6}|[0-9a-fA-F]{1,6}");
    static final Pattern fourBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,8}|[0-9a-fA-F]{1,8}");

    public static Pattern getPatternForBytes(int bytes) {

        switch (bytes) {
        case 1:
            return singleBytePattern;
        case 2:
            return twoBytePattern;
        case 3:
            return threeBytePattern;
        case 4:
            return fourBytePattern;
        default:
            // Sizes above four compile a new pattern on each call. For example, 5 bytes allows up
            // to 10 digits.
            return Pattern.compile("0|0x[0-9a-fA-F]{0," + bytes * 2 + "}|[0-9a-fA-F]{1," + bytes * 2 + "}");
        }
    }

    public static final Pattern PREFIXED_BYTE = Pattern.compile("0x[0-9a-fA-F]{1,2}");

    public static final Pattern PREFIXED_WORD = Pattern.compile("0x[0-9a-fA-F]{1,4}");

    public static final Pattern PREFIXED_3_BYTE = Pattern.compile("0x[0-9a-fA-F]{1,6}");

    public static final Pattern PREFIXED_DWORD = Pattern.compile("0x[0-9a-fA-F]{1,8}");

    public static final Pattern BYTE = Pattern.compile("[0-9a-fA-F]{1,2}");

    public static final Pattern WORD = Pattern.compile("[0-9a-fA-F]{1,4}");

    public static final Pattern DWORD = Pattern.compile("[0-9a-fA-F]{1,8}");

    /**
     * Unlike the PREFIXED_ patterns, these also accept a bare 0.
     */
    public static final Pattern ZERO_OR_PREFIXED_BYTE = Pattern.compile("0|0x[0-9a-fA-F]{1,2}");

    public static final Pattern ZERO_OR_PREFIXED_DWORD = Pattern.compile("0|0x[0-9a-fA-F]{1,8}");

    public static final String END_MARKER = "[END]";

    public static final String PREFIX = "0x";

    public static final Pattern ANY_BYTE = Pattern.compile("0|0x[0-9a-fA-F]{1,2}|[0-9a-fA-F]{1,2}");

    public static final Pattern ANY_DWORD = Pattern.compile("0|0x[0-9a-fA-F]{1,8}|[0-9a-fA-F]{1,8}");

    public static boolean isHexValue(final String hexString, final boolean prefixed) {
        // Null yields false instead of reaching the matcher.
        if (hexString == null) {
            return false;
        }

        if (prefixed) {
            // The prefixed form allows one to eight digits, for example "0x1" or "0xDEADBEEF";
            // "1F" needs prefixed set to false.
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
     * Counts 1 to 3 choose the byte, word and three-byte prefixed patterns; every other count,
     * including 0, uses the dword check. Null gives false except for counts 2 and 3, which pass it
     * straight to the matcher.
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
