/* Stand-in for the DIF framework's identity manager error (the framework itself is not available). */
package pt.bratevex.dif.exception.security;

public class IdentityManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public IdentityManagerException(String message) {
		super(message);
	}

	public IdentityManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
