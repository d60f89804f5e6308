/* Stand-in for the DIF framework's workflow execution context (the framework itself is not available). */
package pt.bratevex.dif.workflow;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * What a workflow operation runs in: the stage context of the request (and so its session and user).
 */
public class WorkflowExecutionContext {

	private final IDIFContext context;

	public WorkflowExecutionContext(IDIFContext context) {
		this.context = context;
	}

	public IDIFContext getDIFContext() {
		return context;
	}

	/** The logged user's id, or null for an anonymous session. */
	public String getUserID() {
		return context == null ? null : context.getUserID();
	}
}
