/*
 * Shows two memory views' contents side by side as rows of 32-bit words, with the byte offset in
 * the first column and the left and right values in the other two. Two toolbar items, made in
 * init, let the user pick each side's memory view. Their choice comes back through propertyChange,
 * which stores that view's MemoryTableModel and rebuilds the rows. setMemories sets both sides at
 * once from outside. refreshTable turns the two byte arrays into the CompareItem array shown by
 * the table, and the column headers show each side's start address. Because refreshTable draws
 * into the table, both paths need createPartControl to have run first.
 */
package org.obvelin.tools.register.ui.views.comparation;

import java.util.Arrays;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.ui.views.MemoryView;

import unnamed.CompareItem;
import unnamed.CompareView;
import unnamed.HexUtil;
import unnamed.MemoryTableModel;
import unnamed.Messages;
import unnamed.TableLabelProvider;
import unnamed.ViewMenuItem;

public class ComparationView extends ViewPart implements IPropertyChangeListener {

	/**
	 * The view id is the full class name.
	 */
	public static final String className = ComparationView.class.getName();//$NON-NLS-1$

	private CompareView comparisonTable;
	private IToolBarManager toolBarManager;
	private ViewMenuItem rightMemoryAction, leftMemoryAction;
	/**
	 * Package-visible, and read by the header label provider; null means that side has not been
	 * chosen yet.
	 */
	MemoryTableModel leftMemory, rightMemory;
	/**
	 * Starts empty and is reused between refreshes, so existing items are resized rather than
	 * rebuilt.
	 */
	private CompareItem[] rows = new CompareItem[0];

	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		comparisonTable = new CompareView(composite, SWT.NONE);
		comparisonTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		comparisonTable.setLabelProvider(new TableLabelProvider() {

			@Override
			public String getHeaderText(int columnIndex) {
				// Column 0 is the byte offset; columns 1 and 2 show the start address of the left
				// and right memory.
				if (columnIndex == 0) {
					return Messages.Offset_Address;
				} else if (columnIndex == 1) {
					if (leftMemory != null) {
						long startAddress = leftMemory.getViewerDefine().getStartAddress();
						// -1 marks an unknown start address.
						if (startAddress == -1) {
							return Messages.UnknownValue;
						} else {
							// The address is shown as lower-case hex with no prefix, taken from
							// its low 32 bits; for example, 305419896 gives "12345678".
							return Integer.toHexString((int) startAddress);
						}
					}
					return Messages.UnknownValue;
				} else if (columnIndex == 2) {
					if (rightMemory != null) {
						long startAddress = rightMemory.getViewerDefine().getStartAddress();
						if (startAddress == -1) {
							return Messages.UnknownValue;
						} else {
							return Integer.toHexString((int) startAddress);
						}
					}
					return Messages.UnknownValue;
				}
				return "";//$NON-NLS-1$
			}

			@Override
			public String getText(CompareItem element, int columnIndex) {
				if (columnIndex == 0) {
					// Missing texts become empty cells.
					String text = element.getAddress();
					return text == null ? "" : text;//$NON-NLS-1$
				} else if (columnIndex == 1) {
					String text = element.getLeftValue();
					return text == null ? "" : text;//$NON-NLS-1$
				} else if (columnIndex == 2) {
					String text = element.getRightValue();
					return text == null ? "" : text;//$NON-NLS-1$
				}
				return "";//$NON-NLS-1$
			}

			@Override
			public int getColumnCount() {
				// Matches the three columns that getHeaderText and getText handle.
				return 3;
			}

		});

	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// The toolbar items are created in init, before createPartControl.
		createActions();
	}

	private void createActions() {
		addMemoryActions(getViewSite().getActionBars().getToolBarManager());
	}

	private void addMemoryActions(IToolBarManager manager) {
		// Kept so that propertyChange can refresh the toolbar later.
		this.toolBarManager = manager;
		// The view is passed as the listener, and propertyChange accepts only events whose source
		// is one of these two items.
		leftMemoryAction = new ViewMenuItem(Messages.Left_Memory, "left", this); //$NON-NLS-1$
		manager.add(leftMemoryAction);
		rightMemoryAction = new ViewMenuItem(Messages.Right_Memory, "right", this);//$NON-NLS-1$
		manager.add(rightMemoryAction);
	}

	public void setFocus() {

	}

	public void propertyChange(PropertyChangeEvent event) {
		Object source = event.getSource();
		Object newValue = event.getNewValue();
		if (source != leftMemoryAction && source != rightMemoryAction)
			return;
		// Only a chosen view reference changes a side; other new values are ignored.
		if (newValue instanceof IViewReference) {
			// Updates the toolbar items so they show the new choice.
			toolBarManager.update(true);
			IViewReference reference = (IViewReference) newValue;
			// getView(false) does not restore the view, so a view that has not been created gives
			// null and nothing changes.
			MemoryView memoryView = (MemoryView) reference.getView(false);
			if (memoryView == null) {
				return;
			}
			if (source == leftMemoryAction) {
				leftMemory = memoryView.getMemoryModel();
			} else if (source == rightMemoryAction) {
				rightMemory = memoryView.getMemoryModel();
			}
			refreshTable();
		}
	}

	public void setMemories(MemoryTableModel leftMemory, String leftText, MemoryTableModel rightMemory, String rightText) {
		this.leftMemory = leftMemory;
		this.rightMemory = rightMemory;
		// Guards against a toolbar item that has not been created yet or is already disposed.
		if (leftMemoryAction != null && leftMemoryAction.toolItem != null && !leftMemoryAction.toolItem.isDisposed()) {
			leftMemoryAction.toolItem.setText(leftText);
		}

		if (rightMemoryAction != null && rightMemoryAction.toolItem != null && !rightMemoryAction.toolItem.isDisposed()) {
			rightMemoryAction.toolItem.setText(rightText);
		}
		refreshTable();

	}

	/**
	 * The two counts are 32-bit words per side, and any trailing bytes past a multiple of 4 are
	 * dropped, leftWords for the left memory and rightWords for the right one. Either
	 * branch first cuts rows down to the smaller count and then grows it to the larger one. For
	 * left = 40 bytes (10 words) and right = 24 bytes (6 words), rows 0-5 are kept and rows 6-9
	 * are new items. Only the first smaller-count rows get both values overwritten below. A reused
	 * row beyond that point would still show the shorter side's value from an earlier refresh. A
	 * null memory counts as 0, so every row is then rebuilt.
	 */
	private void refreshTable() {
		int leftWords = 0;
		int rightWords = 0;
		if (leftMemory != null) {
			// Integer division drops any trailing bytes; for example, 10 bytes give 2 words and
			// bytes 8 and 9 are not shown.
			leftWords = Math.max(leftWords, leftMemory.getData().length / 4);
		}
		if (rightMemory != null) {
			rightWords = Math.max(rightWords, rightMemory.getData().length / 4);
		}
		if (leftWords < rightWords) {
			if (rows.length < leftWords) {
				rows = Arrays.copyOf(rows, leftWords);
			} else if (rows.length > leftWords) {
				rows = Arrays.copyOfRange(rows, 0, leftWords);
			}
			if (rows.length < rightWords) {
				rows = Arrays.copyOf(rows, rightWords);
			} else if (rows.length > rightWords) {
				rows = Arrays.copyOfRange(rows, 0, rightWords);
			}
		} else {
			if (rows.length < rightWords) {
				rows = Arrays.copyOf(rows, rightWords);
			} else if (rows.length > rightWords) {
				rows = Arrays.copyOfRange(rows, 0, rightWords);
			}
			if (rows.length < leftWords) {
				rows = Arrays.copyOf(rows, leftWords);
			} else if (rows.length > leftWords) {
				rows = Arrays.copyOfRange(rows, 0, leftWords);
			}
		}
		// Only null slots get a new item, so the items kept by the resizing above are reused.
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) {
				rows[i] = new CompareItem();
			}
			try {
				// The offset is the row index times four; for example, row 3 is formatted from
				// "c".
				rows[i].setAddress(HexUtil.formatHex32(Integer.toHexString(i * 4), false));
				if (leftMemory != null) {
					// When the left side is shorter, its value in the extra rows is not set here.
					if (leftMemory.getData().length / 4 > i) {
						rows[i].setLeftValue(HexUtil.formatHex32(HexUtil.bytesToHex(Arrays.copyOfRange(leftMemory.getData(), i * 4, (i + 1) * 4)), false));
					}
				}
				if (rightMemory != null) {
					if (rightMemory.getData().length / 4 > i) {
						rows[i].setRightValue(HexUtil.formatHex32(HexUtil.bytesToHex(Arrays.copyOfRange(rightMemory.getData(), i * 4, (i + 1) * 4)), false));
					}
				}
			} catch (InvalidHexStringException e) {
				// A formatting failure is printed, and the loop goes on with the next row.
				e.printStackTrace();
			}
		}
		// The table receives the whole array again on every refresh.
		comparisonTable.setItems(rows);
	}

}
