/*
 * Static helpers that link register data to the workbench views. They look up views on the active
 * page by id, and collect registers from a chip's tree of module groups, modules and register
 * groups. The merge methods match incoming registers against the current chip's registers, taken
 * from the explorer view, copy values into the matches, and then replace the I2C or editor view's
 * list in place. Other helpers open, show and activate views, walk a register up to its module
 * group for port and device address, and measure a cell width once into a static cache.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.tools.register.perpectives.HiRegPerspective;
import org.obvelin.tools.register.ui.views.I2CView;
import org.obvelin.tools.register.ui.views.MemoryView;
import org.obvelin.tools.register.ui.views.RegisterDescriptionView;
import org.obvelin.tools.register.ui.views.RegisterEditorView;
import org.obvelin.tools.register.ui.views.RegisterEditorView2;
import org.obvelin.tools.register.ui.views.RegisterExplorer;
import org.obvelin.tools.register.ui.views.comparation.ComparationView;

public class RegisterViewUtils
{

	public static final String DESCRIPTION_VIEW_ID = RegisterDescriptionView.VIEW_ID;

	public static final String EDITOR_VIEW_ID = RegisterEditorView2.viewId;

	public static final String EXPLORER_VIEW_ID = RegisterExplorer.ID;

	public static final String MEMORY_VIEW_ID = MemoryView.VIEW_ID;

	public static final String I2C_VIEW_ID = I2CView.viewId;

	public static void updateDescriptionView(Register register)
	{
		// Does nothing unless the description view is open on the active page.
		IViewPart findView = findView(DESCRIPTION_VIEW_ID);
		if (findView instanceof RegisterDescriptionView)
		{
			((RegisterDescriptionView) findView).setRegister(register);
		}

	}

	public static boolean isHiRegPerspectiveActive()
	{
		// Each missing piece along the chain, from workbench and window to page and perspective,
		// returns false instead of failing.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
		{
			return false;
		}

		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null)
		{
			return false;
		}

		IWorkbenchPage activePage = window.getActivePage();

		if (activePage == null)
		{
			return false;
		}

		IPerspectiveDescriptor perspective = activePage.getPerspective();
		if (perspective == null)
		{
			return false;
		}

		return HiRegPerspective.ID.equals(perspective.getId());
	}

	public static Chip2 getCurrentChip()
	{
		// Null when the explorer view is not open on the active page.
		IViewPart findView = findView(EXPLORER_VIEW_ID);

		if (findView instanceof RegisterExplorer)
		{
			return ((RegisterExplorer) findView).getChip();
		}

		return null;
	}

	public static List<Register> getChipRegisters(Chip2 chip, boolean i2c)
	{
		if (chip == null)
		{
			return Collections.emptyList();
		}

		List<Register> toAdd = new ArrayList();
		// Only module groups whose I2C flag equals i2c add registers, through
		// getModuleGroupRegisters.
		for (ModuleGroup moduleGroup : chip.getDevices())
		{
			List<Register> allRegisters = getModuleGroupRegisters(moduleGroup, i2c);
			if (!allRegisters.isEmpty())
			{
				toAdd.addAll(allRegisters);
			}
		}

		return toAdd;
	}

	public static List<Register> getModuleGroupRegisters(ModuleGroup moduleGroup, boolean i2c)
	{
		if (moduleGroup == null || i2c != moduleGroup.isI2cSupport())
		{
			// A null group or a flag mismatch returns the immutable empty list, so callers must
			// not add to the result directly.
			return Collections.emptyList();
		}
		List<Register> toAdd = new ArrayList();
		for (Module module : moduleGroup.getModules())
		{
			List<Register> moduleRegisters = getModuleRegisters(module);
			if (!moduleRegisters.isEmpty())
			{
				toAdd.addAll(moduleRegisters);
			}
		}

		return toAdd;
	}

	public static List<Register> getModuleRegisters(Module module)
	{
		if (module == null)
		{
			return Collections.emptyList();
		}
		List<Register> toAdd = new ArrayList<Register>();
		// The result keeps group order, then register order within each group.
		for (RegisterGroup registerGroup : module.getRegisterGroups())
		{
			toAdd.addAll(getRegisterGroupRegisters(registerGroup));
		}

		return toAdd;

	}

	public static void mergeI2CRegisters(List<Register> rs)
	{
		// An empty input leaves the I2C view unchanged.
		if (rs.isEmpty())
		{
			return;
		}

		List<Register> realToAdd = new ArrayList<Register>();

		Chip2 currentChip = getCurrentChip();

		List<Register> allRegisters = getI2cRegisters(currentChip);

		if (currentChip != null)
		{

			// These are existing registers
			HashMap<String, Register> mappings = new HashMap<String, Register>(allRegisters.size());

			for (Register register : allRegisters)
			{
				// When two chip registers share a key, the later one overwrites the earlier.
				// Registers without a key are all stored under the null key.
				mappings.put(getRegisterKey(register), register);
			}

			// These are the applying registers

			String key;

			Register existing = null;

			for (Register register : rs)
			{
				key = getRegisterKey(register);
				// a register without a key matches none, not the existing ones without a key
				existing = key == null ? null : mappings.get(key);
				// Unmatched registers are added as given. A match is replaced by the chip's own
				// register, which takes the incoming value and is marked unchanged, so the view
				// and the chip share one object.
				if (existing == null)
				{
					realToAdd.add(register);
				}
				else
				{

					existing.setValue(register.getValue());
					existing.setChanged(false);
					realToAdd.add(existing);
				}

			}
		}
		else
		{
			// just add them all
			realToAdd.addAll(rs);
		}

		IViewPart findView = findView(I2C_VIEW_ID);

		if (findView instanceof I2CView)
		{
			// The view's own list is cleared and refilled rather than replaced. If the I2C view is
			// not open, the merged list is dropped.
			List<Register> registers = ((I2CView) findView).getRegisters();
			registers.clear();
			registers.addAll(realToAdd);

			((I2CView) findView).updateRegisters(registers, registers);
			return;
		}

	}

	/**
	 * The key joins port, device address, resolved address, address bytes and register bytes with
	 * commas. For example, "1", "50", "0x010", 1 and 2 give "1,50,0x10,1,2". Returns null when a
	 * standalone register lacks a port or device address, when the owning group is not I2C, or
	 * when the address cannot be resolved.
	 */
	public static String getRegisterKey(Register register)
	{
		StringBuilder key = new StringBuilder();

		String i2cPort = null;
		String devAddress = null;

		// A register with no group is standalone and must carry its own port and device address.
		if (register.getContainer() == null)
		{
			i2cPort = register.getI2cPort();
			devAddress = register.getDeviceAddress();

			if (i2cPort == null || devAddress == null)
			{
				return null;
			}
		}
		else
		{
			// Walks from register to register group, then to module, then to module group. Each of
			// these containers must be set.
			Module module = register.getContainer().getContainer();
			ModuleGroup moduleGroup = module.getContainer();

			if (!moduleGroup.isI2cSupport())
			{
				return null;
			}

			i2cPort = moduleGroup.getI2cPort();
			devAddress = moduleGroup.getDeviceAddress();
		}

		try
		{
			// as a number, so "0x1" (a chip's base plus offset) and "0x00000001" (a file) agree
			String address = "0x" + Long.toHexString(HexUtil.resolveAddressLong(register));
			return key.append(i2cPort).append(',').append(devAddress).append(',').append(address).append(',')
					.append(register.getAddressBytes()).append(',').append(register.getRegisterBytes()).toString();
		}
		catch (InvalidHexStringException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static List<Register> getI2cRegisters(Chip2 chip)
	{
		if (chip == null)
		{
			return Collections.emptyList();
		}

		List<Register> toAdd = new ArrayList();
		// Groups without I2C support are skipped, so the result holds only I2C registers, in
		// device order.
		for (ModuleGroup moduleGroup : chip.getDevices())
		{
			if (moduleGroup.isI2cSupport())
			{
				List<Register> allRegisters = getModuleGroupRegisters(moduleGroup, true);
				if (!allRegisters.isEmpty())
				{
					toAdd.addAll(allRegisters);
				}
			}

		}

		return toAdd;
	}

	public static List<Register> getRegisterGroupRegisters(RegisterGroup registerGroup)
	{
		if (registerGroup == null)
		{
			return Collections.emptyList();
		}

		Register[] registers = registerGroup.getRegisters();
		if (registers.length == 0)
		{
			return Collections.emptyList();
		}

		// Arrays.asList gives a fixed-size list backed by the group's array. Callers copy it into
		// their own lists with addAll.
		return Arrays.asList(registers);
	}

	public static boolean mergeEditorRegisters(List<Register> rs)
	{
		// Returns false only for empty input; every other path returns true.
		if (rs.isEmpty())
		{
			return false;
		}

		List<Register> realToAdd = new ArrayList<Register>();

		Chip2 currentChip = getCurrentChip();

		if (currentChip != null)
		{
			// These are existing registers
			List<Register> allRegisters = getChipRegisters(currentChip, false);
			HashMap<Long, Register> mappings = new HashMap<Long, Register>(allRegisters.size());

			for (Register register : allRegisters)
			{
				try
				{
					mappings.put(HexUtil.resolveAddressLong(register), register);
				}
				catch (InvalidHexStringException e)
				{
					// A chip register whose address cannot be resolved is left out of the map, so
					// nothing can match it.
					e.printStackTrace();
				}
			}

			// These are the applying registers
			Register existing = null;

			for (Register register : rs)
			{
				try
				{
					existing = mappings.get(HexUtil.resolveAddressLong(register));
					if (existing == null)
					{
						realToAdd.add(register);
					}
					else
					{

						existing.setValue(register.getValue());
						existing.setChanged(false);
						realToAdd.add(existing);
					}
				}
				catch (InvalidHexStringException e)
				{
					// An incoming register whose address cannot be resolved is left out of the
					// merged list entirely.
					e.printStackTrace();
				}
			}
		}
		else
		{
			// just add them all
			realToAdd.addAll(rs);
		}

		IViewPart findView = findView(EDITOR_VIEW_ID);
		if (findView != null)
		{
			// The editor's list is cleared and refilled in place, as in mergeI2CRegisters.
			List<Register> registers = ((RegisterEditorView) findView).getRegisters();
			registers.clear();
			registers.addAll(realToAdd);

			((RegisterEditorView) findView).updateRegisters(registers, registers);

			return true;
		}

		return true;
	}

	private static IWorkbenchPage getActiveWorkbenchPage()
	{
		// Null when there is no active window; the caller then treats the view as absent.
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
		{
			return null;
		}
		return activeWorkbenchWindow.getActivePage();
	}

	public static List<Register> getEditorRegisters()
	{
		IViewPart findView = findView(EDITOR_VIEW_ID);
		if (findView != null)
		{
			return ((RegisterEditorView) findView).getRegisters();
		}

		return Collections.emptyList();
	}

	public static List<Register> getI2cViewRegisters()
	{
		IViewPart findView = findView(I2C_VIEW_ID);

		if (findView instanceof I2CView)
		{
			return ((I2CView) findView).getRegisters();
		}

		return Collections.emptyList();
	}

	public static IViewPart findView(String id)
	{
		IWorkbenchPage page = getActiveWorkbenchPage();

		if (page == null)
		{
			return null;
		}
		// Only finds a view already open on the active page and never creates one.
		return page.findView(id);
	}

	public static boolean isI2cElement(Object element)
	{
		ModuleGroup moduleGroup = toModuleGroup(element);

		if (moduleGroup != null)
		{
			return moduleGroup.isI2cSupport();
		}
		return false;
	}

	private static ModuleGroup toModuleGroup(Object element)
	{
		if (element instanceof ModuleGroup)
		{
			return (ModuleGroup) element;
		}
		else if (element instanceof Module)
		{
			return ((Module) element).getContainer();
		}
		else if (element instanceof RegisterGroup)
		{
			// A register group reaches its module group through its module.
			return ((RegisterGroup) element).getContainer().getContainer();
		}
		else if (element instanceof Register)
		{
			// Recurses through the register's group. A standalone register has a null group, which
			// gives null, so isI2cElement returns false for it.
			return toModuleGroup(((Register) element).getContainer());
		}

		return null;
	}

	public static void refreshEditor()
	{
		IViewPart findView = findView(EDITOR_VIEW_ID);

		// Does nothing unless the editor view is open on the active page.
		if (findView instanceof RegisterEditorView)
		{
			((RegisterEditorView) findView).updateView();
		}

	}

	public static void redrawEditor()
	{
		IViewPart findView = findView(EDITOR_VIEW_ID);
		if (findView != null)
		{
			((RegisterEditorView) findView).updateView();
		}

	}

	public static IViewPart showView(String id)
	{

		IViewPart viewPart = findView(id);

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (window == null)
		{
			return null;
		}
		IWorkbenchPage page = window.getActivePage();

		// An open view is returned as found. Otherwise the view is opened, and a failure to open
		// is ignored, which leaves null.
		if (viewPart == null)
		{
			try
			{
				viewPart = page.showView(id);
			}
			catch (PartInitException e)
			{
			}
		}

		return viewPart;
	}

	public static IViewPart showViewVisible(String id)
	{

		IViewPart viewPart = null;

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (window == null)
		{
			return null;
		}
		IWorkbenchPage page = window.getActivePage();

		try
		{
			// VIEW_VISIBLE brings the view up without activating it. A failure prints the trace
			// and returns null.
			viewPart = page.showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
		}
		catch (PartInitException e)
		{
			e.printStackTrace();
		}

		return viewPart;
	}

	public static void activateView(IWorkbenchPage page, IViewPart viewPart)
	{
		// A no-op when either argument is null.
		if (page == null || viewPart == null)
		{
			return;
		}

		page.activate(viewPart);
	}

	public static void openComparison(MemoryView host, MemoryView memoryView)
	{
		IViewPart view = showView(ComparationView.className);

		if (view == null)
		{
			return;
		}

		ComparationView compareView = (ComparationView) view;

		// The host view's model and part name go first, followed by the other memory view's.
		compareView.setMemories(host.getMemoryModel(), host.getPartName(), memoryView.getMemoryModel(), memoryView.getPartName());

		// Finds the view just opened and activates it, bringing it to the front.
		showAndActivateView(ComparationView.className);
	}

	public static IViewPart showAndActivateView(String id)
	{
		IViewPart viewPart = findView(id);

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (window == null)
		{
			return null;
		}
		IWorkbenchPage page = window.getActivePage();

		if (viewPart == null)
		{
			try
			{
				viewPart = page.showView(id);
			}
			catch (PartInitException e)
			{
			}
		}

		// Unlike showView, this also activates the view, whether it was found or newly opened.
		activateView(page, viewPart);
		return viewPart;
	}

	public static void refreshExplorer()
	{
		IViewPart findView = findView(EXPLORER_VIEW_ID);

		if (findView instanceof RegisterExplorer)
		{
			((RegisterExplorer) findView).refresh();
		}

	}

	/**
	 * A contained register takes the port from its module group's I2C port; a standalone register
	 * uses its own.
	 */
	public static String getPortOf(Register register)
	{
		String port = null;
		if (register.getContainer() != null)
		{

			// Walks from register to register group, then to module, then to module group,
			// matching getRegisterKey.
			port = register.getContainer().getContainer().getContainer().getI2cPort();
		}
		else
		{
			port = register.getI2cPort();
		}
		return port;
	}

	public static String getDeviceAddressOf(Register register)
	{
		String deviceAddress = null;
		if (register.getContainer() != null)
		{
			// Follows the same rule as getPortOf: a contained register uses its module group's
			// device address, and a standalone register uses its own.
			deviceAddress = register.getContainer().getContainer().getContainer().getDeviceAddress();
		}
		else
		{
			deviceAddress = register.getDeviceAddress();
		}

		return deviceAddress;
	}

	/**
	 * -1 means the width has not been measured yet.
	 */
	static int cachedCellWidth = -1;

	public static int getCellWidth()
	{
		if (cachedCellWidth != -1)
		{
			return cachedCellWidth;
		}

		// A one-element array lets the anonymous Runnable pass a value back to this method.
		final int[] data = new int[1];
		// syncExec runs the measurement on the UI thread and waits for it, because the GC needs a
		// widget on the display thread.
		Display.getDefault().syncExec(new Runnable()
		{

			public void run()
			{
				if (cachedCellWidth < 1)
				{
					Shell activeShell = Display.getDefault().getActiveShell();
					if (activeShell == null)
					{
						// With no active shell, 108 is returned without caching, so the next call
						// tries to measure again.
						data[0] = 108;
						return;
					}

					GC gc = new GC(activeShell);
					Point size = gc.textExtent("A");
					gc.dispose();
					// Twelve times the width of "A". For example, an 8-pixel "A" gives 96.
					cachedCellWidth = size.x * 12;
				}

			}
		});

		// Still -1 here only when no shell was found.
		if (cachedCellWidth == -1)
		{
			return data[0];
		}

		return cachedCellWidth;

	}

}
