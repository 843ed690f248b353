/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package org.obvelin.exceptions;

public class InvalidChipXMLFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidChipXMLFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
