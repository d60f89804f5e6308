/*
 * Declares the states of a protocol request and the actions between them, each action open to one
 * profile: Requerente, the individual the request belongs to, or BackOffice, staff and teachers.
 * Both profiles judge the session's user through one helper that reads its preferences, which
 * answers null when there is no DIF context and so denies them. Two states take true as their last
 * argument, and neither has an action leading out of it. canIndividuoEditar lets other code ask
 * whether an instance is still open.
 */
package pt.bratevex.alratro.workflows.PedidoProtocolo;

import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.AbstractWorkflowDefinition;
import pt.bratevex.dif.workflow.AbstractWorkflowProfile;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowAction;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * The workflow of a protocol request (ProtocolosIndividuo). A new request is evaluated by the back office, which may
 * ask the individual to rectify it, reject it or pass it on to the validation of its protocol; the protocol is then
 * accepted (PedidoProtocoloFlow loads a new protocol into the system), rejected or sent back for rectification. Every
 * state is shown by the PedidoProtocolo editor.
 */
public class PedidoProtocoloWorkflow extends AbstractWorkflowDefinition {

	/**
	 * State keywords; every action below names its source and target by these constants, so a
	 * renamed state needs no change to the actions.
	 */
	private static final String PEDIDO_EM_AVALIACAO = "PEDIDO_EM_AVALIACAO";
	private static final String PEDIDO_NECESSITA_RETIFICACAO = "PEDIDO_NECESSITA_RETIFICACAO";
	private static final String PROTOCOLO_EM_VALIDACAO = "PROTOCOLO_EM_VALIDACAO";
	private static final String PROTOCOLO_NECESSITA_RETIFICACAO = "PROTOCOLO_NECESSITA_RETIFICACAO";
	private static final String PROTOCOLO_ACEITE = "PROTOCOLO_ACEITE";
	private static final String PEDIDO_REJEITADO = "PEDIDO_REJEITADO";

	private static final String STAGE = "PedidoProtocolo";

	/** The individual the request belongs to. */
	public static class Requerente extends AbstractWorkflowProfile {

		@Override
		public boolean validateProfile(WorkflowAPIInstance instance, WorkflowExecutionContext context) throws DataSetException, WorkflowException {
			// The cast relies on the business object being a ProtocolosIndividuo, the class
			// getBusinessObjectClass declares.
			ProtocolosIndividuo pedido = (ProtocolosIndividuo) instance.getBusinessObject();
			// The request's individual id is compared as text with the session's individual code;
			// a request without an individual, or no logged individual, never matches.
			return pedido != null && pedido.getIndividuoId() != null && pedido.getIndividuoId().toString().equals(codeIndividuo(context));
		}
	}

	/** The staff and teachers who evaluate the requests. */
	public static class BackOffice extends AbstractWorkflowProfile {

		@Override
		public boolean validateProfile(WorkflowAPIInstance instance, WorkflowExecutionContext context) throws WorkflowException {
			try {
				NetpaPreferences preferences = preferences(context);
				// No preferences, when nobody is logged in or there is no DIF context, deny the
				// profile.
				return preferences != null && (preferences.isFuncionario() || preferences.isDocente());
			} catch (NetpaUserPreferencesException e) {
				throw new WorkflowException("Cannot read the user's preferences", e);
			}
		}
	}

	/** True when the individual may still change the request: its instance exists and is not in a final state. */
	public static boolean canIndividuoEditar(Long workflowInstanceId) throws WorkflowException, DataSetException {
		WorkflowAPIInstance instance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceId);
		// An id the manager does not find answers false instead of failing.
		return instance != null && !instance.isFinal();
	}

	private static NetpaPreferences preferences(WorkflowExecutionContext context) throws NetpaUserPreferencesException {
		// A null workflow context and one without a DIF context both yield null, which callers
		// treat as no user.
		return context == null || context.getDIFContext() == null ? null : NetpaUserPreferences.getUserPreferences(context.getDIFContext());
	}

	private static String codeIndividuo(WorkflowExecutionContext context) throws WorkflowException {
		try {
			NetpaPreferences preferences = preferences(context);
			// Reading the individual code can throw, so this wraps it as a WorkflowException like
			// the preferences read in BackOffice.
			return preferences == null ? null : preferences.getCodeIndividuo();
		} catch (NetpaUserPreferencesException e) {
			throw new WorkflowException("Cannot read the user's individual", e);
		}
	}

	@Override
	public Class<?> getBusinessObjectClass() {
		return ProtocolosIndividuo.class;
	}

	@Override
	protected void defineWorkflow() {
		addState(PEDIDO_EM_AVALIACAO, "Pedido em avaliação", "Request under evaluation", STAGE, true, false);
		addState(PEDIDO_NECESSITA_RETIFICACAO, "Pedido necessita de retificação", "Request needs rectification", STAGE, false, false);
		addState(PROTOCOLO_EM_VALIDACAO, "Protocolo em validação", "Protocol under validation", STAGE, false, false);
		addState(PROTOCOLO_NECESSITA_RETIFICACAO, "Protocolo necessita de retificação", "Protocol needs rectification", STAGE, false, false);
		// Only this state and PEDIDO_REJEITADO pass true as the last argument, and no action
		// leaves either of them.
		addState(PROTOCOLO_ACEITE, "Protocolo aceite", "Protocol accepted", STAGE, false, true);
		addState(PEDIDO_REJEITADO, "Pedido rejeitado", "Request rejected", STAGE, false, true);

		// Every move from the two review states needs BackOffice; 'Pedir Retificação' and
		// 'Rejeitar Pedido' exist both from evaluation and from validation.
		addAction(new WorkflowAction("Validar Pedido", PEDIDO_EM_AVALIACAO, PROTOCOLO_EM_VALIDACAO, BackOffice.class));
		addAction(new WorkflowAction("Pedir Retificação", PEDIDO_EM_AVALIACAO, PEDIDO_NECESSITA_RETIFICACAO, BackOffice.class));
		addAction(new WorkflowAction("Rejeitar Pedido", PEDIDO_EM_AVALIACAO, PEDIDO_REJEITADO, BackOffice.class));
		// Each resubmission goes back to the state that asked for it, so a request may cycle
		// between review and rectification any number of times.
		addAction(new WorkflowAction("Submeter Retificação", PEDIDO_NECESSITA_RETIFICACAO, PEDIDO_EM_AVALIACAO, Requerente.class));
		addAction(new WorkflowAction("Aceitar Protocolo", PROTOCOLO_EM_VALIDACAO, PROTOCOLO_ACEITE, BackOffice.class));
		addAction(new WorkflowAction("Pedir Retificação", PROTOCOLO_EM_VALIDACAO, PROTOCOLO_NECESSITA_RETIFICACAO, BackOffice.class));
		addAction(new WorkflowAction("Rejeitar Pedido", PROTOCOLO_EM_VALIDACAO, PEDIDO_REJEITADO, BackOffice.class));
		addAction(new WorkflowAction("Submeter Retificação", PROTOCOLO_NECESSITA_RETIFICACAO, PROTOCOLO_EM_VALIDACAO, Requerente.class));

		addProfile(Requerente.class);
		addProfile(BackOffice.class);
	}
}
