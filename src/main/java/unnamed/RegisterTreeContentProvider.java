/*
 * Feeds a JFace tree viewer lazily, one element at a time: the viewer asks updateElement for a
 * single child, and the provider answers with replace and setChildCount. Children are recomputed
 * from the model on every request and never cached. getParent returns null, so the viewer cannot
 * derive parents from the provider. A Chip2 exposes its module groups only when isValidation is
 * true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Lazy tree provider that folds single-child groups: a ModuleGroup with one module shows as
 * that module, and a RegisterGroup with one register shows as that register.
 */
public class RegisterTreeContentProvider implements ILazyTreeContentProvider, ITreeContentProvider{
	private TreeViewer treeViewer;
	private Object input;
	
	@Override
	public Object[] getElements(Object inputElement) {
		// Any input that is not a Collection yields no roots.
		if( inputElement instanceof Collection) {
			List<Object> result = new ArrayList<Object>();
			for ( Object object : ((Collection) inputElement).toArray()) {
				if (object instanceof ModuleGroup ) {
					ModuleGroup moduleGroup = (ModuleGroup) object;
					if ( moduleGroup.getModules().length == 1) {
						result.add(moduleGroup.getModules()[0]);
					} else {
						result.add(moduleGroup);
					}
				} else {
					result.add(object);
				}
				
			}
			return result.toArray();
		} 
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if( parentElement instanceof Chip2) {
			Chip2 chip = (Chip2) parentElement;
			if ( !chip.isValidation())
				return new Object[0];
			List<Object> result = new ArrayList<Object>();
			for ( ModuleGroup moduleGroup : chip.getDevices()) {
				if ( moduleGroup.getModules().length == 1) {
					result.add(moduleGroup.getModules()[0]);
				} else {
					result.add(moduleGroup);
				}
			}
			return result.toArray();
		}
		if ( parentElement instanceof Module ) {
			Module module = (Module) parentElement;
			List<Object> result = new ArrayList<Object>();
			for ( RegisterGroup registerGroup : module.getRegisterGroups()) {
				if ( registerGroup.getRegisters().length == 1) {
					result.add(registerGroup.getRegisters()[0]);
				} else {
					result.add(registerGroup);
				}
			}
			return result.toArray();
		}
		
		if ( parentElement instanceof ModuleGroup ) {
			ModuleGroup moduleGroup = (ModuleGroup) parentElement;
			return moduleGroup.getModules();
		}
		if ( parentElement instanceof RegisterGroup) {
			RegisterGroup registerGroup = (RegisterGroup) parentElement;
			return registerGroup.getRegisters(); 
		}
		return new Object[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The cast requires this provider to be used on a TreeViewer; the stored input lets
		// updateElement tell root requests apart from child requests.
		this.treeViewer = (TreeViewer) viewer;
		this.input = newInput;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean hasChildren(Object element) {
		
		// Builds the full child array only to test whether it is empty.
		if (getChildren(element).length > 0 ) {
			return true;
		}
		return false;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public void updateElement(Object parent, int index) {
		// Identity comparison: the root is recognised only when parent is the very object that was
		// set as input.
		if( parent == this.input) {		
			Object[] elements = getElements(parent);
			// After the slot is filled, the new element's own child count is set so the viewer can
			// show an expander. Example: for a module with groups of 1 and 3 registers, index 1
			// receives the 3-register group and its count is set to 3.
			treeViewer.replace(parent, index, elements[index]);
			updateChildCount(elements[index], elements.length);
			
		} else {
			Object[] children = getChildren(parent);
			treeViewer.replace(parent, index, children[index]);
			updateChildCount(children[index], children.length);
		}
	}
	
	/**
	 * Recomputes the count from getElements or getChildren and ignores currentChildCount.
	 */
	public void updateChildCount( Object element, int currentChildCount) {
		if ( element == this.input ) {
			Object[] elements = getElements(element);
			treeViewer.setChildCount(element, elements.length);
		} else {
			Object[] children = getChildren(element);
			treeViewer.setChildCount(element, children.length);
		}
	}

}
