/*
 * Grants the owner profile when the context's user id equals the creator stored on the instance's
 * application; for a person's own instance, getCandidatura answers that person's application, so
 * the application's creator owns those instances too.
 */
package pt.bratevex.alratro.workflows.Candidatura.profiles;

import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.workflows.Candidatura.CandidaturaWorkflow;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.AbstractWorkflowProfile;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * The owner of the application: the logged user who created it.
 */
public class DonoCandidaturaProfile extends AbstractWorkflowProfile {

	@Override
	public boolean validateProfile(WorkflowAPIInstance instance, WorkflowExecutionContext context) throws DataSetException, WorkflowException {
		String user = context == null ? null : context.getUserID();
		Candidatura candidatura = CandidaturaWorkflow.getCandidatura(instance);
		// A missing user id or an instance without an application denies the profile.
		return user != null && candidatura != null && user.equals(candidatura.getCreatedByUser());
	}
}
