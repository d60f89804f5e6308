package pt.bratevex.alratro.model.rules.css.pedidoprotocolo;

import java.util.Date;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.model.data.web_projeto.Protocolo;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.utils.common.StringUtils;

/**
 * The business steps of a protocol request (see PedidoProtocoloWorkflow).
 */
public class PedidoProtocoloFlow {

	private static final PedidoProtocoloFlow INSTANCE = new PedidoProtocoloFlow();

	public static PedidoProtocoloFlow getInstance() {
		return INSTANCE;
	}

	/**
	 * Accepts the request's protocol: a protocol the request only describes (descNovoProtocolo) is first loaded into
	 * the system as a new Protocolo, open from today to the candidates or students the request comes from, with the
	 * request's proof as its document; the request is then linked to it and marked valid, accepted now.
	 */
	public ProtocolosIndividuo carregamentoProtocoloSistema(ProtocolosIndividuo pedido) throws DataSetException, FlowException {
		if (pedido.getProtocolo() == null && StringUtils.isBlank(pedido.getDescNovoProtocolo()))
			throw new FlowException("The request " + pedido.getId() + " names no protocol");
		try {
			return ALRATROFactory.executeTaskSameTransaction(null, beans -> {
				if (pedido.getProtocolo() == null) {
					Protocolo protocolo = new Protocolo();
					protocolo.setDescricao(pedido.getDescNovoProtocolo());
					protocolo.setDateInicio(new Date());
					protocolo.setDateUltAlt(new Date());
					protocolo.setIdDocProtocolo(pedido.getIdDocumentoProva());
					protocolo.setParticipaCnd(pedido.getCodeCandidato() != null ? 1L : 0L);
					protocolo.setParticipaAlu(pedido.getCodeAluno() != null ? 1L : 0L);
					protocolo.setParticipaDoc(0L);
					protocolo.setParticipaFnc(0L);
					protocolo.setRenovavel(0L);
					pedido.setProtocoloProxyFromId(Protocolo.getDataSetInstance().insert(protocolo).getId());
				}
				pedido.setDateAceitacao(new Date());
				pedido.setValido("S");
				return ProtocolosIndividuo.getDataSetInstance().update(pedido);
			});
		} catch (DataSetException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new FlowException("Cannot load the protocol of request " + pedido.getId(), e);
		}
	}
}
