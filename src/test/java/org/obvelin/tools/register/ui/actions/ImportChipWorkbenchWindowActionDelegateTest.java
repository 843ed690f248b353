/*
 * Calls loadFile directly with chipHome pointed into a temporary folder, so no real chip folder is
 * touched. A bundled sample chip file must be copied byte for byte. Loading the copy from its own
 * place must succeed without changing it. A file of only zero bytes must be refused and leave no
 * copy behind.
 */
package org.obvelin.tools.register.ui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Import Chip copies a chip file into the chip folder, and nothing that is no chip file. */
public class ImportChipWorkbenchWindowActionDelegateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void chipFileIsCopiedIntoTheChipFolder() throws Exception {
		// The sample is found from the bundle folder or from one level below it, as in
		// PluginXmlTest.
		File sample = new File("Resources/HiReg/ChipHome/SAMPLE.xml");
		if (!sample.exists()) {
			sample = new File("../Resources/HiReg/ChipHome/SAMPLE.xml");
		}
		ImportChipWorkbenchWindowActionDelegate delegate = new ImportChipWorkbenchWindowActionDelegate();
		// The ChipHome folder is not created here, and the assertions below expect loadFile to
		// produce the file inside it.
		delegate.chipHome = new File(folder.getRoot(), "ChipHome");

		assertTrue(delegate.loadFile(sample));
		File copy = new File(delegate.chipHome, "SAMPLE.xml");
		assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(copy.toPath()));
		// Importing the chip folder's own file leaves it whole.
		assertTrue(delegate.loadFile(copy));
		assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(copy.toPath()));

		File plain = folder.newFile("PLAIN.xml");
		// This file has the same .xml name pattern but 400 zero bytes and no chip content.
		Files.write(plain.toPath(), new byte[400]);
		assertFalse(delegate.loadFile(plain));
		assertFalse(new File(delegate.chipHome, "PLAIN.xml").exists());
	}
}
