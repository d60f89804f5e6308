/* Stand-in for the DIF framework's stage parameter error (the framework itself is not available). */
package pt.bratevex.dif.exception.objects;

public class ParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterException(String message) {
		super(message);
	}

	public ParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
