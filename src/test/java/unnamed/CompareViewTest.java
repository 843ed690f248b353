/*
 * Checks the compare table widget: a three-column label provider fills its header and rows, and
 * pixels read from an off-screen print tell a same row from a differing one by colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import de.kupzog.ktable.KTable;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class CompareViewTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		shell.dispose();
	}

	private static CompareItem item(String address, String value1, String value2) {
		CompareItem item = new CompareItem();
		item.setAddress(address);
		item.setLeftValue(value1);
		item.setRightValue(value2);
		return item;
	}

	/** Row n shows item n-1; a row whose two values differ is painted on yellow, a same row on white. */
	@Test
	public void showsItemsAndMarksADifference() {
		shell.setLayout(new FillLayout());
		shell.setSize(400, 200);
		CompareView view = new CompareView(shell, 0);
		view.setLabelProvider(new TableLabelProvider() {
			public String getHeaderText(int col) {
				return "H" + col;
			}

			public String getText(CompareItem item, int col) {
				return col == 0 ? item.getAddress() : col == 1 ? item.getLeftValue() : item.getRightValue();
			}

			public int getColumnCount() {
				return 3;
			}
		});
		view.setItems(new CompareItem[] { item("0x0", "1", "1"), item("0x4", "2", "3") });
		shell.open();
		// Drains the event queue so layout and painting are finished before the table is read.
		while (display.readAndDispatch()) {
		}
		KTable table = (KTable) view.getChildren()[0];
		// Row 0 is the header, so content at row 2 is the second item, 0x4 with values 2 and 3.
		assertEquals("H1", table.getModel().getContentAt(1, 0));
		assertEquals("0x4", table.getModel().getContentAt(0, 2));
		assertEquals("3", table.getModel().getContentAt(2, 2));

		// The table is printed into an image so its colours can be read without looking at the
		// screen.
		Image image = new Image(display, table.getSize().x, table.getSize().y);
		GC gc = new GC(image);
		table.print(gc);
		gc.dispose();
		// header 30 px, rows 20 px, first column 100 px: sample column 1 right of its short text
		RGB same = image.getImageData().palette.getRGB(image.getImageData().getPixel(200, 40));
		// y 60 falls in the second item's row, whose values 2 and 3 differ.
		RGB differs = image.getImageData().palette.getRGB(image.getImageData().getPixel(200, 60));
		image.dispose();
		assertEquals(new RGB(255, 255, 255), same);
		assertEquals(new RGB(255, 255, 0), differs);
	}
}
