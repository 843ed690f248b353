/*
 * Supplies the elements of a list input as an array copy; any other input, including null, shows
 * an empty table.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of the file/board comparison table: the view's list of CompareItem2.
 */
public class RegisterContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List<?>) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
