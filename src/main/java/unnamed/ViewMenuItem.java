/*
 * Adds one drop-down tool item to a toolbar; its arrow opens a freshly built menu of the open
 * views in the active workbench page whose id is MemoryView.VIEW_ID. Choosing an entry runs the
 * supplied SelectionAdapter. When no adapter was given, it instead shows the view's name on the
 * tool item and reports the view reference to the property listener under the configured property
 * name. Clicks on the item body go to handleSelection, which is empty here and can be overridden
 * by subclasses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.obvelin.tools.register.ui.views.MemoryView;

public class ViewMenuItem extends ContributionItem {
	/**
	 * Set by fill and null until then.
	 */
	public ToolItem toolItem;
	Menu viewMenu;
	private String label;
	private SelectionAdapter itemAdapter;
	private String property;
	private Image image;
	private IPropertyChangeListener propertyListener;


	public ViewMenuItem(String name, String property, SelectionAdapter itemAdapter, Image image ) {
		super();
		this.label=name;
		this.property=property;
		this.itemAdapter = itemAdapter;
		this.image = image;
	}
	/**
	 * This constructor leaves itemAdapter null, so menu entries use the built-in handler that
	 * relabels the tool item.
	 */
	public ViewMenuItem(String name, String property, IPropertyChangeListener listener ) {
		super();
		this.label=name;
		this.property=property;
		this.propertyListener = listener;
	}
	/**
	 * Has no effect before fill has created the item or after the item is disposed, and does not
	 * change the image a later fill uses.
	 */
	public void setImage (Image image) {
		if (toolItem != null && !toolItem.isDisposed())
			toolItem.setImage(image);
	}
	public void fill (ToolBar toolBar, int index) {
		toolItem = new ToolItem (toolBar, SWT.DROP_DOWN);
		toolItem.setImage(image); 
		// Without an image the label becomes the item's text; with one it becomes the tooltip.
		if ( image == null  ) {
			toolItem.setText(label);
		} else {
			toolItem.setToolTipText(label);
		}
		toolItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected (SelectionEvent event) {
				// SWT.ARROW in detail marks a click on the drop-down arrow rather than on the item
				// body.
				if (event.detail == SWT.ARROW) {
					final ToolItem item = (ToolItem) event.widget;
					final Rectangle rect = item.getBounds ();
					Point pt = item.getParent ().toDisplay (new Point (rect.x, rect.y));
					// The previous menu is disposed and a new one built, so the list matches the
					// views open at the moment of the click.
					if(viewMenu != null )
						viewMenu.dispose();
					viewMenu = createViewMenu(toolItem);
					// Shown just below the tool item, in display coordinates.
					viewMenu.setLocation (pt.x, pt.y + rect.height);
					viewMenu.setVisible (true); 
				} else {
					handleSelection(event);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
	}
	protected void handleSelection(SelectionEvent event) {
	}
	private Menu createViewMenu (ToolItem toolitem) {
		viewMenu = new Menu (toolitem.getParent ().getShell ());
		// Only references with MemoryView's id are kept, in the order the page returns them.
		IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
		List<IViewReference>views = new ArrayList<IViewReference>();
		for ( IViewReference reference : viewReferences ) {
			if(reference.getId().equals(MemoryView.VIEW_ID))
				views.add(reference);
		}
		for ( IViewReference reference : views ) {
			addViewMenuItem(reference);
		}
		return viewMenu;
	}
	/**
	 * Preferred width of the control; passing true makes the control recompute any cached size.
	 */
	protected int computeWidth (Control control) {
		return control.computeSize (SWT.DEFAULT, SWT.DEFAULT, true).x;
	}
	protected void addViewMenuItem (IViewReference reference) {
		final MenuItem menuItem = new MenuItem (viewMenu, SWT.NONE);
		menuItem.setText(reference.getPartName());
		// The reference is stored on the item so that the selection handler can pass it on.
		menuItem.setData(reference);
		if ( itemAdapter != null ) {
			menuItem.addSelectionListener(itemAdapter);
		} else {
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
						final MenuItem selected = (MenuItem) event.widget;
						// Relabels the tool item with the chosen view's name and lays out the
						// whole toolbar again, because the item's width may change.
						toolItem.setText(reference.getPartName());
						final ToolBar toolBar = toolItem.getParent ();
						toolBar.layout (true, true);
						if ( propertyListener !=null ) {
							// The event carries this item as source, the configured property, null
							// as old value and the chosen IViewReference as new value.
							propertyListener.propertyChange(new PropertyChangeEvent(ViewMenuItem.this, property, null, selected.getData()));
						}
					}
				});
		}
	}
}
