/*
 * Supplies tree labels and icons for the register model: chips, module groups, modules, register
 * groups, registers and register definitions. getText builds each label from the element's name,
 * address or child count, and falls back to fixed placeholder text when a name is null or empty.
 * getImage maps each type to a fixed icon path through IconCache. The listener and dispose methods
 * do nothing, and isLabelProperty reports no property as affecting a label.
 */
package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class RegisterLabelProvider implements ILabelProvider
{
	public RegisterLabelProvider()
	{

	}

	public void removeListener(ILabelProviderListener listener)
	{
	}

	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public void dispose()
	{
	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public String getText(Object element)
	{
		// A module named "GPIO" by its group, with base "0x1000" and I2C support, gives
		// "GPIO(0x1000) [I2C]". A module with no group gives "Unknown Module Name(Unknown
		// Address)".
		if (element instanceof Module)
		{
			Module module = (Module) element;
			StringBuilder sb = new StringBuilder();
			ModuleGroup container = module.getContainer();
			String name = null;
			if (container != null)
			{
				name = container.getName();
			}
			if (name != null && name.length() != 0)
				sb.append(name);
			else
				sb.append("Unknown Module Name"); //$NON-NLS-1$

			String baseAddress = module.getBaseAddress();
			sb.append("("); //$NON-NLS-1$
			if (baseAddress != null && baseAddress.length() != 0)
				sb.append(baseAddress);
			else
				sb.append("Unknown Address"); //$NON-NLS-1$

			sb.append(")"); //$NON-NLS-1$

			// The I2C tag is read from the module's group, so every module in one group shows the
			// same tag.
			if (container != null && container.isI2cSupport())
			{
				sb.append(" [I2C]"); //$NON-NLS-1$
			}
			return sb.toString();
		}
		else if (element instanceof Register)
		{
			Register register = (Register) element;
			StringBuilder sb = new StringBuilder();
			RegisterGroup container = register.getContainer();

			// The register's group must not be null here. The group's name is shown only when the
			// group holds exactly one register; otherwise the label is just the offset, such as
			// "(0x04)".
			if (container.getRegisters().length == 1)
			{
				String name = container.getGroupDefine().getName();
				if (name != null && !name.isEmpty())
				{
					sb.append(name);
				}
				else
				{
					sb.append("Unknown Name"); //$NON-NLS-1$
				}
			}

			sb.append("(").append(register.getOffset()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$

			return sb.toString();
		}
		else if (element instanceof RegisterDefinition)
		{
			// Set text for member label node
			RegisterDefinition member = (RegisterDefinition) element;
			return member.getName();
		}
		else if(element instanceof ModuleGroup ){
			ModuleGroup moduleGroup = (ModuleGroup) element;
			Module[] modules = moduleGroup.getModules();
			StringBuilder sb = new StringBuilder();
			if(modules.length!=0){
				// A group "UART" with three modules gives "UART(3)", or "UART(3,true)" when it
				// supports I2C. A group with no modules gives "Empty" whatever its name.
				sb.append(moduleGroup.getName()).append("("+ modules.length);//$NON-NLS-1$
				if(moduleGroup.isI2cSupport()){
					sb.append(","+moduleGroup.isI2cSupport());	//$NON-NLS-1$
				}
				sb.append(")");  //$NON-NLS-1$		
			}else{
				sb.append("Empty");   //$NON-NLS-1$
			}
			return sb.toString();
		}else if (element instanceof RegisterGroup){
			RegisterGroup registerGroup = (RegisterGroup) element;
			StringBuilder sb = new StringBuilder();
			if(registerGroup.getRegisters().length!=0){
				// A group named "CTRL" with four registers gives "CTRL(4)". A group with no
				// registers gives "Empty".
				sb.append(registerGroup.getGroupDefine().getName());
				sb.append("(" + registerGroup.getRegisters().length +")"); //$NON-NLS-1$ //$NON-NLS-2$
			}else{
				sb.append("Empty");   //$NON-NLS-1$
			}
			return sb.toString();
		}
		else if (element instanceof Chip2){
			Chip2 chip = (Chip2) element;
			StringBuilder sb = new StringBuilder();
			// A null or empty chip name gives "Unknown Chip Name".
			if(chip.getName()!=null && !chip.getName().isEmpty()) {
				sb.append(chip.getName());
			}else {
				sb.append("Unknown Chip Name"); //$NON-NLS-1$
			}
			
			return sb.toString();
		}

		else
		{
			// Any other element is labelled with the fixed prefix, a tab and the element's
			// toString.
			return new StringBuilder("Unknow Element\t").append(element).toString(); //$NON-NLS-1$
		}
	}

	public Image getImage(Object element)
	{
		if (element instanceof Module)
		{
			return IconCache.getImage("/icons/elements/module.gif"); //$NON-NLS-1$
		}
		else if (element instanceof Register)
		{
			return IconCache.getImage("/icons/elements/register.gif"); //$NON-NLS-1$
		}
		else if (element instanceof RegisterDefinition)
		{
			// Set icon for member label node
			return IconCache.getImage("/icons/elements/member.gif"); //$NON-NLS-1$
		}else if(element instanceof ModuleGroup ){
			return IconCache.getImage("/icons/elements/modulegroup.gif");   //$NON-NLS-1$
		}else if (element instanceof RegisterGroup){
			return IconCache.getImage("/icons/elements/registergroup.gif");   //$NON-NLS-1$
		}else if (element instanceof Chip2){
			return IconCache.getImage("/icons/elements/chip.gif");   //$NON-NLS-1$
		} 

		// Elements of any other type get no icon.
		return null;
	}

}
