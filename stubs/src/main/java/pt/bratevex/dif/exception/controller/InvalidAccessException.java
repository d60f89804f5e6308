/* Stand-in for the DIF framework's invalid access error (the framework itself is not available). */
package pt.bratevex.dif.exception.controller;

public class InvalidAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidAccessException(String message) {
		super(message);
	}
}
