/*
 * Supplies the text and colours for each cell of a table whose rows are CompareItem2 objects.
 * Column 0 shows the name, and columns 1 to 3 show the address, value and board value with the hex
 * prefix removed by HexUtil. Any row whose board value is set and differs from its value is drawn
 * red on yellow in every column. Listener registration and images are not supported, and elements
 * of other types get null text and default colours.
 */
package unnamed;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.obvelin.exceptions.InvalidHexStringException;

public class CompareLabelProvider implements ITableColorProvider,
		ITableLabelProvider {
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Reporting every property as label-affecting makes the viewer relabel the row on any
		// property update.
		return true;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof CompareItem2) {
			CompareItem2 compareItem = (CompareItem2) element;
			switch (columnIndex) {
			case 0:
				// Name
				String name = compareItem.getName();
				if ( name==null)
					return "Unknown";
				return name;
			case 1:
				// Address
				try {
					// A string that HexUtil rejects is shown as the InvalidHexString placeholder
					// rather than failing the whole row.
					return HexUtil.stripHexPrefix(compareItem.getAddress());
				} catch (InvalidHexStringException e) {
					return "InvalidHexString";
				}
			case 2:
				// Value
				String value = compareItem.getValue();
				// A missing value shows as an empty cell instead of going through HexUtil; the
				// board value column below does the same.
				if(value == null)
				{
					return "";
				}
				try {
					return HexUtil.stripHexPrefix(value);
				} catch (InvalidHexStringException e) {
					return "InvalidHexString";
				}
			case 3:
				// Board value
				String boardValue = compareItem.getBoardValue();
				if(boardValue == null)
				{
					return "";
				}
				try {
					return HexUtil
							.stripHexPrefix(boardValue);
				} catch (InvalidHexStringException e) {
					return "InvalidHexString";
				}
			}
		}

		// Reached for elements that are not CompareItem2 and for column indexes above 3.
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		if(element instanceof CompareItem2)
		{
			CompareItem2 compareItem = (CompareItem2) element;
			// This is plain String equality of the stored texts, so the same number written with a
			// different letter case or prefix still counts as a mismatch; a null value with a set
			// board value is also a mismatch.
			if(compareItem.getBoardValue()!=null&&!compareItem.getBoardValue().equals(compareItem.getValue()))
				return Display.getDefault().getSystemColor(SWT.COLOR_RED);
		}
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		if(element instanceof CompareItem2)
		{
			CompareItem2 compareItem = (CompareItem2) element;
			// Uses the same test as getForeground, so mismatched rows get a yellow background in
			// every column.
			if(compareItem.getBoardValue()!=null&&!compareItem.getBoardValue().equals(compareItem.getValue()))
				return Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
		}
		return null;
	}

}
