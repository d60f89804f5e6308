package pt.bratevex.alratro.model.rules.cxa;

import java.math.BigDecimal;
import java.util.Date;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * The requests that associate an application (Candidatura) to an entity that pays its fees (PedAssocEntd): a request
 * for a new entity carries the entity's data until it is approved and the entity is created from it; a request for an
 * existing entity names it. An application has one request.
 */
public class PedidosAssociacaoEntidadesFlow {

	/** State of a request waiting for approval (TBEST_PED_ASSOC_ENTD). */
	public static final Long ESTADO_PENDENTE = 1L;

	/** State of an approved request (TBEST_PED_ASSOC_ENTD). */
	public static final Long ESTADO_APROVADO = 4L;

	private final ISIGESInstance alratro;
	private final IDIFContext context;

	private PedidosAssociacaoEntidadesFlow(ISIGESInstance alratro, IDIFContext context) {
		this.alratro = alratro;
		this.context = context;
	}

	public static PedidosAssociacaoEntidadesFlow getInstance(ISIGESInstance alratro, IDIFContext context) throws MissingContextException, FlowException {
		if (context == null)
			throw new MissingContextException("The requests for paying entities need the stage context");
		return new PedidosAssociacaoEntidadesFlow(alratro, context);
	}

	/**
	 * A new request (waiting for approval) to associate the application to a new entity with the data given. None is
	 * made (the result is null) when the application already has a request.
	 */
	public RuleResult<PedAssocEntd> criarPedidoEntidadePagadoraCandidatura(String codeLectivo, Long idCandidatura, Date dataInicial, Date dataFinal,
			String nome, String email, String nif, Long nacionalidade, String morada, String telefone, String contacto, TablePostais postal,
			Long percEmolumentos, IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry documento, String posse)
			throws DataSetException, FlowException {
		if (getPedidoCandidatura(idCandidatura) != null)
			return new RuleResult<PedAssocEntd>(false, null);
		PedAssocEntd pedido = novoPedido(codeLectivo, idCandidatura, posse);
		pedido.setDateInicio(dataInicial);
		pedido.setDateFim(dataFinal);
		pedido.setPercEmol(percEmolumentos == null ? null : BigDecimal.valueOf(percEmolumentos));
		pedido.setNameEntidade(nome);
		pedido.setEmail(email);
		pedido.setNumberContribuinte(nif);
		pedido.setTableNacionaProxyFromId(nacionalidade);
		pedido.setMorada(morada);
		pedido.setTelefone(telefone);
		pedido.setContacto(contacto);
		pedido.setTablePostais(postal);
		pedido.setIdDocumento(guardarDocumento(repositoryManager, documento));
		return new RuleResult<PedAssocEntd>(true, PedAssocEntd.getDataSetInstance().insert(pedido));
	}

	/**
	 * The application's request for the existing entity: a new one (waiting for approval) while the application has
	 * none; else its request, now for that entity. The dates, the percentage and the document change only where given.
	 */
	public RuleResult<PedAssocEntd> criarPedidoEntidadePagadoraCandidaturaFromEntidadeExistente(String codeLectivo, Long idCandidatura,
			Long codeEntidade, Date dataInicial, Date dataFinal, Long percEmolumentos, IDocumentRepositoryManager repositoryManager,
			DocumentRepositoryEntry documento, String posse) throws DataSetException, FlowException {
		if (codeEntidade == null)
			throw new FlowException("The request has no entity");
		PedAssocEntd pedido = getPedidoCandidatura(idCandidatura);
		if (pedido == null)
			pedido = novoPedido(codeLectivo, idCandidatura, posse);
		pedido.setTableEntidadesProxyFromId(codeEntidade);
		if (dataInicial != null || dataFinal != null) {
			pedido.setDateInicio(dataInicial);
			pedido.setDateFim(dataFinal);
		}
		if (percEmolumentos != null)
			pedido.setPercEmol(BigDecimal.valueOf(percEmolumentos));
		Long idDocumento = guardarDocumento(repositoryManager, documento);
		if (idDocumento != null)
			pedido.setIdDocumento(idDocumento);
		pedido = pedido.getId() == null ? PedAssocEntd.getDataSetInstance().insert(pedido) : PedAssocEntd.getDataSetInstance().update(pedido);
		return new RuleResult<PedAssocEntd>(true, pedido);
	}

	/** Creates the entity a request for a new entity carries (when it has none yet) and keeps the request with it. */
	public void criarEntidadeDoPedidoAssociacao(PedAssocEntd pedido) throws DataSetException, FlowException {
		if (pedido.getTableEntidades() == null) {
			if (pedido.getNameEntidade() == null)
				throw new FlowException("The request " + pedido.getId() + " has no entity data");
			TableEntidades entidade = new TableEntidades();
			entidade.setCodeEntidad(proximoCodigoEntidade());
			entidade.setNameEntidad(pedido.getNameEntidade());
			entidade.setNumberContribuinte(pedido.getNumberContribuinte());
			entidade.setEmail(pedido.getEmail());
			entidade.setMorada(pedido.getMorada());
			entidade.setTelefone(pedido.getTelefone());
			entidade.setContacto(pedido.getContacto());
			entidade.setTableNaciona(pedido.getTableNaciona());
			entidade.setTablePostais(pedido.getTablePostais());
			pedido.setTableEntidades(alratro.getCXA().getTableEntidadesDataSet().insert(entidade));
		}
		PedAssocEntd.getDataSetInstance().update(pedido);
	}

	private PedAssocEntd getPedidoCandidatura(Long idCandidatura) throws DataSetException {
		return PedAssocEntd.getDataSetInstance().query().equals(PedAssocEntd.FK().candidatura().ID(), idCandidatura.toString()).singleValue();
	}

	private PedAssocEntd novoPedido(String codeLectivo, Long idCandidatura, String posse) throws DataSetException {
		PedAssocEntd pedido = new PedAssocEntd();
		pedido.setCandidatura(Candidatura.getDataSetInstance().get(idCandidatura));
		pedido.setTableLectivoProxyFromId(codeLectivo);
		pedido.setTableEstPedAssocEntdProxyFromId(ESTADO_PENDENTE);
		pedido.setPosse(posse);
		return pedido;
	}

	/** Keeps a new document in the repository; answers its id (none without a document). */
	private Long guardarDocumento(IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry documento) throws FlowException {
		if (documento == null)
			return null;
		try {
			return documento.getId() != null ? documento.getId() : repositoryManager.addDocument(documento, context).getId();
		} catch (DocumentRepositoryException e) {
			throw new FlowException("Cannot keep the request's document", e);
		}
	}

	private Long proximoCodigoEntidade() {
		Number max = (Number) alratro.getSession().createNativeQuery("select max(CD_ENTIDAD) from TBENTIDADES").uniqueResult();
		return max == null ? 1L : max.longValue() + 1;
	}
}
