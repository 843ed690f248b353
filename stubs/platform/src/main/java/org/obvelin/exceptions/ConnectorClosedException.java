/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package org.obvelin.exceptions;

public class ConnectorClosedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectorClosedException() {
		super("The connection is closed.");
	}
}
