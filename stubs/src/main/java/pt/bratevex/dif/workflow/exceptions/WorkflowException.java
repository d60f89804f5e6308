/* Stand-in for the DIF framework's workflow error (the framework itself is not available). */
package pt.bratevex.dif.workflow.exceptions;

public class WorkflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(String message, Throwable cause) {
		super(message, cause);
	}
}
