/*
 * A stage that serves the student's protocol requests as a REST-enabled JSON grid over
 * ProtocolosIndividuo. getProtocolos sets the fields, calculated columns, a filter on the current
 * individual, defaults for new records and sorting, then checks POST, PUT and DELETE requests
 * against the request body and the stored record before returning the response. After each insert
 * a PedidoProtocoloWorkflow instance is created for the new record, and that workflow later
 * decides whether the student may still edit or delete it. The injected aluno, messages and
 * alratro fields are all read inside getProtocolos.
 */
package pt.bratevex.alratro.entities.css.protocoloWorkflow;

import java.util.Date;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.AddDocumentToRepository;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseAfterRecordChangeTrigger;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.model.AnoLectivoCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.PedidoProtocolo.PedidoProtocoloWorkflow;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="ListaProtocolosAluno",service="candidaturaservice")
@View(target="cssnet/protocoloWorkflow/ListaProtocolosAluno.jsp")
@Callback
public class ListaProtocolosAluno{
	@InjectAluno
	protected AlunoUser aluno;
	
    /**
	 * 
	 * @return
	 * @throws NetpaUserPreferencesException
	 * @throws ConfigurationException
	 * @throws ALRATROException
	 */
	public Alunos getAluno() 
			throws NetpaUserPreferencesException, ConfigurationException, ALRATROException {
		// Called twice while setting new-record defaults; each call goes back to the injected
		// user.
		return aluno.getAluno();
	}
	
	/**
	 * Name: getProtocolos
	 * Description: get protocolos pedidos por Individuos
	 *
	 * @param context
	 * @return
	 * @throws RuleGroupException 
	 * @throws MissingContextException 
	 * @throws NetpaUserPreferencesException 
	 * @throws ConfigurationException 
	 * @throws ALRATROException 
	 * @throws HibernateException 
	 * @throws WorkflowException 
	 * @throws DataSetException 
	 */
	@OnAJAX("protocols")
	public IJSONResponse getProtocolos(IDIFContext context) 
			throws HibernateException, ALRATROException, 
			ConfigurationException, NetpaUserPreferencesException, 
			MissingContextException, RuleGroupException, DataSetException, 
			WorkflowException {
		
		JSONResponseDataSetGrid<ProtocolosIndividuo> response =
				new JSONResponseDataSetGrid<ProtocolosIndividuo>(ProtocolosIndividuo.getDataSetInstance());
		
		// The preferences supply the individual code that limits the grid to the current user's
		// rows.
		NetpaPreferences userPreferences = NetpaUserPreferences.getUserPreferences(context);
		
		// The request checks below run while the response is still being set up, so a
		// DataSetException they throw stops the request before the response is returned.
		response.setHandleRESTActions(true,true,true,true);
		response.setFields(ProtocolosIndividuo.Fields.values());
		// A left outer join keeps requests that have no linked protocol, such as those that only
		// describe a new protocol.
		response.addField(ProtocolosIndividuo.FK().protocolo().ID(), JoinType.LEFT_OUTER_JOIN);
		response.addField(ProtocolosIndividuo.FK().protocolo().DESCRICAO());
		response.addField(ProtocolosIndividuo.FK().individuo().IDINDIVIDUO());
		response.addField(ProtocolosIndividuo.FK().individuo().NOME());
		
		response.addCalculatedField("protocoloDesc", new NVL(ProtocolosIndividuo.FK().protocolo().DESCRICAO(), "descNovoProtocolo", ""));
		
		response.addCalculatedField("readonly", new AbstractCalcField() {
			
			@Override
			public String getOrderByField() {
				return null;
			}
			
			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				try {
					ProtocolosIndividuo protocolosIndividuo = (ProtocolosIndividuo) record;
					
					// "readonly" is "false" only when the workflow still lets the individual edit;
					// any workflow or data set error makes the row read-only.
					if(PedidoProtocoloWorkflow.canIndividuoEditar(protocolosIndividuo.getWorkflowInstanceId()))
						return Boolean.toString(false);
					else
						return Boolean.toString(true);
				} catch (WorkflowException | DataSetException e) {
					return Boolean.toString(true);
				}
			}
		});
				
		response.addCalculatedField("anoLetivo", new AnoLectivoCalcField(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO()));
		response.addFilter(new Filter(ProtocolosIndividuo.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, 
				userPreferences.getCodeIndividuo()));
												
		// New rows default to the current lectivo year as given by CSERules for the injected
		// instance; its result is cast to TableLectivo.
		response.addDefaultValueForNewRecords(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO(), 
				((TableLectivo) CSERules.getInstance(alratro).getAnoLectivoActual().getResult()).getCodeLectivo());
		response.addDefaultValueForNewRecords("datePedido", new Date());
		response.addDefaultValueForNewRecords(ProtocolosIndividuo.FK().individuo().IDINDIVIDUO(),getAluno().getIndividuoId().toString());
		response.addDefaultValueForNewRecords("codeAluno", getAluno().getId().getCodeAluno());
		response.addDefaultValueForNewRecords("codeCurso", getAluno().getId().getCodeCurso());
		// New requests start as not valid ("N").
		response.addDefaultValueForNewRecords(ProtocolosIndividuo.FK().VALIDO(), "N");
		// The mandatory sort on the lectivo code comes before the default sorts, which order by
		// year, then priority and candidate code ascending.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "anoLetivo"));
		response.addMandatorySort(new Sort(SortMode.DESCENDING, ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "prioridade"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "codeCandidato"));
		
