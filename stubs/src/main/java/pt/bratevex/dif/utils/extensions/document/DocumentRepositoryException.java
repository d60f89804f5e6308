/* Stand-in for the DIF framework's document repository error (the framework itself is not available). */
package pt.bratevex.dif.utils.extensions.document;

public class DocumentRepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentRepositoryException(String message) {
		super(message);
	}

	public DocumentRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
