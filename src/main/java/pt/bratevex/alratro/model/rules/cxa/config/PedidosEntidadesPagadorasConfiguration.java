package pt.bratevex.alratro.model.rules.cxa.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/**
 * Settings of the requests that link a person to an entity that pays its debts (entidades pagadoras).
 */
@ConfigID("PedidosEntidadesPagadoras")
@ConfigSectionID("Config/General")
@ConfigVirtualPathForNode("ALRATRO/CXA")
public class PedidosEntidadesPagadorasConfiguration {

	private static PedidosEntidadesPagadorasConfiguration configuration = null;

	private Boolean permiteAssociacaoEntidadesPagadoras;

	@ConfigIgnore
	public static PedidosEntidadesPagadorasConfiguration getInstance() throws ConfigurationException {
		if (configuration == null)
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)
					.readConfiguration(PedidosEntidadesPagadorasConfiguration.class);
		return configuration;
	}

	/** Candidates may ask to be linked to a paying entity. */
	@ConfigDefault("false")
	public Boolean getPermiteAssociacaoEntidadesPagadoras() {
		return permiteAssociacaoEntidadesPagadoras;
	}

	public void setPermiteAssociacaoEntidadesPagadoras(Boolean permiteAssociacaoEntidadesPagadoras) {
		this.permiteAssociacaoEntidadesPagadoras = permiteAssociacaoEntidadesPagadoras;
	}

	private Boolean obrigaAnexoDocumentoNoPedido;

	private Boolean aprovacaoAutomaticaPedidosCandidato;

	/** A request for a new paying entity must come with a document. */
	@ConfigDefault("false")
	public Boolean getObrigaAnexoDocumentoNoPedido() {
		return obrigaAnexoDocumentoNoPedido;
	}

	public void setObrigaAnexoDocumentoNoPedido(Boolean obrigaAnexoDocumentoNoPedido) {
		this.obrigaAnexoDocumentoNoPedido = obrigaAnexoDocumentoNoPedido;
	}

	/** A candidate's request for a new paying entity is approved at once (the entity is created from it). */
	@ConfigDefault("false")
	public Boolean getAprovacaoAutomaticaPedidosCandidato() {
		return aprovacaoAutomaticaPedidosCandidato;
	}

	public void setAprovacaoAutomaticaPedidosCandidato(Boolean aprovacaoAutomaticaPedidosCandidato) {
		this.aprovacaoAutomaticaPedidosCandidato = aprovacaoAutomaticaPedidosCandidato;
	}
}
