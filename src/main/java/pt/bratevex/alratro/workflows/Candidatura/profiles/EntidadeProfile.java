/*
 * Grants the entity profile when the logged user is an active responsible, today, of the entity
 * stored on the instance's application, through getEntidadeResponsavel limited to that entity's
 * code.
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
 * The entity of the application: the logged user is an active responsible of the application's entity today.
 */
public class EntidadeProfile extends AbstractWorkflowProfile {

	@Override
	public boolean validateProfile(WorkflowAPIInstance instance, WorkflowExecutionContext context) throws DataSetException, WorkflowException {
		Candidatura candidatura = CandidaturaWorkflow.getCandidatura(instance);
		// The cheap null checks come first, so an application without an entity, or no context, is
		// denied without a query; getEntidadeResponsavel also answers null when nobody is logged
		// in.
		return candidatura != null && candidatura.getTableEntidadesId() != null && context != null
				&& CandidaturaWorkflow.getEntidadeResponsavel(context.getDIFContext(), candidatura.getTableEntidadesId()) != null;
	}
}
