/*
 * Grants the back office profile to any instance while the session's user is logged in and its
 * preferences mark staff or teacher; the instance itself is never looked at.
 */
package pt.bratevex.alratro.workflows.Candidatura.profiles;

import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.workflows.Candidatura.CandidaturaWorkflow;
import pt.bratevex.dif.workflow.AbstractWorkflowProfile;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * The back office: the logged user works as staff or teacher.
 */
public class BackOfficeProfile extends AbstractWorkflowProfile {

	@Override
	public boolean validateProfile(WorkflowAPIInstance instance, WorkflowExecutionContext context) throws WorkflowException {
		NetpaPreferences preferences = CandidaturaWorkflow.getPreferences(context);
		// Null preferences, when nobody is logged in, deny the profile rather than throw.
		return preferences != null && (preferences.isFuncionario() || preferences.isDocente());
	}
}
