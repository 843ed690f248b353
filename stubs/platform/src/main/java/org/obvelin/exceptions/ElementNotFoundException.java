/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package org.obvelin.exceptions;

/** A required element is missing from a chip file. */
public class ElementNotFoundException extends InvalidChipXMLFileException {
	private static final long serialVersionUID = 1L;

	public ElementNotFoundException(String path, String element) {
		super("Element '" + element + "' not found at '" + path + "'.", null);
	}
}
