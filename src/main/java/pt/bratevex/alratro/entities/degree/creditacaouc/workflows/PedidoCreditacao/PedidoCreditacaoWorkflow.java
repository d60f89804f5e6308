package pt.bratevex.alratro.entities.degree.creditacaouc.workflows.PedidoCreditacao;

import pt.bratevex.alratro.model.data.degree.PedidoCreditacao;
import pt.bratevex.dif.workflow.AbstractWorkflowDefinition;

/**
 * The workflow of a credit request (PedidoCreditacao) of the academic degrees module, as far as CSSnet uses it: a
 * request is submitted and, when the candidate becomes a student, approved (PEDIDO_APROVADO).
 */
public class PedidoCreditacaoWorkflow extends AbstractWorkflowDefinition {

	@Override
	public Class<?> getBusinessObjectClass() {
		return PedidoCreditacao.class;
	}

	@Override
	protected void defineWorkflow() {
		addState("PEDIDO_SUBMETIDO", "Pedido submetido", "Request submitted", null, true, false);
		addState("PEDIDO_APROVADO", "Pedido aprovado", "Request approved", null, false, true);
	}
}
