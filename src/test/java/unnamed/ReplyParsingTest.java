/*
 * Feeds HexUtil and HimdCommands reply lines shaped like the board's: the echoed command, dump
 * lines that each start with an offset or address label, and the closing [END]. No connection is
 * involved, so these parsing rules are checked without a board.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The reply-parsing rules every board job rests on, on lines as RegisterComm receives them.
 */
public class ReplyParsingTest {

	@Test
	public void himdLWordsFollowTheirOffsetLabels() {
		// Neither the echoed command nor [END] adds a word. Each dump line gives four words, and
		// the labels 0000 and 0010 are 16 bytes apart.
		List<String> words = HexUtil.parseReceivedLines(Arrays.asList(
				"himd.l 0x12020000 0xFF",
				"0000: 0x00000001 0x00000002 0x00000003 0x00000004",
				"0010: 0x00000005 0x00000006 0x00000007 0x80000008",
				"[END]"));
		assertEquals(Arrays.asList("0x00000001", "0x00000002", "0x00000003", "0x00000004",
				"0x00000005", "0x00000006", "0x00000007", "0x80000008"), words);
	}

	@Test
	public void himdBytesStopBeforeTheAsciiColumn() {
		// The two lines put four and then two spaces before their text column, and in both the
		// parse stops after the 16 byte values: 32 bytes in all, the last being ff.
		List<String> bytes = HexUtil.parseReceivedLines(Arrays.asList(
				"himd 0x12020000 0x20",
				"00000: 00 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f    ................",
				"00010: 10 11 12 13 14 15 16 17 18 19 1a 1b 1c 1d 1e ff  ................",
				"[END]"));
		assertEquals(32, bytes.size());
		assertEquals("00", bytes.get(0));
		assertEquals("ff", bytes.get(31));
	}

	@Test
	public void linesOutOfOrderOrWithoutLabelAddNothing() {
		// The second block label is missing, so the third line's label no longer matches.
		List<String> bytes = HexUtil.parseReceivedLines(Arrays.asList(
				"00000: 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f 10    ................",
				"garbage",
				"00020: 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f 10    ................"));
		// Only the first line's 16 bytes count: after 00000 the next label wanted is 00010, and
		// 00020 is not it.
		assertEquals(16, bytes.size());
		// An empty list of lines gives an empty result rather than an error.
		assertTrue(HexUtil.parseReceivedLines(new ArrayList<String>()).isEmpty());
	}

	@Test
	public void hierTokensStopAtTheFirstGap() {
		// Only the two tokens after the label are kept; the hier echo and [END] give none.
		List<String> tokens = HimdCommands.parseDumpTokens(Arrays.asList(
				"hier 0 0x34 0x10 0x2 0x1 0x1", "00000: 5a a5", "[END]"));
		assertEquals(Arrays.asList("5a", "a5"), tokens);
	}

	@Test
	public void bootedDumpsMatchTheAddressLabel() {
		List<String> words = new ArrayList<String>();
		String line = "81000000: deadbe00 deadbe01 deadbe02 deadbe03    ................";
		// Given the address that matches the line's label, the four words are appended and their
		// count is returned.
		assertEquals(4, HimdCommands.parseDumpRegisters(0x81000000L, line, words));
		assertEquals("deadbe03", words.get(3));
		// A start address of 0x81000010 does not match the label 81000000, so the line counts 0.
		assertEquals(0, HimdCommands.parseDumpRegisters(0x81000010L, line, words));

		byte[] memory = new byte[20];
		String bytes = "81000010: 00 11 22 33 44 55 66 77 88 99 aa bb cc dd ee ff    ................";
		// The 16 bytes are stored from index 4 of the array, filling indexes 4 to 19, so the last
		// one, ff, lands in memory[19].
		assertEquals(16, HimdCommands.parseDumpBytes(0x81000010L, bytes, memory, 4));
		assertEquals((byte) 0xff, memory[19]);
	}

	@Test
	public void wordsAboveTheSignBitStayPositive() throws Exception {
		// The first byte is the least significant, so {08, 00, 00, 80} is 0x80000008, which stays
		// positive as a long. bytesToHex writes the same digits from the most significant down, in
		// lower case and without 0x.
		assertEquals(0x80000008L, HexUtil.bytesToLong(new byte[] { 8, 0, 0, (byte) 0x80 }));
		assertEquals("80000008", HexUtil.bytesToHex(new byte[] { 8, 0, 0, (byte) 0x80 }));
	}
}
