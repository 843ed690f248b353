/*
 * Shows an on-top popup list of proposals below a Text control. Typing refilters the proposals by
 * case-insensitive prefix and places the popup under the control, and clearing the text hides it.
 * Arrow keys in the text move the selection with wraparound. Enter or a default selection copies
 * the chosen proposal into the text.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ProposalPopup {
	
	private String[] proposals = new String[0];

	public void setProposals(String[] proposals) {
		this.proposals = proposals;
	}

	private void updateProposals(String filterText) {
		// With no proposals the popup is hidden and the table is left as it is.
		if (proposals.length == 0) {
			hidePopup();
		} else {
			populateTable(matchProposals(proposals, filterText));
		}
	}

	private void populateTable(String[] filterProposals) {
		if (canShowProposals()) {
			int newCount = filterProposals.length;
			TableItem item = null;
			// Disposes index 0 each time because the remaining items shift up; counting down from
			// the item count removes every item.
			for (int i = table.getItemCount(); i > 0; i--) {
				item = table.getItem(0);
				item.dispose();
			}

			// Re-create the items with matching proposals
			for (int i = 0; i < newCount; i++) {
				item = new TableItem(table, SWT.NONE);
				item.setText(filterProposals[i]);
			}
		}
	}

	private void hidePopup() {
		popup.setVisible(false);
	}

	private boolean canShowProposals() {
		if (textControl == null || textControl.isDisposed()
				|| proposals.length <= 0)
			return false;
		return true;
	}

	private void filterAsync(final String filterText) {
		if (canShowProposals()) {
			textControl.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					onFilterChanged();
					updateProposals(filterText);
				}
			});
		} else {
			updateProposals(filterText);
		}
	}

	protected void onFilterChanged() {
	}

	private String[] matchProposals(final String[] proposals,
			String filterString) {
		if (filterString.length() == 0) {
			return proposals;
		}

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < proposals.length; i++) {
			String string = proposals[i];
			// Shorter proposals are skipped before taking the substring, which would otherwise
			// throw; the filter "ab" keeps "Abc" but not "a" or "xab".
			if (string.length() >= filterString.length()) {
				if (string.substring(0, filterString.length())
						.equalsIgnoreCase(filterString)) {
					list.add(proposals[i]);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	private Shell popup = new Shell(Display.getDefault(), SWT.ON_TOP);
	private Table table;
	private Text textControl;
	
	private Display display = Display.getDefault();

	public ProposalPopup(final Text control) {
		textControl = control;
		popup = new Shell(display, SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.V_SCROLL);

		table.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				TableItem[] selection = table.getSelection();
				if (selection.length > 0) {
					textControl.setText(selection[0].getText());
				}

				popup.setVisible(false);
			}
		});

		table.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.keyCode == SWT.ESC) {
					popup.setVisible(false);
				}
			}
		});

		textControl.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				switch (event.keyCode) {
				case SWT.CR:
					if (popup.isVisible()) {
						// Enter with nothing selected leaves the popup open and the text
						// unchanged.
						if(table.getSelectionIndex() == -1){
							break;
						}
						
						textControl.setText(table.getSelection()[0]
								.getText());
						popup.setVisible(false);
					}
					break;
				case SWT.ESC:
					popup.setVisible(false);
					break;
				case SWT.ARROW_UP:
					// Going up from the first item, or from no selection (-1 - 1 = -2), wraps to
					// the last item.
					int index = table.getSelectionIndex() - 1;
					if (index < 0) {
						index = table.getItemCount() - 1;
					}

					if (index < table.getItemCount())
						table.setSelection(index);

					// Clearing doit stops the text control from also acting on the arrow key.
					event.doit = false;
					break;
				case SWT.ARROW_DOWN:
					// nothing to select in an empty table
					if (table.getItemCount() == 0) {
						break;
					}
					// With no selection, -1 + 1 = 0 picks the first item; from the last of 4
					// items, (3 + 1) % 4 = 0 wraps to the first.
					index = (table.getSelectionIndex() + 1)
							% table.getItemCount();
					if (index < table.getItemCount())
						table.setSelection(index);

					event.doit = false;
					break;
				}
			}
		});

		textControl.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				String string = textControl.getText();
				if (string.length() == 0) {
					popup.setVisible(false);
				} else {
					updateProposals(textControl.getText());
					// Maps the text bounds from its shell's coordinates to display coordinates, so
					// the popup opens just below the field, at its width and 150 pixels high.
					Rectangle textBounds = display.map(textControl.getShell(), null, textControl.getBounds());
					popup.setBounds(textBounds.x, textBounds.y + textBounds.height, textBounds.width,
							150);
					popup.setVisible(true);
				}
			}
		});
		
		// Twenty placeholder items fill the table until the first refilter replaces them.
		for (int i = 0; i < 20; i++) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText("a-" + i);
		}
	}
}
