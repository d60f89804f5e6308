/*
 * Edits one protocol request, the ProtocolosIndividuo that is the business object of the workflow
 * instance named by workflowInstanceId. onExecute reloads that object and links any chosen
 * protocol. For staff, or in a final state, it copies the linked Protocolo's fields into the form
 * parameters, then fills in the request's own fields. Three forms can be submitted.
 * escolhaProtocolo picks a protocol, protocolosEditorForm saves the request (through
 * PedidoProtocoloFlow on the accept action), and edicaoProtocoloForm lets staff rewrite the
 * protocol itself. Each submit ends by calling onExecute again so the view shows the stored
 * values, and the getters derive view flags from workflow state and user preferences.
 */
package pt.bratevex.alratro.entities.css.protocoloWorkflow;

import java.util.Date;
import java.util.HashMap;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.AddDocumentToRepository;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.model.data.web_projeto.Protocolo;
import pt.bratevex.alratro.model.rules.css.pedidoprotocolo.PedidoProtocoloFlow;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition(name = "PedidoProtocoloEditor", service = "cssnethomeservice")
@View(target = "cssnet/protocoloWorkflow/PedidoProtocolo.jsp")
@Callback
public class PedidoProtocolo {

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long ambitoProj;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected String anoLetivo;

	@InjectCandidato
	protected CandidatoUser candidato;

	@Context
	protected IDIFContext context;

	@Parameter(linkToForm = "protocolosEditorForm")
	protected Date dateAceitacao;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Date dateFim;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Date dateInicio;
	
	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Date dateValidade;

	@Parameter(linkToForm = "protocolosEditorForm")
	protected String descricaoNovoProtocolo;

	@Parameter(linkToForm = "protocolosEditorForm")
	protected String descricaoPedido;

	@Parameter(linkToForm = "protocolosEditorForm")
	@AddDocumentToRepository
	protected DocumentRepositoryEntry idDocumentoProva;

	@Parameter(linkToForm = "protocolosEditorForm")
	protected Long idProtocolo;

	@Parameter(linkToForm = "escolhaProtocolo")
	protected Long idProtocoloEscolhido;

	@InjectMessages
	protected HashMap<String, String> messages;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long natureza;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected String nome;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long orgaoEmissor;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	/**
	 * This and the other Boolean flags on edicaoProtocoloForm are unboxed when saved, so the form
	 * must send a value for each.
	 */
	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Boolean participaAluno;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Boolean participaCandidato;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Boolean participaDocente;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Boolean participaFuncionario;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long prazoRenuncia;

	@Parameter(linkToForm = "protocolosEditorForm")
	protected Long prioridade;

	/**
	 * Has no form link; escolhaProtocolo sets it and onExecute reads it to relink the request.
	 */
	@Parameter
	protected Long protocoloAssociado;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long protocoloID;

	@Parameter(linkToForm = "protocolosEditorForm")
	protected Long protocolosIndividuoID;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected String referencia;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Boolean renovavel;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long situacao;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long tipoAluno;

	@Parameter(linkToForm = "edicaoProtocoloForm")
	protected Long tipoIsencao;
	
	/**
	 * Every getter that reads the workflow looks up its instance by this id, so it must be set
	 * before the view or any handler uses them.
	 */
	@Parameter
	protected Long workflowInstanceId;

	@OnSubmit("edicaoProtocoloForm")
	public void edicaoProtocoloFormSubmit() throws DataSetException, ParameterException, WorkflowException, NetpaUserPreferencesException, ConfigurationException {
		// Only funcionario or docente users, as getIsFuncionario checks, may rewrite the protocol;
		// for others a valid submit changes nothing and does not refresh.
		if (!parameterErrors.hasErrors() && this.getIsFuncionario()) {
			// The Protocolo is loaded again by the id of the request's linked protocol, so this
			// handler relies on the request already being linked.
			Protocolo protocolo = Protocolo.getDataSetInstance().get(getProtocoloIndividuo().getProtocolo().getId().toString());

			protocolo.setDateFim(dateFim);
			protocolo.setDateInicio(dateInicio);
			// The protocol document is taken from the proof document stored on the request, not
			// from this form.
			protocolo.setIdDocProtocolo(getProtocoloIndividuo().getIdDocumentoProva());
			protocolo.setTableProjAmbitoProxyFromId(ambitoProj);
			protocolo.setTableProjNaturezaProxyFromId(natureza);
			protocolo.setTableProtOrgaoEmsProxyFromId(orgaoEmissor);
			protocolo.setTableProtSituacaoProxyFromId(situacao);
			protocolo.setReferencia(referencia);
			protocolo.setDescricao(nome);
			protocolo.setTableTipaluProxyFromId(tipoAluno);
			protocolo.setTableTipisesProxyFromId(tipoIsencao);
			// Flags are stored as 1 or 0, which onExecute turns back into booleans by comparing
			// with 1L.
			protocolo.setParticipaAlu(participaAluno ? 1L : 0L);
			protocolo.setParticipaCnd(participaCandidato ? 1L : 0L);
			protocolo.setParticipaDoc(participaDocente ? 1L : 0L);
			protocolo.setParticipaFnc(participaFuncionario ? 1L : 0L);
			protocolo.setPrazoRenuncia(prazoRenuncia);
			protocolo.setRenovavel(renovavel ? 1L : 0L);

			Protocolo.getDataSetInstance().update(protocolo);
			
			// setDateValidade returns the same request, which is why the year can be set on its
			// result.
			ProtocolosIndividuo protocoloIndividuo = getProtocoloIndividuo().setDateValidade(dateValidade);
			protocoloIndividuo.setTableLectivoInstanceFromId(anoLetivo);
			ProtocolosIndividuo.getDataSetInstance().update(protocoloIndividuo);
			// Reloads the form fields from the records just saved.
			this.onExecute();
		}
	}

