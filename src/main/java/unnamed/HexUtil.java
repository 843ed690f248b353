/*
 * Converts between hex strings, byte arrays and long values for register addresses and memory
 * dumps. Strings usually pass through stripHexPrefix, which accepts one to eight hex digits with
 * or without a lower-case 0x prefix and throws InvalidHexStringException otherwise. They are then
 * parsed, added or padded with padHex. Byte arrays are little-endian throughout: index 0 holds the
 * lowest-order byte, matching parseHexFixed, bytesToLong and longToBytes. Register addresses are
 * built from a base address plus an offset, as a prefixed string or as a long.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.obvelin.exceptions.InvalidHexStringException;

public class HexUtil {
    static Logger logger = LogManager.getLogger(HexUtil.class);

    public final static String hexPrefix = "0x";
    /**
     * Upper-case 0X is not accepted and nine or more digits never match, so every method that
     * strips a prefix also limits values to 32 bits.
     */
    private static Pattern prefixedPattern = Pattern.compile("0x[0-9a-fA-F]{1,8}");
    private static Pattern bareHexPattern = Pattern.compile("[0-9a-fA-F]{1,8}");

    /**
     * Determine if a string is a HEX number.
     *
     * @param hexString  the string to test.
     * @param withPrefix true the string must begin with 0x. false, must not contains a 0x prefix.
     * @return true, for valid HEX character strings, false otherwise.
     */
    public static boolean isHex(String hexString, boolean withPrefix) {

        // Both patterns must match the whole string, so isHex("0x1F", false) and isHex("1F", true)
        // are both false.
        if (withPrefix)
            return prefixedPattern.matcher(hexString).matches();
        else
            return bareHexPattern.matcher(hexString).matches();
    }

    /**
     * Determine if a string is a HEX number, with or without the 0x prefix.
     *
     * @see #isHex
     */
    public static boolean isValidHex(String hex) {
        // The two patterns never match the same string, so this is true exactly when
        // stripHexPrefix would not throw.
        if (isHex(hex, false) || isHex(hex, true)) {
            return true;
        }
        return false;
    }

    /**
     * Add two hex number strings together.  Inputs with or without a '0x' prefix are acceptable and
     * need not be the same length.  Output is left padded with zeros to the length of the first input
     * and always carries the '0x' prefix.
     *
     * @param hexStr1 a hex number string. Example: 0x1E780020
     * @param hexStr2 another hex number string. Example: 0x00000004
     * @return the result of adding the two input hex strings
     * @throws InvalidHexStringException when a string does not have proper hex formatting
     */
    public static String addHex(String hexStr1, String hexStr2)
            throws InvalidHexStringException {
        // Example: "0x1E780020" and "4" strip to "1E780020" and "4", add to "1e780024" padded to
        // eight digits, and return "0x1e780024"; digits come back lower case.
        String result = addHexRaw(stripHexPrefix(hexStr1),
                stripHexPrefix(hexStr2));

        return ensurePrefix(result);
    }

    /*
     * Remove the 0x interpreted HEX prefix if present.  
     * Non 0x prefixed bare hex strings are acceptable.
     * Mixed prefixed / non-prefixed is not acceptable.
     * 
     * So for example, a string like "0x9876xyz" would return an error
     * because the string is mis-prefixed.
     * 
     * InvalidHexStringException may be thrown to indicate
     * issue with a hex representation. @see InvalidHexStringException
     */
    public static String stripHexPrefix(String hexString)
            throws InvalidHexStringException {
        // The bare form is tested first; an empty string or a lone "0x" matches neither form and
        // throws.
        String result;
        /*
         * What is the structure of the string?
         */
        if (bareHexPattern.matcher(hexString).matches()) {
            /*
             * Non Prefixed
             */
            result = hexString;
        } else if (prefixedPattern.matcher(hexString).matches()) {
            /*
             * 0x prefixed
             */
            result = hexString.substring(2);
        } else {
            /*
             * Neither form matches
             */
            throw new InvalidHexStringException(
                    Messages.ReadWriteHandler_Invalid_Hex_String + "'"
                            + hexString + "' ");
        }

        return result;
    }

    /*
     * List of Hex strings converted to bytes.
     */
    public static byte[] hexListToBytes(List<String> hexStringsBytes) throws InvalidHexStringException {

        // The first element fixes the byte width for all elements; an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        String str = hexStringsBytes.get(0);
        byte[] temp = hexToBytes(str);
        int tempLen = temp.length;

        byte[] bytes = new byte[hexStringsBytes.size() * tempLen];

        for (int i = 0; i < hexStringsBytes.size(); i++) {

            str = hexStringsBytes.get(i);
            temp = hexToBytes(str);
            // Each element is byte-reversed by hexToBytes before copying, so ["0102", "0304"]
            // gives {0x02, 0x01, 0x04, 0x03}.
            System.arraycopy(temp, 0, bytes, i * tempLen, tempLen);

        }

        return bytes;
    }


    /*
     * Convert a bare hex string to bytes, least significant byte first.  
     * 
     * For example: "76FF0033" Converts to the bytes { 0x33, 0x00, 0xff, 0x76 }.
     */
    public static byte[] hexToBytes(String hexStrings)
            throws InvalidHexStringException {
        // Input must be bare: an odd length fails the length check in parseHexFixed, and a prefix
        // reaches Integer.parseInt, which throws NumberFormatException.
        return parseHexFixed(hexStrings, hexStrings.length() / 2);
    }

    /*
     * Does the received lines from the debug server contain:
     *    himd.l 0xe0800000,8
     *     0x00: 0x00004000 0x011e0000 0x00000002 0x00000000
     * Or:
     *    himd.l 0xe0800140,16
     *     0x0140: 0x00000001 0x00000001 0x00000000 0x00000000
     *     0x0150: 0x00000000 0x00000000 0x00000000 0x00000000
     *     0x0160: 0x00000000 0x00000000 0x00000000 0x00000000
     *     0x0170: 0x00000000 0x00000000 0x00000000 0x00000000
     */
    public static List<String> parseReceivedLines(List<String> receivedLines) {
        // An empty input gives an immutable empty list without calling either parser.
        if (receivedLines.isEmpty())
            return Collections.<String>emptyList();

        boolean isHimdLine = false;
        for (String line : receivedLines) {
            // One line containing "himd.l" anywhere is enough to choose parseDumpFields for the
            // whole list.
            if (line.indexOf("himd.l") > -1) {
                isHimdLine = true;
                break;
            }
        }

        if (isHimdLine) {
            return HimdCommands.parseDumpFields(receivedLines);
        } else {
            return HimdCommands.parseDumpWords(receivedLines);
        }
    }

    /*
     * Format a 32-bit quantity in HEX.
     */
    public static String formatHex32(String hexString, boolean withPrefix)
            throws InvalidHexStringException {

        return formatHex(hexString, 32, withPrefix);
    }

    /*
     * Format a quantity of the given bit width in upper case HEX.
     */
    public static String formatHex(String hexString,
                                   int bits,
                                   boolean withPrefix)
            throws InvalidHexStringException {

        hexString = stripHexPrefix(hexString);
        // bits / 4 gives the digit count, e.g. 32 bits pad to 8 digits; padHex never shortens, so
        // longer input keeps its length.
        hexString = padHex(hexString, (bits / 4));
        // Upper-casing comes before the prefix is added, so "abc" with a prefix becomes
        // "0x00000ABC" with the prefix still lower case.
        hexString = hexString.toUpperCase();
        if (withPrefix) {
            return ensurePrefix(hexString);
        }
        return hexString;
    }

    /*
     * Extract a byte from a HEX string.
     */
    public static byte parseHexByte(String hexByte) {
        // Parses in radix 16 and keeps the low eight bits, so "ff" becomes -1; non-hex text throws
        // NumberFormatException rather than InvalidHexStringException.
        return (byte) Integer.parseInt(hexByte, 16);
    }

    /**
     * Convert a byte array, byte 0 being the least significant, into a bare hex string.
     *
     * @param data: an hex register data buffer.
     * @return the bare hex string, zero padded to two characters per byte
     * @see #bytesToLong
     */
    public static String bytesToHex(byte[] data) {
        // Example: {0x33, 0x00, 0xff, 0x76} gives 0x76FF0033 and then "76ff0033"; the long is
        // narrowed to int before formatting.
        long lval = bytesToLong(data);
        String hexStr = Integer.toHexString((int) lval);
        return padHex(hexStr, (data.length * 2));
    }

    /*
     * Parse a Word from a string.
     */
    private static byte[] parseHexFixed(String hexWordString, int byteCount)
            throws InvalidHexStringException {
        /*
         * Incoming hex string must hold exactly byteCount bytes.
         * Byte 0 of the result comes from the last two characters.
         */
        byte wordBytes[] = null;

        // A null string is rejected here, before any substring call.
        if (hexWordString == null ||
                hexWordString.length() != (byteCount * 2)) {
            throw new InvalidHexStringException(Messages.ReadWriteHandler_Invalid_Hex_String);
        }

        /*
         * Itemize bytes to decode.
         */
        int stringLength = hexWordString.length();
        wordBytes = new byte[byteCount];

        for (int i = 0; i < wordBytes.length; i++) {
            String hexByte;
            // Walks back from the end of the string: for "76FF0033", i = 0 takes characters 6 to 8
            // ("33") and i = 3 takes 0 to 2 ("76").
            int hexStart = (stringLength - (i + 1) * 2);
            int hexEnd = hexStart + 2;

            /*
             * Take 2 characters of the hex string and generate a byte from them.
             */
            hexByte = hexWordString.substring(hexStart, hexEnd);
            wordBytes[i] = parseHexByte(hexByte);
        }

        return wordBytes;
    }

    /*
     * Convert a 32-bit word string to bytes.
     */
    public static byte[] wordToBytes(String hexWordString)
            throws InvalidHexStringException {
        // Needs exactly eight characters; any other length throws InvalidHexStringException.
        return parseHexFixed(hexWordString, 4);
    }

    /*
     * Adds 2 Hex strings together without any pre/post error checking.
     */
    public static String addHexRaw(String base,
                                   String offset) {
        String result = "";
        // Both inputs must be bare; Long.parseLong throws NumberFormatException on a prefix or an
        // empty string.
        long baseNum = Long.parseLong(base, 16);
        long offNum = Long.parseLong(offset, 16);

        result = Long.toHexString(baseNum + offNum);

        /*
         * Pad the result out so it looks like the base.
         */
        result = padHex(result, base.length());
        // The sum is never cut to the base's length, so "FF" plus "01" gives "100".
        return result;
    }

    /*
     * Conditionally prepend a 0x prefix to the hex string.
     */
    public static String ensurePrefix(String hexString) {
        // Only the lower-case prefix is recognised, so "0X1" becomes "0x0X1".
        if (hexString.startsWith(hexPrefix) == false)
            hexString = hexPrefix + hexString;
        return hexString;
    }

    /*
     * Assume that we have an integer hex number.  That is no 0x prefix.
     * The string is left padded with zeros until its length
     * matches the given length.  For
     * example, padHex ( 'a', 2 ) returns "0a".
     * The incoming hex string is bare  -- no 0x prefix.
     */
    public static String padHex(String hex, int len) {
        // Strings already longer than len come back unchanged, e.g. padHex("abc", 2) returns
        // "abc".
        if (hex.length() == len)
            return hex;

        /*
         * Pad the string to the left.
         */
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() < len) {
            sb.insert(0, '0');
        }

        return sb.toString();
    }

    public static String byteToHex(byte b) {
        // Masking with 0xff maps negative bytes to 0 to 255 first, so (byte) -1 gives "ff" rather
        // than "ffffffff".
        return padHex(Integer.toHexString(b & 0xff), 2);
    }

    public static String longToHex(long longValue) {
        StringBuilder sb = new StringBuilder(2 * 4);
        // The cast keeps the low 32 bits; e.g. 0xABC gives "00000abc", always lower case.
        sb.append(Integer.toHexString((int) longValue));
        while (sb.length() < 8)
            sb.insert(0, '0');
        return sb.toString();
    }

    /**
     * Convert a HEX string to a long value.  For best results, only pass
     * HEX strings that are less than Integer.MAX_VALUE.
     *
     * @param hexString the hex string
     * @return the long equivalent of the hex string
     * @throws InvalidHexStringException
     * @see #longToHex(long)
     */
    public static long hexToLong(String hexString) throws InvalidHexStringException {
        String bareHex = stripHexPrefix(hexString);
        // stripHexPrefix allows at most eight digits, so the result is never negative and never
        // exceeds 0xFFFFFFFF.
        return Long.parseLong(bareHex, 16);
    }

    /*
     * Compute a registers address.
     */
    public static String resolveAddress(Register register)
            throws InvalidHexStringException {
        String result = null;

        String address = register.getAddress();
        String offset = register.getOffset();

        // A register inside a container takes its base address from the container's own container
        // and ignores its own address; the offset is used either way.
        if (register.getContainer() != null) {
            address = register.getContainer().getContainer().getBaseAddress();
        } else {
            address = register.getAddress();
        }

        // Missing parts count as zero, so a register with neither yields "0x0" + "0x0" = "0x0".
        if (offset == null)
            offset = "0x0";
        if (address == null)
            address = "0x0";

        /*
         * Chip Start Address computer
         */
        result = HexUtil.addHex(address, offset);

        // Padded to the length of the bare base address, e.g. base "0x10000000" and offset "0x4"
        // give "0x10000004".
        return result;
    }

    /*
     * Compute a registers address.
     */
    public static long resolveAddressLong(Register register)
            throws InvalidHexStringException {
        String address = register.getAddress();
        String offset = register.getOffset();

        // Same address rule as resolveAddress, but the sum is returned as a long, so no padding or
        // digit count applies.
        if (register.getContainer() != null) {
            address = register.getContainer().getContainer().getBaseAddress();
        } else {
            address = register.getAddress();
        }

        if (address == null)
            address = "0x0";

        if (offset == null)
            offset = "0x0";

        /*
         * Chip start address computer
         */
        return hexToLong(address) +
                hexToLong(offset);
    }

    /**
     * Turn a byte array into a long. Byte 0 of the input is the low-order byte,
     * byte 1 is of the input is the second lowest order byte and so on.
     *
     * @param bytes memory buffer to convert to a long
     * @return the long  equivalent to the memory buffer
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;

        for (int i = 0; i < bytes.length; i++) {
            // Masking before the shift makes a negative byte add 0 to 255; e.g. {0x04, 0x01} gives
            // 0x0104.
            result += ((long) (bytes[i] & 0xff)) << (i * 8);
        }

        return result;
    }	

    /*
     * Create an array of bytes from a long.
     * Byte [0] is the least significant byte.
     * N is the last byte.
     */
    public static byte[] longToBytes(long value, int byteCount) {
        byte[] memBuffer = new byte[byteCount];

        for (int i = 0; i < memBuffer.length; i++) {
            // Example: longToBytes(0x0104, 4) gives {0x04, 0x01, 0x00, 0x00}.
            memBuffer[i] = (byte) ((value >> (i * 8)) & 0xff);
        }

        return memBuffer;
    }

    /*
     * Extract numBytes bytes, starting at byte byteBoundary, from a Hex string
     * in lower case; null when the string is too short.
     */
    public static String extractHex(String hex,
                                    int byteBoundary,
                                    int numBytes)
            throws InvalidHexStringException {
        String fixedString = null;
        // Example: extractHex("0x11223344", 1, 2) reads characters 2 to 6 and returns "2233".
        String allStrings = stripHexPrefix(hex);

        /*
         * Convert string offsets to hex char boundaries.
         */
        byteBoundary = byteBoundary * 2;
        numBytes = numBytes * 2;

        // A span running past the end gives null, not an exception.
        if (allStrings.length() < (byteBoundary + numBytes)) {
            /*
             * At end of string
             */
            fixedString = null;
        } else {
            /*
             * Get next numBytes worth of chars.
             */
            fixedString = allStrings.substring(byteBoundary,
                    byteBoundary + numBytes);
            fixedString = fixedString.toLowerCase();
        }

        return fixedString;
    }
    /*
     * Group an array of bytes into registerBytes size groups.
     */
    public static String[] groupBytes(String[] readBytes,
                                      int registerBytes) {

        if (readBytes.length == 0)
            return new String[0];

        /*
         * Number of register nodes to create; leftover bytes are dropped.
         */
        String registers[] = new String[readBytes.length / registerBytes];

        StringBuilder currentReg = new StringBuilder();
        int start = 0;
        for (int i = 0; i < registers.length; i++) {
            start = i * registerBytes;
            for (int j = 0; j < registerBytes; j++) {
                // Inserting at the front reverses each group, so ["aa", "bb", "cc", "dd"] with
                // registerBytes 2 gives ["bbaa", "ddcc"].
                currentReg.insert(0, readBytes[start + j]);
            }
            registers[i] = currentReg.toString();
            // Emptied so the builder can be reused for the next group.
            currentReg.delete(0, currentReg.length());
        }

        return registers;
    }

    public static long alignAddress(long l_address) {
        long aligned_address = l_address;

        // Rounds down to a multiple of 4, e.g. 0x1007 becomes 0x1004. For negative input Java's
        // remainder is negative, so -5 becomes -4, which the next check clamps to 0.
        if (!(aligned_address % 4 == 0))
            aligned_address = aligned_address - (aligned_address % 4);
        if (aligned_address < 0)
            aligned_address = 0;
        return aligned_address;
    }
}
