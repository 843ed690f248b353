/*
 * Drives the Write Script action through its three outcomes and checks each by the newest recorded
 * message: no active connection, an empty script file, and a script whose assignments are written
 * to the simulated board and then read back as words.
 */
package org.obvelin.tools.register.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.obvelin.connector.manager.ConnectionManager;

import unnamed.TestBoard;
import unnamed.DialogTestUtil;
import unnamed.Messages;

/** The Write Script action against the simulated board (run under xvfb-run). */
public class WriteScriptWorkbenchWindowActionDelegateTest {
	@ClassRule
	public static final TestBoard BOARD = new TestBoard(false);
	/**
	 * Holds the recorded messages of the answered dialogs, so each assertion reads the last entry
	 * and must follow the step that posted it.
	 */
	private static final List<String> messages = DialogTestUtil.messages;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startBoard() throws Exception {
		DialogTestUtil.answerMessageDialogs();
	}

	@Test
	public void warnsWithoutConnectionOrContentAndWritesTheScript() throws Exception {
		// With no active connection, run(null) ends with the no-connection warning.
		ConnectionManager.INSTANCE.setActiveConnection(null);
		new WriteScriptWorkbenchWindowActionDelegate().run(null);
		assertEquals(Messages.Warning + ": " + Messages.ReadWriteHandler_No_Connection_Found, messages.get(messages.size() - 1));

		WriteScriptWorkbenchWindowActionDelegate.writeScript(BOARD.connection, folder.newFile());
		assertEquals(Messages.Warning + ": " + Messages.FileContentIsEmpty, messages.get(messages.size() - 1));

		File script = folder.newFile("regs.data");
		// A comment line, an assignment by bare address and one in parenthesised form. The success
		// message arrives later, so the test waits for it before reading the board.
		Files.write(script.toPath(), Arrays.asList("# Hi3516", "0x12060000=0x1234", "(CRG,0x12060004)=0xABCD"));
		WriteScriptWorkbenchWindowActionDelegate.writeScript(BOARD.connection, script);
		String success = Messages.Information + ": " + Messages.ReadWriteHandler_Execute_Script_Successfully;
		assertTrue(messages.toString(), DialogTestUtil.waitUntil(() -> messages.contains(success)));
		assertEquals(0x1234, BOARD.board.readWord(0x12060000L));
		assertEquals(0xABCD, BOARD.board.readWord(0x12060004L));
	}
}