	@OnSubmitValidationLogic("edicaoProtocoloForm")
	public void edicaoProtocoloFormSubmitValidationLogic() throws ParameterException {
		// The error applies only when both dates are missing. For example, a dateFim with no
		// dateValidade passes, and either date on its own is enough.
		if (!parameterErrors.hasErrors() && dateFim == null && dateValidade == null) {
			parameterErrors.addParameterError("dateFim", new ParameterError(messages.get("erroDatas"), ParameterErrorType.CONSTRAINT));
			parameterErrors.addParameterError("dateValidade", new ParameterError(messages.get("erroDatas"), ParameterErrorType.CONSTRAINT));
		}
	}

	@OnSubmit("escolhaProtocolo")
	public void escolhaProtocoloSubmit(IDIFContext context) throws DataSetException, NetpaUserPreferencesException, ConfigurationException, WorkflowException {

		if (!parameterErrors.hasErrors()) {
			// The choice is copied only when the form is valid, but onExecute runs either way. A
			// form with errors just reloads the stored values.
			protocoloAssociado = idProtocoloEscolhido;
		}
		this.onExecute();
	}

	public Candidatos getCandidato() throws NetpaUserPreferencesException, ConfigurationException, ALRATROException {
		return candidato.getCandidato();
	}

	@OnAJAX("existingProtocols")
	public IJSONResponse getExistingProtocols(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException, NetpaUserPreferencesException, DataSetException {
		JSONResponseDataSetGrid<Protocolo> response = new JSONResponseDataSetGrid<Protocolo>(Protocolo.getDataSetInstance());
		response.setFields(Protocolo.Fields.values());
		response.addField(Protocolo.FK().tableProtSituacao().DESCRICAO());
		response.addField(Protocolo.FK().tableProjNatureza().DESCRICAO());
		response.addField(Protocolo.FK().tableTipalu().CODETIPALU());
		response.addField(Protocolo.FK().tableTipises().CODETIPISE());
		response.setHandleRESTActions(true, false, false, false, null);

		response.addJoin(Protocolo.FK().tableProtSituacao(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(Protocolo.FK().tableProjNatureza(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(Protocolo.FK().tableTipalu(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(Protocolo.FK().tableTipises(), JoinType.LEFT_OUTER_JOIN);

		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateUltAlt"));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateInicio"));

		return response;
	}

	public Boolean getHasProtocoloData() throws DataSetException, WorkflowException, ConfigurationException {
		// True once the request is linked to an existing Protocolo.
		return getProtocoloIndividuo().getProtocolo() != null;
	}

	public Boolean getIsEstadoFinal() throws DataSetException, WorkflowException, ConfigurationException {
		return WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceId, context).getState().getStateRecord().isIsFinal();
	}

	public Boolean getIsFuncionario() throws NetpaUserPreferencesException, ConfigurationException {
		return NetpaUserPreferences.getUserPreferences(context).isFuncionario()
				|| NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

	public Boolean getIsNovoProtocolo() throws DataSetException, WorkflowException, ConfigurationException {
		// This is the same test onExecute uses: a non-blank free-text description with no linked
		// protocol id.
		return StringUtils.isNotBlank(getProtocoloIndividuo().getDescNovoProtocolo()) && getProtocoloIndividuo().getProtocoloId() == null;
	}

	public Boolean getIsReadOnly() throws DataSetException, WorkflowException, NetpaUserPreferencesException, ConfigurationException {
		// The form can be edited only in the two rectification states. Any other state keyword
		// makes it read-only.
		return !getWorkflowState().equals("PROTOCOLO_NECESSITA_RETIFICACAO") && !getWorkflowState().equals("PEDIDO_NECESSITA_RETIFICACAO");
	}
	
	public Boolean getPodeAlterarAnoLetivoProtocolo() throws DataSetException, WorkflowException, ConfigurationException {
		// The academic year can be changed only when the request has a candidate code.
		return getProtocoloIndividuo().getCodeCandidato() != null;
	}
	
	/**
	 * A candidate must match both the candidate code and the academic year in their preferences. A
	 * student must match both the course and the student code, and any other user gets false.
	 * Codes are compared as strings, so candidate 500 matches the preference "500".
	 */
	public Boolean getPodeCriarRequerimentos() throws NetpaUserPreferencesException, ConfigurationException, DataSetException, WorkflowException {
		NetpaPreferences userPreferences = NetpaUserPreferences.getUserPreferences(context);
		Boolean result = false;
		ProtocolosIndividuo protocolo = this.getProtocoloIndividuo();
		if (userPreferences.isCandidato()) {
			Long codeCandidato = protocolo.getCodeCandidato();
			// The academic-year reference may be a lazy proxy, so it is loaded before its code is
			// read.
			TableLectivo tableLetivo = HibernateUtil.getOrLazyLoad(protocolo.getTableLectivo());
			if(tableLetivo != null && codeCandidato != null) {
				result =  (codeCandidato.toString().equals(userPreferences.getCodeCandidato()) && tableLetivo.getCodeLectivo().equals(userPreferences.getCodeLectivo()));
			}
		} else if (userPreferences.isAluno()) {
			Long codeAluno = protocolo.getCodeAluno(); 
			Long codeCurso = protocolo.getCodeCurso();
			if(codeAluno != null && codeCurso != null) {
				result = (codeCurso.toString().equals(userPreferences.getCodeCurso()) && codeAluno.toString().equals(userPreferences.getCodeAluno()));
			}
		}
		
		return 
				result;
	}

	public ProtocolosIndividuo getProtocoloIndividuo() throws DataSetException, WorkflowException, ConfigurationException {
		// The workflow instance holds the request as its business object, and this cast assumes it
		// is a ProtocolosIndividuo.
		return (ProtocolosIndividuo) WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceId, context).getBusinessObject();
	}
	
	public String getRequerimentosCssClass() throws Throwable {
		WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceId, context);
		// Unlike the other getters, this one checks for a missing instance and returns an empty
		// class.
		if(workflowInstance != null) {
			Boolean hasActions = !workflowInstance.getAvailableActions(
						new WorkflowExecutionContext(context),
						true).isEmpty() ;
			if(hasActions) {
				// This CSS class is returned only when the instance offers at least one action in
				// the current context.
				return "negativeMarginTop55";
			}
		}
		return "";
	}

	public String getWorkflowState() throws DataSetException, WorkflowException, ConfigurationException {
		return WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceId, context).getState().getStateRecord().getKeyword();
	}

	@Init
	public void init() throws MissingContextException, RuleGroupException, DataSetException {

		// The projetosnet application is found through the IoC registry, and the stage result is
		// false when it is not found.
		IApplication projetosnetApp = ((IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class)).getApplication("projetosnet");

		context.addStageResult("projetosNetRegistado", projetosnetApp == null ? false : projetosnetApp.isRegistered());
		
	}

	@Execute
	public void onExecute() throws DataSetException, WorkflowException, NetpaUserPreferencesException, ConfigurationException {
		ProtocolosIndividuo protocolosIndividuo = getProtocoloIndividuo();

		// The request is relinked only when the chosen id differs from the linked one. Running
		// onExecute again with the same id, say 7 and 7, keeps the first acceptance date.
		if (protocoloAssociado != null && !protocoloAssociado.equals(protocolosIndividuo.getProtocoloId())) {
			protocolosIndividuo.setProtocoloProxyFromId(protocoloAssociado);
			// Linking a protocol also records today's date as the acceptance date and marks the
			// request valid with "S".
			protocolosIndividuo.setDateAceitacao(new Date());
			protocolosIndividuo.setValido("S");
			ProtocolosIndividuo.getDataSetInstance().update(protocolosIndividuo);
		}

		if (protocolosIndividuo.getProtocolo() != null) {
			Protocolo protocolo = Protocolo.getDataSetInstance().get(protocolosIndividuo.getProtocolo().getId().toString());

			// The protocol's detail fields are loaded only for staff, or once the workflow is in a
			// final state. Otherwise they keep whatever values the request sent.
			if (this.getIsFuncionario() || this.getIsEstadoFinal()) {
				this.dateFim = protocolo.getDateFim();
				this.dateInicio = protocolo.getDateInicio();
				this.ambitoProj = protocolo.getTableProjAmbitoId();
				this.natureza = protocolo.getTableProjNaturezaId();
				this.orgaoEmissor = protocolo.getTableProtOrgaoEmsId();
				this.situacao = protocolo.getTableProtSituacaoId();
				this.referencia = protocolo.getReferencia();
				this.nome = protocolo.getDescricao();
				this.tipoAluno = protocolo.getTableTipaluId();
				this.tipoIsencao = protocolo.getTableTipisesId();
				this.participaAluno = protocolo.getParticipaAlu() == 1L;
				this.participaCandidato = protocolo.getParticipaCnd() == 1L;
				this.participaDocente = protocolo.getParticipaDoc() == 1L;
				this.participaFuncionario = protocolo.getParticipaFnc() == 1L;
				this.prazoRenuncia = protocolo.getPrazoRenuncia();
				this.renovavel = protocolo.getRenovavel() == 1L;

			}
		}

		this.protocolosIndividuoID = protocolosIndividuo.getId();
		// A free-text new protocol shows its own text. Otherwise the linked protocol's description
		// fills the same field, and it stays as sent when there is no link.
		if (StringUtils.isNotBlank(protocolosIndividuo.getDescNovoProtocolo()) && protocolosIndividuo.getProtocoloId() == null) {
			this.descricaoNovoProtocolo = protocolosIndividuo.getDescNovoProtocolo();
		} else {
			this.idProtocolo = protocolosIndividuo.getProtocoloId();
			if (this.idProtocolo != null) {
				Protocolo protocolo = Protocolo.getDataSetInstance().get(idProtocolo.toString());
				this.descricaoNovoProtocolo = protocolo.getDescricao();
			}
		}

		this.descricaoPedido = protocolosIndividuo.getDescDetalhePedido();
		this.prioridade = protocolosIndividuo.getPrioridade();
		// The year parameter holds the table lectivo id, the same value edicaoProtocoloForm writes
		// back.
		this.anoLetivo = protocolosIndividuo.getTableLectivoId();
		this.dateValidade = protocolosIndividuo.getDateValidade();
	}

	@OnSubmit("protocolosEditorForm")
	public void protocolosEditorFormSubmit(IDIFContext context) throws DataSetException, ParameterException, WorkflowException, NetpaUserPreferencesException,
			ConfigurationException, MissingContextException, FlowException, CryptoException {
		if (!parameterErrors.hasErrors()) {
			ProtocolosIndividuo protocolosIndividuo = this.getProtocoloIndividuo();

			// A non-blank free-text description takes priority. Only when it is blank is the
			// request linked to idProtocolo.
			if (StringUtils.isNotBlank(descricaoNovoProtocolo)) {
				protocolosIndividuo.setDescNovoProtocolo(descricaoNovoProtocolo);
			} else {
				protocolosIndividuo.setProtocoloProxyFromId(idProtocolo);
			}

			protocolosIndividuo.setPrioridade(prioridade);
			protocolosIndividuo.setDescDetalhePedido(descricaoPedido);
			
			// The proof document is replaced only when the upload has an id, so a submit with no
			// file keeps the current one.
			if(idDocumentoProva != null && idDocumentoProva.getId() != null) {
				protocolosIndividuo.setIdDocumentoProva(idDocumentoProva.getId());
			}

			// The chosen workflow action arrives encrypted in this request parameter and is
			// decrypted only when it is not blank.
			String workflowActionId = (String) context.getRequest().getParameter("_formsubmitworkflowstateactionid");

			String submitAction = null;

			if (StringUtils.isNotBlank(workflowActionId)) {
				submitAction = DIFEncryptator.getEncryptator().decrypt(workflowActionId);
			}

			// The literal is the receiver of equals, so a missing action is simply false. The
			// accept action passes the request to PedidoProtocoloFlow instead of saving it
			// directly.
			if ("Aceitar Protocolo".equals(submitAction)) {
				PedidoProtocoloFlow.getInstance().carregamentoProtocoloSistema(protocolosIndividuo);
			} else {
				ProtocolosIndividuo.getDataSetInstance().update(protocolosIndividuo);
			}

			// Refreshes the form from the updated request and any protocol it is now linked to.
			this.onExecute();
		}
	}

}
