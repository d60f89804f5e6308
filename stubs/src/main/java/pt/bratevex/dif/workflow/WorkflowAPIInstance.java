/* Stand-in for the DIF framework's workflow instance API (the framework itself is not available). */
package pt.bratevex.dif.workflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * One workflow instance: its state, its business object, the actions that leave its state, and the changes of state.
 */
public class WorkflowAPIInstance {

	private final AbstractWorkflowDefinition definition;
	private WorkflowInstance record;

	WorkflowAPIInstance(AbstractWorkflowDefinition definition, WorkflowInstance record) {
		this.definition = definition;
		this.record = record;
	}

	public Long getWorkflowInstanceID() {
		return record.getId();
	}

	public AbstractWorkflowDefinition getDefinition() {
		return definition;
	}

	/** The entity the instance is about. */
	public Object getBusinessObject() throws DataSetException, WorkflowException {
		return definition.getBusinessObject(this, record.getBusinessObjectId());
	}

	public WorkflowAPIState getState() {
		return new WorkflowAPIState(HibernateUtil.getOrLazyLoad(record.getWorkflowState()));
	}

	public boolean isFinal() {
		return record.getWorkflowState() != null && record.getWorkflowState().isIsFinal();
	}

	/** True when the context's user holds one of the workflow's profiles (or the workflow names none). */
	public boolean canAccess(WorkflowExecutionContext context) throws DataSetException, ConfigurationException, WorkflowException {
		return holdsAny(definition.getProfiles(), context);
	}

	/**
	 * The actions that leave the current state; with onlyAllowed, only those the context's user may run (holding one
	 * of their profiles).
	 */
	public List<WorkflowAction> getAvailableActions(WorkflowExecutionContext context, boolean onlyAllowed)
			throws DataSetException, ConfigurationException, WorkflowException {
		List<WorkflowAction> result = new ArrayList<WorkflowAction>();
		String keyword = record.getWorkflowState() == null ? null : record.getWorkflowState().getKeyword();
		for (WorkflowAction action : definition.getActions())
			if (action.getFromState().equals(keyword) && (!onlyAllowed || holdsAny(action.getProfiles(), context)))
				result.add(action);
		return result;
	}

	/** Runs the action of that name, which must leave the current state and be allowed to the context's user. */
	public void executeAction(WorkflowExecutionContext context, String actionName)
			throws DataSetException, ConfigurationException, WorkflowException {
		for (WorkflowAction action : getAvailableActions(context, true))
			if (action.getName().equals(actionName)) {
				WorkflowState target = WorkflowManager.getInstance().getStateRecord(record.getWorkflow().getId(), action.getToState());
				if (target == null)
					throw new WorkflowException("Workflow " + definition.getBusinessClassId() + " has no state " + action.getToState());
				changeState(context, target, action, null, null);
				return;
			}
		throw new WorkflowException("Action " + actionName + " is not available");
	}

	/**
	 * Moves the instance to a state of its workflow, keeping the comment (and its translation) of the change, then
	 * tells the definition.
	 */
	public void changeState(WorkflowExecutionContext context, WorkflowState state, WorkflowAction action, String comment,
			String commentTranslation) throws DataSetException, WorkflowException {
		if (state == null || state.getWorkflow() == null || !state.getWorkflow().getId().equals(record.getWorkflow().getId()))
			throw new WorkflowException("State is not one of workflow " + definition.getBusinessClassId());
		WorkflowState from = record.getWorkflowState();
		record.setWorkflowState(state);
		record.setStateChangeDate(new Date());
		record.setStateChangeComment(comment);
		record.setStateChangeCommentTranslation(commentTranslation);
		record = WorkflowInstance.getDataSetInstance().update(record);
		definition.onStateChanged(this, context, from, state, action);
	}

	private boolean holdsAny(List<Class<? extends AbstractWorkflowProfile>> profiles, WorkflowExecutionContext context)
			throws DataSetException, ConfigurationException, WorkflowException {
		if (profiles.isEmpty())
			return true;
		for (Class<? extends AbstractWorkflowProfile> profile : profiles) {
			try {
				if (profile.getDeclaredConstructor().newInstance().validateProfile(this, context))
					return true;
			} catch (ReflectiveOperationException e) {
				throw new WorkflowException("Cannot create profile " + profile.getName(), e);
			}
		}
		return false;
	}
}
