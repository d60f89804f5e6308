/* Stand-in for the DIF framework's controller error (authentication errors injected into stages) (the framework itself is not available). */
package pt.bratevex.dif.exception.controller;

public class ControllerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ControllerException(String message) {
		super(message);
	}

	public ControllerException(String message, Throwable cause) {
		super(message, cause);
	}
}
