package pt.bratevex.alratro.model.rules.degree;

/**
 * States of an item of a credit request, by the code stored in PEDIDO_CRED_ITEM.ESTADO.
 */
public enum EstadoItemsPedidoCreditacao {

	APROVADO(2L);

	private final Long id;

	private EstadoItemsPedidoCreditacao(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
