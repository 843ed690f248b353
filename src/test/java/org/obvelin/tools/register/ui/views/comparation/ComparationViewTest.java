/*
 * Builds the comparison view on a shell, feeds it two memories and checks the word rows of its
 * compare model: 16 bytes give four rows, a changed byte marks its word, and a shorter right side
 * leaves its missing words empty and unequal.
 */
package org.obvelin.tools.register.ui.views.comparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import unnamed.CompareResultList;
import unnamed.CompareView;
import unnamed.MemoryTableModel;

public class ComparationViewTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * Byte i holds i. A non-negative changed sets that byte to 0x7F.
	 */
	private static MemoryTableModel memory(int length, int changed) {
		MemoryTableModel memory = new MemoryTableModel();
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) i;
		}
		if (changed >= 0) {
			bytes[changed] = 0x7F;
		}
		memory.setData(bytes);
		return memory;
	}

	/** Word rows of two memories; a differing word, and a word only one side has, are marked. */
	@Test
	public void marksTheDifferences() {
		ComparationView view = new ComparationView();
		view.createPartControl(shell);
		// The compare table is the first child of the view's first composite.
		CompareView table = (CompareView) ((Composite) shell.getChildren()[0]).getChildren()[0];
		CompareResultList rows = table.getCompareModel();

		MemoryTableModel left = memory(16, -1);
		view.setMemories(left, "a", memory(16, 5), "b");
		assertEquals(4, rows.getItems().length);
		// Byte 5 lies in word 1 (bytes 4–7), which shows as 07067F04 with its highest byte first.
		assertEquals("07067F04", rows.getItems()[1].getRightValue());
		assertTrue(rows.isSameAt(0));
		assertFalse(rows.isSameAt(1));
		assertTrue(rows.isSameAt(3));

		// compared again with a shorter right side: its missing words show empty and differ
		view.setMemories(left, "a", memory(8, -1), "b");
		assertTrue(rows.isSameAt(1));
		assertNull(rows.getItems()[3].getRightValue());
		assertFalse(rows.isSameAt(3));
	}
}
