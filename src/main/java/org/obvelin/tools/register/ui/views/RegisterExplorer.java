/*
 * Lets the user pick a chip description file from the chip folder, browse its registers as a tree
 * or as a filtered list, and send registers to the register editor or I2C view to be read from the
 * board. It also lists the connection manager's connections, with buttons to connect and
 * disconnect, and checks the chip's identity words against the board when a connection is made.
 * createPartControl builds the chip combo and filter field, the tree, and the connection area,
 * then fills the combo and can auto-load the current device's chip. The field currentChip is the
 * state most methods share: setChip stores it, and filterRegisters and refreshTree draw it.
 * Listeners are registered in init and setSite and removed in dispose, and most callbacks from the
 * device and connection managers reach the widgets through Display.asyncExec.
 */
package org.obvelin.tools.register.ui.views;

import com.obvelin.huawei.platform.api.IDeviceChangedListener;
import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.chips.Chip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener4;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.api.serial.SerialConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.IConnectorSetting;
import org.obvelin.connector.manager.IManagerChangedListener2;
import org.obvelin.exceptions.ConnectorClosedException;
import org.obvelin.exceptions.InvalidChipIdentityException;
import org.obvelin.exceptions.InvalidChipXMLFileException;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.exceptions.NullResultException;
import org.obvelin.exceptions.RemoteNoResponseException;
import org.obvelin.exceptions.TimeoutException;
import org.obvelin.tools.register.preferences.Preferences;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import unnamed.BootState;
import unnamed.Chip2;
import unnamed.ChipXmlParser;
import unnamed.ConsoleWriter;
import unnamed.DownloadException;
import unnamed.DownloadSettingsDialog;
import unnamed.IconCache;
import unnamed.Messages;
import unnamed.Module;
import unnamed.ModuleGroup;
import unnamed.ReadScheduler;
import unnamed.Register;
import unnamed.RegisterGroup;
import unnamed.RegisterLabelProvider;
import unnamed.RegisterTreeContentProvider;
import unnamed.RegisterVerifier;
import unnamed.RegisterViewUtils;
import unnamed.ScheduleMonitor;
import unnamed.UBootDownloader;

/**
 * View that shows a TreeViewer.
 * 
 */
