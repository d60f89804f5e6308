/* Stand-in for the DIF framework's business flow error (the framework itself is not available). */
package pt.bratevex.dif.rules.exceptions.flow;

public class FlowException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlowException(String message) {
		super(message);
	}

	public FlowException(String message, Throwable cause) {
		super(message, cause);
	}
}
