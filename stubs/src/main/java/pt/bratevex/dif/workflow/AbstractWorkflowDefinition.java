/* Stand-in for the DIF framework's workflow definition base (the framework itself is not available). */
package pt.bratevex.dif.workflow;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.StringUtils;

/**
 * A workflow written in code: a subclass names the mapped entity its instances are about and, in
 * {@link #defineWorkflow()}, adds its states, its actions and the profiles that may see its instances. The
 * {@link WorkflowManager} keeps the workflow and its states as records (found by the business class id) and runs the
 * instances. A subclass needs a constructor without arguments.
 */
public abstract class AbstractWorkflowDefinition {

	/** A state as the definition declares it. */
	public static class State {

		private final String keyword;
		private final String name;
		private final String nameTranslation;
		private final String stageID;
		private final boolean initial;
		private final boolean isFinal;

		State(String keyword, String name, String nameTranslation, String stageID, boolean initial, boolean isFinal) {
			this.keyword = keyword;
			this.name = name;
			this.nameTranslation = nameTranslation;
			this.stageID = stageID;
			this.initial = initial;
			this.isFinal = isFinal;
		}

		public String getKeyword() { return keyword; }
		public String getName() { return name; }
		public String getNameTranslation() { return nameTranslation; }
		public String getStageID() { return stageID; }
		public boolean isInitial() { return initial; }
		public boolean isFinal() { return isFinal; }
	}

	private final List<State> states = new ArrayList<State>();
	private final List<WorkflowAction> actions = new ArrayList<WorkflowAction>();
	private final List<Class<? extends AbstractWorkflowProfile>> profiles = new ArrayList<Class<? extends AbstractWorkflowProfile>>();
	private boolean defined = false;

	/** The class of the mapped entity that the instances are about. */
	public abstract Class<?> getBusinessObjectClass();

	/** Adds the states, actions and profiles. */
	protected abstract void defineWorkflow();

	/** The id the workflow's record is found by: the class's simple name with a lower case first letter. */
	public String getBusinessClassId() {
		return StringUtils.toLowerFirstChar(getClass().getSimpleName());
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Adds a state. The stage is the one that shows an instance in this state; new instances start in the state marked
	 * initial (the first state added when none is).
	 */
	protected void addState(String keyword, String name, String nameTranslation, String stageID, boolean initial, boolean isFinal) {
		states.add(new State(keyword, name, nameTranslation, stageID, initial, isFinal));
	}

	protected void addAction(WorkflowAction action) {
		actions.add(action);
	}

	/** Adds a profile whose holders may see the instances (with none added, everyone may). */
	protected void addProfile(Class<? extends AbstractWorkflowProfile> profile) {
		profiles.add(profile);
	}

	/** The business object of an instance: the mapped entity with the id. */
	public Object getBusinessObject(WorkflowAPIInstance instance, String businessObjectID) throws DataSetException {
		return ALRATROFactory.dataSet(getBusinessObjectClass()).get(businessObjectID);
	}

	/** Called after an instance changed state (action is null when the change was made directly). */
	protected void onStateChanged(WorkflowAPIInstance instance, WorkflowExecutionContext context, WorkflowState from, WorkflowState to,
			WorkflowAction action) throws WorkflowException {
	}

	synchronized void define() {
		if (!defined) {
			defineWorkflow();
			defined = true;
		}
	}

	public List<State> getStates() {
		return states;
	}

	public State getInitialState() throws WorkflowException {
		for (State state : states)
			if (state.isInitial())
				return state;
		if (states.isEmpty())
			throw new WorkflowException("Workflow " + getBusinessClassId() + " has no states");
		return states.get(0);
	}

	public List<WorkflowAction> getActions() {
		return actions;
	}

	public List<Class<? extends AbstractWorkflowProfile>> getProfiles() {
		return profiles;
	}
}
