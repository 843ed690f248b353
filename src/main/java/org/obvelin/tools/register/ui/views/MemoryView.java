/*
 * Hosts a MemoryEditor and gives it a toolbar to read, write, import and export memory contents,
 * to open another instance of the view and to compare it with another memory view. The editor owns
 * the MemoryTableModel; setData, getData and getStartAddressHex pass through to that model, and
 * refresh redraws the editor. The toolbar is built in setSite, before createPartControl creates
 * the editor, so the toolbar's action methods use the editor only when they run.
 */
package org.obvelin.tools.register.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.obvelin.tools.register.ui.views.comparation.ComparationView;

import unnamed.AbstractConnectionAction;
import unnamed.ConfigurableAction;
import unnamed.ExportDataAction2;
import unnamed.IconCache;
import unnamed.ImportDataAction2;
import unnamed.ImportOptionDialog;
import unnamed.MemoryEditor;
import unnamed.MemoryTableModel;
import unnamed.Messages;
import unnamed.ReadRegistersAction;
import unnamed.ApplicationContext;
import unnamed.RegisterViewUtils;
import unnamed.ScheduleMonitor;
import unnamed.ViewMenuItem;

/**
 * Several instances can be open at once, told apart by secondary ids (see openNewView).
 */
public class MemoryView extends ViewPart {

	public final static String VIEW_ID = MemoryView.class.getName();
	/**
	 * Created in createPartControl; the methods that reach it assume the view's controls exist.
	 */
	private MemoryEditor editor;

	private ConfigurableAction configAction;

	public static final boolean ENABLED = true;

	@Override
	public void createPartControl(Composite parent) {
		editor = new MemoryEditor(this, parent, SWT.BORDER);
		editor.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		// The view registers itself with the schedule monitor before its actions are built.
		ScheduleMonitor.INSTANCE.register();

		initToolBar();
	}

	private void initToolBar() {
		addActions(getViewSite().getActionBars().getToolBarManager());
	}

	private void addActions(IToolBarManager toolBarManager) {

		// Read All
		toolBarManager.add(new ReadRegistersAction(Messages.Read_All,
				IconCache
						.getImageDescriptor("/icons/actions/read.png")));
		// Write All
		toolBarManager.add(new AbstractConnectionAction(Messages.Write_All,
				IconCache
						.getImageDescriptor("/icons/actions/write.png")) {

			@Override
			public void run() {
				// Writes the editor's memory through the shared scheduler that ApplicationContext
				// holds.
				ApplicationContext.readScheduler.writeMemory(MemoryView.this);
			}

		});
		toolBarManager.add(new Separator());
		// Configuration
		configAction = new ConfigurableAction(this);
		toolBarManager.add(configAction);

		toolBarManager.add(new Separator());

		// Import
		ImportDataAction2 importDataAction = new ImportDataAction2(this,
				Messages.Import_Data, false, IconCache
						.getImageDescriptor("/icons/actions/import.gif")) {

			@Override
			public void run() {
			// Replaces the base import: it opens the import option dialog on the editor and then
			// refreshes the view.
			ImportOptionDialog dialog = new ImportOptionDialog(MemoryView.this.getSite().getShell(), MemoryView.this.editor, Messages.Import_Data);
			dialog.open();	
			// The view refreshes whether or not the dialog changed anything.
			MemoryView.this.refresh();
			}

		};
		toolBarManager.add(importDataAction);
		// Export
		ExportDataAction2 exportDataAction = new ExportDataAction2(
				Messages.Export_Data, IconCache
						.getImageDescriptor("/icons/actions/export.gif"), this);
		// Export gets this view as its source of data.
		toolBarManager.add(exportDataAction);
		toolBarManager.add(new Separator());

		// New view
		Action createViewAction = new Action(Messages.New_Memory_View,
				IconCache
						.getImageDescriptor("/icons/actions/new_memoryview2.gif")) {

			@Override
			public void run() {
				openNewView();
			}

		};
		toolBarManager.add(createViewAction);
		toolBarManager.add(new Separator());
		
		// Comparison
		ViewMenuItem viewMenuItem = new ViewMenuItem(Messages.Comparison_Tool, "Comare With", //$NON-NLS-1$
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						MenuItem selected = (MenuItem) e.widget;
						Object data = selected.getData();
						if (data instanceof IViewReference) {
							IViewReference reference = (IViewReference) data;
							// Only entries that refer to a memory view start a comparison with
							// this view.
							if (reference.getId().equals(MemoryView.VIEW_ID)) {
								// getView(false) does not restore a view, so a view that was never
								// shown gives null and is skipped.
								IViewPart viewPart = reference.getView(false);
								if (viewPart != null) {
									RegisterViewUtils.openComparison(MemoryView.this, (MemoryView) viewPart);
								}
							}
						}
					}

				}, //
				IconCache.getImage("/icons/actions/compare.png")) {

			@Override
			protected void handleSelection(SelectionEvent e) {
				// The item's own selection shows and activates the comparison view.
				RegisterViewUtils.showAndActivateView(ComparationView.className);

			}

		};
		
		toolBarManager.add(viewMenuItem);

	}

	protected void openNewView() {
		try {
			IWorkbenchPage page = getSite().getPage();
			// The current time in milliseconds serves as the secondary id, so each click opens a
			// new instance instead of activating the existing one.
			String secondaryId = String.valueOf(System.currentTimeMillis());
			page.showView(MemoryView.VIEW_ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);

		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setFocus() {
		editor.setFocus();
	}

	/**
	 * Replaces the model's bytes, sets the view length to the array's length, updates the editor's
	 * fields and redraws.
	 */
	public void setData(byte[] data) {
		editor.getMemoryModel().setData(data);
		editor.getMemoryModel().getViewerDefine().setLength(data.length);
		editor.updateFields();
		refresh();
	}

	public MemoryTableModel getMemoryModel() {
		return editor.getMemoryModel();
	}
	
	public byte[] getData() {
		return getMemoryModel().getData();
	}

	public void refresh() {
		editor.refresh();
	}

	/**
	 * A start address of -1 means none is set and gives null; otherwise it is formatted as 0x and
	 * hex, for example 4096 gives "0x1000". The int cast keeps only the low 32 bits.
	 */
	public String getStartAddressHex() {
		MemoryTableModel model = editor.getMemoryModel();
		long startAddress = model.getViewerDefine().getStartAddress();
		if (startAddress == -1) {
			return null;
		}
		return "0x" + Integer.toHexString((int) startAddress);
	}

}
