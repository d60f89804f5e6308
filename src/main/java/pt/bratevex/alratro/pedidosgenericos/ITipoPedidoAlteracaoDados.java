package pt.bratevex.alratro.pedidosgenericos;

import pt.bratevex.alratro.model.data.alratro.Pedido;

/**
 * A type of request to change data: a request (Pedido) whose details (PedidoDet) each name a table, a column, the
 * condition of the update and the new value. Each type is bound in the IoC registry under its type of request
 * (Pedido.tipoPedido).
 */
public interface ITipoPedidoAlteracaoDados {

	/**
	 * Accepts the pending request: writes the new value of each of its details and marks it accepted, with the
	 * observations given.
	 *
	 * @param pedido
	 *            the pending request
	 * @param observacoes
	 *            why it was accepted
	 * @param language
	 *            the language of whoever accepts it
	 * @param notificar
	 *            whether the requester is to be told
	 */
	void aceitar(Pedido pedido, String observacoes, String language, boolean notificar) throws Exception;

	/**
	 * Cancels the pending request: none of its changes is written.
	 */
	void cancelar(Pedido pedido) throws Exception;
}
