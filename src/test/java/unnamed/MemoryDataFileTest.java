/*
 * Round-trips bytes through MemoryDataFile: a binary import, a formatted export, a formatted
 * re-import into another MemoryEditor and a binary export. The imports and exports open dialogs,
 * so a timer started in the instance initialiser closes every JFace Dialog shell every 20 ms while
 * the calls run. tearDown cancels the timer by passing a negative delay before disposing the
 * shell.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemoryDataFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	/** Closes the success and warning dialogs the imports and exports open. */
	private final Runnable closer = new Runnable() {
		public void run() {
			for (Shell s : display.getShells()) {
				if (s.getData() instanceof Dialog) {
					((Dialog) s.getData()).close();
				}
			}
			display.timerExec(20, this);
		}
	};

	{
		display.timerExec(20, closer);
	}

	@After
	public void tearDown() {
		display.timerExec(-1, closer);
		shell.dispose();
	}

	/**
	 * A binary file imported at 0x1000 is exported formatted, imported again at 0x2000 (cut to
	 * the length asked) and exported binary: the bytes survive each step.
	 */
	@Test
	public void importsAndExportsBothFormats() throws Exception {
		byte[] bytes = new byte[20];
		for (int i = 0; i < bytes.length; i++) {
			// Bytes 0xA0 to 0xB3, so the export's words can be checked by eye.
			bytes[i] = (byte) (0xA0 + i);
		}
		File binary = folder.newFile("in.bin");
		Files.write(binary.toPath(), bytes);
		MemoryEditor editor = new MemoryEditor(null, shell, 0);
		// The last argument, 256, is larger than the file, so all 20 bytes are loaded at 0x1000.
		assertTrue(MemoryDataFile.importData(binary, editor, MemoryDataFile.STYLE_BINARY, 0x1000, 256));
		MemoryTableModel memory = editor.getMemoryModel();
		assertArrayEquals(bytes, memory.getData());
		assertEquals(0x1000, memory.getViewerDefine().getStartAddress());
		assertEquals(20, memory.getViewerDefine().getLength());

		File formatted = folder.newFile("out.data");
		MemoryDataFile.exportData(formatted, memory, MemoryDataFile.STYLE_FORMATTED);
		// Each line holds an 8-digit address and four little-endian words, 16 bytes; the 20 bytes
		// leave one word on the second line, and there is no final newline.
		assertEquals("\n00001000: A3A2A1A0 A7A6A5A4 ABAAA9A8 AFAEADAC\n00001010: B3B2B1B0",
				new String(Files.readAllBytes(formatted.toPath())));

		// the whole file, the shorter last line included
		MemoryEditor other = new MemoryEditor(null, shell, 0);
		// The importer reads the whole file, including the shorter last line.
		assertTrue(MemoryDataFile.importData(formatted, other, MemoryDataFile.STYLE_FORMATTED, 0x2000, 256));
		assertArrayEquals(bytes, other.getMemoryModel().getData());
		// Importing again replaces the data; asking for 6 bytes keeps 8, one whole 4-byte word
		// more.
		assertTrue(MemoryDataFile.importData(formatted, other, MemoryDataFile.STYLE_FORMATTED, 0x2000, 6));
		assertEquals(0x2000, other.getMemoryModel().getViewerDefine().getStartAddress());
		assertEquals(8, other.getMemoryModel().getData().length);

		File out = folder.newFile("out.bin");
		MemoryDataFile.exportData(out, other.getMemoryModel(), MemoryDataFile.STYLE_BINARY);
		// The binary export writes the bytes as they are, the first 8 of the original.
		assertArrayEquals(java.util.Arrays.copyOf(bytes, 8), Files.readAllBytes(out.toPath()));
	}
}
