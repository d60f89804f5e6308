/* Stand-in for the DIF framework's rules error for surplus context parameters (the framework itself is not available). */
package pt.bratevex.dif.rules.exceptions;

public class TooManyContextParamsException extends Exception {

	private static final long serialVersionUID = 1L;

	public TooManyContextParamsException(String message) {
		super(message);
	}
}
