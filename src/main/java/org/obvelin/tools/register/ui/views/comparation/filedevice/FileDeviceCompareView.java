package org.obvelin.tools.register.ui.views.comparation.filedevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.preferences.Preferences;

import unnamed.AddressValueMap;

import unnamed.ConfigurableAction;
import unnamed.CompareItem2;
import unnamed.CompareLabelProvider;
import unnamed.IconCache;
import unnamed.ImportDataAction;
import unnamed.Messages;
import unnamed.ReadScheduler;
import unnamed.ReadTableAction;
import unnamed.RegisterContentProvider;
import unnamed.ScheduleMonitor;
import unnamed.ViewAction;
import unnamed.WriteTableAction;

/**
 * Table view that lists each register's name, address, file value and board value. The toolbar
 * actions and the context menu all work on the same registers list and viewer.
 */
public class FileDeviceCompareView extends ViewPart {

    public static final String CLASS_NAME = FileDeviceCompareView.class.getName();

    private TableViewer tableViewer;
    /**
     * This one list instance is handed to every toolbar action. It must be changed in place, never
     * reassigned, or the actions stop seeing the contents.
     */
    private List<CompareItem2> registers = new ArrayList<CompareItem2>();

    private Menu contextMenu;

    public FileDeviceCompareView() {
    }

    public void createPartControl(Composite parent) {
        tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        final Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn col = new TableColumn(table, SWT.NONE);
        col.setWidth(250);
        col.setText(Messages.CompareDialog_Head_Name);

        col = new TableColumn(table, SWT.NONE);
        col.setWidth(250);
        col.setText(Messages.CompareDialog_Head_Address);

        col = new TableColumn(table, SWT.NONE);
        col.setWidth(250);
        col.setText(Messages.CompareDialog_Head_FileValue);

        col = new TableColumn(table, SWT.NONE);
        col.setWidth(250);
        col.setText(Messages.CompareDialog_Head_BoardValue);

        this.tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

        tableViewer.setLabelProvider(new CompareLabelProvider());
        tableViewer.setContentProvider(new RegisterContentProvider());

        // Must run after the viewer and its providers exist, because the menu and the toolbar
        // actions take tableViewer.
        createContextMenu(table);
        initToolBar();
    }

    private void createContextMenu(final Table table) {
        contextMenu = new Menu(table);
        // The enabled state is worked out again each time the menu opens, rather than tracked as
        // registers change.
        contextMenu.addListener(SWT.Show, new Listener() {

            public void handleEvent(Event event) {
                updateMenuState();
            }
        });

        table.setMenu(contextMenu);

        final MenuItem writeItem = new MenuItem(contextMenu, SWT.PUSH);
        // Starts disabled; only updateMenuState turns it on.
        writeItem.setEnabled(false);
        writeItem.setText(Messages.Comparison_Write_To_Device);
        writeItem.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
                if (selection.isEmpty()) {
                    return;
                }
                final CompareItem2 item = (CompareItem2) selection.getFirstElement();
                AddressValueMap valueMap = new AddressValueMap();
                try {
                    valueMap.setValue(item.getAddress(), item.getValue());
                } catch (InvalidHexStringException e) {
                    MessageDialog.openError(table.getShell(), Messages.Error, e.getMessage());
                    return;
                }
                Job job = ReadScheduler.INSTANCE.createWriteJob(FileDeviceCompareView.this, valueMap);
                if (job == null) {
                    return;
                }
                // The board value is read back only when the preference asks for it.
                if (Preferences.isReadAfterWrite()) {
                    job.addJobChangeListener(new JobChangeAdapter() {
                        public void done(IJobChangeEvent jobEvent) {
                            if (!jobEvent.getResult().isOK()) {
                                return;
                            }
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    readBack(item);
                                }
                            });
                        }
                    });
                }
                job.schedule();
            }
        });
    }

    private void readBack(CompareItem2 item) {
        Job job = ReadScheduler.INSTANCE.createReadJob(Collections.singletonList(item), this);
        if (job == null) {
            return;
        }
        job.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if (!tableViewer.getTable().isDisposed()) {
                            tableViewer.refresh();
                        }
                    }
                });
            }
        });
        job.schedule();
    }

    /**
     * Item 0 is the write item, so the write item must stay the first entry in the menu. It stays
     * off while there are no registers or a schedule is running.
     */
    protected void updateMenuState() {
        if (registers == null || registers.size() == 0 || ScheduleMonitor.INSTANCE.isRunning()) {
            contextMenu.getItem(0).setEnabled(false);
        } else {
            contextMenu.getItem(0).setEnabled(true);
        }
    }

    private void initToolBar() {
        addToolBarActions(getViewSite().getActionBars().getToolBarManager());
    }

    private void addToolBarActions(IToolBarManager toolBarManager) {
        toolBarManager.add(new ImportDataAction(Messages.Open_File, registers, tableViewer, IconCache.getImageDescriptor(IconCache.OPEN_ICON), this));
        toolBarManager.add(new ReadTableAction(Messages.Read_All, registers, tableViewer, IconCache.getImageDescriptor(IconCache.READ_ICON), this));
        toolBarManager.add(new WriteTableAction(Messages.Write_All, registers, tableViewer, IconCache.getImageDescriptor(IconCache.WRITE_ICON), this));
        toolBarManager.add(new ConfigurableAction(this));
        // Clears the shared list in place so every other action sees it empty, then redraws the
        // table.
        toolBarManager.add(new ViewAction(Messages.Remove_All, IconCache.getImageDescriptor(IconCache.CLEAR_ALL_ICON), this) {
            public void run() {
                registers.clear();
                tableViewer.refresh();
            }
        });
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    public List<CompareItem2> getRegisters() {
        return registers;
    }

    @Override
    public void setFocus() {
    }

    /**
     * Stays false while the information dialog is open, so a call made during the dialog's event
     * loop cannot open a second dialog.
     */
    private boolean canNotify = true;

    /**
     * Refreshes the table, then warns once if any register's board value differs from its value.
     * Items with a null board value never trigger the warning.
     */
    public void notifyValueChanged() {
        tableViewer.refresh();
        boolean needNotify = false;
        for (CompareItem2 item : registers) {
            if (item.getBoardValue() == null) {
                continue;
            }
            if (!item.getBoardValue().equals(item.getValue())) {
                needNotify = true;
                break;
            }
        }
        if (!needNotify) {
            return;
        }

        if (!canNotify) {
            return;
        }

        canNotify = false;

        // The stop is only requested when this view owns the running schedule. It is posted
        // through asyncExec, so it runs later on the UI thread, not before the dialog opens.
        if (ScheduleMonitor.INSTANCE.getViewPart() == this && needNotify) {
            new Thread(new Runnable() {

                public void run() {
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run() {
                            ScheduleMonitor.INSTANCE.stopCurrent();
                        }

                    });
                }
            }).start();

        }

        // Blocks until dismissed; the guard is reset only after that.
        MessageDialog.openInformation(null, Messages.Information, Messages.FileDeviceCompareView_Value_Changed);

        canNotify = true;
    }
}
