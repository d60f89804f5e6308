/* Stand-in for the DIF framework's workflow profile base (the framework itself is not available). */
package pt.bratevex.dif.workflow;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A role someone may hold in a workflow instance (the owner, the back office...). Actions name the profiles that may
 * run them; a profile class needs a constructor without arguments.
 */
public abstract class AbstractWorkflowProfile {

	/** True when the context's user holds this profile in the instance. */
	public abstract boolean validateProfile(WorkflowAPIInstance instance, WorkflowExecutionContext context)
			throws DataSetException, ConfigurationException, WorkflowException;
}
