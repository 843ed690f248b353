/*
 * Checks the explorer against the sample chip in the project's resources: finding and parsing its
 * chip file, searching registers by group name across modules, and comparing the chip's identity
 * registers with a simulated board seeded from a file. Paths go through project, so the tests run
 * from either working directory.
 */
package org.obvelin.tools.register.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.obvelin.board.SimulatedBoard;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.ConnectorSetting;

import unnamed.Chip2;
import unnamed.Messages;
import unnamed.ModuleGroup;
import unnamed.Register;

/** The explorer's chip files, search and identity check, with the shipped sample chip and board seed. */
public class RegisterExplorerTest {
	private final RegisterExplorer explorer = new RegisterExplorer();

	/** A file of the project root, from the root or from the plug-in module. */
	static File project(String path) {
		File file = new File(path);
		// Falls back to the parent directory whenever the path is missing, without checking that
		// the fallback exists.
		return file.exists() ? file : new File("..", path);
	}

	private Chip2 sampleChip() {
		// Looking up sample finds SAMPLE.xml, so the file match ignores case.
		File file = explorer.findChipFile(project("Resources/HiReg/ChipHome").getPath(), "sample");
		return explorer.readChip(file);
	}

	@Test
	public void chipFileIsFoundAndLoaded() {
		String chipHome = project("Resources/HiReg/ChipHome").getPath();
		assertEquals("SAMPLE.xml", explorer.findChipFile(chipHome, "sample").getName());
		// An unknown chip gives null, not an exception.
		assertNull(explorer.findChipFile(chipHome, "NONE"));

		Chip2 chip = sampleChip();
		assertEquals("SAMPLE", chip.getName());
		assertEquals(2, chip.getIdentityKeys().length);
		int i2cGroups = 0;
		for (ModuleGroup group : chip.getDevices()) {
			i2cGroups += group.isI2cSupport() ? 1 : 0;
		}
		assertEquals(4, chip.getDevices().length);
		assertEquals(1, i2cGroups);
		assertTrue(chip.getDevices()[0].getRegisterGroupDefines()[0].getMembers().length > 1);
	}

	@Test
	public void searchGivesTheRegistersOfMatchingGroupsInEveryModule() {
		Chip2 chip = sampleChip();
		// uart_f matches a group present in two modules, giving one register per module at the
		// same offset 0x18.
		List<Register> found = explorer.findRegisters(chip, "uart_f");
		assertEquals(2, found.size());
		assertEquals("0x12080018", found.get(0).getAddress());
		assertEquals("0x12090018", found.get(1).getAddress());
		assertEquals(4, explorer.findRegisters(chip, "SysId").size());
		assertTrue(explorer.findRegisters(chip, "nothing").isEmpty());
	}

	@Test
	public void identityCheckAgainstTheBoardMarksAMismatch() throws Exception {
		SimulatedBoard board = new SimulatedBoard(0, project("stubs/board/seed.txt").getPath());
		board.start();
		ConnectorSetting setting = new ConnectorSetting("explorer", false, "127.0.0.1", board.getPort());
		IConnection<?> connection = ConnectionManager.INSTANCE.addSetting(setting);
		try {
			Chip2 chip = sampleChip();
			// Before connect, the check returns the closed-connection message rather than
			// throwing.
			assertEquals(Messages.ChipValidation_Connection_has_been_closed, RegisterExplorer.checkIdentities(connection, chip));

			ConnectionManager.INSTANCE.connect(connection);
			// With the board as seeded, null means the identities match, and the validation flag
			// is set.
			assertNull(RegisterExplorer.checkIdentities(connection, chip));
			assertTrue(chip.isValidation());

			// Overwriting a word the check reads makes it fail and clear the flag, so the flag
			// follows the latest check.
			board.writeWord(0x12020EE4L, 0x0A02);
			assertEquals(Messages.ChipValidation_Failed_To_Validate_Device_And_Chip_ID, RegisterExplorer.checkIdentities(connection, chip));
			assertFalse(chip.isValidation());
		} finally {
			// The setting is removed and the board closed even if a check throws.
			ConnectionManager.INSTANCE.removeSetting(setting);
			board.close();
		}
	}
}