		if (context.getRequest().getRestAction() == RESTAction.POST) {
			// A POST body must carry either a new-protocol description or a protocol ID; a body
			// with neither is rejected with the erroCriacaoAssociacaoDetalhe message.
			if(response.getBeanAttributesFromJSONRequestBody(context).size() != 0) {
				String id = response.getBeanAttributesFromJSONRequestBody(context).get("id");
				String desc = response.getBeanAttributesFromJSONRequestBody(context).get("descNovoProtocolo");
				String protocolo = response.getBeanAttributesFromJSONRequestBody(context).get(ProtocolosIndividuo.FK().protocolo().ID());
				
				if(desc == null && protocolo == null) {
					throw new DataSetException(messages.get("erroCriacaoAssociacaoDetalhe"));
				}
			}
		}
		
		if (context.getRequest().getRestAction() == RESTAction.PUT && !response.getBeanAttributesFromJSONRequestBody(context).isEmpty() ) {
			
			Map<String, String> attributes =  response.getBeanAttributesFromJSONRequestBody(context);
			String id = attributes.get("id");
			
			// The record is reloaded by the body's ID; if the query finds none, the edit is
			// refused.
			ProtocolosIndividuo protocoloIndividuo = (ProtocolosIndividuo) response.getRESTfulExecutor().getRecordFromQuery(id);
			if(protocoloIndividuo == null) {
				throw new DataSetException(messages.get("naoPodeEditarPedidoAposSubmissao"));
			}
			if(protocoloIndividuo != null ) {
				// Edits are refused once the record's workflow no longer allows the individual to
				// edit.
				if(!PedidoProtocoloWorkflow.canIndividuoEditar(protocoloIndividuo.getWorkflowInstanceId())) {
					throw new DataSetException(messages.get("naoPodeEditarPedidoAposSubmissao"));
				}
				
				String desc = attributes.get("descNovoProtocolo");
				String protocolo = attributes.get(ProtocolosIndividuo.FK().protocolo().ID());
				
				String protocoloDB = protocoloIndividuo.getProtocoloId() != null ? String.valueOf(protocoloIndividuo.getProtocoloId()) : null;
				
				// Valores ausentes do pedido mantêm os valores já gravados
				String descVerification = attributes.containsKey("descNovoProtocolo") ? desc : protocoloIndividuo.getDescNovoProtocolo();
				String protocoloVerification = attributes.containsKey(ProtocolosIndividuo.FK().protocolo().ID()) ? protocolo : protocoloDB;
					
				// For example, a PUT that sets descNovoProtocolo to null passes when the stored
				// protocol ID is 12, but fails when the stored ID is also null.
				if(descVerification == null && protocoloVerification == null) {
					throw new DataSetException(messages.get("erroEdicaoAssociacaoDetalhe"));
				}
			}
		}
		
		if (context.getRequest().getRestAction() == RESTAction.DELETE ) {
			// DELETE takes the record ID from the request body and refuses when no record matches
			// it.
			String id = response.getBeanAttributesFromJSONRequestBody(context).get("id");
			ProtocolosIndividuo protocolosIndividuo = (ProtocolosIndividuo) response.getRESTfulExecutor().getRecordFromQuery(id);
			if(protocolosIndividuo == null)
				throw new DataSetException(messages.get("naoPodeApagarPedidoAposSubmissao"));
			WorkflowState state = WorkflowManager.getInstance().getWorkflowInstance(protocolosIndividuo.getWorkflowInstanceId(), context).
					getState().getStateRecord();
			
			// Deletion is allowed only while the workflow state keyword is PEDIDO_EM_AVALIACAO or
			// PROTOCOLO_EM_VALIDACAO; every other state is refused.
			if(!("PEDIDO_EM_AVALIACAO".equals(state.getKeyword()) || "PROTOCOLO_EM_VALIDACAO".equals(state.getKeyword()) ) )
				throw new DataSetException(messages.get("naoPodeApagarPedidoAposSubmissao"));
		}
		
		
		// After insert a PedidoProtocoloWorkflow instance keyed by the new record's id is created
		// and its ID stored on the record; on failure the record, which can't be edited or deleted
		// without it, is deleted again and the insert fails.
		response.setAfterInsertTrigger(new IJSONResponseAfterRecordChangeTrigger<ProtocolosIndividuo>() {
			@Override
			public void doAfterAction(ProtocolosIndividuo record) {
				try {
					record.setWorkflowInstanceId(WorkflowManager.getInstance().newWorkflowInstance(PedidoProtocoloWorkflow.class, new WorkflowExecutionContext(context), record.getId().toString(), false).getWorkflowInstanceID());
				} catch (ConfigurationException | WorkflowException | DataSetException | IdentityManagerException e) {
					e.printStackTrace();
					ProtocolosIndividuo.getDataSetInstance().delete(record);
					throw new IllegalStateException(e.getMessage(), e);
				}
			}
		});
		
		
		return response;
	}


	/**
	 * Bound to the "protocolsForm" form.
	 */
	@ParameterBean(linkToForm="protocolsForm")
	protected ProtocolosIndividuo							protocolosIndividuo;

	@Parameter
	@AddDocumentToRepository
	protected DocumentRepositoryEntry						document;

	/**
	 * Supplies the texts of the DataSetExceptions thrown by the request checks in getProtocolos.
	 */
	@InjectMessages
	protected Map<String, String>							messages;
	/**
	 * Passed to CSERules to find the current lectivo year for new records.
	 */
	@InjectALRATRO
	protected ISIGESInstance alratro;
}
