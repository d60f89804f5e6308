/* Stand-in for the DIF framework's rule result (the framework itself is not available). */
package pt.bratevex.dif.rules.objects.rules;

/**
 * What a business rule answers: whether it succeeded and the value it computed.
 */
public class RuleResult<T> {

	private final boolean success;

	private final T result;

	public RuleResult(boolean success, T result) {
		this.success = success;
		this.result = result;
	}

	public T getResult() {
		return result;
	}

	private Exception exception;

	/** A rule that failed with an error. */
	public RuleResult(boolean success, T result, Exception exception) {
		this(success, result);
		this.exception = exception;
	}

	public boolean isSuccess() {
		return success;
	}

	/** The error the rule failed with, or null. */
	public Exception getException() {
		return exception;
	}
}
