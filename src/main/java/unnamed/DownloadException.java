/*
 * A checked exception that adds nothing to Exception beyond its four constructors, which pass the
 * message and cause straight to the superclass.
 */
package unnamed;

public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException() {
		
	}

	public DownloadException(String message) {
		super(message);
	}

	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}

	public DownloadException(Throwable cause) {
		super(cause);
	}

	

}
