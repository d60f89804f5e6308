/* Stand-in for the DIF framework's view of a workflow instance's state (the framework itself is not available). */
package pt.bratevex.dif.workflow;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;

/**
 * The state a workflow instance is in.
 */
public class WorkflowAPIState {

	private final WorkflowState stateRecord;

	public WorkflowAPIState(WorkflowState stateRecord) {
		this.stateRecord = stateRecord;
	}

	/** The state's record (keyword, names, stage, final flag). */
	public WorkflowState getStateRecord() {
		return stateRecord;
	}
}
