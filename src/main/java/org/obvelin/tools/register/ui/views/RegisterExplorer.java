package org.obvelin.tools.register.ui.views;

import com.obvelin.huawei.platform.api.IDeviceChangedListener;
import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.chips.Chip;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.manager.ConnectionManager;
import org.obvelin.connector.manager.IConnectorSetting;
import org.obvelin.connector.manager.IManagerChangedListener2;

import unnamed.Chip2;
import unnamed.Register;
import unnamed.RegisterLabelProvider;
import unnamed.RegisterTreeContentProvider;

/**
 * View that shows a TreeViewer.
 * 
 */
public class RegisterExplorer extends ViewPart implements IDeviceChangedListener, IPartListener, IPerspectiveListener4,
		IManagerChangedListener2 {

	static int count;
	public static final String ID = RegisterExplorer.class.getName();
	private static String registerDirectory;
	private static String registerFileName;
	private TreeViewer treeViewer;
	private Combo chipCombo;
	Chip2 currentChip;
	private Menu contextMenu;
	static Pattern filePattern;
	private MenuItem primaryMenuItem;
	private IDeviceManager deviceManager;
	private MenuItem secondaryMenuItem;
	private Composite mainComposite;
	ConnectionManager connectionManager;
	private Label statusLabel;
	private Group connectionGroup;
	private Composite connectionComposite;
	private Text filterText;
	private RegisterTreeContentProvider contentProvider;
	private RegisterLabelProvider labelProvider;
	private RegisterTreeContentProvider otherContentProvider;
	private RegisterLabelProvider otherLabelProvider;

	public RegisterExplorer() {
		if (true)
			throw new Error(
					"Unresolved compilation problems: \n\tThe import org.obvelin.tools.register.Preferences cannot be resolved\n\tPreferences cannot be resolved\n\tPreferences cannot be resolved\n");
	}

	public void createPartControl(Composite composite) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void refresh() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void createTopArea(Composite composite) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private boolean isControlAvailable(Control control) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void selectChip(String name) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void createTreeArea(Composite composite) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void createConnectionArea(Composite composite) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void updateView() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void createContextMenu(Tree tree) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void setChip(Chip2 chip) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void refreshTree() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void clearTree() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void showRegisters(List<Register> registers, boolean flag) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void readRegisters(List<Register> registers) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void mergeRegisters(List<Register> registers, List<Register> otherRegisters) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void collectItems(List<TreeItem> items, TreeItem item) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void filterRegisters(String filter) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setControlsEnabled(boolean enabled) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private List<Register> findRegisters(Chip2 chip, String name) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void loadChip(String name) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void reloadChips() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setFocus() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private static File[] listFiles(File directory, String pattern) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private File getChipFile(String name) {
		throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
	}

	public File findChipFile(String directory, String name) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private Chip2 readChip(File file) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Chip2 getChip() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void dispose() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void selectRegister(String name) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void deviceChanged(Chip chip) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void connectionSettingRemoved(IConnectorSetting setting) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void connectionSettingAdded(IConnectorSetting setting) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void updateConnections() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void connectionStateChanged(IConnection<?> connection, boolean flag) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void setConnection(IConnection<?> connection) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void connected(IConnection<?> connection) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void updateConnection(IConnection<?> connection, boolean flag) {
		throw new Error("Unresolved compilation problem: \n\tPreferences cannot be resolved\n");
	}

	private void addConnection(IConnection<?> connection) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void removeConnection(IConnection<?> connection) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void unconnectioned(IConnection<?> connection) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void activeConnectionChanged() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This and the next four methods are the full IPartListener contract; removing any of them
	 * breaks the implements clause.
	 */
	public void partActivated(IWorkbenchPart part) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void partClosed(IWorkbenchPart part) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void partDeactivated(IWorkbenchPart part) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void partOpened(IWorkbenchPart part) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void unconnectioning(IConnection<?> connection) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This four-argument overload comes from IPerspectiveListener2, which IPerspectiveListener4
	 * extends. The three-argument overload further down comes from IPerspectiveListener. Both must
	 * stay for the class to satisfy the interface.
	 */
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor descriptor,
			IWorkbenchPartReference reference, String changeId) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Opened, closed, deactivated and savedAs come from IPerspectiveListener3. They are required
	 * because IPerspectiveListener4 extends it.
	 */
	public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldDescriptor,
			IPerspectiveDescriptor newDescriptor) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This is the only callback that IPerspectiveListener4 adds on top of IPerspectiveListener3.
	 */
	public void perspectivePreDeactivate(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor descriptor) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void refreshConnection(IConnection<?> connection, boolean flag) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This is the base IPerspectiveListener overload, separate from the four-argument one that
	 * also takes a part reference.
	 */
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor descriptor, String changeId) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
