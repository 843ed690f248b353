package org.obvelin.tools.register.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.obvelin.board.SimulatedBoard;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.ConnectorSetting;

import unnamed.DialogTestUtil;
import unnamed.Messages;

/** The Write Script action against the simulated board (run under xvfb-run). */
public class WriteScriptWorkbenchWindowActionDelegateTest {
	private static SimulatedBoard board;
	private static IConnection<?> connection;
	private static final List<String> messages = DialogTestUtil.messages;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startBoard() throws Exception {
		board = new SimulatedBoard(0, null);
		board.start();
		connection = ConnectionManager.INSTANCE.addSetting(new ConnectorSetting("script board", false, "127.0.0.1", board.getPort()));
		ConnectionManager.INSTANCE.connect(connection);
		DialogTestUtil.answerMessageDialogs();
	}

	@AfterClass
	public static void stopBoard() throws Exception {
		ConnectionManager.INSTANCE.removeSetting((ConnectorSetting) connection.getSetting());
		board.close();
	}

	@Test
	public void warnsWithoutConnectionOrContentAndWritesTheScript() throws Exception {
		ConnectionManager.INSTANCE.setActiveConnection(null);
		new WriteScriptWorkbenchWindowActionDelegate().run(null);
		assertEquals(Messages.Warning + ": " + Messages.ReadWriteHandler_No_Connection_Found, messages.get(messages.size() - 1));

		WriteScriptWorkbenchWindowActionDelegate.writeScript(connection, folder.newFile());
		assertEquals(Messages.Warning + ": " + Messages.FileContentIsEmpty, messages.get(messages.size() - 1));

		File script = folder.newFile("regs.data");
		Files.write(script.toPath(), Arrays.asList("# Hi3516", "0x12060000=0x1234", "(CRG,0x12060004)=0xABCD"));
		WriteScriptWorkbenchWindowActionDelegate.writeScript(connection, script);
		String success = Messages.Information + ": " + Messages.ReadWriteHandler_Execute_Script_Successfully;
		assertTrue(messages.toString(), DialogTestUtil.waitUntil(() -> messages.contains(success)));
		assertEquals(0x1234, board.readWord(0x12060000L));
		assertEquals(0xABCD, board.readWord(0x12060004L));
	}
}