public class RegisterExplorer extends ViewPart implements IDeviceChangedListener, IPartListener, IPerspectiveListener4,
		IManagerChangedListener2 {

	static int count;
	/**
	 * The view id is the full class name.
	 */
	public static final String ID = RegisterExplorer.class.getName();
	/**
	 * Static, so it holds the folder read by the most recent reloadChips of any instance.
	 */
	private static String chipDirectory;
	private static String chipFileName;
	private TreeViewer treeViewer;
	private Combo chipCombo;
	/**
	 * Null while no chip is loaded; the context menu, the U-Boot offer and the identity check all
	 * read it.
	 */
	Chip2 currentChip;
	private Menu contextMenu;
	/**
	 * Set by listFiles before each listing and read by that listing's file filter.
	 */
	static Pattern filePattern;
	private MenuItem addItem;
	/**
	 * Stays null when no IDeviceManager service is registered; every use checks for that.
	 */
	private IDeviceManager deviceManager;
	private MenuItem addAllItem;
	private Composite mainComposite;
	ConnectionManager connectionManager;
	private Label statusLabel;
	private Group connectionGroup;
	private Composite connectionComposite;
	private Text filterText;
	private RegisterTreeContentProvider contentProvider;
	private RegisterLabelProvider labelProvider;
	private RegisterTreeContentProvider searchContentProvider;
	private RegisterLabelProvider searchLabelProvider;

	/**
	 * The chip tree uses contentProvider and labelProvider; the search results (a flat list of
	 * registers) use the other pair, whose register label tells the group and the address.
	 */
	public RegisterExplorer() {
		connectionManager = ConnectionManager.INSTANCE;
		contentProvider = new RegisterTreeContentProvider();
		labelProvider = new RegisterLabelProvider();
		searchContentProvider = new RegisterTreeContentProvider();
		// The search list is flat, so a register's label has to say which group it belongs to: its
		// group name followed by its address in parentheses.
		searchLabelProvider = new RegisterLabelProvider() {
			public String getText(Object element) {
				// A register with no container falls back to the normal label.
				if (element instanceof Register && ((Register) element).getContainer() != null) {
					Register register = (Register) element;
					return register.getContainer().getGroupDefine().getName() + "(" + register.getAddress() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				return super.getText(element);
			}
		};
	}

	public void createPartControl(Composite composite) {
		mainComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		mainComposite.setLayout(layout);
		// The order matters: reloadChips needs the combo and status label, selectChip needs the
		// tree, and updateConnections needs the connection composite.
		createTopArea(mainComposite);
		createTreeArea(mainComposite);
		createConnectionArea(mainComposite);
		reloadChips();
		if (Preferences.isAutoLoad()) {
			// Without a device manager this calls selectChip(null); equalsIgnoreCase(null) is
			// false for every item, so the tree is cleared and a status message is shown.
			selectChip(deviceManager == null ? null : deviceManager.getCurrentDevice());
		}
		updateConnections();
	}

	/**
	 * Reads the chip folder again (after an import) and loads the current device's chip when no
	 * chip is shown yet.
	 */
	public void refresh() {
		reloadChips();
		if (currentChip == null && deviceManager != null) {
			selectChip(deviceManager.getCurrentDevice());
		}
	}

	private void createTopArea(Composite composite) {
		Composite top = new Composite(composite, SWT.NONE);
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		top.setLayout(new GridLayout(2, false));
		chipCombo = new Combo(top, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		chipCombo.setLayoutData(data);
		chipCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The combo is read-only, so its text is always one of the chip names it lists.
				loadChip(chipCombo.getText());
			}
		});
		Label nameLabel = new Label(top, SWT.NONE);
		nameLabel.setText(Messages.RegisterExplorer_SearchName_Text);
		filterText = new Text(top, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The list is filtered again on every keystroke, using the trimmed text.
				filterRegisters(filterText.getText().trim());
			}
		});
	}

	private boolean isControlAvailable(Control control) {
		// SWT throws an exception when a disposed widget is used, so each widget access from a
		// callback is guarded by this check.
		return control != null && !control.isDisposed();
	}

	/**
	 * Selects the chip of that name (case ignored) in the combo and loads it; with no such chip
	 * file the tree is cleared.
	 */
	private void selectChip(String name) {
		// Does nothing before the controls exist or after they are disposed.
		if (!isControlAvailable(chipCombo)) {
			return;
		}
		String[] items = chipCombo.getItems();
		for (int i = 0; i < items.length; i++) {
			// For example, a device named "ABC" matches a combo item "abc".
			if (items[i].equalsIgnoreCase(name)) {
				chipCombo.select(i);
				loadChip(items[i]);
				return;
			}
		}
		chipCombo.deselectAll();
		setChip(null);
		// Tells an empty chip folder apart from a folder that has no file for this chip.
		setStatus(items.length == 0 ? Messages.RegisterExplorer_No_Chip_Available : Messages.RegisterExplorer_No_Chip_Found);
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		// Both listeners are removed again in dispose.
		site.getPage().addPartListener(this);
		site.getWorkbenchWindow().addPerspectiveListener(this);
	}

	private void createTreeArea(Composite composite) {
		// The content provider is lazy, so the tree is virtual: only the items shown are made.
		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.VIRTUAL | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		// Hash lookup lets the viewer find an element's item directly, which
		// setExpandedState(currentChip) in refreshTree relies on.
		treeViewer.setUseHashlookup(true);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double click replaces the editor's registers instead of adding to them.
				showRegisters(toRegisters((IStructuredSelection) event.getSelection()), false);
			}
		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				// A selected register group shows the description of its first register; an empty
				// group shows nothing.
				if (element instanceof RegisterGroup && ((RegisterGroup) element).getRegisters().length > 0) {
					element = ((RegisterGroup) element).getRegisters()[0];
				}
				if (element instanceof Register) {
					RegisterViewUtils.updateDescriptionView((Register) element);
				}
			}
		});
		createContextMenu(treeViewer.getTree());
	}

	/**
	 * For each connection: a radio button that makes it the active one, a button that connects or
	 * disconnects it, and its state below them. The status line at the end tells what is going on.
	 */
	private void createConnectionArea(Composite composite) {
		connectionGroup = new Group(composite, SWT.NONE);
		// Only connectionComposite is rebuilt by updateConnections; statusLabel sits outside it,
		// so its text survives the rebuild.
		connectionGroup.setText("Connections"); //$NON-NLS-1$
		connectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		connectionGroup.setLayout(new GridLayout(1, false));
		connectionComposite = new Composite(connectionGroup, SWT.NONE);
		connectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the radio and the button share a row, and the state label below spans both.
		connectionComposite.setLayout(new GridLayout(2, false));
		statusLabel = new Label(connectionGroup, SWT.WRAP);
		statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	protected void updateView() {
		refreshTree();
		updateConnections();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// The context is null while the bundle is not started, and the reference is null when no
		// service is registered; in both cases deviceManager stays null.
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ServiceReference<IDeviceManager> reference = context == null ? null : context.getServiceReference(IDeviceManager.class);
		if (reference != null) {
			deviceManager = context.getService(reference);
			deviceManager.addDeviceChangedListener(this);
		}
		// Registered whether or not a device manager was found.
		connectionManager.addManagerChangedListener(this);
	}

	/**
	 * Add: sends the selected registers to the register editor (I2C ones to the I2C view) after
	 * the ones it shows. Add All: sends all of the chip's registers in place of those shown.
	 */
	private void createContextMenu(Tree tree) {
		contextMenu = new Menu(tree);
		addItem = new MenuItem(contextMenu, SWT.PUSH);
		addItem.setText(Messages.Add);
		addItem.setImage(IconCache.getImage(IconCache.READ_ICON));
		addItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showRegisters(toRegisters(treeViewer.getStructuredSelection()), true);
			}
		});
		addAllItem = new MenuItem(contextMenu, SWT.PUSH);
		addAllItem.setText(Messages.Add_All_Chip);
		addAllItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The chip's ordinary registers are followed by its I2C registers; showRegisters
				// sorts them into the two views again.
				if (currentChip != null && MessageDialog.openConfirm(getSite().getShell(), Messages.Confirm, Messages.Add_All_ConfirmMessage)) {
					List<Register> registers = new ArrayList<Register>(RegisterViewUtils.getChipRegisters(currentChip, false));
					registers.addAll(RegisterViewUtils.getI2cRegisters(currentChip));
					showRegisters(registers, false);
				}
			}
		});
		// Enablement is worked out each time the menu opens, so it always matches the current
		// selection and chip.
		contextMenu.addListener(SWT.Show, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				addItem.setEnabled(!treeViewer.getStructuredSelection().isEmpty());
				addAllItem.setEnabled(currentChip != null);
			}
		});
		tree.setMenu(contextMenu);
	}

	protected void setChip(Chip2 chip) {
		currentChip = chip;
		// With a chip and the filter field in place, the search results are rebuilt for the new
		// chip before the tree is redrawn; with a null chip, refreshTree only clears the tree.
		if (chip != null && isControlAvailable(filterText)) {
			filterRegisters(filterText.getText().trim());
		} else {
			refreshTree();
		}
	}

	/**
	 * Shows the chip as a tree, or its search results as a list while the filter holds text.
	 */
	protected void refreshTree() {
		if (treeViewer == null || !isControlAvailable(treeViewer.getControl())) {
			return;
		}
		// Clearing the input first means the providers are swapped while the viewer holds no
		// elements.
		clearTree();
		if (currentChip == null) {
			return;
		}
		boolean searching = filterText.getText().trim().length() > 0;
		// Providers are replaced only when the mode changes, so refreshing in the same mode keeps
		// the ones already set.
		if (searching && treeViewer.getContentProvider() != searchContentProvider) {
			treeViewer.setContentProvider(searchContentProvider);
			treeViewer.setLabelProvider(searchLabelProvider);
		} else if (!searching && treeViewer.getContentProvider() != contentProvider) {
			treeViewer.setContentProvider(contentProvider);
			treeViewer.setLabelProvider(labelProvider);
		}
		if (searching) {
			// A filter that matches nothing shows an empty list, not the chip tree.
			treeViewer.setInput(Arrays.asList(currentChip.getSearchResults()));
		} else {
			// The chip is wrapped in a one-element list so that it shows as the single root item.
			treeViewer.setInput(Arrays.asList(currentChip));
			// A virtual item gets its element when first read, and only then can it be expanded.
			treeViewer.getTree().getItem(0).getText();
			// Expands the chip root so its module groups are visible at once.
			treeViewer.setExpandedState(currentChip, true);
		}
	}

	protected void clearTree() {
		if (treeViewer != null && isControlAvailable(treeViewer.getControl())) {
			treeViewer.setInput(null);
		}
	}

	/**
	 * Sends the registers to the views: I2C ones to the I2C view, the others to the register
	 * editor, opening them if needed, then reads their values from the board when connected.
	 * Refused while a periodic reading runs.
	 *
	 * @param append true to add them after the registers the view shows, false to replace those
	 */
	protected void showRegisters(List<Register> registers, boolean append) {
		// An empty list returns before the periodic-reading warning can appear.
		if (registers.isEmpty()) {
			return;
		}
		if (ScheduleMonitor.INSTANCE.isRunning()) {
			MessageDialog.openWarning(getSite().getShell(), Messages.Warning, Messages.RegisterExplorer_DoubleClick_AutoReading_Working);
			return;
		}
		List<Register> plain = new ArrayList<Register>();
		List<Register> i2c = new ArrayList<Register>();
		// Each register goes to exactly one of the two lists.
		for (Register register : registers) {
			(RegisterViewUtils.isI2cElement(register) ? i2c : plain).add(register);
		}
		if (!plain.isEmpty()) {
			RegisterViewUtils.showViewVisible(RegisterViewUtils.EDITOR_VIEW_ID);
			List<Register> list = new ArrayList<Register>();
			// Appending keeps the registers already shown first and adds only new ones. For
			// example, an editor showing A, B that is sent B, C ends up with A, B, C.
			if (append) {
				list.addAll(RegisterViewUtils.getEditorRegisters());
			}
			mergeRegisters(list, plain);
			RegisterViewUtils.mergeEditorRegisters(list);
			readRegisters(list);
		}
		if (!i2c.isEmpty()) {
			RegisterViewUtils.showViewVisible(RegisterViewUtils.I2C_VIEW_ID);
			List<Register> list = new ArrayList<Register>();
			if (append) {
				list.addAll(RegisterViewUtils.getI2cViewRegisters());
			}
			mergeRegisters(list, i2c);
			RegisterViewUtils.mergeI2CRegisters(list);
			readRegisters(list);
		}
	}

	/**
	 * Reads the values of the register editor's (or, for I2C registers, the I2C view's) registers
	 * through the active connection; nothing when it is not connected.
	 */
	private void readRegisters(List<Register> registers) {
		IConnection<?> connection = connectionManager.getActiveConnection();
		if (registers.isEmpty() || connection == null || !connection.isConnected()) {
			return;
		}
		// showRegisters passes lists of a single kind, so the first register decides which view is
		// read.
		if (RegisterViewUtils.isI2cElement(registers.get(0))) {
			// I2C registers are not read while the board is in U-Boot mode.
			if (BootState.INSTANCE.isBooted()) {
				MessageDialog.openWarning(getSite().getShell(), Messages.Warning, Messages.UBoot_NoI2C);
				return;
			}
			IViewPart view = RegisterViewUtils.findView(RegisterViewUtils.I2C_VIEW_ID);
			if (view instanceof I2CView) {
				Job job = ReadScheduler.INSTANCE.createReadI2cRegisterJob((I2CView) view, ((I2CView) view).getRegisters(), false);
				// When the scheduler returns no job, nothing is read.
				if (job != null) {
					job.schedule();
				}
			}
		} else {
			IViewPart view = RegisterViewUtils.findView(RegisterViewUtils.EDITOR_VIEW_ID);
			if (view instanceof RegisterEditorView) {
				ReadScheduler.INSTANCE.readRegisters((RegisterEditorView) view, false);
			}
		}
	}

	/**
	 * Adds to registers each of otherRegisters it does not hold yet.
	 */
	private void mergeRegisters(List<Register> registers, List<Register> otherRegisters) {
		for (Register register : otherRegisters) {
			// contains uses equals, so a register is added once even when otherRegisters repeats
			// it.
			if (!registers.contains(register)) {
				registers.add(register);
			}
		}
	}

	/**
	 * Adds the item and then its children, depth first, visiting only the items that already exist
	 * in the tree widget.
	 */
	public void collectItems(List<TreeItem> items, TreeItem item) {
		items.add(item);
		for (TreeItem child : item.getItems()) {
			collectItems(items, child);
		}
	}

	/**
	 * Keeps the registers whose name holds the filter as the chip's search results; an empty
	 * filter shows the whole chip again.
	 */
	private void filterRegisters(String filter) {
		if (currentChip == null) {
			return;
		}
		// An empty filter stores empty results, and refreshTree, which sees that the field is
		// blank, shows the chip tree.
		List<Register> found = filter.isEmpty() ? new ArrayList<Register>() : findRegisters(currentChip, filter);
		currentChip.setSearchResults(found.toArray(new Register[found.size()]));
		refreshTree();
	}

	public void setControlsEnabled(boolean enabled) {
		// The tree and the filter field stay enabled; only the chip choice and the connection
		// controls are locked while a connection is being made.
		if (isControlAvailable(chipCombo)) {
			chipCombo.setEnabled(enabled);
		}
		if (isControlAvailable(connectionComposite)) {
			for (Control control : connectionComposite.getChildren()) {
				control.setEnabled(enabled);
			}
		}
	}

	/**
	 * The registers of every register group whose name holds the given text, case ignored.
	 */
	List<Register> findRegisters(Chip2 chip, String name) {
		List<Register> result = new ArrayList<Register>();
		// Matching is done on register group names, not on register names. For example, "Ctrl"
		// becomes "ctrl" and matches a group named "GPIO_CTRL".
		String text = name.toLowerCase();
		for (ModuleGroup moduleGroup : chip.getDevices()) {
			for (Module module : moduleGroup.getModules()) {
				for (RegisterGroup registerGroup : module.getRegisterGroups()) {
					String groupName = registerGroup.getGroupDefine().getName();
					// Groups with no name never match.
					if (groupName != null && groupName.toLowerCase().contains(text)) {
						result.addAll(Arrays.asList(registerGroup.getRegisters()));
					}
				}
			}
		}
		return result;
	}

	protected void loadChip(String name) {
		// The folder is listed again on every load, so a file deleted since the combo was filled
		// gives the "not found" status.
		File file = getChipFile(name);
		if (file == null) {
			setChip(null);
			setStatus(Messages.RegisterExplorer_No_Chip_Found);
			return;
		}
		chipFileName = file.getName();
		Chip2 chip = readChip(file);
		setChip(chip);
		// Success sets an empty status, which clears any earlier message.
		setStatus(chip == null ? Messages.LoadFileError : ""); //$NON-NLS-1$
	}

	/**
	 * Fills the combo with the names of the chip files (NAME.xml) in the chip folder, keeping the
	 * selection.
	 */
	protected void reloadChips() {
		if (!isControlAvailable(chipCombo)) {
			return;
		}
		// The folder is read from the preferences each time, so a changed preference takes effect
		// on the next reload.
		chipDirectory = Preferences.getChipHome();
		File[] files = listFiles(new File(chipDirectory), ".*\\.xml"); //$NON-NLS-1$
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			// Removes the four characters of the extension matched above. For example, "abc.XML"
			// gives "abc".
			names[i] = files[i].getName().substring(0, files[i].getName().length() - 4);
		}
		String selected = chipCombo.getText();
		chipCombo.setItems(names);
		// When the old name is gone, the index is -1 and the combo keeps no selection; currentChip
		// is left as it was.
		int index = Arrays.asList(names).indexOf(selected);
		if (index >= 0) {
			chipCombo.select(index);
		}
		if (names.length == 0) {
			setStatus(Messages.RegisterExplorer_No_Chip_Available);
		}
	}

	public void setFocus() {
		if (treeViewer != null && isControlAvailable(treeViewer.getControl())) {
			treeViewer.getControl().setFocus();
		}
	}

	/**
	 * The files of the directory whose names match the pattern (case ignored), sorted; none when
	 * the directory cannot be read.
	 */
	private static File[] listFiles(File directory, String pattern) {
		filePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		File[] files = directory.listFiles(new java.io.FileFilter() {
			public boolean accept(File file) {
				return file.isFile() && filePattern.matcher(file.getName()).matches();
			}
		});
		// File.listFiles returns null when the path is not a readable directory.
		if (files == null) {
			return new File[0];
		}
		// File order is lexicographic by path; whether case counts depends on the platform.
		Arrays.sort(files);
		return files;
	}

	private File getChipFile(String name) {
		return findChipFile(Preferences.getChipHome(), name);
	}

	/**
	 * The chip file NAME.xml of the directory, its name compared with case ignored; null when
	 * there is none.
	 */
	public File findChipFile(String directory, String name) {
		// A null name finds no file.
		if (name == null) {
			return null;
		}
		for (File file : listFiles(new File(directory), ".*\\.xml")) { //$NON-NLS-1$
			// The first match in sorted order wins, for example when "abc.xml" and "ABC.xml" both
			// exist.
			if (file.getName().equalsIgnoreCase(name + ".xml")) { //$NON-NLS-1$
				return file;
			}
		}
		return null;
	}

	/**
	 * Null when the file cannot be decrypted or parsed; the reason goes to the console.
	 */
	Chip2 readChip(File file) {
		try {
			return ChipXmlParser.parseChipFile(file);
		} catch (InvalidChipXMLFileException e) {
			ConsoleWriter.writeWarningLine(e.getMessage());
		} catch (InvalidChipIdentityException e) {
			ConsoleWriter.writeWarningLine(e.getMessage());
		}
		return null;
	}

	public Chip2 getChip() {
		return currentChip;
	}

	public void dispose() {
		// Undoes the registrations made in init and setSite.
		if (deviceManager != null) {
			deviceManager.removeDeviceChangedListener(this);
		}
		connectionManager.removeManagerChangedListener(this);
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.getPage().removePartListener(this);
			site.getWorkbenchWindow().removePerspectiveListener(this);
		}
		super.dispose();
	}

	/**
	 * Selects the first register shown whose group has that name (case ignored) and shows its
	 * description.
	 */
	public void selectRegister(String name) {
		// The name must not be null, because it is the receiver of equalsIgnoreCase below.
		if (treeViewer == null || !isControlAvailable(treeViewer.getControl())) {
			return;
		}
		List<TreeItem> items = new ArrayList<TreeItem>();
		for (TreeItem item : treeViewer.getTree().getItems()) {
			collectItems(items, item);
		}
		for (TreeItem item : items) {
			// Virtual items that have never been shown have no data yet, so they are skipped.
			if (item.getData() instanceof Register) {
				Register register = (Register) item.getData();
				if (register.getContainer() != null && name.equalsIgnoreCase(register.getContainer().getGroupDefine().getName())) {
					treeViewer.getTree().setSelection(item);
					RegisterViewUtils.updateDescriptionView(register);
					return;
				}
			}
		}
	}

	public void deviceChanged(Chip chip) {
		// The name is taken on the caller's thread; the auto-load preference is read later, on the
		// UI thread.
		final String name = chip == null ? null : chip.getName();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (Preferences.isAutoLoad()) {
					selectChip(name);
				}
			}
		});
	}

	public void connectionSettingRemoved(final IConnectorSetting setting) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isControlAvailable(connectionComposite)) {
					return;
				}
				// getChildren returns a copy, so disposing inside the loop is allowed. Once the
				// radio matches, removeConnection disposes all three controls of that connection,
				// and the isDisposed check skips the two that follow.
				for (Control control : connectionComposite.getChildren()) {
					if (!control.isDisposed() && control.getData() instanceof IConnection
							&& ((IConnection<?>) control.getData()).getSetting() == setting) {
						removeConnection((IConnection<?>) control.getData());
					}
				}
			}
		});
	}

	public void connectionSettingAdded(final IConnectorSetting setting) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Adding a setting rebuilds every connection row.
				updateConnections();
			}
		});
	}

	private void updateConnections() {
		if (!isControlAvailable(connectionComposite)) {
			return;
		}
		// Every row is thrown away and rebuilt from the manager, so the radio states and labels
		// match the manager again.
		for (Control control : connectionComposite.getChildren()) {
			control.dispose();
		}
		for (IConnection<?> connection : connectionManager.getConnections()) {
			addConnection(connection);
		}
		// The row count may have changed, so both the group and the view are laid out again.
		mainComposite.layout(true, true);
	}

	/**
	 * On the UI thread: shows the new state; a disconnection also ends the mark of a chip that
	 * the board did not match.
	 */
	protected void connectionStateChanged(IConnection<?> connection, boolean connected) {
		refreshConnection(connection, connected);
		// Re-enables the controls that the connect button disabled.
		setControlsEnabled(true);
		setStatus(""); //$NON-NLS-1$
		if (!connected) {
			// A chip whose identity check failed is cleared again on disconnect, so its tree shows
			// again.
			if (currentChip != null && !currentChip.isValidation()) {
				currentChip.setValidation(true);
				refreshTree();
			}
			// Ends U-Boot mode when this connection is the one the downloader used.
			updateConnection(connection, false);
		}
	}

	protected void setConnection(IConnection<?> connection) {
		connectionManager.setActiveConnection(connection);
	}

	/**
	 * Called by the connection manager on the thread that connected: the first connection becomes
	 * the active one, the chip's identity words are checked against the board here, and the
	 * result is shown on the UI thread.
	 */
	public void connected(final IConnection<?> connection) {
		if (connectionManager.getActiveConnection() == null) {
			// The first connection made becomes the active one when none is set.
			connectionManager.setActiveConnection(connection);
		}
		// The board is read on this non-UI thread, so the slow I/O does not block the UI. With no
		// chip loaded, the result is the "cannot find chip" warning.
		final String problem = checkIdentities(connection, currentChip);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The state is always updated first; the U-Boot offer follows only when the
				// identity check passed.
				connectionStateChanged(connection, true);
				if (problem == null) {
					updateConnection(connection, true);
					return;
				}
				refreshTree();
				setStatus(problem);
				MessageDialog.openWarning(getSite().getShell(), Messages.Warning, problem);
			}
		});
	}

	/**
	 * Reads the chip's identity words from the board and compares them whole. A mismatch marks
	 * the chip as not validated (its tree is then empty).
	 *
	 * @return null when the board is that chip, else the warning to show
	 */
	static String checkIdentities(IConnection<?> connection, Chip2 chip) {
		if (chip == null) {
			return Messages.ChipValidation_Cannot_Find_Chip;
		}
		try {
			// The validation flag is set only when the comparison completes; every exception
			// leaves it unchanged.
			boolean same = RegisterVerifier.INSTANCE.verifyIdentities(connection, chip.getIdentities(), 0, 4);
			chip.setValidation(same);
			return same ? null : Messages.ChipValidation_Failed_To_Validate_Device_And_Chip_ID;
		} catch (ConnectorClosedException e) {
			return Messages.ChipValidation_Connection_has_been_closed;
		} catch (NullResultException e) {
			return Messages.ChipValidation_NullResultException;
		} catch (TimeoutException e) {
			return Messages.ChipValidation_TimeoutException;
		} catch (RemoteNoResponseException e) {
			return Messages.ChipValidation_RemoteNoResponseException;
		} catch (IOException e) {
			return Messages.ChipValidation_IOException;
		} catch (InvalidHexStringException e) {
			return e.getMessage();
		} catch (DownloadException e) {
			return e.getMessage();
		}
	}

	/**
	 * After a connection: on a serial one, when the preference says so, offers the U-Boot agent
	 * for the chip and starts its download. After a disconnection: the U-Boot mode of that
	 * connection ends.
	 */
	public void updateConnection(IConnection<?> connection, boolean connected) {
		if (!connected) {
			// Only the connection the downloader holds ends U-Boot mode.
			if (UBootDownloader.INSTANCE.getConnection() == connection) {
				BootState.INSTANCE.setBooted(false);
			}
			return;
		}
		// The offer is made only once the identity check has passed, on a serial connection, with
		// the preference on, no U-Boot mode active and a chip loaded.
		if (!(connection instanceof SerialConnection) || !Preferences.isUBootDialogShownIfSerial() || BootState.INSTANCE.isBooted()
				|| currentChip == null) {
			return;
		}
		DownloadSettingsDialog dialog = new DownloadSettingsDialog(getSite().getShell(), currentChip.getName());
		if (dialog.open() != DownloadSettingsDialog.OK) {
			return;
		}
		SerialConnection serial = (SerialConnection) connection;
		UBootDownloader.INSTANCE.setConnection(serial);
		// Only a trailing ".fsc" is removed, so "agent.fsc" gives "agent" while other names stay
		// unchanged.
		UBootDownloader.INSTANCE.setName(dialog.getFile().getName().replaceFirst("\\.fsc$", "")); //$NON-NLS-1$ //$NON-NLS-2$
		setStatus(Messages.UBoot_Label_Tips_StartingUBoot);
		// The done callback runs off the UI thread, so the status text goes through asyncExec.
		UBootDownloader.INSTANCE.startDownload(serial, getSite().getShell(), new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				final boolean started = event.getResult().isOK();
				// startDownload sets the mode first; a failed download leaves the board as it was.
				if (!started) {
					// A failed download turns the booted flag off again.
					BootState.INSTANCE.setBooted(false);
				}
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setStatus(started ? Messages.UBoot_Label_Tips_StartUBootSuccess : Messages.UBoot_Label_Tips_StartUBootFailed);
					}
				});
			}
		});
	}

	private void addConnection(final IConnection<?> connection) {
		final Button radio = new Button(connectionComposite, SWT.RADIO);
		Object setting = connection.getSetting();
		// A connection whose setting is not an IConnectorSetting is labelled with its string form.
		radio.setText(setting instanceof IConnectorSetting ? ((IConnectorSetting) setting).getName() : String.valueOf(connection));
		radio.setData(connection);
		radio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		radio.setSelection(connection == connectionManager.getActiveConnection());
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A radio button also fires when it is deselected, so only the selected one
				// changes the active connection.
				if (radio.getSelection()) {
					setConnection(connection);
				}
			}
		});
		// Its text and icon are set by refreshConnection at the end of this method.
		Button button = new Button(connectionComposite, SWT.PUSH);
		button.setData(connection);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (connection.isConnected()) {
					// Disconnecting runs on the UI thread; the view updates when the manager calls
					// unconnectioned.
					connectionManager.disconnect(connection);
					return;
				}
				setStatus(Messages.RegisterExplorer_Connecting);
				setControlsEnabled(false);
				Job job = new Job(Messages.RegisterExplorer_Connecting) {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							// Success is reported by the manager through connected(); only an
							// IOException is handled here, by showing it and re-enabling the
							// controls.
							connectionManager.connect(connection);
						} catch (final IOException e) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									setControlsEnabled(true);
									setStatus(e.getMessage());
								}
							});
						}
						// The job always ends OK, so errors appear only in the status line, never
						// as a failed job.
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		});
		Label state = new Label(connectionComposite, SWT.NONE);
		state.setData(connection);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.horizontalIndent = 20;
		state.setLayoutData(data);
		// Sets the button and state label to match the connection's current state.
		refreshConnection(connection, connection.isConnected());
	}

	private void removeConnection(IConnection<?> connection) {
		if (!isControlAvailable(connectionComposite)) {
			return;
		}
		for (Control control : connectionComposite.getChildren()) {
			// Disposes the radio, the button and the state label, which all hold the connection as
			// data.
			if (control.getData() == connection) {
				control.dispose();
			}
		}
		mainComposite.layout(true, true);
	}

	public void unconnectioned(final IConnection<?> connection) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// A disconnection is shown on the UI thread.
				connectionStateChanged(connection, false);
			}
		});
	}

	public void activeConnectionChanged() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isControlAvailable(connectionComposite)) {
					return;
				}
				IConnection<?> active = connectionManager.getActiveConnection();
				for (Control control : connectionComposite.getChildren()) {
					// The push button holds the same connection as data, so the style check makes
					// sure only the radio buttons change.
					if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0) {
						((Button) control).setSelection(control.getData() == active);
					}
				}
			}
		});
	}

	/**
	 * The part listener methods are required by IPartListener and do nothing here.
	 */
	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	/**
	 * A periodic reading through the connection being closed is stopped first.
	 */
	public void unconnectioning(IConnection<?> connection) {
		// Runs on the caller's thread without asyncExec, so the periodic reading has stopped
		// before this returns.
		if (ScheduleMonitor.INSTANCE.isRunning() && connection == connectionManager.getActiveConnection()) {
			ScheduleMonitor.INSTANCE.stopCurrent();
		}
	}

	/**
	 * The perspective callbacks other than perspectiveActivated are required by
	 * IPerspectiveListener4 and do nothing here.
	 */
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor descriptor,
			IWorkbenchPartReference reference, String changeId) {
	}

	public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
	}

	public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
	}

	public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
	}

	public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldDescriptor,
			IPerspectiveDescriptor newDescriptor) {
	}

	public void perspectivePreDeactivate(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
	}

	/**
	 * Connections may have changed while another perspective was shown.
	 */
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
		updateConnections();
	}

	/**
	 * Shows the connection's state and what its button does now.
	 */
	private void refreshConnection(IConnection<?> connection, boolean connected) {
		if (!isControlAvailable(connectionComposite)) {
			return;
		}
		for (Control control : connectionComposite.getChildren()) {
			// Each connection owns three controls. The radio is neither a Label nor a push button,
			// so it is not changed here.
			if (control.getData() != connection) {
				continue;
			}
			if (control instanceof Label) {
				((Label) control).setText(connected ? "Connected" : "Disconnected"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ((control.getStyle() & SWT.PUSH) != 0) {
				Button button = (Button) control;
				button.setImage(IconCache.getImage(connected ? IconCache.DISCONNECT_ICON : IconCache.CONNECT_ICON));
				button.setText(connected ? "Disconnect" : "Connect"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// The new texts can have a different width, so the row is laid out again.
		connectionComposite.layout(true);
	}

	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor descriptor, String changeId) {
	}

	/**
	 * The registers under the selected elements, each once: a chip, module group, module or
	 * register group gives all of its own.
	 */
	private List<Register> toRegisters(IStructuredSelection selection) {
		List<Register> registers = new ArrayList<Register>();
		for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			List<Register> found;
			if (element instanceof Chip2) {
				// For a chip, its ordinary registers come first, then its I2C registers.
				found = new ArrayList<Register>(RegisterViewUtils.getChipRegisters((Chip2) element, false));
				found.addAll(RegisterViewUtils.getI2cRegisters((Chip2) element));
			} else if (element instanceof ModuleGroup) {
				// A module group passes its own I2C-support flag to the lookup.
				found = RegisterViewUtils.getModuleGroupRegisters((ModuleGroup) element, ((ModuleGroup) element).isI2cSupport());
			} else if (element instanceof Module) {
				found = RegisterViewUtils.getModuleRegisters((Module) element);
			} else if (element instanceof RegisterGroup) {
				found = RegisterViewUtils.getRegisterGroupRegisters((RegisterGroup) element);
			} else if (element instanceof Register) {
				found = Arrays.asList((Register) element);
			} else {
				// Elements of any other type add nothing.
				continue;
			}
			// Overlapping selections add each register once; for example, selecting a module and
			// one of its registers gives that register once.
			mergeRegisters(registers, found);
		}
		return registers;
	}

	private void setStatus(String text) {
		if (isControlAvailable(statusLabel)) {
			// The label wraps, so new text can change its height, and the view is laid out again.
			statusLabel.setText(text);
			mainComposite.layout(true, true);
		}
	}

}
