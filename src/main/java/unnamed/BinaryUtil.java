/*
 * Static helpers that convert between hexadecimal text, long values and strings of '0' and '1'
 * digits, and read or write single bits of such strings. Bit positions count from the right end of
 * the string, so bit 0 is the last character, and getBit and setBit share this convention.
 * hexToBinary parses the hex text and hands the value to toPaddedBinary.
 */
package unnamed;

public class BinaryUtil {
  
  public static boolean isValidHex(String data) {
    if (data == null) return false;
    // Three characters is the least that can hold the prefix and one digit, as in "0x1".
    if (data.length() < 3) {
      return false;
    }
    // The prefix may sit anywhere in the string, and everything after its first occurrence is
    // parsed. Values above Long.MAX_VALUE, such as 0xFFFFFFFFFFFFFFFF, fail.
    int prefixIndex = data.indexOf("0x");
    if (prefixIndex == -1) {
      return false;
    }
    try {
      Long.parseLong(data.substring(prefixIndex+2), 16);
      return true;
    }catch (NumberFormatException ex) {
      return false;
    }
  }
  
  public static String toPaddedBinary(long value, int bitCounts) {
    // All 64 bits are kept, read unsigned. Longer results are not trimmed. For example, 5 with 8
    // bits gives "00000101".
    String binaryString = Long.toBinaryString(value);
    StringBuilder sb = new StringBuilder(binaryString);
    // The bound uses the original length, so the loop adds exactly bitCounts minus that length
    // zeros, and none when the value is already as wide or wider.
    for (int i = 0; i < bitCounts - binaryString.length(); i++) {
      sb.insert(0, '0');  
    }
    return sb.toString();
  }
  
  /**
   * index counts from the rightmost character, so setBit("0000", 0, 1) gives "0001". Any nonzero
   * value writes '1', and an index at or past the length throws IndexOutOfBoundsException.
   */
  public static String setBit(String binary, int index, int value) {
    
    StringBuilder sb = new StringBuilder(binary);
    char c = '0';
    if (value == 0) {
      c = '0';
    } else {
      c = '1';
    }
    sb.setCharAt(sb.length() - index - 1, c);
    return sb.toString();
  }

  /**
   * Parses everything after the first 'x', or the whole string when there is none, because indexOf
   * gives -1 and the substring then starts at 0. "0x5" with 8 bits gives "00000101", and bad
   * digits give "-".
   */
  public static String hexToBinary(String hexString, int bitCounts) {
    long value = 0;
    try {
      int prefixIndex = hexString.indexOf("x");
      value = Long.parseLong(hexString.substring(prefixIndex + 1), 16);
      return toPaddedBinary(value, bitCounts);
    } catch (NumberFormatException ex) {
      return "-";
    }
  }
  
  /**
   * Counts from the right, so "0101" with bit 0 gives 1. Characters other than '0' or '1' give -1,
   * and so do out-of-range positions, whose exception is caught.
   */
  public static int getBit(String binary, int bit) {

    int length = binary.length();
    bit = length - bit - 1;
    try {
      char digit = binary.charAt(bit);
      int result = digit - '0';
      if (result == 0 || result== 1) {
        return result;
      } else {
        return -1;
      }
    } catch (Exception e) {
      return -1;
    }
  }
  
}
