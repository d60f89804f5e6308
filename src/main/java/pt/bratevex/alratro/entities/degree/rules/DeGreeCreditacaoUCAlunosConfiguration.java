package pt.bratevex.alratro.entities.degree.rules;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/**
 * Settings of the credit requests (creditação de UCs): whether new requests are refused and the limits on the UCs of
 * one request item.
 */
@ConfigID("DeGreeCreditacaoUCAlunos")
@ConfigSectionID("Config/CreditacaoUC")
@ConfigVirtualPathForNode("ALRATRO/DeGree")
public class DeGreeCreditacaoUCAlunosConfiguration {

	private static DeGreeCreditacaoUCAlunosConfiguration configuration = null;

	private Boolean impedeNovosPedidosCreditacao;
	private Boolean limiteApenasUmaUCDestino;
	private Boolean limiteNrUCsItem;

	@ConfigIgnore
	public static DeGreeCreditacaoUCAlunosConfiguration getInstance() throws ConfigurationException {
		if (configuration == null)
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(DeGreeCreditacaoUCAlunosConfiguration.class);
		return configuration;
	}

	/** New credit requests are refused. */
	@ConfigDefault("false")
	public Boolean getImpedeNovosPedidosCreditacao() {
		return impedeNovosPedidosCreditacao;
	}

	public void setImpedeNovosPedidosCreditacao(Boolean impedeNovosPedidosCreditacao) {
		this.impedeNovosPedidosCreditacao = impedeNovosPedidosCreditacao;
	}

	/** An item takes a single destination UC. */
	@ConfigDefault("false")
	public Boolean getLimiteApenasUmaUCDestino() {
		return limiteApenasUmaUCDestino;
	}

	public void setLimiteApenasUmaUCDestino(Boolean limiteApenasUmaUCDestino) {
		this.limiteApenasUmaUCDestino = limiteApenasUmaUCDestino;
	}

	/** An item with several origin UCs takes a single destination UC (and one with several destinations, one origin). */
	@ConfigDefault("false")
	public Boolean getLimiteNrUCsItem() {
		return limiteNrUCsItem;
	}

	public void setLimiteNrUCsItem(Boolean limiteNrUCsItem) {
		this.limiteNrUCsItem = limiteNrUCsItem;
	}

	private String epocaAvaliacao;
	private Long tipoInscricao;

	/** The evaluation season ("group:moment" of TBEPOAVA) of the UCs credited, where the item's type gives none. */
	public String getEpocaAvaliacao() {
		return epocaAvaliacao;
	}

	public void setEpocaAvaliacao(String epocaAvaliacao) {
		this.epocaAvaliacao = epocaAvaliacao;
	}

	/** The type of inscription (TBTIPINS) of the UCs credited, where the item's type gives none. */
	public Long getTipoInscricao() {
		return tipoInscricao;
	}

	public void setTipoInscricao(Long tipoInscricao) {
		this.tipoInscricao = tipoInscricao;
	}
}
