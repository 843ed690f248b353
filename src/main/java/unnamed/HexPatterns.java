package unnamed;

import java.util.regex.Pattern;

public class HexPatterns {

    static final Pattern singleBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,2}|[0-9a-fA-F]{1,2}");
    static final Pattern twoBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,4}|[0-9a-fA-F]{1,4}");
    static final Pattern threeBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,6}|[0-9a-fA-F]{1,6}");
    static final Pattern fourBytePattern = Pattern.compile("0|0x[0-9a-fA-F]{0,8}|[0-9a-fA-F]{1,8}");

    /**
     * Matches a lone 0, "0x" with up to 2 * bytes hex digits, or 1 to 2 * bytes bare hex digits.
     * Sizes 1 to 4 reuse the precompiled patterns; any other size compiles a new one on each call.
     * For example, 5 bytes allows 10 digits.
     */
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
            return Pattern.compile("0|0x[0-9a-fA-F]{0," + bytes * 2 + "}|[0-9a-fA-F]{1," + bytes * 2 + "}");
        }
    }

}
