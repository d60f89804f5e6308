/* Stand-in for the DIF framework's rules error for a missing context parameter (the framework itself is not available). */
package pt.bratevex.dif.rules.exceptions;

public class MissingContextException extends Exception {

	private static final long serialVersionUID = 1L;

	public MissingContextException(String message) {
		super(message);
	}
}
