/* Stand-in for the maker's reporting library error (the library itself is not available). */
package pt.bratevex.utils.reporting.exception;

public class ReportingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportingException(String message) {
		super(message);
	}

	public ReportingException(String message, Throwable cause) {
		super(message, cause);
	}
}
