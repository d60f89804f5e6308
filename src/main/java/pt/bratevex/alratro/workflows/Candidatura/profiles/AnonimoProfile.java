package pt.bratevex.alratro.workflows.Candidatura.profiles;

import java.util.Arrays;

import pt.bratevex.alratro.workflows.Candidatura.CandidaturaWorkflow;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.workflow.AbstractWorkflowProfile;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.utils.common.StringUtils;

/**
 * The anonymous visitor who started the application: nobody is logged in and the session keeps the instance among
 * those it started (EscolhaCursoLivre).
 */
public class AnonimoProfile extends AbstractWorkflowProfile {

	@Override
	public boolean validateProfile(WorkflowAPIInstance instance, WorkflowExecutionContext context) {
		IDIFContext difContext = context == null ? null : context.getDIFContext();
		if (instance == null || difContext == null || difContext.getSession().isLogged())
			return false;
		String instancias = StringUtils.toStringOrNull(difContext.getSession().getAttributes().get(CandidaturaWorkflow.INSTANCIAS_ANONIMO));
		return instancias != null && Arrays.asList(instancias.split(",")).contains(instance.getWorkflowInstanceID().toString());
	}
}
