/* Stand-in for the DIF framework's rule group error (the framework itself is not available). */
package pt.bratevex.dif.rules.exceptions.rules;

public class RuleGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleGroupException(String message) {
		super(message);
	}

	public RuleGroupException(String message, Throwable cause) {
		super(message, cause);
	}
}
