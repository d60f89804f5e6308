/* Stand-in for the DIF framework's workflow action (the framework itself is not available). */
package pt.bratevex.dif.workflow;

import java.util.Arrays;
import java.util.List;

/**
 * An action of a workflow: it moves an instance from one state to another (state keywords) and may be run by anyone
 * holding one of its profiles (by everyone when it names none).
 */
public class WorkflowAction {

	private final String name;
	private final String fromState;
	private final String toState;
	private final List<Class<? extends AbstractWorkflowProfile>> profiles;

	@SafeVarargs
	public WorkflowAction(String name, String fromState, String toState, Class<? extends AbstractWorkflowProfile>... profiles) {
		this.name = name;
		this.fromState = fromState;
		this.toState = toState;
		this.profiles = Arrays.asList(profiles);
	}

	public String getName() { return name; }
	public String getFromState() { return fromState; }
	public String getToState() { return toState; }
	public List<Class<? extends AbstractWorkflowProfile>> getProfiles() { return profiles; }
}
